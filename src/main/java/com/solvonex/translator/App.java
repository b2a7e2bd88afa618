package com.solvonex.translator;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.solvonex.translator.lifecycle.ForegroundAdCallbacks;
import com.solvonex.translator.service.BackService;
import com.solvonex.translator.service.ClipboardService;
import com.solvonex.translator.service.ScreenLockService;
import com.solvonex.translator.util.AppPrefs;
import com.solvonex.translator.util.SystemUtils;

/**
 * The application: a static handle on itself for code without a Context, the foreground
 * tracking, a per-install user id, and the three background services.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
        registerActivityLifecycleCallbacks(new ForegroundAdCallbacks());

        // The id is made once and sent as x-app-instance-id with every card request.
        if (TextUtils.isEmpty(AppPrefs.getUserSingleId())) {
            AppPrefs.setUserSingleId(SystemUtils.randomLowercaseAlphanumeric(32));
        }

        startService(new Intent(this, BackService.class));
        startService(new Intent(this, ClipboardService.class));
        startService(new Intent(this, ScreenLockService.class));
    }
}
