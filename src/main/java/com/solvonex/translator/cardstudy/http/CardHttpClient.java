/*
 * Static helpers that send the card feature's requests through OkGo. Every request stamps the same
 * app and OS headers, and OkGo's StringCallback is adapted to the app's HttpCallback. The GET and
 * POST helpers all go through execute. When no instance id is stored, execute sends nothing and
 * logs an analytics event, and none of the callback's methods is called. postSwipeCards and
 * postMessages build their own tagless JSON POSTs without that check. reportMessage wraps
 * postMessages for a single notification display or click record.
 */
package com.solvonex.translator.cardstudy.http;

import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.google.gson.Gson;
import com.solvonex.translator.App;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.cardstudy.bean.SwipeCardBean;
import com.solvonex.translator.cardstudy.bean.UploadMessageInfoBean;
import com.solvonex.translator.util.AppPrefs;
import com.solvonex.translator.util.DeviceUtils;
import com.solvonex.translator.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CardHttpClient {

    /**
     * post selects an OkGo POST or GET builder. The tag is attached to the request, and callback
     * receives onStart, then onSuccess or onFailure, then onFinish.
     */
    private static void execute(String url, Object tag, boolean post, final HttpCallback callback) {

        String userId = AppPrefs.getUserSingleId();

        // With an empty stored id the method returns after the analytics event. The caller gets no
        // onStart, onFailure or onFinish, so its screen stays in whatever state it was in.
        if (TextUtils.isEmpty(userId))
        {
            EventTracker.getInstance(App.getContext()).logEvent("x-app-instance-id为空","没有取到保存的instance_id");
        }

        else
        {

            (post ? OkGo.<String>post(url) : OkGo.<String>get(url))
                    .tag(tag)
                    .headers("x-app-instance-id", AppPrefs.getUserSingleId())
                    .headers("x-app-version", DeviceUtils.getVersionName(App.getContext()))
                    .headers("x-app-code-version", DeviceUtils.getVersionCode(App.getContext()))
                    .headers("x-os-datetime", SystemUtils.getCurrentTime())
                    .headers("x-os-version", SystemUtils.getOsVersion())
                    .headers("x-os-locale", SystemUtils.getLanguage())
                    .headers("x-app-package", DeviceUtils.getPackageName(App.getContext()))
                    .execute(new StringCallback() {

                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                            // OkGo calls this before sending, which lets callers switch to a
                            // loading view.
                            callback.onStart();
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // Errors that OkGo reports are passed on as onFailure with the
                            // response's code and message.
                            callback.onFailure(response.code(), response.message());
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // OkGo calls onFinish after onSuccess or onError, so callers see it
                            // last.
                            callback.onFinish();
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            // A response OkGo does not mark successful goes to onFailure.
                            // HttpCallback.onSuccess therefore only sees bodies of successful
                            // responses.
                            if (response.isSuccessful()) {
                                callback.onSuccess(response.body());
                            }
                            else {
                                callback.onFailure(response.code(), response.message());
                            }
                        }
                    });
        }
    }

    /**
     * A plain GET with no body.
     */
    public static void get(String url, Object tag, final HttpCallback callback) {
        execute(url, tag, false, callback);
    }

    public static void getWithSuffix(String url, String suffix, Object tag, final HttpCallback callback) {
        // Plain concatenation with no separator: a base ending in "/" plus "5" yields the base
        // followed by 5.
        url = url + suffix;
        execute(url, tag, false, callback);

    }

    public static void getWithPathAndLog(String url, String deckId, String lessonId, Object tag, final HttpCallback callback) {
        // url must end with its own separator. For example, url "base/", deckId "3" and lessonId
        // "7" give "base/3/7".
        url = url + deckId + "/" +lessonId;
        // The full composed URL is logged before sending.
        Log.e("网络请求","url = " + url);
        execute(url, tag, false, callback);
    }



    /**
     * A POST with no body, routed through the same instance-id check as the GETs.
     */
    public static void post(String url, Object tag, final HttpCallback callback) {
        execute(url, tag, true, callback);

    }

    /**
     * Identical in behavior to get.
     */
    public static void fetch(String url, Object tag, final HttpCallback callback)
    {
        execute(url,tag,false,callback);
    }


    public static void  postSwipeCards(String url , int deckId, String lessonId, List<SwipeCardBean> cardList, final HttpCallback callback)
    {
        // For example, deckId 12 and lessonId "3" turn "base/" into "base/12/3".
        url = url + deckId + "/" + lessonId;
        // Gson serialises the list to a JSON array, which upJson sends as the request body.
        String json = new Gson().toJson(cardList);

        // Unlike execute, there is no instance-id check here, so the request is sent even when
        // the stored id is empty.
        OkGo.<String>post(url)
                .headers("x-app-instance-id", AppPrefs.getUserSingleId())
                .headers("x-app-version", DeviceUtils.getVersionName(App.getContext()))
                .headers("x-app-code-version", DeviceUtils.getVersionCode(App.getContext()))
                .headers("x-os-datetime", SystemUtils.getCurrentTime())
                .headers("x-os-version", SystemUtils.getOsVersion())
                .headers("x-os-locale", SystemUtils.getLanguage())
                .headers("x-app-package", DeviceUtils.getPackageName(App.getContext()))
                .upJson(json)
                .execute(new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        callback.onStart();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callback.onFailure(response.code(), response.message());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response.body());
                        }
                        else {
                            callback.onFailure(response.code(), response.message());
                        }
                    }
                });
    }

    /**
     * Sends the list as a JSON array body with the standard headers. It carries no tag and does
     * not check the stored instance id.
     */
    public static void postMessages(String url, ArrayList<UploadMessageInfoBean> beanList, final HttpCallback callback)
    {

        String json = new Gson().toJson(beanList);

        OkGo.<String>post(url)
                .headers("x-app-instance-id", AppPrefs.getUserSingleId())
                .headers("x-app-version", DeviceUtils.getVersionName(App.getContext()))
                .headers("x-app-code-version", DeviceUtils.getVersionCode(App.getContext()))
                .headers("x-os-datetime", SystemUtils.getCurrentTime())
                .headers("x-os-version", SystemUtils.getOsVersion())
                .headers("x-os-locale", SystemUtils.getLanguage())
                .headers("x-app-package", DeviceUtils.getPackageName(App.getContext()))
                .upJson(json)
                .execute(new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // Logs the stored instance id each time an upload starts.
                        Log.e("user_id","user+id = "+AppPrefs.getUserSingleId());
                        callback.onStart();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callback.onFailure(response.code(), response.message());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response.body());
                        }
                        else {
                            callback.onFailure(response.code(), response.message());
                        }
                    }
                });

    }

    /**
     * Fire-and-forget: each outcome is only logged, and no caller is told the result.
     */
    public static void reportMessage(int messageId, String channelName, boolean isClick)
    {

        Log.e("Message", "message report send ...   messageId = " + messageId + "      channelName = " + channelName + "    isClick = " + isClick);

        UploadMessageInfoBean infoBean = new UploadMessageInfoBean();
        // isClick chooses between the two record types "message_click" and "message_display".
        if(isClick) infoBean.setType("message_click");
        else infoBean.setType("message_display");
        infoBean.setMessage_id(messageId);
        infoBean.setChannel_name(channelName);

        ArrayList<UploadMessageInfoBean> messagesList = new ArrayList<>();
        messagesList.add(infoBean);

        CardHttpClient.postMessages("https://api.translator.example/v1/messages/upload", messagesList, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("网络请求","upload success");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e("网络请求","upload onFailure");
            }

            @Override
            public void onFinish() {
                Log.e("网络请求","upload onFinish");
            }

            @Override
            public void onStart() {

            }
        });


    }
}
