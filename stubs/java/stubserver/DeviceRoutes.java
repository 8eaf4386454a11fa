// Part of the stand-in for the hap backend: the devices area (BLE presence of field users).
package stubserver;

import com.google.gson.JsonObject;

final class DeviceRoutes {
    private DeviceRoutes() {
    }

    static void register(StubServer server) {
        server.route("/m/pub-base_m/PUB_USER_POSITION_M/getFuncLocation_allowAccess.json", DeviceRoutes::funcLocation);
    }

    /** Body {bluetooth_mac_code: "mac,mac,..."}: stored for the user in "bluetooth_positions". */
    private static Object funcLocation(Request request) {
        JsonObject seen = new JsonObject();
        seen.add("usercode", request.user().get("usercode"));
        seen.add("bluetooth_mac_code", request.json().get("bluetooth_mac_code"));
        request.data().array("bluetooth_positions").add(seen);
        return Results.ok(null);
    }
}
