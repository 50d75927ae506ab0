package app.store.largefile;

import app.config.AppConfig;
import app.core.base.manager.app.AppManager;
import app.core.base.util.ThreadUtils;
import app.util.Pair;

import com.talrizo.core.thread.IoExecutor;
import com.talrizo.core.util.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a request off the UI thread: GET, or POST with the parameters as a form when its
 * requestType is POST; a request without a base URL goes to the app server (AppManager). The
 * session token goes along as the header "token". Failed attempts are retried up to the request's
 * maxRetry. The interceptors see every response, the JSON body is parsed into the asked class, and
 * the listener (may be null) gets request, response and result on the UI thread. A failed
 * connection gives a response with status 0 and a null result.
 */
public class HttpExecutor {

    public interface ActionListener<T> {
        void actionFinished(BaseRequest request, HttpResponse response, T content);
    }

    public interface Interceptor {
        /** True when it handled the response; the interceptors after it don't see it. */
        boolean intercept(BaseRequest request, HttpResponse response);

        void onRequest(BaseRequest request);
    }

    public static final int POST = 1;

    private static final int DEFAULT_TIMEOUT = 15000;

    private static final List<Interceptor> interceptors = new CopyOnWriteArrayList<Interceptor>();

    /** Added once, however often the app's services start. */
    public static void addInterceptor(Interceptor interceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public static <T> void execute(final BaseRequest request, final Class<T> clazz, final ActionListener<T> listener) {
        IoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = send(request);
                for (Interceptor interceptor : interceptors) {
                    if (interceptor.intercept(request, response)) {
                        break;
                    }
                }
                final T content = response.isSuccess() ? JsonUtils.fromJsonString(response.getText(), clazz) : null;
                if (listener != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.actionFinished(request, response, content);
                        }
                    });
                }
            }
        });
    }

    private static HttpResponse send(BaseRequest request) {
        request.fillParams();
        if (request.getBaseUrl() == null) {
            request.setBaseUrl(AppManager.getInstance().getServer().getApiHost());
        }
        for (Interceptor interceptor : interceptors) {
            interceptor.onRequest(request);
        }
        boolean post = request.getRequestType() == POST;
        HttpResponse response = new HttpResponse();
        for (int attempt = 0; attempt <= request.getMaxRetry() && !response.isSuccess(); attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(post ? request.buildUrlPath() : request.buildUrl()).openConnection();
                connection.setConnectTimeout(request.getConnectTimeout() > 0 ? request.getConnectTimeout() : DEFAULT_TIMEOUT);
                connection.setReadTimeout(request.getReadTimeout() > 0 ? request.getReadTimeout() : DEFAULT_TIMEOUT);
                String token = AppConfig.getInstance().getUserToken();
                if (token != null) {
                    connection.setRequestProperty("token", token);
                }
                if (post) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(formBody(request).getBytes("UTF-8"));
                    out.close();
                }
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                response.setBody(in == null ? null : readAll(in));
                response.setStatusCode(status);
                request.onStatus(status, request.getRequestType());
            } catch (IOException e) {
                response.setStatusCode(0);
                response.setBody(null);
            }
        }
        return response;
    }

    private static String formBody(BaseRequest request) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Pair<String, String> p : request.getParams()) {
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
