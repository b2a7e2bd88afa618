package com.solvonex.translator.cardstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.TestSupport;
import com.solvonex.translator.cardstudy.activities.CardListActivity;
import com.solvonex.translator.cardstudy.activities.CardStudyActivity;
import com.solvonex.translator.cardstudy.activities.FlashListActivity;
import com.solvonex.translator.cardstudy.bean.LessonsBean;
import com.solvonex.translator.cardstudy.bean.UploadMessageInfoBean;
import com.solvonex.translator.cardstudy.http.CardHttpClient;
import com.solvonex.translator.cardstudy.http.HttpCallback;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FlashCardsTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * `getNextStartedActivity` removes the intent it returns, so each call yields the next unseen
     * start, or null when no further activity has been started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Moves the paused main looper's clock forward, running anything posted with a delay inside
     * that many milliseconds.
     */
    private static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Checks only the view's own visibility flag, not whether its parents are visible.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the lesson straight from the grid's adapter, so the lesson's `getLocked` and
     * `getProgress` values can be asserted without going through the cell views.
     */
    private static LessonsBean lesson(CardListActivity activity, int position) {
        return (LessonsBean) ((GridView) activity.findViewById(R.id.gv_cards)).getAdapter().getItem(position);
    }

    @Test
    public void deckListOpensLessonsAndOnlyOpenLessonsStartStudy() {
        // The extras mimic a notification opening the list; the message id and channel come back
        // at the end of the test in the uploaded click record.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), FlashListActivity.class)
                .putExtra("entry_type", 1).putExtra("message_id", 4711).putExtra("channel_name", "cards");
        FlashListActivity decks = Robolectric.buildActivity(FlashListActivity.class, fromNotification).setup().get();
        RecyclerView groups = decks.findViewById(R.id.rv_flash_list);
        // Waits until both group rows are laid out, since their children are read right after.
        TestSupport.waitUntil(() -> groups.getVisibility() == View.VISIBLE && groups.getChildCount() == 2);
        RecyclerView firstGroup = groups.getChildAt(0).findViewById(R.id.rv_item_recycler_view);
        // The first item of the first group opens its deck.
        firstGroup.getChildAt(0).performClick();

        Intent deck = next();
        assertEquals(CardListActivity.class.getName(), deck.getComponent().getClassName());
        CardListActivity lessons = Robolectric.buildActivity(CardListActivity.class, deck).setup().get();
        GridView grid = lessons.findViewById(R.id.gv_cards);
        TestSupport.waitUntil(() -> shown(lessons, R.id.gv_cards) && grid.getAdapter().getCount() == 3);
        assertEquals("Greetings", text(lessons, R.id.tv_total_title));

        // Lesson 2 is locked, so clicking it must not start anything, which `assertNull(next())`
        // proves.
        assertEquals(1, lesson(lessons, 2).getLocked());
        // `performItemClick` with a null view runs the grid's item listener directly.
        grid.performItemClick(null, 2, 2);
        assertNull(next());
        grid.performItemClick(null, 0, 0);
        Intent study = next();
        assertEquals(CardStudyActivity.class.getName(), study.getComponent().getClassName());
        // The default of 0 makes these checks fail if an extra is missing; the first deck's first
        // lesson has id 1 in both.
        assertEquals(1, study.getIntExtra("deck_id", 0));
        assertEquals(1, study.getIntExtra("lesson_id", 0));

        // the notification click was reported: the backend answers an upload with all it holds
        String[] uploads = new String[1];
        // Posts an empty list. The one-element array lets the callbacks store a result, and
        // `onFailure` stores its message, so the wait below ends on either outcome and the
        // assertion prints what came back.
        CardHttpClient.postMessages("https://api.translator.example/v1/messages/upload",
                new ArrayList<UploadMessageInfoBean>(), new HttpCallback() {
                    public void onSuccess(String response) { uploads[0] = response; }
                    public void onFailure(int code, String message) { uploads[0] = message; }
                    public void onFinish() { }
                    public void onStart() { }
                });
        TestSupport.waitUntil(() -> uploads[0] != null);
        // The expected fragment carries the same `message_id` 4711 and `channel_name` cards that
        // were put into the opening intent.
        assertTrue(uploads[0], uploads[0].contains("\"type\":\"message_click\",\"message_id\":4711,\"channel_name\":\"cards\""));
    }

    @Test
    public void studyFlipsTestsFinishesAndSubmitsProgress() {
        // Only a deck id is given; the lesson comes from clicking the grid's first cell.
        Intent deck = new Intent(RuntimeEnvironment.getApplication(), CardListActivity.class).putExtra("deck_id", 3);
        ActivityController<CardListActivity> list = Robolectric.buildActivity(CardListActivity.class, deck).setup();
        CardListActivity lessons = list.get();
        TestSupport.waitUntil(() -> shown(lessons, R.id.gv_cards));
        // Lesson 0 starts at progress 0; the same lesson must read 100 after the session is
        // finished.
        assertEquals(0, lesson(lessons, 0).getProgress());
        ((GridView) lessons.findViewById(R.id.gv_cards)).performItemClick(null, 0, 0);

        // The intent passed here is the one the grid click started.
        CardStudyActivity study = Robolectric.buildActivity(CardStudyActivity.class, next()).setup().get();
        TestSupport.waitUntil(() -> shown(study, R.id.ll_content));
        View front = study.findViewById(R.id.fl_card_front), back = study.findViewById(R.id.fl_card_back);
        int newCards = 0, reviews = 0, wrong = 0, right = 0;
        int[] options = {R.id.tv_answer_one, R.id.tv_answer_two, R.id.tv_answer_three};
        // The loop stops once a showing dialog with an OK button appears, or after 60 steps, so a
        // session that never ends fails on the counts below instead of hanging.
        Dialog finish = null;
        for (int step = 0; step < 60 && finish == null; step++) {
            String flag = text(study, R.id.tv_card_flag);
            // A test card shows the answer choices, and its flag must read the test string.
            if (shown(study, R.id.ll_test_answer_text)) {
                assertEquals(study.getString(R.string.test), flag);
                String answer = text(study, R.id.tv_content_back);
                for (int option : options) {
                    // Only the very first test gets a wrong click: the first option that differs
                    // from the back text. Once `wrong` is 1, later options and later tests skip
                    // this branch.
                    if (wrong == 0 && !text(study, option).equals(answer)) {
                        study.findViewById(option).performClick();
                        // After a wrong choice, that option stops being clickable and the flag
                        // stays the same, so the same card stays up.
                        assertFalse(study.findViewById(option).isClickable());
                        assertEquals(flag, text(study, R.id.tv_card_flag));
                        wrong++;
                    }
                }
                // Clicks the option whose text equals the card's back, counting a right answer.
                for (int option : options) {
                    if (text(study, option).equals(answer)) {
                        study.findViewById(option).performClick();
                        right++;
                        break;
                    }
                }
                // Gives the screen a second to move on after the right answer.
                advance(1000);
            } else {
                // A plain card is counted by its flag as new or review, then flipped.
                newCards += flag.equals(study.getString(R.string.home_new)) ? 1 : 0;
                reviews += flag.equals(study.getString(R.string.review)) ? 1 : 0;
                study.findViewById(R.id.content_card).performClick();
                // 600 ms lets the flip finish; afterwards the back must be fully opaque and the
                // front fully transparent.
                advance(600);
                assertEquals(1f, back.getAlpha(), 0f);
                assertEquals(0f, front.getAlpha(), 0f);
                // Moves to the next card, with 100 ms for the change to settle.
                study.findViewById(R.id.tv_next_card).performClick();
                advance(100);
            }
            // The latest dialog may be an earlier, closed one, so it only counts if it is showing
            // and has an OK button.
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.tv_ok) != null) finish = latest;
        }
        // For this lesson the session holds five new cards and exactly one wrong answer; the
        // review and right-answer counts only have lower bounds.
        assertEquals(5, newCards);
        assertEquals(1, wrong);
        assertTrue(reviews >= 1 && right >= 6);
        assertEquals(100, ((ProgressBar) study.findViewById(R.id.pb_card_study_progress)).getProgress());

        // OK ends the study screen; the list is then stopped and resumed, so it shows lesson 0's
        // submitted progress of 100.
        finish.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitUntil(study::isFinishing);
        list.pause().stop().restart().start().resume();
        TestSupport.waitUntil(() -> shown(lessons, R.id.gv_cards) && lesson(lessons, 0).getProgress() == 100);
    }

    @Test
    public void aTwoCardLessonWithAPictureBack() {
        // Opens the study screen directly for a two-card lesson.
        Intent pair = new Intent(RuntimeEnvironment.getApplication(), CardStudyActivity.class)
                .putExtra("deck_id", 2).putExtra("lesson_id", 3);
        CardStudyActivity study = Robolectric.buildActivity(CardStudyActivity.class, pair).setup().get();
        TestSupport.waitUntil(() -> shown(study, R.id.ll_content));
        // The first card's back is a picture, not text.
        assertTrue(shown(study, R.id.iv_content_back));
        study.findViewById(R.id.content_card).performClick();
        study.findViewById(R.id.tv_next_card).performClick();
        // The second card's back is text, with the picture hidden.
        assertEquals("limón", text(study, R.id.tv_content_back));
        assertTrue(shown(study, R.id.tv_content_back));
        assertFalse(shown(study, R.id.iv_content_back));
        study.findViewById(R.id.content_card).performClick();
        study.findViewById(R.id.tv_next_card).performClick();
        // the first card's test: its back is a picture, and two cards give two choices
        assertTrue(shown(study, R.id.ll_test_answer_image));
        // Choice two is shown and choice three is hidden.
        assertTrue(shown(study, R.id.cv_answer_two));
        assertFalse(shown(study, R.id.cv_answer_three));
    }

    @Test
    public void failedLoadsShowRetryTextAndRetryingLoads() throws Exception {
        Activity[] screens = TestSupport.offline(() -> {
            Activity[] opened = {
                    Robolectric.buildActivity(FlashListActivity.class).setup().get(),
                    Robolectric.buildActivity(CardListActivity.class).setup().get(),
                    Robolectric.buildActivity(CardStudyActivity.class).setup().get()};
            for (Activity screen : opened) {
                TestSupport.waitUntil(() -> shown(screen, R.id.tv_load_failure));
            }
            return opened;
        });
        // `loaded[i]` is the content view of `screens[i]`, so its order must match the order the
        // activities were opened in.
        int[] loaded = {R.id.rv_flash_list, R.id.gv_cards, R.id.ll_content};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = screens[i];
            screen.findViewById(R.id.tv_load_failure).performClick();
            int content = loaded[i];
            TestSupport.waitUntil(() -> shown(screen, content));
        }
    }

    @Test
    public void anAnswerWithoutDataShowsRetryText() throws Exception {
        // A throwaway server on a free port answers every path with status 200 and the two-byte
        // body `{}`, matching the length header.
        HttpServer noData = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noData.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noData.start();
        String server = System.getProperty("stubs.server");
        System.setProperty("stubs.server", "http://127.0.0.1:" + noData.getAddress().getPort());
        try {
            // The screens are built without extras; a successful response that carries no data
            // must still lead to the failure text.
            Activity[] screens = {
                    Robolectric.buildActivity(FlashListActivity.class).setup().get(),
                    Robolectric.buildActivity(CardListActivity.class).setup().get(),
                    Robolectric.buildActivity(CardStudyActivity.class).setup().get()};
            for (Activity screen : screens) {
                TestSupport.waitUntil(() -> shown(screen, R.id.tv_load_failure));
            }
        } finally {
            System.setProperty("stubs.server", server);
            noData.stop(0);
        }
    }
}
