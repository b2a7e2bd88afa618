/*
 * Stars translations on MainActivity's text page with TextTranslateFragmentTest's helpers, then
 * opens favourites through the toolbar's navigation button. The expandable list shows the latest
 * star first, and clicking a group expands it to show the translation as a child row. A starred
 * result is unstarred with its group button; pausing the activity deletes the unstarred rows from
 * the database. The flat FavoritesFragmentNew is added by hand and reads the same stored items.
 */
package com.solvonex.translator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.solvonex.translator.ui.fragment.TextTranslateFragmentTest.row;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.TestSupport;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.model.NotebookMarkItem;
import com.solvonex.translator.ui.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The favourites screens over the main screen, filled by starring results on the text page. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    /**
     * The navigation icon is an ImageButton child of the toolbar, so clicking each ImageButton
     * child presses it; any other ImageButton children would be clicked too.
     */
    private static void pressNavigation(View toolbar) {
        ViewGroup bar = (ViewGroup) toolbar;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        TestSupport.waitUntil(() -> true);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each input is translated first, so the star button acts on that input's result; stars
     * accumulate in call order.
     */
    private static void starResults(AppCompatActivity activity, String... inputs) {
        for (String input : inputs) {
            TextTranslateFragmentTest.translate(activity, input);
            activity.findViewById(R.id.ib_item_translate_result_collect).performClick();
        }
    }

    @Test
    public void menuOpensStarredResultsAndUnstarredOnesAreDeletedOnPause() {
        ActivityController<MainActivity> controller = TextTranslateFragmentTest.start();
        MainActivity activity = controller.get();
        pressNavigation(activity.findViewById(R.id.toolbar_main));
        // With nothing starred yet, the empty tip shows, and the favourites toolbar's own
        // navigation button closes the screen again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_favorite_empty_tip).getVisibility());
        pressNavigation(activity.findViewById(R.id.toolbar_favorites));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("favorites"));

        starResults(activity, "hello", "goodbye");
        pressNavigation(activity.findViewById(R.id.toolbar_main));
        ExpandableListView list = activity.findViewById(R.id.elv_favorites);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_favorite_empty_tip).getVisibility());
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("goodbye", text(row(list, 0), R.id.tv_item_favorite_group_input));
        // row indexes count visible rows, so after group 1 ("hello") expands, its child takes row
        // 2.
        list.performItemClick(row(list, 1), 1, 0);
        assertEquals("hello", text(row(list, 1), R.id.tv_item_favorite_group_input));
        assertEquals("bonjour", text(row(list, 2), R.id.tv_item_favorite_child_output));
        VoiceTranslateFragmentTest.assertPlaysThrough(row(list, 2).findViewById(R.id.ib_item_favorite_child));
        row(list, 1).findViewById(R.id.ib_item_favorite_group).performClick();

        // Pausing removes "hello", which was unstarred, and leaves only "goodbye" with its French
        // output.
        controller.pause();
        List<NotebookMarkItem> left = HistoryDatabase.getInstance(activity).getNotebookMarkItems();
        assertEquals(1, left.size());
        assertEquals("au revoir", left.get(0).getOutput());
    }

    @Test
    public void flatListShowsTheSameStore() {
        MainActivity activity = TextTranslateFragmentTest.start().get();
        starResults(activity, "hello", "goodbye");
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_main, new FavoritesFragmentNew(), "favorites").commitNow();
        View row = row(activity.findViewById(R.id.lv_favorites_new), 1);
        assertEquals("hello", text(row, R.id.tv_item_favorite_group_input));
        assertEquals("bonjour", text(row, R.id.tv_item_favorite_group_translate));
        // The row also shows the language pair as source and target codes joined by a hyphen.
        assertEquals("en-fr", text(row, R.id.tv_translate_form_to));
    }
}
