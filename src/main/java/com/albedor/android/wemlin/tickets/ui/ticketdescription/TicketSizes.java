package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.TicketsApplication;

/**
 * Calculates ticket layout sizes from the display metrics
 */
public final class TicketSizes {
	
	/**
	 * These constants are values in the code that identify different sorts of text cell
	 */
	public static final class TextSizeType {
		public static final int SIZE_1 = 1;
		public static final int SIZE_2 = 2;
		public static final int SIZE_3 = 3;
		public static final int SIZE_4 = 4;
		public static final int SIZE_5 = 5;
		public static final int SIZE_6 = 6;
		public static final int SIZE_7 = 7;
		public static final int SIZE_8 = 8;
		public static final int SIZE_9 = 9;
		public static final int SIZE_10 = 10;
		public static final int SIZE_11 = 11;
		public static final int SIZE_12 = 12;
		public static final int SIZE_13 = 13;
		
		/**
		 * values() returns a copy, so callers cannot change this table.
		 */
		private static final int[] SIZE_VALUES = new int[] {
			SIZE_1, SIZE_2, SIZE_3, SIZE_4, SIZE_5,
			SIZE_6, SIZE_7, SIZE_8, SIZE_9, SIZE_10,
			SIZE_11, SIZE_12, SIZE_13};

		public static int[] values() {
			return SIZE_VALUES.clone();
		}
	}

	/**
	 * Three inches in pixels, e.g. 480 dpi gives 1440 px. It is evaluated once at class load, so
	 * the application instance must already exist.
	 */
	private static final int maxContentWidth = (int)(TicketsApplication.getInstance().getResources().getDisplayMetrics().densityDpi * 3f);

	/**
	 * Given a text size type, recommend a best type size
	 * @param textView to set the size on
	 * @param textSizeType one of those placed above
	 * @param recommendedReferentialWidth a width to make sizes relative to
	 */
	public static void setTextSizeForWidth(TextView textView, int textSizeType, int recommendedReferentialWidth) {
		// With a width of 900: baseSize 600 and textWidth 450, giving SIZE_1 30, SIZE_2–4 37,
		// SIZE_5/6/8 35, SIZE_7 45 and SIZE_9 128 px.
		int baseSize = (int)(recommendedReferentialWidth / 1.5f);
		int textWidth = baseSize - baseSize / 4;
		int resultSize = 0;
		switch (textSizeType) {
		case TextSizeType.SIZE_1:
			resultSize = textWidth / 15;
			break;
		case TextSizeType.SIZE_2:
			resultSize = textWidth / 12;
			break;
		case TextSizeType.SIZE_3:
			resultSize = textWidth / 12;
			break;
		case TextSizeType.SIZE_4:
			resultSize = textWidth / 12;
			break;
		case TextSizeType.SIZE_5:
			resultSize = baseSize / 17;
			break;
		case TextSizeType.SIZE_6:
			resultSize = baseSize / 17;
			break;
		case TextSizeType.SIZE_7:
			resultSize = recommendedReferentialWidth / 20;
			break;
		case TextSizeType.SIZE_8:
			resultSize = baseSize / 17;
			break;
		case TextSizeType.SIZE_9:
			resultSize = recommendedReferentialWidth / 7;
			break;
		case TextSizeType.SIZE_10:
			resultSize = scaledFontHeight(recommendedReferentialWidth / 18);
			break;
		case TextSizeType.SIZE_11:
			resultSize = scaledFontHeight(recommendedReferentialWidth / 18);
			break;
		case TextSizeType.SIZE_12:
			resultSize = scaledFontHeight(recommendedReferentialWidth / 18);
			break;
		case TextSizeType.SIZE_13:
			resultSize = scaledFontHeight(recommendedReferentialWidth / 18);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultSize);
	}

	/**
	 * Sets the size for a given text type
	 * @param textView to set the size on
	 * @param textSizeType one of those placed above
	 */
	public final void setTextSizeFor(TextView textView, int textSizeType) {
		int recommendedReferentialWidth = getContentWidth();
		setTextSizeForWidth(textView, textSizeType, recommendedReferentialWidth);
	}

	/**
	 * Sets the logo width and height as a proportion of the calibrated width
	 * @param view to set the size on
	 */
	public final void setLogoSize(View view) {
		int cntWidth = getContentWidth();
		view.getLayoutParams().width = cntWidth / 3;
		// With a width of 960 the logo is 320 wide and 106 high.
		view.getLayoutParams().height = (int)(cntWidth / 1.5f / 6);
	}

	/**
	 * Return the calibrated content width as a function of the display metrics
	 * @return calibrated content width
	 */
	public final int getContentWidth() {
		// The width is read once per instance and then reused.
		if (this.cachedWidth < 0) {
			int wd =  TicketsApplication.getInstance().getResources().getDisplayMetrics().widthPixels ;
			// Capped at three inches of screen, so wide displays do not stretch the layout.
			this.cachedWidth = wd > maxContentWidth ? maxContentWidth : wd;
		}
		return this.cachedWidth;
	}

	/**
	 * By definition, the calibrated content width minus a margin
	 * @return inner width
	 */
	public final int getInnerWidth() {
		return (int)(getContentWidth() * 0.8);
	}

	/**
	 * Converts a wanted line height into a text size. It measures the monospace top-to-bottom
	 * height at size 10 and scales by the ratio, e.g. a height of 12 and an expected 50 give 41.
	 */
	private static int scaledFontHeight(int expectedSize) {
		Typeface fontTypeface = Typeface.MONOSPACE;
		TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(fontTypeface);
		int textSize = 10;
		textPaint.setTextSize(textSize);
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		int textHeightFromTestSize = Math.abs(metrics.top) + Math.abs(metrics.bottom);
		int scaledFontSize = (int)((((float)textSize) / textHeightFromTestSize) * expectedSize);
		return scaledFontSize;
	}

	private int cachedWidth = -1;

	/**
	 * Length scale of the card
	 * @return card height
	 */
	public final int getCardHeight() {
		// With a content width of 960: 720 × 1.8 = 1296.
		int innerWidth = (int)(getContentWidth() * 0.75);
		return (int)(innerWidth * 1.8f);
	}

	/**
	 * A standard proportion of the width to use as half of it
	 * @return half width
	 */
	public final int getHalfWidth() {
		int mainCardWidth = getInnerWidth();
		// With a content width of 960: inner 768, half width 512.
		return (int)(mainCardWidth / 1.5);
	}

	/**
	 * Another, smaller length scale
	 * @return small width
	 */
	public final int getSmallWidth() {
		return (int)(getContentWidth() * 0.75);
	}

	/**
	 * The padding of the main container
	 */
	public final int getCenterOffset() {
		int recommendedReferentialWidth = getContentWidth();
		// Centers the 80% inner width on the real screen, e.g. (1080 − 768) / 2 = 156, then adds
		// one unitWidth (64), giving 220.
		int offset = (TicketsApplication.getInstance().getResources().getDisplayMetrics().widthPixels - (int)(recommendedReferentialWidth * 0.8)) / 2;
		return offset + (recommendedReferentialWidth / 15);
	}

	public static int getColumnCount() {
		return 4;
	}

	public static int unitWidth(int recommendedReferentialWidth) {
		// The same one-fifteenth step that getCenterOffset adds.
		return recommendedReferentialWidth / 15;
	}

}
