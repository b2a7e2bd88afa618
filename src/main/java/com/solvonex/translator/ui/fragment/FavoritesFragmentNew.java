/*
 * Shows the user's saved notebook items from the history database as a flat list through a group
 * adapter, with an empty-state tip and a native ad slot. onAttach keeps the context that onCreate
 * uses for the database. The toolbar and list are built inside onCreateView. On each pause, every
 * loaded item whose favorite flag is off is deleted from the database.
 */
package com.solvonex.translator.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.adapter.FavoriteGroupAdapter;
import com.solvonex.translator.model.NotebookMarkItem;
import com.solvonex.translator.util.AdUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragmentNew extends Fragment {
    private ListView listView;
    private HistoryDatabase bookmarkDao;
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Filled once in initViews and passed to the adapter; onPause reads it to find unmarked items.
     */
    private List<NotebookMarkItem> items;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getActivity().getSupportFragmentManager();
        // context is set by onAttach, which runs before onCreate.
        bookmarkDao = HistoryDatabase.getInstance(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are wired here, before onCreateView returns. getResources() works at this point
        // because the fragment is already attached.
        View view = inflater.inflate(R.layout.fragment_favorites_new, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_favorites);
        toolbar.setTitle(getResources().getString(R.string.favorites));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        TextView emptyView = (TextView) rootView.findViewById(R.id.tv_favorite_empty_tip_new);
        listView = (ListView) rootView.findViewById(R.id.lv_favorites_new);
        final FavoriteGroupAdapter groupAdapter = new FavoriteGroupAdapter(context);
        listView.setAdapter(groupAdapter);
        items = new ArrayList<>();

        items.clear();
        // The adapter gets items only when the database returns some; otherwise only the tip is
        // shown.
        List<NotebookMarkItem> itemList = bookmarkDao.getNotebookMarkItems();
        if (itemList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            items.addAll(itemList);
            groupAdapter.replaceItems(items, true);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        FrameLayout nativeAdView = (FrameLayout) rootView.findViewById(R.id.fl_favorites_ads_new);
        AdUtils.showNativeAd(0, 80, nativeAdView);
    }

    private void closeFragment() {
        // The cast requires that the fragment registered under "favorites" is of this class.
        // commitAllowingStateLoss lets the removal run after the state has been saved.
        FavoritesFragmentNew favoritesFragment = (FavoritesFragmentNew) fragmentManager.findFragmentByTag("favorites");
        fragmentManager.beginTransaction().remove(favoritesFragment).commitAllowingStateLoss();
    }

    /**
     * Deletes every loaded item whose favorite flag is off each time the fragment pauses, not only
     * when the screen closes.
     */
    @Override
    public void onPause() {
        super.onPause();

        for (NotebookMarkItem item : items) {
            if (!item.isFavorite()) {
                bookmarkDao.deleteNotebookMarkItem(item);
            }
        }
    }
}
