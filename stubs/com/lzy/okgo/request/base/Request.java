// Stand-in for the OkGo HTTP client's base request (com.lzy.okgo.request.base.Request): url, params,
// headers and tag. It sends itself with HttpURLConnection on a worker thread and hands the callback the start and the
// result on the main looper. When the system property stubs.server is set (e.g.
// http://127.0.0.1:8089), it replaces the scheme, host and port of every request.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("rawtypes")
public abstract class Request<T, R extends Request> {
    private static final List<Request<?, ?>> PENDING = new ArrayList<>();

    private final String url;
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private Object tag;
    private volatile boolean cancelled;

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    /** A parameter; a null value is left out. */
    public R params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return self();
    }

    /** A request header; a null value is left out. */
    public R headers(String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
        return self();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /** The body to send, or null for none. */
    protected byte[] body() throws IOException {
        return null;
    }

    /** The Content-Type of the body, when no header sets one. */
    protected String contentType() {
        return null;
    }

    /**
     * Sends the request. On the main looper the callback then gets its start, then the success
     * (2xx) or the error, then the finish.
     */
    public void execute(Callback<?> callback) {
        run(callback);
    }

    private <C> void run(final Callback<C> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        cancelled = false;
        synchronized (PENDING) {
            PENDING.add(this);
        }
        main.post(() -> {
            if (!cancelled) {
                callback.start(this);
            }
        });
        Thread worker = new Thread(() -> {
            final Response<C> response = send(callback);
            main.post(() -> {
                synchronized (PENDING) {
                    PENDING.remove(this);
                }
                if (!cancelled) {
                    callback.done(response);
                }
            });
        }, "http " + url);
        worker.setDaemon(true);
        worker.start();
    }

    /** Drops the pending requests tagged with tag. */
    public static void cancel(Object tag) {
        synchronized (PENDING) {
            for (Iterator<Request<?, ?>> it = PENDING.iterator(); it.hasNext(); ) {
                Request<?, ?> request = it.next();
                if (request.tag != null && request.tag.equals(tag)) {
                    request.cancelled = true;
                    it.remove();
                }
            }
        }
    }

    private <C> Response<C> send(Callback<C> callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(escape(redirect(withQuery(url, encode(params))))).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = body();
            if (body != null) {
                if (!headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", contentType());
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            C data = null;
            if (in != null) {
                try {
                    data = callback.convert(in);
                } finally {
                    in.close();
                }
            }
            return new Response<>(code, connection.getResponseMessage(), data);
        } catch (Exception ex) {
            return new Response<>(-1, String.valueOf(ex.getMessage()), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** key=value pairs joined by "&amp;", URL-encoded as UTF-8. */
    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String withQuery(String url, String query) {
        if (query.isEmpty() || url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    /** Points url at the stubs.server address when that is set, keeping path and query. */
    private static String redirect(String url) {
        String server = System.getProperty("stubs.server");
        int scheme = url.indexOf("://");
        if (server == null || server.isEmpty() || scheme < 0) {
            return url;
        }
        int rest = scheme + 3;
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
            rest++;
        }
        String path = url.substring(rest);
        if (path.startsWith("?") || path.startsWith("#")) {
            path = "/" + path;
        }
        return server.replaceAll("/+$", "") + path;
    }

    /** Percent-encodes what may not stand in a URL as it is (spaces, non-ASCII, ...). */
    private static String escape(String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
