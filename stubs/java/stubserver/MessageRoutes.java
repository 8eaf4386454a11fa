// Part of the stand-in for the hap backend: messages (msg_m), from notices.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * notices.json maps a tenant id to its notices and announcements; each names its "receivers" (user codes; none = the
 * whole tenant) and the "readers" who have read it.
 */
final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register(StubServer server) {
        server.route("/m/msg_m/MSG_REC_ANNOUNCE_M/isHaveNoReadNoticeOrAnnc.json", MessageRoutes::isHaveNoRead);
    }

    /** {isHaveNoRead}: whether one of the user's notices is unread; null when the tenant has no message centre. */
    private static Object isHaveNoRead(Request request) {
        JsonObject user = request.user();
        JsonElement notices = request.data().table("notices").getAsJsonObject().get(user.get("tenantid").getAsString());
        JsonObject answer = new JsonObject();
        if (notices != null) {
            JsonPrimitive me = user.getAsJsonPrimitive("usercode");
            boolean unread = false;
            for (JsonElement element : notices.getAsJsonArray()) {
                JsonObject notice = element.getAsJsonObject();
                boolean mine = !notice.has("receivers") || notice.getAsJsonArray("receivers").contains(me);
                unread |= mine && !notice.getAsJsonArray("readers").contains(me);
            }
            answer.addProperty("isHaveNoRead", unread);
        }
        return Results.ok(answer);
    }
}
