package com.solvonex.translator.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Used by CustomTabsHelper when no browser on the device supports Custom Tabs: the address is
 * handed to whatever app views it.
 */
public class CustomTabsFallback {

    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
