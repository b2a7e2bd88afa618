/*
 * Sends text to the service's paid or free translate endpoint and downloads spoken audio for
 * playback. Both translate calls hand the answer to ResultCallback, which parses a JSON array and
 * reports the first translation, or the service's error message, with provider 0 to the caller's
 * TranslateCallback. playVoice saves a WAV file at the external storage root and plays it through
 * the player created in the constructor, so a later successful download resets whatever the
 * earlier one was playing.
 */
package com.solvonex.translator.api.microsoft;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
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
        // isSpliceUrl puts api-version, from and to on the URL while the body carries the array
        // the endpoint expects; text "hello" is sent as [{"Text":"hello"}].
        OkGo.<String>post("https://api.cognitive.microsofttranslator.com/translate")
           .isSpliceUrl(true)
           .params("api-version", "3.0")
           .params("from", from)
           .params("to", to)
           .headers("Ocp-Apim-Subscription-Key", key)
           .upJson(new Gson().toJson(Collections.singletonList(Collections.singletonMap("Text", text))))
           .execute(new ResultCallback(translateCallback));
    }

    /**
     * The answer goes through the same ResultCallback as the paid call, so it must have the same
     * array-of-translations shape, or the caller receives the "response empty" failure.
     */
    @Override
    public void translateTextFree(String from, String to, String text,
                                  final TranslateCallback translateCallback) {
        // An empty source asks the service to detect it.
        OkGo.<String>get("https://www.bing.com/ttranslatev3")
           .params("fromLang", TextUtils.isEmpty(from) ? "auto-detect" : from)
           .params("to", to)
           .params("text", text)
           .execute(new ResultCallback(translateCallback));
    }

    @Override
    public void playVoice(Context context, String from, final String language, final String text,
                          final VoiceListener voiceListener) {
        // Every call saves to the same fixed file name at the external storage root.
        OkGo.get("https://api.microsofttranslator.com/V2/Http.svc/Speak")
           .headers("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY")
           .params("text", text)
           .params("language", language)
           .params("format", "audio/wav")
           .execute(new FileCallback(Environment.getExternalStorageDirectory().getPath(), "voice.wav") {
               @Override
               public void onSuccess(Response<File> response) {
                   try {
                       // The player is reused, so it is reset before the new source is set.
                       player.reset();
                       // Setting a source is valid only in the idle state, which the reset just
                       // before it provides.
                       player.setDataSource(response.body().getAbsolutePath());
                       player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                           @Override
                           public void onPrepared(MediaPlayer mp) {
                               // Playback starts only when asynchronous preparation ends, so
                               // playVoice returns before any sound plays.
                               mp.start();
                           }
                       });
                       player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                           @Override
                           public void onCompletion(MediaPlayer mp) {
                               // The shared player is passed to the listener; a later playVoice
                               // resets this same instance.
                               voiceListener.onPlaybackComplete(language, text, mp);
                           }
                       });
                       // Preparation runs asynchronously, so its failures do not reach the catch
                       // below, which covers only the synchronous setup calls.
                       player.prepareAsync();
                   } catch (Exception ex) {
                       ex.printStackTrace();
                       // The download succeeded here; this failure comes from setting up the
                       // player.
                       voiceListener.onPlaybackFailed();
                   }
               }

               @Override
               public void onError(Response<File> response) {
                   super.onError(response);
                   // Removes any file left by the failed request.
                   File file = response.body();
                   // The null and isFile checks cover a request that failed before any file was
                   // written.
                   if (file != null && file.isFile()) {
                       file.delete();
                   }
                   voiceListener.onPlaybackFailed();
               }
           });
    }

    /**
     * Reports one translation request: onStart and onFinish around it, the first translation of
     * the answer on success, the service's error message (or a fixed text) on failure.
     */
    private static class ResultCallback extends StringCallback {
        private final TranslateCallback translateCallback;

        private ResultCallback(TranslateCallback translateCallback) {
            this.translateCallback = translateCallback;
        }

        @Override
        public void onStart(Request<String, ? extends Request> request) {
            super.onStart(request);
            // Called once per request, after the library's own start handling.
            translateCallback.onStart();
        }

        @Override
        public void onSuccess(Response<String> response) {
            try {
                // [{"detectedLanguage":{...},"translations":[{"text":"...","to":"..."}]}]
                JSONObject first = new JSONArray(response.body()).getJSONObject(0);
                // Only the first array element and its first translation are read, so
                // [{"translations":[{"text":"Hola","to":"es"}]}] yields "Hola"; a missing key, an
                // empty array or a body that is not JSON throws and becomes the fixed failure
                // text.
                String result = first.getJSONArray("translations").getJSONObject(0).getString("text");
                translateCallback.onTranslateSuccess(result, PROVIDER);
            } catch (Exception ex) {
                translateCallback.onTranslateFailure("microsoft api response empty", PROVIDER);
            }
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            // Kept when the body cannot be read as the service's error object.
            String message = "microsoft api request failed";
            try {
                // {"error":{"code":401000,"message":"..."}}
                message = new JSONObject(response.body()).getJSONObject("error").getString("message");
            } catch (Exception ignored) {
                // No body, or not the service's error object: the fixed text stays.
            }
            translateCallback.onTranslateFailure(message, PROVIDER);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // OkGo calls this after either success or error, so the caller's onFinish closes the
            // bracket that onStart opened.
            translateCallback.onFinish();
        }
    }
}
