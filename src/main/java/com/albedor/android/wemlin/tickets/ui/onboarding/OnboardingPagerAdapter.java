/*
 * Supplies the onboarding pages for the pager from parallel arrays that share one position index.
 * For each position, getItem builds an OnboardingPageConfig from the image, text, title and
 * background colour at that index, and turns it into an OnboardingPageFragment. The text colour is
 * white and the title colour is black for every page.
 */
package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.albedor.android.wemlin.tickets.R;

/**
 * Adapter which handles the data displayed by the {@link ViewPager} responsible for switching
 * between single onboarding UI screens.
 * 
 */
public final class OnboardingPagerAdapter extends FragmentPagerAdapter {
	/**
	 * These arrays are read by the same position, so all of them must keep the same length and
	 * order.
	 */
	private int[] imageResIds = {R.drawable.onboarding_1,
			R.drawable.onboarding_2,
			R.drawable.onboarding_3,
			R.drawable.onboarding_4,
			R.drawable.onboarding_5
	};
	private int[] textResIds = {R.string.onboarding_1,
			R.string.onboarding_2,
			R.string.onboarding_3,
			R.string.onboarding_4,
			R.string.onboarding_5
	};
	/**
	 * Hex strings that Color.parseColor turns into ARGB ints in getItem.
	 */
	private String[] backgroundColors = {
		    "#FFD400", "#18B9E8", "#78B51B", "#0070B8", "#F19300"};
	private int[] titleResIds = {R.string.onboarding_1_title,
			R.string.onboarding_2_title,
			R.string.onboarding_3_title,
			R.string.onboarding_4_title,
			R.string.onboarding_5_title
	};
	/**
	 * Must equal the array lengths; a larger value would make getItem index past their end.
	 */
	private int pageCount = 5;

	public OnboardingPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public final Fragment getItem(int position) {
	    // The config fixes the text colour to white and the title colour to black for every page.
	    OnboardingPageConfig data = new OnboardingPageConfig(
	    		Color.parseColor(backgroundColors[position]),
	    		imageResIds[position],
	    		textResIds[position],
	    		titleResIds[position]);
	    
	    return OnboardingPageFragment.newInstance(data.titleResId, data.backgroundColor, data.textResId, data.imageResId, data.textColor,data.titleColor);
	}

	@Override
	public final int getCount() {
		return pageCount;
	}
}
