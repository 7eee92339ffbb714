/*
 * Opens the subscription options as a popup list under the section's options view and acts on the
 * chosen row. Row 0 reopens zone entry with request 2341. Row 1 asks for confirmation, then clears
 * the stored and in-memory subscription, tells the reset listener and refreshes the section into
 * its empty state.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.ActionMenuAdapter;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

import android.content.DialogInterface;

public final class OptionsPopupListener implements View.OnClickListener {

    final SubscriptionSection section;

    public OptionsPopupListener(SubscriptionSection section) {
        this.section = section;
    }

    // OnClickListener

    @Override
    public final void onClick(View v) {

        final ListPopupWindow listPopupWindow = new ListPopupWindow(section.activity);
        listPopupWindow.setAdapter(new ActionMenuAdapter(section.activity, R.layout
                .list_item_center_aligned));
        listPopupWindow.setAnchorView(section.optionsAnchor);
        // 150 dp converted to pixels for this screen, e.g. 300 px at density 2.0; the cast drops
        // any fraction.
        final float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, section.activity
                .getResources().getDisplayMetrics());
        listPopupWindow.setWidth((int) width);
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed first so the popup does not linger over the started screen or the dialog.
                listPopupWindow.dismiss();

                // Positions match the row order of ActionMenuAdapter; any other row only closes
                // the popup.
                if (position == 0) {
                    Intent intent = new Intent(section.activity, ZonesInputActivity.class);
                    section.activity.startActivityForResult(intent, 2341);
                } else if (position == 1) {
                    DialogUtils.createAlertDialog(section.activity, R.string.reset_abo, R
                            .string.reset_abo_confirmation, android.R.string.ok, R.string.cancel, new
                            DialogInterface.OnClickListener() {

                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Both copies are cleared because refresh reads only the
                                    // field, while the store feeds later loads.
                                    section.subscriptionStore.saveAboZones(null);
                                    section.subscription = null;
                                    // Skipped while the host activity is finishing, so reset work
                                    // does not run for a closing screen.
                                    if (section.resetListener != null && section.activity != null && !section
                                            .activity.isFinishing()) {
                                        section.resetListener.onReset();
                                    }
                                    section.refresh();
                                }

                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Cancel closes the dialog and leaves the subscription
                                    // untouched.
                                    dialog.dismiss();
                                }

                            }).show();
                }
            }
        });

        listPopupWindow.show();
    }

}
