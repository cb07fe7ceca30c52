/*
 * Builds a Gson with RequestDeserializer registered for Request and feeds it four requests that
 * share one header but differ in the shape of data: an array of numbers, a mixed array, an object
 * and no data at all. Each input is printed beside the header and data it produced, and describe
 * prints the data's runtime types so the shapes can be compared.
 */
package examples;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.json.RequestDeserializer;

/**
 * Reads a few JSON requests with RequestDeserializer and prints the data each one came out with.
 */
public class JsonRequests {
    private static final String HEADER = "{\"app\": \"CASSA\", \"locale\": \"ru-RU\", \"version\": \"2.5\", "
            + "\"revision\": 6936, \"login\": \"kassir\", \"userType\": \"AGENT\"}";

    public static void main(String[] args) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Request.class, new RequestDeserializer()).create();
        String[] jsons = {
                "{\"command\": \"AUTH\", \"header\": " + HEADER + ", \"data\": [12, -7, 99]}",
                "{\"command\": \"ADD_ACTION\", \"header\": " + HEADER
                        + ", \"data\": [15, {\"id\": 2, \"name\": \"Концерт\"}, \"Весенний концерт\"]}",
                "{\"command\": \"SAVE_ACTION\", \"header\": " + HEADER + ", \"data\": {\"id\": 7, \"name\": \"Гамлет\"}}",
                "{\"command\": \"GET_ACTION_LIST\", \"header\": " + HEADER + "}"};
        for (String json : jsons) {
            Request request = gson.fromJson(json, Request.class);
            System.out.println(json);
            System.out.println("  -> " + request.getHeader() + ", data: " + describe(request.getData()));
        }
    }

    /**
     * Recurses into Object[] elements; byte[] needs its own branch because a primitive array is
     * not an Object[] and its own toString shows only type and identity.
     */
    private static String describe(@Nullable Object data) {
        if (data == null) return "null";
        if (data instanceof byte[]) return "byte[] " + Arrays.toString((byte[]) data);
        if (data instanceof Object[]) {
            StringBuilder sb = new StringBuilder("Object[]");
            for (Object o : (Object[]) data) sb.append(' ').append(describe(o)).append(';');
            return sb.toString();
        }
        return data.getClass().getSimpleName() + " " + data;
    }
}
