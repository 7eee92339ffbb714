/*
 * Builds list rows for multi-ride card tickets. Each row shows the purchased description with the
 * price type, the ticket class with its expiry date, and one status label chosen from the ticket's
 * current validity and whether it has a transfer code. getView feeds each item into the static
 * createView, which other callers can also use directly and optionally without the row background.
 * createView reuses a given view or inflates the row layout, then sets the three texts and all
 * three label visibilities on every call, so a recycled row shows none of the previous ticket's
 * text or labels.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.service.validity.TicketValidityFilter;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;

import java.util.Date;
import java.util.List;

/**
 * Adapter which renders one {@link MultiCardTicket}.
 */
public final class MultiCardTicketAdapter extends ArrayAdapter<MultiCardTicket> {
	public MultiCardTicketAdapter(Context context, int resource, List<MultiCardTicket> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		MultiCardTicket mfk = getItem(position);
		// Here the transfer-code flag comes from the ticket itself and the background is always
		// kept.
		return createView(convertView, inflater, mfk, mfk.hasTransferCode());
	}

	/**
	 * Keeps the row background; delegates to the five-argument form with removeBackground false.
	 */
	public static View createView(View convertView, LayoutInflater inflater, MultiCardTicket multiCardTicket,
			boolean transferCodeExists) {
		return createView(convertView, inflater, multiCardTicket, transferCodeExists, false);
	}

	public static View createView(View convertView, LayoutInflater inflater, MultiCardTicket multiCardTicket,
			boolean transferCodeExists, boolean removeBackground) {
		// A null convertView means there is no row to recycle, so the layout is inflated without a
		// parent.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mfk_list_item, null);
		}
		ViewGroup viewGroup = (ViewGroup) convertView.findViewById(R.id.mfkChooserWhiteBackgroundHolder);
		TextView upperText = (TextView) convertView.findViewById(R.id.mfkChooserUpperText);
		TextView bottomText = (TextView) convertView.findViewById(R.id.mfkChooserBottomText);
		TextView ridesText = (TextView) convertView.findViewById(R.id.mfkChooserRidesText);
		TextView inTransferText = (TextView) convertView.findViewById(R.id.mfkChooserInTransferText);
		TextView inUseText = (TextView) convertView.findViewById(R.id.mfkChooserInUseText);

		// Clearing the drawable and then setting a transparent color removes the background;
		// nothing here puts it back, so a row reused after this stays transparent.
		if (removeBackground) {
			viewGroup.setBackgroundDrawable(null);
			viewGroup.setBackgroundColor(Color.TRANSPARENT);
		}

		String typeString = "";
		// Any price type other than FULL is labelled as reduced.
		if (multiCardTicket.priceType.equals(PriceType.FULL)) {
			typeString = TicketsApplication.getInstance().getString(R.string.adult);
		} else {
			typeString = TicketsApplication.getInstance().getString(R.string.reduced);
		}

		String upperTextString = TicketsApplication.getInstance().getTicketDescriptions().getPurchasedDescription(multiCardTicket)
				+ ", " + typeString;

		String classString = "";
		// With the constant on the left, a null class does not throw and falls through to second
		// class.
		if (TicketClass2.FIRST.equals(multiCardTicket.ticketClass)) {
			classString = TicketsApplication.getInstance().getString(R.string.first_class);
		} else {
			classString = TicketsApplication.getInstance().getString(R.string.second_class);
		}

		String date = DateFormats.dateFormat.get().format(multiCardTicket.multiCardValidTo);

		// The valid-until text is lower-cased because it follows the class and a comma
		// mid-sentence, giving the class text, a comma, the lower-cased valid-until text and then
		// the formatted date.
		String additionalInfoString = classString + ", "
				+ TicketsApplication.getInstance().getString(R.string.valid_until).toLowerCase() + " " + date;

		upperText.setText(upperTextString);
		bottomText.setText(additionalInfoString);

		// Validity is evaluated against the moment of rendering, so the status label only changes
		// when the row is rebuilt.
		TicketStatus ticketStatus = TicketValidityFilter.getValidity(new Date(), multiCardTicket);
		// Only an expired ticket shows the rides or in-transfer label. Any other status shows the
		// in-use label alone.
		if (TicketStatus.EXPIRED.equals(ticketStatus)) {
			// For an expired ticket a pending transfer code takes precedence over the rides count.
			if (transferCodeExists) {
				ridesText.setVisibility(View.GONE);
				inTransferText.setVisibility(View.VISIBLE);
				inUseText.setVisibility(View.GONE);
			} else {
				inTransferText.setVisibility(View.GONE);
				ridesText.setVisibility(View.VISIBLE);
				inUseText.setVisibility(View.GONE);
			}
		} else {
			inUseText.setVisibility(View.VISIBLE);
			ridesText.setVisibility(View.GONE);
			inTransferText.setVisibility(View.GONE);
		}

		// The rides text is set in every case, even while its label is hidden, so it is current
		// whenever the label is shown; zero rides also uses the plural string.
		int ridesLeft = multiCardTicket.getRemainingRides();
		// Exactly one ride uses the singular string.
		String ridesString = ridesLeft != 1 ? TicketsApplication.getInstance().getString(R.string.rides_left,
				ridesLeft) : TicketsApplication.getInstance().getString(R.string.ride_left, 1);
		// update labels
		ridesText.setText(ridesString);
		return convertView;
	}
}
