/*
 * Click handler for the subscription's zone-set box that opens ZonesInputActivity under request
 * code 2341, whose result SubscriptionSection.onActivityResult turns into the stored subscription.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.view.View;

public final class ChangeZonesListener implements View.OnClickListener {
    final SubscriptionSection section;
    public ChangeZonesListener(SubscriptionSection section) {
        this.section = section;
    }
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(section.activity, ZonesInputActivity.class);
        this.section.activity.startActivityForResult(intent, 2341);
    }
}
