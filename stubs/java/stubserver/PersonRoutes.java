// Part of the stand-in for the hap backend: the org tree with its people (sy_m), from orgs.json and users.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class PersonRoutes {
    private PersonRoutes() {
    }

    static void register(StubServer server) {
        server.route("/m/sy_m/SY_ORG_M/queryOrgTree.json", PersonRoutes::orgTree);
    }

    /**
     * The signed-in user's tenant as a tree: the root org (parentid 0, "root": true), each org's
     * "children" and, as "users", the tenant's users whose orgname is that org's, each with its "active" state (1 activated, 0 not).
     */
    private static Object orgTree(Request request) {
        JsonElement tenant = request.user().get("tenantid");
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        Map<String, JsonObject> byName = new HashMap<>();
        for (JsonElement element : request.data().array("orgs")) {
            if (element.getAsJsonObject().get("tenantid").equals(tenant)) {
                JsonObject org = element.getAsJsonObject().deepCopy();
                org.add("children", new JsonArray());
                org.add("users", new JsonArray());
                byId.put(org.get("orgid").getAsString(), org);
                byName.put(org.get("orgname").getAsString(), org);
            }
        }
        JsonObject root = null;
        for (JsonObject org : byId.values()) {
            JsonObject parent = byId.get(org.get("parentid").getAsString());
            if (parent != null) {
                parent.getAsJsonArray("children").add(org);
            } else {
                org.addProperty("root", true);
                root = org;
            }
        }
        for (JsonElement element : request.data().array("users")) {
            JsonObject user = element.getAsJsonObject();
            JsonObject org = byName.get(user.get("orgname").getAsString());
            if (user.get("tenantid").equals(tenant) && org != null) {
                JsonObject person = new JsonObject();
                for (String field : new String[]{"userid", "username", "orgname", "active"}) {
                    person.add(field, user.get(field));
                }
                org.getAsJsonArray("users").add(person);
            }
        }
        return Results.ok(root);
    }
}
