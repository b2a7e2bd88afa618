/*
 * Supplies the main pager with a fragment list that the caller builds, and titles each page from a
 * fixed table of string resources at the same position.
 */
package com.solvonex.translator.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solvonex.translator.R;

import java.util.List;

/**
 * The pages of the main pager in order: text, voice, photo. Each tab shows its page's title.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by page position, so the fragment list must hold its pages in this order and at most
     * three of them, or getPageTitle reads past the table.
     */
    private static final int[] TITLES = {R.string.tab_text, R.string.tab_voice, R.string.tab_photo};

    private Context context;
    private List<Fragment> fragments;

    public MainPagerAdapter(Context context, FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
