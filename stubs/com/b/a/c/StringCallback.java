// Part of the HTTP client stand-in (com.b.a): the String callback's methods. They are declared in
// this non-generic class so that the app's raw "new d() { onSuccess(e<String> r) }" overrides them.
package com.b.a.c;

import com.b.a.i.e;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StringCallback extends Callback<String> {
    public void onStart(com.b.a.j.a.d<String, ? extends com.b.a.j.a.d> request) {
    }

    public abstract void onSuccess(e<String> response);

    public void onError(e<String> response) {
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
    public final void start(com.b.a.j.a.d<?, ?> request) {
        onStart((com.b.a.j.a.d) request);
    }

    @Override
    public final void done(e<String> response) {
        if (response.c()) {
            onSuccess(response);
        } else {
            onError(response);
        }
        onFinish();
    }
}
