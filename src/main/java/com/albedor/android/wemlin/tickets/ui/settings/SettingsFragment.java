/*
 * Builds the settings screen and wires its switches straight to app preferences, so each change is
 * saved as soon as it is toggled. The sound and start-screen switches exist only when the
 * multi-ride card feature is on, and the sound switch also updates the shared SoundPlayer
 * immediately. The app-link block appears only when the online configuration lists at least one
 * app link. It lets the user turn app links off or clear the stored app-link intent values. Clicks
 * on the three settings buttons open their sub-screens through onClick.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.RedirectingFragment;
import com.albedor.android.wemlin.tickets.ui.buy.ChangeOrderActivity;
import com.albedor.android.wemlin.tickets.ui.settings.payment.PaymentSettingsActivity;
import com.albedor.android.wemlin.tickets.ui.sound.SoundPlayer;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

/**
 * Shows settings.
 */

public final class SettingsFragment extends RedirectingFragment implements View.OnClickListener {

    /**
     * Creates the fragment with no arguments; all of its state is read from preferences when the
     * view is built.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment f = new SettingsFragment();
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_settings, container, false);

        final Preferences sharedPreferencesStorage = TicketsApplication.getInstance().preferences;
        // With the feature off, both rows are hidden and no listeners are attached, so their
        // preferences keep whatever values they had.
        if (!TicketsApplication.getInstance().isMultiRideCardEnabled()) {
            theView.findViewById(R.id.startOnMfkLayout).setVisibility(View.GONE);
            theView.findViewById(R.id.playSoundsSwitch).setVisibility(View.GONE);
        } else {

            final SoundPlayer soundManager = TicketsApplication.getInstance().getSoundPlayer();

            final CompoundButton playSounds = (CompoundButton) theView.findViewById(R.id.playSounds);
            // Sounds default to on when the key was never written.
            playSounds.setChecked(sharedPreferencesStorage.getBoolean("soundsManagerPlaySounds", true));
            playSounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean playSounds) {
                    sharedPreferencesStorage.putBoolean("soundsManagerPlaySounds", playSounds);
                    // Setting enabled directly lets the change take effect without reading the
                    // preference again.
                    soundManager.enabled = playSounds;
                }
            });

            final CompoundButton startOnMfkScreen = (CompoundButton) theView.findViewById(R.id
                    .startOnMfkSwitch);
            // The start-on-card-screen option defaults to off.
            startOnMfkScreen.setChecked(sharedPreferencesStorage.getBoolean("startOnMfkScreen", false));
            startOnMfkScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean startOnMfk) {
                    sharedPreferencesStorage.putBoolean("startOnMfkScreen", startOnMfk);
                }
            });
        }

        View appLinkSection = theView.findViewById(R.id.appLinkSection);
        // Hidden before the config lookup so that, if it throws HttpFailureException, the section
        // stays hidden.
        appLinkSection.setVisibility(View.GONE);
        try {
            boolean appLinkAvailable = TicketsApplication.getInstance().getOnlineConfig().getAppLinks().size() > 0;
            appLinkSection.setVisibility(appLinkAvailable ? View.VISIBLE : View.GONE);
            if (appLinkAvailable) {
                final Button appLinkResetButton = (Button) theView.findViewById(R.id.appLinkResetButton);
                final CompoundButton appLinkSwitch = (CompoundButton) theView.findViewById(R.id
                        .enableAppLinkSwitch);
                final boolean appLinkEnabled = sharedPreferencesStorage.getBoolean("appLinkEnabled",
                        true);
                appLinkSwitch.setChecked(appLinkEnabled);
                appLinkResetButton.setVisibility(appLinkEnabled ? View.VISIBLE : View.GONE);
                // The reset button is usable only when an app-link intent is stored; an absent key
                // yields the default -1 and disables it.
                appLinkResetButton.setEnabled(sharedPreferencesStorage.getInt("appLinkIntent", -1) != -1);
                appLinkResetButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {
                        // Both stored intent values are removed and the button is disabled, so a
                        // second tap cannot repeat the reset.
                        sharedPreferencesStorage.remove("appLinkIntent");
                        sharedPreferencesStorage.remove("appLinkTempIntent");
                        v.setEnabled(false);
                        DialogUtils.showToast(getActivity(), getString(R.string.app_link_reset_success));
                    }
                });
                appLinkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        sharedPreferencesStorage.putBoolean("appLinkEnabled", isChecked);
                        // The reset button follows the switch and is visible only while app links
                        // are enabled.
                        appLinkResetButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                });
            }
        } catch (HttpFailureException e) {
            // The failure is only logged; the rest of the screen is still returned.
            Log.e("SettingsFragment", "Failed to setup settings for app links.");
        }
        return theView;
    }

    @Override
    public final void onClick(View view) {
        // Ids other than the three settings buttons leave intent null, so nothing is started.
        Intent intent = null;
        int id = view.getId();
        if (id == R.id.settingsTicketSettingsButton) {
            intent = new Intent(getActivity(), TileSettingsActivity.class);
        } else if (id == R.id.settingsPaymentSettingsButton) {
            intent = new Intent(getActivity(), PaymentSettingsActivity.class);
        } else if (id == R.id.settingsPassengerSettingsButton) {
            intent = new Intent(getActivity(), ChangeOrderActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

}
