/*
 * Relays the outcome of a payment-method deletion to the owning DeletePaymentListener's callback
 * after closing the progress dialog. Success forwards the removed alias and errors forward the
 * throwable. The dialog is dismissed first in both cases, and nothing is forwarded when the
 * listener has no callback.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.support.v7.app.AlertDialog;

import com.albedor.android.wemlin.tickets.ui.base.callback.LoggingCallback;

final class DeletePaymentCallback extends LoggingCallback<String> {

    final DeletePaymentListener deletePaymentListener;
    final AlertDialog pdialog;

    DeletePaymentCallback(DeletePaymentListener deletePaymentListener, AlertDialog pdialog) {

        this.deletePaymentListener = deletePaymentListener;
        this.pdialog = pdialog;
    }

    @Override
    public void onSuccess(String alias) {
        pdialog.dismiss();
        if (deletePaymentListener.removeCallback != null) {
            deletePaymentListener.removeCallback.onSuccess(alias);
        }
    }

    @Override
    public void onError(Throwable t) {
        pdialog.dismiss();
        if (deletePaymentListener.removeCallback != null) {
            deletePaymentListener.removeCallback.onFailure(t);
        }
    }

}
