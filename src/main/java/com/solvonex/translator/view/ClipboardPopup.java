/*
 * Shows one floating button over other apps and, when it is tapped, removes it and opens the
 * translate window. A single instance holds the application context and the window manager, and
 * `popupView` is the only state: it is non-null exactly while the button is attached, and `show`,
 * `dismiss` and `isShowing` all depend on it. `overlayParams` builds the window parameters and is
 * public static.
 */
package com.solvonex.translator.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.solvonex.translator.R;
import com.solvonex.translator.ui.activity.FloatTranslateWindowActivity;

/**
 * The small floating button shown over other apps after a copy. A tap opens
 * FloatTranslateWindowActivity, which pastes the copied text ("isHalf" 1), and hides the button.
 */
public class ClipboardPopup {

    /**
     * The static field holds only the application context that `getInstance` passes in, never an
     * activity; the annotation silences the lint warning about it.
     */
    @SuppressLint("StaticFieldLeak")
    private static ClipboardPopup instance;
    private final Context context;
    private final WindowManager windowManager;
    private View popupView;

    /**
     * Private so that every caller goes through `getInstance`.
     */
    private ClipboardPopup(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Synchronized so two first calls on different threads still create one instance; after that
     * the context argument is ignored.
     */
    public static synchronized ClipboardPopup getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardPopup(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isShowing() {
        return popupView != null;
    }

    public void show() {
        // A second `show` while the button is attached does nothing, so at most one view is ever
        // added to the window manager.
        if (popupView != null) {
            return;
        }
        popupView = LayoutInflater.from(context).inflate(R.layout.view_clipboard_popup, null);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the button first means it is gone before the activity comes up.
                dismiss();
                Intent intent = new Intent(context, FloatTranslateWindowActivity.class);
                intent.putExtra("isHalf", 1);
                // The context is the application context, not an activity, so starting an activity
                // from it needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // `FLAG_NOT_FOCUSABLE` keeps key input with the app underneath, so the button does not
        // take over typing there.
        windowManager.addView(popupView, overlayParams(WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
    }

    /**
     * Nulling the field lets a later `show` add the button again; calling this while nothing is
     * shown is a no-op.
     */
    public void dismiss() {
        if (popupView != null) {
            windowManager.removeView(popupView);
            popupView = null;
        }
    }

    /**
     * Parameters of a window drawn over other apps.
     */
    @SuppressWarnings("deprecation")
    public static WindowManager.LayoutParams overlayParams(int size, int gravity, int flags) {
        // From Android O on, overlays must use `TYPE_APPLICATION_OVERLAY`; older versions fall
        // back to the deprecated `TYPE_PHONE`, which the suppression covers.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // The one size is used for both width and height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type, flags,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }
}
