/*
 * Turns the JSON form of a request into a `Request` by checking the "command" field, reading the
 * "header" and then choosing how to read "data" from the command string. `getType` maps a command
 * to a single payload type. `getTypes` maps a command to an array of positional element types.
 * When a command is in neither table, the payload is dropped as null.
 */
package server.protocol2.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.common.KindObj;
import server.protocol2.editor.ActionEventObj;
import server.protocol2.editor.ActionObj;

public class RequestDeserializer implements JsonDeserializer<Request> {

  /**
   * A `TypeToken` keeps the generic element type, which a plain `List` class literal would lose,
   * so the list elements come back as `ActionEventObj`.
   */
  private static final Type addActionEventType = new TypeToken<List<ActionEventObj>>(){}.getType();
  /**
   * The order matters: array element 0 is read as `Long`, element 1 as `KindObj` and element 2 as
   * `String`.
   */
  private static final Class<?>[] addActionClasses = {Long.class, KindObj.class, String.class};

  @Override
  public Request deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // A JSON null input yields a null `Request` instead of an error.
    if (json.isJsonNull()) return null;
    else {
      JsonObject jsonObject = json.getAsJsonObject();
      JsonElement commandElement = jsonObject.get("command");
      if (commandElement == null) throw new JsonParseException("'command' field is missing");
      else if (!commandElement.isJsonPrimitive()) throw new JsonParseException("Illegal 'command' field format");
      else {
        String command = commandElement.getAsString();
        Request.Header header = context.deserialize(jsonObject.get("header"), Request.Header.class);
        // An absent header reaches the context as null and comes back null, so the check is made
        // after deserializing.
        if (header == null) throw new JsonParseException("'header' field is missing");
        Object data = getData(context, command, jsonObject);
        return new Request(header, data);
      }
    }
  }

  @Nullable
  private static Object getData(@NotNull JsonDeserializationContext context, @NotNull String command, @NotNull JsonObject jsonObject) {
    JsonElement dataElement = jsonObject.get("data");
    // A missing or null "data" gives a null payload for every command, even one that expects a
    // type.
    if ((dataElement == null) || dataElement.isJsonNull()) return null;
    else {
      Type type = getType(command);
      // The single-type table is checked first, so a command listed in both tables would never
      // reach the array path.
      if (type != null) return context.deserialize(dataElement, type);
      else {
        Type[] types = getTypes(command);
        if (types != null) {
          if (!dataElement.isJsonArray()) throw new JsonParseException("'data' must be array");
          else {
            JsonArray array = dataElement.getAsJsonArray();
            // The result has the JSON array's length, not the declared length, so shorter arrays
            // give shorter results.
            Object[] res = new Object[array.size()];
            for (int i = 0; i < res.length; i++) {
              // elements beyond the declared types are deserialized as plain objects
              Type t = i < types.length ? types[i] : Object.class;
              // For example, `ADD_ACTION` with `[5, {…}, "x", true]` yields `Long` 5, a `KindObj`,
              // "x" and the fourth element read as `Object`.
              res[i] = context.deserialize(array.get(i), t);
            }
            return res;
          }
        } else return null;
      }
    }
  }

  @Nullable
  private static Type getType(@NotNull String command) {
    switch (command) {
      case "GET_GATEWAY_EVENT_LIST": return Integer.class;
      case "ADD_ACTION_EVENT": return addActionEventType;
      case "SAVE_ACTION_EVENT": return ActionEventObj.class;
      case "SAVE_ACTION": return ActionObj.class;
      case "AUTH": return byte[].class;
      // `SYNC_ETS` falls through, so it shares `GET_PLAN_SVG_ZIP`'s `Long` payload.
      case "SYNC_ETS":
      case "GET_PLAN_SVG_ZIP": return Long.class;
      default: return null;
    }
  }

  @Nullable
  private static Type[] getTypes(@NotNull String command) {
    switch (command) {
      case "ADD_ACTION": return addActionClasses;
      default: return null;
    }
  }
}
