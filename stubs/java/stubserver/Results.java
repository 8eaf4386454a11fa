// Part of the stand-in for the hap backend: the ResultData envelope {status, message, messageLevel, data}.
package stubserver;

import com.google.gson.JsonObject;

public final class Results {
    public static final int OK = 200;
    public static final int WARNING = 400;
    public static final int NOT_SIGNED_IN = 401;

    private Results() {
    }

    public static JsonObject ok(Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("status", OK);
        result.addProperty("message", "");
        result.add("data", StubData.GSON.toJsonTree(data));
        return result;
    }

    public static JsonObject warn(int status, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("message", message);
        result.addProperty("messageLevel", "warning");
        return result;
    }
}
