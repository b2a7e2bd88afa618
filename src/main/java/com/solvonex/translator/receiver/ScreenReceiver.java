/*
 * Turns three system screen broadcasts into calls on a ScreenListener. The constructor keeps a
 * Context, and registerListener stores the listener and then registers this receiver on that
 * Context. onReceive picks the callback from the intent's action.
 */
package com.solvonex.translator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes the screen on, screen off and user present broadcasts on to one listener. Screen
 * broadcasts reach only receivers registered at run time, so registerListener registers it.
 */
public class ScreenReceiver extends BroadcastReceiver {

    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private Context context;
    private ScreenListener listener;

    public ScreenReceiver(Context context) {
        this.context = context;
    }

    public void registerListener(ScreenListener listener) {
        // The listener is set before registering so that the first broadcast already finds it.
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, every broadcast is dropped.
        if (listener == null) {
            return;
        }
        // Actions other than these three fall through every branch without a call.
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            listener.onUserPresent();
        }
    }
}
