// Stand-in for the ads SDK's AdInfo, the ad an AdEventListener is told about (the stand-in SDK
// tells of none).
package com.bestgo.adsplugin.ads;

public class AdInfo {
    private final int type;

    public AdInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
