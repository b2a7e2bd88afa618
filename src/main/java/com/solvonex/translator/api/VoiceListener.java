/*
 * Receives a playback's outcome: completion with its player, or failure.
 */
package com.solvonex.translator.api;

import android.media.MediaPlayer;

public interface VoiceListener {
    void onPlaybackComplete(String lang, String text, MediaPlayer mediaPlayer);
    void onPlaybackFailed();
}
