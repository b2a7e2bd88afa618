package com.solvonex.translator.api.microsoft;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;

import com.b.a.c.c;
import com.b.a.c.d;
import com.b.a.i.e;
import com.google.gson.Gson;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.api.VoiceListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;

/**
 * Microsoft Translator: the paid Text API, the free Bing page API and Speak. Answers are reported
 * with provider 0 (Google's are 1). One MediaPlayer is shared by every playVoice on this instance.
 */
public class MicrosoftTranslateImpl implements TranslationService {
    private static final int PROVIDER = 0;
    private MediaPlayer player;

    public MicrosoftTranslateImpl() {
        player = new MediaPlayer();
    }

    @Override
    public void translateText(String from, String to, String text,
                              final TranslateCallback translateCallback) {
        String key = "YOUR_MICROSOFT_TRANSLATOR_KEY"; // Microsoft Translator Text API subscription key
        com.b.a.a_2.<String>b("https://api.cognitive.microsofttranslator.com/translate")
           .isSpliceUrl_2(true)
           .params("api-version", "3.0")
           .params("from", from)
           .params("to", to)
           .headers("Ocp-Apim-Subscription-Key", key)
           .upJson_2(new Gson().toJson(Collections.singletonList(Collections.singletonMap("Text", text))))
           .execute(new ResultCallback(translateCallback));
    }

    @Override
    public void translateTextFree(String from, String to, String text,
                                  final TranslateCallback translateCallback) {
        // An empty source asks the service to detect it.
        com.b.a.a_2.<String>a("https://www.bing.com/ttranslatev3")
           .params("fromLang", TextUtils.isEmpty(from) ? "auto-detect" : from)
           .params("to", to)
           .params("text", text)
           .execute(new ResultCallback(translateCallback));
    }

    @Override
    public void playVoice(Context context, String from, final String language, final String text,
                          final VoiceListener voiceListener) {
        com.b.a.a_2.a("https://api.microsofttranslator.com/V2/Http.svc/Speak")
           .headers("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY")
           .params("text", text)
           .params("language", language)
           .params("format", "audio/wav")
           .execute(new c(Environment.getExternalStorageDirectory().getPath(), "voice.wav") {
               @Override
               public void onSuccess(e<File> response) {
                   try {
                       // The player is reused, so it is reset before the new source is set.
                       player.reset();
                       player.setDataSource(response.d().getAbsolutePath());
                       player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                           @Override
                           public void onPrepared(MediaPlayer mp) {
                               mp.start();
                           }
                       });
                       player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                           @Override
                           public void onCompletion(MediaPlayer mp) {
                               voiceListener.onPlaybackComplete(language, text, mp);
                           }
                       });
                       player.prepareAsync();
                   } catch (Exception ex) {
                       ex.printStackTrace();
                       voiceListener.onPlaybackFailed();
                   }
               }

               @Override
               public void onError(e<File> response) {
                   super.onError(response);
                   // Removes any file left by the failed request.
                   File source = response.d();
                   if (source != null && source.isFile()) {
                       source.delete();
                   }
                   voiceListener.onPlaybackFailed();
               }
           });
    }

    /**
     * Reports one translation request: onStart and onFinish around it, the first translation of
     * the answer on success, the service's error message (or a fixed text) on failure.
     */
    private static class ResultCallback extends d<String> {
        private final TranslateCallback translateCallback;

        private ResultCallback(TranslateCallback translateCallback) {
            this.translateCallback = translateCallback;
        }

        @Override
        public void onStart(com.b.a.j.a.d<String, ? extends com.b.a.j.a.d> request) {
            super.onStart(request);
            translateCallback.onStart();
        }

        @Override
        public void onSuccess(e<String> response) {
            try {
                // [{"detectedLanguage":{...},"translations":[{"text":"...","to":"..."}]}]
                JSONObject first = new JSONArray(response.d()).getJSONObject(0);
                String result = first.getJSONArray("translations").getJSONObject(0).getString("text");
                translateCallback.onTranslateSuccess(result, PROVIDER);
            } catch (Exception ex) {
                translateCallback.onTranslateFailure("microsoft api response empty", PROVIDER);
            }
        }

        @Override
        public void onError(e<String> response) {
            super.onError(response);
            String message = "microsoft api request failed";
            try {
                // {"error":{"code":401000,"message":"..."}}
                message = new JSONObject(response.d()).getJSONObject("error").getString("message");
            } catch (Exception ignored) {
                // No body, or not the service's error object: the fixed text stays.
            }
            translateCallback.onTranslateFailure(message, PROVIDER);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            translateCallback.onFinish();
        }
    }
}
