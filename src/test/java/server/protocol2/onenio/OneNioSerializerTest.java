/*
 * Round-trips a Request through OneNioDataConverter after OneNioSerializer.init(true). It checks
 * that the default header and a mixed Object[] payload come back with the same values: a string, a
 * Duration, a byte array and a list of CassaUser.
 */
package server.protocol2.onenio;

import client.net2.onenio.OneNioDataConverter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import server.protocol2.App;
import server.protocol2.Request;
import server.protocol2.UserType;
import server.protocol2.cassa.CassaUser;

import static org.junit.jupiter.api.Assertions.*;

class OneNioSerializerTest {
    @Test
    void requestWithDataReadsBack() throws Exception {
        OneNioSerializer.init(true);
        // The login and user type read back below are the ones set in this default header.
        Request.setDefHeader(App.CASSA, Locale.forLanguageTag("ru-RU"), "2.5", 1, "kassir", UserType.AGENT);
        List<CassaUser> users = new ArrayList<>();
        users.add(new CassaUser(new CassaUser.Frontend(3, "Касса", "t3")));
        OneNioDataConverter converter = new OneNioDataConverter();
        // The request is written to bytes and read back as a Request.
        Request read = converter.fromBytes(converter.toBytes(Request.data(
                new Object[]{"токен", Duration.ofMinutes(10), new byte[]{1, 2}, users})), Request.class);
        assertEquals("kassir", read.getHeader().getLogin());
        assertEquals(UserType.AGENT, read.getHeader().getUserType());
        Object[] data = (Object[]) read.getData();
        assertEquals("токен", data[0]);
        assertEquals(Duration.ofMinutes(10), data[1]);
        assertArrayEquals(new byte[]{1, 2}, (byte[]) data[2]);
        // The nested CassaUser comes back with its frontend id and token intact.
        CassaUser.Frontend frontend = ((CassaUser) ((List<?>) data[3]).get(0)).getFrontend();
        assertEquals(3, frontend.getId());
        assertEquals("t3", frontend.getToken());
    }
}
