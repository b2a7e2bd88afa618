// Stand-in for the OkGo HTTP client's response (com.lzy.okgo.model.Response): status code, message,
// success and body.
package com.lzy.okgo.model;

public class Response<T> {
    private final int code;
    private final String message;
    private final T body;

    public Response(int code, String message, T body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /** The HTTP status code, or -1 when the request failed before an answer came. */
    public int code() {
        return code;
    }

    /** The status message, or the failure's message. */
    public String message() {
        return message;
    }

    /** True for a 2xx answer. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    /** The body: a String or the File written; null when there was none. */
    public T body() {
        return body;
    }
}
