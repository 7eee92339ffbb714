/*
 * Removes the stored alias of the payment method that the listener's map holds for the tapped view
 * and returns that alias as the task result.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.view.View;

import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.util.concurrent.Callable;

final class DeletePaymentTask implements Callable<String> {

    final DeletePaymentListener deletePaymentListener;

    final View view;

    DeletePaymentTask(DeletePaymentListener deletePaymentListener, View view) {

        this.deletePaymentListener = deletePaymentListener;
        this.view = view;
    }

    @Override
    public String call() throws Exception {
        // If the view is not in the map, the lookup yields null and the call throws before
        // anything is removed.
        String alias = deletePaymentListener.dataByView.get(view).alias;
        TicketsApplication.getInstance().getPaymentMethodStorage().removeAliases(alias);
        return alias;
    }

}
