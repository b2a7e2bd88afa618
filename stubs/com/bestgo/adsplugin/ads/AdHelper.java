// Stand-in for the ads SDK's AdHelper: no ad is ever loaded, config look-ups give the caller's
// default, and the load and show calls do nothing (listeners are never called).
package com.bestgo.adsplugin.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.bestgo.adsplugin.ads.listener.AdEventListener;

public class AdHelper {
    private static final AdHelper INSTANCE = new AdHelper();

    public static AdHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void addListener(AdEventListener listener) {
    }

    public String getConfigValue(String key, String defaultValue) {
        return defaultValue;
    }

    public boolean isFullAdLoaded(int type) {
        return false;
    }

    public boolean isFullAdConditionMet() {
        return false;
    }

    public void loadNativeAd(int type) {
    }

    public void loadFullAd(int action, int source) {
    }

    public void preloadAd(int type) {
    }

    public void showNativeAd(int type, int source, FrameLayout container, FrameLayout.LayoutParams params) {
    }

    public void showFullAd() {
    }
}
