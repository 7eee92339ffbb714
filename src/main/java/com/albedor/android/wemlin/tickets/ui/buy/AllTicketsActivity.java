/*
 * Lays out ticket sections as rows of up to four buttons, each starting the purchase of its
 * ticket. Subclasses choose the layout through getLayoutResId and the sections through
 * getSections, both called from this onCreate, so they must work before the subclass's own
 * onCreate body runs; purchaseTicket runs later, on clicks. A section with more tickets than its
 * button limit turns the last allowed button into a More button whose popup lists the remaining
 * tickets.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.SectionStyle;
import com.albedor.android.wemlin.tickets.service.order.TicketSection;
import com.albedor.android.wemlin.tickets.ui.base.StationAwareActivity;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketSections;
import com.albedor.android.wemlin.tickets.ui.settings.TicketAdapter;

import java.util.List;

/**
 * Shows a page with all tickets, separated into sections and grouped.
 */
public class AllTicketsActivity extends StationAwareActivity {

    private ViewGroup ticketsContainer;
    private View paddingLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());
        ticketsContainer = (ViewGroup) findViewById(R.id.allTicketsContainer);
        paddingLayout = findViewById(R.id.allTicketsPaddingLayout);

        for (final TicketSection section : getSections()) {
            // inflate section container
            final View sectionView = getLayoutInflater().inflate(
                    R.layout.all_tickets_section,
                    ticketsContainer, false);

            // create, assign and hide header if empty
            final String title = section.title;

            final TextView sectionHeader = (TextView) sectionView
                    .findViewById(R.id.allTicketsSectionHeader);
            sectionHeader.setText(title);
            // An empty or null title hides the header, so untitled sections start directly with
            // their buttons.
            if (TextUtils.isEmpty(title)) {
                sectionHeader.setVisibility(View.GONE);
            } else {
                sectionHeader.setVisibility(View.VISIBLE);
            }

            // inflate smaller buttons based on style
            final ViewGroup sectionContainer = (ViewGroup) sectionView
                    .findViewById(R.id.allTicketsSectionContainer);
            final List<AbstractTicket> tickets = section.tickets;
            final int style = section.style;
            // FIRST sections use the small-button row layout, and their unused buttons stay
            // INVISIBLE to keep the row's spacing, while other styles remove unused buttons with
            // GONE.
            final int layout = style == SectionStyle.FIRST
                    ? R.layout.all_tickets_section_row_small_buttons
                    : R.layout.all_tickets_section_row;


            final int numberOfRows = 4;
            final int ticketsSize = tickets.size();
            View currentRowView = null;
            // start with first ticket; the last row is filled up before stopping
            for (int ticketIndex = 1; ; ticketIndex++) {
                // Maps the 1-based ticketIndex to a position 1 to 4 in the row, so 4 and 8 map to
                // 4 and 5 maps to 1. For example, with 6 tickets and a limit above 6, row one
                // holds tickets 1 to 4 and row two holds tickets 5 and 6 plus two hidden buttons,
                // and at ticketIndex 9 the break ends the section; a section with no tickets
                // breaks at once and gets no row.
                final int index = ticketIndex % numberOfRows == 0 ? 4
                        : ticketIndex % numberOfRows;
                final boolean createTicket = ticketIndex <= ticketsSize;
                // create new rows for the first button
                if (index == 1) {
                    if (createTicket) {
                        currentRowView = getLayoutInflater().inflate(layout, sectionContainer, false);
                        sectionContainer.addView(currentRowView);
                    } else {
                        break;
                    }
                }
                // assign correct number of button
                final Button button;
                // index is always 1 to 4 here, so the default branch never runs for the computed
                // values.
                switch (index) {
                    case 1:
                        button = (Button) currentRowView
                                .findViewById(R.id.allTicketsButton1);
                        break;
                    case 2:
                        button = (Button) currentRowView
                                .findViewById(R.id.allTicketsButton2);
                        break;
                    case 3:
                        button = (Button) currentRowView
                                .findViewById(R.id.allTicketsButton3);
                        break;
                    case 4:
                        button = (Button) currentRowView
                                .findViewById(R.id.allTicketsButton4);
                        break;
                    default:
                        button = null;
                        break;
                }

                // set event or hide unused button
                if (createTicket) {
                    // ticketIndex is 1-based, hence the minus one; the captured ticket is the one
                    // bought on click.
                    final AbstractTicket ticket = tickets.get(ticketIndex - 1);
                    button.setText(TicketsApplication.getInstance()
                            .getTicketDescriptions().getDescription(ticket));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaseTicket(ticket);
                        }
                    });
                } else {
                    button.setVisibility(style == SectionStyle.FIRST ? View.INVISIBLE
                            : View.GONE);
                }

                // more buttons
                final boolean createPopup = ticketIndex == section.maxNumberOfButtons;
                // The More button appears only at the button numbered maxNumberOfButtons, and only
                // when the tickets exceed it. With 6 tickets and a limit of 4, button 4 is
                // relabelled and its click listener replaced, the popup lists tickets 4 to 6 from
                // subList(3, 6), and the break stops further rows, so ticket 4 is reachable only
                // through the popup.
                if (createPopup && createTicket && ticketsSize > section.maxNumberOfButtons) {
                    button.setText(R.string.more_tickets);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final ListPopupWindow popup = new ListPopupWindow(AllTicketsActivity.this);
                            popup.setAdapter(new TicketAdapter(AllTicketsActivity.this, R.layout.list_item_center_aligned, tickets.subList(section.maxNumberOfButtons - 1, tickets.size())));
                            popup.setAnchorView(button);
                            // 150 dp converted to pixels for the current screen density.
                            final float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                            popup.setWidth((int) width);
                            popup.setModal(true);
                            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                                        final long id) {
                                    AbstractTicket orderTicket = (AbstractTicket) parent.getItemAtPosition(position);
                                    purchaseTicket(orderTicket);
                                }
                            });
                            popup.show();
                        }
                    });
                    // Shown once any section uses a More button, and never hidden again here.
                    paddingLayout.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // add section
            ticketsContainer.addView(sectionView);
        }
    }

    /**
     * Read from onCreate before any subclass onCreate body runs, so an override may not depend on
     * fields the subclass sets there.
     */
    protected int getLayoutResId() {
        return R.layout.activity_all_tickets;
    }

    /**
     * By default, all sections configured in the application's TicketSections.
     */
    protected List<TicketSection> getSections() {
        TicketSections helper = TicketsApplication.getInstance().getTicketSections();
        return helper.getTicketSections();
    }

    protected void purchaseTicket(final AbstractTicket ticket) {
        // The last flag is the application's isEnabled section setting; subclasses may pass a
        // different one.
        FavoritesFlowManager.startOrder(this, ticket, true, TicketsApplication.getInstance()
                .getTicketSections().isEnabled());
    }
}
