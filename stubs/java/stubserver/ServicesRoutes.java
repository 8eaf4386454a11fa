// Part of the stand-in for the hap backend: process-parameter alerts (hse_m), the electronic fence, IM ids and
// inspection tasks (insp_m), from process_params.json, fence.json and insp_tasks.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ServicesRoutes {
    private ServicesRoutes() {
    }

    static void register(StubServer server) {
        server.route("/m/hse_m/HSE_PROCESSPARAM_M/listQuery.json", ServicesRoutes::processParams);
        server.openRoute("/zoneType.json", ServicesRoutes::zoneType);
        server.openRoute("/m/pub-base_m/PUB_IMID_EUID_M/getEuid_allowAccess.json", ServicesRoutes::euids);
        server.route("/m/insp_m/INSP_CHECK_TASK_M/addCheckPerson.json", ServicesRoutes::addCheckPerson);
        server.route("/m/insp_m/INSP_CHECK_TASK_M/authDeliver.json", ServicesRoutes::authDeliver);
    }

    /** Rows {vo}; with an extWhere, only those it names: curval past a limit, or on one when includebonus=0. */
    private static Object processParams(Request request) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : request.data().array("process_params")) {
            JsonObject vo = element.getAsJsonObject();
            double cur = number(vo, "curval"), up = number(vo, "uplimit"), down = number(vo, "downlimit");
            boolean past = cur > up || cur < down || number(vo, "includebonus") == 0 && (cur == up || cur == down);
            if (request.query("extWhere") == null || past) {
                JsonObject row = new JsonObject();
                row.add("vo", vo);
                rows.add(row);
            }
        }
        return Results.ok(rows);
    }

    /** A missing or null value compares as SQL's NULL does: never true. */
    private static double number(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? Double.NaN : value.getAsDouble();
    }

    /** The bare status {isLegal, error, zoneType} of the zone the euid's member stands in ("safe" outside all). */
    private static Object zoneType(Request request) {
        JsonObject fence = request.data().table("fence").getAsJsonObject();
        JsonObject status = new JsonObject();
        JsonObject member = member(fence, "euid", request.query("euid"));
        status.addProperty("isLegal", member != null);
        if (member == null) {
            status.addProperty("error", "未知的euid");
            return status;
        }
        status.addProperty("zoneType", "safe");
        for (JsonElement element : fence.getAsJsonArray("zones")) {
            JsonObject zone = element.getAsJsonObject();
            if (within(member, zone, "x") && within(member, zone, "y")) {
                status.add("zoneType", zone.get("zoneType"));
                break;
            }
        }
        return status;
    }

    private static boolean within(JsonObject member, JsonObject zone, String axis) {
        double value = member.get(axis).getAsDouble();
        JsonArray range = zone.getAsJsonArray(axis);
        return range.get(0).getAsDouble() <= value && value <= range.get(1).getAsDouble();
    }

    private static JsonObject member(JsonObject fence, String key, String value) {
        for (JsonElement element : fence.getAsJsonArray("members")) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** imids (comma-separated): a map of each known IM id to its euid. */
    private static Object euids(Request request) {
        JsonObject fence = request.data().table("fence").getAsJsonObject();
        JsonObject euids = new JsonObject();
        for (String imid : String.valueOf(request.query("imids")).split(",")) {
            JsonObject member = member(fence, "imid", imid);
            if (member != null) {
                euids.add(imid, member.get("euid"));
            }
        }
        return Results.ok(euids);
    }

    /** Adds the persons (comma-separated ids and names) the task lacks; answers the task. */
    private static Object addCheckPerson(Request request) {
        JsonObject body = request.json();
        JsonObject task = task(request, body);
        if (task == null) {
            return Results.warn(Results.WARNING, "巡检任务不存在");
        }
        List<String> ids = split(task, "checkPersonIds"), names = split(task, "checkPersonNames");
        String[] newIds = body.get("addCheckPersonIds").getAsString().split(",");
        String[] newNames = body.get("addCheckPersonNames").getAsString().split(",");
        for (int i = 0; i < newIds.length; i++) {
            if (!ids.contains(newIds[i])) {
                ids.add(newIds[i]);
                names.add(newNames[i]);
            }
        }
        task.addProperty("checkPersonIds", String.join(",", ids));
        task.addProperty("checkPersonNames", String.join(",", names));
        return Results.ok(task);
    }

    /** Hands the task to the next person; answers the task. */
    private static Object authDeliver(Request request) {
        JsonObject body = request.json();
        JsonObject task = task(request, body);
        if (task == null) {
            return Results.warn(Results.WARNING, "巡检任务不存在");
        }
        task.add("personId", body.get("nextPersonId"));
        task.add("personName", body.get("nextPersonName"));
        return Results.ok(task);
    }

    private static JsonObject task(Request request, JsonObject body) {
        for (JsonElement element : request.data().array("insp_tasks")) {
            if (element.getAsJsonObject().get("centerid").equals(body.get("centerid"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> split(JsonObject task, String name) {
        return new ArrayList<>(Arrays.asList(task.get(name).getAsString().split(",")));
    }
}
