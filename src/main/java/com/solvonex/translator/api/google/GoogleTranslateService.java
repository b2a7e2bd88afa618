/*
 * Implements TranslationService over HTTP through OkGo. translateText queries the Cloud
 * Translation v2 endpoint with an API key and decodes the JSON with Gson. translateTextFree
 * queries the translate_a/single endpoint and reads the translation out of nested JSON arrays.
 * playVoice downloads speech audio for the text into voice.wav in external storage and plays it.
 * Both translation methods call onStart before sending and onFinish from OkGo's own onFinish. One
 * MediaPlayer and one retry counter belong to each instance, so all playVoice calls on it share
 * them.
 */
package com.solvonex.translator.api.google;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.solvonex.translator.App;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.api.VoiceListener;
import com.solvonex.translator.api.google.bean.GoogleFailureBean;
import com.solvonex.translator.api.google.bean.GoogleSuccessBean;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

public class GoogleTranslateService implements TranslationService {
    /**
     * Reused for every clip. reset() runs before each new data source, so starting a clip stops
     * any clip still playing on this instance.
     */
    private MediaPlayer player;
    /**
     * Counts playVoice attempts since the last success or final failure. It rises on entry and
     * returns to 0 on success, on a 404, or after the third failed attempt.
     */
    private int         retryCount;

    /**
     * constructor
     */
    public GoogleTranslateService() {
        player = new MediaPlayer();
        retryCount = 0;
    }

    @Override
    public void translateText(String from, final String to, String text,
                              final TranslateCallback translateCallback) {
        String key = "YOUR_GOOGLE_API_KEY"; // Google Cloud Platform Application API Key
        // onStart runs on the calling thread before the request is queued. OkGo's execute is
        // asynchronous, so the outcome arrives later in the callbacks below.
        translateCallback.onStart();
        // Sends text as q, from as source and to as target, each as a query parameter.
        OkGo.<String>get("https://translation.googleapis.com/language/translate/v2")
           .params("q", text)
           .params("source", from)
           .params("target", to)
           .params("key", key)
           .execute(new StringCallback() {
               @Override
               public void onFinish() {
                   super.onFinish();
                   translateCallback.onFinish();
               }

               @Override
               public void onSuccess(Response<String> response) {
                   String body = response.body();
                   // An empty body, or a response with no translations, calls neither
                   // onTranslateSuccess nor onTranslateFailure, only onFinish. Only the first
                   // translation is returned.
                   if (!TextUtils.isEmpty(body)) {
                       try {
                           GoogleSuccessBean googleSuccessBean =
                                   new Gson().fromJson(body, GoogleSuccessBean.class);
                           if (googleSuccessBean != null) {
                               GoogleSuccessBean.DataBean dataBean = googleSuccessBean.getData();
                               if (dataBean != null) {
                                   if (dataBean.getTranslations() != null &&
                                           googleSuccessBean.getData().getTranslations().size() > 0) {
                                       EventTracker.getInstance(App.getInstance()).logEvent("翻译接口", "Google_pay", "请求成功");
                                       translateCallback.onTranslateSuccess(googleSuccessBean.getData().getTranslations().get(0).getTranslatedText(), 1);
                                   }
                               }
                           }
                       } catch (Exception e) {
                           // Any exception in the try ends here and reports a fixed failure text.
                           // That includes a Gson syntax error and an exception thrown from
                           // onTranslateSuccess itself.
                           Log.e("exception", "json parse exception");
                           translateCallback.onTranslateFailure("google api response empty", 1);
                       }

                   }
               }

               @Override
               public void onError(Response<String> response) {
                   super.onError(response);
                   EventTracker.getInstance(App.getInstance()).logEvent("翻译接口", "Google_pay", "请求失败");
                   String body = response.body();
                   if (!TextUtils.isEmpty(body)) {
                       // When the body is the service's error object, its message is passed on;
                       // otherwise (no body, or a page such as a gateway's) a fixed text is used.
                       String message = "google api response empty";
                       try {
                           // If getError() returns null, the NullPointerException is caught like a
                           // parse error and the fixed text is kept.
                           message = new Gson().fromJson(body, GoogleFailureBean.class).getError().getMessage();
                       } catch (Exception e) {
                           Log.e("exception", "json parse exception");
                       }
                       translateCallback.onTranslateFailure(message, 1);
                   } else {
                       translateCallback.onTranslateFailure("google api response empty", 1);
                   }

               }
           });
    }

    @Override
    public void translateTextFree(String from, final String to, String text,
                                  final TranslateCallback translateCallback) {
        translateCallback.onStart();
        // Sends no key. The request carries a browser User-Agent header and client=gtx, and the
        // reply is read as a JSON array rather than mapped with Gson.
        OkGo.<String>get("https://translate.googleapis.com/translate_a/single")
           .headers("User-Agent", "Mozilla/5.0")
           .params("client", "gtx")
           .params("sl", from)
           .params("tl", to)
           .params("dt", "t")
           .params("q", text)
           .execute(new StringCallback() {
               @Override
               public void onFinish() {
                   super.onFinish();
                   translateCallback.onFinish();
               }

               @Override
               public void onSuccess(Response<String> response) {
                   String body = response.body();
                   // An empty body calls neither onTranslateSuccess nor onTranslateFailure, only
                   // onFinish.
                   if (!TextUtils.isEmpty(body)) {
                       try {
                           JSONArray sentences = new JSONArray(body);
                           // first sentence entry: [translated, original, ...]
                           JSONArray firstSentence = (JSONArray) ((JSONArray) sentences.get(0)).get(0);
                           EventTracker.getInstance(App.getInstance())
                                       .logEvent("翻译接口", "Google_Free", "请求成功");
                           translateCallback.onTranslateSuccess(firstSentence.get(0).toString(), 1);
                       } catch (Exception e) {
                           // Any shape mismatch, such as a JSONException or a ClassCastException,
                           // is reported with the exception's message, which may be null.
                           translateCallback.onTranslateFailure(e.getMessage(), 1);
                           e.printStackTrace();
                       }
                   }
               }

               @Override
               public void onError(Response<String> response) {
                   super.onError(response);
                   EventTracker.getInstance(App.getInstance())
                               .logEvent("翻译接口", "Google_Free", "请求失败");
                   // Every HTTP error maps to this one fixed message, and the body is not read.
                   translateCallback.onTranslateFailure("free interface is failure", 1);
               }
           });
    }

    @Override
    public void playVoice(final Context context, final String from, final String language,
                          final String text, final VoiceListener voiceListener) {
        // Counted before sending, so the first attempt makes it 1. onError uses it to limit
        // retries.
        retryCount++;
        // Only text is URI-encoded. language is inserted as is, so it must be a bare code that
        // needs no escaping.
        OkGo.get("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + language + "&client="
                                 + "tw-ob&q=" + Uri.encode(text))
           .headers("Content-Type", "application/x-www-form-urlencoded")
           .headers("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY")
           .execute(new FileCallback(
                   Environment.getExternalStorageDirectory().getPath(), "voice.wav") {
               @Override
               public void onSuccess(Response<File> response) {
                   retryCount = 0;
                   File file = response.body();
                   try {
                       // reset() returns the player to idle, so a new source can be set whether it
                       // was playing or had finished the previous clip.
                       player.reset();
                       player.setDataSource(file.getAbsolutePath());
                       // Preparation is asynchronous. Playback starts in onPrepared, and
                       // voiceListener is told of completion from onCompletion with the same
                       // player.
                       player.prepareAsync();
                       player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                           @Override
                           public void onPrepared(MediaPlayer mp) {
                               mp.start();
                               mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                   @Override
                                   public void onCompletion(MediaPlayer mp) {
                                       voiceListener.onPlaybackComplete(language, text, mp);
                                   }
                               });
                           }
                       });
                   } catch (IOException e) {
                       // An IOException from setDataSource reports failure. retryCount has already
                       // been cleared, so a later call starts a fresh count.
                       e.printStackTrace();
                       voiceListener.onPlaybackFailed();
                   }
               }

               @Override
               public void onError(Response<File> response) {
                   super.onError(response);
                   // When response.code() is 404, the request fails at once without retrying.
                   if (response.code() == 404) {
                       retryCount = 0;
                       voiceListener.onPlaybackFailed();
                   } else {
                       // Retries by calling playVoice again, which increments the count first.
                       // Attempts run with counts 1, 2 and 3. After the third failure the count
                       // resets and onPlaybackFailed is called, so at most three requests are
                       // made.
                       if (retryCount < 3) {
                           playVoice(context, from, language, text, voiceListener);
                       } else if (retryCount >= 3) {
                           retryCount = 0;
                           voiceListener.onPlaybackFailed();
                       }
                   }
                   // Deletes any file that the failed response holds.
                   File file = response.body();
                   if (file != null && file.isFile() && file.exists()) {
                       file.delete();
                   }
               }
           });
    }
}
