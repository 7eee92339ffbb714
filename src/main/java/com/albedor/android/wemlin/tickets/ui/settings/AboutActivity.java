/*
 * Shows the about text from the asset files whose names begin with "about_".
 */
package com.albedor.android.wemlin.tickets.ui.settings;

/**
 * About the app.
 */
public class AboutActivity extends HtmlTextActivity {

	@Override
	protected String getFileName() {
		return "about_";
	}
}
