/*
 * Walks the user through onboarding pages in a swipeable pager with one dot indicator per page. A
 * single button advances one page; OnboardingPageChangeListener swaps its drawable and listener on
 * the last page so that it finishes instead. Finishing by that button or by swiping past the last
 * page stores the hasSeenOnBoarding flag as true. Back moves one page earlier, and on the first
 * page it opens the home screen instead.
 */
package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.ErrorHandlingActivity;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

/**
 * Activity for displaying the onboarding slides.
 * 
 */
public class OnboardingActivity extends ErrorHandlingActivity {
    private SwipeOutAwareViewPager pager;
    private PagerAdapter pagerAdapter;
    private LinearLayout pagesIndicator;
    Drawable nextButtonDrawable;
    Drawable finishButtonDrawable;
    View finishButton;

    /**
     * Leaving from the first page starts the home screen and finishes without storing the
     * hasSeenOnBoarding flag.
     */
    @Override
    public void onBackPressed() {
        // back button goes to the previous Onboarding Screen
        if (pager.getCurrentItem() == 0) {
            // If first item press back --> home screen
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            finish();
        } else {
            // Moves one page back with animation; the page change listener then updates the dots
            // and the button.
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }

    /**
     * Listener used to switch between pages on the button click.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Advances one page with animation. On the last page the button carries
            // finishClickListener instead, so this listener does not run there.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    };

    /**
     * Listener used to invoke finish of the activity
     */
    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Records that onboarding was completed before closing the activity.
            TicketsApplication.getInstance().preferences.putBoolean("hasSeenOnBoarding", true);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        finishButtonDrawable = getResources().getDrawable(R.drawable.finish_button_onboarding);
        nextButtonDrawable = getResources().getDrawable(R.drawable.next_button_onboarding);
        finishButton = findViewById(R.id.finishButton);
        // The button starts in its next-page role; OnboardingPageChangeListener swaps it later.
        finishButton.setOnClickListener(nextClickListener);

        TicketsApplication.getInstance().getOnboardingState();

        // Instantiate a ViewPager and a PagerAdapter.
        FragmentManager fragMan = getSupportFragmentManager();
        pagerAdapter = new OnboardingPagerAdapter(fragMan);
        final int count = pagerAdapter.getCount();

        pagesIndicator = (LinearLayout) findViewById(R.id.pagesIndicatorHolder);
        pagesIndicator.removeAllViews();
        // Adds one dot per page before updatePageIndicators runs, because that method reads
        // indicator children by index.
        for (int i = 0; i < count; ++i) {
            pagesIndicator.addView(ViewHelpers.createIndicatorHolder(getLayoutInflater()));
        }
        updatePageIndicators(0, count);

        pager = (SwipeOutAwareViewPager) findViewById(R.id.onboardingPager);
        // The limit exceeds the page count, so every page stays attached while swiping.
        pager.setOffscreenPageLimit(count + 2);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new OnboardingPageChangeListener(this, count));
        pager.setOnSwipeOutListener(new OnboardingSwipeListener());
    }

    /**
     * Fills the dot at currentIndex and empties the others; pagesIndicator must hold at least
     * pageCount children.
     */
    public final void updatePageIndicators(int currentIndex, int pageCount) {
        for (int i = 0; i < pageCount; ++i) {
            int resId = currentIndex == i ? R.drawable.shape_circle_full : R.drawable.shape_circle_empty;
            OnboardingActivity.this.pagesIndicator.getChildAt(i).findViewById(R.id.ticketIndicator).setBackgroundResource(resId);
            OnboardingActivity.this.pagesIndicator.getChildAt(i).invalidate();
        }
    }

    /**
     * Listener which handles swipe out events. The swipe out listener has to know the Onboarding activity state in
     * order to determine clearly when to finish it.
     */
    final class OnboardingSwipeListener implements SwipeOutAwareViewPager.SwipeOutListener {
        @Override
        public final void onSwipeOut() {
            // Swiping out of the last page completes onboarding the same way as the finish button.
            TicketsApplication.getInstance().preferences.putBoolean("hasSeenOnBoarding", true);
            OnboardingActivity.this.finish();
        }
    }
}
