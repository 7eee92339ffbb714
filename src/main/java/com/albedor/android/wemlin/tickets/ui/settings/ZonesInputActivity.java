/*
 * Shows a text field on the phone keypad, filled with the stored zones joined by spaces, and a
 * button that checks the input and finishes with the result. Any run of whitespace between zones
 * is accepted. Empty input keeps the screen open and shows an error on the field.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.ui.abo.AboZones;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;

/**
 * Asks for the zones of the user's subscription, separated by spaces, and returns them,
 * semicolon-separated, under {@link #EXTRA_ZONES}. The stored zones are shown to start with.
 */
public class ZonesInputActivity extends BaseActivity {

	/**
	 * The key under which callers read the returned zones.
	 */
	public static final String EXTRA_ZONES = "aboZones";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText zones = new EditText(this);
		// A fixed id lets the system save and restore the typed text when the activity is
		// recreated.
		zones.setId(R.id.editText);
		zones.setInputType(InputType.TYPE_CLASS_PHONE);
		zones.setHint(R.string.abo_zones_hint);
		AboZones stored = TicketsApplication.getInstance().getAboZonesStorage()
				.loadAboZones();
		// With no stored zones the field starts empty and shows the hint.
		if (stored != null) {
			zones.setText(stored.zoneSet.join(" "));
		}
		Button apply = new Button(this);
		apply.setText(R.string.apply_changes);
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that spaces at the ends leave no empty parts after the split: " 1 2 "
				// becomes "1 2", which splits into "1" and "2".
				String text = zones.getText().toString().trim();
				if (text.isEmpty()) {
					// The hint text also serves as the error message.
					zones.setError(getString(R.string.abo_zones_hint));
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_ZONES,
						ZoneSet.of(text.split("\\s+")).joinWithSemicolons()));
				finish();
			}
		});
		layout.addView(zones);
		layout.addView(apply);
		setContentView(layout);
	}
}
