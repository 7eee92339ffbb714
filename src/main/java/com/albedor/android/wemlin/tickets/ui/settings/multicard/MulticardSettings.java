/*
 * Settings screen for multi-ride cards, with a sound switch and two actions that route to the take
 * and give flows. The switch starts from the "soundsManagerPlaySounds" preference, and each change
 * both saves the preference and sets the SoundPlayer's enabled flag at once. onClick maps the take
 * button to MulticardTakeActivity and the give button to MultiCardChooserActivity.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.sound.SoundPlayer;

public class MulticardSettings extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multicard_settings);
        final Preferences sharedPreferencesStorage = TicketsApplication.getInstance().preferences;
        final SoundPlayer soundManager = TicketsApplication.getInstance().getSoundPlayer();

        CompoundButton compoundButton = (CompoundButton) findViewById(R.id.playSounds);
        // When the preference has never been saved, sounds start enabled.
        compoundButton.setChecked(sharedPreferencesStorage.getBoolean("soundsManagerPlaySounds", true));
        compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {
                // The preference keeps the choice across restarts, and the next line applies it to
                // the running player immediately.
                sharedPreferencesStorage.putBoolean("soundsManagerPlaySounds", b);
                soundManager.enabled = b;
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Stays null for any other view id, so such clicks start nothing.
        Intent intent = null;
        if (id == R.id.mfkSettingsTake) {
            intent = new Intent(this, MulticardTakeActivity.class);
        } else if (id == R.id.mfkSettingsGive) {
            intent = new Intent(this, MultiCardChooserActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
