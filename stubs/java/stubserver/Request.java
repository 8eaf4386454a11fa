// Part of the stand-in for the hap backend: one request as the app sent it.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Path, GET query, headers and body of a request, and the user its "st" header signs in. */
public class Request {
    private final HttpExchange exchange;
    private final StubData data;
    private final Map<String, String> query = new HashMap<>();
    private final byte[] body;

    Request(HttpExchange exchange, StubData data) throws IOException {
        this.exchange = exchange;
        this.data = data;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** A GET query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty body gives an empty object. */
    public JsonObject json() {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(text()).getAsJsonObject();
    }

    public StubData data() {
        return data;
    }

    /** The signed-in user (an entry of users.json) named by the "st" header, or null. */
    public JsonObject user() {
        return data.user(header("st"));
    }
}
