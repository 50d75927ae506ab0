package server.standin;

import android.content.Context;

import app.core.base.manager.app.AppManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrizo.core.util.PrefUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own backend, which is not available: an HTTP server on a loopback port
 * (JDK com.sun.net.httpserver). Each domain registers its paths in the one handler registry
 * (handle) and reads its data from the one data file, server-data.json beside it. A handler
 * answers JSON (an object, turned into JSON) or bytes (a PNG). "{server}" in an answer becomes
 * this server's URL. Business errors answer HTTP 200 with a JSON status: 1 success, 401 session
 * invalid, other codes with the message the screens show.
 */
public class ServerStandIn {

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request: its query and form parameters, and the session token sent in the header. */
    public static class Call {
        final Map<String, String> params = new HashMap<String, String>();
        String token;
        String serverUrl;

        public String param(String name) {
            return params.get(name);
        }
    }

    final JsonObject data;
    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    public final UserApi users;
    public final ContentApi content;
    public final PaymentApi payments;
    public final DownloadApi downloads;

    /** Starts on a free loopback port (0) or the given one. */
    public ServerStandIn(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(ServerStandIn.class.getResourceAsStream("/server-data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> serve(exchange, null));
        handle("/config/system", c -> {
            JsonObject r = ok();
            r.add("configs", data.getAsJsonObject("config"));
            return r;
        });
        handle("/log", c -> ok());
        users = new UserApi(this);
        content = new ContentApi(this);
        payments = new PaymentApi(this);
        downloads = new DownloadApi(this);
        http.start();
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** A path, or a folder of paths, answered by the domain itself (headers, ranges, a folder's images). */
    void context(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Points the app at this server: the server preference, read again by AppManager. */
    public void pointApp(Context context) {
        PrefUtils.getPreferences(context).edit().putString(AppManager.KEYSP_API_SERVER, url()).commit();
        AppManager.getInstance().init(context);
    }

    public void stop() {
        http.stop(0);
    }

    public static JsonObject ok() {
        return error(1, null);
    }

    public static JsonObject error(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    /** Answers a request from the registry, or from the fallback for a path the registry lacks. */
    void serve(HttpExchange exchange, Handler fallback) throws IOException {
        Call call = new Call();
        call.token = exchange.getRequestHeaders().getFirst("token");
        call.serverUrl = url();
        parse(exchange.getRequestURI().getRawQuery(), call.params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), call.params);
        Handler handler = handlers.getOrDefault(exchange.getRequestURI().getPath(), fallback);
        byte[] body;
        int status = 200;
        try {
            Object result = handler == null ? null : handler.handle(call);
            if (result instanceof byte[]) {
                body = (byte[]) result;
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                String json = result instanceof JsonElement ? result.toString() : new Gson().toJson(result);
                body = json.replace("{server}", call.serverUrl).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                status = handler == null ? 404 : 200;
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
