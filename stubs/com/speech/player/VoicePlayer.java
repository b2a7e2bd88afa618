// Stand-in for the speech library's VoicePlayer: this stand-in is handed nothing to play, so stop()
// has nothing to stop.
package com.speech.player;

public class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    public void stop() {
    }
}
