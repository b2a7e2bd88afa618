// Stand-in for the ads SDK's AdInfo, the ad an AdEventListener is told about (the stand-in SDK
// tells of none, so it makes no AdInfo and no type is ever set).
package com.bestgo.adsplugin.ads;

public class AdInfo {
    /** The kind of ad; the app compares it with its ad kinds. */
    public int getType() {
        return 0;
    }
}
