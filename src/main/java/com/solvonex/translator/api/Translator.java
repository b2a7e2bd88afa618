/*
 * Front end that builds a LanguageRepository and two TranslationService instances once, in the
 * constructor. It forwards each translation or playback request to one of those services, chosen
 * by an integer selector. Apart from that choice, its only work is rewriting a "detect" source
 * language.
 */
package com.solvonex.translator.api;

import android.content.Context;
import android.text.TextUtils;

import com.solvonex.translator.api.google.GoogleTranslateService;
import com.solvonex.translator.api.microsoft.MicrosoftTranslateImpl;

public class Translator {
    private Context               context;
    private LanguageRepository    languages;
    private TranslationService    microsoftService;
    private TranslationService    googleService;

    public Translator(Context context) {
        this.context = context;
        languages = new LanguageRepository(context);
        microsoftService = new MicrosoftTranslateImpl();
        googleService = new GoogleTranslateService();
    }

    /**
     * translate text
     * @param from 翻译源语言
     * @param to 目标语言
     * @param text 待翻译文本
     * @param way 0.google free 1.microsoft free 2.google pay 3.microsoft pay
     * @param translateCallback TranslateCallback
     */
    public void translateText(String from, String to, String text, int way,TranslateCallback translateCallback){
        // A "detect" source becomes "auto" for the free call on googleService and "" for the other
        // three calls; any other source passes through unchanged. A way outside 0 to 3 makes no
        // call at all, so translateCallback is never invoked.
        if ("detect".equals(from)) {
            if (way == 0) {
                googleService.translateTextFree("auto", to, text, translateCallback);
            } else if (way == 1) {
                microsoftService.translateTextFree("", to, text, translateCallback);
            } else if (way == 2) {
                googleService.translateText("", to, text, translateCallback);
            } else if (way == 3) {
                microsoftService.translateText("", to, text, translateCallback);
            }
        } else {
            if (way == 0) {
                googleService.translateTextFree(from, to, text, translateCallback);
            } else if (way == 1) {
                microsoftService.translateTextFree(from, to, text, translateCallback);
            } else if (way == 2) {
                googleService.translateText(from, to, text, translateCallback);
            } else if (way == 3) {
                microsoftService.translateText(from, to, text, translateCallback);
            }
        }

    }

    /**
     * play voice
     * @param from 翻译源语言
     * @param language 语音语言
     * @param text 待处理语音文本
     * @param apiType 0 google 1 microsoft
     * @param voiceListener VoiceListener
     */
    public void playVoice(String from, String language, String text, int apiType, VoiceListener voiceListener) {
        // A null or empty language skips playback without calling voiceListener. apiType 0 selects
        // googleService, and any other value selects microsoftService.
        if (!TextUtils.isEmpty(language)) {
            if (apiType == 0) {
                googleService.playVoice(context, from, language, text, voiceListener);
            } else {
                microsoftService.playVoice(context, from, language, text, voiceListener);
            }
        }
    }

}
