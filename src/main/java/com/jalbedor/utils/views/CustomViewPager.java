/*
 * ViewPager with a flag that, when false, makes both touch handlers answer false without calling
 * ViewPager's own handling. Swipes then never move pages, while programmatic page changes still
 * work.
 */
package com.jalbedor.utils.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still changes pages when it is off.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False makes the pager ignore swipes, leaving touches to its pages.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off, super is never called, so the pager never starts a drag and never
        // takes gestures from its children.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Answering false here also means the pager does not consume touches that reach it
        // directly while paging is off.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
