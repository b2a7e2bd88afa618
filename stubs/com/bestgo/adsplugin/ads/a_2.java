// Stand-in for the ads SDK's obfuscated facade (com.bestgo.adsplugin.ads.a_2). Ads are not
// rebuilt: no ad is ever loaded or ready, config look-ups give the caller's default, and the
// load and show calls do nothing.
package com.bestgo.adsplugin.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a(Context context) {
        return INSTANCE;
    }

    /** Remote config value of key: always defaultValue. */
    public String a(String key, String defaultValue) {
        return defaultValue;
    }

    /** Whether a full-screen ad is loaded: never. */
    public boolean a(int type) {
        return false;
    }

    /** Whether a full-screen ad may be shown now: never. */
    public boolean u() {
        return false;
    }

    public void a(int action, int source) {
    }

    public void a(int type, int source, FrameLayout container, FrameLayout.LayoutParams params) {
    }

    public void b(int type) {
    }

    public void c(int type) {
    }

    public void p() {
    }
}
