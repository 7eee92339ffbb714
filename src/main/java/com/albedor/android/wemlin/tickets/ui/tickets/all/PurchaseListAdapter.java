/*
 * Fills each row of the purchase list with two texts taken from the purchase's first ticket: the
 * ticket description on top, and below it the valid-to date, the class and a passenger summary.
 * The summary counts full and half-price tickets across the purchase, except that a multi-card
 * purchase shows a single fare word instead. Rows are reused when the list passes in a recycled
 * view.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.all;

import android.content.Context;
import android.text.TextUtils;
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
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;

import java.util.List;

/**
 * A list adapter that is built for displaying an object of type Purchase.
 */
public final class PurchaseListAdapter extends ArrayAdapter<Purchase2> {

    /**
     * The layout resource given to the constructor, inflated for each row that has no recycled
     * view.
     */
    private final int itemLayout;
    private final LayoutInflater inflater;

    /**
     * constructor
     */
    public PurchaseListAdapter(Context context, int resource, List<Purchase2> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View reUseView = convertView;

        if (convertView == null) {
            // Inflated without a parent; the row layout must contain text1 and text2, which are
            // looked up below.
            reUseView = inflater.inflate(itemLayout, null);
        }

        Purchase2 listOfTickets = getItem(position);

        TextView upper = ((TextView) reUseView.findViewById(R.id.text1));
        TextView lower = ((TextView) reUseView.findViewById(R.id.text2));

        // The description, class and date come from the first ticket alone, not from the other
        // tickets in the purchase.
        PurchasedTicket firstTicket = listOfTickets.getFirstTicket();
        String source = TicketsApplication.getInstance().getTicketDescriptions().getPurchasedDescription(firstTicket);

        String ticketClassString;

        // Any class other than FIRST, including null, is shown as second class.
        if (TicketClass2.FIRST.equals(firstTicket.ticketClass)) {
            ticketClassString = TicketsApplication.getInstance().getString(R.string.first_class);
        } else {
            ticketClassString = TicketsApplication.getInstance().getString(R.string.second_class);
        }

        // shortDateFormat is read through get(), so each call gets a formatter instance from that
        // holder.
        String dateString = DateFormats.shortDateFormat.get().format(firstTicket.getValidTo());

        // The counts cover every ticket in the purchase, unlike the fields above.
        int halfCount = listOfTickets.countTicketsOfType(PriceType.HALF_PRICE);
        int fullCount = listOfTickets.countTicketsOfType(PriceType.FULL);

        String adultsString;
        // The plural word is used only for more than one adult; a count of zero or one gets the
        // singular.
        if (fullCount > 1) {
            adultsString = TicketsApplication.getInstance().getString(R.string.adults);
        } else {
            adultsString = TicketsApplication.getInstance().getString(R.string.adult);
        }

        // Example: two full and one half-price ticket give "2x" plus the adults string, then ",
        // 1x" plus the reduced string.
        String fullTicketsString = fullCount > 0 ? fullCount + "x" + adultsString : "";

        String halfTicketsString =
                halfCount > 0 ? halfCount + "x" + TicketsApplication.getInstance().getString(R.string.reduced) : "";

        // The comma is added only when both parts are present, so a half-price-only purchase
        // starts with its count.
        if (!TextUtils.isEmpty(halfTicketsString) && !"".equals(fullTicketsString)) {
            halfTicketsString = new StringBuilder(", ").append(halfTicketsString).toString();
        }

        String priceType = fullTicketsString + halfTicketsString;

        //Determine correct priceType string for MultiCard tickets
        if (listOfTickets.getFirstTicket() instanceof MultiCardTicket) {
            if (listOfTickets.getFirstTicket().priceType.equals(PriceType.FULL)) {
                priceType = TicketsApplication.getInstance().getString(R.string.adult);
            } else {
                priceType = TicketsApplication.getInstance().getString(R.string.reduced);
            }
        }

        // The lower line always has three comma-separated parts, even when priceType is empty.
        String lowerLabel = new StringBuilder(dateString).append(", ").append(ticketClassString)
                .append(", ").append(priceType).toString();

        upper.setText(source);
        lower.setText(lowerLabel);

        return reUseView;
    }
}
