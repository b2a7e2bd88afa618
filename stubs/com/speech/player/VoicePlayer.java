// Stand-in for the speech library's VoicePlayer: stop() stops the MediaPlayer it holds, if any
// (this stand-in is handed none to play).
package com.speech.player;

import android.media.MediaPlayer;

public class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();

    private MediaPlayer player;

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }
}
