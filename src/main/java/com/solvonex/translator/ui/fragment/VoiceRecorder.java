/*
 * Runs one recording at a time through the shared instance from getInstance. start opens an
 * AudioRecord, sets the state to recording and starts a writer thread that copies audio into the
 * file while that state lasts. stopRecording and release first change the state so the loop ends.
 * end then stops the microphone, waits for the thread to write the final header and frees the
 * recorder. The volatile state field is the only signal between the caller's thread and the
 * writer.
 */
package com.solvonex.translator.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.solvonex.translator.App;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Records the microphone into a WAV file: 16 kHz, mono, 16-bit PCM read with AudioRecord on its
 * own thread; the RIFF/WAVE header's sizes are written when the recording stops. State 0 is idle,
 * 1 stopped (a recording is in the file), 2 recording. Permission state 0 means the record-audio
 * permission is missing.
 */
public class VoiceRecorder {

    public static final int STATE_IDLE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_RECORDING = 2;

    private static final int SAMPLE_RATE = 16000;

    private static VoiceRecorder instance;
    private AudioRecord recorder;
    private Thread writer;
    /**
     * volatile so that the writer thread sees a change made by stopRecording or release on another
     * thread.
     */
    private volatile int state = STATE_IDLE;

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public int getPermissionState() {
        return ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    public int getState() {
        return state;
    }

    /**
     * Starts a new recording into path; an earlier recording there is dropped first.
     */
    public void start(final String path) {
        if (getPermissionState() == 0) {
            return;
        }
        // RandomAccessFile in "rw" mode does not shorten an existing file. Without this delete, a
        // shorter new recording would keep the old file's tail after its data.
        new File(path).delete();
        // The buffer is at least SAMPLE_RATE / 5 = 3200 bytes, which is 100 ms of 16-bit mono
        // audio at 32000 bytes per second. The max also covers getMinBufferSize returning a
        // negative error code.
        final int bufferSize = Math.max(SAMPLE_RATE / 5, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
            state = STATE_RECORDING;
        } catch (RuntimeException e) {
            Log.e("VoiceRecorder", "start failed", e);
            // release resets the state to idle and frees a recorder that was created but failed to
            // start.
            release();
            return;
        }
        final AudioRecord record = recorder;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                write(record, path, bufferSize);
            }
        }, "VoiceRecorder");
        writer.start();
    }

    /** Writes what the microphone gives until the recording ends, then the header's sizes. */
    private void write(AudioRecord record, String path, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        int length = 0;
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            // A placeholder header with sizes 0 reserves the first 44 bytes, so the audio starts
            // right after it.
            out.write(header(0));
            while (state == STATE_RECORDING) {
                int read = record.read(buffer, 0, buffer.length);
                // Negative error codes and empty reads add nothing to the file or to the count.
                if (read > 0) {
                    out.write(buffer, 0, read);
                    length += read;
                }
            }
            out.seek(0);
            // For example, 2 s of audio is 64000 bytes, so the header gets a RIFF size of 64036
            // and a data size of 64000.
            out.write(header(length));
        } catch (IOException e) {
            Log.e("VoiceRecorder", "write failed", e);
        }
    }

    /**
     * Builds the standard 44-byte PCM WAV header in little-endian order. The RIFF size is
     * dataLength plus the 36 header bytes after the first 8. The format fields follow: 1 (PCM), 1
     * channel, 16000 Hz, 32000 bytes per second, 2-byte blocks and 16 bits per sample.
     */
    private static byte[] header(int dataLength) {
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength).array();
    }

    public void stopRecording() {
        if (recorder != null && state == STATE_RECORDING) {
            // The state must change before end joins the writer; otherwise the writer's loop would
            // never end and join would wait forever.
            state = STATE_STOPPED;
            end();
        }
    }

    public void release() {
        // Works from any state. When no recorder exists, end returns at once and only the state is
        // reset.
        state = STATE_IDLE;
        end();
    }

    /** Stops the microphone and waits until the file is whole. */
    private void end() {
        if (recorder == null) {
            return;
        }
        // stop is skipped for a recorder that never began recording, as happens after a failed
        // startRecording.
        if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            recorder.stop();
        }
        if (writer != null) {
            try {
                // Returns once the writer has rewritten the header and closed the file.
                writer.join();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so that callers can still see it.
                Thread.currentThread().interrupt();
            }
            writer = null;
        }
        recorder.release();
        recorder = null;
    }
}
