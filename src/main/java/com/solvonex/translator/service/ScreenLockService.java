/*
 * Shows a lock-screen overlay when the screen turns off or on, if either of two preferences in the
 * "lock" SharedPreferences file is true (both default to true). A receiver for screen on/off is
 * registered in onCreate and unregistered in onDestroy. lockShown stops a screen-off followed by a
 * screen-on from showing the overlay twice. With random mode on, each show switches to the next
 * theme and resets the overlay view.
 */
package com.solvonex.translator.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;

import com.solvonex.translator.EventTracker;
import com.solvonex.translator.ui.ScreenLockOverlay;
import com.solvonex.translator.util.LockPrefs;

public class ScreenLockService extends Service {

    private boolean lockShown = false;
    private SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("lock", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, intentFilter);
    }

    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Either preference alone turns on the overlay; show_lock_screen_random also
                // rotates the theme below.
                if (prefs.getBoolean("show_lock_screen", true) || prefs.getBoolean("show_lock_screen_random", true)) {
                    ScreenLockOverlay.show(context, true);
                    lockShown = true;
                }
                if (prefs.getBoolean("show_lock_screen_random", true)) {
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        LockPrefs.setSelectThemeId(getApplicationContext(), LockPrefs.getNextThemeId(getApplicationContext()));
                        ScreenLockOverlay.resetView();
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (!lockShown) {
                    if (prefs.getBoolean("show_lock_screen", true) || prefs.getBoolean("show_lock_screen_random", true)) {
                        ScreenLockOverlay.show(context, true);
                        lockShown = true;
                    }
                    if (prefs.getBoolean("show_lock_screen_random", true)) {
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                            LockPrefs.setSelectThemeId(getApplicationContext(), LockPrefs.getNextThemeId(getApplicationContext()));
                            System.out.println("LightDetectService.onReceive>>>>>>重新赋值" + LockPrefs.getNextThemeId(getApplicationContext()));
                            ScreenLockOverlay.resetView();
                        }
                    }
                }
                // Cleared on every screen-on, so the next screen-on without a screen-off before it
                // shows the overlay again. The event is logged even when nothing was shown.
                lockShown = false;
                EventTracker.getInstance(getApplicationContext()).logEvent("锁屏界面","出现锁屏");
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the service.
        unregisterReceiver(screenReceiver);
    }
}
