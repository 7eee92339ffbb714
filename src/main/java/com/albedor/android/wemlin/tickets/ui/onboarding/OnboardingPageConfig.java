package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.graphics.Color;

/**
 * Holder class for the onboarding page configuration object.
 */
public final class OnboardingPageConfig {
    /**
     * The default color. If none is specified we treat it as white.
     */
    private final int defaultColor = Color.WHITE;

    final int backgroundColor;
    
    final int imageResId;
    
    final int textResId;
    
    final int titleResId;
    
    final int textColor;
    
    final int titleColor;

    /**
     * Ctor.
     * @param background - background color of the screen
     * @param textResId - string resource id for the text which is displayed in the middle of the screen
     */
    public OnboardingPageConfig(int background, int imageResId, int textResId, int title) {
        // Text color is always white and title color always black; the constructor takes no
        // colors.
        this.backgroundColor = background;
        this.imageResId = imageResId;
        // White is -1 as an int, which OnboardingPageFragment reads as "no text color".
        this.textColor = defaultColor;
        
        this.textResId = textResId;
        this.titleResId = title;
        
        this.titleColor = Color.BLACK;
    }
}
