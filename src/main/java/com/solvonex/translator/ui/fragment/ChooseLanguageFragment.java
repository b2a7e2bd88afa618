/*
 * Shows a full-screen list of languages for one side of a translation and reports the pick through
 * the default EventBus. newInstance stores a page and a type in the arguments. onAttach keeps the
 * context that onCreate uses to reach the history database. initViews reads the arguments, fills
 * the list through loadLanguages and sets up the click handler. A click records a non-detect
 * language in history, logs an analytics event, posts a ChooseLanguageEvent and removes the
 * fragment tagged "choose_language".
 */
package com.solvonex.translator.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.adapter.ChooseLanguageAdapter;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.model.ChooseLanguageEvent;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.view.DividerItemDecoration;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChooseLanguageFragment extends Fragment {
    private HistoryDatabase localDataManager;
    private List<SimpleLanguageBean> languages;
    private LanguageRepository languageRepository;
    private ChooseLanguageAdapter adapter;
    /**
     * Chooses the list to show: page 0 pairs its history with the translation languages, page 1
     * pairs its history with the voice languages.
     */
    private int page;
    /**
     * Side being chosen. With page 0, type 0 adds the detect entry and logs a source-language
     * event, and type 1 logs a target-language event. The value also goes out as the event's
     * position.
     */
    private int type;
    private Context context;
    private FragmentManager fragmentManager;

    /**
     * initViews reads back these same two keys; if a key is renamed on only one side, getInt
     * returns 0 for it.
     */
    public static ChooseLanguageFragment newInstance(int page, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("choose_language_page", page);
        bundle.putInt("choose_language_type", type);
        ChooseLanguageFragment fragment = new ChooseLanguageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        localDataManager = HistoryDatabase.getInstance(context);
        // closeFragment looks this fragment up by tag in this manager.
        fragmentManager = getFragmentManager();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_language, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_choose_language);
        toolbar.setNavigationIcon(R.drawable.cancel_white_selector);
        toolbar.setTitle(getResources().getString(R.string.select_language));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // Closing through the toolbar removes the fragment without posting any
        // ChooseLanguageEvent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        // The adapter is given this list object, and loadLanguages fills it in place and then
        // notifies the adapter, so the field must not be pointed at a new list later.
        languages = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_choose_language);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ChooseLanguageAdapter(context, languages, page);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, RecyclerView.VERTICAL));

        page = getArguments().getInt("choose_language_page");
        type = getArguments().getInt("choose_language_type");
        // Runs after page and type are read, because every branch in loadLanguages tests them.
        loadLanguages();

        setupItemClickListener();
    }

    /**
     * The detect entry is never written to history, so history holds only real languages. Events
     * are logged only for type 0 or 1, but the ChooseLanguageEvent is posted for any type before
     * the fragment closes.
     */
    private void setupItemClickListener() {
        adapter.setOnLanguageChosenListener(new ChooseLanguageAdapter.OnLanguageChosenListener() {
            @Override
            public void onLanguageChosen(SimpleLanguageBean simpleLanguageBean) {
                //非检测语言
                if (!simpleLanguageBean.getShorthand().equals("detect")) {
                    localDataManager.addLanguageHistory(page, simpleLanguageBean);
                }
                if (type == 0) {
                    EventTracker.getInstance(context).logEvent("MainAcivity_Text_语言切换", "源语言", simpleLanguageBean.getFullName());
                } else if (type == 1) {
                    EventTracker.getInstance(context).logEvent("MainAcivity_Text_语言切换", "目标语言", simpleLanguageBean.getFullName());
                }

                ChooseLanguageEvent chooseLanguageEvent = new ChooseLanguageEvent();
                chooseLanguageEvent.setPage(page);
                // Subscribers receive the type in the event's position field.
                chooseLanguageEvent.setPosition(type);
                chooseLanguageEvent.setBean(simpleLanguageBean);
                EventBus.getDefault().post(chooseLanguageEvent);
                closeFragment();
            }
        });
    }

    /**
     * Removes the fragment registered under "choose_language" from the manager kept in onCreate,
     * using a plain commit.
     */
    private void closeFragment() {
        Fragment chooseFragment = fragmentManager.findFragmentByTag("choose_language");
        fragmentManager.beginTransaction().remove(chooseFragment).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fills languages in this order: an optional detect entry, then this page's history, then the
     * repository list run through addSectionTags. On page 0 every history entry gets tag false, so
     * tag true remains only on the detect entry and on the entries addSectionTags marks. On page 1
     * the history tags are kept as stored. A page other than 0 or 1, or page 0 with a type other
     * than 0 or 1, leaves the list empty.
     */
    private void loadLanguages() {
        languageRepository = new LanguageRepository(context);

        //first page & translate from
        if (page == 0 && type == 0) {
            SimpleLanguageBean simpleLanguageBean = new SimpleLanguageBean();
            simpleLanguageBean.setFullName(getResources().getString(R.string.detect));
            simpleLanguageBean.setShorthand("detect");
            // Tagged true, like the first entry of each letter group.
            simpleLanguageBean.setTag(true);
            languages.add(simpleLanguageBean);
            //add histories
            List<SimpleLanguageBean> historyList = localDataManager.getLanguageHistory(page);
            if (historyList.size() > 0) {
                for (SimpleLanguageBean bean : historyList) {
                    bean.setTag(false);
                }
                languages.addAll(historyList);
            }
            languages.addAll(addSectionTags(languageRepository.getTranslationLanguages()));

            //first page & translate to
        } else if (page == 0 && type == 1) {
            //add histories
            List<SimpleLanguageBean> historyList = localDataManager.getLanguageHistory(page);
            if (historyList.size() > 0) {
                for (SimpleLanguageBean bean : historyList) {
                    bean.setTag(false);
                }
                languages.addAll(historyList);
            }
            languages.addAll(addSectionTags(languageRepository.getTranslationLanguages()));

            //second page & voice translate
        } else if (page == 1) {
            //add histories
            List<SimpleLanguageBean> historyList = localDataManager.getLanguageHistory(page);
            if (historyList.size() > 0) {
                languages.addAll(historyList);
            }
            languages.addAll(addSectionTags(languageRepository.getVoiceLanguages()));
        }
        // A single notify after all the adds refreshes the adapter, which already holds this list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list of the kept entries. It drops names that are empty or a single space, and
     * tags an entry true when its upper-cased first letter differs from the previous kept entry's.
     * Example: Arabic, Armenian, " ", Basque gives three entries tagged true, false, true. Tags
     * are set on the beans passed in, so the input objects change too. Input that is not grouped
     * by initial can tag one letter more than once.
     */
    private List<SimpleLanguageBean> addSectionTags(List<SimpleLanguageBean> languages) {
        String lastInitial = "";
        List<SimpleLanguageBean> tagLanguages = new ArrayList<>();
        for (int i = 0; i < languages.size(); i++) {
            SimpleLanguageBean language = languages.get(i);
            // Only a one-space name is skipped; a longer blank name is kept, and its first
            // character becomes its initial.
            if (language.getFullName().length() > 0 && !" ".equals(language.getFullName())) {
                String initial = null;
                // If entry 0 is dropped, the next kept entry still gets true, because lastInitial
                // is "" and never equals a letter.
                if (i == 0) {
                    // toUpperCase makes "arabic" and "Armenian" share the initial A.
                    initial = language.getFullName().substring(0, 1).toUpperCase();
                    language.setTag(true);
                } else {
                    initial = language.getFullName().substring(0, 1).toUpperCase();
                    if (!initial.equals(lastInitial)) {
                        language.setTag(true);
                    } else {
                        language.setTag(false);
                        initial = lastInitial;
                    }
                }
                tagLanguages.add(language);
                // lastInitial holds the initial of the last kept entry for the next comparison.
                lastInitial = initial;
            }
        }
        return tagLanguages;
    }
}
