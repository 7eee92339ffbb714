/*
 * A centred text view with 18 sp text; the code that uses it sets the text.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows why there are no tickets to show.
 */
public final class NoTicketsView extends TextView {

	public NoTicketsView(Context context) {
		// Delegates so that both constructors apply the same gravity and text size.
		this(context, null);
	}

	public NoTicketsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextSize(18);
	}
}
