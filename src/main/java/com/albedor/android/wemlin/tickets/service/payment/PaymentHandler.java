/*
 * Callback contract for a payment flow, reporting whether payment data was verified, which method
 * and alias were selected, or cancellation.
 */
package com.albedor.android.wemlin.tickets.service.payment;

import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;

public interface PaymentHandler {
    void onVerified(final String paymentMethod, final boolean paymentDataVerified);
    void onPaymentMethodSelected(final String paymentMethodName, final AliasPaymentMethod paymentData);
    void onCancel();
}
