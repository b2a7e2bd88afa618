/*
 * Drives the main screen's text page through its views with Robolectric, always English to French.
 * start() seeds the first-launch flag and a language row before MainActivity is built, and
 * translate() types the input, clicks, and polls until both progress bars are gone, so each check
 * reads settled results. The tests cover the result, the dictionary, history rows, favorites, the
 * clipboard, share and full-screen intents, typed previews, provider fallback and speech playback.
 * Several tests pass through refused(), which points the stubs.server property at a refused path,
 * waits for every thread named "http " to end, then restores the property in finally.
 */
package com.solvonex.translator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.TestSupport;
import com.solvonex.translator.cardstudy.activities.FlashListActivity;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.ui.activity.FullScreenActivity;
import com.solvonex.translator.ui.activity.MainActivity;
import com.solvonex.translator.util.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The text page driven through its views, English to French, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TextTranslateFragmentTest {
    /**
     * A fresh MainActivity is built by setUp for each test.
     */
    private Activity activity;
    /**
     * This is the same singleton that start() seeded, so the history and favorite counts are read
     * from what the screen wrote.
     */
    private HistoryDatabase db;

    /** The main screen past its first launch, its text page set to English to French. */
    static ActivityController<MainActivity> start() {
        TestSupport.server();
        AppPrefs.markFirstLaunchDone();
        // The language row is written before the activity is built, so the page reads English to
        // French when it is created.
        HistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).insertLanguage(0, "en", "fr");
        // setup() runs the activity through create, start, resume and visible, so its views can be
        // found and clicked at once.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Types the input, presses translate, waits for the translation and the dictionary. */
    static void translate(Activity activity, String input) {
        ((EditText) activity.findViewById(R.id.et_main_input)).setText(input);
        activity.findViewById(R.id.btn_translate).performClick();
        // Both bars must be gone, because the result bar alone can clear while the dictionary
        // request is still running, and the dictionary checks would then race it.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.progress_bar_translate_result).getVisibility() == View.GONE
                && activity.findViewById(R.id.progress_bar_translate_dictionary_result).getVisibility() == View.GONE);
    }

    @Before
    public void setUp() {
        activity = start().get();
        db = HistoryDatabase.getInstance(activity);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void translateShowsResultDictionaryAndOneHistoryRow() {
        GridView cards = (GridView) view(R.id.gv_home_card);
        // The card grid fills after setup, so the test waits for its three cards before clicking
        // the first one.
        TestSupport.waitUntil(() -> cards.getCount() == 3);
        cards.performItemClick(null, 0, 0);
        assertEquals(FlashListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        translate(activity, "hello");
        assertEquals("bonjour", text(R.id.tv_item_translate_result));
        assertEquals(View.VISIBLE, view(R.id.iv_item_translate_google_flag).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.cv_text_translate_dictionary).getVisibility());
        assertTrue(shadowOf((WebView) view(R.id.tv_text_translate_dictionary)).getLastLoadData().data
                .contains("A greeting said when meeting someone."));
        // The same text is translated a second time, and the count stays at 1, so a repeated
        // translation adds no second history row.
        translate(activity, "hello");
        assertEquals(1, db.getHistory().size());

        // This input gets no dictionary entry, which hides the card, but it still counts as a
        // distinct translation, so history grows to 2.
        translate(activity, "zzqx");
        assertEquals(View.GONE, view(R.id.cv_text_translate_dictionary).getVisibility());
        assertEquals(2, db.getHistory().size());

        ((EditText) view(R.id.et_main_input)).setText("twenty-six characters long");
        // "twenty-six characters long" has 26 characters. It is refused with an alert dialog that
        // the click itself shows, so there is nothing to wait for.
        view(R.id.btn_translate).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Taps the tab and draws the screen for a second, frame by frame, so that the pager's scroll settles. */
    private void selectTab(int position) {
        ((TabLayout) view(R.id.tab_main)).getTabAt(position).select();
        // Drawing the decor view each frame, 60 frames of 16 ms (about 0.96 s in all), lets the
        // pager's scroll animation run to its end.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void shortInputIsPreviewedWhileTypingAfterAVisitToThePhotoTab() throws Exception {
        // The test selects page 2 and then page 0, so the preview is checked after a visit to the
        // photo page.
        selectTab(2);
        selectTab(0);
        ((EditText) view(R.id.et_main_input)).setText("cat");
        // Advancing the paused main looper 500 ms lets the work that typing posted with a delay
        // run, with no click on translate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A preview lands in the page's own result view, not in the result item that translate()
        // reads.
        TestSupport.waitUntil(() -> "chat".equals(text(R.id.tv_text_translate_result)));
        assertEquals(View.VISIBLE, view(R.id.rl_text_translate_result).getVisibility());
        // A preview stores no history row.
        assertEquals(0, db.getHistory().size());
        // The check waits for every "http " worker to finish, so that the following idle delivers
        // their responses before the card count is read.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("http "))) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((GridView) view(R.id.gv_home_card)).getCount());
    }

    /** Lets the workers started meanwhile meet the stand-in under a path it refuses. */
    private static void refused(Runnable action) throws InterruptedException {
        String server = System.getProperty("stubs.server");
        // "/refused" is appended to the current address, so requests started inside the action go
        // to a path the server refuses.
        System.setProperty("stubs.server", server + "/refused");
        try {
            action.run();
            // The wait happens inside try, so every worker started by the action sends its request
            // before the address is restored.
            while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("http "))) {
                Thread.sleep(20);
            }
        } finally {
            // Restoring the address in finally keeps later requests, and later tests, on the
            // working address even if the action throws.
            System.setProperty("stubs.server", server);
        }
    }

    @Test
    public void aPreviewWhoseFirstProviderFailsStaysAPreview() throws Exception {
        refused(() -> {
            ((EditText) view(R.id.et_main_input)).setText("cat");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        });
        TestSupport.waitUntil(() -> "chat".equals(text(R.id.tv_text_translate_result)));
        // Even after its first provider fails, the preview never opens the main result card and
        // adds no history.
        assertEquals(View.GONE, view(R.id.cv_main_translate_result).getVisibility());
        assertEquals(0, db.getHistory().size());
    }

    @Test
    public void whenTheFirstProviderFailsTheNextAnswers() throws Exception {
        // The stand-in knows no path under this prefix: it refuses the Google free request (and
        // the dictionary); the workers end before the paused looper hands the failure on.
        refused(() -> {
            ((EditText) view(R.id.et_main_input)).setText("hello");
            view(R.id.btn_translate).performClick();
        });
        // The next provider's request leaves after the address is restored, so it answers.
        TestSupport.waitUntil(() -> "bonjour".equals(text(R.id.tv_item_translate_result)));
        // A hidden Google flag shows that the answer did not come from the first provider.
        assertEquals(View.GONE, view(R.id.iv_item_translate_google_flag).getVisibility());
        assertEquals(1, db.getHistory().size());
    }

    @Test
    public void aPlainTextErrorPageFromEveryProviderEndsTheChain() throws Exception {
        // Each provider, paid Google too, gets the stand-in's plain-text 404 page.
        refused(() -> {
            // The wait for the EventTracker entry runs inside refused(), so the address stays
            // refused until Microsoft's request has been logged.
            translate(activity, "hello");
            TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("EventTracker").toString()
                    .contains("TextTranslate | Microsoft | 请求失败"));
        });
        // No provider answered, so the result card stays hidden.
        assertEquals(View.GONE, view(R.id.cv_main_translate_result).getVisibility());
    }

    @Test
    public void aPushedStarIsDroppedWhenEveryProviderFails() throws Exception {
        // Every provider's request meets a closed port.
        TestSupport.offline(() -> {
            PushMessageBean push = new PushMessageBean();
            push.setWords_ori("hello");
            // This push type asks the page to translate the words and star the result.
            push.setType("need_translate_add_favorite");
            // Screens that earlier tests left started are subscribed to the bus too, so the push
            // goes to this screen's text page alone, as the bus hands it on.
            ((TextTranslateFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("main")
                    .getChildFragmentManager().getFragments().get(0)).pushMessageTranslate(push);
            TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("EventTracker").toString()
                    .contains("TextTranslate | Microsoft | 请求失败"));
            // TestSupport.offline takes a body that returns a value, so null is returned.
            return null;
        });
        // Once offline() has ended, translation works again, which shows that the failed push left
        // the page usable.
        translate(activity, "goodbye");
        assertEquals("au revoir", text(R.id.tv_item_translate_result));
        // No result arrived, so nothing was starred in the notebook.
        assertEquals(0, db.getNotebookMarkItems().size());
    }

    @Test
    public void resultActionsStarAndHistoryDeletion() {
        translate(activity, "hello");
        View star = view(R.id.ib_item_translate_result_collect);
        star.performClick();
        // The first click stars the result for the en/fr pair, and getFavoriteState then returns
        // 1.
        assertEquals(1, db.getFavoriteState("en", "fr", "bonjour"));
        star.performClick();
        // The second click removes the star again, which leaves the notebook empty.
        assertEquals(0, db.getNotebookMarkItems().size());

        view(R.id.ib_item_translate_result_copy).performClick();
        assertEquals("bonjour", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        view(R.id.ib_item_translate_result_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bonjour", share.getStringExtra(Intent.EXTRA_TEXT));
        view(R.id.ib_item_translate_result_full_screen).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("bonjour", full.getStringExtra("text"));

        translate(activity, "goodbye");
        translate(activity, "cat");
        // Clearing the input shows the history list in place of the result.
        view(R.id.ib_main_clear).performClick();
        RecyclerView history = (RecyclerView) view(R.id.rv_main_record_history);
        // Newest rows come first (cat, goodbye, hello), so index 1 is "goodbye", which shows "au
        // revoir".
        row(history, 1).performClick();
        assertEquals("au revoir", text(R.id.tv_item_translate_result));
        view(R.id.ib_main_clear).performClick();
        // Deleting the current row (index 0) takes history from 3 rows to 2.
        deleteFromHistory(history, R.id.tv_item_popup_choice_del_current);
        assertEquals(2, db.getHistory().size());
        deleteFromHistory(history, R.id.tv_item_popup_choice_del_all);
        assertEquals(0, db.getHistory().size());
        assertEquals(0, history.getAdapter().getItemCount());
    }

    /** Lays the list out and returns its child view at the index. */
    static View row(ViewGroup list, int position) {
        // Passing 0 to measure means UNSPECIFIED. Laying the list out at 1000 by 2000 then makes
        // the RecyclerView attach its visible rows, and without that getChildAt would find no
        // children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The index counts attached children only, not adapter positions.
        return list.getChildAt(position);
    }

    private void deleteFromHistory(RecyclerView history, int choice) {
        row(history, 0).performLongClick();
        // A long press opens a popup, and the choice is clicked in the content view of the latest
        // popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    /** The file the speech is downloaded to, playable by the shadow player. */
    private static File voiceFile() {
        File wav = new File(Environment.getExternalStorageDirectory(), "voice.wav");
        // The shadow media player only plays a source registered with it. This one lasts 400 ms
        // and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(400, 0));
        return wav;
    }

    /** Presses the speak button and waits until the speech has played and its dialog closed. */
    private void speak(int button) {
        view(button).performClick();
        // The dialog stays up while the speech downloads and plays.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestSupport.waitUntil(() -> {
            // Each poll advances the main looper 100 ms, so playback can reach its end and close
            // the dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !dialog.isShowing();
        });
    }

    @Test
    public void speakingTheResultPlaysTheDownloadedAudioThenReplaysItFromTheCache() throws Exception {
        File wav = voiceFile();
        // Special config: a full-screen ad is checked for after every third playback, from the first.
        AppPrefs.setSpecialConfig("en,fr,3,3");
        translate(activity, "hello");
        for (String expected : new String[]{"RIFF", "kept"}) {
            speak(R.id.ib_item_translate_result_play_voice);
            // Only the first four bytes are read. The first playback wrote a downloaded WAV
            // (beginning "RIFF"), and the second must find the "kept" bytes still in place.
            assertEquals(expected, new String(Files.readAllBytes(wav.toPath()), 0, 4, "US-ASCII"));
            // A second download would overwrite this; the cached replay plays the file as it is.
            Files.write(wav.toPath(), "kept".getBytes("US-ASCII"));
        }
        // Two playbacks are enough for this entry, because the check runs from the first playback.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").toString().contains("播放声音全屏"));
    }

    @Test
    public void theWholeInputIsSpokenWhateverItsCharacters() {
        File wav = voiceFile();
        long[] sizes = new long[2];
        // Both inputs have 12 characters and differ only in the "&", so equal file sizes show that
        // the whole text reached the server.
        String[] inputs = {"fish n chips", "fish & chips"};
        for (int i = 0; i < 2; i++) {
            ((EditText) view(R.id.et_main_input)).setText(inputs[i]);
            speak(R.id.ib_main_voice);
            sizes[i] = wav.length();
        }
        // The stand-in's speech lasts as long as the text it was sent.
        assertEquals(sizes[0], sizes[1]);
    }
}
