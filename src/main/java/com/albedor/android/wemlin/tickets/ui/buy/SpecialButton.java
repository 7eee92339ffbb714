/*
 * Each constructor inflates the same child layout, so the text view and progress bar exist before
 * setLoading, setText or getTextView are used.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;

/**
 * A button showing a text and an optional progress indicator; the text is bold while not loading.
 */
public class SpecialButton extends FrameLayout {

	private TextView textView;

	private ProgressBar progressBar;
	
	public final void setLoading(boolean loading) {
		// The spinner is GONE rather than invisible when idle, so it takes no space in the frame.
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		if(loading) {
			textView.setTypeface(Typeface.DEFAULT);
		} else {
			textView.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	public SpecialButton(Context context) {
		super(context);
		initView(context);
	}

	public SpecialButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SpecialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating without a parent means the root's layout attributes from XML are not applied;
		// addView then gives it the frame's default layout parameters.
		View layout = inflater.inflate(R.layout.special_button_layout, null);

		this.textView = (TextView) layout.findViewById(R.id.specialButtonText);
		this.progressBar = (ProgressBar) layout.findViewById(R.id.specialButtonProgressBar);

		addView(layout);
	}

	/**
	 * Exposes the inner text view for further settings.
	 */
	public TextView getTextView() {
		return textView;
	}

	public void setText(CharSequence stringId) {
		textView.setText(stringId);
	}

	/**
	 * Takes a string resource id, while the other overload takes the text itself.
	 */
	public void setText(int stringId) {
		textView.setText(stringId);
	}
}
