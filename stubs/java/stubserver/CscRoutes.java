// Part of the stand-in for the hap backend: uploads of offline inspection work (csc_m).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Stores uploaded tasks, stations, items, faults and attachment files in the arrays csc_task,
 * csc_task_station, csc_task_item, csc_fault and csc_file; a row uploaded again replaces the stored one.
 */
final class CscRoutes {
    private CscRoutes() {
    }

    static void register(StubServer server) {
        server.route("/m/csc_m/CSC_TASK_M/uploadTask.json", CscRoutes::uploadTask);
        server.route("/m/csc_m/CSC_FAULT_M/uploadFault.json", CscRoutes::uploadFault);
        server.openRoute("/m/csc_m/CSC_TASK_ITEM_M/attachUploadFastdfs_allowAccess", CscRoutes::attachUpload);
    }

    /** Body {CSC_TASK_M: task, CSC_TASK_STATION_M: [..], CSC_TASK_ITEM_M: [..]}: {task_id, updated_dt}. */
    private static Object uploadTask(Request request) {
        JsonObject body = request.json();
        JsonObject task = body.getAsJsonObject("CSC_TASK_M");
        String updatedDt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        task.addProperty("updated_dt", updatedDt);
        store(request, "csc_task", "task_id", task);
        for (JsonElement station : body.getAsJsonArray("CSC_TASK_STATION_M")) {
            store(request, "csc_task_station", "task_station_id", station.getAsJsonObject());
        }
        for (JsonElement item : body.getAsJsonArray("CSC_TASK_ITEM_M")) {
            store(request, "csc_task_item", "task_item_id", item.getAsJsonObject());
        }
        JsonObject answer = new JsonObject();
        answer.add("task_id", task.get("task_id"));
        answer.addProperty("updated_dt", updatedDt);
        return Results.ok(answer);
    }

    /** Body {task_id, children: {faultVoLs: [{vo: fault}, ..]}}: {task_id, count}. */
    private static Object uploadFault(Request request) {
        JsonObject body = request.json();
        JsonArray faults = body.getAsJsonObject("children").getAsJsonArray("faultVoLs");
        for (JsonElement fault : faults) {
            store(request, "csc_fault", "task_item_id", fault.getAsJsonObject().getAsJsonObject("vo"));
        }
        JsonObject answer = new JsonObject();
        answer.add("task_id", body.get("task_id"));
        answer.addProperty("count", faults.size());
        return Results.ok(answer);
    }

    /** Multipart form with a file part; query dataId: {dataid, dfs_file_key}. */
    private static Object attachUpload(Request request) {
        String type = request.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(request.body(), StandardCharsets.ISO_8859_1);
        int nameAt = body.indexOf("filename=\"") + 10;
        String name = new String(body.substring(nameAt, body.indexOf('"', nameAt)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        int start = body.indexOf("\r\n\r\n", nameAt) + 4;
        byte[] content = body.substring(start, body.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
        JsonArray files = request.data().array("csc_file");
        JsonObject file = new JsonObject();
        file.addProperty("dataid", request.query("dataId"));
        file.addProperty("dfs_file_key", "group1/M00/" + request.query("dataId") + "_" + name);
        file.addProperty("content", Base64.getEncoder().encodeToString(content));
        files.add(file);
        JsonObject answer = file.deepCopy();
        answer.remove("content");
        return Results.ok(answer);
    }

    private static void store(Request request, String table, String key, JsonObject row) {
        JsonArray rows = request.data().array(table);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getAsJsonObject().get(key).equals(row.get(key))) {
                rows.set(i, row);
                return;
            }
        }
        rows.add(row);
    }
}
