/*
 * Starts MainActivity and drives the language labels above its pager. Clicking a label opens the
 * "choose_language" fragment over R.id.fragment_main, choosing a row closes it, and the swap
 * button exchanges the two languages. Each change is checked three ways: on the labels, on the
 * pair stored in HistoryDatabase for the page, and on the recent-first order of the list. started
 * keeps every controller so close can tear down all activities, including a second one started to
 * show that the stored pair comes back. Clicks and fragment changes are followed by idling the
 * main looper so their posted work has run.
 */
package com.solvonex.translator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.TestSupport;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen, and choosing and swapping languages through its labels. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private MainActivity activity;
    private TextView input;
    private TextView output;
    private HistoryDatabase db;

    @Before
    public void start() {
        TestSupport.server();
        activity = startApp();
        input = activity.findViewById(R.id.tv_choose_input_language);
        output = activity.findViewById(R.id.tv_choose_output_language);
        db = HistoryDatabase.getInstance(activity);
    }

    @After
    public void close() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Every controller is recorded before its activity is returned, so close also destroys
     * activities started inside a test.
     */
    private MainActivity startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private String labels() {
        return input.getText() + " | " + output.getText();
    }

    /**
     * Page 0 is the text page and page 1 the voice page; each has its own stored row with origin
     * and target codes.
     */
    private String pair(int page) {
        return db.getLanguagePair(page).getAsString("origin") + " | " + db.getLanguagePair(page).getAsString("target");
    }

    /** The rows of the open language list, which must lie over R.id.fragment_main. */
    private List<TextView> rows() {
        // Only rows that the RecyclerView has laid out are returned, so a language further down
        // the list is missing here.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment chooser = activity.getSupportFragmentManager().findFragmentByTag("choose_language");
        assertTrue(chooser.isAdded());
        assertEquals(R.id.fragment_main, ((View) chooser.getView().getParent()).getId());
        RecyclerView list = chooser.getView().findViewById(R.id.rv_choose_language);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((TextView) list.getChildAt(i).findViewById(R.id.tv_item_language));
        }
        return rows;
    }

    private List<String> names(int count) {
        List<String> names = new ArrayList<>();
        // subList throws if fewer than count rows are laid out.
        for (TextView row : rows().subList(0, count)) {
            names.add(row.getText().toString());
        }
        return names;
    }

    /**
     * Clicks the first laid-out row with this exact name and checks that the chooser is gone; a
     * name that is not laid out fails with an AssertionError.
     */
    private void choose(String name) {
        for (TextView row : rows()) {
            if (row.getText().toString().equals(name)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(activity.getSupportFragmentManager().findFragmentByTag("choose_language").isAdded());
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void swap() {
        activity.findViewById(R.id.ib_main_translate_icon_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTextPageLabelsAndTabs() {
        // With no stored pair, the text page starts from Detect language to English.
        assertEquals("Detect language | English", labels());
        TabLayout tabs = activity.findViewById(R.id.tab_main);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Text Voice Photo", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_translate).isShown());
    }

    @Test
    public void choosingAndSwappingChangeLabelsStoredPairAndRecentList() {
        output.performClick();
        choose("Arabic");
        assertEquals("Detect language | Arabic", labels());
        assertEquals("detect | ar", pair(0));

        input.performClick();
        // Recently used languages come first, here Detect language and then Arabic, followed by
        // the full list from Afrikaans.
        assertEquals(Arrays.asList("Detect language", "Arabic", "Afrikaans"), names(3));
        choose("Albanian");
        assertEquals("sq | ar", pair(0));

        swap();
        // The swap changes both the labels and page 0's stored codes, "sq | ar" becoming "ar |
        // sq".
        assertEquals("Arabic | Albanian", labels());
        assertEquals("ar | sq", pair(0));
        output.performClick();
        // Both languages of the swapped pair now lead the list, Albanian first.
        assertEquals(Arrays.asList("Albanian", "Arabic", "Afrikaans"), names(3));

        // A later start shows the stored pair.
        activity = startApp();
        assertEquals("Arabic | Albanian", ((TextView) activity.findViewById(R.id.tv_choose_input_language)).getText()
                + " | " + ((TextView) activity.findViewById(R.id.tv_choose_output_language)).getText());
    }

    @Test
    public void textPageKeepsDetectAndVoicePageUsesVoiceCodes() {
        // With detect as the source, a swap on the text page changes nothing, since detect is not
        // offered as a target.
        swap();
        assertEquals("Detect language | English", labels());
        assertEquals("detect | en", pair(0));

        ViewPager pager = activity.findViewById(R.id.vp_main);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The voice page keeps its own pair and, unlike the text page, stores codes with a region
        // such as zh-CN and ar-EG.
        assertEquals("Chinese Simplified | English", labels());
        output.performClick();
        // Afrikaans, listed near the top on the text page, is not among the voice page's first
        // five rows.
        assertFalse(names(5).contains("Afrikaans"));
        choose("Arabic");
        assertEquals("zh-CN | ar-EG", pair(1));
        swap();
        assertEquals("Arabic | Chinese Simplified", labels());
        assertEquals("ar-EG | zh-CN", pair(1));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The photo page hides the title bar that holds the language labels.
        assertFalse(activity.findViewById(R.id.rl_main_title).isShown());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the text page, the labels still show page 0's pair, untouched by the voice page
        // changes.
        assertEquals("Detect language | English", labels());
    }
}
