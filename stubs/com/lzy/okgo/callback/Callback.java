// Part of the OkGo HTTP client stand-in (com.lzy.okgo): what a request needs from its callback, that
// is how to read the body and how to hand on the start and the result. The callbacks the app
// extends are StringCallback and FileCallback.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Callback<T> {
    /** Reads a response body. Runs on the worker thread. */
    public abstract T convert(InputStream body) throws IOException;

    /** On the main thread, before the request is sent. */
    public void start(Request<?, ?> request) {
    }

    /** On the main thread: the success or error, then the String callback's finish. */
    public abstract void done(Response<T> response);

    protected static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
