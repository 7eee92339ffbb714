package com.albedor.android.wemlin.tickets.ui.onboarding2;

import com.d.a.a_2;
import com.albedor.android.wemlin.tickets.TicketsApplication;

/**
 * Reads the onboarding setting once, at construction. Later settings changes are not picked up.
 */
public final class OnboardingState {

    public boolean onboardingEnabled;

    public OnboardingState() {
        a_2 settings = TicketsApplication.getInstance2().getSettings();
        onboardingEnabled = settings.a("onboarding") && settings.f("onboarding").b("enabled");
    }
}
