/*
 * Runs a small translation window: text typed or pasted into the input box is translated after a
 * short pause, shown in a scrollable result view, and can be spoken aloud, copied, or handed to
 * MainActivity. onCreate reads the launch mode and calls init, which loads the stored language
 * pair and services before bindViews wires the controls and either clears the input or fills it
 * from the clipboard. Each translation request carries a TranslateResultListener whose failure
 * callback calls retryTranslate, which steps through the engine numbers the target language
 * supports. Speech either replays a cached wav file or asks Translator for audio, and
 * VoiceResultListener falls back from engine 0 to engine 1. Counters kept in fields and in
 * AppPrefs decide when full-screen ads appear after the window opens or after a sound finishes
 * playing.
 */
package com.solvonex.translator.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdHelper;
import com.solvonex.translator.App;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.adapter.CopyLanguageAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.Translator;
import com.solvonex.translator.api.VoiceListener;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.util.AdUtils;
import com.solvonex.translator.util.AppPrefs;
import com.solvonex.translator.util.DensityUtil;
import com.solvonex.translator.util.NetworkUtils;
import com.solvonex.translator.util.TextFilter;
import com.solvonex.translator.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Activity shown as the floating translate window; its callbacks and listeners all share the
 * fields below.
 */
public class FloatTranslateWindowActivity extends Activity {

    /**
     * Language storage; this window reads and writes the pair stored under key 3.
     */
    private HistoryDatabase translateSettings;
    private WindowManager windowManager;
    private Translator translateService;
    private LanguageRepository languageManager;
    private RelativeLayout floatButtonLayout;
    private PopupWindow languagePopup;
    private TextView fromLanguageText;
    private TextView toLanguageText;
    private ImageButton playSourceVoiceButton, playTargetVoiceButton;
    private EditText inputEditText;
    private TextView resultText;
    private ProgressBar translateProgress;
    private ClipboardManager clipboardManager;
    private String sourceLanguage = "";
    private String targetLanguage = "";
    /**
     * Launch mode from the "isHalf" extra: 0 clears the input, 1 pastes the clipboard, and any
     * other value leaves the input as inflated.
     */
    private int windowMode = 0;
    private PopupWindow clipboardPopup;
    /**
     * Carries the delayed translateRunnable posts from the text watcher; onDestroy drops any that
     * are still pending.
     */
    private Handler handler = new Handler();
    /**
     * Set in afterTextChanged; translateRunnable reads it only when it fires, so it translates the
     * newest text, not the text present when it was posted.
     */
    private String currentInputText;
    /**
     * Captured in beforeTextChanged so afterTextChanged can skip posting a translation when an
     * edit leaves the text unchanged.
     */
    private String previousInputText;
    private Runnable translateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(currentInputText)) {
                translate(sourceLanguage, targetLanguage, currentInputText);
                EventTracker.getInstance(appContext).logEvent("API_复制_实时", languageManager.languageNameFor(0, sourceLanguage), currentInputText);
            }
        }
    };
    private int lastIndex = -1;
    private ProgressBar adWaitProgress;
    FrameLayout floatButtonAdContainer;
    private boolean jumpedToMainApp = false;
    private Context appContext;
    /**
     * Raised on every playback start, including cached replays, and lowered by checkPlaySoundAd
     * when no ad is loaded, so a play with no ad ready does not count toward the next ad.
     */
    private int voicePlayCount = 0;
    private RelativeLayout bigSoundLayout;
    private ImageButton bigSoundButton;
    /**
     * Together with lastVoiceQuery, set only after a remote playback succeeds; playVoice compares
     * both to decide whether to replay the local voice.wav.
     */
    private String lastVoiceLanguage = "";
    private String lastVoiceQuery = "";
    /**
     * Used only for cached replays of voice.wav; released in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Carries the ad delays, kept apart from the translation handler; onDestroy clears both.
     */
    private Handler uiHandler = new Handler();
    private FrameLayout fullAdProgress;
    /**
     * Window-open count loaded from AppPrefs in init, raised once per opening in preloadAds and
     * saved back by the ad checks.
     */
    private int adCounter = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_float_translate);
        Intent intent = getIntent();
        // A missing extra gives 0, which makes bindViews start with an empty input.
        windowMode = intent.getIntExtra("isHalf",0);
        init(this);
    }

    /**
     * The order is required: languageManager and the two language codes must be set before
     * bindViews, because bindViews calls languageNameFor and, through updateVoiceIcons,
     * toServiceCode on them.
     */
    public void init(Context context) {
        appContext = context;
        translateSettings = HistoryDatabase.getInstance(context);
        languageManager = new LanguageRepository(context);
        // Key 3 is the same slot that applyLanguage writes back to when the target language
        // changes.
        ContentValues languagePair = translateSettings.getLanguagePair(3);
        sourceLanguage = languagePair.getAsString("origin");
        targetLanguage = languagePair.getAsString("target");
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        translateService = new Translator(context);
        adCounter = AppPrefs.getFloatPointShowAdCount();
        bindViews();
    }

    // Bind UI components and listeners
    private void bindViews() {
        floatButtonAdContainer = (FrameLayout) findViewById(R.id.fl_float_button_translate_bottom_ads);
        fullAdProgress = (FrameLayout) findViewById(R.id.fl_full_ad_progress);
        ImageView cancelButton = (ImageView) findViewById(R.id.ib_float_button_translate_cancel);
        adWaitProgress = (ProgressBar) findViewById(R.id.pb_wait_ad);
        floatButtonLayout = (RelativeLayout) findViewById(R.id.rl_float_button_translate);
        
        // Closing the window only logs and finishes; the pending handler posts are removed later
        // in onDestroy.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance(appContext).logEvent("复制翻译小窗口", "点击取消x按钮");
                finish();
            }
        });

        fromLanguageText = (TextView) findViewById(R.id.tv_float_button_translate_from_language);
        fromLanguageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguagePicker(v, 0);
            }
        });
        
        playSourceVoiceButton = (ImageButton) findViewById(R.id.ib_float_button_translate_play_voice);
        playSourceVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance(appContext).logEvent("复制翻译小窗口", "源语言","点击发音按钮");
                // Speaks the trimmed input in the source language; playVoice ignores the click
                // when the text is empty.
                playVoice(sourceLanguage, playSourceVoiceButton, inputEditText.getText().toString().trim());
            }
        });
        
        playTargetVoiceButton = (ImageButton) findViewById(R.id.ib_float_button_translate_play_voice_two);
        playTargetVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance(appContext).logEvent("复制翻译小窗口", "目标语言","点击发音按钮");
                playVoice(targetLanguage, playTargetVoiceButton, resultText.getText().toString().trim());
            }
        });
        
        toLanguageText = (TextView) findViewById(R.id.tv_float_button_translate_to_language);
        toLanguageText.setText(languageManager.languageNameFor(3, targetLanguage));
        toLanguageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance(appContext).logEvent("复制翻译小窗口", "目标语言","点击切换语言");
                showLanguagePicker(v, 1);
            }
        });
        
        inputEditText = (EditText) findViewById(R.id.et_float_button_translate_from_text);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before each edit, so previousInputText always holds the text as it was just
                // before the current change.
                previousInputText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                currentInputText = s.toString();
                // An empty input clears the result at once with no request. A non-empty, changed
                // input posts translateRunnable after 500 ms. Each qualifying change posts its own
                // run, and every run translates whatever currentInputText holds when it fires.
                if (currentInputText.length() > 0) {
                    if (!previousInputText.equals(currentInputText)) {
                        handler.postDelayed(translateRunnable, 500);
                    }
                } else {
                    resultText.setText("");
                }
            }
        });
        
        resultText = (TextView) findViewById(R.id.tv_float_translate_to_text_result);
        // Lets long translations scroll inside the fixed-size result view.
        resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        ImageView copyResultButton = (ImageView) findViewById(R.id.ib_float_translate_copy);
        copyResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyResult();
            }
        });
        
        ImageView openInAppButton = (ImageView) findViewById(R.id.ib_float_translate_open_in_main_app);
        openInAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInMainApp();
            }
        });
        
        translateProgress = (ProgressBar) findViewById(R.id.progress_bar_float_button_translate);
        // Replaces the default long-press behaviour with the custom copy/cut/paste popup;
        // returning true consumes the event.
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showClipboardMenu();
                return true;
            }
        });
        bigSoundLayout = (RelativeLayout) findViewById(R.id.rl_float_translate_play_sound_big);
        bigSoundButton = (ImageButton) findViewById(R.id.ib_float_translate_play_sound_big);
        // Both icons are set before any text is loaded, so they show red when the chosen language
        // has no speech code.
        updateVoiceIcons(0);
        updateVoiceIcons(1);
        // setText in either branch runs the text watcher, so mode 1 with clipboard text starts a
        // translation 500 ms later.
        switch (windowMode){
            case 0:
                clearText();
                break;
            case 1:
                pasteFromClipboard();
                break;
        }

        AdUtils.showNativeAd(0,300, floatButtonAdContainer);
        // Called once per window creation, so every opening adds one to adCounter before the ad
        // rule is checked.
        preloadAds();
    }

    /**
     * Runs the load loop on a new thread because it sleeps. The loop makes up to three attempts,
     * each a load request followed by a 2000 ms sleep, and stops early once an ad is loaded. It
     * then calls checkAdToShow on that same background thread, about six seconds after opening at
     * worst.
     */
    private void preloadAds() {
        //点数+1
        adCounter++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    if (!AdHelper.getInstance(appContext).isFullAdLoaded(0)) {
                        AdUtils.loadFullAd(0, 0);
                        SystemClock.sleep(2000);
                    }else {
                        break;
                    }
                }
                checkAdToShow();
            }
        }).start();

    }

    /**
     * Must run on the UI thread because it changes views. With no ad loaded, it takes this opening
     * back off adCounter and saves the result: a count of 4 is stored as 3, so the next opening
     * reaches 4 again and retries. With an ad loaded, it shows the progress overlay for 1000 ms,
     * then hides it, shows the ad and saves the count.
     */
    private void showFullScreenAd(){
        if (!AdHelper.getInstance(appContext).isFullAdLoaded(0)){
            adCounter--;
            AppPrefs.setFloatPointShowAdCount(adCounter);
            EventTracker.getInstance(appContext).logEvent("悬浮窗口全屏广告","进入全屏","广告没准备好");
        }else {
            fullAdProgress.setVisibility(View.VISIBLE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fullAdProgress.getVisibility() == View.VISIBLE) {
                        fullAdProgress.setVisibility(View.GONE);
                    }
                    AdHelper.getInstance(appContext).showFullAd();
                    EventTracker.getInstance(appContext).logEvent("悬浮窗口全屏广告","进入全屏","广告准备好");
                }
            }, 1000);
            AppPrefs.setFloatPointShowAdCount(adCounter);
        }
    }

    /**
     * Moves showFullScreenAd onto the UI thread, because checkAdToShow is reached from the loader
     * thread.
     */
    private void showFullScreenAdOnUi(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFullScreenAd();
            }
        });
    }

    /**
     * The rule comes from the sixth comma-separated field of the special config when that config
     * is non-empty, otherwise from the remote "float_full" value, which defaults to "3". "0"
     * disables the ad and "1" shows it on every opening. Any other number n shows it when
     * adCounter % n == 1: with n = 3, openings 1, 4 and 7 show it, and all other openings just
     * save the count. A non-numeric rule makes Integer.parseInt throw, and a config with fewer
     * than six fields makes the index throw.
     */
    public void checkAdToShow() {
        int showPoint = 3;
        String rule = AppPrefs.getSpecialConfig();
        if ("".equals(rule)){
            //默认是3
            rule =  AdHelper.getInstance(appContext).getConfigValue("float_full","3");
        }else{
            rule = rule.split(",")[5];
        }
        if ("0".equals(rule)) {
            return;
        }else if("1".equals(rule)){
            this.showFullScreenAdOnUi();
        }else {
            showPoint = Integer.parseInt(rule);
            if ((adCounter % showPoint) == 1) {
                this.showFullScreenAdOnUi();
            }else {
                //本次打开的点数需要保存
                AppPrefs.setFloatPointShowAdCount(adCounter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Drops focus from the input and hides the speech overlay before the default back handling
        // finishes the activity.
        inputEditText.clearFocus();
        if (bigSoundLayout != null) {
            bigSoundLayout.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }
    
    // Play the voice for the given text
    private void playVoice(String language, ImageButton playButton, String text) {
        // Nothing happens for empty text or for a language with no service code, which is the case
        // updateVoiceIcons marks with a red icon.
        if (!TextUtils.isEmpty(text)) {
            String languageCode = languageManager.toServiceCode(language);
            if (!TextUtils.isEmpty(languageCode)) {
                startPlayAnimation(playButton);
                showBigSoundPlayer();
                
                // A repeat of the last successful request, with the same service code and text,
                // replays voice.wav from external storage when that file exists; any other request
                // goes to Translator starting with engine 0.
                if (languageCode.equals(lastVoiceLanguage) && text.equals(lastVoiceQuery)) {
                    File audioFile = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
                    if (audioFile.exists()) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                            // prepareAsync returns before the player is ready, so playback starts
                            // in onPrepared, and completion hides the overlay, which also runs the
                            // sound ad check.
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            hideBigSoundPlayer();
                                        }
                                    });
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the file cannot be opened, the overlay is hidden directly, so
                            // no ad check runs for this play.
                            bigSoundLayout.setVisibility(View.GONE);
                        }
                    } else {
                        translateService.playVoice("", languageCode, text, 0, new VoiceResultListener("", languageCode, text, 0));
                    }
                } else {
                    translateService.playVoice("", languageCode, text, 0, new VoiceResultListener("", languageCode, text, 0));
                }
            }
        }
    }
    /**
     * Index 0 refreshes the source button and any other value refreshes the target button: red
     * when the language has no speech service code, blue otherwise.
     */
    private void updateVoiceIcons(int buttonIndex) {
        if (buttonIndex == 0) {
            if (TextUtils.isEmpty(languageManager.toServiceCode(sourceLanguage))) {
                playSourceVoiceButton.setImageResource(R.drawable.voice_red);
            } else {
                playSourceVoiceButton.setImageResource(R.drawable.voice_blue);
            }
        } else {
            if (TextUtils.isEmpty(languageManager.toServiceCode(targetLanguage))) {
                playTargetVoiceButton.setImageResource(R.drawable.voice_red);
            } else {
                playTargetVoiceButton.setImageResource(R.drawable.voice_blue);
            }
        }
    }

    /**
     * Plays the button animation once and counts the play here, before the outcome is known, so
     * failed plays are counted as well.
     */
    private void startPlayAnimation(ImageButton button) {
        button.setImageResource(R.drawable.animator_play_voice);
        AnimationDrawable animDrawable = (AnimationDrawable) button.getDrawable();
        animDrawable.setOneShot(true);
        animDrawable.start();
        voicePlayCount++;
    }

    /**
     * Loops the large speaker animation until hideBigSoundPlayer or a failure path hides the
     * overlay.
     */
    private void showBigSoundPlayer() {
        bigSoundLayout.setVisibility(View.VISIBLE);
        bigSoundButton.setImageResource(R.drawable.animator_play_voice);
        AnimationDrawable animDrawable = (AnimationDrawable) bigSoundButton.getDrawable();
        animDrawable.setOneShot(false);
        animDrawable.start();
    }

    /**
     * Reached after a cached replay completes and after a remote playback succeeds, so only
     * finished plays lead to the ad check.
     */
    private void hideBigSoundPlayer() {
        bigSoundLayout.setVisibility(View.GONE);
        checkPlaySoundAd();
    }

    /**
     * Uses the remote "play_sound_full_count" value, defaulting to "1". "0" never shows an ad. "1"
     * triggers on every finished play. Any other number n triggers on play 1 and whenever
     * voicePlayCount % n == 1; with n = 2 that is plays 1, 3 and 5. When no ad is loaded, the play
     * is taken back off the count and a load is requested, but showDelayedAd is still called.
     */
    private void checkPlaySoundAd(){
        int showCount = 2;
        String countConfig = AdHelper.getInstance(appContext).getConfigValue("play_sound_full_count","1");
        if ("0".equals(countConfig)){
            return;
        }else if("1".equals(countConfig)){
            if (!AdHelper.getInstance(appContext).isFullAdLoaded(0)) {
                //广告没准备好不加权重
               voicePlayCount--;
                AdUtils.loadFullAd(0,0);
                EventTracker.getInstance(appContext).logEvent("全屏广告","播放声音全屏","广告没准备好");
            }else{
                EventTracker.getInstance(appContext).logEvent("全屏广告","播放声音全屏","广告准备好");
            }
            showDelayedAd(appContext, 3,  "点击发音喇叭进入全屏");
            return;
        }else{
            showCount = Integer.parseInt(countConfig);
            if (voicePlayCount == 1 || (voicePlayCount % showCount) == 1) {
                if (!AdHelper.getInstance(appContext).isFullAdLoaded(0)) {
                    //广告没准备好不加权重
                    voicePlayCount--;
                    AdUtils.loadFullAd(0,0);
                    EventTracker.getInstance(appContext).logEvent("全屏广告","播放声音全屏","广告没准备好");
                }else{
                    EventTracker.getInstance(appContext).logEvent("全屏广告","播放声音全屏","广告准备好");
                }

                showDelayedAd(appContext, 3,  "点击发音喇叭进入全屏");
            }
        }

    }

    /**
     * DelayTime is a comma-separated list of millisecond delays, and count selects an entry by
     * index; 3 picks the fourth. With "0,0,0,1500" the preload runs after 1500 ms. An empty
     * config, a value without commas, or an empty entry preloads at once, and a list too short to
     * hold the index does nothing.
     */
    private void showDelayedAd(Context context, int count, String from) {
        String delay = AdHelper.getInstance(context).getConfigValue("DelayTime",
                "");
        if (TextUtils.isEmpty(delay)) {
            AdUtils.preloadAds(this, 0, 0);
        } else {

            if (delay.contains(",")) {
                String[] delays = delay.split(",");
                if (delays.length > count) {
                    String delayEntry = delays[count];
                    if (TextUtils.isEmpty(delayEntry)) {
                        AdUtils.preloadAds(this, 0, 0);
                    } else {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdUtils.preloadAds(FloatTranslateWindowActivity.this.getApplicationContext(), 0, 0);
                            }
                        }, Integer.parseInt(delayEntry));
                    }
                }
            } else {
                AdUtils.preloadAds(this, 0, 0);
            }
        }
    }

    // Show clipboard menu on long press
    private void showClipboardMenu() {
        // The popup and its listeners are built on first use and then reused; each listener
        // dismisses it through the field.
        if (clipboardPopup == null) {
            LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.view_clipboard_popu, null);
            final ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            TextView copyButton = (TextView) popupView.findViewById(R.id.copy);
            TextView cutButton = (TextView) popupView.findViewById(R.id.cut);
            TextView pasteButton = (TextView) popupView.findViewById(R.id.paste);
            
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the whole input, not just the selected part.
                    clipboard.setText(inputEditText.getText().toString());
                    clipboardPopup.dismiss();
                }
            });
            
            pasteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inserts at the cursor. If the clipboard holds no text, or there is no valid
                    // cursor position, the call throws and the empty catch leaves the input
                    // unchanged.
                    int cursor = inputEditText.getSelectionStart();
                    Editable editable = inputEditText.getText();
                    if (clipboard != null) {
                        try {
                            editable.insert(cursor, clipboard.getText().toString());
                        } catch (Exception e) {
                        }
                    }
                    clipboardPopup.dismiss();
                }
            });
            
            cutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the input runs the text watcher's empty branch, which also clears
                    // the result.
                    clipboard.setText(inputEditText.getText().toString());
                    inputEditText.setText("");
                    clipboardPopup.dismiss();
                }
            });
            
            // Fixed width of 500 pixels; the height follows the content.
            clipboardPopup = new PopupWindow(popupView, 500, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        
        clipboardPopup.setFocusable(true);
        clipboardPopup.setOutsideTouchable(true);
        // Placed using the input view's own x and y offsets, with no gravity applied.
        clipboardPopup.showAtLocation(inputEditText, Gravity.NO_GRAVITY, (int) inputEditText.getX(), (int) inputEditText.getY());
    }

    // 自动粘贴复制内容
    public void pasteFromClipboard() {
        // Uses only the first clip item, converted to text and trimmed. Text that TextFilter
        // reports as a URL, email address or phone number is skipped, so the input keeps its
        // current content.
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                CharSequence textContent = clipData.getItemAt(0).coerceToText(appContext);
                if (!TextUtils.isEmpty(textContent)) {
                    String text = textContent.toString().trim();
                    if (TextFilter.isUrl(text) || TextFilter.isEmailAddress(text) || TextFilter.isPhoneNumber(text)) {
                        return;
                    }
                    // Setting the text runs the watcher, which schedules the translation.
                    inputEditText.setText(text);
                }
            }
        }
    }

    // 只清除文本
    public void clearText(){
        // The input is cleared first, and the watcher's empty branch clears the result too; the
        // explicit result clear covers an input that was already empty.
        inputEditText.setText("");
        resultText.setText("");
    }

    // 复制翻译结果到剪贴板
    private void copyResult() {
        EventTracker.getInstance(appContext).logEvent("点击悬浮按钮出现小窗口", "更多按钮里的复制");
        // Only a non-empty trimmed result is copied; otherwise nothing happens and no toast is
        // shown.
        String text = resultText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            ClipData clipData = ClipData.newPlainText("result", text);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.showToast(appContext, getResources().getString(R.string.copyToClipboard));
        }
    }

    // 在主应用中打开当前翻译内容
    private void openInMainApp() {
        EventTracker.getInstance(appContext).logEvent("点击悬浮按钮出现小窗口", "更多按钮里的在应用中打开");
        String sourceText = inputEditText.getText().toString().trim();
        PushMessageBean pushMessageBean = new PushMessageBean();
        pushMessageBean.setWords_ori(sourceText);
        pushMessageBean.setWords_trans(resultText.getText().toString().trim());
        // Posted as a sticky event, so MainActivity can still receive the source and translated
        // text after it starts and subscribes.
        EventBus.getDefault().postSticky(pushMessageBean);
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 添加的销毁栈里的任务
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 1.在新的任务里启动一个activity 2.如果任务已存在，就把任务拉到前台
        appContext.startActivity(intent);
        // The window itself is not finished here.
        jumpedToMainApp = true;
    }

    // 显示语言选择弹窗，type决定是目标语言还是源语言
    public void showLanguagePicker(View anchorView, int type) {
        // A new popup is built on every call; type 0 edits the source language and type 1 the
        // target language.
        languagePopup = new PopupWindow(this);
        languagePopup.setWidth(DensityUtil.dpToPx(appContext, 300.0F));
        languagePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        languagePopup.setFocusable(true);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));

        View popupView = LayoutInflater.from(appContext).inflate(R.layout.listview_popup_window, null);
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        ListView listView = (ListView) popupView.findViewById(R.id.list_view_popup_window);
        languagePopup.setContentView(popupView);

        final List<SimpleLanguageBean> languages = languageManager.getTranslationLanguages();
        CopyLanguageAdapter adapter = new CopyLanguageAdapter(appContext, languages);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                languagePopup.dismiss();
                // The popup is dismissed before the choice is applied; the position indexes the
                // same list the adapter shows.
                applyLanguage(languages.get(position), type);
            }
        });

        // Drops below the anchor with a 100 by 50 pixel offset.
        languagePopup.showAsDropDown(anchorView, 100, 50);
    }
    
    /**
     * A source change only updates the label and icon; it neither retranslates nor writes slot 3.
     * A target change retranslates the current input, and writes the new target to slot 3 only
     * when that input is non-empty.
     */
    private void applyLanguage(SimpleLanguageBean selectedLang, int type) {
        if (type == 0) { // 源语言
            sourceLanguage = selectedLang.getShorthand();
            fromLanguageText.setText(selectedLang.getFullName());
            updateVoiceIcons(type);
        } else if (type == 1) { // 目标语言
            targetLanguage = selectedLang.getShorthand();
            toLanguageText.setText(selectedLang.getFullName());
            String text = inputEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                translate(sourceLanguage, targetLanguage, text);
                translateSettings.updateLanguage(3, 1, targetLanguage);
            }
            updateVoiceIcons(type);
        }
    }

    // 调用在线翻译接口：0 Google_Free，1 Microsoft_Free，2 Google，3 Microsoft
    private void translate(String sourceLang, String targetLang, String text) {
        // With no network, only a toast is shown and no listener is created, so the progress bar
        // never appears.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToast(appContext, getResources().getString(R.string.no_network_connection));
        } else {
            // Starts at engine 0 when the target has a Google code, otherwise at engine 1;
            // retryTranslate continues the chain from there.
            if (languageManager.hasGoogleCode(targetLang)) {
                translateService.translateText(sourceLang, targetLang, text, 0, new TranslateResultListener(sourceLang, targetLang, text, 0));
            } else {
                translateService.translateText(sourceLang, targetLang, text, 1, new TranslateResultListener(sourceLang, targetLang, text, 1));
            }
        }
    }

    /**
     * Chains follow the codes the target language has. With both codes: 0 to 1 to 2 to 3, then the
     * toast. With only Google: 0 to 2, then the toast. With only Microsoft: 1 to 3, then the
     * toast. With neither code, a failure does nothing. Each step logs the failed engine and makes
     * a new listener that carries the next engine number.
     */
    private void retryTranslate(String sourceLang, String targetLang, String text, int currentType, String errorMessage) {
        if (languageManager.hasGoogleCode(targetLang) && languageManager.hasMicrosoftCode(targetLang)) {
            if (currentType == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_FloatTranslate", "Google_Free", "请求失败");
                translateService.translateText(sourceLang, targetLang, text, 1, new TranslateResultListener(sourceLang, targetLang, text, 1));
            } else if (currentType == 1) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_FloatTranslate", "Microsoft_Free", "请求失败");
                translateService.translateText(sourceLang, targetLang, text, 2, new TranslateResultListener(sourceLang, targetLang, text, 2));
            } else if (currentType == 2) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_FloatTranslate", "Google", "请求失败");

                translateService.translateText(sourceLang, targetLang, text, 3, new TranslateResultListener(sourceLang, targetLang, text, 3));
            } else {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_FloatTranslate", "Microsoft", "请求失败");
                // The error message from the last engine in the chain is shown only when it is
                // non-empty.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToast(appContext, errorMessage);
                }
            }
        } else if (languageManager.hasGoogleCode(targetLang) && !languageManager.hasMicrosoftCode(targetLang)) {
            if (currentType == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_FloatTranslate", "Google_Free", "请求失败");

                translateService.translateText(sourceLang, targetLang, text, 2, new TranslateResultListener(sourceLang, targetLang, text, 2));
            } else if (currentType == 2) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_FloatTranslate", "Google", "请求失败");

                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToast(appContext, errorMessage);
                }
            }
        } else if (!languageManager.hasGoogleCode(targetLang) && languageManager.hasMicrosoftCode(targetLang)) {
            if (currentType == 1) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_FloatTranslate", "Microsoft_Free", "请求失败");

                translateService.translateText(sourceLang, targetLang, text, 3, new TranslateResultListener(sourceLang, targetLang, text, 3));
            } else if (currentType == 3) {
                EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_FloatTranslate", "Microsoft", "请求失败");

                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToast(appContext, errorMessage);
                }
            }
        }
    }

    /**
     * Keeps a copy of the request, so a retry translates the same text and languages even if the
     * input has changed since.
     */
    private class TranslateResultListener implements TranslateCallback {
        private String fromLanguage;
        private String toLanguage;
        private String text;
        private int engine = 0;

        private TranslateResultListener(String fromLanguage, String toLanguage, String text, int engine) {
            this.fromLanguage = fromLanguage;
            this.toLanguage = toLanguage;
            this.text = text;
            this.engine = engine;
        }

        @Override
        public void onTranslateFailure(String errorMessage, int errorCode) {
            // The stored engine, not the failure details, decides which engine retryTranslate
            // tries next.
            retryTranslate(fromLanguage, toLanguage, text, engine, errorMessage);
        }

        @Override
        public void onTranslateSuccess(String result, int engine) {
            // An empty result leaves the previous translation on screen.
            if (!result.isEmpty()) {
                resultText.setText(result);
                EventTracker.getInstance(appContext).logEvent("复制翻译小窗口", "成功出现翻译结果");
            }
        }

        @Override
        public void onStart() {
            // onStart and onFinish bracket each request, so every engine attempt in a retry chain
            // shows and hides the progress bar again.
            translateProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            translateProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one speech request together with the engine currently being tried.
     */
    private class VoiceResultListener implements VoiceListener {
        private int engine;
        private String from;
        private String language;
        private String text;

        public VoiceResultListener(String from, String language, String text,int engine) {
            this.engine = engine;
            this.from = from;
            this.language = language;
            this.text = text;
        }

        /**
         * engine is the engine being tried: 0 first, then 1. A failure on 0 retries once
         * with 1, and a failure on 1 hides the overlay without running the ad check.
         */
        @Override
        public void onPlaybackFailed() {
            if (engine == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_FloatTranslate", "Google", "调用失败");
                // The field is updated before the retry, and the new listener receives engine 1,
                // so a second failure ends the chain.
                engine = 1;
                translateService.playVoice(from, language, text, engine, new VoiceResultListener(from, language, text, engine));
            } else if (engine == 1) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_FloatTranslate", "Microsoft", "调用失败");

                bigSoundLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlaybackComplete(String language, String text, MediaPlayer mp) {
            // Any engine other than 0 is logged as the second engine.
            if (engine == 0){
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_FloatTranslate", "Google", "调用成功");
            }else{
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_FloatTranslate", "Microsoft", "调用成功");

            }
            // The callback's language and text parameters hide the fields of the same names; they
            // become the cache key that playVoice checks before replaying voice.wav.
            lastVoiceLanguage = language;
            lastVoiceQuery = text;
            hideBigSoundPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending translation runs and ad delays so none of them touches views after the
        // activity is destroyed, then frees the player.
        handler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }
}
