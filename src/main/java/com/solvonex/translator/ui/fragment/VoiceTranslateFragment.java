/*
 * Runs a hold-to-talk voice translation screen with two language buttons. Pressing either button
 * records speech to one audio file and shows a tip dialog. Releasing it sends the file to a speech
 * recognition service, reads the recognized text from the JSON reply, and passes it to Translator.
 * Translator works through numbered steps and falls back to the next step when one fails. Each
 * translated result is added to the on-screen history and stored in HistoryDatabase. The
 * activeSide field, set on each press, decides the translation direction. The language codes
 * change through EventBus events for page 1, which arrive only while the fragment is started.
 */
package com.solvonex.translator.ui.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.solvonex.translator.App;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.adapter.VoiceHistoryAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.Translator;
import com.solvonex.translator.api.VoiceListener;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.ScrollStatusEvent;
import com.solvonex.translator.model.SwitchLanguageEvent;
import com.solvonex.translator.model.VoiceHistoryBean;
import com.solvonex.translator.util.NetworkUtils;
import com.solvonex.translator.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 语音翻译
 */

public class VoiceTranslateFragment extends Fragment {

    /**
     * Obtained from VoiceRecorder.getInstance() in onCreate and released in onDestroy; both
     * buttons share it, and its state decides whether a press may start a new recording.
     */
    private VoiceRecorder voiceRecorder;
    private HistoryDatabase database;
    private VoiceHistoryAdapter adapter;
    private LanguageRepository languageHelper;
    /**
     * The adapter reads this same list, so every add is followed by notifyDataSetChanged to keep
     * the RecyclerView in step.
     */
    private List<VoiceHistoryBean> history;
    private Button sourceButton;
    private Button targetButton;
    private RecyclerView historyView;
    private ProgressBar progressBar;
    private TextView tipView;
    /**
     * Every press records to this one path and every release uploads from it, so each recording
     * takes the place of the one before for recognition.
     */
    private String audioPath = null;
    //0 代表第一页的源语言，1代表第一页的目标语言
    private int activeSide = 0;
    private Dialog voiceDialog;
    private ImageView dialogIcon;
    private Translator translateApi;
    private TextView dialogTip;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
     * use it for the database, the repository and ViewConfiguration.
     */
    private Context context;
    /**
     * Language codes rather than display names; they start from the stored page-1 pair and are
     * later replaced by ChooseLanguageEvent and SwitchLanguageEvent.
     */
    private String sourceLanguage;
    private String targetLanguage;
    /**
     * Only the source button's press sets this, and only its release uses it to log how long the
     * button was held.
     */
    private long pressStartTime = 0;
    /**
     * Minimum upward travel in pixels that makes a release of the target button count as a cancel.
     */
    private int touchSlop;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared recorder when the fragment is destroyed, after both buttons have
        // stopped using it.
        if (voiceRecorder != null) {
            voiceRecorder.release();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = HistoryDatabase.getInstance(context);
        languageHelper = new LanguageRepository(context);

        // The stored language pair for page 1 holds the codes under the keys "origin" and
        // "target".
        ContentValues values = database.getLanguagePair(1);
        sourceLanguage = values.getAsString("origin");
        targetLanguage = values.getAsString("target");

        //用于判断手指滑动的距离
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        voiceRecorder = VoiceRecorder.getInstance();
        translateApi = new Translator(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_translate, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //提示开始语音朗读文本
        tipView = view.findViewById(R.id.tv_voice_translate_tip);
        sourceButton = view.findViewById(R.id.btn_voice_translate_one);
        sourceButton.setText(languageHelper.languageNameFor(1, sourceLanguage));

        historyView = view.findViewById(R.id.rv_voice_translate);
        historyView.setLayoutManager(new LinearLayoutManager(context));
        history = new ArrayList<>();
        // The adapter is given the same list the fragment adds to, not a copy made here.
        adapter = new VoiceHistoryAdapter(context, history);
        historyView.setAdapter(adapter);
        //加载语音翻译历史数据
        loadHistory();

        adapter.setOnPlayClickListener(new VoiceHistoryAdapter.OnPlayClickListener() {
            @Override
            public void onPlayClick(ImageButton imageButton, VoiceHistoryBean bean) {
                // The displayLocation stored with a row is the activeSide of the press that
                // produced it: 0 picks the red animation and 1 picks the other one.
                if (bean.getDisplayLocation() == 0) {
                    imageButton.setImageResource(R.drawable.animator_play_voice_red);
                } else if (bean.getDisplayLocation() == 1) {
                    imageButton.setImageResource(R.drawable.animator_play_voice);
                }
                // The animation keeps running until the VoiceListener reports that playback
                // finished or failed, and then either callback stops it.
                final AnimationDrawable animator = ((AnimationDrawable) imageButton.getDrawable());
                animator.start();
                // The result is spoken in the language it was translated into: the target for the
                // source button's rows, the source for the target button's.
                String language = bean.getDisplayLocation() == 1 ? sourceLanguage : bean.getToLanguage();
                translateApi.playVoice("", language, bean.getResult(), 0, new VoiceListener() {
                    @Override
                    public void onPlaybackComplete(String lang, String text, MediaPlayer mediaPlayer) {
                        animator.stop();
                    }

                    @Override
                    public void onPlaybackFailed() {
                        animator.stop();
                    }
                });
            }


        });

        targetButton = view.findViewById(R.id.btn_voice_translate_two);
        targetButton.setText(languageHelper.languageNameFor(1, targetLanguage));
        progressBar = view.findViewById(R.id.progress_bar_voice_translate);
        // The recording file sits at a fixed name in the app's private files directory.
        audioPath = context.getFilesDir() + "/audiorecord.mp3";

        // The permission check only shows a toast; the buttons are still wired up whatever the
        // result.
        checkPermission();
        //初始化对话框
        initDialog();
        //初始化语音按钮的监听事件
        setupTouchListeners();
    }

    private void checkPermission() {
        // Only state 0 is handled here; any other permission state shows nothing.
        switch (voiceRecorder.getPermissionState()) {
            case 0:
                ToastUtils.showToast(context, "no permission");
                break;
        }
    }

    //加载语音翻译历史记录
    private void loadHistory() {
        List<VoiceHistoryBean> localHistory = database.queryVoiceHistory();

        // With no stored rows nothing changes, so the list and the tip keep the visibility the
        // layout gives them.
        if (localHistory.size() > 0) {
            historyView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            history.addAll(localHistory);
            adapter.notifyDataSetChanged();
            // Scrolls to the last index, where the newest entry is kept.
            historyView.scrollToPosition(history.size() - 1);
        }
    }


    private void setupTouchListeners() {

        // Holding the source button records speech in the source language. Releasing inside the
        // button's bounds translates the recording into the target language. Releasing outside
        // them drops the recording.
        sourceButton.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean result = false;
                // While offline every touch event is consumed and shows a toast, including each
                // move event, so no recording can start.
                if (!NetworkUtils.isConnected(context)) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
                    return true;
                }
                // Screen coordinates are used so the rectangle can be compared with
                // getRawX/getRawY, which are also screen-based.
                RectF buttonRect = getScreenRect(view);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        long releaseTime = System.currentTimeMillis();

                        //记录按住屏幕的时长
                        EventTracker.getInstance(context).logEvent("录音界面",
                                "录音时长", releaseTime - pressStartTime);

                        // Sends scroll true to undo the scroll false that was posted when the
                        // recording started.
                        if (voiceDialog.isShowing()) {
                            voiceDialog.dismiss();
                            ScrollStatusEvent scrollEvent = new ScrollStatusEvent();
                            scrollEvent.setScroll(true);
                            EventBus.getDefault().post(scrollEvent);
                        }
                        // A release outside the button stops the recorder without sending anything
                        // for recognition.
                        if (!buttonRect.contains(event.getRawX(), event.getRawY())) {
                            //相当于 ACTION_CANCEL  暂时做取消处理
                            voiceRecorder.stopRecording();
                        } else {
                            // With permission state 0 the release only dismisses the dialog;
                            // nothing is sent.
                            if (voiceRecorder.getPermissionState() != 0) {
                                voiceRecorder.stopRecording();
                                File file = new File(audioPath);
                                // A missing or empty file means nothing was recorded; the touch is
                                // consumed and no request is made.
                                if (!file.exists() || file.length() <= 0) {
                                    Toast.makeText(context, "you seem no talking", Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                                EventTracker.getInstance(context).logEvent
                                        ("MainAcivity_Voice", "录音成功",
                                                languageHelper.languageNameFor(1, sourceLanguage));
                                progressBar.setVisibility(View.VISIBLE);
                                recognizeSpeech(activeSide);
                                result = true;
                                return result;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        //记录开始按住屏幕的时间
                        pressStartTime = System.currentTimeMillis();
                        EventTracker.getInstance(context).logEvent("MainAcivity_Voice", "录音",
                                languageHelper.languageNameFor(1, sourceLanguage));

                        // Set before recording starts because translateText and the result
                        // callback read this field later to choose the direction and the row's
                        // displayLocation.
                        activeSide = 0;
                        // Recording starts only when the recorder is idle or stopped. Otherwise
                        // no dialog is shown and no recording begins.
                        if (voiceRecorder.getState() == VoiceRecorder.STATE_STOPPED || voiceRecorder.getState() == VoiceRecorder.STATE_IDLE) {
                            voiceDialog.show();

                            ScrollStatusEvent scrollEvent = new ScrollStatusEvent();
                            scrollEvent.setScroll(false);
                            EventBus.getDefault().post(scrollEvent);

                            voiceRecorder.start(audioPath);
                            result = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While the finger stays inside the button the move-up tip shows; once it
                        // leaves, the release tip shows. Without permission the tip is left as it
                        // is.
                        if (voiceRecorder.getPermissionState() != 0) {
                            if (buttonRect.contains(event.getRawX(), event.getRawY())) {
                                showMoveUpTip();
                                result = true;
                            } else {
                                showReleaseTip();
                                result = true;
                            }
                        }
                        break;
                }
                return result;
            }
        });

        // Works the same way as the source button, but records in the target language with
        // activeSide 1. A cancel is decided by how far the finger moved up, not by the button's
        // bounds.
        targetButton.setOnTouchListener(new View.OnTouchListener() {

            // Y position of the press in the view's own coordinates, kept in this listener from
            // ACTION_DOWN to the later events.
            float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (!NetworkUtils.isConnected(context)) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (voiceDialog.isShowing()) {
                            voiceDialog.dismiss();
                            ScrollStatusEvent scrollEvent = new ScrollStatusEvent();
                            scrollEvent.setScroll(true);
                            EventBus.getDefault().post(scrollEvent);
                        }
                        // Example: a press at y=300 released at y=250 has moved 50 pixels up, and
                        // if 50 exceeds touchSlop the recording is dropped. A downward move gives
                        // a negative difference and never cancels.
                        if (startY - event.getY() > touchSlop) {
                            //相当于 ACTION_CANCEL  暂时做取消处理
                            voiceRecorder.stopRecording();
                        } else {
                            if (voiceRecorder.getPermissionState() != 0) {
                                voiceRecorder.stopRecording();
                                File file = new File(audioPath);
                                if (!file.exists() || file.length() <= 0) {
                                    Toast.makeText(context, "you seem no talking", Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                                EventTracker.getInstance(context).logEvent("MainAcivity_Voice",
                                        "录音成功",
                                        languageHelper.languageNameFor(1, targetLanguage));
                                progressBar.setVisibility(View.VISIBLE);
                                recognizeSpeech(activeSide);
                                result = true;
                                return result;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:

                        EventTracker.getInstance(context).logEvent("MainAcivity_Voice", "录音",
                                languageHelper.languageNameFor(1, targetLanguage));
                        activeSide = 1;
                        startY = event.getY();
                        // As with the source button, a press while the recorder is in any other
                        // state starts nothing and returns false.
                        if (voiceRecorder.getState() == VoiceRecorder.STATE_STOPPED || voiceRecorder.getState() == VoiceRecorder.STATE_IDLE) {
                            voiceDialog.show();

                            ScrollStatusEvent scrollEvent = new ScrollStatusEvent();
                            scrollEvent.setScroll(false);

                            EventBus.getDefault().post(scrollEvent);
                            //开始录音
                            voiceRecorder.start(audioPath);
                            result = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (voiceRecorder.getPermissionState() != 0) {
                            // The tips here are the reverse of the source button's: moving past
                            // the threshold shows the release tip, and staying within it shows the
                            // move-up tip.
                            if (startY - event.getY() > touchSlop) {
                                showReleaseTip();
                                result = true;
                            } else {
                                showMoveUpTip();
                                result = true;
                            }
                        }
                        break;
                }
                return result;
            }
        });
    }

    /**
     * Builds the view's bounds on screen from its top-left screen position plus its size. Example:
     * a view at (40, 900) that is 200×120 gives (40, 900, 240, 1020).
     */
    public RectF getScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    private void initDialog() {
        // The dialog and its two views are created once here and reused by every press;
        // showMoveUpTip and showReleaseTip only change its text.
        voiceDialog = new Dialog(context, R.style.dialog);
        voiceDialog.setContentView(R.layout.dialog_voice);
        voiceDialog.setCancelable(true);
        voiceDialog.setCanceledOnTouchOutside(true);
        dialogTip = voiceDialog.findViewById(R.id.tv_dialog_voice_tip);
        dialogIcon = voiceDialog.findViewById(R.id.iv_dialog_voice_tip);
    }

    private void showMoveUpTip() {
        dialogTip.setText(R.string.voice_move_up_tip);
    }

    private void showReleaseTip() {
        dialogTip.setText(R.string.voice_release_tip);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Posts the recorded audio with audio/wav PCM headers. The request is tagged with this
     * fragment. On success the reply body is parsed and passed to translateText; on failure only
     * the progress bar is hidden.
     */
    private void recognizeSpeech(int side) {
        PostRequest request = OkGo.post("https://speech.platform.bing.com/speech/recognition/interactive/cognitiveservices/v1?").tag(this)
                .isSpliceUrl(true)
                .headers("Accept", "application/json;text/xml")
                .headers("Transfer-Encoding", "chunked")
                .headers("Ocp-Apim-Subscription-Key", "YOUR_SPEECH_SUBSCRIPTION_KEY")
                .headers("Content-type", "audio/wav; codec=audio/pcm; samplerate=16000");

        // Side 0 asks for recognition in the source language and side 1 in the target language;
        // any other value adds no language parameter.
        if (side == 0) {
            request.params("language", sourceLanguage);
        } else if (side == 1) {
            request.params("language", targetLanguage);
        }

        request.params("data-binary", new File(audioPath))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A reply that yields no text reaches translateText as an empty string,
                        // and translateText then only hides the progress bar.
                        translateText(parseRecognitionText(response.body()));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request recognizes nothing; the progress bar shown on release
                        // is hidden.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Returns DisplayText only when RecognitionStatus equals "Success", ignoring case. It returns
     * an empty string for a null or empty body, any other status, or invalid JSON. Example:
     * {"RecognitionStatus":"Success","DisplayText":"Hello."} gives "Hello.".
     */
    private String parseRecognitionText(String result) {

        String content = "";

        if (result == null || result.isEmpty()) {
            return content;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            String status = jsonObject.optString("RecognitionStatus");

            if (status.equalsIgnoreCase("Success")) {
                content = jsonObject.optString("DisplayText");
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return content;
    }

    private void translateText(String content) {
        // Empty recognized text ends the flow here, with no translation request and no history
        // entry.
        if (TextUtils.isEmpty(content)) {
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            String from = "";
            String to = "";

            //activeSide为0是源语言（左侧为原语言,右侧为目标语言），为1的时候反过来，
            if (activeSide == 0) {
                from = sourceLanguage;
                to = targetLanguage;
            } else if (activeSide == 1) {
                from = targetLanguage;
                to = sourceLanguage;
            }

            // Starts at step 0 when hasGoogleCode accepts the destination code and at step 1
            // otherwise. Each callback carries its step so a failure can continue the chain.
            if (languageHelper.hasGoogleCode(to)) {
                translateApi.translateText(from, to, content, 0, new TranslateResultCallback(from, to, content, 0));
            } else {
                translateApi.translateText(from, to, content, 1, new TranslateResultCallback(from, to, content, 1));
            }

        }
    }

    /**
     * Picks the next step after a failure, based on which codes the destination language has. With
     * both codes the chain is 0→1→2→3, and a failure at step 3 is only logged. With only the
     * Google code it is 0→2, and step 2 ends it. With only the Microsoft code it is 1→3, and step
     * 3 ends it. With neither code nothing more is tried.
     */
    private void translateWithFallback(String from, String to, String content, int step, String error) {

        if (languageHelper.hasGoogleCode(to) && languageHelper.hasMicrosoftCode(to)) {

            if (step == 0) {
                Log.e("翻译接口", "免费接口请求失败");
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_VoiceTranslate", "Google_Free", "请求失败");
                translateApi.translateText(from, to, content, 1, new TranslateResultCallback(from, to, content, 1));
            } else if (step == 1) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_VoiceTranslate", "Microsoft_Free", "请求失败");
                translateApi.translateText(from, to, content, 2, new TranslateResultCallback(from, to, content, 2));
            } else if (step == 2) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_VoiceTranslate", "Google", "请求失败");
                translateApi.translateText(from, to, content, 3, new TranslateResultCallback(from, to, content, 3));
            } else {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_VoiceTranslate", "Microsoft", "请求失败");
            }

        } else if (languageHelper.hasGoogleCode(to) && !languageHelper.hasMicrosoftCode(to)) {

            // Steps 1 and 3 are skipped here because the destination language has no Microsoft
            // code.
            if (step == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_VoiceTranslate", "Google_Free", "请求失败");
                translateApi.translateText(from, to, content, 2, new TranslateResultCallback(from, to, content, 2));
            } else if (step == 2) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_VoiceTranslate", "Google", "请求失败");
            }

        } else if (!languageHelper.hasGoogleCode(to) && languageHelper.hasMicrosoftCode(to)) {

            // Steps 0 and 2 never occur here, since translateText starts at step 1 when there is
            // no Google code.
            if (step == 1) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_VoiceTranslate", "Microsoft_Free", "请求失败");
                translateApi.translateText(from, to, content, 3, new TranslateResultCallback(from, to, content, 3));
            } else if (step == 3) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_VoiceTranslate", "Microsoft", "请求失败");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers in onStart and unregisters in onStop, so the @Subscribe methods run only while
        // the fragment is started; these two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps the request's languages, text and step so that a failure can hand exactly these values
     * to translateWithFallback for the next attempt.
     */
    private class TranslateResultCallback implements TranslateCallback {

        private String fromLanguage;
        private String toLanguage;
        private String sourceText;

        private int step = 0;

        private TranslateResultCallback(String from, String to, String content, int step) {
            this.fromLanguage = from;
            this.toLanguage = to;
            this.sourceText = content;
            this.step = step;
        }

        @Override
        public void onTranslateFailure(String error, int step) {
            // Passes the step stored when this callback was made, not the step argument from
            // Translator.
            translateWithFallback(fromLanguage, toLanguage, sourceText, this.step, error);
        }

        @Override
        public void onTranslateSuccess(String result, int step) {
            // An empty result adds nothing to the history or the database.
            if (!TextUtils.isEmpty(result)) {
                int left = R.drawable.animator_play_voice_red;
                if (activeSide == 0) {
                    left = R.drawable.animator_play_voice_red;
                } else if (activeSide == 1) {
                    left = R.drawable.animator_play_voice;
                }

                // The first entry makes the list visible and hides the tip, the same switch
                // loadHistory makes for stored history.
                if (history.size() == 0) {
                    historyView.setVisibility(View.VISIBLE);
                    tipView.setVisibility(View.GONE);
                }

                // displayLocation takes activeSide as it is when the result arrives; the play
                // button later uses it to choose the animation and the playback language.
                VoiceHistoryBean bean = new VoiceHistoryBean();
                bean.setFromLanguage(languageHelper.languageNameFor(1, sourceLanguage));
                bean.setToLanguage(targetLanguage);
                bean.setSource(sourceText);
                bean.setResult(result);
                bean.setDisplayLocation(activeSide);

                history.add(bean);
                adapter.notifyDataSetChanged();
                historyView.scrollToPosition(history.size() - 1);

                // Stored so that loadHistory shows this entry the next time the view is created.
                database.insertVoiceHistory(bean);
                EventTracker.getInstance(context).logEvent("MainAcivity_Voice",
                        "语音翻译成功",
                        languageHelper.languageNameFor(1, targetLanguage));
            }
        }

        @Override
        public void onStart() {
            // Shows the progress bar each time Translator reports that a request started, and
            // onFinish hides it again, fallback steps included.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseLanguageMessageEvent(ChooseLanguageEvent event) {

        // Events for other pages are ignored; delivery uses ThreadMode.MAIN, so the buttons can be
        // updated directly.
        if (event.getPage() == 1) {
            onLanguageChosen(event);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchBottomButton(SwitchLanguageEvent event) {
        // Replaces both codes together and relabels both buttons from the event's from/to values.
        if (event.getPage() == 1) {
            sourceLanguage = event.getFrom();
            targetLanguage = event.getTo();
            sourceButton.setText(languageHelper.languageNameFor(1, event.getFrom()));
            targetButton.setText(languageHelper.languageNameFor(1, event.getTo()));
        }
    }

    public void onLanguageChosen(ChooseLanguageEvent event) {

        // Position 0 sets the source language and position 1 the target language; any other
        // position changes nothing.
        int pos = event.getPosition();
        if (pos == 0) {
            sourceLanguage = event.getBean().getShorthand();
            sourceButton.setText(languageHelper.languageNameFor(1, sourceLanguage));
            EventTracker.getInstance(context).logEvent("MainAcivity_Voice_语言切换", "源语言",
                    event.getBean().getFullName());

        } else if (pos == 1) {
            targetLanguage = event.getBean().getShorthand();
            targetButton.setText(languageHelper.languageNameFor(1, targetLanguage));
            EventTracker.getInstance(context).logEvent("MainAcivity_Voice_语言切换", "目标语言",
                    event.getBean().getFullName());

        }
    }
}
