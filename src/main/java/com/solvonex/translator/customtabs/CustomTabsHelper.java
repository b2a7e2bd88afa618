/*
 * Opens a web address in a Custom Tab when an installed browser offers the Custom Tabs service,
 * and otherwise passes it to a fallback. open asks findCustomTabsPackage for a package, pins the
 * intent to it and launches. With no such package and a null fallback, nothing opens.
 */
package com.solvonex.translator.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

public class CustomTabsHelper {

    /**
     * Opens the address in a Custom Tab of the first browser that offers the Custom Tabs service,
     * or through the fallback when none does.
     */
    public static void open(Activity activity, CustomTabsIntent intent, Uri uri, CustomTabsFallback fallback) {
        String packageName = findCustomTabsPackage(activity, uri);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Pinning the package makes the tab open in the browser that was just checked for the
            // service.
            intent.intent.setPackage(packageName);
            intent.launchUrl(activity, uri);
        }
    }

    private static String findCustomTabsPackage(Activity activity, Uri uri) {
        PackageManager packageManager = activity.getPackageManager();
        // Handlers are tried in the order the package manager returns them, and the first whose
        // package also resolves the connection service is used.
        for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0)) {
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            service.setPackage(info.activityInfo.packageName);
            if (packageManager.resolveService(service, 0) != null) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }
}
