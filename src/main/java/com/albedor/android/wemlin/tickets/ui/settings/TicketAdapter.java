package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;

import java.util.List;

/**
 * Adapter for showing a ticket.
 */
public final class TicketAdapter extends ArrayAdapter<AbstractTicket> {

    // Data Members

    /**
     * The layout to use for each list item.
     */
    private final int layoutResource;

    /**
     * Used to inflate a layout.
     */
    private final LayoutInflater inflater;

    // Operations

    public TicketAdapter(Context context, int resource, List<AbstractTicket> objects) {
        super(context, resource, objects);
        this.layoutResource = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reuses convertView when given; the layout must contain text1 and text2.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // inflate item if necessary
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutResource, parent, false);
        }

        // get ticket
        AbstractTicket ticket = getItem(position);

        // find text views
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        // Hidden on every bind, so a reused view never shows a second line.
        text2.setVisibility(View.GONE);

        // bind ticket to text views
        final String ticketDescription = TicketsApplication.getInstance().getTicketDescriptions()
                .getDescription(ticket);
        text1.setText(ticketDescription);

        // return view to display
        return view;
    }

}
