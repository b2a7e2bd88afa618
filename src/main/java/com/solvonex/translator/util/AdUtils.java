/*
 * Static wrappers that pass ad requests on to the AdHelper singleton, which they get from the App
 * instance or from the Facebook SDK application context. preloadAds ignores all three of its
 * parameters and always calls loadFullAd(0, 0) and then preloadAd(0), while loadFullAd passes its
 * own arguments through unchanged.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bestgo.adsplugin.ads.AdHelper;
import com.facebook.FacebookSdk;
import com.solvonex.translator.App;
import com.solvonex.translator.EventTracker;

/**
 * AdUtils是为广告的工具类
 */

public class AdUtils {

    /**预加载广告*/
    public static void preloadAds(Context context, int action, int source) {

        AdHelper.getInstance(App.getInstance()).loadFullAd(0, 0);
        AdHelper.getInstance(App.getInstance()).preloadAd(0);
    }

    //弹出广告
    public static void loadFullAd(int action, int source) {
        AdHelper.getInstance(App.getInstance()).loadFullAd(action, source);
    }

    public static void showNativeAd(int action, int source, FrameLayout frameLayout) {
        // The action argument is never used: a null container is only logged as an event, and
        // otherwise native slot 0 is loaded before being shown with the given source.
        if (frameLayout == null) {
            EventTracker.getInstance(FacebookSdk.getApplicationContext()).logEvent("native广告位置", "FlADV IS NULL");
        } else {
            AdHelper.getInstance(App.getInstance()).loadNativeAd(0);
            // Full container width, natural height, centred.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            AdHelper.getInstance(FacebookSdk.getApplicationContext()).showNativeAd(0, source, frameLayout, params);
        }
    }

}
