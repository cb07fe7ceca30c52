/*
 * Tests that Pref keeps values in the user preferences tree under a node chosen by zone and cassa
 * user. The test zone writes under "bil24test/cassa" and the real zone under "bil24/cassa", and
 * user-specific nodes sit below that as "<id>__<token>". A child Pref fetched once follows
 * whichever user is current, so writes made after setUser land under the new user's node. Every
 * test starts with the "bil24" subtree removed and the real zone selected.
 */
package client.cassa.utils;

import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.protocol2.cassa.CassaUser;

import static org.junit.jupiter.api.Assertions.*;

class PrefTest {
    private static final Preferences root = Preferences.userRoot();
    private static final CassaUser first = user(42, "abc");
    private static final CassaUser second = user(7, "def");

    @BeforeEach
    void clean() throws Exception {
        // Removing the node drops every user node in the real zone, so values from an earlier test
        // cannot satisfy an assertion; the "bil24test" tree is not cleared.
        root.node("bil24").removeNode();
        Pref.setZone(false);
    }

    @Test
    void zonesHaveTheirOwnNodes() {
        Pref.setZone(true);
        Pref.getMainPref().put("k", "test");
        Pref.setZone(false);
        Pref.getMainPref().put("k", "real");
        assertEquals("test", root.node("bil24test/cassa").get("k", null));
        assertEquals("real", root.node("bil24/cassa").get("k", null));
    }

    @Test
    void userNodesAndTheirChildren() {
        Pref.setUser(first);
        Pref child = Pref.getUserSpecificPref("child");
        // Asking twice for the same child name returns the same instance.
        assertSame(child, Pref.getUserSpecificPref("child"));
        child.put("k", "1");
        Pref.setUser(second);
        // The child was fetched while user 42 was current, yet this value lands under 7__def
        // (asserted below), so the child resolves its node from the current user on each write.
        child.put("k", "2");
        Pref.getUserSpecificPref().put("u", "3");
        assertEquals("1", root.node("bil24/cassa/42__abc/child").get("k", null));
        assertEquals("2", root.node("bil24/cassa/7__def/child").get("k", null));
        assertEquals("3", root.node("bil24/cassa/7__def").get("u", null));
        // A name containing '/' would address a deeper node and is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Pref.getUserSpecificPref("a/b"));
    }

    @Test
    void properCassaUserNeedsIdAndToken() {
        List<CassaUser> users = List.of(first, second);
        assertNull(Pref.getProperCassaUser(users));
        Pref.setUser(second);
        assertSame(second, Pref.getProperCassaUser(users));
        // Id 7 matches but the token "other" does not, so no user matches: both id and token must
        // agree with the current user.
        assertNull(Pref.getProperCassaUser(List.of(first, user(7, "other"))));
    }

    private static CassaUser user(long id, String token) {
        return new CassaUser(new CassaUser.Frontend(id, "Касса " + id, token));
    }
}
