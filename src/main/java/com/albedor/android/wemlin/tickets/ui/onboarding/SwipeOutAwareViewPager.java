package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that reports a leftward swipe made while the last page is shown.
 */
public class SwipeOutAwareViewPager extends ViewPager {
    private SwipeOutListener swipeOutListener;
    private float touchStartX;

    public SwipeOutAwareViewPager(Context context) {
        super(context);
    }

    public SwipeOutAwareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // if we are at the last page and the user tries to swipe out of the viewpager
        if (this.getCurrentItem() == getAdapter().getCount() - 1) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // keep position of the touch at the start
                    this.touchStartX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // A swipe out is a release left of the start point. A release at or right of
                    // it does not count.
                    if (event.getX() < this.touchStartX) {
                        // if the user swipeout we tell this to the listener
                        if (this.swipeOutListener != null) {
                            this.swipeOutListener.onSwipeOut();
                        }
                    } else {
                        // the touch corrdiantes are to be set to 0 because they were used up there...
                        this.touchStartX = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        // if the user is not at the last page we should reset the initial touch corrdiantes
        else {
            // Off the last page the start X is reset, so a drag begun earlier cannot count as a
            // swipe out.
            this.touchStartX = 0;
        }
        // The event is always passed on, so normal paging and animations still run.
        return super.onTouchEvent(event);
    }

    /**
     * Sets the overscroll listener.
     * @param overscrollListener the overscroll listner
     */
    public void setOnSwipeOutListener(SwipeOutListener overscrollListener) {
        this.swipeOutListener = overscrollListener;
    }

    /** Swipe out listener for the ViewPager. */
    public interface SwipeOutListener {
        public void onSwipeOut();
    }
}
