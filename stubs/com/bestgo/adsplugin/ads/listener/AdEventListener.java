// Stand-in for the ads SDK's AdEventListener: the ad events, each empty by default.
package com.bestgo.adsplugin.ads.listener;

import com.bestgo.adsplugin.ads.AdInfo;

public class AdEventListener {
    public void onAdLoaded(AdInfo adInfo, int type) {
    }

    public void onAdLoadFailed(AdInfo adInfo, int type, String message) {
    }

    public void onAdOpened(AdInfo adInfo, int type) {
    }

    public void onAdClicked(AdInfo adInfo, int type) {
    }

    public void onAdClosed(AdInfo adInfo, int type) {
    }
}
