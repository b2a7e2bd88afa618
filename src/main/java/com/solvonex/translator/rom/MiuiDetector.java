/*
 * Reports whether the system build.prop defines any of three vendor-specific version or storage
 * keys. Each lookup passes a null default, so only a key that is actually present counts.
 */
package com.solvonex.translator.rom;

import java.io.IOException;

public final class MiuiDetector {
    public static boolean isMiui() {
        boolean isMiui = false;
        try {
            BuildPropReader reader = BuildPropReader.create();
            if (reader.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    ||  reader.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    ||  reader.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
                isMiui = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isMiui;
    }

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

}
