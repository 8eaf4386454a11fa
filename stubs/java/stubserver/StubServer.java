// Stand-in for the hap backend: the app server, on the JDK's http server, answering from stubs/server/*.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Routes each request by its path ("/m/<module>/<FUNC>/<action>.json") to an area's handler and writes the
 * handler's answer as JSON. Requests are handled one at a time on the server's thread.
 * Usage: {@code StubServer.start(0)}, {@link #baseUrl()}, {@link #stop()}; or run main with a port (8480).
 */
public class StubServer {
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final StubData data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> openPaths = new HashSet<>();

    private StubServer(int port, StubData data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, new StubData(StubData.findFolder()));
        SignInRoutes.register(server);
        PersonRoutes.register(server);
        DeviceRoutes.register(server);
        CscRoutes.register(server);
        WorkRoutes.register(server);
        MessageRoutes.register(server);
        ServicesRoutes.register(server);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        System.out.println("Stub hap server at " + server.baseUrl() + ", data from " + server.data.folder());
    }

    /** A path that needs a signed-in user (a valid "st" header). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A path open without sign-in. */
    public void openRoute(String path, Route route) {
        routes.put(path, route);
        openPaths.add(path);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public StubData data() {
        return data;
    }

    public void stop() {
        http.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Request request = new Request(exchange, data);
            Route route = routes.get(request.path());
            if (route == null) {
                code = 404;
                answer = Results.warn(404, "no such endpoint: " + request.path());
            } else if (!openPaths.contains(request.path()) && request.user() == null) {
                answer = Results.warn(Results.NOT_SIGNED_IN, "未登录或登录已失效，请重新登录");
            } else {
                answer = route.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = Results.warn(500, String.valueOf(e));
        }
        byte[] bytes = StubData.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
