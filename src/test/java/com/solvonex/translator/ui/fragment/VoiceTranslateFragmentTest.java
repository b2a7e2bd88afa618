/*
 * Drives the voice page, pager page 1, with Robolectric. open() builds MainActivity, selects the
 * tab and returns the conversation list, tearing down any earlier activity first. hold() gives
 * ShadowAudioRecord a Microphone that yields a 440 Hz sine only while its byte budget lasts,
 * presses a language button, waits until the budget is spent, then releases, so each recording has
 * a known length. The tests read the WAV file that was sent, the stored VoiceHistoryBean rows and
 * the progress bar to check recognition, silence, offline failure, cancelling and replay after a
 * rebuild.
 */
package com.solvonex.translator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The voice page (pager page 1): hold a language button, speak, release. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTranslateFragmentTest {

    /**
     * Only open() sets this, and tearDown destroys it, so each test must call open() first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.server();
        // Granting RECORD_AUDIO lets the buttons record without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The VoiceRecorder instance outlives each test, so it is released before each test
        // starts.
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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tab_main)).getTabAt(1).select();
        // The switch to page 1 is made before the list is looked up.
        TestSupport.waitUntil(() -> true);
        return activity.findViewById(R.id.rv_voice_translate);
    }

    /** The device's microphone: a 440 Hz tone of the given loudness, as many bytes as the test lets through. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * This is the sine's amplitude, and 0 gives silence of the same length.
         */
        final int loudness;
        /**
         * The test thread sets this byte budget while the recording thread consumes it, hence the
         * atomic.
         */
        final AtomicInteger left = new AtomicInteger();
        /**
         * Counting samples across calls keeps the sine continuous from one read to the next.
         */
        private int given;

        Microphone(int loudness) {
            this.loudness = loudness;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            // The count is rounded down to an even number so that a sample's two bytes are never
            // split. For example, size 3 with 6400 bytes left gives 2.
            int n = Math.min(size, left.get()) & ~1;
            if (n == 0) {
                // With the budget spent, a short sleep keeps the reading loop from spinning while
                // it gets 0 bytes.
                SystemClock.sleep(2);
            }
            for (int i = 0; i < n; i += 2, given++) {
                // Each sample is 440 Hz at 16000 samples per second.
                short sample = (short) (loudness * Math.sin(2 * Math.PI * 440 * given / 16000));
                // The low byte comes first, which is little-endian 16-bit PCM.
                data[offset + i] = (byte) sample;
                data[offset + i + 1] = (byte) (sample >> 8);
            }
            // The budget drops only after the bytes are filled, so hold() sees 0 once all of them
            // have been given.
            left.addAndGet(-n);
            return n;
        }
    }

    /**
     * Presses the button at its centre, holds it while the microphone gives audioBytes of sound
     * of the given loudness, and releases dy pixels below the centre (raw screen coordinates).
     */
    private void hold(int id, int loudness, int audioBytes, float dy) throws Exception {
        Microphone microphone = new Microphone(loudness);
        ShadowAudioRecord.setSource(microphone);
        View button = activity.findViewById(id);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // These are screen coordinates, matching getLocationOnScreen.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        // The budget is set after the press, so no sound is given before recording starts.
        microphone.left.set(audioBytes);
        while (microphone.left.get() > 0) {
            Thread.sleep(2);
        }
        // The release comes 900 ms after the press. A negative dy moves it above the centre.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private int progress() {
        return activity.findViewById(R.id.progress_bar_voice_translate).getVisibility();
    }

    private VoiceHistoryBean storedRow() {
        return HistoryDatabase.getInstance(activity).queryVoiceHistory().get(0);
    }

    @Test
    public void holdSpeakReleaseSendsTheWavAndTranslatesIntoKeptHistory() throws Exception {
        RecyclerView list = open();
        hold(R.id.btn_voice_translate_one, 3000, 6400, 0);
        assertEquals(View.VISIBLE, progress());
        // The recording that was sent: a RIFF/WAVE header for 16 kHz, mono, 16-bit PCM and 0.2 s of sound.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(activity.getFilesDir(), "audiorecord.mp3").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // The file is a 44-byte header plus 6400 bytes of data, and 6400 bytes / 2 per sample /
        // 16000 per second = 0.2 s.
        assertEquals(44 + 6400, wav.capacity());
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        // The RIFF chunk size is the file length minus 8, which is 36 + 6400.
        assertEquals(36 + 6400, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        // The fields are PCM (1), 1 channel, a rate of 16000, a byte rate of 32000 = 16000 × 1 ×
        // 2, a block align of 2, 16 bits, and a data size of 6400.
        assertEquals("1 1 16000 32000 2 16 6400", wav.getShort(20) + " " + wav.getShort(22) + " " + wav.getInt(24) + " "
                + wav.getInt(28) + " " + wav.getShort(32) + " " + wav.getShort(34) + " " + wav.getInt(40));
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1 && progress() == View.GONE);
        // Recognized in the source language (Chinese) from the 0.2 s, translated into the target (English).
        assertEquals("早上好。", storedRow().getSource());
        assertEquals("good morning。", storedRow().getResult());

        // A fresh activity must reload the row from the database.
        RecyclerView rebuilt = open();
        assertEquals(1, rebuilt.getAdapter().getItemCount());
        View item = rebuilt.findViewHolderForAdapterPosition(0).itemView;
        TextView result = item.findViewById(R.id.tv_item_left_voice_translate_below);
        assertEquals("good morning。", result.getText().toString());
        assertPlaysThrough(item.findViewById(R.id.ib_item_left_voice_translate_play));
    }

    /** A play button starts its animation, the speech is downloaded to be played, and the animation stops. */
    static void assertPlaysThrough(ImageButton play) {
        File wav = new File(Environment.getExternalStorageDirectory(), "voice.wav");
        // The shadow player needs this source registered: 400 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(400, 0));
        play.performClick();
        // While the speech plays, the button's drawable is an AnimationDrawable.
        AnimationDrawable speaking = (AnimationDrawable) play.getDrawable();
        assertTrue(speaking.isRunning());
        // Robolectric never shows the window, so the animation may stop before the download ends:
        // wait for both.
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !speaking.isRunning() && wav.length() > 44;
        });
    }

    @Test
    public void targetButtonRecognizesTheTargetLanguageAndTranslatesBack() throws Exception {
        RecyclerView list = open();
        // 9600 bytes is 0.3 s of sound.
        hold(R.id.btn_voice_translate_two, 3000, 9600, 0);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Good night.", storedRow().getSource());
        assertEquals("晚安.", storedRow().getResult());
        assertEquals(1, storedRow().getDisplayLocation());
    }

    @Test
    public void silenceAddsNoRow() throws Exception {
        RecyclerView list = open();
        // A loudness of 0 gives all-zero samples for the same 0.2 s.
        hold(R.id.btn_voice_translate_one, 0, 6400, 0);
        assertEquals(View.VISIBLE, progress());
        TestSupport.waitUntil(() -> progress() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void failedRecognitionHidesTheProgress() throws Exception {
        RecyclerView list = open();
        // Every request fails, so recognition never returns a result.
        TestSupport.offline(() -> {
            hold(R.id.btn_voice_translate_one, 3000, 6400, 0);
            assertEquals(View.VISIBLE, progress());
            TestSupport.waitUntil(() -> progress() == View.GONE);
            return null;
        });
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void releasingOutsideTheButtonCancels() throws Exception {
        open();
        // Releasing one button height above the centre lands outside the button. That shows no
        // toast and no progress, and leaves the recorder stopped.
        hold(R.id.btn_voice_translate_one, 3000, 6400, -activity.findViewById(R.id.btn_voice_translate_one).getHeight());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress());
        assertEquals(VoiceRecorder.STATE_STOPPED, VoiceRecorder.getInstance().getState());
    }
}
