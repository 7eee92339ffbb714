/*
 * Starts a card payment or alias registration through the ch.b.a.a.d process and turns its result
 * into PaymentHandler callbacks. startPayment builds either a register-only process or a charge
 * request, attaches a listener and starts the process; the listener reads the process state and
 * posts onPaymentMethodSelected, onVerified or onCancel through a Handler created on the calling
 * thread. The merchant values are read from the application once, in the constructor, and used by
 * every later call.
 */
package com.albedor.android.wemlin.tickets.ui.payment;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ch.net.session.a_2;
import ch.b.a.b.b_2;
import ch.net.session.c_2;
import ch.net.session.d;
import ch.net.session.e;
import ch.net.session.f;
import ch.net.session.g;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.payment.PaymentHandler;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.payment.alias.PostFinanceAlias;

import java.util.HashMap;
import java.util.Map;

public final class DataTransPayment {

    final PaymentHandler paymentListener;

    public final Context context;

    private final String merchantId;

    private final String merchantKey;

    public DataTransPayment(final Context context, final PaymentHandler listener) {
        this.context = context;
        this.paymentListener = listener;

        merchantId = TicketsApplication.getInstance().getDefaultSecret();
        merchantKey = TicketsApplication.getInstance().getDefaultPin();
    }

    /**
     * Charges the order, with registerOnly false.
     */
    public final void startPayment(final Context context, final String orderNumber,
        final float amount, final g brand) {
        startPayment(context, orderNumber, amount, brand, false);
    }

    public final void startPayment(final Context context, final String orderNumber,
        final float amount, final g brand,
        final boolean registerOnly) {

        // The amount goes out as an int in hundredths: 12.35f is 12.3500003… as a double, times
        // 100 gives 1235.00003…, and rounding yields 1235. Rounding rather than truncating keeps
        // float error from dropping a unit.
        final int amountWithoutDecimal = (int) Math.round(amount * 100.0);

        // Passed to both kinds of process with the single customTheme entry.
        Map<String, String> merchantProperties = new HashMap<String, String>(1);
        merchantProperties.put("customTheme", "default");

        ch.b.a.a.d process;
        // A register-only process gets just merchantId and the properties: no order number,
        // amount, currency or merchantKey, though orderNumber is still handed back in the
        // callbacks below.
        if (registerOnly) {
            process = new ch.b.a.a.d(
                new ch.b.a.a.a_2(new b_2(), context),
                new d(merchantId, merchantProperties));
        } else {
            f request = new f(
                merchantId,
                orderNumber,
                "CHF",
                amountWithoutDecimal,
                merchantKey,
                merchantProperties);

            // The brand is passed only when given; with null the three-argument form is used.
            if (brand != null) {
                process = new ch.b.a.a.d(
                    new ch.b.a.a.a_2(new b_2(), context),
                    request, brand);
            } else {
                process = new ch.b.a.a.d(
                    new ch.b.a.a.a_2(new b_2(), context),
                    request);
            }
        }
        process.a.g_2.e = true;
        process.a.g_2.c = true;

        // new Handler() binds to the Looper of the thread calling startPayment, so that thread
        // must have one, and every PaymentHandler callback below runs there, not on the thread
        // that invokes the listener.
        final Handler handler = new Handler();

        ch.b.a.a.b_2 listener = new ch.b.a.a.b_2() {

            @Override
            public final void a(final ch.b.a.a.d process) {

                // Only the e, g and f states produce a callback; any other state is ignored.
                switch (process.a.i_2) {

                    case e:

                        final a_2 result = process.a.l();

                        if (result != null) {

                            // AliasPaymentMethod from result
                            AliasPaymentMethod aliasMethod = null;

                            // The result is turned into the most specific alias the code knows:
                            // credit card fields for ch.b.a.b_2, PostFinance fields for c_2,
                            // otherwise just the two common values.
                            if (result instanceof ch.b.a.b_2) {
                                ch.b.a.b_2 cc = (ch.b.a.b_2) result;
                                aliasMethod = new CreditCardAlias(cc.f.k, cc.a,
                                    cc.e, cc.d,
                                    cc.c, cc.b);
                            } else if (result instanceof c_2) {
                                c_2 pf = (c_2) result;
                                aliasMethod = new PostFinanceAlias(pf.f.k,
                                    pf.a, pf.b);
                            } else if (result != null) {
                                // return at least the alias
                                aliasMethod = new AliasPaymentMethod(result.f.k,
                                    result.a);
                            }

                            // Copied into a final local so the posted Runnable can capture it.
                            final AliasPaymentMethod aliasData = aliasMethod;

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    paymentListener.onPaymentMethodSelected(orderNumber, aliasData);
                                }
                            });

                        } else {
                            // A missing result still reports back, with a null alias, so the
                            // caller is never left waiting.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    paymentListener.onPaymentMethodSelected(orderNumber, null);
                                }
                            });
                        }

                        break;

                    case g:
                        boolean technicalError = false;
                        String message;
                        Exception failure = process.a.m();
                        // For an e failure the message gets its code value appended in parentheses
                        // and counts as non-technical; any other exception is flagged as a
                        // technical error.
                        if (failure instanceof e) {
                            e error = (e) failure;
                            message = error.getMessage() + " (" + error.a + ")";
                        } else {
                            message = failure.getMessage();
                            technicalError = true;
                        }
                        Log.e("DataTransService", message, failure);
                        final String finalMessage = message;
                        final boolean finalTechnicalError = technicalError;

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                paymentListener.onVerified(finalMessage, finalTechnicalError);
                            }
                        });
                        break;

                    case f:
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                paymentListener.onCancel();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };

        // The listener is added before start so it is in place for every state the process
        // reports.
        process.b.add(listener);

        // start the payment session; it can be started only once
        process.start();
    }
}
