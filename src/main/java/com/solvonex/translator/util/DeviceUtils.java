/*
 * Reads facts about the device and the package: whether a secure lock screen is set, and the app's
 * version name, version code and package name. isDeviceSecure ignores its context argument and
 * uses the Facebook SDK application context: on API 16 and above it asks KeyguardManager, and
 * below that it falls back to isLockPatternSecure. That fallback calls a hidden platform class by
 * reflection and reports false on any failure. The version lookups return "" or "-1" when the
 * package is not found.
 */
package com.solvonex.translator.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.FacebookSdk;

import java.lang.reflect.Method;

/**
 * 获取设备的信息
 */

public class DeviceUtils {

    /**
     * 检测设备是否打开安全设置
     */
    public static boolean isDeviceSecure(Context context) {
        if(Build.VERSION.SDK_INT >= 16){
            KeyguardManager keyguardManager = (KeyguardManager) FacebookSdk.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.isKeyguardSecure(); // 4.1开始可以用
        }else{
            return isLockPatternSecure(FacebookSdk.getApplicationContext()); // 4.1以下调用反射
        }
    }

    /**
     * KeyguardManager只提供4.1以上的API，4.1以下不管用，该功能通过反射调用LockPatternUtils实现
     */
    public static boolean isLockPatternSecure(Context context) {
        boolean secure = false;
        try {
            // Any reflection failure, such as a missing class, a missing Context constructor or a
            // missing isSecure method, is caught and swallowed, so secure stays false.
            Class<?> clazz = Class.forName("com.android.internal.widget.LockPatternUtils");
            Object lockPatternUtils = clazz.getConstructor(Context.class).newInstance(context);
            Method isSecure = clazz.getMethod("isSecure");
            secure = (boolean) isSecure.invoke(lockPatternUtils);
        } catch (Exception e) {
        }
        return secure;
    }


    //获取发行版本号
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        String version="";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            // PackageInfo.versionName can itself be null, so a caller may get null and not only
            // the "" default.
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    //获取版本号
    public static String getVersionCode(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        String version = "-1";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionCode is turned into a decimal string, so 42 becomes "42", while the default
            // "-1" signals a failed lookup.
            version = packInfo.versionCode + "";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();

    }
}
