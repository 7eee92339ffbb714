/*
 * Builds one description per buyable ticket, in the list's order, so a tapped position indexes
 * both the list and the tickets. The result carries the ticket object itself as an extra, so its
 * type must fit one of Intent's putExtra overloads. Leaving with the back button gives the default
 * result, RESULT_CANCELED, and no ticket.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tickets that can be bought; the ticket tapped is returned as "favoriteTicket", with
 * the "tileIndex" the screen was started with.
 */
public class SelectFavoriteTicketActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so that the click listener can look up the tapped ticket by position.
		final List<AbstractTicket> tickets = TicketsApplication.getInstance().getTicketSections().getAllTickets();
		List<String> descriptions = new ArrayList<String>();
		for (AbstractTicket ticket : tickets) {
			descriptions.add(TicketsApplication.getInstance().getTicketDescriptions().getDescription(ticket));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, descriptions));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The tile index is passed back as it came, or 0 if the caller gave none.
				result.putExtra("tileIndex", getIntent().getIntExtra("tileIndex", 0));
				result.putExtra("favoriteTicket", tickets.get(position));
				setResult(RESULT_OK, result);
				finish();
			}
		});
		setContentView(list);
	}
}
