package com.albedor.android.wemlin.tickets.ui.tickets.all;

import com.albedor.android.wemlin.tickets.ui.tickets.TicketsActivity;

/**
 * The activity that shows the tickets of a purchase selected in the purchase list.
 * 
 */
public class OldTicketsActivity extends TicketsActivity {

}
