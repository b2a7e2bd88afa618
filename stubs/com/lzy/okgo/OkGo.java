// Stand-in for the OkGo HTTP client's facade (com.lzy.okgo.OkGo): builds GET and POST requests and
// cancels pending ones by tag. The requests do real HTTP (see com.lzy.okgo.request.base.Request).
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    /** The client. */
    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** A GET request to url. */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** A POST request to url. */
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Drops the pending requests tagged with tag: none of their callbacks runs any more. */
    public void cancelTag(Object tag) {
        Request.cancel(tag);
    }
}
