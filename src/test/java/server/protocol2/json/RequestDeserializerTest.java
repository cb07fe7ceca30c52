/*
 * Feeds JSON envelopes to Gson with RequestDeserializer registered for Request, and checks how the
 * "data" member is typed from the "command" string. AUTH data becomes a byte array, SAVE_ACTION
 * data an editor ActionObj, ADD_ACTION_EVENT data a list of ActionEventObj, SYNC_ETS data a Long,
 * and ADD_ACTION data a positional Object array. read builds each envelope around a fixed header,
 * so only the command and the data vary between cases. The last test checks the messages for a
 * missing or malformed envelope.
 */
package server.protocol2.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.List;

import org.junit.jupiter.api.Test;

import server.protocol2.Request;
import server.protocol2.UserType;
import server.protocol2.common.KindObj;
import server.protocol2.editor.ActionEventObj;
import server.protocol2.editor.ActionObj;

import static org.junit.jupiter.api.Assertions.*;

class RequestDeserializerTest {
    private static final String HEADER = "{\"app\": \"CASSA\", \"locale\": \"ru-RU\", \"version\": \"2.5\", "
            + "\"revision\": 1, \"login\": \"kassir\", \"userType\": \"AGENT\"}";
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Request.class, new RequestDeserializer()).create();

    /**
     * The command is passed as raw JSON, so a case can supply a non-string such as an array; a
     * null data leaves the member out entirely.
     */
    private Request read(String command, String data) {
        return gson.fromJson("{\"command\": " + command + ", \"header\": " + HEADER
                + (data == null ? "" : ", \"data\": " + data) + "}", Request.class);
    }

    @Test
    void dataTypedByCommand() {
        Request auth = read("\"AUTH\"", "[1, -2]");
        // JSON numbers become signed bytes, so -2 comes back as -2.
        assertArrayEquals(new byte[]{1, -2}, (byte[]) auth.getData());
        assertEquals("kassir", auth.getHeader().getLogin());
        assertEquals(UserType.AGENT, auth.getHeader().getUserType());
        assertEquals("ActionObj[7]Гамлет", read("\"SAVE_ACTION\"", "{\"id\": 7, \"name\": \"Гамлет\"}").getData().toString());
        List<?> events = (List<?>) read("\"ADD_ACTION_EVENT\"", "[{\"id\": 1, \"actionId\": 7, \"name\": \"a\"}]").getData();
        assertInstanceOf(ActionEventObj.class, events.get(0));
        // A plain number here becomes a Long, not an Integer or a Double.
        assertEquals(5L, read("\"SYNC_ETS\"", "5").getData());
        // an unknown command and a missing data give null data
        assertNull(read("\"NO_SUCH_COMMAND\"", "[1]").getData());
        assertNull(read("\"SAVE_ACTION\"", null).getData());
    }

    @Test
    void addActionDataIsPositional() {
        Object[] data = (Object[]) read("\"ADD_ACTION\"", "[15, {\"id\": 2, \"name\": \"Концерт\"}, \"x\", true]").getData();
        assertEquals(15L, data[0]);
        assertEquals("Концерт", ((KindObj) data[1]).getName());
        assertEquals("x", data[2]);
        assertEquals(true, data[3]);
        // A one-element array gives a one-element result, so the later positions may be left out.
        assertEquals(1, ((Object[]) read("\"ADD_ACTION\"", "[15]").getData()).length);
        JsonParseException e = assertThrows(JsonParseException.class, () -> read("\"ADD_ACTION\"", "{\"id\": 1}"));
        assertEquals("'data' must be array", e.getMessage());
    }

    @Test
    void brokenEnvelopeIsRefused() {
        assertEquals("'command' field is missing", assertThrows(JsonParseException.class,
                () -> gson.fromJson("{\"header\": " + HEADER + "}", Request.class)).getMessage());
        // A command given as an array, not a string, is refused with this message.
        assertEquals("Illegal 'command' field format", assertThrows(JsonParseException.class,
                () -> read("[\"AUTH\"]", null)).getMessage());
        assertEquals("'header' field is missing", assertThrows(JsonParseException.class,
                () -> gson.fromJson("{\"command\": \"AUTH\", \"data\": [1]}", Request.class)).getMessage());
        // A JSON null gives a null Request instead of an exception.
        assertNull(gson.fromJson("null", Request.class));
    }
}
