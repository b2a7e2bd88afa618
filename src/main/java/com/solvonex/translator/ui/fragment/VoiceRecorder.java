package com.solvonex.translator.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.solvonex.translator.App;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into a file with MediaRecorder. State 0 is idle, 1 stopped (a recording
 * is in the file), 2 recording. Permission state 0 means the record-audio permission is missing.
 */
public class VoiceRecorder {

    public static final int STATE_IDLE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_RECORDING = 2;

    private static VoiceRecorder instance;
    private MediaRecorder recorder;
    private int state = STATE_IDLE;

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
    public void start(String path) {
        if (getPermissionState() == 0) {
            return;
        }
        new File(path).delete();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            recorder.setAudioSamplingRate(16000);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            state = STATE_RECORDING;
        } catch (IOException | RuntimeException e) {
            Log.e("VoiceRecorder", "start failed", e);
            release();
        }
    }

    public void stopRecording() {
        if (recorder != null && state == STATE_RECORDING) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded; the file is then empty.
                Log.e("VoiceRecorder", "stop failed", e);
            }
            recorder.release();
            recorder = null;
            state = STATE_STOPPED;
        }
    }

    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        state = STATE_IDLE;
    }
}
