/*
 * Keeps the dot indicators and the shared bottom button in step with the selected onboarding page:
 * the last page gets the finish drawable and listener, and every other page gets the next drawable
 * and listener.
 */
package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.support.v4.view.ViewPager;

/** Listener which handles change of pages in the onboarding activity. */
final class OnboardingPageChangeListener implements ViewPager.OnPageChangeListener {
    final OnboardingActivity onboardingActivity;
    final int pageCount;

    /**
     * Ctor.
     * @param onboardingActivity - the onboarding activity
     * @param pageCount - number of pages in the pager
     */
    OnboardingPageChangeListener(OnboardingActivity onboardingActivity, int pageCount) {
        this.onboardingActivity = onboardingActivity;
        this.pageCount = pageCount;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Updates the dots before switching the button.
        onboardingActivity.updatePageIndicators(position, this.pageCount);

        // Swiping back from the last page puts the next-page listener back, so the button advances
        // again.
        if (position == this.pageCount - 1) {
            onboardingActivity.finishButton.setBackgroundDrawable(onboardingActivity.finishButtonDrawable);
            onboardingActivity.finishButton.setOnClickListener(onboardingActivity.finishClickListener);
        } else {
            onboardingActivity.finishButton.setBackgroundDrawable(onboardingActivity.nextButtonDrawable);
            onboardingActivity.finishButton.setOnClickListener(onboardingActivity.nextClickListener);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
