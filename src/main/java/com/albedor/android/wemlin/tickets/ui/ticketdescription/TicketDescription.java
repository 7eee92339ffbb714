package com.albedor.android.wemlin.tickets.ui.ticketdescription;

/**
 * A two-line ticket description suitable for display in the app.
 */
public final class TicketDescription {

	/**
	 * Public so that code outside this package can read the top line.
	 */
	final public CharSequence lineTop;

	/**
	 * May be null. Zone and day pass tickets build only the top line.
	 */
	final CharSequence lineBottom;

	/**
	 * The standard constructor.
	 * @param descriptionLineTop the top line
	 * @param descriptionLineBottom the bottom line
	 */
	public TicketDescription(CharSequence descriptionLineTop, CharSequence descriptionLineBottom) {
		this.lineBottom = descriptionLineBottom;
		this.lineTop = descriptionLineTop;
	}

}
