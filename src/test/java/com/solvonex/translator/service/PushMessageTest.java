/*
 * Drives MyFirebaseMessagingService with data-only remote messages built by send, then checks the
 * notifications it posts, the activities it starts and the preferences it leaves behind. setUp
 * prepares shared state before each test: it stores a detect-to-es pair for page 0, creates the
 * service and drains the services started so far. Tests read posted notifications back by fixed
 * ids (6, 8 and 9) through the shadow NotificationManager. They follow content intents or
 * broadcasts to the MainActivity or WindowWordActivity that gets started, and build that activity
 * with the captured intent. tearDown removes sticky EventBus events so they do not carry over into
 * the next test.
 */
package com.solvonex.translator.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.solvonex.translator.R;
import com.solvonex.translator.TestSupport;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.receiver.NotificationClickReceiver;
import com.solvonex.translator.ui.activity.MainActivity;
import com.solvonex.translator.ui.activity.WindowWordActivity;
import com.solvonex.translator.util.AppPrefs;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private Application app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.markFirstLaunchDone();
        // Page 0's pair is detect to es, so the word opened later shows its Spanish result, and
        // its favourite is stored under detect, es and manzana.
        HistoryDatabase.getInstance(app).insertLanguage(0, "detect", "es");
        // The empty loop that follows pops every service start recorded so far, so later checks
        // only see starts that the tests trigger.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Arguments are read as key, value, key, value; for example send("type", "1") builds {type=1}.
     * An odd count throws at pairs[i + 1], and a repeated key keeps its last value because of
     * HashMap.put.
     */
    private void send(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // The message carries only a data map, so every setting the service reacts to comes from
        // these keys.
        service.onMessageReceived(new RemoteMessage(data, System.currentTimeMillis()));
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * peekNextStartedActivity leaves the start queued while polling; getNextStartedActivity then
     * removes it, so the next call waits for the following start.
     */
    private Intent waitForActivity() {
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void wordNotificationClickOpensTextPageWithTheWord() throws Exception {
        // With language "all", the word notification goes out under id 8, and its text is the
        // original and the translation joined by a middle dot.
        send("type", "notification", "language", "all", "words_ori", "apple", "words_trans", "manzana", "action", "openApp");
        Notification n = notification(8);
        assertEquals("apple·manzana", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Firing the PendingIntent records a start of MainActivity, which is then built with that
        // same intent so its extras reach the text page.
        n.contentIntent.send();
        Intent opened = waitForActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        View page = main.getWindow().getDecorView();
        TestSupport.waitUntil(() -> "manzana".equals(text(page, R.id.tv_item_translate_result)));
        assertEquals("apple", text(page, R.id.et_main_input));

        // In a language other than the device's, only the word shows, as the random word.
        send("type", "notification", "language", "fr", "words_ori", "pomme", "words_trans", "apple");
        // The second word is posted under id 9 as RemoteViews; apply inflates them into real views
        // so the random-word text can be read.
        View random = notification(9).contentView.apply(app, null);
        assertTrue(text(random, R.id.tv_radom_word).endsWith("☆ pomme"));
    }

    @Test
    public void notificationTextButtonOpensTheApp() {
        // setClass makes the broadcast explicit, so it reaches NotificationClickReceiver with the
        // "notification_text_click" action.
        app.sendBroadcast(new Intent("notification_text_click").setClass(app, NotificationClickReceiver.class));
        assertEquals(MainActivity.class.getName(), waitForActivity().getComponent().getClassName());
    }

    @Test
    public void imageNotificationShowsTitleTextAndImage() {
        send("type", "notification_image", "image_notify_title", "News", "image_notify_content", "Read on",
                "image_notify_url", System.getProperty("stubs.server") + "/img/a.png", "url", "http://example.org/n");
        // The first inflation is enough for the title and content, which are set when the
        // notification is posted.
        View views = notification(6).contentView.apply(app, null);
        assertEquals("News", text(views, R.id.tv_notification_title));
        assertEquals("Read on", text(views, R.id.tv_notification_content));
        // The image arrives later, so each poll reads notification 6 again; a view inflated once
        // would keep the earlier RemoteViews without the picture.
        TestSupport.waitUntil(() -> ((ImageView) notification(6).contentView.apply(app, null)
                .findViewById(R.id.iv_notification)).getDrawable() != null);
    }

    @Test
    public void wordWindowFavouriteTranslatesAndStarsOnTextPage() {
        // Type "1" with window_ctrl 0 starts WindowWordActivity directly rather than posting a
        // notification.
        send("type", "1", "window_ctrl", "0", "message_id", "10", "words_ori", "apple", "words_trans", "manzana");
        Intent window = waitForActivity();
        // Waiting for the stored message id makes sure the service has finished saving the word
        // before the window reads it.
        TestSupport.waitUntil(() -> AppPrefs.getLastPushMessageId() == 10);
        WindowWordActivity activity = Robolectric.buildActivity(WindowWordActivity.class, window).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.native_window_study).getVisibility());
        assertEquals("apple", text(root, R.id.tv_phase));

        // The favourite button finishes the window and starts MainActivity, which translates the
        // word and shows its result already starred.
        root.findViewById(R.id.ib_favorite).performClick();
        assertTrue(activity.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForActivity()).setup().get();
        View page = main.getWindow().getDecorView();
        TestSupport.waitUntil(() -> "manzana".equals(text(page, R.id.tv_item_translate_result)));
        assertEquals(1, HistoryDatabase.getInstance(app).getFavoriteState("detect", "es", "manzana"));
        ImageView star = (ImageView) page.findViewById(R.id.ib_item_translate_result_collect);
        assertEquals(R.drawable.favorites_click, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wordWindowWithoutAMessageOpensWithNothingShown() {
        // The window is built without an intent from the service, so there is no word for the
        // study block to show.
        WindowWordActivity activity = Robolectric.buildActivity(WindowWordActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.native_window_study).getVisibility());
    }

    @Test
    public void delayedWindowWaitsForTheAdOffTheMainThread() throws Exception {
        // window_ctrl 1 with full_ready_ctrl 1 delays the window until an ad is ready; the sleep
        // gives the service's work time to start.
        send("type", "1", "window_ctrl", "1", "full_ready_ctrl", "1", "message_id", "12", "words_ori", "apple");
        Thread.sleep(500);
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Idling two seconds of looper time must finish within five seconds of real time, which
        // fails if that wait blocks the main thread.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void olderOrUnmatchedWindowMessagesAreDropped() {
        // Each dropped case breaks one rule: id 9 is not above the stored 10, and the other lists
        // leave out the values that the accepted message at the end includes.
        AppPrefs.setLastPushMessageId("10");
        AppPrefs.setUserCountry("DE");
        String[] base = {"type", "1", "window_ctrl", "0", "words_ori", "apple"};
        String[][] dropped = {{"message_id", "9"}, {"message_id", "11", "version_ctrl", "2,3"},
                {"message_id", "11", "user_country", "US,GB"}, {"message_id", "11", "os_ctrl", "21"},
                {"message_id", "11", "language_ctrl", "fr,de"}};
        for (String[] controls : dropped) {
            send(concat(base, controls));
            // The assert message names the controls of the failing case, and the stored message
            // must stay empty.
            assertEquals(String.join(",", controls), "", AppPrefs.getMessage());
        }
        // With the install time set to now, a one-hour install delay has not passed yet, so this
        // message is also dropped.
        AppPrefs.setInstallTime(System.currentTimeMillis());
        send(concat(base, new String[]{"message_id", "11", "install_delay_hour", "1"}));
        assertEquals("", AppPrefs.getMessage());
        // No activity has been started by any of the dropped messages, since setUp only drained
        // service starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Every control matches here and the delay is zero, so the window opens.
        send(concat(base, new String[]{"message_id", "11", "version_ctrl", "1", "user_country", "US,DE",
                "os_ctrl", "34,35", "language_ctrl", "fr,es", "install_delay_hour", "0"}));
        assertEquals(WindowWordActivity.class.getName(), waitForActivity().getComponent().getClassName());
    }

    private static String[] concat(String[] a, String[] b) {
        // copyOf pads the new array with nulls, and arraycopy fills them with b; a 6-entry base
        // and 2 controls give 8 entries.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void instanceIdServiceSubscribesTheAppTopic() {
        // Calling onTokenRefresh directly subscribes the app topic without a real token change.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("translatorV3"));
    }
}
