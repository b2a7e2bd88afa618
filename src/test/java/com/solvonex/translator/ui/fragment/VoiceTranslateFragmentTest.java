package com.solvonex.translator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.TestSupport;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.model.VoiceHistoryBean;
import com.solvonex.translator.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The voice page (pager page 1): hold a language button, speak, release. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTranslateFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceRecorder.getInstance().release();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Opens the app on the voice page; a page open before is closed as the user leaves it. */
    private RecyclerView open() {
        if (controller != null) {
            tearDown();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 1);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        TestSupport.waitUntil(() -> true);
        return activity.findViewById(R.id.rv_voice_translate);
    }

    /**
     * Presses the button at its centre, stands in for the microphone by writing audio into the
     * page's recording file, and releases dy pixels below the centre (raw screen coordinates).
     */
    private void hold(int id, int audioBytes, float dy) throws Exception {
        View button = activity.findViewById(id);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        try (FileOutputStream out = new FileOutputStream(activity.getFilesDir() + "/audiorecord.mp3")) {
            out.write(new byte[audioBytes]);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private int progress() {
        return activity.findViewById(R.id.progress_bar_voice_translate).getVisibility();
    }

    private VoiceHistoryBean storedRow() {
        return HistoryDatabase.getInstance(activity).queryVoiceHistory().get(0);
    }

    @Test
    public void holdSpeakReleaseTranslatesIntoKeptHistory() throws Exception {
        RecyclerView list = open();
        hold(R.id.btn_voice_translate_one, 6400, 0);
        assertEquals(View.VISIBLE, progress());
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1 && progress() == View.GONE);
        // Recognized in the source language (Chinese), translated into the target (English).
        assertEquals("早上好。", storedRow().getSource());
        assertEquals("good morning。", storedRow().getResult());

        RecyclerView rebuilt = open();
        assertEquals(1, rebuilt.getAdapter().getItemCount());
        View item = rebuilt.findViewHolderForAdapterPosition(0).itemView;
        TextView result = item.findViewById(R.id.tv_item_left_voice_translate_below);
        assertEquals("good morning。", result.getText().toString());
        assertPlaysThrough(item.findViewById(R.id.ib_item_left_voice_translate_play));
    }

    /** A play button's animation runs while the downloaded speech plays and stops when it ends. */
    static void assertPlaysThrough(ImageButton play) {
        File wav = new File(Environment.getExternalStorageDirectory(), "voice.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(400, 0));
        play.performClick();
        AnimationDrawable speaking = (AnimationDrawable) play.getDrawable();
        assertTrue(speaking.isRunning());
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !speaking.isRunning();
        });
        assertTrue(wav.length() > 44);
    }

    @Test
    public void targetButtonRecognizesTheTargetLanguageAndTranslatesBack() throws Exception {
        RecyclerView list = open();
        hold(R.id.btn_voice_translate_two, 9600, 0);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Good night.", storedRow().getSource());
        assertEquals("晚安.", storedRow().getResult());
        assertEquals(1, storedRow().getDisplayLocation());
    }

    @Test
    public void emptyRecordingSendsNothing() throws Exception {
        open();
        hold(R.id.btn_voice_translate_one, 0, 0);
        assertEquals("you seem no talking", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress());
    }

    @Test
    public void releasingOutsideTheButtonCancels() throws Exception {
        open();
        hold(R.id.btn_voice_translate_one, 6400, -activity.findViewById(R.id.btn_voice_translate_one).getHeight());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress());
        assertEquals(VoiceRecorder.STATE_STOPPED, VoiceRecorder.getInstance().getState());
    }
}
