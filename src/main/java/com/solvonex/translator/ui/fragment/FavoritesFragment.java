/*
 * Lists the user's saved notebook items from the history database in an expandable list, with only
 * one item open at a time. onAttach keeps the context that onCreate uses to get the database.
 * onViewCreated builds the toolbar, the list, an empty-state tip and a native ad slot. On each
 * pause, every loaded item whose favorite flag is off is deleted from the database, so items
 * unmarked while the screen is open are removed from storage at that point.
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
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.db.HistoryDatabase;
import com.solvonex.translator.adapter.FavoriteExpandableAdapter;
import com.solvonex.translator.model.NotebookMarkItem;
import com.solvonex.translator.util.AdUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {
    private ExpandableListView listView;
    private HistoryDatabase bookmarkDao;
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * The adapter holds this same list object, and onPause walks it to find unmarked items.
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
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_favorites);
        toolbar.setTitle(getResources().getString(R.string.favorites));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        listView = (ExpandableListView) view.findViewById(R.id.elv_favorites);
        TextView emptyView = (TextView) view.findViewById(R.id.tv_favorite_empty_tip);

        items = new ArrayList<>();
        final FavoriteExpandableAdapter adapter = new FavoriteExpandableAdapter(context, items);
        listView.setAdapter(adapter);

        items.clear();
        List<NotebookMarkItem> itemList = bookmarkDao.getNotebookMarkItems();
        // When nothing is saved, the tip is shown and the adapter keeps its empty list.
        if (itemList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            items.addAll(itemList);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // keep only one group expanded at a time
                for (int i = 0; i < items.size(); i++) {
                    if (i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
                EventTracker.getInstance(context).logEvent("点击收藏条目", "条目展开");
            }
        });

        FrameLayout nativeAdView = (FrameLayout) view.findViewById(R.id.fl_favorites_ads);
        // The ad frame is filled whether or not any items were loaded.
        AdUtils.showNativeAd(0, 80, nativeAdView);
    }

    /**
     * Removes the fragment registered as "favorites"; commitAllowingStateLoss avoids an exception
     * if the activity has already saved its state.
     */
    private void closeFragment() {
        FavoritesFragment favoritesFragment = (FavoritesFragment) fragmentManager.findFragmentByTag("favorites");
        fragmentManager.beginTransaction().remove(favoritesFragment).commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on every pause, not only on close, so an item unmarked before the app goes to the
     * background is deleted then.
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
