/*
 * Reads the onboarding.enabled flag from the app config once, when constructed; if the config has
 * no onboarding section, onboarding is off.
 */
package com.albedor.android.wemlin.tickets.ui.onboarding2;

import com.typesafe.config.Config;
import com.albedor.android.wemlin.tickets.TicketsApplication;

public final class OnboardingState {

    public boolean onboardingEnabled;

    public OnboardingState() {
        Config settings = TicketsApplication.getInstance().getConfig();
        onboardingEnabled = settings.hasPath("onboarding") && settings.getConfig("onboarding").getBoolean("enabled");
    }
}
