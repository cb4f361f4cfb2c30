package cn.obrotec.sa.util.http;

import android.os.Handler;
import android.os.Looper;

import cn.obrotec.sa.App;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

/**
 * HTTP client of the remote services. Requests run on a background thread; the callback runs on the
 * main thread. Every request carries the login token as the "auth" query parameter. When the system
 * property "sa.server" is set (e.g. http://127.0.0.1:8080), it takes the place of each URL's scheme
 * and host.
 */
public class AscHttp {
    private static final AscHttp ME = new AscHttp(15 * 1000);
    private static final AscHttp ME_LONG = new AscHttp(60 * 1000);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AscHttp");
        t.setDaemon(true);
        return t;
    });

    private final int timeout;

    private AscHttp(int timeout) {
        this.timeout = timeout;
    }

    public static AscHttp me() {
        return ME;
    }

    /**
     * For slow calls such as upload tokens.
     */
    public static AscHttp meLong() {
        return ME_LONG;
    }

    public void get(String url, AsyncCallBack<String> callBack) {
        get(url, new Params(), callBack);
    }

    public void get(String url, Params params, AsyncCallBack<String> callBack) {
        request("GET", url, params, null, callBack);
    }

    /**
     * Sends the object as a JSON body.
     */
    public void post(String url, JsonObject jo, AsyncCallBack<String> callBack) {
        request("POST", url, new Params(), jo.toString(), callBack);
    }

    /**
     * A POST without a body.
     */
    public void post(String url, AsyncCallBack<String> callBack) {
        request("POST", url, new Params(), null, callBack);
    }

    private void request(final String method, String url, Params params, final String body, final AsyncCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!params.containsKey("auth") && !url.matches(".*[?&]auth=.*")) {
            params.put("auth", App.getToken());
        }
        String server = System.getProperty("sa.server");
        if (server != null && !server.isEmpty()) {
            url = url.replaceFirst("^[a-zA-Z]+://[^/?#]+", Matcher.quoteReplacement(server));
        }
        String query = params.toString();
        final String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        onMain(main, new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            public void run() {
                int status = 0;
                String reply;
                Throwable error = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method);
                    if ("POST".equals(method)) {
                        conn.setDoOutput(true);
                        if (body != null) {
                            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        }
                        OutputStream out = conn.getOutputStream();
                        if (body != null) {
                            out.write(body.getBytes("UTF-8"));
                        }
                        out.close();
                    }
                    status = conn.getResponseCode();
                    reply = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
                } catch (Exception e) {
                    error = e;
                    reply = e.getMessage();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final boolean ok = error == null && status >= 200 && status < 300;
                final int code = status;
                final String text = reply;
                final Throwable t = error;
                main.post(new Runnable() {
                    public void run() {
                        if (ok) {
                            callBack.onSuccess(text);
                        } else {
                            callBack.onFailure(t, code, text);
                        }
                    }
                });
            }
        });
    }

    private static void onMain(Handler main, Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
