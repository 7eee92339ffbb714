/*
 * Click handler for the subscription action button and register notice; it starts
 * ZonesInputActivity with request code 2341 so the entered zones return to
 * SubscriptionSection.onActivityResult.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.view.View;

public final class OpenZonesListener implements View.OnClickListener {

    final SubscriptionSection section;

    public OpenZonesListener(SubscriptionSection section) {
        this.section = section;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(section.activity, ZonesInputActivity.class);
        section.activity.startActivityForResult(intent, 2341);
    }

}
