// Stand-in for the CameraView library's camera view (a device, not rebuilt): a plain View that
// opens and closes, keeps its facing, and takes as its picture the JPEG of a solid frame.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    /** Callback: a(view) when the camera opens, b(view) when it closes, a(view, jpeg) for a picture. */
    public abstract static class a_2 {
        public void a(CameraView cameraView) {
        }

        public void b(CameraView cameraView) {
        }

        public void a(CameraView cameraView, byte[] data) {
        }
    }

    private final List<a_2> callbacks = new ArrayList<>();
    private boolean opened;
    private int facing;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a callback. */
    public void a(a_2 callback) {
        callbacks.add(callback);
    }

    /** Opens the camera. */
    public void a() {
        if (!opened) {
            opened = true;
            for (a_2 callback : new ArrayList<>(callbacks)) {
                callback.a(this);
            }
        }
    }

    /** Closes the camera. */
    public void b() {
        if (opened) {
            opened = false;
            for (a_2 callback : new ArrayList<>(callbacks)) {
                callback.b(this);
            }
        }
    }

    /** Whether the camera is open. */
    public boolean c() {
        return opened;
    }

    /** Takes a picture: each callback gets the JPEG bytes of a solid frame. */
    public void d() {
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(224, 172, 105));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        for (a_2 callback : new ArrayList<>(callbacks)) {
            callback.a(this, jpeg.toByteArray());
        }
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setFlash(int flash) {
    }
}
