/*
 * Stores cash-desk settings as strings in java.util.prefs nodes, each wrapped in a Pref. setZone
 * must run first; it picks a root node for the real or the test zone. setUser then derives a
 * per-user node from the frontend id and token, records them in the zone node, and repoints every
 * child Pref handed out by getUserSpecificPref(String) to the new user's node, so held references
 * follow the current user. Most settings live in the zone node and are shared by all users, while
 * the cashier KKT password and check grouping are per-user and throw until setUser has run. Every
 * put is flushed at once, and a flush failure is shown in an error dialog.
 */
package client.cassa.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.cassa.CassaUser;

public class Pref {
    @NotNull
    private static final String FRONTEND_ID_KEY = "frontendId";
    @NotNull
    private static final String TOKEN_KEY = "token";
    @NotNull
    private static final String CITY_ID_KEY = "cityId";
    @NotNull
    private static final String DELIMITER = "__";
    private static final String CONNECTED_TERMINAL = "connectedTerminal";
    private static final String CONNECTED_KKT = "connectedKKT";
    private static final String KKT_COMPORT = "kktComPort";
    private static final String KKT_DEPARTMENT = "kktDepartment";
    private static final String KKT_OPERATOR_PASS = "kktOperatorPassword";
    private static final String KKT_SYS_ADMIN_PASS = "kktSysAdminPassword";

    private static final String CHECK_GROUPING = "checkGrouping";

    @Nullable
    private static Pref mainPref;
    @Nullable
    private static Pref userSpecificPref;
    /**
     * Cache of named child nodes under the user node, keyed by name. It is never cleared, so
     * setUser can repoint each child and getUserSpecificPref(String) returns the same instance for
     * the same name.
     */
    @NotNull
    private static Map<String, Pref> userSpecificKidsMap = new HashMap<String, Pref>();

    /**
     * Not final: setUser replaces it for cached children, so a Pref instance can move to another
     * node.
     */
    @NotNull
    private Preferences prefs;

    private Pref(@NotNull Preferences prefs) {
        this.prefs = prefs;
    }

    public static void setZone(boolean isTestZone) {
        mainPref = new Pref(Preferences.userRoot().node(isTestZone ? "bil24test" : "bil24").node("cassa"));
    }

    public static void setUser(@NotNull CassaUser user) {
        if (mainPref == null) {
            throw new IllegalStateException("Установите зону (реальную или тестовую), сначала вызовите setZone");
        }
        userSpecificPref = new Pref(mainPref.prefs.node(getIdentityStr(user)));
        // already handed-out child nodes are moved under the new user's node
        for (Map.Entry<String, Pref> entry : userSpecificKidsMap.entrySet()) {
            String childName = entry.getKey();
            Pref child = entry.getValue();
            child.prefs = userSpecificPref.prefs.node(childName);
        }
        // Runs last, storing the id and token in the zone node so that a later getProperCassaUser
        // call can match this user.
        saveUser(user);
    }

    @NotNull
    public static Pref getMainPref() {
        if (Pref.mainPref == null) {
            throw new IllegalStateException("Не инициализирован родительский элемент настроек, сначала вызовите setZone");
        }
        return Pref.mainPref;
    }

    @NotNull
    public static Pref getUserSpecificPref() {
        if (Pref.userSpecificPref == null) {
            throw new IllegalStateException("Не выбран пользователь Кассы, сначала вызовите setUser");
        }
        return Pref.userSpecificPref;
    }

    @NotNull
    public static Pref getUserSpecificPref(@NotNull String nodeName) {
        if (userSpecificPref == null) {
            throw new IllegalStateException("Не выбран пользователь Кассы, сначала вызовите setUser");
        }
        // Rejects '/' because Preferences.node treats it as a path separator and would create
        // nested nodes instead of one child.
        checkName(nodeName);
        Pref result = userSpecificKidsMap.get(nodeName);
        if (result == null) {
            result = new Pref(userSpecificPref.prefs.node(nodeName));
            userSpecificKidsMap.put(nodeName, result);
        }
        return result;
    }

    @Nullable
    public static Long getCityId() {
        // Values are kept as text: an absent value yields null, and stored text that is not a
        // number makes Long.valueOf throw NumberFormatException; the Integer getters below behave
        // the same way.
        String cityIdStr = getMainPref().get(CITY_ID_KEY, null);
        return cityIdStr == null ? null : Long.valueOf(cityIdStr);
    }

    public static void saveCityId(@NotNull Long cityId) {
        getMainPref().put(CITY_ID_KEY, cityId.toString());
    }

    public static Boolean getConnectedTerminal() {
        String valueStr = getMainPref().get(CONNECTED_TERMINAL, null);
        return valueStr == null ? null : Boolean.valueOf(valueStr);
    }

    public static void setConnectedTerminal(boolean b) {
        getMainPref().put(CONNECTED_TERMINAL, String.valueOf(b));
    }

    public static Boolean getConnectedKKT() {
        String valueStr = getMainPref().get(CONNECTED_KKT, null);
        return valueStr == null ? null : Boolean.valueOf(valueStr);
    }

    public static void setConnectedKKT(boolean b) {
        getMainPref().put(CONNECTED_KKT, String.valueOf(b));
    }

    public static Integer getKKTComPort() {
        String valueStr = getMainPref().get(KKT_COMPORT, null);
        return valueStr == null ? null : Integer.valueOf(valueStr);
    }

    public static void setKKTComPort(int comPort) {
        getMainPref().put(KKT_COMPORT, Integer.toString(comPort));
    }

    public static Integer getKKTDepartment() {
        String valueStr = getMainPref().get(KKT_DEPARTMENT, null);
        return valueStr == null ? null : Integer.valueOf(valueStr);
    }

    public static void setKKTDepartment(int department) {
        getMainPref().put(KKT_DEPARTMENT, Integer.toString(department));
    }


    /**
     * Unlike the admin password, which sits in the zone node, the cashier password is stored per
     * user and so needs setUser first.
     */
    @Nullable
    public static String getKKTPasswordCashier() {
        return getUserSpecificPref().get(KKT_OPERATOR_PASS, null);
    }

    public static void setKKTPasswordCashier(@NotNull String password) {
        getUserSpecificPref().put(KKT_OPERATOR_PASS, password);
    }

    @Nullable
    public static String getKKTPasswordAdmin() {
        return getMainPref().get(KKT_SYS_ADMIN_PASS, null);
    }

    public static void setKKTPasswordAdmin(@NotNull String password) {
        getMainPref().put(KKT_SYS_ADMIN_PASS, password);
    }

    public static boolean getCheckGrouping() {
        String checkGrouping = getUserSpecificPref().get(CHECK_GROUPING, null);
        // An absent value reads as false, and parseBoolean accepts only "true", ignoring case.
        return checkGrouping != null && Boolean.parseBoolean(checkGrouping);
    }

    @Nullable
    public static String getLogin() {
        return getMainPref().get("login", null);
    }

    public static void setLogin(@Nullable String login) {
        getMainPref().putNullable("login", login);
    }

    public static void setCheckGrouping(boolean checkGrouping) {
        getUserSpecificPref().put(CHECK_GROUPING, Boolean.toString(checkGrouping));
    }

    @Nullable
    public static CassaUser getProperCassaUser(@NotNull Collection<CassaUser> frontendUserCollection) {
        String frontendIdStr = getMainPref().get(FRONTEND_ID_KEY, null);
        Long frontendId = frontendIdStr == null ? null : Long.valueOf(frontendIdStr);
        String token = getMainPref().get(TOKEN_KEY, null);
        return getProperCassaUser(frontendUserCollection, frontendId, token);
    }

    @Nullable
    private static CassaUser getProperCassaUser(@NotNull Collection<CassaUser> frontendUserCollection, @Nullable Long frontendId, @Nullable String token) {
        // Nothing can match unless both the frontend id and the token were saved. Otherwise the
        // first user whose frontend has the same id and the same token is returned, or null if
        // none does.
        if (frontendId == null || token == null) {
            return null;
        }
        for (CassaUser user : frontendUserCollection) {
            if (user.getFrontend().getId() == frontendId && user.getFrontend().getToken().equals(token)) {
                return user;
            }
        }
        return null;
    }

    private static void saveUser(@NotNull CassaUser user) {
        getMainPref().put(FRONTEND_ID_KEY, Long.toString(user.getFrontend().getId()));
        getMainPref().put(TOKEN_KEY, user.getFrontend().getToken());
    }

    public void put(@NotNull String key, @NotNull String value) {
        putNullable(key, value);
    }

    public void putNullable(@NotNull String key, @Nullable String value) {
        // A null value deletes the key, so setLogin(null) clears the stored login. After either
        // change the node is flushed so the write reaches the backing store immediately.
        if (value == null) {
            prefs.remove(key);
        } else {
            prefs.put(key, value);
        }
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            handleException("не удалось сохранить параметр key=" + key + " в реестре", e);
        }
    }

    @Nullable
    public String get(@NotNull String key, @Nullable String def) {
        return prefs.get(key, def);
    }

    /**
     * Unlike putNullable, this does not call flush.
     */
    public void remove(@NotNull String key) {
        prefs.remove(key);
    }

    private static void checkName(@NotNull String name) {
        if (name.indexOf('/') >= 0) {
            throw new IllegalArgumentException("имя не должно содержать символ '/'");
        }
    }

    @NotNull
    private static String getIdentityStr(@NotNull CassaUser user) {
        // For a frontend with id 42 and token "abc" this yields "42__abc".
        return Long.toString(user.getFrontend().getId()) + DELIMITER + user.getFrontend().getToken();
    }

    /**
     * Reports through GUICommons, so a failed flush shows a modal error dialog with the message
     * and prints the stack trace.
     */
    private void handleException(@NotNull String message, @NotNull Exception e) {
        GUICommons.showErrorDialog(null, message, e);
    }

    /**
     * Equality and hash both use the node's absolute path, so two Pref objects on the same node
     * are equal.
     */
    @Override
    public int hashCode() {
        return prefs.absolutePath().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof Pref)) {
            return false;
        }
        Pref that = (Pref) o;
        return this.prefs.absolutePath().equals(that.prefs.absolutePath());
    }
}
