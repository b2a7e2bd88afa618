/*
 * Stores theme ids and a download flag for the lock feature in a separate private
 * SharedPreferences file named "lock". Each method opens that file from the Context it is given.
 * Setters use commit(), which writes to disk before returning and so can block the calling thread.
 * Their boolean result is not used.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LockPrefs {

    /**
     * These public static fields are the key names used in the "lock" file. They are not final, so
     * changing one at runtime makes later reads and writes use a different key.
     */
    public static String lastTimeScreen = "LAST_TIME_SCREEN";
    public static String selectThemeId = "SELECT_THEME_ID";
    public static String nextThemeId = "NEXT_THEME_ID";
    public static String jsonDownOk = "json_down_ok";

    public static void setSelectThemeId(Context context, String id) {
        SharedPreferences share = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(selectThemeId, id);
        editor.commit();
    }

    public static String getSelectThemeId(Context context) {
        SharedPreferences share = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        // Returns "" when no theme has been selected.
        return share.getString(selectThemeId, "");
    }

    public static void setNextThemeId(Context context, String id) {
        SharedPreferences share = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(nextThemeId, id);
        editor.commit();
    }

    public static String getNextThemeId(Context context) {
        SharedPreferences share = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        return share.getString(nextThemeId, "");
    }

    public static void setJsonDownOk(Context context, boolean ok) {
        SharedPreferences share = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(jsonDownOk, ok);
        editor.commit();
    }

    public static boolean isJsonDownOk(Context context) {
        SharedPreferences share = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        // Returns false until setJsonDownOk(context, true) has been committed.
        return share.getBoolean(jsonDownOk, false);
    }

}
