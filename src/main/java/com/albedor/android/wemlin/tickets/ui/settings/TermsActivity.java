package com.albedor.android.wemlin.tickets.ui.settings;

/**
 * The terms of use.
 */
public class TermsActivity extends HtmlTextActivity {

	@Override
	protected String getFileName() {
		return "terms_";
	}
}
