/*
 * Shows a pop-up for a push message passed as JSON in the launching intent. It picks a word, news
 * or sentence layout by the message type and fills it from the message and the saved language
 * pair. onCreate parses the message and calls handleAdMode, which either opens the layout plainly
 * or opens it with a delayed full-screen ad. showWindowByType then shows the layout, chooses the
 * native ad frame and calls prepareAndAnimate, which randomly wires the close buttons and starts a
 * repeating shake of the ad frame. Buttons hand text to MainActivity through a sticky EventBus
 * event or open a news URL, and the voice button plays speech with a cached file, one retry and a
 * play-count rule for a full-screen ad afterward; onDestroy stops the handler, animator, timer and
 * player these paths leave running.
 */
package com.solvonex.translator.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdHelper;
import com.bestgo.adsplugin.ads.AdInfo;
import com.bestgo.adsplugin.ads.listener.AdEventListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonex.translator.App;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.Translator;
import com.solvonex.translator.api.VoiceListener;
import com.solvonex.translator.cardstudy.http.CardHttpClient;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.model.PushMessageSentenceBean;
import com.solvonex.translator.util.AdUtils;
import com.solvonex.translator.util.AppPrefs;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

/**
 * Pop-up window for pushed words, sentences and news, with translate, favorite and voice actions
 */

public class WindowWordActivity extends Activity implements OnClickListener {

    LinearLayout wordWindowLayout;
    ImageButton voiceButton, favoriteButton, openInMainButton;

    //handle db
    private HistoryDatabase languageConfigDb;
    /**
     * Both come from getLanguagePair(0) in onCreate; bindSentenceContent may overwrite originLang,
     * turning "detect" into "en".
     */
    private String originLang, targetLang;

    //play voice
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Language code and text of the last completed playback, written by VoiceRequestCallback. Both
     * start empty, and playVoice only proceeds with a non-empty code, so the first play never
     * takes the cached-file path.
     */
    private String lastVoiceLang = "";
    private String lastVoiceText = "";
    private LanguageRepository languageRepository;
    private Dialog voiceDialog;
    /**
     * Counts play requests. startPlayAnimation increments it before any audio starts, and
     * showFullScreenVoiceAd decrements it when the ad is not ready; the ad-interval checks read
     * it.
     */
    private int         playCount     = 0;
    private Translator  voiceClient;
    PushMessageBean pushMessage;
    private FrameLayout     studyAdFrame;
    private FrameLayout     sentencesAdFrame;
    private FrameLayout     newsAdFrame;
    TextView wordText, phonogramText;
    private TextView originSentenceText, resultSentenceText;
    LinearLayout loadingView;
    /**
     * Created while the activity is constructed, so posted runnables run on the main thread;
     * onDestroy clears whatever is still queued.
     */
    private Handler      handler = new Handler();

    private TextView     newsTitle, messageTitle;
    private ImageView    newsImage;
    private ImageButton  openInMainTwoButton, favoriteTwoButton;
    private LinearLayout sentencesLayout;
    /**
     * Native ad frame of the layout on screen. showWindowByType sets it only when
     * out_window_ad_ctrl is "1", and it is then both the ad container and the shake target.
     */
    private FrameLayout  currentAdFrame;
    private LinearLayout newsTapArea;
    private LinearLayout newsLayout;
    private LinearLayout newsWindowCloseButton;
    private LinearLayout wordWindowCloseButton;
    private LinearLayout sentenceWindowCloseButton;
    /**
     * Holds only the most recent timer, because every end of the shake creates a new one.
     */
    private CountDownTimer shakeTimer;
    private ObjectAnimator shakeAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the title feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_window_word);
        AdUtils.preloadAds(this, 0, 0);
        // The listener is added to the shared AdHelper instance. Its failure and close callbacks
        // give the word and sentence close buttons a listener, so either event makes the popup
        // closable even when setClickableRandomly left the buttons without one.
        AdHelper.getInstance(this).addListener(new AdEventListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo, int type) {
                super.onAdLoaded(adInfo, type);

            }

            @Override
            public void onAdLoadFailed(AdInfo adInfo, int type, String msg) {
                super.onAdLoadFailed(adInfo, type, msg);
                // Applies only to the three listed ad types and only when the second argument is
                // 2; other events change nothing.
                if ((adInfo.getType() == 15 || adInfo.getType() == 6 || adInfo.getType() == 2) && type == 2) {
                    sentenceWindowCloseButton.setOnClickListener(WindowWordActivity.this);
                    wordWindowCloseButton.setOnClickListener(WindowWordActivity.this);
                }

            }

            @Override
            public void onAdOpened(AdInfo adInfo, int type) {
                super.onAdOpened(adInfo, type);
            }

            @Override
            public void onAdClicked(AdInfo adInfo, int type) {
                super.onAdClicked(adInfo, type);
            }

            @Override
            public void onAdClosed(AdInfo adInfo, int type) {
                super.onAdClosed(adInfo, type);
                // Same rule as in onAdLoadFailed, so closing a matching ad also makes the close
                // buttons work.
                if ((adInfo.getType() == 15 || adInfo.getType() == 6 || adInfo.getType() == 2) && type == 2) {
                    sentenceWindowCloseButton.setOnClickListener(WindowWordActivity.this);
                    wordWindowCloseButton.setOnClickListener(WindowWordActivity.this);
                }

            }
        });

        languageRepository = new LanguageRepository(this);
        languageConfigDb = HistoryDatabase.getInstance(this);
        // These fields are read later by bindNewsContent and bindSentenceContent to choose which
        // sentence to show.
        ContentValues langaugeConfig = languageConfigDb.getLanguagePair(0);
        originLang = langaugeConfig.getAsString("origin");
        targetLang = langaugeConfig.getAsString("target");

        voiceClient = new Translator(this);

        // Views must be looked up before the message is bound, because the branches below write
        // into wordText, newsImage and the sentence views.
        initWordViews();

        //obtain inform message
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        Gson gson = new Gson();
        // A missing extra gives null, which passes this test; Gson returns null for a null string,
        // so pushMessage stays null and nothing is shown. Only an empty string skips parsing.
        if (!"".equals(message)) {
            pushMessage = gson.fromJson(message, PushMessageBean.class);
            if (pushMessage != null) {
                Log.e("WindowWordActivity", "type = "+pushMessage.getType());
                String channelName = pushMessage.getChannelName();
                // Stays 0 unless the message carries a delay string; it is the millisecond offset
                // that showDelayedFullAd uses.
                int showAdDelay = 0;
                // handleAdMode recognizes "all_full", "condition_full" and "no_full".
                String adMode = intent.getStringExtra("full_ad_condition");
                if (!TextUtils.isEmpty(pushMessage.getShowAdDelayTime())) {
                    showAdDelay = Integer.parseInt(pushMessage.getShowAdDelayTime());
                }
                // Types "1" and "8" share the word layout (window type 1), "2" maps to news (2)
                // and "3" to sentences (3). Any other type is parsed but shows nothing.
                if ("1".equals(pushMessage.getType())||"8".equals(pushMessage.getType())) {

                    wordText.setText(pushMessage.getWords_ori());
                    phonogramText.setText(pushMessage.getWords_trans());

                    // Messages without a channel name and those with one are logged under
                    // different event names. The news tap handler uses the same split to decide
                    // whether to report the click.
                    if (TextUtils.isEmpty(channelName)) {
                        //Normal Tips Events
                        EventTracker.getInstance(this).logEvent("普通弹窗", "出现");
                    }
                    else {
                        EventTracker.getInstance(this).logEvent("接口普通弹窗", "出现");
                    }
                    handleAdMode(adMode, 1, showAdDelay);
                }
                else if ("2".equals(pushMessage.getType())) {

                    if (TextUtils.isEmpty(channelName)) {
                        //News popup/interface news popup
                        EventTracker.getInstance(this).logEvent("新闻弹窗", "出现");
                    }
                    else {
                        //News popup/interface news popup
                        EventTracker.getInstance(this).logEvent("接口新闻弹窗", "出现");
                    }
                    // Loads the news image directly; bindNewsContent loads it again as a Bitmap
                    // and sets it when ready.
                    Glide.with(this).load(pushMessage.getNews_image()).into(newsImage);

                    bindNewsContent();
                    handleAdMode(adMode, 2, showAdDelay);

                }
                else if ("3".equals(pushMessage.getType())) {
                    //Phrase popup
                    if (TextUtils.isEmpty(channelName)) {
                        //Phrase popup/interface sentence popup
                        EventTracker.getInstance(this).logEvent("句子弹窗", "出现");
                    }
                    else {
                        //Phrase popup/interface sentence popup
                        EventTracker.getInstance(this).logEvent("接口句子弹窗", "出现");
                    }
                    bindSentenceContent();
                    handleAdMode(adMode, 3, showAdDelay);
                }
            }

        }
    }

    /**
     * Shows the news title, replaced by the allSentences entry whose lang matches targetLang when
     * there is one. A missing list, an empty list or no match keeps getNews_title(); the method
     * also sets the message title and the image.
     */
    private void bindNewsContent() {
        String text = pushMessage.getNews_title();
        String allSentences = pushMessage.getAllSentences();
        if (!TextUtils.isEmpty(allSentences)) {
            // The anonymous TypeToken subclass keeps the generic List type at runtime, so Gson
            // builds PushMessageSentenceBean items instead of maps.
            Type type = new TypeToken<List<PushMessageSentenceBean>>() {}.getType();
            List<PushMessageSentenceBean> datas = new Gson().fromJson(allSentences, type);

            if (datas != null && datas.size() > 0) {

                text = pickSentence(datas, targetLang, text);
            }
        }
        newsTitle.setText(text);

        messageTitle.setText(pushMessage.getMessageTitle());
        Glide.with(this).load(pushMessage.getNews_image()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                newsImage.setImageBitmap(bitmap);
                Log.e("设置成功", "glide success" + bitmap);
            }

        });
    }

    /**
     * Mode "1" shows the English entry over the target-language entry, and mode "2" uses the saved
     * origin language instead of English. Any other mode, or no usable list, keeps getWords_ori
     * and getWords_trans. Example: mode "2", originLang "detect", targetLang "fr", entries en and
     * fr gives the en sentence over the fr one.
     */
    private void bindSentenceContent() {
        String originText = pushMessage.getWords_ori();
        String targetText = pushMessage.getWords_trans();
        String sentenceMode = pushMessage.getSentence_mode();
        //try display another lang content
        String allSentences = pushMessage.getAllSentences();

        if (!TextUtils.isEmpty(allSentences)) {
            Type type = new TypeToken<List<PushMessageSentenceBean>>() {}.getType();
            List<PushMessageSentenceBean> datas = new Gson().fromJson(allSentences, type);
            if (datas != null && datas.size() > 0) {
                if ("1".equals(sentenceMode)) {
                    originText = pickSentence(datas, "en", originText);
                    targetText = pickSentence(datas, targetLang, targetText);
                }
                else if ("2".equals(sentenceMode)) {
                    // This writes the field, so any later read of originLang also sees "en".
                    if ("detect".equals(originLang)) {
                        originLang = "en";
                    }
                    originText = pickSentence(datas, originLang, originText);
                    targetText = pickSentence(datas, targetLang, targetText);

                }
            }
        }
        originSentenceText.setText(originText);
        resultSentenceText.setText(targetText);
    }


    /**
     * Returns the sentence of the first entry whose lang equals lang ignoring case, otherwise
     * displayText unchanged. Example: lang "EN" with entries [fr, en] returns the en sentence. A
     * null or empty lang never matches any entry.
     */
    private String pickSentence(List<PushMessageSentenceBean> datas, String lang, String displayText) {
        for (PushMessageSentenceBean bean : datas) {
            if (!TextUtils.isEmpty(lang)) {
                if (lang.equalsIgnoreCase(bean.getLang())) {
                    displayText = bean.getSentence();
                    break;
                }
            }
        }
        return displayText;
    }

    /**
     * "all_full" shows the ad after a delay when one is loaded; otherwise it opens the popup and
     * requests a full ad. "condition_full" does the same only when AdHelper reports its condition
     * met, and otherwise just opens the popup. "no_full" only opens the popup. Any other value,
     * null included, makes no call to showWindowByType.
     */
    private void handleAdMode(String adMode, int type, int showAdDelay) {

        Log.e("====", "ad  ===" + adMode + " i = " + type);

        if ("all_full".equals(adMode)) {//full screen ad

            if (AdHelper.getInstance(this).isFullAdLoaded(0)) {
                //need full screen, execute delay
                showDelayedFullAd(type, showAdDelay);
            }
            else {
                showWindowByType(type);

                // Requests a full ad so that one may be ready for a later popup or playback.
                AdUtils.loadFullAd(0, 0);
            }
        }
        else if ("condition_full".equals(adMode)) {//Conditional full screen ad
            if (!AdHelper.getInstance(this).isFullAdConditionMet() ){

                showWindowByType(type);
            }
            else {
                if (AdHelper.getInstance(this).isFullAdLoaded(0)) {
                    showDelayedFullAd(type, showAdDelay);
                }
                else {
                    showWindowByType(type);
                    AdUtils.loadFullAd(0, 0);
                }
            }
        }
        else if ("no_full".equals(adMode)) {//No Full Screen Ads

            showWindowByType(type);

        }
    }

    /**
     * The full ad appears showAdDelay ms after the popup, preceded by a 1000 ms loading view.
     * Example: 3000 gives loading at 2000 ms and the ad at 3000 ms. Values under 1000 make the
     * first delay negative, so it runs without waiting.
     */
    private void showDelayedFullAd(int type, int showAdDelay) {

        // The popup is shown first so that the loading view and the ad appear over it.
        showWindowByType(type);

        Log.e("延时", "弹窗出现");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loading view stays visible for 1000 ms before showFullAd runs. pushMessage
                // is read inside, and onCreate has set it before this path is reached.
                loadingView.setVisibility(View.VISIBLE);
                Log.e("延时", "loading 显示");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);

                        if (TextUtils.isEmpty(pushMessage.getChannelName())) {
                            EventTracker.getInstance(getApplication()).logEvent(
                                    "云消息",
                                    "全屏广告",
                                    "显示");
                        }
                        else {
                            EventTracker.getInstance(getApplication()).logEvent(
                                    "接口消息",
                                    "全屏广告",
                                    "显示");
                        }

                        AdHelper.getInstance(WindowWordActivity.this).showFullAd();
                        Log.e("延时", "全屏广告显示");
                    }
                }, 1000);
            }
        }, showAdDelay - 1000);
    }


    /**
     * Handles window types 1, 2 and 3; any other value only requests the native ad.
     * out_window_ad_ctrl defaults to "1", so the ad frame is used unless AdHelper returns another
     * value.
     */
    private void showWindowByType(int type) {
        AdHelper.getInstance(this).loadNativeAd(2);

        String needAdState = AdHelper.getInstance(this).getConfigValue("out_window_ad_ctrl", "1");
        // No close control is revealed for news here. Its close button already got a listener in
        // initCloseViews, unlike the word and sentence close buttons.
        if (type == 2) {
            newsLayout.setVisibility(View.VISIBLE);
            if ("1".equals(needAdState)) {
                currentAdFrame = newsAdFrame;
                currentAdFrame.setVisibility(View.VISIBLE);
            }

            prepareAndAnimate();
        }
        else if (type == 3) {
            //sentence popup

            sentencesLayout.setVisibility(View.VISIBLE);
            sentenceWindowCloseButton.setVisibility(View.VISIBLE);
            if ("1".equals(needAdState)) {
                currentAdFrame = sentencesAdFrame;
                currentAdFrame.setVisibility(View.VISIBLE);
            }
            prepareAndAnimate();
        }
        else if (type == 1) {
            //Single word popup
            wordWindowLayout.setVisibility(View.VISIBLE);
            wordWindowCloseButton.setVisibility(View.VISIBLE);
            if ("1".equals(needAdState)) {
                currentAdFrame = studyAdFrame;
                currentAdFrame.setVisibility(View.VISIBLE);
            }
            prepareAndAnimate();
        }


    }

    /**
     * Display advertisements and animate
     */
    private void prepareAndAnimate() {
        // window_clickable_count_ctrl defaults to "-1", which setClickableRandomly treats as
        // always clickable.
        setClickableRandomly(Integer.parseInt(AdHelper.getInstance(this ).getConfigValue("window_clickable_count_ctrl", "-1")));


        // The native ad is placed into currentAdFrame before the shake starts, and the shake moves
        // that same frame.
        AdUtils.showNativeAd(0, -2, currentAdFrame);

        startShakeAnimation();
    }

    /**
     * nextInt(100) draws 0..99, and the close buttons get a listener only when the draw exceeds
     * clickableCountCtrl. Example: -1 (the default) always enables them, 30 enables them in 69 of 100 cases, 99
     * never does.
     */
    private void setClickableRandomly(int clickableCountCtrl) {

        Random random = new Random();
        int draw = random.nextInt(100);
        Log.e("WindowWordActivity", "random" + draw + "   ctrlCount = " + clickableCountCtrl);
        if (draw > clickableCountCtrl) {

            wordWindowCloseButton.setOnClickListener(WindowWordActivity.this);

            sentenceWindowCloseButton.setOnClickListener(WindowWordActivity.this);
        }

    }

    /**
     * Moves currentAdFrame 30 px each way over 600 ms, then starts a 10-second timer whose
     * onFinish restarts the same animator. Each end schedules the next timer, so the shake repeats
     * about every 10.6 s until onDestroy cancels both.
     */
    private void startShakeAnimation() {

        shakeAnimator = ObjectAnimator.ofFloat(currentAdFrame,
                "translationX", 0, -30, 30, 0);
        shakeAnimator.setDuration(600);

        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                shakeTimer = new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {


                    }

                    @Override
                    public void onFinish() {
                        shakeAnimator.start();
                    }
                }.start();

            }

            @Override
            public void onAnimationStart(Animator animation) {

                super.onAnimationStart(animation);

            }
        });
        shakeAnimator.start();
    }

    /*
     *Initializing related views
     */
    private void initWordViews() {
        // Looks up the views and wires the action buttons. Each button reads the text currently
        // displayed, so it follows whatever onCreate bound afterward.
        studyAdFrame = (FrameLayout) findViewById(R.id.fl_native_window_study_ad);
        sentencesAdFrame = (FrameLayout) findViewById(R.id.fl_native_window_study_sentences_ad);
        newsAdFrame = (FrameLayout) findViewById(R.id.fl_native_window_study_news_ad);
        loadingView = (LinearLayout) findViewById(R.id.pb_loading);

        wordWindowLayout = (LinearLayout) findViewById(R.id.native_window_study);
        sentencesLayout = (LinearLayout) findViewById(R.id.native_window_study_sentences);
        newsLayout = (LinearLayout) findViewById(R.id.native_window_study_news);

        // Uses the same id as newsLayout, so a tap anywhere in the news layout that no child
        // consumes opens the URL.
        newsTapArea = (LinearLayout) findViewById(R.id.native_window_study_news);

        wordText = (TextView) findViewById(R.id.tv_phase);
        newsTitle = (TextView) findViewById(R.id.tv_news_title);
        newsImage = (ImageView) findViewById(R.id.iv_news_pic);

        phonogramText = (TextView) findViewById(R.id.iv_phonogram);

        originSentenceText = (TextView) findViewById(R.id.tv_window_sentece_orgin);
        resultSentenceText = (TextView) findViewById(R.id.tv_window_sentece_result);

        phonogramText = (TextView) findViewById(R.id.iv_phonogram);
        openInMainButton = (ImageButton) findViewById(R.id.ib_open_in_Main);
        openInMainTwoButton = (ImageButton) findViewById(R.id.ib_open_in_Main_two);
        // The sentence buttons send the origin sentence, not the translation, to MainActivity,
        // then close the popup.
        openInMainTwoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = originSentenceText.getText().toString().trim();
                postMessageToMain("need_translate", text);
                EventTracker.getInstance(WindowWordActivity.this).logEvent(
                        "句子弹窗",
                        "点击openInMain_" + pushMessage.getMessage_id());
                finish();
            }
        });


        voiceButton = (ImageButton) findViewById(R.id.ib_voice);
        favoriteButton = (ImageButton) findViewById(R.id.ib_favorite);
        favoriteTwoButton = (ImageButton) findViewById(R.id.ib_open_in_favorit_two);
        // Same as the open button but with the favorite action, so MainActivity receives
        // "need_translate_add_favorite".
        favoriteTwoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = originSentenceText.getText().toString().trim();
                postMessageToMain("need_translate_add_favorite", text);
                EventTracker.getInstance(WindowWordActivity.this).logEvent(
                        "句子弹窗",
                        "点击收藏图标_" + pushMessage.getMessage_id()); //Click on the collection icon
                finish();
            }
        });

        openInMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = wordText.getText().toString().trim();
                postMessageToMain("need_translate", text);
                EventTracker.getInstance(WindowWordActivity.this).logEvent(
                        "学单词弹窗",
                        "点击openInMain_" + pushMessage.getMessage_id());
                finish();
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always pronounced as English, whatever the saved language pair.
                playVoice("en", voiceButton, wordText.getText().toString().trim());
            }
        });
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = wordText.getText().toString().trim();
                postMessageToMain("need_translate_add_favorite", text);
                EventTracker.getInstance(WindowWordActivity.this).logEvent(
                        "学单词弹窗",
                        "点击收藏图标_" + pushMessage.getMessage_id()); //Click on the collection icon
                finish();
            }
        });

        newsTapArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported only for messages with a channel name, with -1 when the
                // message id is empty. The popup closes only when a URL is opened.
                if (pushMessage!=null) {
                    String channelName = pushMessage.getChannelName();
                    if (!TextUtils.isEmpty(channelName)) {
                        CardHttpClient.reportMessage(!TextUtils.isEmpty(pushMessage.getMessage_id())? Integer.parseInt(pushMessage.getMessage_id()) : -1, pushMessage.getChannelName(), true);//Report click message
                    }
                    if (!"".equals(pushMessage.getUrl())) {
                        openNewsUrl(pushMessage.getUrl());
                        //News popup/interface news popup
                        EventTracker.getInstance(WindowWordActivity.this).logEvent(
                                "新闻弹窗",
                                "点击新闻_" + pushMessage.getMessage_id()); //Click on News
                        finish();
                    }
                }
            }
        });
        // initCloseViews sets listeners on wordWindowLayout and sentencesLayout, so it must run
        // after those are found above.
        initCloseViews();
    }

    /**
     * Only the news close button gets this activity as its listener here. The word and sentence
     * close buttons are found but have no listener until setClickableRandomly or an ad callback
     * sets one.
     */
    private void initCloseViews() {
        newsTitle = (TextView) findViewById(R.id.tv_news_title);
        newsImage = (ImageView) findViewById(R.id.iv_news_pic);
        messageTitle = (TextView) findViewById(R.id.tv_message_title);
        newsWindowCloseButton = (LinearLayout) findViewById(R.id.ll_new_window_close);
        newsWindowCloseButton.setOnClickListener(this);
        wordWindowLayout.setOnClickListener(this);
        sentencesLayout.setOnClickListener(this);
        wordWindowCloseButton = (LinearLayout) findViewById(R.id.ll_word_window_close);
        sentenceWindowCloseButton = (LinearLayout) findViewById(R.id.ll_sentence_window_close);

    }

    /**
     * Starts MainActivity with the URL and an action marker. FLAG_ACTIVITY_CLEAR_TASK, which
     * Android honors only together with NEW_TASK, clears the target task before MainActivity
     * starts as its root.
     */
    private void openNewsUrl(String url) {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("action", "news_window_notifaction");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//Clear the existing task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The saved voice.wav is replayed only when languageCode equals lastVoiceLang and text equals
     * lastVoiceText. Those fields are set on the last completed playback. Otherwise the voice is
     * requested again.
     */
    private void playVoice(String language, ImageView playVoiceButton, String text) {
        EventTracker.getInstance(this).logEvent("学单词弹窗", "语音朗读");
        // An empty service code for the language ends the call before any animation or dialog
        // starts.
        String languageCode = languageRepository.toServiceCode(language);
        if (!TextUtils.isEmpty(languageCode)) {
            startPlayAnimation(playVoiceButton);
            showVoiceDialog();
            // Both fields are written only in VoiceRequestCallback.onPlaybackComplete; a cached
            // replay leaves them unchanged.
            if (languageCode.equals(lastVoiceLang) && text.equals(lastVoiceText)) {
                // The file is read from the external storage root. If it is gone, the voice is
                // requested again as a first attempt.
                File voiceFile = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
                if (voiceFile.exists()) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
                        mediaPlayer.prepareAsync();
                        // Completion of a cached replay also runs onVoiceFinished, so the dialog
                        // closes and the ad rules apply just as after a fresh request.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                player.start();
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        onVoiceFinished();
                                    }
                                });
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed setDataSource closes the dialog without running the ad rules.
                        dismissDialog(voiceDialog);
                    }
                }
                else {
                    voiceClient.playVoice("", languageCode, text, 0, new VoiceRequestCallback("", languageCode, text, 0));
                }
            }
            else {
                voiceClient.playVoice("", languageCode, text, 0, new VoiceRequestCallback("", languageCode, text, 0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close controls finish the activity; taps on the word and sentence layouts are
        // logged and otherwise ignored. The word and sentence close ids reach here only after
        // those views were given this listener.
        switch (v.getId()) {
            case R.id.native_window_study:
                Log.e("onClick", "native_window_study");

                break;
            case R.id.ll_word_window_close:
                finish();
                break;

            case R.id.native_window_study_sentences:
                Log.e("onClick", "native_window_study_sentences");
                break;
            case R.id.ll_sentence_window_close:
                finish();
                break;

            case R.id.ll_new_window_close:
                finish();
                break;

        }
    }

    private void startPlayAnimation(ImageView playVoiceButton) {
        // The frame animation plays once. The request is counted before any audio, so the first
        // play sees playCount 1 in the ad checks.
        playVoiceButton.setImageResource(R.drawable.animator_play_voice);
        AnimationDrawable frameAnim = (AnimationDrawable) playVoiceButton.getDrawable();
        frameAnim.setOneShot(true);
        frameAnim.start();
        playCount++;
    }

    private void showVoiceDialog() {
        // A new dialog is built on every call and replaces the reference held in voiceDialog. Its
        // animation loops until dismissal, and setCancelable lets the back key dismiss it.
        voiceDialog = new Dialog(this, R.style.dialog);
        View voiceLayout = LayoutInflater.from(this).inflate(R.layout.dialog_big_play_voice, null);
        voiceDialog.setContentView(voiceLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView voiceImageView = (ImageView) voiceLayout.findViewById(R.id.ib_play_sound);
        voiceImageView.setImageResource(R.drawable.animator_play_voice);
        AnimationDrawable frameAnim = (AnimationDrawable) voiceImageView.getDrawable();
        frameAnim.setOneShot(false);
        frameAnim.start();
        voiceDialog.setCancelable(true);
        voiceDialog.show();
    }

    /**
     * After voice playing is over
     */
    private void onVoiceFinished() {
        //close voiceDialog
        dismissDialog(voiceDialog);
        //After the voice is played, show ads supported by cloud control
        if (!shouldShowVoiceAd()) {
            // When a special config is saved, it takes over entirely. shouldShowVoiceAd returns
            // true whenever one exists, whether or not it showed an ad, so the
            // play_sound_full_count rule runs only without one.
            maybeShowPlayAd();
        }
    }

    /**
     * Handles the full-screen ad after playback from the saved special config.
     *
     * @return false when no special config is saved
     */
    private boolean shouldShowVoiceAd() {
        boolean hasSpecialConfig = true;
        String specialConfig = AppPrefs.getSpecialConfig();
        if ("".equals(specialConfig)) {
            hasSpecialConfig = false;
        }
        else {
            // The fourth comma-separated field is the play interval: "0" shows nothing and "1"
            // shows after every play. Any other number n shows when playCount is 1 or leaves
            // remainder 1 modulo n; for example, "3" shows on plays 1, 4 and 7.
            String[]specialConfigs = specialConfig.split(",");
            String sentence_play_ad_count = specialConfigs[3];
            if (!"0".equals(sentence_play_ad_count)) {
                if ("1".equals(sentence_play_ad_count)) {
                    showFullScreenVoiceAd();
                }
                else {
                    int show_ad_count = Integer.parseInt(sentence_play_ad_count);
                    if (playCount == 1 || playCount % show_ad_count == 1) {
                        showFullScreenVoiceAd();
                    }
                }
            }
        }
        return hasSpecialConfig;
    }

    private void maybeShowPlayAd() {
        // Same interval rule as the special config, read from play_sound_full_count, which
        // defaults to "1" (an ad after every play). Example: "2" shows on plays 1, 3 and 5.
        String send_play_sound_ad_count = AdHelper.getInstance(this).getConfigValue("play_sound_full_count", "1");
        if (!"0".equals(send_play_sound_ad_count)) {
            if ("1".equals(send_play_sound_ad_count)) {
                showFullScreenVoiceAd();
            }
            else {
                int show_ad_count = Integer.parseInt(send_play_sound_ad_count);
                if (playCount == 1 || playCount % show_ad_count == 1) {
                    showFullScreenVoiceAd();
                }
            }
        }
    }

    /**
     * Shows the full-screen ad after playback when it is ready, and logs whether it was
     */
    private void showFullScreenVoiceAd() {

        // When no full ad is loaded, playCount is stepped back so the next play lands on the same
        // count and qualifies again. Example: with interval 3, an unready ad at play 4 drops the
        // count to 3, and the next play brings it back to 4, which again qualifies.
        if (!AdHelper.getInstance(this).isFullAdLoaded(0)) {
            playCount--;
            AdUtils.loadFullAd(0, 0);
            EventTracker.getInstance(this).logEvent("全屏广告", "播放声音全屏", "广告没准备好");
        }
        else {
            EventTracker.getInstance(this).logEvent("全屏广告", "播放声音全屏", "广告准备好");
            AdHelper.getInstance(this).showFullAd();
        }
        // Preloading runs on both paths, so a request follows a shown ad as well as a missing one.
        AdUtils.preloadAds(this, 0, 0);
    }

    /**
     * Receives the outcome of one voice request; retryStage 0 marks the first attempt and 1 the
     * retry. A failure at stage 0 logs and repeats the request with the same key, language and
     * text at stage 1 through a fresh callback. A failure at stage 1 only closes the dialog, so
     * the ad rules do not run.
     */
    private class VoiceRequestCallback implements VoiceListener {

        private String sourceKey;
        private String language;
        private String text;
        private int retryStage;

        public VoiceRequestCallback(String sourceKey, String language, String text, int stage) {
            this.retryStage = stage;
            this.sourceKey = sourceKey;
            this.language = language;
            this.text = text;
        }

        @Override
        public void onPlaybackFailed() {
            if (retryStage == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_WindowWord", "Google", "调用失败");
                retryStage = 1;
                voiceClient.playVoice(sourceKey, language, text, retryStage, new VoiceRequestCallback(sourceKey, language, text, retryStage));
            }
            else if (retryStage == 1) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_WindowWord", "Microsoft", "调用失败");
                dismissDialog(voiceDialog);
            }
        }

        @Override
        public void onPlaybackComplete(String language, String text, MediaPlayer player) {
            if (retryStage == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_WindowWord", "Google", "调用成功");

            }
            else {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_WindowWord", "Microsoft", "调用成功");
            }

            // The parameters shadow the fields, so the cache keys are the language and text
            // reported by the client, which playVoice later compares with its own code and text.
            lastVoiceLang = language;
            lastVoiceText = text;
            onVoiceFinished();
        }
    }

    private void dismissDialog(Dialog dialog) {
        // Skipped while the activity is finishing; a null or already hidden dialog is left alone.
        if (!this.isFinishing()) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    private void postMessageToMain(String action, String text) {
        // The bean's type carries the action and words_ori carries the text.
        PushMessageBean messageBean = new PushMessageBean();
        messageBean.setWords_ori(text);
        messageBean.setType(action);
        // A sticky event stays in EventBus after posting, so MainActivity can still receive it if
        // it subscribes after it starts.
        EventBus.getDefault().postSticky(messageBean);

        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is reused and the activities above
        // it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the pending runnables, so the loading view and the full ad from
            // showDelayedFullAd cannot fire after the popup closes.
            handler.removeCallbacksAndMessages(null);
        }
        if (shakeAnimator != null) {
            // Cancelling a running animator fires onAnimationEnd, which starts a new timer and
            // stores it in shakeTimer. Cancelling the timer after the animator stops that newest
            // one.
            shakeAnimator.cancel();
        }
        if (shakeTimer != null) {
            shakeTimer.cancel();
        }
        // The player is released last, after the callbacks that could lead to playback have been
        // cleared.
        mediaPlayer.release();
    }

}
