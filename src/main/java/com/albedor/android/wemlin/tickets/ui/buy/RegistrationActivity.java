/*
 * Collects the registration choices: whether an email is used, the email itself, and acceptance of
 * the terms. onCreate restores the three stored preference values into the switches and field.
 * onCheckedChanged keeps the email field's visibility and the register button's enabled state in
 * step with the switches. onClick validates the email, writes the values back under the same keys
 * and finishes with RESULT_OK.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.girders.core.util.KeyboardUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.settings.TermsActivity;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

public class RegistrationActivity extends BaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText emailEditText;
	private CompoundButton emailSwitch;
	private CompoundButton acceptSwitch;
	private Button registerButton;
	private Preferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);

		prefs = new Preferences();

		// views
		emailSwitch = (CompoundButton) findViewById(R.id.registerEmailSwitch);
		acceptSwitch = (CompoundButton) findViewById(R.id.registerAcceptSwitch);
		emailEditText = (EditText) findViewById(R.id.registerEmailEditText);
		registerButton = (Button) findViewById(R.id.registerButton);
		
		// listeners
		emailSwitch.setOnCheckedChangeListener(this);
		// Listeners are attached before restoring, so a restored switch that changes state fires
		// onCheckedChanged and updates the field and button.
		acceptSwitch.setOnCheckedChangeListener(this);
		
		// restore saved preferences
		boolean accepted = prefs.getBoolean("registrationAccept", false);
		acceptSwitch.setChecked(accepted);

		String email = prefs.getString("registrationEmail", "");
		// The email switch is turned on only when a non-empty email is stored and the stored flag
		// says it is used.
		if (!TextUtils.isEmpty(email)) {
			emailEditText.setText(email);
			boolean emailUsed = prefs.getBoolean("usesRegistrationEmail", false);
			if (emailUsed) {
				emailSwitch.setChecked(true);
				ViewHelpers.setVisibilitySafe(emailEditText, View.VISIBLE);
			}
		} else {
			emailSwitch.setChecked(false);
		}
		

		emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Reacts to Enter or editor action 6. The event counts as handled even when
				// validation fails, but focus moves on to the register button only after a valid
				// email.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == 6) {
					if (ViewHelpers.validateEmail(emailEditText, emailSwitch)) {
						KeyboardUtils.hideKeyboard(emailEditText);
						registerButton.requestFocus();
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton sender, boolean checked) {
		int viewId = sender.getId();
		if (viewId == R.id.registerEmailSwitch) {
			int visibility = checked ? View.VISIBLE : View.GONE;
			ViewHelpers.setVisibilitySafe(emailEditText, visibility);
		} else if (viewId == R.id.registerAcceptSwitch) {
			// Registration is possible only while the terms are accepted.
			registerButton.setEnabled(checked);
		}
	}

	@Override
	public void onClick(View clickedView) {
		int viewId = clickedView.getId();
		if (viewId == R.id.registerButton) {
			// Nothing is saved and the screen stays open when validation fails.
			if (ViewHelpers.validateEmail(emailEditText, emailSwitch)) {
				// With the switch off, any previously stored email is kept but no longer used.
				if (emailSwitch.isChecked()) {
					prefs.putString("registrationEmail", emailEditText.getText().toString());
				}
				prefs.putBoolean("usesRegistrationEmail", emailSwitch.isChecked());
				prefs.putBoolean("registrationAccept", acceptSwitch.isChecked());
				// The result intent carries no extras; the choices are kept only in the
				// preferences.
				Intent result = new Intent();
				setResult(RESULT_OK, result);
				finish();
			}
		} else if (viewId == R.id.registrationTermsLink) {
			Intent termsIntent = new Intent(this, TermsActivity.class);
			startActivity(termsIntent);
		}
	}
}
