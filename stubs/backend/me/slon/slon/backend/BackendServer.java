// Stand-in for the app's backend (test code, not part of the app): the core of a small in-memory
// HTTP server that answers the app's https://*.example/... calls (sent here by ExampleHostsRedirect).
package me.slon.slon.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in's server: com.sun.net.httpserver on 127.0.0.1 at a free port, one
 * {@link Store} of state, and the paths that the areas ({@link Area}) register.
 *
 * <p>Every reply is {@code text/plain; charset=utf-8} (Volley decodes with the charset named
 * there). GET /uploads/... serves the files kept in {@link Store#uploads}. Calls run one at a
 * time (under the store's lock), so handlers read and change the store freely.
 *
 * <p>Usage in a test: {@code BackendServer backend = BackendServer.startWithRedirect();} then
 * seed {@code backend.store()}, and {@code backend.stop()} at the end.
 */
public final class BackendServer {

    /** One area of the backend (accounts, feed, ...): registers its paths on the server. */
    public interface Area {
        void register(BackendServer server);
    }

    /** Answers one call; the text returned is the reply body. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** The areas; to add one, write a class like AccountApi and add one line here. */
    private static Area[] areas() {
        return new Area[] {
            new AccountApi(),
            new FeedApi(),
            new SignUpApi(),
            new AnswerApi(),
            new QuestionApi(),
            new HomeApi(),
            new GroupApi(),
            new LocationApi(),
            new ProfileApi(),
            new SettingsApi(),
            new PeopleApi(),
        };
    }

    private static final class Selected {
        final String param;
        final String value;
        final Handler handler;

        Selected(String param, String value, Handler handler) {
            this.param = param;
            this.value = value;
            this.handler = handler;
        }
    }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, List<Selected>> selectedRoutes = new HashMap<>();
    private final boolean quiet = System.getProperty("slon.backend.quiet") != null;

    private BackendServer(Store store) throws IOException {
        this.store = store;
        for (Area area : areas()) {
            area.register(this);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server with an empty store. */
    public static BackendServer start() {
        return start(new Store());
    }

    public static BackendServer start(Store store) {
        try {
            return new BackendServer(store);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server and points the app's https://*.example/... URLs at it. */
    public static BackendServer startWithRedirect() {
        BackendServer server = start();
        ExampleHostsRedirect.install(server.port());
        return server;
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers a path, e.g. on("/api/login.php", handler). */
    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * Registers a path whose job a parameter selects, e.g.
     * on("/api/action.php", "do", "getgroups", handler) or
     * on("/api/android/locationservices", "action", "nearby", handler).
     */
    public void on(String path, String param, String value, Handler handler) {
        selectedRoutes.computeIfAbsent(path, k -> new ArrayList<>()).add(new Selected(param, value, handler));
    }

    private Handler find(Request request) {
        List<Selected> list = selectedRoutes.get(request.path);
        if (list != null) {
            for (Selected s : list) {
                if (s.value.equals(request.param(s.param))) {
                    return s.handler;
                }
            }
        }
        return routes.get(request.path);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/") || path.startsWith("/images/")) {
                serveFile(ex, path.substring(1));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Request request = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    new String(body, StandardCharsets.UTF_8));
            Handler handler = find(request);
            if (handler == null) {
                log(request, "404 (no such path in the stand-in)");
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String reply;
            synchronized (store) {
                reply = handler.handle(request);
            }
            if (reply == null) {
                reply = "";
            }
            log(request, reply);
            send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.uploads.get(key);
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = "application/octet-stream";
        String lower = key.toLowerCase();
        if (lower.endsWith(".png")) {
            type = "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (lower.endsWith(".mp4")) {
            type = "video/mp4";
        }
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1: no body; 0 would mean a chunked body
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void log(Request request, String reply) {
        if (quiet) {
            return;
        }
        String shown = reply.length() > 300 ? reply.substring(0, 300) + "..." : reply;
        System.out.println("[backend] " + request.method + " " + request.path + " " + request.params()
                + " -> " + shown.replace('\n', ' '));
    }
}
