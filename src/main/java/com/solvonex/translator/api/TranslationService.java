/*
 * Contract for a translation backend: keyed text translation, free text translation and speech
 * playback, each reporting through the given callback or listener.
 */
package com.solvonex.translator.api;

import android.content.Context;

/**
 * 翻译接口
 */
public interface TranslationService {
    void translateText(String from, String to, String text, TranslateCallback translateCallback);

    void translateTextFree(String from, String to, String text,TranslateCallback translateCallback);

    void playVoice(Context context, String from, String language, String text,
                   VoiceListener voiceListener);
}
