/*
 * Holds the state and views of a subscription zone-set block for a host activity and keeps the two
 * in step. setupViews must run first to find the views and attach the click listeners. Then
 * initialize loads the stored zones and renders them; refresh, onActivityResult and the reset path
 * all depend on both having run. The listener classes share this object's public fields. They
 * either start zone entry with request 2341, whose result onActivityResult saves, or clear the
 * subscription and call refresh.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.ui.abo.AboZones;
import com.albedor.android.wemlin.tickets.ui.abo.AboZonesStorage;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketDescriptions;

public final class SubscriptionSection {

    public final Activity activity;
    public AboZonesStorage subscriptionStore;

    // UI and parameters

    public AboZones subscription;

    public View contentLayout;
    public Button actionButton;

    public View registerNoticeView;

    public View zoneSetView;
    public TextView zoneSummaryText;
    public View optionsAnchor;

    public View noSubscriptionView;

    /**
     * Both flags are fixed to true by the only constructor, so the register-notice and single-line
     * paths in refresh are the ones that run.
     */
    public final boolean showRegisterNotice;
    public final boolean singleLineZones;

    /**
     * Told after a confirmed reset; it may be null, which the options popup checks.
     */
    ResetListener resetListener;

    public SubscriptionSection(Activity activity, ResetListener resetListener) {
        this.activity = activity;
        this.showRegisterNotice = true;
        this.singleLineZones = true;
        this.resetListener = resetListener;
    }

    /**
     * Binds the subscription views of the host screen and what their clicks do.
     */
    public final void setupViews() {
        contentLayout = activity.findViewById(R.id.subscriptionContent);
        actionButton = (Button) activity.findViewById(R.id.subscriptionActionButton);
        registerNoticeView = activity.findViewById(R.id.subscriptionRegisterNotice);
        zoneSetView = activity.findViewById(R.id.subscriptionZoneSet);
        zoneSummaryText = (TextView) activity.findViewById(R.id.subscriptionZoneSummary);
        optionsAnchor = activity.findViewById(R.id.subscriptionOptions);
        noSubscriptionView = activity.findViewById(R.id.subscriptionNone);
        actionButton.setOnClickListener(new OpenZonesListener(this));
        registerNoticeView.setOnClickListener(new OpenZonesListener(this));
        zoneSetView.setOnClickListener(new ChangeZonesListener(this));
        optionsAnchor.setOnClickListener(new OptionsPopupListener(this));
    }

    /**
     * Loads the stored subscription zones and shows them.
     */
    public final void initialize() {
        subscriptionStore = TicketsApplication.getInstance().getAboZonesStorage();
        subscription = subscriptionStore.loadAboZones();
        refresh();
    }

    /**
     * Stores the zones entered in ZonesInputActivity (request 2341) as the subscription.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled results and missing data are ignored, leaving the current
        // subscription as it was.
        if (requestCode == 2341 && resultCode == Activity.RESULT_OK && data != null) {
            // The zones arrive as a string extra that is parsed into a ZoneSet, then saved before
            // the view is redrawn.
            subscription = new AboZones(ZoneSet.parse(data.getStringExtra(ZonesInputActivity.EXTRA_ZONES)));
            subscriptionStore.saveAboZones(subscription);
            refresh();
        }
    }

    /**
     * Chooses one of two states from the subscription field. Either the zones are shown in the
     * zone-set box, or, because showRegisterNotice is true, the whole content is hidden and only
     * the register notice is shown.
     */
    public final void refresh() {
        contentLayout.setVisibility(View.VISIBLE);

        if (subscription != null) {

            if (showRegisterNotice) {
                registerNoticeView.setVisibility(View.GONE);
            }

            // show zoneSet box
            noSubscriptionView.setVisibility(View.GONE);
            zoneSetView.setVisibility(View.VISIBLE);

            // show zones
            final ZoneSet zoneSet = subscription.zoneSet;
            final String zoneString = zoneSet.join(" ");
            // The label depends on the zone count, e.g. two zones 110 and 120 give the label for 2
            // followed by ": 110 120".
            final String zoneLabel = TicketDescriptions.getZoneLabel(zoneSet.zones.size());
            final String zoneLabelString = zoneLabel + ": " + zoneString;
            zoneSummaryText.setText(zoneLabelString);

            // disable multi-line for this summary text
            if (singleLineZones) {
                // One line with a trailing ellipsis keeps long zone lists from growing the box.
                zoneSummaryText.setMaxLines(1);
                zoneSummaryText.setEllipsize(TextUtils.TruncateAt.END);
            }

        } else {
            zoneSetView.setVisibility(View.GONE);

            // show no-subscription box
            noSubscriptionView.setVisibility(View.VISIBLE);

            // show content
            contentLayout.setVisibility(View.VISIBLE);

            // hide everything and show registerNotice view
            if (showRegisterNotice) {
                contentLayout.setVisibility(View.GONE);
                noSubscriptionView.setVisibility(View.GONE);
                zoneSetView.setVisibility(View.GONE);
                registerNoticeView.setVisibility(View.VISIBLE);

                TextView notificationText = (TextView) registerNoticeView.findViewById(R.id
                        .notificationText);

                String linkTitle = activity.getString(R.string.register_abo_in_settings_link);
                // The underline tags make the link title inside the formatted message render
                // underlined after Html.fromHtml.
                String wrappedLinkTitle = "<u>" + linkTitle + "</u>";
                Spanned message = Html.fromHtml(activity.getString(R.string
                        .abo_not_registered_please_register_in_settings, wrappedLinkTitle));
                notificationText.setText(message);
                registerNoticeView.setVisibility(View.VISIBLE);

            }
        }
    }

    // ResetListener

    public interface ResetListener {
        void onReset();
    }

}
