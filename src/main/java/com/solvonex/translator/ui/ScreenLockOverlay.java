/*
 * Draws a single full-screen window through WindowManager, kept in the static overlayView that
 * show, resetView and dismiss all share. show builds and adds the view only on its first call and
 * afterwards just refreshes it, so repeated screen events reuse one window. dismiss removes the
 * view and clears the field, so the next show builds a new one. resetView can also run on its own
 * to update the clock and colour of the view already showing.
 */
package com.solvonex.translator.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonex.translator.R;
import com.solvonex.translator.model.WordContentBean;
import com.solvonex.translator.util.LockPrefs;
import com.solvonex.translator.view.ClipboardPopup;

import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;

/**
 * The full-screen overlay shown on screen events: the time, the date and, when asked, a random word
 * from word.json, on the colour of the theme that LockPrefs selects. The user closes it.
 */
public class ScreenLockOverlay {

    /**
     * A theme id picks a colour by its position modulo 4. For example, id "5" gives 5 % 4 = 1, the
     * second colour.
     */
    private static final int[] THEME_COLORS = {0xFF263238, 0xFF1A237E, 0xFF004D40, 0xFF4A148C};

    @SuppressLint("StaticFieldLeak")
    private static View overlayView;

    public static void show(Context context, boolean showWord) {
        // The application context is used because the static view and its close listener outlive
        // any calling activity.
        final Context appContext = context.getApplicationContext();
        // Only the first call inflates and adds the view; later calls reuse it, so a second window
        // is never stacked.
        if (overlayView == null) {
            overlayView = LayoutInflater.from(appContext).inflate(R.layout.view_screen_lock, null);
            overlayView.findViewById(R.id.tv_lock_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(appContext);
                }
            });
            ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).addView(overlayView,
                    ClipboardPopup.overlayParams(WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER,
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN));
        }
        TextView wordText = (TextView) overlayView.findViewById(R.id.tv_lock_word);
        // Every call sets the word text, so show(context, false) clears a word left by an earlier
        // call to an empty string.
        WordContentBean word = showWord ? randomWord(appContext) : null;
        wordText.setText(word == null ? "" : word.getPhase() + "\n" + word.getPhonogram());
        resetView();
    }

    /**
     * Refreshes the time and the theme colour of a showing overlay.
     */
    public static void resetView() {
        if (overlayView == null) {
            return;
        }
        Context context = overlayView.getContext();
        Date now = new Date();
        ((TextView) overlayView.findViewById(R.id.tv_lock_time)).setText(DateFormat.getTimeFormat(context).format(now));
        ((TextView) overlayView.findViewById(R.id.tv_lock_date)).setText(DateFormat.getLongDateFormat(context).format(now));
        int theme = 0;
        try {
            // parseInt throws NumberFormatException on null, empty or non-numeric text, which
            // leaves theme 0, the first colour.
            theme = Integer.parseInt(LockPrefs.getSelectThemeId(context));
        } catch (NumberFormatException e) {
            // no theme chosen yet: the first one
        }
        overlayView.setBackgroundColor(THEME_COLORS[Math.abs(theme) % THEME_COLORS.length]);
    }

    private static void dismiss(Context context) {
        if (overlayView != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Parses the whole word.json asset on every call. A missing file, bad JSON or an empty list
     * all give null.
     */
    private static WordContentBean randomWord(Context context) {
        try {
            List<WordContentBean> words = new Gson().fromJson(new InputStreamReader(context.getAssets().open("word.json")),
                    new TypeToken<List<WordContentBean>>() {
                    }.getType());
            if (words != null && words.size() > 0) {
                // Math.random returns a value in [0, 1), so the index runs from 0 to size - 1.
                // With 3 words and 0.9, the index is (int) 2.7 = 2.
                return words.get((int) (Math.random() * words.size()));
            }
        } catch (Exception e) {
            // no word list: the overlay shows the time only
        }
        return null;
    }
}
