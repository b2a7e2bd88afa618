/*
 * Runs one flash-card lesson. It fetches the lesson's cards over HTTP, hands them to a
 * SwipeCardScheduler and shows the scheduler's current action as a two-sided card that flips on
 * tap. Test actions show up to three answer options drawn from other lesson cards instead. A
 * correct tap records the result, then an animation chain re-renders whatever the scheduler
 * returns next, while other actions advance through the next button. Sides can be spoken through a
 * voice service, with a local replay of the last completed clip. Leaving posts the scheduler's
 * cards back and finishes only when the server answers with error code 0.
 */
package com.solvonex.translator.cardstudy.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonex.translator.App;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.Translator;
import com.solvonex.translator.api.VoiceListener;
import com.solvonex.translator.cardstudy.bean.CardBean;
import com.solvonex.translator.cardstudy.bean.CardListBean;
import com.solvonex.translator.cardstudy.bean.HttpResponseBean;
import com.solvonex.translator.cardstudy.bean.SwipeCardBean;
import com.solvonex.translator.cardstudy.http.CardHttpClient;
import com.solvonex.translator.cardstudy.http.HttpCallback;
import com.solvonex.translator.cardstudy.scheduler.SwipeCardScheduler;
import com.solvonex.translator.util.DisplayUtils;
import com.speech.player.VoicePlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * All study state lives in this activity: the scheduler, the action on screen, the test options
 * and the view positions captured after layout. It also handles every click itself through the
 * single onClick switch.
 */
public class CardStudyActivity extends AppCompatActivity implements View.OnClickListener {
    private LanguageRepository languageRepository;
    private Translator voiceApi;
    private Dialog voiceDialog;

    private ProgressBar progressBar;
    private RelativeLayout cardContainer;
    private LinearLayout closeLayout, loadingLayout, contentLayout;

    private FrameLayout frontFrame, backFrame, answerRightLayout;
    private LinearLayout testTextLayout, testImageLayout;
    private TextView frontText, backText, cardFlagText, answerOneText, answerTwoText, answerThreeText,
            nextCardButton, loadFailureText;
    private ImageView frontVoiceButton, backVoiceButton, frontImage, backImage, answerOneImage, answerTwoImage, answerThreeImage;
    private View answerOneMask, answerTwoMask, answerThreeMask;
    private CardView answerOneCard, answerTwoCard, answerThreeCard;

    /**
     * True while the front frame faces the user. flipCard toggles it as soon as the animations
     * start, and renderCard reads it to turn a flipped card back before showing a new action.
     */
    private boolean frontShowing = true;
    /**
     * Holds the cards from the last successful load. It is cleared before each fill, so a retry
     * after a failure does not append a second copy.
     */
    private ArrayList<SwipeCardBean> lessonCards = new ArrayList<>();
    private List<SwipeCardBean> pendingCards = new ArrayList<>();
    /**
     * Options for the current test action, in on-screen order. Positions 0, 1 and 2 map to the
     * first, second and third answer views in onClick, and refreshCard rebuilds the list for each
     * test render.
     */
    private List<SwipeCardBean> testOptions;
    /**
     * Decides which card and which kind of action come next. It is filled once by start in
     * loadLesson and then asked through getCurrent, answerCurrent and markCurrentDone.
     */
    private SwipeCardScheduler studyDeck;
    /**
     * The action on screen. refreshCard and loadLesson refresh it from studyDeck.getCurrent, and
     * the click handlers and image callbacks read it.
     */
    private SwipeCardScheduler.SwipeCardAction currentAction;
    private boolean loaded = false;
    /**
     * attemptCount counts taps on the current test action and goes back to 0 after a correct one.
     * The four positions are captured once after the first layout and drive the answer animation.
     */
    private int attemptCount = 0, answerLeft, answerTop, cardLeft, cardTop;

    private AnimatorSet leftInAnim, rightOutAnim, rightInAnim, leftOutAnim, rightInFastAnim, leftOutFastAnim;
    private AppCompatDialog submitDialog;
    private Typeface typeface;
    private CardListBean cardListBean;
    private Context context;
    /**
     * pendingImageId is the card id whose images are loading, so a bitmap that arrives for any
     * other card is dropped.
     */
    private int deckId, lessonId, pendingImageId, touchSlop;
    /**
     * Reused for local replays: it is reset before each new data source and released in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Language code and text of the last clip that VoiceCallback reported as complete. A match on
     * both lets playVoice replay the saved file instead of calling the service.
     */
    private String lastVoiceLang = "", lastVoiceText = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_study);
        context = this;
        EventTracker.getInstance(this).logEvent("CardStudyActivity", "进入页面");
        // Both ids fall back to 1 when the launching intent carries no extras. They form the
        // request path in loadLesson and the submission in exitStudy.
        deckId = getIntent().getIntExtra("deck_id", 1);
        lessonId = getIntent().getIntExtra("lesson_id", 1);
        languageRepository = new LanguageRepository(context);
        studyDeck = new SwipeCardScheduler();
        voiceApi = new Translator(context);
        initAds();
        // Views are bound before loadLesson so its callbacks find the loading, content and failure
        // views already set.
        bindViews();
        loadLesson();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    private void initAds() {
        // The full-screen ad shows only when the remote value is exactly the string 1. A missing
        // key yields the default 0, so no ad is shown.
        String ad_ctrl = AdHelper.getInstance(this).getConfigValue("card_study_ad_ctrl", "0");
        if ("1".equals(ad_ctrl)) {
            AdHelper.getInstance(this).showFullAd();
        }

    }

    /**
     * Requests the lesson for deckId and lessonId. onStart shows the spinner, onSuccess parses the
     * body and starts the deck, and onFailure swaps the spinner for the tappable retry text.
     */
    private void loadLesson() {
        CardHttpClient.getWithPathAndLog("https://api.example/v1/lessons/id/", deckId + "", lessonId + "", this,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // A response that arrives after the activity has begun finishing is
                        // ignored, so no views are touched on a closing screen.
                        if (context == null || isFinishing()) {
                            return;
                        }
                    Log.e("网络请求",response);
                        // An empty body skips both parsing and every view change below.
                        if (!TextUtils.isEmpty(response)) {
                            // A body that fails to parse, or lacks its data, shows the retry text.
                            try {
                                HttpResponseBean<CardListBean> responseBean = new Gson().fromJson(response, new TypeToken<HttpResponseBean<CardListBean>>() {
                                }.getType());
                                cardListBean = responseBean.getData();
                                lessonCards.clear();
                                lessonCards.addAll(responseBean.getData().getCards());
                            } catch (Exception parseException) {
                                Log.e("exception", "gson parse exception");
                                loadFailureText.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                                return;
                            }
                            // Each card's update runs before start, so the scheduler only ever
                            // receives cards that have gone through it.
                            for (int i = 0; i < lessonCards.size(); i++) {
                                Log.e("数据","bend = "+lessonCards.get(i).toString());
                                lessonCards.get(i).update();
                            }
                            if (lessonCards.size() > 0) {
                                cardContainer.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                                // The scheduler must be filled before getCurrent is read.
                                // The max of 100 means averageRate is used as a percentage.
                                studyDeck.start(cardListBean.getExamine_enabled(), lessonCards);
                                currentAction = studyDeck.getCurrent();
                                progressBar.setMax(100);
                                progressBar.setProgress(studyDeck.averageRate());
                                refreshCard(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int retCode, String msg) {
                        loadFailureText.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onStart() {
                        loadingLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Looks up every view and registers this activity as the click listener. It prepares the
     * animators and the camera distance before any flip can happen, and registers one-shot layout
     * listeners for the positions the answer animation needs.
     */
    private void bindViews() {
        cardContainer = findViewById(R.id.content_card);
        cardContainer.setOnClickListener(this);
        progressBar = findViewById(R.id.pb_card_study_progress);
        closeLayout = findViewById(R.id.ll_card_study_close);
        closeLayout.setOnClickListener(this);
        frontFrame = findViewById(R.id.fl_card_front);
        backFrame = findViewById(R.id.fl_card_back);
        frontText = findViewById(R.id.tv_content_front);
        frontVoiceButton = findViewById(R.id.iv_front_voice);
        frontVoiceButton.setOnClickListener(this);
        frontImage = findViewById(R.id.iv_content_front);
        backText = findViewById(R.id.tv_content_back);
        backVoiceButton = findViewById(R.id.iv_back_voice);
        backVoiceButton.setOnClickListener(this);
        backImage = findViewById(R.id.iv_content_back);
        loadingLayout = findViewById(R.id.ll_progress_loading);
        contentLayout = findViewById(R.id.ll_content);
        loadFailureText = findViewById(R.id.tv_load_failure);
        loadFailureText.setOnClickListener(this);
        answerRightLayout = findViewById(R.id.fl_answer_right);
        nextCardButton = findViewById(R.id.tv_next_card);
        nextCardButton.setOnClickListener(this);
        testTextLayout = findViewById(R.id.ll_test_answer_text);
        answerOneText = findViewById(R.id.tv_answer_one);
        answerOneText.setOnClickListener(this);
        answerTwoText = findViewById(R.id.tv_answer_two);
        answerTwoText.setOnClickListener(this);
        answerThreeText = findViewById(R.id.tv_answer_three);
        answerThreeText.setOnClickListener(this);
        testImageLayout = findViewById(R.id.ll_test_answer_image);
        answerOneImage = findViewById(R.id.iv_answer_one);
        answerOneImage.setOnClickListener(this);
        answerTwoImage = findViewById(R.id.iv_answer_two);
        answerTwoImage.setOnClickListener(this);
        answerThreeImage = findViewById(R.id.iv_answer_three);
        answerThreeImage.setOnClickListener(this);
        answerOneMask = findViewById(R.id.iv_answer_one_mask);
        answerTwoMask = findViewById(R.id.iv_answer_two_mask);
        answerThreeMask = findViewById(R.id.iv_answer_three_mask);
        answerOneCard = findViewById(R.id.cv_answer_one);
        answerTwoCard = findViewById(R.id.cv_answer_two);
        answerThreeCard = findViewById(R.id.cv_answer_three);
        cardFlagText = findViewById(R.id.tv_card_flag);
        cardFlagText.setTypeface(typeface);
        initAnimators();
        initCameraDistance();
        // getLeft and getTop read 0 before layout, so the card position is taken in the first
        // global layout pass. The listener removes itself, so later layouts never overwrite the
        // values.
        cardContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        cardContainer.getViewTreeObserver().
                                removeGlobalOnLayoutListener(this);
                        cardLeft = cardContainer.getLeft();
                        cardTop = cardContainer.getTop();
                    }
                });
        // Same one-shot capture for the answer panel. animateAnswerResult uses cardTop minus
        // answerTop as the vertical distance that moves this panel onto the card.
        answerRightLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                answerRightLayout.getViewTreeObserver().
                        removeGlobalOnLayoutListener(this);
                answerLeft = answerRightLayout.getLeft();
                answerTop = answerRightLayout.getTop();
            }
        });
    }

    /**
     * Set the content and buttons, and render any images.
     */
    private void renderCard(SwipeCardScheduler.SwipeCardAction cardAction) {
        if (context == null || isFinishing()) {
            return;
        }
        // A new action must start on its front, so a card left on its back is turned with the fast
        // animators before its content changes.
        if (!frontShowing) {
            flipToFront();
        }
        SwipeCardBean cardContent = cardAction.getCard();

        // First Side
        if (cardContent.getSides().get(0).getType().equals("text")) {
            frontText.setVisibility(View.VISIBLE);
            frontImage.setVisibility(View.GONE);
            frontText.setText(cardContent.getSides().get(0).getText());
            // A sound value of 0 hides the speaker with INVISIBLE, which keeps its space in the
            // layout. Any other value shows it.
            if (cardContent.getSides().get(0).getSound() == 0) {
                frontVoiceButton.setVisibility(View.INVISIBLE);
            } else {
                frontVoiceButton.setVisibility(View.VISIBLE);
            }
        } else if (cardContent.getSides().get(0).getType().equals("image")) {
            frontText.setVisibility(View.GONE);
            frontVoiceButton.setVisibility(View.GONE);
            frontImage.setVisibility(View.VISIBLE);
            // Records which card's image is loading, so the target below can tell whether the card
            // changed before the bitmap arrived.
            pendingImageId = currentAction.getCardId();
            // The local loading drawable fills the view first. The SimpleTarget then replaces it
            // with setImageBitmap once the real bitmap is ready.
            Glide.with(context).load(R.drawable.glide_loading_small).diskCacheStrategy(DiskCacheStrategy.ALL).into(frontImage);
            Glide.with(context).load(cardContent.getSides().get(0).getUrl()).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                              try {
                                  // only show the image if the card has not changed meanwhile
                                  if (currentAction.getCard() != null
                                          && pendingImageId == currentAction.getCard().getId()) {
                                      frontImage.setImageBitmap(bitmap);
                                  }
                              } catch (Exception exception) {
                              }
                          }
                      });
        }

        // Second Side
        if (cardContent.getSides().get(1).getType().equals("text")) {
            backText.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
            backText.setText(cardContent.getSides().get(1).getText());
            if (cardContent.getSides().get(1).getSound() == 0) {
                backVoiceButton.setVisibility(View.INVISIBLE);
            } else {
                backVoiceButton.setVisibility(View.VISIBLE);
            }
        } else if (cardContent.getSides().get(1).getType().equals("image")) {
            backText.setVisibility(View.GONE);
            backVoiceButton.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
            // Both sides write the same id, because it comes from the same action. A card with two
            // image sides therefore checks both bitmaps against one value.
            pendingImageId = currentAction.getCardId();
            Glide.with(context).load(R.drawable.glide_loading_small).diskCacheStrategy(DiskCacheStrategy.ALL).into(backImage);
            Glide.with(context).load(cardContent.getSides().get(1).getUrl()).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).listener(
                    new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                         Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model,
                                         Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (pendingImageId == currentAction.getCard().getId()) {
                        backImage.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Inflates the six flip animator sets once, for reuse on every flip. Every listener turns off
     * clicks on the card container at start and turns them back on at end. A tap during a flip
     * therefore cannot retarget and restart a set that is still running.
     */
    private void initAnimators() {
        leftInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.to_left_in);
        rightOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.to_right_out);
        rightInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.to_right_in);
        leftOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.to_left_out);
        rightInFastAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.to_right_in_fast);
        leftOutFastAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.to_left_out_fast);
        leftInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cardContainer.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cardContainer.setClickable(false);
            }
        });
        rightOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cardContainer.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cardContainer.setClickable(false);
            }
        });
        rightInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cardContainer.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cardContainer.setClickable(false);
            }
        });
        leftOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cardContainer.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cardContainer.setClickable(false);
            }
        });
        rightInFastAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cardContainer.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cardContainer.setClickable(false);
            }
        });
        leftOutFastAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cardContainer.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cardContainer.setClickable(false);
            }
        });
    }

    /**
     * setCameraDistance affects views rotated about the X or Y axis, and scaling by screen density
     * keeps the perspective alike across screens. For example, a density of 2.0 gives 2.0 × 18000
     * = 36000 pixels for both frames.
     */
    private void initCameraDistance() {
        int distance = 18000;
        float scale = getResources().getDisplayMetrics().density * distance;
        frontFrame.setCameraDistance(scale);
        backFrame.setCameraDistance(scale);
    }

    /**
     * Starts an out animator and an in animator together on the two frames. frontShowing flips
     * right away instead of when the animation ends, so the next tap picks the opposite pair.
     */
    private void flipCard() {
        if (frontShowing) {
            rightOutAnim.setTarget(frontFrame);
            leftInAnim.setTarget(backFrame);
            rightOutAnim.start();
            leftInAnim.start();
            frontShowing = false;
        } else {
            leftOutAnim.setTarget(backFrame);
            rightInAnim.setTarget(frontFrame);
            leftOutAnim.start();
            rightInAnim.start();
            frontShowing = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry path: the failure text gives way to the spinner and the lesson is requested
            // again. A successful load clears lessonCards before refilling it.
            case R.id.tv_load_failure:
                loadFailureText.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadLesson();
                break;
            // Closing goes through exitStudy, which submits progress and finishes only after the
            // server replies with error code 0.
            case R.id.ll_card_study_close:
                exitStudy();
                EventTracker.getInstance(context).logEvent("CardStudyActivity", "点击", "退出页面");
                break;
            case R.id.content_card:
                // Kind 3 test cards do not flip, because they are answered through the option
                // views. Any other kind flips and reveals the next button.
                if (currentAction.getKind() != 3) {
                    flipCard();
                    nextCardButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_next_card:
                // Hiding the test views first keeps old options off screen while
                // refreshCard(false) marks the current action done and renders the next one.
                hideTestViews();
                showNextCard();
                EventTracker.getInstance(context).logEvent("CardStudyActivity", "点击", "下一个卡片");
                break;
            case R.id.tv_answer_one:
                // The index matches the position in testOptions built by refreshCard. INVISIBLE
                // text options and image cards get no touches, so options two and three can only
                // be tapped when they exist.
                handleAnswer(testOptions.get(0).getId(), answerOneText, 0);
                break;
            case R.id.tv_answer_two:
                handleAnswer(testOptions.get(1).getId(), answerTwoText, 1);
                break;
            case R.id.tv_answer_three:
                handleAnswer(testOptions.get(2).getId(), answerThreeText, 2);
                break;
            case R.id.iv_answer_one:
                handleAnswer(testOptions.get(0).getId(), answerOneImage, 0);
                break;
            case R.id.iv_answer_two:
                handleAnswer(testOptions.get(1).getId(), answerTwoImage, 1);
                break;
            case R.id.iv_answer_three:
                handleAnswer(testOptions.get(2).getId(), answerThreeImage, 2);
                break;
            // Each speaker plays its own side, with index 1 for the back and 0 for the front,
            // using that side's language and text.
            case R.id.iv_back_voice:
                EventTracker.getInstance(context).logEvent("CardStudyActivity", "点击", "反面发音按钮");
                playVoice(currentAction.getCard().getSides().get(1).getLang(),currentAction.getCard().getSides().get(1).getText());
                break;
            case R.id.iv_front_voice:
                EventTracker.getInstance(context).logEvent("CardStudyActivity", "点击", "正面发音按钮");
                playVoice(currentAction.getCard().getSides().get(0).getLang(),currentAction.getCard().getSides().get(0).getText());
                break;
        }
    }

    /**
     * Returns all six option views to their unanswered look: tappable, blue text on the answer
     * shape, masks hidden. refreshCard calls it before every render, so marks from an earlier test
     * never carry over to the next.
     */
    private void resetAnswerViews() {
        answerOneText.setClickable(true);
        answerTwoText.setClickable(true);
        answerThreeText.setClickable(true);
        answerOneImage.setClickable(true);
        answerTwoImage.setClickable(true);
        answerThreeImage.setClickable(true);
        answerOneText.setTextColor(getResources().getColor(R.color.color_10a4fa));
        answerTwoText.setTextColor(getResources().getColor(R.color.color_10a4fa));
        answerThreeText.setTextColor(getResources().getColor(R.color.color_10a4fa));
        answerOneText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape));
        answerTwoText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape));
        answerThreeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape));
        answerOneMask.setVisibility(View.GONE);
        answerTwoMask.setVisibility(View.GONE);
        answerThreeMask.setVisibility(View.GONE);

    }

    /**
     * answerCardId is the id of the tapped option's card. A tap counts as correct when it equals the
     * card id of the current action.
     */
    private void handleAnswer(int answerCardId, View view, int answerIndex) {
        // With no current action there is nothing to judge, so the tap is ignored and not counted.
        if (studyDeck.getCurrent() == null) {
            return;
        }
        // Every tap counts, right or wrong, until a correct one resets the count.
        attemptCount++;
        if (studyDeck.getCurrent().getCardId() == answerCardId) {
            if (view instanceof TextView) {
                // On a correct answer the other options are greyed and locked as well, so a tap
                // during the slide-out is not judged against the next action. The chosen option
                // is highlighted.
                answerOneText.setTextColor(getResources().getColor(R.color.color_ccc9c3));
                answerOneText.setClickable(false);
                answerOneText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape_normal));
                answerTwoText.setTextColor(getResources().getColor(R.color.color_ccc9c3));
                answerTwoText.setClickable(false);
                answerTwoText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape_normal));
                answerThreeText.setTextColor(getResources().getColor(R.color.color_ccc9c3));
                answerThreeText.setClickable(false);
                answerThreeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape_normal));
                switch (answerIndex) {
                    case 0:
                        answerOneText.setClickable(false);
                        answerOneText.setTextColor(getResources().getColor(R.color.color_10a4fa));
                        answerOneText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape));
                        break;
                    case 1:
                        answerTwoText.setClickable(false);
                        answerTwoText.setTextColor(getResources().getColor(R.color.color_10a4fa));
                        answerTwoText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape));
                        break;
                    case 2:
                        answerThreeText.setClickable(false);
                        answerThreeText.setTextColor(getResources().getColor(R.color.color_10a4fa));
                        answerThreeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape));
                        break;
                }
            } else if (view instanceof ImageView) {
                // For image options, all three cards are locked and set back to elevation 10. The
                // chosen card then gets the right-answer mask and rises to elevation 16.
                answerOneMask.setVisibility(View.GONE);
                answerOneImage.setClickable(false);
                answerOneCard.setCardElevation(10);
                answerTwoMask.setVisibility(View.GONE);
                answerTwoImage.setClickable(false);
                answerTwoCard.setCardElevation(10);
                answerThreeMask.setVisibility(View.GONE);
                answerThreeImage.setClickable(false);
                answerThreeCard.setCardElevation(10);
                switch (answerIndex) {
                    case 0:
                        answerOneMask.setVisibility(View.VISIBLE);
                        answerOneMask.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_card_answer_shape_right));
                        answerOneImage.setClickable(false);
                        answerOneCard.setCardElevation(16);
                        break;
                    case 1:
                        answerTwoMask.setVisibility(View.VISIBLE);
                        answerTwoMask.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_card_answer_shape_right));
                        answerTwoImage.setClickable(false);
                        answerTwoCard.setCardElevation(16);
                        break;
                    case 2:
                        answerThreeMask.setVisibility(View.VISIBLE);
                        answerThreeMask.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_card_answer_shape_right));
                        answerThreeImage.setClickable(false);
                        answerThreeCard.setCardElevation(16);
                        break;
                }
            }
            // The answer panel and the card are animated out together. The animation's end
            // callback re-renders through refreshCard(true).
            animateAnswerResult(answerRightLayout, cardContainer, currentAction.getKind());
            // An answer counts as right only when the first tap was correct. For example, wrong,
            // wrong, right leaves attemptCount at 3, so answerCurrent(false) is called.
            if (attemptCount == 1) {
                // answerCurrent runs before the animation's end callback calls refreshCard(true).
                // That call does not advance the deck itself, so the card shown next is whatever
                // getCurrent returns after this answer is recorded.
                studyDeck.answerCurrent(true);
            } else {
                studyDeck.answerCurrent(false);
            }
            attemptCount = 0;
        } else {
            // A wrong tap greys and locks only the chosen option and unlocks the others, so the
            // learner can keep trying on the same action.
            if (view instanceof TextView) {
                answerOneText.setTextColor(getResources().getColor(R.color.color_10a4fa));
                answerOneText.setClickable(true);
                answerOneText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape));
                answerTwoText.setTextColor(getResources().getColor(R.color.color_10a4fa));
                answerTwoText.setClickable(true);
                answerTwoText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape));
                answerThreeText.setTextColor(getResources().getColor(R.color.color_10a4fa));
                answerThreeText.setClickable(true);
                answerThreeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape));
                switch (answerIndex) {
                    case 0:
                        answerOneText.setClickable(false);
                        answerOneText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape_normal));
                        answerOneText.setTextColor(getResources().getColor(R.color.color_ccc9c3));
                        break;
                    case 1:
                        answerTwoText.setClickable(false);
                        answerTwoText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape_normal));
                        answerTwoText.setTextColor(getResources().getColor(R.color.color_ccc9c3));
                        break;
                    case 2:
                        answerThreeText.setClickable(false);
                        answerThreeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_answer_shape_normal));
                        answerThreeText.setTextColor(getResources().getColor(R.color.color_ccc9c3));
                        break;
                }
            } else if (view instanceof ImageView) {
                // Image options show the error mask and the raised elevation on the chosen card
                // only. The other two stay tappable.
                answerOneMask.setVisibility(View.GONE);
                answerOneImage.setClickable(true);
                answerOneCard.setCardElevation(10);
                answerTwoMask.setVisibility(View.GONE);
                answerTwoImage.setClickable(true);
                answerTwoCard.setCardElevation(10);
                answerThreeMask.setVisibility(View.GONE);
                answerThreeImage.setClickable(true);
                answerThreeCard.setCardElevation(10);
                switch (answerIndex) {
                    case 0:
                        answerOneMask.setVisibility(View.VISIBLE);
                        answerOneMask.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_card_answer_shape_error));
                        answerOneImage.setClickable(false);
                        answerOneCard.setCardElevation(16);
                        break;
                    case 1:
                        answerTwoMask.setVisibility(View.VISIBLE);
                        answerTwoMask.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_card_answer_shape_error));
                        answerTwoImage.setClickable(false);
                        answerTwoCard.setCardElevation(16);
                        break;
                    case 2:
                        answerThreeMask.setVisibility(View.VISIBLE);
                        answerThreeMask.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_card_answer_shape_error));
                        answerThreeImage.setClickable(false);
                        answerThreeCard.setCardElevation(16);
                        break;
                }
            }
            // The card shakes and the bar is redrawn. The deck receives no result for this action
            // until a correct tap.
            shakeView(cardContainer);
            progressBar.setProgress(studyDeck.averageRate());
        }
    }

    /**
     * Returns the correct card plus up to two other lesson cards, then reorders them with two
     * random swaps.
     */
    private List<SwipeCardBean> buildChoices(SwipeCardBean correctCard) {
        Random random = new Random();
        List<SwipeCardBean> cardList = new ArrayList<>();
        List<Integer> randomList = new ArrayList<>();
        cardList.add(correctCard);
        int i = 0;
        int count = 0;
        // Draws random indexes and keeps the distinct ones whose card id differs from the correct
        // card's id. It stops after two are kept or after 100 draws. A lesson with a single card
        // keeps none, so the list holds only the correct card.
        while (randomList.size() < 2 && count < 100) {
            i = random.nextInt(cardListBean.getCards().size());
            if (!randomList.contains(i) && cardListBean.getCards().get(i).getId() != correctCard.getId()) {
                randomList.add(i);
            }
            count++;
        }
        // Sorting makes the order of the other options depend on which indexes were drawn, not on
        // the order they were drawn in.
        Collections.sort(randomList);
        for (int index : randomList) {
            cardList.add(cardListBean.getCards().get(index));
        }
        // nextInt(10) > 3 holds for 4 to 9, six of ten values, so positions 0 and 1 swap 60% of
        // the time. The second check holds for 6 to 9, so it fires 40% of the time. Starting from
        // [C, A, B], the correct card C ends at index 0 with chance 0.4, at index 1 with 0.6 × 0.6
        // = 0.36, and at index 2 with 0.6 × 0.4 = 0.24.
        if (random.nextInt(10) > 3) {
            if (cardList.size() >= 2) {
                SwipeCardBean tempCard = cardList.get(1);
                cardList.set(1, cardList.get(0));
                cardList.set(0, tempCard);
            }
        }
        if (random.nextInt(10) > 5) {
            // The size check skips this swap when only one other card was found.
            if (cardList.size() >= 3) {
                SwipeCardBean tempCard = cardList.get(2);
                cardList.set(2, cardList.get(1));
                cardList.set(1, tempCard);
            }
        }
        return cardList;
    }

    /**
     * Hides both option panels and the next button. refreshCard re-shows only the panel that
     * matches the next test action's back side.
     */
    private void hideTestViews() {
        testTextLayout.setVisibility(View.GONE);
        testImageLayout.setVisibility(View.GONE);
        nextCardButton.setVisibility(View.GONE);

    }

    /**
     * keepCurrent == false advances the deck first; true re-renders the current action as it is. Kind 1
     * is labelled new, 2 review and 3 test. Kind 4 hides the card and opens the finish dialog. Any
     * other kind renders nothing.
     */
    private void refreshCard(boolean keepCurrent) {
        // Option marks are cleared before the deck moves on, so every render starts unanswered.
        resetAnswerViews();
        if (!keepCurrent) {
            studyDeck.markCurrentDone();
        }
        currentAction = studyDeck.getCurrent();
        progressBar.setProgress(studyDeck.averageRate());
        // render the card
        switch (currentAction.getKind()) {
            case 1:
                renderCard(currentAction);
                cardFlagText.setText(getString(R.string.home_new));
                break;
            case 2:
                cardFlagText.setText(R.string.review);
                renderCard(currentAction);
                break;
            case 3:
                renderCard(currentAction);
                cardFlagText.setText(R.string.test);
                // Options are rebuilt on each test render, and their order fixes which card each
                // option view stands for in onClick.
                testOptions = buildChoices(currentAction.getCard());
                // The back side's type picks the panel: text options show each option's back text,
                // image options load each back URL. Slots beyond the list size become INVISIBLE,
                // keeping the layout's spacing with fewer choices.
                if (currentAction.getCard().getSides().get(1).getType().equals("text")) {
                    testTextLayout.setVisibility(View.VISIBLE);
                    answerOneText.setText(testOptions.get(0).getSides().get(1).getText());
                    if (testOptions.size() >= 2) {
                        answerTwoText.setText(testOptions.get(1).getSides().get(1).getText());
                        answerTwoText.setVisibility(View.VISIBLE);
                    } else {
                        answerTwoText.setVisibility(View.INVISIBLE);
                    }
                    if (testOptions.size() >= 3) {
                        answerThreeText.setText(testOptions.get(2).getSides().get(1).getText());
                        answerThreeText.setVisibility(View.VISIBLE);
                    } else {
                        answerThreeText.setVisibility(View.INVISIBLE);
                    }
                } else if (currentAction.getCard().getSides().get(1).getType().equals("image")) {
                    testImageLayout.setVisibility(View.VISIBLE);
                    Glide.with(context).load(testOptions.get(0).getSides().get(1).getUrl()).asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(answerOneImage);
                    if (testOptions.size() >= 2) {
                        Glide.with(context).load(testOptions.get(1).getSides().get(1).getUrl()).asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(answerTwoImage);
                        answerTwoCard.setVisibility(View.VISIBLE);
                    } else {
                        answerTwoCard.setVisibility(View.INVISIBLE);
                    }
                    if (testOptions.size() >= 3) {
                        Glide.with(context).load(testOptions.get(2).getSides().get(1).getUrl()).asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(answerThreeImage);
                        answerThreeCard.setVisibility(View.VISIBLE);
                    } else {
                        answerThreeCard.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Kind 4 ends the lesson. The card is hidden, and the finish dialog leads to
            // exitStudy.
            case 4:
                cardFlagText.setText("");
                cardContainer.setVisibility(View.INVISIBLE);
                showFinishDialog();
                break;
            default:
                break;
        }
    }

    private void showNextCard() {
        // Advances past the current action; only the next button calls this.
        refreshCard(false);
    }

    /**
     * Set frontShowing state back to front.
     **/
    private void flipToFront() {
        // Uses the fast pair, so turning back is quick when a new card replaces a flipped one.
        leftOutFastAnim.setTarget(backFrame);
        rightInFastAnim.setTarget(frontFrame);
        leftOutFastAnim.start();
        rightInFastAnim.start();
        frontShowing = true;
    }

    private void showFinishDialog() {
        // Not cancelable, so the only way out is the confirm button, which submits through
        // exitStudy before closing the dialog.
        final AppCompatDialog dialog = new AppCompatDialog(context, R.style.dialog);
        dialog.setCancelable(false);
        View contentView = View.inflate(context, R.layout.study_finish_dialog, null);
        dialog.setContentView(contentView);
        View btnConfirm = contentView.findViewById(R.id.tv_ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitStudy();
                dialog.cancel();
            }
        });
        DisplayUtils.getScreenHeight(context);
        int width = DisplayUtils.getScreenWidth(context);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Multiplying before dividing keeps integer precision. A 1080-pixel-wide screen gives
            // 8640 / 10 = 864 pixels.
            lp.width = 8 * width / 10;
            lp.gravity = Gravity.CENTER;
        }
        dialog.show();
    }

    /**
     * A language that toServiceCode maps to an empty value opens the not-supported dialog
     * instead of playing.
     */
    private void playVoice(String language,String text) {
        EventTracker.getInstance(context).logEvent("CardStudyActivity", "发音", "语音朗读");
        // The card's language is mapped to the code the voice service expects. An empty result
        // means speech is not offered for it.
        String voiceLang = languageRepository.toServiceCode(language);
        if (!TextUtils.isEmpty(voiceLang)) {
            // The playing dialog opens before either path. Completion, errors and service
            // callbacks all close it through dismissVoiceDialog.
            showVoiceDialog();
            // A repeat of the last completed clip replays voice.wav from external storage without
            // calling the service again. If the file is gone, the service is called as for a new
            // request.
            if (voiceLang.equals(lastVoiceLang) && text.equals(lastVoiceText)) {
                Log.i("CardStudyActivity", "canPlayVoiceYouPlay: ");
                File path = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
                if (path.exists()) {
                    Log.i("CardStudyActivity", "canPlayVoiceYouPlay: file");
                    try {
                        // reset returns the reused player to its idle state, so a new data source
                        // can be set after an earlier playback.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path.getAbsolutePath());
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(final MediaPlayer mp) {
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        dismissVoiceDialog();
                                    }
                                });
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                dismissVoiceDialog();
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not go on to call the completion listener.
                                return true;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        dismissVoiceDialog();
                    }
                } else {
                    Log.i("CardStudyActivity", "canPlayVoiceYouPlay: nofile");
                    // Stage 0 asks the first voice service. VoiceCallback moves to stage 1 if that
                    // request fails.
                    voiceApi.playVoice("", voiceLang, text, 0, new VoiceCallback("", voiceLang, text, 0));
                }
            } else {
                Log.i("CardStudyActivity", "canPlayVoiceYouPlay: nohistory");
                voiceApi.playVoice("", voiceLang, text, 0, new VoiceCallback("", voiceLang, text, 0));
            }
        } else {
            showNoSupportDialog();
        }
    }

    /**
     * A new dialog is created on every call. Both sizes are MATCH_PARENT, so the layout fills the
     * dialog window.
     */
    private void showVoiceDialog() {
        // The previous dialog reference is replaced, so dismissVoiceDialog and onDestroy only
        // reach the latest one.
        voiceDialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_big_play_voice, null);
        voiceDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView view = (ImageView) layout.findViewById(R.id.ib_play_sound);
        view.setImageResource(R.drawable.animator_play_voice);
        AnimationDrawable drawable = (AnimationDrawable) view.getDrawable();
        // The animation-list drawable loops until the dialog closes.
        drawable.setOneShot(false);
        drawable.start();
        voiceDialog.setCancelable(true);
        // Both cancel and dismiss stop VoicePlayer, so closing the dialog by back press or through
        // dismissVoiceDialog ends playback alike.
        voiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                VoicePlayer.getInstance().stop();
            }
        });
        voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                VoicePlayer.getInstance().stop();
            }
        });
        voiceDialog.show();
    }

    /**
     * Retries with the second voice service when the first one fails.
     */
    private class VoiceCallback implements VoiceListener {

        /**
         * source, lang, text and stage are handed unchanged to the retry, so the second service is
         * asked for the same clip.
         */
        private String lang;
        private String source;
        private String text;
        private int stage;

        public VoiceCallback(String source, String lang, String text, int stage) {
            this.stage = stage;
            this.source = source;
            this.lang = lang;
            this.text = text;
        }

        @Override
        public void onPlaybackFailed() {
            // A stage 0 failure moves to stage 1 and retries with a new callback at that stage. A
            // stage 1 failure ends the attempt and closes the dialog, and any other stage does
            // nothing.
            if (stage == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_TextTranslate", "Google", "调用失败");
                stage = 1;
                voiceApi.playVoice(source, lang, text, stage, new VoiceCallback(source, lang, text, stage));
            } else if (stage == 1) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_TextTranslate", "Microsoft", "调用失败");
                dismissVoiceDialog();
            }
        }

        @Override
        public void onPlaybackComplete(String lang, String text, MediaPlayer player) {
            if (stage == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_TextTranslate", "Google", "调用成功");
            } else {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_TextTranslate", "Google", "调用成功");
            }
            // The lang and text stored are the ones the service reports, which shadow the fields
            // of the same names. Storing them only on success is what opens the replay path in
            // playVoice for the next identical request.
            lastVoiceLang = lang;
            lastVoiceText = text;
            dismissVoiceDialog();
        }
    }

    /**
     * Shown when the card's language has no voice code. Its only button dismisses it.
     */
    private void showNoSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.no_support_voice_tip);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void dismissVoiceDialog() {
        // Checks finishing and showing state, so a late playback callback does nothing on a
        // closing activity or a dialog already gone.
        if (!isFinishing() && voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.dismiss();
        }
    }

    private void exitStudy() {
        // Posts the deck's cards for this deck and lesson. submitDialog is created in onStart, so
        // onStart has to run before onSuccess and onFinish can use it.
        CardHttpClient.postSwipeCards("https://api.example/v1/lessons/id/", deckId, lessonId + "", studyDeck.getCards(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        Log.e("网络请求", response);
                        HttpResponseBean bean = new Gson().fromJson(response, new TypeToken<HttpResponseBean<ArrayList<String>>>() {
                        }.getType());
                        // Only error code 0 closes the activity. Any other code, or onFailure,
                        // leaves the learner on the page once onFinish hides the dialog.
                        if (bean.getErr_code() == 0) {
                            submitDialog.cancel();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int retCode, String msg) {
                    }

                    @Override
                    public void onFinish() {
                        submitDialog.cancel();
                    }

                    @Override
                    public void onStart() {
                        showSubmitDialog();
                    }
                });
    }

    private void showSubmitDialog() {
        // A new non-cancelable dialog is assigned each time, sized to 80% of the screen width like
        // the finish dialog. The same integer math applies.
        submitDialog = new AppCompatDialog(context, R.style.dialog);
        submitDialog.setCancelable(false);
        View contentView = View.inflate(context, R.layout.submit_data_loading_dialog, null);
        submitDialog.setContentView(contentView);
        DisplayUtils.getScreenHeight(context);
        int width = DisplayUtils.getScreenWidth(context);
        Window window = submitDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = 8 * width / 10;
            lp.gravity = Gravity.CENTER;
        }
        submitDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly. It submits progress through exitStudy, which finishes on
        // success.
        exitStudy();
    }

    /**
     * Chains a correct-answer animation. The answer panel drops onto the card, then both rotate
     * out. Next both slide off to the left while rotating back, and finally both snap home in 10
     * ms. Each step starts from the end listener of the one before.
     */
    public void animateAnswerResult(final View answerView, View cardView, final int cardKind) {
        final ObjectAnimator cardTransXIn = ObjectAnimator.ofFloat(cardView,
                "translationX", -(cardLeft + cardContainer.getWidth()), 0);
        cardTransXIn.setDuration(10);
        final ObjectAnimator answerTranXIn = ObjectAnimator.ofFloat(answerView,
                "translationX", -(cardLeft + cardContainer.getWidth()), 0);
        final ObjectAnimator answerTranYIn = ObjectAnimator.ofFloat(answerView,
                "translationY", -(cardTop - answerTop), 0);
        answerTranXIn.setDuration(10);
        answerTranYIn.setDuration(10);
        final ObjectAnimator answerTranXOut = ObjectAnimator.ofFloat(answerView, "translationX", 0,
                -(cardLeft + cardContainer.getWidth()));
        answerTranXOut.setDuration(300);
        final ObjectAnimator cardTranXOut = ObjectAnimator.ofFloat(cardView,
                "translationX", 0, -(cardLeft + cardContainer.getWidth()));
        cardTranXOut.setDuration(300);
        // When the slide-out ends, both views return to translation 0 over 10 ms, ready for the
        // next card.
        cardTranXOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cardTransXIn.start();
                answerTranXIn.start();
                answerTranYIn.start();
                if (cardKind == 4) {
                    cardContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
        final ObjectAnimator answerRotationOut = ObjectAnimator.ofFloat(answerView, "rotation", 0, 30);
        final ObjectAnimator cardRotationOut = ObjectAnimator.ofFloat(cardView, "rotation", 0, 30);
        final ObjectAnimator answerRotationIn = ObjectAnimator.ofFloat(answerView, "rotation", 30, 0);
        final ObjectAnimator cardRotationIn = ObjectAnimator.ofFloat(cardView, "rotation", 30, 0);
        answerRotationOut.setDuration(300);
        cardRotationOut.setDuration(300);
        answerRotationIn.setDuration(300);
        cardRotationIn.setDuration(300);
        // After the rotation out, the slide-out starts together with the rotation back to 0, so
        // both views are upright by the time they snap back.
        answerRotationOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                answerTranXOut.start();
                cardTranXOut.start();
                answerRotationIn.start();
                cardRotationIn.start();
            }
        });
        // First step: moves the answer panel by cardTop minus answerTop to cover the card, for
        // example -700 pixels in the example above. No duration is set, so the ObjectAnimator
        // default of 300 ms applies.
        ObjectAnimator answerTransYOut = ObjectAnimator.ofFloat(answerView,
                "translationY", 0, cardTop - answerTop);
        answerTransYOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                answerRotationOut.start();
                cardRotationOut.start();
                // The next action renders as the rotation begins, so the card container carries
                // the new content through the rest of the chain.
                hideTestViews();
                refreshCard(true);
            }
        });
        answerTransYOut.start();
    }


    private void shakeView(View view) {
        // Jolts the view 30 pixels each way, twice, over 300 ms and ends at 0, so no offset is
        // left behind.
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX",
                0, -30, 30, -30, 30, 0);
        shake.setDuration(300);
        shake.start();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is cancelled before the window goes away. Through its cancel
        // listener this also stops VoicePlayer.
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.cancel();
        }
        // Released once here. After this call the player cannot be used again.
        mediaPlayer.release();
        super.onDestroy();
    }
}
