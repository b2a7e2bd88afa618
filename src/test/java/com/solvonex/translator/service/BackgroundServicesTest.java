/*
 * Runs BackService and ScreenLockService under Robolectric. Every started activity intent is
 * drained into `windows`, because the shadow queue gives each one out only once. `window` then
 * finds a word window by the `message_id` in its JSON `message` extra. Notification id 5 carries
 * the random word, and the lock overlay is read from the shadow window manager.
 */
package com.solvonex.translator.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonex.translator.R;
import com.solvonex.translator.TestSupport;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.util.AppPrefs;
import com.solvonex.translator.util.LockPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * BackService's polling Timer (first run 1 s after onCreate) and screen-on window, and
 * ScreenLockService's overlay. Each test lets the Timer's run finish, so none reaches the next test.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /**
     * Both services and all lookups use this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps every drained intent, so repeated `window` calls can still find windows that were
     * started earlier.
     */
    private final List<Intent> windows = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.server();
        // In the foreground the polling task stops before the random word.
        TestSupport.toBackground();
    }

    /** The word window started so far for the message id, or null. */
    private Intent window(String messageId) {
        // Empties the shadow's queue of started activities into `windows`.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            windows.add(i);
        }
        for (Intent i : windows) {
            // Each intent's `message` extra is parsed as a `PushMessageBean`, and its message id
            // is compared as a string.
            if (messageId.equals(new Gson().fromJson(i.getStringExtra("message"), PushMessageBean.class).getMessage_id())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void pollingTaskHandlesEachPulledMessageOnceAndPostsTheRandomWord() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the service schedules the poll; the wait needs both the last window (7) and the
        // notification.
        Robolectric.buildService(BackService.class).create();
        TestSupport.waitUntil(() -> window("7") != null && shadowOf(manager).getNotification(5) != null);
        // ids 3 and 4 of daily_word and 7 of news: one window each, the last id kept per channel
        assertEquals(3, windows.size());
        assertNotNull(window("3"));
        // Message 4's window carries the `full_ad_condition` extra `no_full`.
        assertEquals("no_full", window("4").getStringExtra("full_ad_condition"));
        // After the poll, the stored last id is 4 for the daily_word channel and 7 for news.
        assertEquals(4, AppPrefs.getInt("daily_word"));
        assertEquals(7, AppPrefs.getInt("news"));

        Notification notification = shadowOf(manager).getNotification(5);
        // The notification's content intent carries the random word in its `message` extra.
        String word = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("message");
        // Inflating the RemoteViews gives a real TextView whose text can be read; it must end with
        // the star and that word.
        TextView text = notification.contentView.apply(app, null).findViewById(R.id.tv_radom_word);
        assertTrue(text.getText().toString().endsWith(" ☆ " + word));

        // The next poll (a restarted service) gets the same list: 3 and 4 are at or below the stored
        // id and show nothing; news, set back one, opens 7 again after them, so the poll is through.
        windows.clear();
        // Lowering only news to 6 leaves 7 as the one id above a stored value.
        AppPrefs.setInt("news", 6);
        Robolectric.buildService(BackService.class).create();
        TestSupport.waitUntil(() -> window("7") != null);
        // Exactly one new window, for message 7.
        assertEquals(1, windows.size());
    }

    @Test
    public void screenOnWithAStoredPushMessageOpensTheWordWindow() {
        // A stored push message with id 42 and show type `all_full` is what the screen-on
        // broadcast opens.
        AppPrefs.setMessage("{\"type\":\"1\",\"message_id\":\"42\",\"words_ori\":\"apple\"}");
        AppPrefs.setPushMessageShowType("all_full");
        Robolectric.buildService(BackService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The wait also requires the last push id to be recorded as 42.
        TestSupport.waitUntil(() -> window("42") != null && AppPrefs.getLastPushMessageId() == 42);
        assertEquals("all_full", window("42").getStringExtra("full_ad_condition"));
        // the polling task's first run ends here, not in the next test
        TestSupport.waitUntil(() -> window("7") != null);
    }

    @Test
    public void destroyedServiceNeitherPollsNorOpensWindows() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is destroyed right away; the screen-on broadcast then goes out with a stored
        // message ready to be shown.
        Robolectric.buildService(BackService.class).create().destroy();
        AppPrefs.setMessage("{\"type\":\"1\",\"message_id\":\"42\",\"words_ori\":\"apple\"}");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The looper is run before and after a two-second sleep, longer than the poll's one-second
        // delay, so anything a leftover Timer or receiver posted would have run.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the random-word notification nor the window for 42 may exist.
        assertNull(shadowOf(manager).getNotification(5));
        assertNull(window("42"));
    }

    @Test
    public void screenOffShowsTheLockOverlayUntilClosed() {
        Robolectric.buildService(ScreenLockService.class).create();
        // Screen off must add exactly one view through the window manager: the lock overlay.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        assertEquals(1, views.size());
        View overlay = views.get(0);
        // The time text is non-empty, and the word text contains a slash.
        assertTrue(((TextView) overlay.findViewById(R.id.tv_lock_time)).getText().length() > 0);
        assertTrue(((TextView) overlay.findViewById(R.id.tv_lock_word)).getText().toString().contains("/"));

        // The close button removes the overlay, leaving no views.
        overlay.findViewById(R.id.tv_lock_close).performClick();
        assertEquals(0, windowManager.getViews().size());
    }

    @Test
    public void randomThemeModeShowsTheNextThemeAfterTheScreenGoesOffAndOn() {
        // With the next theme id set to 2, the overlay shown after screen off and on must use that
        // theme's background colour.
        LockPrefs.setNextThemeId(app, "2");
        Robolectric.buildService(ScreenLockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        assertEquals(0xFF004D40, ((ColorDrawable) overlay.getBackground()).getColor());
        // Closing the overlay removes it again.
        overlay.findViewById(R.id.tv_lock_close).performClick();
    }
}
