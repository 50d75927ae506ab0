package server.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's APK as the server's file host serves it (/app/yoga-tv.apk, the URL of the full-screen
 * ad and of the upgrade): fixed bytes of a zip header and seeded noise, with Content-Length, and
 * the rest from an offset for a "Range: bytes=N-" request (206). Test-only: ranges, the Range
 * headers received.
 */
public class DownloadApi {

    public static final String APK_PATH = "/app/yoga-tv.apk";

    public final byte[] apk = new byte[300 * 1024];
    public final List<String> ranges = new CopyOnWriteArrayList<String>();

    DownloadApi(ServerStandIn server) {
        new Random(17).nextBytes(apk);
        System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
        server.context(APK_PATH, this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            ranges.add(range);
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), apk.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(apk, from, apk.length - from);
        out.close();
    }
}
