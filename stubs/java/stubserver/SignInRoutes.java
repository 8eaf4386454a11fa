// Part of the stand-in for the hap backend: sign-in (sy_m), checked against users.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SignInRoutes {
    private SignInRoutes() {
    }

    static void register(StubServer server) {
        server.openRoute("/m/sy_m/SY_LOGIN_M/login.json", SignInRoutes::login);
    }

    /** Body {usercode, password}: LoginInfo with a fresh st, or a warning. */
    private static Object login(Request request) {
        JsonObject body = request.json();
        String usercode = body.has("usercode") ? body.get("usercode").getAsString() : "";
        String password = body.has("password") ? body.get("password").getAsString() : "";
        for (JsonElement element : request.data().array("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("usercode").getAsString().equals(usercode) && user.get("password").getAsString().equals(password)) {
                return Results.ok(loginInfo(user, request.data().signIn(user)));
            }
        }
        return Results.warn(Results.WARNING, "用户名或密码错误");
    }

    private static JsonObject loginInfo(JsonObject user, String st) {
        JsonObject tenant = new JsonObject();
        tenant.add("tenantid", user.get("tenantid"));
        tenant.add("tenantname", user.get("tenantname"));
        JsonObject cuvo = new JsonObject();
        cuvo.add("nick", user.get("nick"));
        JsonObject userVO = new JsonObject();
        for (String field : new String[]{"userid", "username", "usercode", "password"}) {
            userVO.add(field, user.get(field));
        }
        JsonObject org = new JsonObject();
        org.add("orgname", user.get("orgname"));
        JsonObject info = new JsonObject();
        info.addProperty("st", st);
        info.add("currentStatus", user.get("currentStatus"));
        info.add("menuList", user.get("menuList"));
        info.add("tenantVO", tenant);
        info.add("cuvo", cuvo);
        info.add("userVO", userVO);
        info.add("orgVO", org);
        return info;
    }
}
