// Stand-in for the OkGo HTTP client's File callback (com.lzy.okgo.callback.FileCallback): the body
// is written to dir/name and the response's body() is that File.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends Callback<File> {
    private final File file;

    public FileCallback(String dir, String name) {
        file = new File(dir, name);
    }

    public abstract void onSuccess(Response<File> response);

    public void onError(Response<File> response) {
    }

    @Override
    public File convert(InputStream body) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(body, out);
        }
        return file;
    }

    @Override
    public final void done(Response<File> response) {
        if (response.isSuccessful()) {
            onSuccess(response);
        } else {
            onError(response);
        }
    }
}
