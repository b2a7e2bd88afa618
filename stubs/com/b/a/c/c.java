// Stand-in for the HTTP client's File callback (com.b.a.c.c): the body is written to dir/name and
// the response's d() is that File.
package com.b.a.c;

import com.b.a.i.e;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class c extends Callback<File> {
    private final File file;

    public c(String dir, String name) {
        file = new File(dir, name);
    }

    public abstract void onSuccess(e<File> response);

    public void onError(e<File> response) {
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
    public final void done(e<File> response) {
        if (response.c()) {
            onSuccess(response);
        } else {
            onError(response);
        }
    }
}
