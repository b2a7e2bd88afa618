// Stand-in for the HTTP client's POST request (com.b.a.j.b_2). The body is the upJson_2 text, the
// upBytes_2 bytes or the params_2 file's bytes; the params go in the query string, as the app asks
// with isSpliceUrl_2(true) wherever it has any.
package com.b.a.j;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class b_2<T> extends com.b.a.j.a.d<T, b_2<T>> {
    private String json;
    private byte[] bytes;
    private File file;

    public b_2(String url) {
        super(url, "POST");
    }

    public b_2<T> upJson_2(String json) {
        this.json = json;
        return this;
    }

    public b_2<T> upBytes_2(byte[] bytes) {
        this.bytes = bytes;
        return this;
    }

    /** The file's bytes are the body; name is not sent. */
    public b_2<T> params_2(String name, File file) {
        this.file = file;
        return this;
    }

    public b_2<T> isSpliceUrl_2(boolean spliceUrl) {
        return this;
    }

    @Override
    protected byte[] body() throws IOException {
        if (json != null) {
            return json.getBytes("UTF-8");
        } else if (bytes != null) {
            return bytes;
        } else if (file != null) {
            return Files.readAllBytes(file.toPath());
        }
        return null;
    }

    @Override
    protected String contentType() {
        return json != null ? "application/json;charset=utf-8" : "application/octet-stream";
    }
}
