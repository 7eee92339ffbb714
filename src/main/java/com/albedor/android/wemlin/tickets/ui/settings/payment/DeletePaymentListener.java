/*
 * Handles taps on a payment method's delete control by showing a confirmation dialog. On
 * confirmation a progress dialog appears while DeletePaymentTask removes the alias that dataByView
 * holds for the tapped view, and DeletePaymentCallback closes the dialog and reports to
 * removeCallback. Both helpers read their data from this listener, so the map must hold the tapped
 * view before a deletion is confirmed. Cancelling only dismisses the dialog.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public final class DeletePaymentListener implements View.OnClickListener {
    /**
     * Receives the removed alias or the failure; may be null, in which case the result is dropped.
     */
    FutureCallback<String> removeCallback;

    /**
     * Must map each view this listener is attached to onto its payment method; the submitted
     * DeletePaymentTask reads it when it runs.
     */
    Map<View, AliasPaymentMethod> dataByView = new HashMap<View, AliasPaymentMethod>();

    private Context context;

    public DeletePaymentListener(Context context, FutureCallback<String> removeAliasCallback) {
        removeCallback = removeAliasCallback;
        this.context = context;
    }

    @Override
    public void onClick(final View view) {

        DialogUtils.createAlertDialog(context, R.string.delete_payment_method_title,
                R.string.delete_payment_method_message,
                android.R.string.yes, R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String message = context.getString(R.string.delete_payment_method_progress);
                        // The cast requires the context given to the constructor to be an
                        // Activity.
                        final AlertDialog pdialog = DialogUtils.showProgressDialog((Activity) context, message);
                        // The removal runs as a submitted task rather than in this click handler,
                        // and its callback dismisses the progress dialog when it finishes.
                        TaskExecutor.getInstance()
                                .submit(new DeletePaymentTask(DeletePaymentListener.this, view))
                                .addCallback(new DeletePaymentCallback(DeletePaymentListener.this, pdialog));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }
}
