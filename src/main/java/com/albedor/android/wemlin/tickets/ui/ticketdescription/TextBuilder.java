/*
 * Chainable builder for styled text. Each append joins a piece onto the current CharSequence with
 * TextUtils.concat, which keeps spans, and returns the same builder. Callers read the result from
 * the package-visible text field. Formatted pieces are wrapped by HtmlText.bold, and line breaks
 * come from parsing "<br/>".
 */
package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import android.text.Html;
import android.text.TextUtils;

import com.albedor.android.wemlin.tickets.ui.util.HtmlText;

public final class TextBuilder {

	CharSequence text;

	TextBuilder(CharSequence state) {
		this.text = state;
	}

	public final TextBuilder appendSpace() {
		this.text = TextUtils.concat(this.text, " ");
		return this;
	}

	public final TextBuilder appendFormatted(CharSequence aCs) {
		this.text = TextUtils.concat(this.text, HtmlText.bold(aCs));
		return this;
	}

	public final TextBuilder append(CharSequence aCs) {
		this.text = TextUtils.concat(this.text, aCs);
		return this;
	}

	public final TextBuilder appendLineBreak() {
		this.text = TextUtils.concat(this.text, Html.fromHtml("<br/>"));
		return this;
	}

	public static TextBuilder createFormatted(CharSequence aCs) {
		return new TextBuilder(HtmlText.bold(aCs));
	}

	public static TextBuilder createEmpty() {
		return new TextBuilder("");
	}

}
