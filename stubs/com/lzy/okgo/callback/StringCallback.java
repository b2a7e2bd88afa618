// Stand-in for the OkGo HTTP client's String callback (com.lzy.okgo.callback.StringCallback): the
// body as UTF-8 text.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StringCallback extends Callback<String> {
    public void onStart(Request<String, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }

    public void onFinish() {
    }

    @Override
    public String convert(InputStream body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(body, out);
        return new String(out.toByteArray(), "UTF-8");
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void start(Request<?, ?> request) {
        onStart((Request) request);
    }

    @Override
    public final void done(Response<String> response) {
        if (response.isSuccessful()) {
            onSuccess(response);
        } else {
            onError(response);
        }
        onFinish();
    }
}
