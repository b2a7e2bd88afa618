// Stand-in for the OkGo HTTP client's POST request (com.lzy.okgo.request.PostRequest). The body is
// the upJson text, the upBytes bytes or the params file's bytes; the params go in the query string,
// as the app asks with isSpliceUrl(true) wherever it has any.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private String json;
    private byte[] bytes;
    private File file;

    public PostRequest(String url) {
        super(url, "POST");
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest<T> upBytes(byte[] bytes) {
        this.bytes = bytes;
        return this;
    }

    /** The file's bytes are the body; name is not sent. */
    public PostRequest<T> params(String name, File file) {
        this.file = file;
        return this;
    }

    public PostRequest<T> isSpliceUrl(boolean spliceUrl) {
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
