/*
 * Reads one HTML asset, chosen from the subclass's prefix and the language in R.string.locale,
 * into a scrolling text view whose links can be tapped. If the read fails, showError reports it
 * and the text stays empty, but the screen is still shown.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.io.storage.FileUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a text of the app's assets in the app's language: the file named by
 * {@link ViewHelpers#buildHtmlFileName} from the screen's file name.
 */
public abstract class HtmlTextActivity extends BaseActivity {

	/** The start of the text's file names, such as "about_". */
	protected abstract String getFileName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// 16 dp in pixels: at density 2.0 the padding is 32 px, and the cast drops any fraction.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		// Without a LinkMovementMethod the links in the HTML would not respond to taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		String fileName = ViewHelpers.buildHtmlFileName(getFileName(), getString(R.string.locale));
		InputStream in = null;
		try {
			in = FileUtils.openAsset(fileName);
			// The whole file is read as UTF-8 before Html.fromHtml parses it.
			text.setText(Html.fromHtml(IoUtils.readString(in, "UTF-8")));
		} catch (IOException e) {
			showError(null, "Cannot read " + fileName, e);
		} finally {
			// Runs both on success and on failure, and in is still null if openAsset threw.
			IoUtils.closeQuietly(in);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
