/*
 * Hosts the text, voice and photo translation pages in a swipeable pager, under a title bar with
 * an input and an output language label, and keeps those labels in step with the language pairs
 * that HistoryDatabase stores for each page. On first launch it seeds pairs for rows 0 to 3 from
 * the device locale; on later launches it fills the labels from page 0's pair. Tapping a label
 * opens ChooseLanguageFragment, whose ChooseLanguageEvent comes back over EventBus and updates
 * both the label and the database. The swap button exchanges the current page's pair and posts a
 * SwitchLanguageEvent, and a ScrollStatusEvent turns pager swiping on or off. Events reach this
 * fragment only between onStart and onStop.
 */
package com.solvonex.translator.ui.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.adapter.MainPagerAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.LanguageBean;
import com.solvonex.translator.model.ScrollStatusEvent;
import com.solvonex.translator.model.SwitchLanguageEvent;
import com.solvonex.translator.util.AdUtils;
import com.solvonex.translator.util.AppPrefs;
import com.solvonex.translator.view.ControledScrollViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends Fragment {

    private TabLayout tabLayout;
    private ControledScrollViewPager viewPager;
    private TextView inputLanguageText;
    private TextView outputLanguageText;
    /**
     * Set in onAttach, which runs before onCreate, so onCreate can already build the repository
     * and database with it.
     */
    private Context context;
    private LanguageRepository languageRepository;
    /**
     * Per-page language pairs, keyed by pager position; getLanguagePair gives "origin" and
     * "target" codes, and updateLanguage's second argument picks the slot (0 origin, 1 target).
     */
    private HistoryDatabase pageSettings;
    private FragmentManager fragmentManager;
    /**
     * Set only when the host context implements NavigationListener, and cleared again in onDetach.
     */
    protected NavigationListener navigationListener;
    /**
     * Stays null until onViewCreated, which is why setUserVisibleHint checks it before showing an
     * ad.
     */
    FrameLayout adsBottomLayout;
    private RelativeLayout titleLayout;

    /**
     * Implemented by the host to receive taps on the toolbar's navigation icon.
     */
    public interface NavigationListener {
        void onNavigationClick();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        languageRepository = new LanguageRepository(context);
        pageSettings = HistoryDatabase.getInstance(context);
        // The activity's manager, not the child one, so the chooser and result fragments are added
        // to the activity's fragment_main container, on top of this fragment.
        fragmentManager = getActivity().getSupportFragmentManager();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_main_title);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_main);
        toolbar.setNavigationIcon(R.drawable.menu_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the host does not implement NavigationListener, taps do nothing.
                if (navigationListener != null)
                    navigationListener.onNavigationClick();
            }
        });

        ImageButton exchange = (ImageButton) view.findViewById(R.id.ib_main_translate_icon_change);
        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the pair of whichever page is showing; switchLanguages does nothing for
                // the photo page.
                switchLanguages(viewPager.getCurrentItem());
            }
        });

        inputLanguageText = (TextView) view.findViewById(R.id.tv_choose_input_language);
        inputLanguageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the input slot and 1 the output slot, the same indices that updateLanguage
                // and ChooseLanguageEvent.getPosition use.
                openChooseLanguage(0);
            }
        });
        outputLanguageText = (TextView) view.findViewById(R.id.tv_choose_output_language);
        outputLanguageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseLanguage(1);
            }
        });

        // First launch: the flag is cleared and the install time recorded before the default pairs
        // are written, so this branch runs once.
        if (AppPrefs.isFirstLaunch()) {
            AppPrefs.markFirstLaunchDone();
            AppPrefs.setInstallTime(Calendar.getInstance().getTimeInMillis());

            // The locale's string form (for example "en_US") is the lookup key; an unknown key
            // returns null and falls back to English.
            Locale locale = Locale.getDefault();
            LanguageBean bean = languageRepository.findByKey(locale.toString());

            if (bean == null) {
                outputLanguageText.setText(languageRepository.findEnglish().getDislanguage());
                pageSettings.insertLanguage(0, "detect", languageRepository.findEnglish().getMshort());
            } else if (!" ".equals(bean.getMshort())) {
                outputLanguageText.setText(bean.getDislanguage());
                pageSettings.insertLanguage(0, "detect", bean.getMshort());
            } else if (!" ".equals(bean.getGshort())) {
                outputLanguageText.setText(bean.getDislanguage());
                pageSettings.insertLanguage(0, "detect", bean.getGshort());
            } else {
                outputLanguageText.setText(languageRepository.findEnglish().getDislanguage());
                pageSettings.insertLanguage(0, "detect", languageRepository.findEnglish().getMshort());
            }


            // The voice row stores voice codes (getMvoice), while rows 2 and 3 store short codes:
            // Chinese to English, and detect to English.
            pageSettings.insertLanguage(1, languageRepository.findChinese().getMvoice(), languageRepository.findEnglish().getMvoice());
            pageSettings.insertLanguage(2, languageRepository.findChinese().getMshort(), languageRepository.findEnglish().getMshort());
            pageSettings.insertLanguage(3, "detect", languageRepository.findEnglish().getMshort());

        } else {
            // Later launches show page 0's pair; an origin of "detect" shows the detect string,
            // and empty codes leave the label as the layout sets it.
            ContentValues defaultSettings = pageSettings.getLanguagePair(0);
            String originCode = defaultSettings.getAsString("origin");
            String targetCode = defaultSettings.getAsString("target");

            if (!TextUtils.isEmpty(originCode)) {
                if ("detect".equals(originCode)) {
                    inputLanguageText.setText(R.string.detect);
                } else {
                    inputLanguageText.setText(languageRepository.languageNameFor(0, defaultSettings.getAsString("origin")));
                }
            }

            if (!TextUtils.isEmpty(targetCode)) {
                outputLanguageText.setText(languageRepository.languageNameFor(0, targetCode));
            }
        }

        tabLayout = (TabLayout) view.findViewById(R.id.tab_main);
        viewPager = (ControledScrollViewPager) view.findViewById(R.id.vp_main);
        // Must run after tabLayout and viewPager are looked up, since setupViewPager uses both.
        setupViewPager();
        adsBottomLayout = (FrameLayout) view.findViewById(R.id.fl_main_ads_bottom);

        // The ad is also shown again each time the fragment becomes visible, in
        // setUserVisibleHint.
        AdUtils.showNativeAd(0, Gravity.BOTTOM, adsBottomLayout);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated; while the ad container is still null, no ad is
        // shown.
        if (isVisibleToUser) {
            if (adsBottomLayout != null)
                AdUtils.showNativeAd(0, Gravity.BOTTOM, adsBottomLayout);
        }
    }


    /**
     * Reads the stored pair for the page, writes it back with origin and target exchanged,
     * relabels both sides and posts a SwitchLanguageEvent whose from is the new origin. The photo
     * page has no case here, so it never swaps.
     */
    private void switchLanguages(int position) {
        ContentValues defaultSettings = pageSettings.getLanguagePair(position);

        String originId = defaultSettings.getAsString("origin");
        String targetId = defaultSettings.getAsString("target");

        switch (position) {
            case 0:
                // Page 0 swaps only when both codes are set, the origin is not "detect" and the
                // two differ; for example origin "detect" with target "en" leaves everything
                // unchanged, because the result could not be used as a target.
                if (!TextUtils.isEmpty(originId) && !TextUtils.isEmpty(targetId)) {
                    if (!"detect".equals(originId) && !originId.equals(targetId)) {
                        pageSettings.updateLanguage(position, 0, targetId);
                        pageSettings.updateLanguage(position, 1, originId);

                        inputLanguageText.setText(languageRepository.languageNameFor(position, targetId));
                        outputLanguageText.setText(languageRepository.languageNameFor(position, originId));

                        SwitchLanguageEvent event = new SwitchLanguageEvent();
                        event.setPage(position);
                        event.setFrom(targetId);
                        event.setTo(originId);
                        EventBus.getDefault().post(event);

                        EventTracker.getInstance(context).logEvent("MainAcivity_Text",
                                "Text_Top", "互换语言");
                    }
                }
                break;
            case 1:
                // The voice page swaps without checks, since its pair always holds two concrete
                // voice codes once seeded.
                pageSettings.updateLanguage(position, 0, targetId);
                pageSettings.updateLanguage(position, 1, originId);

                inputLanguageText.setText(languageRepository.languageNameFor(position, targetId));
                outputLanguageText.setText(languageRepository.languageNameFor(position, originId));

                SwitchLanguageEvent event = new SwitchLanguageEvent();
                event.setPage(position);
                event.setFrom(targetId);
                event.setTo(originId);
                EventBus.getDefault().post(event);
                break;
        }

    }

    private void openChooseLanguage(int position) {
        // The pager's current item is the page whose pair changes, and position is the slot;
        // commitAllowingStateLoss lets the transaction commit even after the activity has saved
        // its state.
        ChooseLanguageFragment fragment = ChooseLanguageFragment.newInstance(viewPager.getCurrentItem(), position);
        fragmentManager.beginTransaction()
                .add(R.id.fragment_main, fragment, "choose_language")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop; events posted while the fragment is stopped are not
        // delivered to it, as its subscribers are not sticky.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLanguage(ChooseLanguageEvent event) {

        // The event carries its own page, set when the chooser opened, so the pair is updated for
        // that page even if the pager moved since.
        int position = event.getPosition();
        if (position == 0) {
            inputLanguageText.setText(event.getBean().getFullName());
        } else if (position == 1) {
            outputLanguageText.setText(event.getBean().getFullName());
        }
        // Any position is stored, but only 0 and 1 change a label.
        pageSettings.updateLanguage(event.getPage(), event.getPosition(), event.getBean().getShorthand());
    }

    /**
     * The adapter gets the text (0), voice (1) and photo (2) pages. copyText is forwarded to the
     * text page only when the caller supplied one.
     */
    private void setupViewPager() {

        List<Fragment> fragments = new ArrayList<>();

        TextTranslateFragment textTranslateFragment = new TextTranslateFragment();
        if (getArguments() != null) {
            String copyText = getArguments().getString("copyText");
            if (copyText != null) {
                Bundle textBundle = new Bundle();
                textBundle.putString("copyText", copyText);
                textTranslateFragment.setArguments(textBundle);
            }
        }
        fragments.add(textTranslateFragment);
        fragments.add(new VoiceTranslateFragment());
        fragments.add(new PhotoTranslateFragment());


        tabLayout.addTab(tabLayout.newTab());

        MainPagerAdapter adapter = new MainPagerAdapter(context, getChildFragmentManager(), fragments);

        viewPager.setAdapter(adapter);
        // Keeps every page's view, so that the text page's view is built once, as it is written for.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        tabLayout.setupWithViewPager(viewPager);

        // The optional "page" argument chooses the starting page (0 by default). The listener is
        // added afterwards, so this jump does not run onPageSelected.
        if (getArguments() != null)
            viewPager.setCurrentItem(getArguments().getInt("page", 0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each selection reloads the labels from the new page's stored pair, since every
                // page keeps its own pair.
                ContentValues defaultSettings = pageSettings.getLanguagePair(position);

                String originId = defaultSettings.getAsString("origin");
                String targetId = defaultSettings.getAsString("target");
                // On the text page an empty origin shows the detect label, and an empty target
                // leaves the output label unchanged.
                if (position == 0) {

                    if (!TextUtils.isEmpty(originId)) {
                        if (originId.equals("detect")) {
                            inputLanguageText.setText(getResources().getString(R.string.detect));
                        } else {
                            inputLanguageText.setText(languageRepository.languageNameFor(position, originId));
                        }
                    } else {
                        inputLanguageText.setText(getResources().getString(R.string.detect));
                    }
                    if (!TextUtils.isEmpty(targetId)) {
                        outputLanguageText.setText(languageRepository.languageNameFor(position, targetId));
                    }
                    titleLayout.setVisibility(View.VISIBLE);
                    EventTracker.getInstance(context).logEvent("MainAcivity_Text",
                            "Text", "进入");

                } else if (position == 1) {
                    titleLayout.setVisibility(View.VISIBLE);
                    // The voice page looks up both names without empty checks.
                    inputLanguageText.setText(languageRepository.languageNameFor(position, originId));
                    outputLanguageText.setText(languageRepository.languageNameFor(position, targetId));
                    EventTracker.getInstance(context).logEvent("MainAcivity_Voice",
                            "Voice", "进入");

                } else if (position == 2) {
                    // The photo page shows no language pair, so the title bar with the labels is
                    // hidden.
                    titleLayout.setVisibility(View.GONE);

                    if (AppPrefs.isCameraPageEntered()) {
                        showPhotoGuideDialog();
                        AppPrefs.markCameraPageEntered();
                    }

                    EventTracker.getInstance(context).logEvent("MainAcivity_Camera",
                            "Camera", "进入");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Only usable after onViewCreated, when viewPager exists.
     */
    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * Kept in a field so that onDestroyView can dismiss a dialog that is still open.
     */
    private Dialog guideDialog = null;

    private void showPhotoGuideDialog() {
        guideDialog = new Dialog(context, R.style.dialog);
        guideDialog.setContentView(R.layout.dialog_first_enter_photo_page_guide);
        guideDialog.setCancelable(true);
        guideDialog.setCanceledOnTouchOutside(true);
        // The dialog's only button closes it; a back press or a touch outside also cancels it.
        Button closeButton = (Button) guideDialog.findViewById(R.id.btn_emotion_unknown_tip);
        closeButton.setText(getResources().getString(R.string.close).toUpperCase());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
            }
        });
        guideDialog.show();
    }

    /**
     * Lets a page lock swiping: an event with isScroll false disables paging until one with true
     * arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchViewPagerEvent(ScrollStatusEvent event) {
        viewPager.setPagingEnabled(event.isScroll());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof NavigationListener) {
            navigationListener = (NavigationListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (navigationListener != null) {
            navigationListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed with the view so that the dialog window does not outlive the fragment's view.
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
