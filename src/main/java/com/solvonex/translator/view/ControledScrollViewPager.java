/*
 * Returning false from both touch handlers while paging is off means drags never reach ViewPager's
 * own swipe handling, so the page cannot be swiped.
 */
package com.solvonex.translator.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still changes the page.
 */
public class ControledScrollViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves like a plain ViewPager until this is set to false.
     */
    private boolean pagingEnabled = true;

    public ControledScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
