/*
 * Reads and writes the app's settings and counters in the private "translate_sp" SharedPreferences
 * file, through static getter and setter pairs. Each call fetches the file from the App singleton,
 * so App must be created before any method here runs. Setters use apply(), which updates the
 * in-memory values at once and writes to disk in the background. Each getter supplies its own
 * default for a key that was never written.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvonex.translator.App;

import java.text.SimpleDateFormat;

public class AppPrefs {

    public static SharedPreferences getPrefs() {
        // The file is opened with MODE_PRIVATE, so only this app can read it. Android caches the
        // instance, so repeated lookups return the same object.
        return App.getInstance().getSharedPreferences("translate_sp", Context.MODE_PRIVATE);
    }

    public static void markFirstLaunchDone() {
        getPrefs().edit().putBoolean("first",false).apply();
    }

    public static boolean isFirstLaunch() {
        // Returns true until markFirstLaunchDone has stored false.
        return getPrefs().getBoolean("first",true);
    }

    public static void setRealTimeTranslate(boolean isRealTimeTranslate) {
        getPrefs().edit().putBoolean("real_time_translate",isRealTimeTranslate).apply();
    }

    public static boolean isRealTimeTranslate() {
        // Defaults to true, so real-time translation, quick translate and copy-to-translate are
        // all on until the user turns them off.
        return getPrefs().getBoolean("real_time_translate",true);
    }

    public static void setQuickToTranslate(boolean quickToTranslate) {
        getPrefs().edit().putBoolean("quick_to_translate",quickToTranslate).apply();
    }

    public static boolean isQuickToTranslate() {
        return getPrefs().getBoolean("quick_to_translate",true);
    }

    public static void setCopyToTranslate(boolean copyToTranslate) {
        getPrefs().edit().putBoolean("copy_to_translate",copyToTranslate).apply();
    }

    public static boolean isCopyToTranslate() {
        return getPrefs().getBoolean("copy_to_translate",true);
    }

    public static void markCameraPageEntered() {
        getPrefs().edit().putBoolean("enterCameraPage",false).apply();
    }

    public static boolean isCameraPageEntered() {
        // Returns true until markCameraPageEntered has stored false under this key.
        return getPrefs().getBoolean("enterCameraPage",true);
    }

    public static void setFloatWindow(boolean floatWindow) {
        getPrefs().edit().putBoolean("floatWindow",floatWindow).apply();
    }

    public static void setMessage(String message) {
        getPrefs().edit().putString("message", message).apply();
    }

    public static String getMessage() {
        return getPrefs().getString("message", "");
    }

    public static void setLock(boolean value) {
        getPrefs().edit().putBoolean("lock",value).apply();
    }

    public static boolean isLock() {
        return getPrefs().getBoolean("lock",false);
    }

    public static void setResetPage(boolean value) {
        getPrefs().edit().putBoolean("reset_page",value).apply();
    }

    public static boolean isResetPage() {
        return getPrefs().getBoolean("reset_page",false);
    }

    public static String getSpecialConfig() {
        return getPrefs().getString("special_config","");
    }

    public static void setSpecialConfig(String config) {
        getPrefs().edit().putString("special_config",config).apply();
    }

    public static long getLastShowNotificationTime() {
        // Returns 0 if no time has been saved, which any later timestamp compares as newer than.
        return getPrefs().getLong("last_show_notifivaton_time",0);
    }

    public static void setLastShowNotificationTime(long time) {
        getPrefs().edit().putLong("last_show_notifivaton_time",time).apply();
    }

    public static boolean isRemindWord() {
        return getPrefs().getBoolean("is_remind_word",true);
    }

    public static void setRemindWord(boolean isRemind) {
        getPrefs().edit().putBoolean("is_remind_word",isRemind).apply();
    }

    public static String formatDayHour(long time) {
        // Uses the default locale and time zone. For example, a time on the 5th at 14:30 gives
        // "05-14", so results from different months can be equal.
        SimpleDateFormat format = new SimpleDateFormat("dd-HH");
        return format.format(time);
    }

    public static String getPushMessageShowType() {
        // Returns null rather than "" when the type was never set, so callers must check for null.
        return getPrefs().getString("push_message_show_type", null);
    }

    public static void setPushMessageShowType(String showType) {
        getPrefs().edit().putString("push_message_show_type",showType).apply();
    }

    public static int getPushMessageShowDelay() {
        return getPrefs().getInt("push_message_show_delay",0);
    }

    public static void setPushMessageShowDelay(int delay) {
        getPrefs().edit().putInt("push_message_show_delay",delay).apply();
    }

    public static int getLastPushMessageId(){
        // Returns -1 when no message id has been stored.
        return getPrefs().getInt("last_push_message_id", -1);
    }

    public static void setLastPushMessageId(String messageId) {
        // The id is stored as an int. "42" is stored as 42, while a null or non-numeric id throws
        // NumberFormatException and stores nothing.
        int id = Integer.parseInt(messageId);
        getPrefs().edit().putInt("last_push_message_id", id).apply();
    }

    public static void setUserCountry(String userCountry) {
        getPrefs().edit().putString("user_country",userCountry).apply();
    }

    public static String getUserCountry(){
        return getPrefs().getString("user_country","");
    }

    public static void setLastOpenWordWindowWhenLockScreenClosed(long timeMillis) {
        getPrefs().edit().putLong("last_open_word_window_when_lock_screen_closed", timeMillis).apply();
    }

    public static long getLastOpenWordWindowWhenLockScreenClosed() {
        return getPrefs().getLong("last_open_word_window_when_lock_screen_closed", 0);
    }

    public static void setLocalWindowShowDay(int day) {
        getPrefs().edit().putInt("local_window_show_day", day).apply();
    }

    public static int getLocalWindowShowDay() {
        // Returns -1 when no day has been saved.
        return getPrefs().getInt("local_window_show_day", -1);
    }

    public static void setFloatPointShowAdCount(int count) {
        getPrefs().edit().putInt("float_point_show_ad_count", count).apply();
    }

    public static int getFloatPointShowAdCount() {
        return getPrefs().getInt("float_point_show_ad_count", 0);
    }

    public static void setUserSingleId(String userSingleId) {
        getPrefs().edit().putString("user_single_id", userSingleId).apply();
    }

    public static String getUserSingleId(){
        return getPrefs().getString("user_single_id", "");
    }

    /**
     * Generic int access under any caller-chosen key in the same file. An unset key reads as 0.
     */
    public static void setInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }
    public static void setInstallTime(long installTime) {
        getPrefs().edit().putLong("install_time", installTime).apply();
    }

    public static long getInstallTime() {
        return getPrefs().getLong("install_time", 0);
    }
}
