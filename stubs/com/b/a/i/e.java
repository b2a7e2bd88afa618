// Stand-in for the HTTP client's response (com.b.a.i.e): status code, message, success and body.
package com.b.a.i;

public class e<T> {
    private final int code;
    private final String message;
    private final T body;

    public e(int code, String message, T body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /** The HTTP status code, or -1 when the request failed before an answer came. */
    public int a() {
        return code;
    }

    /** The status message, or the failure's message. */
    public String b() {
        return message;
    }

    /** True for a 2xx answer. */
    public boolean c() {
        return code >= 200 && code < 300;
    }

    /** The body: a String or the File written; null when there was none. */
    public T d() {
        return body;
    }
}
