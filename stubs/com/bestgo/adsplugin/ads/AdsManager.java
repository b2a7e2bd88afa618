// Stand-in for the ads SDK's AdsManager: no ad is ever ready, config look-ups give the caller's
// default, and the load and show calls do nothing.
package com.bestgo.adsplugin.ads;

import android.content.Context;

public class AdsManager {
    private static final AdsManager INSTANCE = new AdsManager();

    public static AdsManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getConfig(String key, String defaultValue) {
        return defaultValue;
    }

    public boolean isAdReady(int type) {
        return false;
    }

    public void loadFullScreenAd() {
    }

    public void showAds() {
    }
}
