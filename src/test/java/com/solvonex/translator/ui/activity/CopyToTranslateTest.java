/*
 * Covers copy to translate from the clipboard to the app. With ClipboardService created, the
 * clipboard popup shows only for suitable text copied while no activity is started. Clicking the
 * popup starts FloatTranslateWindowActivity in half mode. The second test drives that window. It
 * prefills the copied text, translates it live and lets the target be changed from a popup list,
 * storing the change in page 3's pair. Finally it copies the result and hands the input and result
 * to MainActivity. copy idles the main looper after each clip so the clipboard listeners have run
 * before anything is asserted.
 */
package com.solvonex.translator.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.TestSupport;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.lifecycle.ForegroundAdCallbacks;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.service.ClipboardService;
import com.solvonex.translator.view.ClipboardPopup;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Copy to translate: the clipboard popup, then the float window and its way into the app. */
@RunWith(RobolectricTestRunner.class)
public class CopyToTranslateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    @After
    public void clearStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
        // Clipboard change callbacks are posted to the main looper, so without this idle the popup
        // state would not have changed yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyInBackgroundShowsPopupThatOpensTheWindow() {
        TestSupport.toBackground();
        // The callbacks object tracks started activities; a started activity counts as foreground
        // and keeps the popup hidden.
        ForegroundAdCallbacks callbacks = new ForegroundAdCallbacks();
        Robolectric.buildService(ClipboardService.class).create();
        ClipboardPopup popup = ClipboardPopup.getInstance(app);
        // A web address and a text of digits and spaces are both ignored, so the popup stays
        // hidden.
        copy("https://www.example.com/page");
        copy("12345 678");
        assertFalse(popup.isShowing());
        callbacks.onActivityStarted(null);
        copy("hello");
        assertFalse(popup.isShowing());
        // Once the started activity stops, the app is back in the background and the next copy
        // shows the popup.
        callbacks.onActivityStopped(null);
        copy("hello");
        assertTrue(popup.isShowing());

        // The popup is a view added to the window manager, and the last view added is taken as its
        // view.
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        overlays.get(overlays.size() - 1).performClick();
        assertFalse(popup.isShowing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatTranslateWindowActivity.class.getName(), started.getComponent().getClassName());
        // The popup asks for the half-size window with isHalf set to 1.
        assertEquals(1, started.getIntExtra("isHalf", 0));
    }

    @Test
    public void windowTranslatesLiveChangesTargetCopiesAndOpensInApp() {
        TestSupport.server();
        // Page 3 holds the float window's pair, detect to fr, which gives "merci" for the edited
        // text.
        HistoryDatabase.getInstance(app).insertLanguage(3, "detect", "fr");
        copy("good night");
        FloatTranslateWindowActivity window = Robolectric.buildActivity(FloatTranslateWindowActivity.class,
                new Intent(app, FloatTranslateWindowActivity.class).putExtra("isHalf", 1)).setup().get();
        EditText input = window.findViewById(R.id.et_float_button_translate_from_text);
        TextView result = window.findViewById(R.id.tv_float_translate_to_text_result);
        assertEquals("good night", input.getText().toString());
        input.setText("thank you");
        // Advancing the looper clock lets any delayed work posted by the text change run before
        // the result is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitUntil(() -> "merci".equals(result.getText().toString()));

        TextView target = window.findViewById(R.id.tv_float_button_translate_to_language);
        target.performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view_popup_window);
        // performItemClick with a null view is enough for the list's item listener, and only the
        // "de" row is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if ("de".equals(((SimpleLanguageBean) list.getItemAtPosition(i)).getShorthand())) {
                list.performItemClick(null, i, i);
            }
        }
        TestSupport.waitUntil(() -> "danke".equals(result.getText().toString()));
        assertEquals("German", target.getText().toString());
        // The new target is written back to page 3's stored pair, not only to the label.
        assertEquals("de", HistoryDatabase.getInstance(app).getLanguagePair(3).getAsString("target"));

        // The copy button puts the current result on the clipboard.
        window.findViewById(R.id.ib_float_translate_copy).performClick();
        assertEquals("danke", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        window.findViewById(R.id.ib_float_translate_open_in_main_app).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Idling lets the new MainActivity apply the text and result passed in its intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("thank you", ((TextView) main.findViewById(R.id.et_main_input)).getText().toString());
        assertEquals("danke", ((TextView) main.findViewById(R.id.tv_item_translate_result)).getText().toString());
    }
}
