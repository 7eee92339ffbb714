/*
 * A ViewPager that sizes itself to its tallest page and whose swiping can be switched off.
 * onMeasure works in two passes: the first lets the pager lay out its pages, then each page is
 * measured at its natural height, and the second pass fixes the pager at the largest of those
 * heights. setPagingEnabled gates both touch entry points, so with paging off the pager neither
 * takes swipes from its children nor handles them itself.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pager as high as its highest page, whose paging can be switched off.
 */
public class ResizableViewPager extends ViewPager {

    /**
     * Read on every touch event; false makes both touch methods return false before the pager sees
     * the event.
     */
    private boolean pagingEnabled = true;

    public ResizableViewPager(Context context) {
        super(context);
    }

    public ResizableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the pager adds its pages while it measures, so they are there to be measured after it
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified height lets each page report its full content height rather than the
            // pager's; e.g. pages of 120 and 300 px leave height at 300.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no pages, or only empty ones, the original height spec is kept.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
