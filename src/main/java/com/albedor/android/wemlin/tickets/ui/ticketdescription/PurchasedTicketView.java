/*
 * Adjusts the ticket view that TicketViewService builds for a purchased ticket. After the
 * inherited layout is inflated and filled, each ticket that is not a MultiCardTicket gets its
 * class-and-price-type line rewritten and its return indicator hidden. Day passes also get a
 * "valid" label with only their start date. Multi-card tickets are returned exactly as the
 * superclass built them.
 */
package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedDayPassTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;

import java.text.SimpleDateFormat;

public final class PurchasedTicketView extends TicketViewService {

	@Override
	public final View buildTicketView(LayoutInflater inflater, PurchasedTicket ticket) {
		View ticketView = super.buildTicketView(inflater, ticket);
		
		// The four views looked up below must exist in the inflated layout, since findViewById
		// gives null otherwise and the setters would throw.
		if (!(ticket instanceof MultiCardTicket)) {
			TextView validUntilLabel = (TextView) ticketView.findViewById(R.id.ticketLayoutValidUntilLabel); 
			TextView validUntil = (TextView) ticketView.findViewById(R.id.ticketLayoutValidUntil);
			TextView classAndType = (TextView) ticketView.findViewById(R.id.ticketLayoutPriceTypeAndClass);
			ImageView returnIndicator = (ImageView) ticketView.findViewById(R.id.ticketLayoutReturnTicket);
			// Day passes replace the validity label and show validFrom, formatted with the shared
			// date pattern, in place of what the superclass wrote; other tickets keep the
			// inherited text.
			if (ticket instanceof PurchasedDayPassTicket2) {
				validUntilLabel.setText(TicketsApplication.getInstance().getResources().getString(R.string.valid));
				SimpleDateFormat dateFormat = DateFormats.dateFormat.get();
				validUntil.setText(dateFormat.format(ticket.getValidFrom()));
			} 
			String ticketClass;
			String ticketTypeInClass;
			// The constant is the receiver, so a null ticketClass does not throw; anything other
			// than FIRST, null included, is shown as second class.
			if (TicketClass2.FIRST.equals(ticket.ticketClass)) {
				ticketClass = TicketsApplication.getInstance().getResources().getString(R.string.first_class_number);
			} else {
				ticketClass = TicketsApplication.getInstance().getResources().getString(R.string.second_class_number);
			}
			// Only FULL maps to the adult text; every other price type, or null, is labelled
			// reduced.
			if (PriceType.FULL.equals(ticket.priceType)) {
				ticketTypeInClass = TicketsApplication.getInstance().getResources().getString(R.string.adult);
			} else {
				ticketTypeInClass = TicketsApplication.getInstance().getResources().getString(R.string.reduced);
			}
			// The result is the bold class number, a space, the plain class suffix, a space and
			// the bold ticket type, so FIRST with FULL gives the first-class number and the adult
			// text in bold around the suffix.
			CharSequence classAndTypeDescription = TextBuilder.createFormatted(ticketClass).append(" ").append(TicketsApplication.getInstance().getResources().getString(R.string.ticket_class_suffix)).append(" ").appendFormatted(ticketTypeInClass).text;
			returnIndicator.setVisibility(View.GONE);
			classAndType.setText(classAndTypeDescription);

		}
		
		return ticketView;
	}
}
