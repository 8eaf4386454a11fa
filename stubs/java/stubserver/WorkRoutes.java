// Part of the stand-in for the hap backend: the workbench's usual menus (sy_m), pending tasks (wtask_m) and
// report statistics (collect_m), answered from usual_menus.json, tasks.json and reports.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WorkRoutes {
    private WorkRoutes() {
    }

    static void register(StubServer server) {
        server.route("/m/sy_m/personal/getAppComUsedMenu.json", WorkRoutes::usualMenus);
        server.route("/m/wtask_m/WTASK_CENTER_PORTAL_M/queryTaskCount.json", WorkRoutes::taskCount);
        server.route("/m/wtask_m/WTASK_CENTER_PORTAL_M/queryTaskList.json", WorkRoutes::taskList);
        server.route("/m/collect_m/COLLECT_WORK_REPORT_M/queryReport.json", WorkRoutes::report);
    }

    private static Object usualMenus(Request request) {
        JsonElement menus = request.data().table("usual_menus").getAsJsonObject().get(usercode(request));
        return Results.ok(menus == null ? new JsonArray() : menus);
    }

    /** The user's pending tasks counted, and the time of the latest (null when none). */
    private static Object taskCount(Request request) {
        List<JsonObject> tasks = pendingTasks(request);
        JsonObject count = new JsonObject();
        count.addProperty("count", tasks.size());
        count.addProperty("datetime", tasks.isEmpty() ? null : time(tasks.get(0)));
        return Results.ok(count);
    }

    /**
     * Query pageNo (from 1) and limit: that page of the user's pending tasks, latest first; a task's url (a page
     * on this server) made absolute.
     */
    private static Object taskList(Request request) {
        List<JsonObject> tasks = pendingTasks(request);
        int limit = Integer.parseInt(request.query("limit"));
        int from = Math.min(tasks.size(), (Integer.parseInt(request.query("pageNo")) - 1) * limit);
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject task : tasks.subList(from, Math.min(tasks.size(), from + limit))) {
            JsonObject answer = task.deepCopy();
            if (task.has("url")) {
                answer.addProperty("url", "http://" + request.header("Host") + "/" + task.get("url").getAsString());
            }
            page.add(answer);
        }
        return Results.ok(page);
    }

    /**
     * Query code names a report of reports.json: each cell counts the rows of its table (rows with a usercode
     * only the user's) whose fields equal its "where", and its "childBy" field splits that count into children.
     */
    private static Object report(Request request) {
        JsonElement definition = request.data().table("reports").getAsJsonObject().get(request.query("code"));
        if (definition == null) {
            return Results.warn(Results.WARNING, "没有该统计：" + request.query("code"));
        }
        List<JsonObject> rows = rows(request, definition.getAsJsonObject().get("table").getAsString());
        JsonArray cells = new JsonArray();
        for (JsonElement element : definition.getAsJsonObject().getAsJsonArray("cells")) {
            JsonObject cell = element.getAsJsonObject();
            Map<String, Integer> children = new LinkedHashMap<>();
            int count = 0;
            for (JsonObject row : rows) {
                if (cell.getAsJsonObject("where").entrySet().stream().allMatch(w -> w.getValue().equals(row.get(w.getKey())))) {
                    count++;
                    if (cell.has("childBy")) {
                        children.merge(row.get(cell.get("childBy").getAsString()).getAsString(), 1, Integer::sum);
                    }
                }
            }
            cells.add(item(cell.get("code").getAsString(), count, cell.get("desc").getAsString(), cell.get("color").getAsString()));
            if (cell.has("childBy")) {
                JsonArray child = new JsonArray();
                children.forEach((name, n) -> child.add(item(name, n, name, null)));
                cells.get(cells.size() - 1).getAsJsonObject().add("child", child);
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("id", request.query("code"));
        report.add("data", cells);
        return Results.ok(report);
    }

    private static JsonObject item(String code, int value, String desc, String color) {
        JsonObject item = new JsonObject();
        item.addProperty("code", code);
        item.addProperty("value", String.valueOf(value));
        item.addProperty("desc", desc);
        item.addProperty("color", color);
        return item;
    }

    private static List<JsonObject> pendingTasks(Request request) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject task : rows(request, "tasks")) {
            if ("pending".equals(task.get("state").getAsString())) {
                tasks.add(task);
            }
        }
        tasks.sort(Comparator.comparingLong(WorkRoutes::time).reversed());
        return tasks;
    }

    private static List<JsonObject> rows(Request request, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : request.data().array(table)) {
            JsonObject row = element.getAsJsonObject();
            if (!row.has("usercode") || row.get("usercode").getAsString().equals(usercode(request))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static long time(JsonObject task) {
        return OffsetDateTime.parse(task.get("createtime").getAsString()).toInstant().toEpochMilli();
    }

    private static String usercode(Request request) {
        return request.user().get("usercode").getAsString();
    }
}
