/*
 * Runs the text translation page. Typed input is either previewed live after a short pause or
 * translated on demand, and the result is shown with favorite, copy, share, full-screen and
 * read-aloud actions while a Wiktionary extract is fetched alongside. Failed translations walk a
 * provider fallback chain through onTranslateFailed, and each retry keeps the preview or
 * full-result mode it started in. Other screens steer the page through EventBus events for
 * language changes, resets, copied words and pushed messages. All asynchronous callbacks share the
 * skipRealTime flag, so results that arrive after the page has gone back to its history view are
 * dropped.
 */
package com.solvonex.translator.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.solvonex.translator.App;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.adapter.HistoryAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.TranslateCallback;
import com.solvonex.translator.api.Translator;
import com.solvonex.translator.api.VoiceListener;
import com.solvonex.translator.cardstudy.activities.FlashListActivity;
import com.solvonex.translator.cardstudy.apater.HomeCardAdapter;
import com.solvonex.translator.cardstudy.bean.HomeCardBean;
import com.solvonex.translator.cardstudy.bean.HttpResponseBean;
import com.solvonex.translator.cardstudy.http.CardHttpClient;
import com.solvonex.translator.cardstudy.http.HttpCallback;
import com.solvonex.translator.customtabs.CustomTabsFallback;
import com.solvonex.translator.customtabs.CustomTabsHelper;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.CopyWordsEvent;
import com.solvonex.translator.model.DictionaryBean;
import com.solvonex.translator.model.NotebookMarkItem;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.model.ResetTextPageEvent;
import com.solvonex.translator.model.SwitchLanguageEvent;
import com.solvonex.translator.ui.activity.FullScreenActivity;
import com.solvonex.translator.util.AdUtils;
import com.solvonex.translator.util.AppPrefs;
import com.solvonex.translator.util.DensityUtil;
import com.solvonex.translator.util.NetworkUtils;
import com.solvonex.translator.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The value 0 passed to the history store and language repository, and matched against event
 * pages, is the page key this fragment uses throughout.
 */
public class TextTranslateFragment extends Fragment {

    private FrameLayout backgroundLayout;
    private Button translateButton;
    private ImageButton voiceButton;
    private ImageButton clearButton;
    private ImageButton translateGoButton;
    private ProgressBar inputProgress;
    private ProgressBar resultProgress;
    private RecyclerView historyRecycler;
    private LinearLayout resultCard;
    private WebView dictionaryWebView;
    private CardView dictionaryCard;
    private EditText inputEdit;
    private ProgressBar dictionaryProgress;
    private TextView resultText;
    private RelativeLayout resultLayout;
    private ImageButton translateVoiceButton;
    private ImageButton resultVoiceButton;
    private TextView resultTextView;
    private ImageButton collectButton;
    private ImageView bigPlayIcon;
    private TextView dictionaryTip;
    private ImageView googleFlag;
    /**
     * Log tag for the playback paths in playVoice.
     */
    public static String VOICE = "voice";
    /**
     * Counts read-aloud requests. checkVoiceAd and showVoiceAd compare it with an interval, and
     * they step it back by one when no ad was loaded, so the next play retries the same slot.
     */
    int playCount = 0;
    /**
     * Rebuilt on every showVoiceDialog call. onStop, onVoicePlayed and a failed final playback
     * dismiss whichever dialog it currently holds.
     */
    private Dialog voiceDialog;

    //首页卡片
    private LinearLayout cardStudyLayout;
    private TextView rotateOneText;
    private TextView rotateHotText;
    private TextView rotateNewText;
    private ImageView homeCardOneImage;
    private ImageView homeCardTwoImage;
    private ImageView homeCardThreeImage;
    private ProgressBar homeProgressOne;
    private ProgressBar homeProgressTwo;
    private ProgressBar homeProgressThree;
    private TextView homeCardDescOne;
    private TextView homeCardDescTwo;
    private TextView homeCardDescThree;
    private GridView homeCardGrid;
    private HomeCardAdapter homeCardAdapter;


    private LanguageRepository languageRepository;
    private Translator translator;
    private Handler handler;
    /**
     * Placeholder list item that Wiktionary uses for an untranslated definition; fetchDictionary
     * cuts it out of the extract before display.
     */
    private String emptyDefinitionHtml = "<li><i>This term needs a translation to English. Please help out and <b>add a translation</b>, then remove the text <code>{{rfdef}}</code>.</i></li>";
    /**
     * Reads fromLanguage, toLanguage and inputText when it runs, not when it is posted, so a
     * preview that fires 500 ms after the last keystroke uses the latest text and pair.
     * afterTextChanged removes it before each repost, which turns it into a debounce.
     */
    private Runnable delayedTranslateTask = new Runnable() {

        @Override
        public void run() {
            translateRealTime(fromLanguage, toLanguage, inputText.trim());
        }
    };
    private Context context;
    private String fromLanguage;
    private String toLanguage;
    private HistoryDatabase historyStore;
    /**
     * Trimmed copy of the input, kept current by afterTextChanged.
     */
    private String inputText = "";
    /**
     * Upper bound, in characters of trimmed input, for on-demand translation; longer input gets
     * the too-long dialog instead. Set from remote config in onCreate, default 25.
     */
    private int maxTextLength = 0;
    /**
     * Longest trimmed input, in characters, that still gets a live preview; default 6.
     */
    private int realTimeMaxLength = 0;
    /**
     * Every how many on-demand translations translateManually makes the full-screen ad call;
     * default 3.
     */
    private int fullScreenAdInterval = 0;
    /**
     * Starts at 1 and rises by one per on-demand translation; maybeShowFullScreenAd steps it back
     * when no ad is ready.
     */
    private int clickCount = 1;
    /**
     * 0x00 means not starred and 0x01 means starred; showResult reads it from the history store
     * and toggleFavorite flips it.
     */
    private int favoriteState;
    // Set by a pushed "translate and star": the item is starred once its translation is shown.
    private boolean favoriteOnResult;
    private List<NotebookMarkItem> historyItems;
    private HistoryAdapter historyAdapter;
    //是不是跳过实时翻译
    private boolean skipRealTime = false;
    /**
     * Remote "translate_ad_ctrl" value; only "1" makes the bottom ad area visible on the input and
     * history views.
     */
    private String translateAdCtrl;

    private List<HomeCardBean> homeCards = new ArrayList<>();
    private FrameLayout bottomAdLayout;
    private FrameLayout resultBottomAdLayout;
    /**
     * Language and text stored by the last successful VoicePlayCallback. playVoice replays the
     * cached file only when both match the new request.
     */
    private String lastVoiceLang = "";
    private String lastVoiceText = "";
    /**
     * One player for the fragment's whole life. It is reset before each cached replay and released
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();


    public TextTranslateFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is already set here, because onAttach runs before onCreate. The stored pair for
        // page 0 seeds the source and target codes.
        historyStore = HistoryDatabase.getInstance(context);
        ContentValues languagePair = historyStore.getLanguagePair(0);
        fromLanguage = languagePair.getAsString("origin");
        toLanguage = languagePair.getAsString("target");
        languageRepository = new LanguageRepository(context);
        translator = new Translator(context);

        // Each config value is parsed only when it is non-empty, so an empty string leaves its
        // field at 0.
        String text_translate = AdHelper.getInstance(context).getConfigValue("text_translate", "25");
        if (!TextUtils.isEmpty(text_translate))
            maxTextLength = Integer.parseInt(text_translate);

        String real_time_translate = AdHelper.getInstance(context).getConfigValue("real_time_translate", "6");
        if (!TextUtils.isEmpty(real_time_translate))
            realTimeMaxLength = Integer.parseInt(real_time_translate);

        String red_arrow = AdHelper.getInstance(context).getConfigValue("red_arrow", "3");
        if (!TextUtils.isEmpty(red_arrow)) {
            fullScreenAdInterval = Integer.parseInt(red_arrow);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_translate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made with each view: onDestroyView drops it.
        handler = new Handler();
        initViews(view);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept in a field because onCreate and the many callbacks use it instead of getContext().
        this.context = context;

    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids EventBus's error for registering the same subscriber twice
        // when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        dismissDialog(voiceDialog);
        // While the page is stopped, no event reaches it. removeAllStickyEvents clears every
        // sticky event on the default bus, so a sticky PushMessageBean or CopyWordsEvent is not
        // delivered a second time on the next onStart.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseLanguageMessageEvent(ChooseLanguageEvent chooseLanguageEvent) {
        // Events for any page other than 0 are ignored.
        if (chooseLanguageEvent.getPage() == 0) {
            onLanguageChosen(chooseLanguageEvent);
        }

    }

    //隐藏结果
    private void hideResultViews() {
        // Hides the live-preview area under the input and empties its text; the go button is
        // hidden as well.
        resultLayout.setVisibility(View.GONE);
        translateVoiceButton.setVisibility(View.GONE);
        resultText.setText("");
        translateGoButton.setVisibility(View.GONE);
    }

    //显示播放结果
    private void showTranslateVoice() {
        // Shows the preview area and its read-aloud button before the debounced request fires, and
        // keeps the go button hidden.
        resultLayout.setVisibility(View.VISIBLE);
        translateVoiceButton.setVisibility(View.VISIBLE);
        translateGoButton.setVisibility(View.GONE);
    }

    /**
     * Hides only the preview area and leaves the full result card as it is.
     */
    private void clearResult() {

        resultLayout.setVisibility(View.GONE);
        resultText.setText("");
    }


    /**
     * Position 0 is the source slot and only stores the code. Position 1 is the target slot, and
     * when the box holds text it re-translates that text at once. Example: with the default
     * maxTextLength of 25, a 20-character input is translated into the new target, while a
     * 30-character input opens the too-long dialog.
     */
    public void onLanguageChosen(ChooseLanguageEvent languageChosen) {
        int position = languageChosen.getPosition();
        if (position == 0) {
            fromLanguage = languageChosen.getBean().getShorthand();

        } else if (position == 1) {
            toLanguage = languageChosen.getBean().getShorthand();
            String input = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(input)) {
                EventTracker.getInstance(context).logEvent("API_TEXT_手动", languageRepository.languageNameFor(0, fromLanguage), input);
                if (input.length() <= maxTextLength) {
                    // Clears the old preview before the new request starts.
                    clearResult();
                    translateText(fromLanguage, toLanguage, input);
                } else {
                    showTextTooLongDialog();
                }
            }


        }

    }


    /**
     * Informational only: nothing is translated and the input stays in place.
     */
    private void showTextTooLongDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.notification));
        builder.setMessage(getResources().getString(R.string.cannot_translate));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }


    private void initViews(View view) {
        // initHomeCards must run first, because the success callback of loadHomeCards notifies the
        // adapter that initHomeCards creates.
        initHomeCards(view);
        loadHomeCards();
        bottomAdLayout = (FrameLayout) view.findViewById(R.id.fl_translator_bottom_ad);
        resultBottomAdLayout = (FrameLayout) view.findViewById(R.id.fl_translator_result_bottom_ad);
        translateAdCtrl = AdHelper.getInstance(context).getConfigValue("translate_ad_ctrl", "0");

        Log.e("ad switch", "translate_ad_ctrl = " + translateAdCtrl);
        // Native ad slot 3 is loaded whatever translate_ad_ctrl says; that switch only controls
        // whether the bottom area is shown.
        AdHelper.getInstance(context).loadNativeAd(3);
        if ("1".equals(translateAdCtrl)) {
            bottomAdLayout.setVisibility(View.VISIBLE);
        }

        cardStudyLayout = (LinearLayout) view.findViewById(R.id.ll_card_study);
        cardStudyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FlashListActivity.class);
                startActivity(intent);
            }
        });

        backgroundLayout = (FrameLayout) view.findViewById(R.id.fl_background);
        translateButton = (Button) view.findViewById(R.id.btn_translate);
        bigPlayIcon = (ImageView) view.findViewById(R.id.iv_big_play);

        // The text button and the arrow button share goClickListener.
        translateButton.setOnClickListener(goClickListener);
        translateGoButton = (ImageButton) view.findViewById(R.id.ib_main_translate_go);
        translateGoButton.setOnClickListener(goClickListener);
        voiceButton = (ImageButton) view.findViewById(R.id.ib_main_voice);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the input aloud in the source language.
                playVoice(fromLanguage, voiceButton, inputEdit.getText().toString().trim());
            }
        });
        clearButton = (ImageButton) view.findViewById(R.id.ib_main_clear);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetPage empties the box, which also fires afterTextChanged with empty text.
                resetPage();
                EventTracker.getInstance(context).logEvent("MainAcivity_Text", "Text_Translate", "取消文字");
            }
        });
        inputEdit = (EditText) view.findViewById(R.id.et_main_input);
        inputEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the box brings back the cursor, shows the translate button and hides
                // the history list.
                inputEdit.setCursorVisible(true);
                translateButton.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);
            }
        });

        resultText = (TextView) view.findViewById(R.id.tv_text_translate_result);

        resultLayout = (RelativeLayout) view.findViewById(R.id.rl_text_translate_result);
        resultLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview area runs the same on-demand translation as the go buttons,
                // taking the special-config path when that config is set.
                if (!translateIfConfigured()) {
                    translateManually();
                }
            }
        });

        dictionaryCard = (CardView) view.findViewById(R.id.cv_text_translate_dictionary);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit re-enables the callbacks that skipRealTime had silenced.
                skipRealTime = false;
                inputText = s.toString().trim();

                // Every edit first hides the result and dictionary cards, so code that sets text
                // and then shows a result must call showResult after setText.
                resultCard.setVisibility(View.GONE);
                if ("1".equals(translateAdCtrl)) {
                    bottomAdLayout.setVisibility(View.VISIBLE);
                }
                dictionaryCard.setVisibility(View.GONE);
                if (inputText.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.VISIBLE);
                    // The reset-page preference follows whether the box holds text: true here, and
                    // false when the box is emptied.
                    AppPrefs.setResetPage(true);
                    if (AppPrefs.isRealTimeTranslate()) {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
                        } else {
                            // The preview choice depends on trimmed length; with realTimeMaxLength
                            // 6: "hi" (2) hides the preview, "hello" (5) shows it and schedules a
                            // request 500 ms later, and "goodbye" (7) cancels any pending request
                            // and hides it. So only lengths 3 to 6 get a preview.
                            if (inputText.length() <= 2) {
                                hideResultViews();
                            } else if (inputText.length() <= realTimeMaxLength) {
                                showTranslateVoice();
                                // The handler is null after onDestroyView, so no preview is
                                // scheduled then.
                                if (handler != null) {
                                    handler.removeCallbacks(delayedTranslateTask);
                                    handler.postDelayed(delayedTranslateTask, 500);
                                }
                            } else {
                                if (handler != null) {
                                    handler.removeCallbacks(delayedTranslateTask);
                                }
                                hideResultViews();
                            }
                        }
                    } else {
                        hideResultViews();
                    }

                } else {
                    // An empty box returns the page to the history view, which also sets
                    // skipRealTime.
                    showHistory();
                    AppPrefs.setResetPage(false);
                }

            }
        });

        //translateVoice
        translateVoiceButton = (ImageButton) view.findViewById(R.id.ib_main_translate_voice);
        translateVoiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the speaker animation on the preview's button before requesting playback
                // of the preview text.
                translateVoiceButton.setImageResource(R.drawable.animator_play_voice);
                AnimationDrawable animationDrawable = (AnimationDrawable) translateVoiceButton.getDrawable();
                animationDrawable.start();
                playVoice(toLanguage, translateVoiceButton, resultText.getText().toString().trim());
            }
        });
        //result
        resultCard = (LinearLayout) view.findViewById(R.id.cv_main_translate_result);
        googleFlag = (ImageView) view.findViewById(R.id.iv_item_translate_google_flag);
        resultVoiceButton = (ImageButton) view.findViewById(R.id.ib_item_translate_result_play_voice);

        resultVoiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button reads the full result from the result card, not the preview text.
                playVoice(toLanguage, resultVoiceButton, resultTextView.getText().toString().trim());
            }
        });
        ImageButton fullScreenBtn = (ImageButton) view.findViewById(R.id.ib_item_translate_result_full_screen);
        fullScreenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullScreen();
            }
        });
        ImageButton copyButton = (ImageButton) view.findViewById(R.id.ib_item_translate_result_copy);
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyResult();
            }
        });

        ImageButton shareButton = (ImageButton) view.findViewById(R.id.ib_item_translate_result_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });

        collectButton = (ImageButton) view.findViewById(R.id.ib_item_translate_result_collect);
        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
                EventTracker.getInstance(context).logEvent("Text翻译页面", "点击收藏图标");
            }
        });

        resultTextView = (TextView) view.findViewById(R.id.tv_item_translate_result);
        inputProgress = (ProgressBar) view.findViewById(R.id.progress_bar_main_input);
        resultProgress = (ProgressBar) view.findViewById(R.id.progress_bar_translate_result);
        dictionaryProgress = (ProgressBar) view.findViewById(R.id.progress_bar_translate_dictionary_result);
        historyRecycler = (RecyclerView) view.findViewById(R.id.rv_main_record_history);
        historyRecycler.setFocusableInTouchMode(false);
        historyRecycler.requestFocus();
        // The adapter holds historyItems itself, so showHistory and the delete popup change this
        // same list and call notifyDataSetChanged instead of setting a new adapter.
        historyItems = historyStore.getHistory();
        historyAdapter = new HistoryAdapter(context, historyItems);
        LinearLayoutManager historyLayoutManager = new LinearLayoutManager(context);
        historyLayoutManager.setSmoothScrollbarEnabled(true);
        historyLayoutManager.setAutoMeasureEnabled(true);
        historyRecycler.setLayoutManager(historyLayoutManager);
        historyRecycler.setHasFixedSize(true);
        historyRecycler.setNestedScrollingEnabled(false);
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.setOnChooseTextHistoryListener(new HistoryAdapter.OnTextChosenListener() {
            @Override
            public void onTextChosen(View v, NotebookMarkItem item) {
                //这里弹出菜单，显示all / current
                showHistoryPopup(v, item);
                EventTracker.getInstance(context).logEvent("MainAcivity_Text", "Text_Translate", "历史记录");
            }
        });
        historyAdapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, NotebookMarkItem item) {
                // Real-time preview is switched off around setText so the watcher schedules no
                // preview for text that already has a stored result. It is switched back on only
                // if it was on before.
                boolean realTimeTranslate = AppPrefs.isRealTimeTranslate();
                if (realTimeTranslate) {
                    AppPrefs.setRealTimeTranslate(false);
                }
                inputEdit.setText(item.getInput());
                // Called after setText, since the watcher hides the result card; passing provider
                // 0 keeps the flag view hidden.
                showResult(item.getOutput(), 0);
                fetchDictionary(item.getInput());
                if (realTimeTranslate) {
                    AppPrefs.setRealTimeTranslate(true);
                }
            }
        });

        // A non-empty "copyText" argument fills the box and starts an on-demand translation at
        // once.
        Bundle args = getArguments();
        if (args != null) {
            String copy = args.getString("copyText");

            if (copy != null && !copy.isEmpty()) {
                inputEdit.setText(copy);
                translateText(fromLanguage, toLanguage, copy);
            }

        }

        //Dictionary
        dictionaryWebView = (WebView) view.findViewById(R.id.tv_text_translate_dictionary);
        // Sets UTF-8 as the default encoding; fetchDictionary also passes a charset with loadData.
        dictionaryWebView.getSettings().setDefaultTextEncodingName("utf-8");
        dictionaryWebView.setFocusableInTouchMode(false);
        dictionaryWebView.requestFocus();
        dictionaryTip = (TextView) view.findViewById(R.id.tv_text_translate_dictionary_tip);
        String codeText = "This text is extracted from the Wiktionary\nand it is available under the CC BY-SA 3.0 license";
        SpannableString spannableString = new SpannableString(codeText);
        // Each link span covers its label at the position found by indexOf, so the label strings
        // here must stay identical to the text in codeText.
        int wiktionaryStart = codeText.indexOf("Wiktionary");
        spannableString.setSpan(new LinkSpan("Wiktionary", "https://www.wiktionary.org/"), wiktionaryStart, wiktionaryStart + "Wiktionary".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int licenseStart = codeText.indexOf("CC BY-SA 3.0 license");
        spannableString.setSpan(new LinkSpan("CC BY-SA 3.0 license", "http://creativecommons.org/licenses/by-sa/3.0/"), licenseStart, licenseStart + "CC BY-SA 3.0 license".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dictionaryTip.setText(spannableString);
        // LinkMovementMethod is what makes the spans respond to taps.
        dictionaryTip.setMovementMethod(LinkMovementMethod.getInstance());

    }


    //这里显示播放声音的弹窗
    private void showVoiceDialog() {
        // Each call builds a new dialog and replaces the reference, so only the latest dialog can
        // be dismissed through voiceDialog.
        voiceDialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_big_play_voice, null);
        voiceDialog.setContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView button = (ImageView) view.findViewById(R.id.ib_play_sound);
        button.setImageResource(R.drawable.animator_play_voice);
        AnimationDrawable animationDrawable = (AnimationDrawable) button.getDrawable();
        // The animation loops until the dialog closes.
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        voiceDialog.setCancelable(true);
        voiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Closing the dialog, whether by cancel or by dismiss, cancels every OkGo request
                // tagged with the context.
                OkGo.getInstance().cancelTag(context);
            }
        });
        voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(context);
            }
        });
        voiceDialog.show();
    }


    OnClickListener goClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two go buttons are wired to this listener; any other id does nothing.
            switch (v.getId()) {

                case R.id.btn_translate:
                case R.id.ib_main_translate_go:
                    if (!translateIfConfigured()) {
                        translateManually();
                    }
                    break;
            }
        }
    };

    /**
     * On-demand path used when no special config is set. The no-network toast does not stop the
     * request, and the counter advances even when the input is empty. Example with interval 3:
     * clickCount reads 1, then 2, then 3 on the third click, where 3 % 3 == 0 triggers the ad
     * check.
     */
    private void translateManually() {
        if ((clickCount % fullScreenAdInterval) == 0) {
            maybeShowFullScreenAd();
        }
        inputEdit.setCursorVisible(false);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
        }
        String input = inputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            EventTracker.getInstance(context).logEvent("API_TEXT_手动", languageRepository.languageNameFor(0, fromLanguage), input);
            if (input.length() <= maxTextLength) {
                translateText(fromLanguage, toLanguage, input);
            } else {
                showTextTooLongDialog();
            }
        }
        clickCount += 1;
    }

    /**
     * Its third config field takes the place of fullScreenAdInterval; apart from that it runs the
     * same steps as translateManually. It returns true only when the config is set and this path
     * ran, so callers then skip translateManually.
     */
    private boolean translateIfConfigured() {
        boolean ifConfigured = false;
        String config = AppPrefs.getSpecialConfig();
        if (!"".equals(config)) {
            String[] split = config.split(",");//单词源语言，单词结果语言，全屏广告播放间隔，读音全屏广告间隔
            int fullInterval = Integer.parseInt(split[2]);
            if ((clickCount % fullInterval) == 0) {
                maybeShowFullScreenAd();
            }
            inputEdit.setCursorVisible(false);
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
            }
            String input = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(input)) {
                EventTracker.getInstance(context).logEvent("API_TEXT_手动", languageRepository.languageNameFor(0, fromLanguage), input);
                if (input.length() <= maxTextLength) {
                    translateText(fromLanguage, toLanguage, input);
                } else {
                    showTextTooLongDialog();
                }
            }
            clickCount += 1;
            ifConfigured = true;
        }
        return ifConfigured;

    }

    /**
     * When remote "enter_full_screen" is "1" and a full-screen ad in slot 0 is loaded, it calls
     * AdUtils.preloadAds. When no ad is loaded, it steps clickCount back by one, so after the
     * caller's increment the count lands on the interval again and the next click retries. Example
     * with interval 3: a click at 3 finds no ad, and the count goes 3→2→3.
     */
    private void maybeShowFullScreenAd() {
        String ad_ctrl = AdHelper.getInstance(context).getConfigValue("enter_full_screen", "1");
        if (ad_ctrl.equals("1")) {
            if (AdHelper.getInstance(context).isFullAdLoaded(0)) {
                AdUtils.preloadAds(context, 0, 0);
                EventTracker.getInstance(context).logEvent("点击红色箭头全屏广告", "进入全屏", "广告准备好");
            } else {
                clickCount -= 1;
                EventTracker.getInstance(context).logEvent("点击红色箭头全屏广告", "进入全屏", "广告没准备好");
            }
        }
    }


    /**
     * Sticky, so a push posted before the fragment registered is delivered as soon as it
     * registers. Both branches run the same steps; the first wraps them in switching real-time
     * preview off and on so setText schedules no preview. The pushed words are translated from
     * "en" whatever source is selected. Empty words reset the page, and a type with no match shows
     * the pushed translation as it came.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void pushMessageTranslate(PushMessageBean pushMessageBean) {
        String words_ori = pushMessageBean.getWords_ori();
        String type = pushMessageBean.getType();
        if (AppPrefs.isRealTimeTranslate()) {
            AppPrefs.setRealTimeTranslate(false);
            if (TextUtils.isEmpty(words_ori)) {
                resetPage();
            } else {
                inputEdit.setText(words_ori);
                if ("need_translate".equals(type)) {
                    translateText("en", toLanguage, words_ori);
                } else if ("need_translate_add_favorite".equals(type)) {
                    translateText("en", toLanguage, words_ori);
                    // The icon and state show starred at once. showResult later reloads the true
                    // state from the store, and ResultTranslateCallback stars the item if that
                    // state is 0x00.
                    favoriteOnResult = true;
                    collectButton.setImageResource(R.drawable.favorites_click);
                    favoriteState = 0x01;
                } else if ("need_translate_play_voice".equals(type)) {
                    translateText("en", toLanguage, words_ori);
                    playVoice("en", voiceButton, words_ori);
                } else {
                    showResult(pushMessageBean.getWords_trans(), 0);
                }
                // The dictionary lookup runs for every non-empty push, even when translateText has
                // already started one.
                fetchDictionary(words_ori);
            }
            AppPrefs.setRealTimeTranslate(true);
        } else {
            if (TextUtils.isEmpty(words_ori)) {
                resetPage();
            } else {
                inputEdit.setText(words_ori);
                if ("need_translate".equals(type)) {
                    translateText("en", toLanguage, words_ori);
                } else if ("need_translate_add_favorite".equals(type)) {
                    translateText("en", toLanguage, words_ori);
                    favoriteOnResult = true;
                    collectButton.setImageResource(R.drawable.favorites_click);
                    favoriteState = 0x01;
                } else if ("need_translate_play_voice".equals(type)) {
                    translateText("en", toLanguage, words_ori);
                    playVoice("en", voiceButton, words_ori);
                } else {
                    showResult(pushMessageBean.getWords_trans(), 0);
                }
                fetchDictionary(words_ori);
            }
        }
    }

    /**
     * Builds the item from the current pair, the trimmed input and the shown result, then acts on
     * favoriteState: 0x00 adds the item and shows favorites_click, and 0x01 removes it and shows
     * favorites. Any other state value changes nothing.
     */
    private void toggleFavorite() {
        String output = resultTextView.getText().toString().trim();
        NotebookMarkItem favorite = new NotebookMarkItem();
        favorite.setTime(new Date().getTime());
        favorite.setLanguageFrom(fromLanguage);
        favorite.setLanguageTo(toLanguage);
        favorite.setInput(inputEdit.getText().toString().trim());
        favorite.setOutput(output);
        if (favoriteState == 0x00) {
            collectButton.setImageResource(R.drawable.favorites_click);
            historyStore.addFavorite(favorite);
            favoriteState = 0x01;
        } else if (favoriteState == 0x01) {
            collectButton.setImageResource(R.drawable.favorites);
            historyStore.removeFavorite(favorite);
            favoriteState = 0x00;
        }
    }

    //显示结果的时候不要进行实时翻译
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void copyTranslate(CopyWordsEvent copyWordsEvent) {
        if (AppPrefs.isRealTimeTranslate()) {
            AppPrefs.setRealTimeTranslate(false);
            inputEdit.setText(copyWordsEvent.getWords());
            showResult(copyWordsEvent.getWords(), 0);
            AppPrefs.setRealTimeTranslate(true);
        } else {
            inputEdit.setText(copyWordsEvent.getWords());
            showResult(copyWordsEvent.getWords(), 0);
        }

    }

    /**
     * Callback for on-demand translations. It shows the result in the result card, completes a
     * pending star and records a new history entry, and its provider id feeds the failure chain.
     */
    private class ResultTranslateCallback implements TranslateCallback {
        private int provider = 0;
        private String from;
        private String to;
        private String text;

        private ResultTranslateCallback(String from, String to, String text, int provider) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.provider = provider;
        }

        @Override
        public void onTranslateSuccess(final String result, int provider) {
            // Results that arrive after the page has gone back to history are dropped, and so is
            // an empty result.
            if (!skipRealTime) {
                if (!TextUtils.isEmpty(result)) {
                    showResult(result, provider);
                    // The pushed star is applied only after showResult has reloaded favoriteState,
                    // so an item that is already starred is not toggled off. The flag is then
                    // cleared either way.
                    if (favoriteOnResult && favoriteState == 0x00) toggleFavorite();
                    favoriteOnResult = false;
                    // History keeps one row per input/result pair on page 0.
                    if (!historyStore.containsItem(0, text, result)) {
                        NotebookMarkItem notebookMarkItem = new NotebookMarkItem();
                        notebookMarkItem.setInput(text);
                        notebookMarkItem.setOutput(result);
                        historyStore.insertItem(0, notebookMarkItem);
                    }
                    EventTracker.getInstance(context).logEvent("MainAcivity_Text", "Text_Translate", "成功");
                }
            }

        }

        @Override
        public void onStart() {
            resultProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            resultProgress.setVisibility(View.GONE);
        }

        @Override
        public void onTranslateFailure(String err, int code) {
            // Passing false makes every retry keep using this callback type.
            onTranslateFailed(from, to, text, provider, err, false);
        }
    }



    /**
     * Queries the public Wiktionary API for an extract of the page titled with the URL-encoded
     * input. onStart shows the dictionary card with its spinner and hides history and study cards
     * before any data arrives. On success only the first page key is read. MediaWiki returns "-1"
     * for a missing title, and that hides the card again; any other key has its extract cleaned
     * and loaded into the WebView.
     */
    private void fetchDictionary(final String input) {
        OkGo.get("https://en.wiktionary.org/w/api.php?action=query&titles=" + Uri.encode(input) + "&prop=extracts&format=json")
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        dictionaryCard.setVisibility(View.VISIBLE);
                        historyRecycler.setVisibility(View.GONE);
                        cardStudyLayout.setVisibility(View.GONE);
                        dictionaryProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();

                        if (!skipRealTime) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                JSONObject query = jsonObject.optJSONObject("query");
                                JSONObject pages = query.optJSONObject("pages");
                                Iterator<String> iterator = pages.keys();
                                if (iterator.hasNext()) {
                                    String pageKey = iterator.next();
                                    if ("-1".equals(pageKey)) {
                                        dictionaryCard.setVisibility(View.GONE);
                                        EventTracker.getInstance(context).logEvent("维基词典", input, "无");
                                    } else {
                                        JSONObject page = pages.optJSONObject(pageKey);
                                        Gson gson = new Gson();
                                        // Gson maps the page object to DictionaryBean, and only
                                        // its extract is used.
                                        DictionaryBean dictionaryBean = gson.fromJson(page.toString(), DictionaryBean.class);
                                        String extract = dictionaryBean.getExtract();
                                        String style = "<style type=\"text/css\">\n" +
                                                "    h3{\n" +
                                                "        font-size: 12px;\n" +
                                                "    }\n" +
                                                "    h2{\n" +
                                                "        font-size: 14px;\n" +
                                                "    }\n" +
                                                "    h1{\n" +
                                                "        font-size: 18px;\n" +
                                                "    }\n" +
                                                "    p,span{\n" +
                                                "        font-size: 14px;\n" +
                                                "    }\n" +
                                                "</style>";
                                        // Removes the placeholder definition, puts the small
                                        // heading styles in front, then strips any list item left
                                        // empty, such as "<li> </li>".
                                        if (!TextUtils.isEmpty(extract) && extract.contains(emptyDefinitionHtml)) {
                                            extract = extract.replace(emptyDefinitionHtml, "");
                                        }
                                        extract = style + extract;
                                        String regex = "<li>\\s*</li>";
                                        Pattern pattern = Pattern.compile(regex);
                                        Matcher matcher = pattern.matcher(extract);
                                        extract = matcher.replaceAll("");
                                        dictionaryWebView.loadData(extract, "text/html;charset=UTF-8", null);
                                        EventTracker.getInstance(context).logEvent("维基词典", input, "有");
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                dictionaryCard.setVisibility(View.GONE);
                                EventTracker.getInstance(context).logEvent("维基词典", input, "无");
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The spinner hides on every outcome.
                        dictionaryProgress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Translation is skipped when either code is empty, but the dictionary lookup at the end still
     * runs for the text. A "detect" source is passed through to the translator. Both branches
     * start at provider 0 when hasGoogleCode(to) is true and at provider 1 otherwise; they differ
     * only in what they log.
     */
    private void translateText(String from, String to, String text) {
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            if (!"detect".equals(from)) {
                EventTracker.getInstance(context).logEvent("MainAcivity_Text_开始翻译_选项", languageRepository.languageNameFor(0, from), languageRepository.languageNameFor(0, to));
                translateWithProvider(from, to, text);
            } else {
                EventTracker.getInstance(context).logEvent("MainAcivity_Text_开始翻译_选项", from, languageRepository.languageNameFor(0, to));
                if (languageRepository.hasGoogleCode(to)) {
                    translator.translateText(from, to, text, 0, new ResultTranslateCallback(from, to, text, 0));
                } else {
                    translator.translateText(from, to, text, 1, new ResultTranslateCallback(from, to, text, 1));
                }
            }
        }
        fetchDictionary(text);
    }

    /**
     * Fallback chain on failure, keyed by provider id (0 Google_Free, 1 Microsoft_Free, 2 Google,
     * 3 Microsoft, as the log labels show). If the target has both codes the order is 0→1→2→3 and
     * then a toast. If it has only a Google code the order is 0→2→toast. If it has only a
     * Microsoft code it is 1→3→toast. If it has neither, nothing happens, and a provider id that
     * fits no branch is dropped without a retry. A real-time preview's retry stays a preview.
     */
    private void onTranslateFailed(String from, String to, String text, int provider, String err, boolean realTime) {
        // The branch depends on which codes the target has, so the same failed provider id can
        // lead to different next steps.
        if (languageRepository.hasGoogleCode(to) && languageRepository.hasMicrosoftCode(to)) {
            switch (provider) {
                case 0:
                    Log.e("翻译接口", "Google_Free请求失败");
                    EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_TextTranslate", "Google_Free", "请求失败");
                    //取到失败结果了
                    translator.translateText(from, to, text, 1, nextCallback(realTime, from, to, text, 1));

                    break;
                case 1:
                    Log.e("翻译接口", "Microsoft_Free请求失败");
                    EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_TextTranslate", "Microsoft_Free", "请求失败");
                    //取到失败结果了
                    translator.translateText(from, to, text, 2, nextCallback(realTime, from, to, text, 2));
                    break;
                case 2:
                    Log.e("翻译接口", "Google请求失败");
                    EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_TextTranslate", "Google", "请求失败");
                    //取到失败结果了
                    translator.translateText(from, to, text, 3, nextCallback(realTime, from, to, text, 3));
                    break;
                case 3:
                    Log.e("翻译接口", "Microsoft请求失败");
                    EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_TextTranslate", "Microsoft", "请求失败");
                    // Clearing favoriteOnResult at the end of the chain keeps a pushed star from
                    // landing on a later, unrelated result.
                    favoriteOnResult = false;
                    // The error toast appears only when the last provider returned a message.
                    if (!TextUtils.isEmpty(err))
                        ToastUtils.showToast(context, err);
                    break;
            }

        } else if (languageRepository.hasGoogleCode(to) && !languageRepository.hasMicrosoftCode(to)) {
            switch (provider) {
                case 0:
                    EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_TextTranslate", "Google_Free", "请求失败");
                    translator.translateText(from, to, text, 2, nextCallback(realTime, from, to, text, 2));
                    break;
                case 2:
                    EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_TextTranslate", "Google", "请求失败");
                    favoriteOnResult = false;
                    if (!TextUtils.isEmpty(err))
                        ToastUtils.showToast(context, err);
                    break;
            }
        } else if (!languageRepository.hasGoogleCode(to) && languageRepository.hasMicrosoftCode(to)) {
            switch (provider) {
                case 1:
                    EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_TextTranslate", "Microsoft_Free", "请求失败");
                    translator.translateText(from, to, text, 3, nextCallback(realTime, from, to, text, 3));
                    break;
                case 3:
                    EventTracker.getInstance(App.getInstance()).logEvent("翻译接口_TextTranslate", "Microsoft", "请求失败");
                    favoriteOnResult = false;
                    if (!TextUtils.isEmpty(err))
                        ToastUtils.showToast(context, err);
                    break;
            }
        }
    }


    /**
     * Keeps each retry in the mode it began in: preview retries only update the preview line and
     * never write history, while full retries go through ResultTranslateCallback.
     */
    private TranslateCallback nextCallback(boolean realTime, String from, String to, String text, int provider) {
        return realTime ? new RealTimeCallback(from, to, text, provider) : new ResultTranslateCallback(from, to, text, provider);
    }

    /**
     * Starts the chain at provider 0 when the target has that code, and at provider 1 otherwise;
     * onTranslateFailed continues from there.
     */
    private void translateWithProvider(String from, String to, String text) {
        if (languageRepository.hasGoogleCode(to)) {
            translator.translateText(from, to, text, 0, new ResultTranslateCallback(from, to, text, 0));
        } else {
            translator.translateText(from, to, text, 1, new ResultTranslateCallback(from, to, text, 1));
        }
    }

    /**
     * Switches the page to the result card by hiding the preview, history, study cards and bottom
     * ad. It then reloads favoriteState for the current pair and this result, so the star icon
     * matches the store. The flag view is shown only for provider 1, and any state other than 0x00
     * or 0x01 leaves the icon as it was.
     */
    private void showResult(String result, int provider) {
        clearResult();
        historyRecycler.setVisibility(View.GONE);
        cardStudyLayout.setVisibility(View.GONE);
        resultCard.setVisibility(View.VISIBLE);

        bottomAdLayout.setVisibility(View.GONE);
        if ("1".equals(translateAdCtrl)) {
        }

        if (provider == 1) {
            googleFlag.setVisibility(View.VISIBLE);
        } else {
            googleFlag.setVisibility(View.GONE);
        }
        resultTextView.setText(result);
        favoriteState = historyStore.getFavoriteState(fromLanguage, toLanguage, result);
        if (favoriteState == 0x00) {
            collectButton.setImageResource(R.drawable.favorites);
        } else if (favoriteState == 0x01) {
            collectButton.setImageResource(R.drawable.favorites_click);
        }
    }

    private void shareResult() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Shares the trimmed result as plain text through the system chooser.
        sendIntent.putExtra(Intent.EXTRA_TEXT, resultTextView.getText().toString().trim());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_app_to_share)));
        EventTracker.getInstance(context).logEvent("MainAcivity_Text", "Text_Translate", "分享");
    }

    private void copyResult() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the trimmed result under the clip label "result".
        ClipData clip = ClipData.newPlainText("result", resultTextView.getText().toString().trim());
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(context, getResources().getString(R.string.copyToClipboard));
        EventTracker.getInstance(context).logEvent("MainAcivity_Text", "Text_Translate", "复制");
    }

    /**
     * Opens a popup for a history row at the row's screen position. Delete current removes the
     * item from the shared list and, by id, from the store; delete all empties both for page 0.
     * Neither acts when the list is already empty.
     */
    private void showHistoryPopup(View v, final NotebookMarkItem item) {
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(LayoutInflater.from(context).inflate(R.layout.item_popup_choice, null));
        popup.setOutsideTouchable(true);
        popup.setWidth(DensityUtil.dpToPx(context, 122.0F));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        TextView delCurrent = (TextView) popup.getContentView().findViewById(R.id.tv_item_popup_choice_del_current);
        TextView delAll = (TextView) popup.getContentView().findViewById(R.id.tv_item_popup_choice_del_all);
        delCurrent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (historyItems.size() > 0) {
                    historyItems.remove(item);
                    historyAdapter.notifyDataSetChanged();
                    historyStore.deleteItem(0, item.getId());
                }
            }
        });
        delAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (historyItems.size() > 0) {
                    historyItems.clear();
                    historyAdapter.notifyDataSetChanged();
                    historyStore.clearHistory(0);
                }
            }
        });
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popup.showAtLocation(v, Gravity.TOP, location[0], location[1]);
    }

    /**
     * Returns to the history view without touching the input. It reloads historyItems from the
     * store into the adapter's list and sets skipRealTime so late callbacks are ignored.
     */
    private void showHistory() {

        voiceButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        clearResult();
        if ("1".equals(translateAdCtrl)) {
            bottomAdLayout.setVisibility(View.VISIBLE);
        }
        resultCard.setVisibility(View.GONE);
        dictionaryCard.setVisibility(View.GONE);
        historyRecycler.setVisibility(View.VISIBLE);
        cardStudyLayout.setVisibility(View.VISIBLE);
        historyItems.clear();
        historyItems.addAll(historyStore.getHistory());
        historyAdapter.notifyDataSetChanged();
        skipRealTime = true;
    }

    private void openFullScreen() {
        // Hands the trimmed result to FullScreenActivity under the extra "text".
        Intent intent = new Intent(getContext(), FullScreenActivity.class);
        intent.putExtra("text", resultTextView.getText().toString().trim());
        startActivity(intent);
        EventTracker.getInstance(context).logEvent("MainAcivity_Text", "Text_Translate", "全屏播放");
    }

    /**
     * Runs the same steps as showHistory and also empties the box; that setText fires the watcher,
     * which runs showHistory once more.
     */
    private void resetPage() {

        voiceButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        inputEdit.setText("");
        clearResult();
        if ("1".equals(translateAdCtrl)) {
            bottomAdLayout.setVisibility(View.VISIBLE);
        }
        resultCard.setVisibility(View.GONE);
        dictionaryCard.setVisibility(View.GONE);
        historyRecycler.setVisibility(View.VISIBLE);
        cardStudyLayout.setVisibility(View.VISIBLE);
        historyItems.clear();
        historyItems.addAll(historyStore.getHistory());
        historyAdapter.notifyDataSetChanged();
        skipRealTime = true;
    }

    /**
     * Preview request: it logs, then starts at provider 0 or 1 as translateWithProvider does, but
     * with RealTimeCallback, so results only fill the preview line. It does nothing when either
     * code is empty.
     */
    public void translateRealTime(String from, String to, String text) {

        EventTracker.getInstance(context).logEvent("API_TEXT_实时", languageRepository.languageNameFor(0, from), text);

        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            if (languageRepository.hasGoogleCode(to)) {
                translator.translateText(from, to, text, 0, new RealTimeCallback(from, to, text, 0));
            } else {
                translator.translateText(from, to, text, 1, new RealTimeCallback(from, to, text, 1));
            }
        }
    }


    /**
     * An empty service code means the language has no voice, and a dialog says so. Otherwise the
     * voice dialog opens and playCount rises. If language and text match the last successful
     * playback and voice.wav exists at the external storage root, that file is replayed with the
     * shared player. In every other case translator.playVoice is asked with provider 0, and
     * VoicePlayCallback handles success and fallback.
     */
    private void playVoice(String from, final ImageButton button, String text) {

        EventTracker.getInstance(getContext()).logEvent("MainAcivity_Text", "Text_Translate", "语音朗读");
        final String voiceLang = languageRepository.toServiceCode(from);
        if (!TextUtils.isEmpty(voiceLang)) {
            showVoiceDialog();
            playCount++;
            if (voiceLang.equals(lastVoiceLang) && text.equals(lastVoiceText)) {
                Log.i(VOICE, "canPlayVoiceYouPlay: ");
                File file = new File(Environment.getExternalStorageDirectory().getPath(), "voice.wav");
                if (file.exists()) {
                    Log.i(VOICE, "canPlayVoiceYouPlay: file");
                    try {
                        // reset puts the player back in its idle state, so a new data source can
                        // be set after an earlier playback.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.prepareAsync();

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // The end of local playback takes the same path as a
                                        // completed remote playback.
                                        onVoicePlayed();
                                    }
                                });
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file that cannot be opened only closes the dialog.
                        dismissDialog(voiceDialog);
                    }

                } else {
                    Log.i(VOICE, "canPlayVoiceYouPlay: nofile");
                    translator.playVoice("", voiceLang, text, 0, new VoicePlayCallback("", voiceLang, text, 0));
                }
            } else {
                Log.i(VOICE, "canPlayVoiceYouPlay: nohistory");
                translator.playVoice("", voiceLang, text, 0, new VoicePlayCallback("", voiceLang, text, 0));
            }

        } else {
            showNoVoiceSupport();
        }
    }


    /**
     * Shown when toServiceCode returns an empty code for the language.
     */
    private void showNoVoiceSupport() {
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

    /**
     * Shared end of every completed playback: it closes the dialog, then runs showVoiceAd only
     * when checkVoiceAd reports that no special config is set.
     */
    private void onVoicePlayed() {

        dismissDialog(voiceDialog);
        if (!checkVoiceAd()) {
            showVoiceAd();
        }
    }


    /**
     * Safe to call with null, and dismisses only a dialog that is showing.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The float-window flag is false while this page is resumed and true once it pauses.
        AppPrefs.setFloatWindow(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        AppPrefs.setFloatWindow(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a voice dialog that is still showing. The player is created with the fragment,
        // so after release here it is not used again.
        if (voiceDialog != null) {
            if (voiceDialog.isShowing()) {
                voiceDialog.cancel();
                voiceDialog = null;
            }
        }
        mediaPlayer.release();
    }

    @Override
    public void onDestroyView() {
        // Cancels OkGo requests tagged with this fragment and drops all pending handler work,
        // including a scheduled preview, before the views go away. Setting handler to null stops
        // afterTextChanged from scheduling new work.
        OkGo.getInstance().cancelTag(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLanguage(SwitchLanguageEvent switchLanguage) {

        // Replaces both codes at once and re-translates any existing input under the same length
        // rule as onLanguageChosen.
        if (switchLanguage.getPage() == 0) {
            fromLanguage = switchLanguage.getFrom();
            toLanguage = switchLanguage.getTo();
            String input = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(input)) {
                EventTracker.getInstance(context).logEvent("API_TEXT_手动", languageRepository.languageNameFor(0, fromLanguage), input);
                if (input.length() <= maxTextLength) {
                    translateText(fromLanguage, toLanguage, input);
                } else {
                    showTextTooLongDialog();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetTextPage(ResetTextPageEvent resetTextPageEvent) {
        // Resets only when the event asks for it.
        if (resetTextPageEvent.isReset()) {
            resetPage();
        }
    }

    /**
     * Returns true whenever special config is set, meaning the playback ad decision is handled
     * here and showVoiceAd is skipped; returns false otherwise. The fourth field is the interval:
     * "0" skips, "1" acts after every playback, and any other N acts when playCount is 1 or leaves
     * remainder 1 modulo N; for N=3 that is plays 1, 4 and 7. When no ad is loaded it calls
     * AdUtils.loadFullAd and steps playCount back by one, so the next play hits the same slot.
     */
    private boolean checkVoiceAd() {
        boolean needVoiceAd = false;
        String config = AppPrefs.getSpecialConfig();//单词源语言，单词结果语言，全屏广告播放间隔，读音全屏广告间隔
        if (!"".equals(config)) {
            String[] split = config.split(",");
            String interval = split[3];
            if ("0".equals(interval)) {
                return true;
            } else if ("1".equals(interval)) {
                if (AdHelper.getInstance(context).isFullAdLoaded(0)) {
                    EventTracker.getInstance(context).logEvent("全屏广告", "播放声音全屏", "广告准备好");
                } else {
                    --playCount;
                    AdUtils.loadFullAd(0, 0);
                    EventTracker.getInstance(context).logEvent("全屏广告", "播放声音全屏", "广告没准备好");
                }
                AdUtils.preloadAds(context, 0, 0);
                return true;
            } else {
                int playInterval = Integer.parseInt(interval);
                if (playCount == 0x01 || ((playCount % playInterval) == 0x01)) {
                    if (AdHelper.getInstance(context).isFullAdLoaded(0)) {
                        EventTracker.getInstance(context).logEvent("全屏广告", "播放声音全屏", "广告准备好");
                    } else {
                        --playCount;
                        AdUtils.loadFullAd(0, 0);
                        EventTracker.getInstance(context).logEvent("全屏广告", "播放声音全屏", "广告没准备好");
                    }
                    AdUtils.preloadAds(context, 0, 0);
                }
                return true;
            }
        }
        return needVoiceAd;
    }

    /**
     * Applies the same interval rule as checkVoiceAd, but reads the interval from remote
     * "play_sound_full_count", default "1"; "0" does nothing.
     */
    private void showVoiceAd() {
        String play_sound_full = AdHelper.getInstance(context).getConfigValue("play_sound_full_count", "1");
        if ("0".equals(play_sound_full)) {

        } else if ("1".equals(play_sound_full)) {
            if (AdHelper.getInstance(context).isFullAdLoaded(0)) {
                EventTracker.getInstance(context).logEvent("全屏广告", "播放声音全屏", "广告准备好");
            } else {
                --playCount;
                AdUtils.loadFullAd(0, 0);
                EventTracker.getInstance(context).logEvent("全屏广告", "播放声音全屏", "广告没准备好");
            }
            AdUtils.preloadAds(context, 0, 0);
        } else {
            int playInterval = Integer.parseInt(play_sound_full);
            if (playCount == 0x01 || ((playCount % playInterval) == 0x01)) {
                if (AdHelper.getInstance(context).isFullAdLoaded(0)) {
                    EventTracker.getInstance(context).logEvent("全屏广告", "播放声音全屏", "广告准备好");
                } else {
                    --playCount;
                    AdUtils.loadFullAd(0, 0);
                    EventTracker.getInstance(context).logEvent("全屏广告", "播放声音全屏", "广告没准备好");
                }
                AdUtils.preloadAds(context, 0, 0);

            }

        }

    }


    /**
     * Reports the playback result for each provider. A failure with provider 0 retries once with
     * provider 1 through a new callback. A failure with provider 1 hides backgroundLayout and
     * closes the dialog. On success it stores language and text for the cache check in playVoice.
     */
    private class VoicePlayCallback implements VoiceListener {

        private int provider = 0;
        private String sourceLang;
        private String text;
        private String voiceLang;

        public VoicePlayCallback(String lang, String voiceLang, String text, int provider) {
            this.provider = provider;
            this.sourceLang = lang;
            this.voiceLang = voiceLang;
            this.text = text;
        }

        @Override
        public void onPlaybackComplete(String lang, String text, MediaPlayer player) {
            if (provider == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_TextTranslate", "Google", "调用成功");
            } else {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_TextTranslate", "Microsoft", "调用成功");
            }
            // These values come from the callback's own arguments, and playVoice compares them
            // with the output of toServiceCode and with the requested text.
            lastVoiceLang = lang;
            lastVoiceText = text;
            onVoicePlayed();
        }

        @Override
        public void onPlaybackFailed() {
            if (provider == 0) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_TextTranslate", "Google", "调用失败");
                provider = 1;
                translator.playVoice(sourceLang, voiceLang, text, provider, new VoicePlayCallback(sourceLang, voiceLang, text, provider));
            } else if (provider == 1) {
                EventTracker.getInstance(App.getInstance()).logEvent("发音接口_TextTranslate", "Microsoft", "调用失败");
                backgroundLayout.setVisibility(View.GONE);
                dismissDialog(voiceDialog);
            }
        }
    }


    /**
     * Preview callback. It drives the spinner in the input area, writes a successful result to the
     * preview line unless skipRealTime is set, and otherwise clears the preview. Failures enter
     * the chain with realTime true.
     */
    private class RealTimeCallback implements TranslateCallback {

        private int provider = 0;
        private String from;
        private String to;
        private String text;

        private RealTimeCallback(String from, String to, String text, int provider) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.provider = provider;
        }


        @Override
        public void onTranslateSuccess(final String result, int provider) {
            if (!skipRealTime) {
                resultText.setText(result);
            } else {
                clearResult();
            }
        }


        @Override
        public void onStart() {
            inputProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            inputProgress.setVisibility(View.GONE);
        }

        @Override
        public void onTranslateFailure(String err, int code) {
            onTranslateFailed(from, to, text, provider, err, true);
        }

    }

    /**
     * Clickable span that opens its url in a Custom Tab through CustomTabsHelper, passing
     * CustomTabsFallback.
     */
    private class LinkSpan extends ClickableSpan {

        String label;
        String url;

        public LinkSpan(String label, String url) {
            this.label = label;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the link text without an underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // create a custom tab
            CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
            CustomTabsHelper.open(getActivity(), intent, Uri.parse(url), new CustomTabsFallback());
        }
    }


    //首页卡片
    private void initHomeCards(View view) {
        // Binds the rotating labels, the three card slots and the grid. Any grid item opens
        // FlashListActivity whatever its position. The adapter wraps homeCards, which
        // loadHomeCards fills.
        rotateOneText = (TextView) view.findViewById(R.id.tv_rotate_one);
        rotateHotText = (TextView) view.findViewById(R.id.tv_rotate_hot);
        rotateNewText = (TextView) view.findViewById(R.id.tv_rotate_new);
        homeCardOneImage = (ImageView) view.findViewById(R.id.iv_home_card_one);
        homeCardTwoImage = (ImageView) view.findViewById(R.id.iv_home_card_two);
        homeCardThreeImage = (ImageView) view.findViewById(R.id.iv_home_card_three);
        homeProgressOne = (ProgressBar) view.findViewById(R.id.pb_home_progress_one);
        homeProgressTwo = (ProgressBar) view.findViewById(R.id.pb_home_progress_two);
        homeProgressThree = (ProgressBar) view.findViewById(R.id.pb_home_progress_three);
        homeCardDescOne = (TextView) view.findViewById(R.id.tv_home_card_desc_one);
        homeCardDescTwo = (TextView) view.findViewById(R.id.tv_home_card_desc_two);
        homeCardDescThree = (TextView) view.findViewById(R.id.tv_home_card_desc_three);
        homeCardGrid = (GridView) view.findViewById(R.id.gv_home_card);
        homeCardAdapter = new HomeCardAdapter(context, homeCards);
        homeCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FlashListActivity.class);
                startActivity(intent);
            }
        });
        homeCardGrid.setAdapter(homeCardAdapter);
    }


    private void loadHomeCards() {

        // Posts to the home-cards endpoint with the fragment as the second argument; only success
        // is acted on, and the other callbacks are empty.
        CardHttpClient.post("https://cards-api.example/v1/home/all", this, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            // Replaces the cards in homeCards. Any parse failure, including missing data, is caught
            // and only tracked.
            @Override
            public void onSuccess(String response) {
                Log.e("网络请求", "response ：" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        // The TypeToken keeps the nested generic type, so Gson builds
                        // HttpResponseBean<ArrayList<HomeCardBean>>.
                        HttpResponseBean<ArrayList<HomeCardBean>> responseBean = gson.fromJson(response, new TypeToken<HttpResponseBean<ArrayList<HomeCardBean>>>() {
                        }.getType());
                        // clear followed by addAll keeps the same list instance that the adapter
                        // holds.
                        homeCards.clear();
                        homeCards.addAll(responseBean.getData());
                        homeCardAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        EventTracker.getInstance(getActivity()).logEvent("TextTranslateFragment", "获取首页卡片信息异常");
                    }
                }
            }

            @Override
            public void onFailure(int code, String response) {

            }
        });

    }
}
