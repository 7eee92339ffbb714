/*
 * Makes a set of payment-method switches behave as a single default choice. Turning one on turns
 * every other off and stores that method's alias as the default, while turning it off clears the
 * stored default. The busy flag blocks re-entry while the switches are reset and until the storage
 * task reports back, and aliasCallback is told the outcome. dataByButton must map every button
 * using this listener to its payment method.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.widget.CompoundButton;

import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class PaymentMethodCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * May be null, in which case outcomes are not reported.
     */
    private FutureCallback<String> aliasCallback;

    Map<CompoundButton, AliasPaymentMethod> dataByButton = new HashMap<CompoundButton, AliasPaymentMethod>();

    /**
     * True from the start of a change until the storage task's callback runs; setChecked calls
     * made meanwhile on buttons using this listener re-enter onCheckedChanged and take the else
     * branch.
     */
    private boolean busy = false;

    public PaymentMethodCheckedListener(FutureCallback<String> defaultAliasChangeCallback) {
        this.aliasCallback = defaultAliasChangeCallback;
    }

    @Override public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        if (!busy) {
            busy = true;
            final AliasPaymentMethod data = dataByButton.get(compoundButton);
            // Unchecking every button, this one included, re-enters this method for each changed
            // one; busy is already true, so those calls only keep them unchecked.
            for (CompoundButton button : dataByButton.keySet()) {
                button.setChecked(false);
            }
            // Restores the state the user chose after the loop cleared it: with A on and B tapped
            // on, the loop turns both off and this line turns B back on.
            compoundButton.setChecked(checked);
            TaskExecutor.getInstance().submit(new Callable<String>() {

                @Override
                public String call() throws Exception {
                    if (checked) {
                        TicketsApplication.getInstance().getPaymentMethodStorage().setDefaultAlias(data.alias);
                    } else {
                        // clear the stored default alias
                        PaymentMethodStorage storage = TicketsApplication.getInstance().getPaymentMethodStorage();
                        // Both the encrypted value and the flag under key da are reset, so nothing
                        // is left marking a default.
                        storage.encryptedStorage.setValue("defaultAliasData", null);
                        storage.sharedPreferences.putBoolean("da", false);
                    }
                    // The alias is returned in both cases, so the callback learns which method was
                    // set or cleared.
                    return data.alias;
                }
            }).addCallback(new FutureCallback<String>() {

                @Override
                public void onSuccess(String alias) {
                    if (aliasCallback != null) {
                        aliasCallback.onSuccess(alias);
                    }
                    busy = false;
                }

                @Override
                public void onFailure(Throwable t) {
                    // The failed button is turned off; busy is still true here, so the re-entrant
                    // event only repeats the uncheck.
                    compoundButton.setChecked(false);
                    busy = false;
                    if (aliasCallback != null) {
                        aliasCallback.onFailure(t);
                    }
                }
            });
        } else {
            // Changes that arrive while busy, user taps included, are forced off, so no switch can
            // be turned on until the previous change has finished.
            compoundButton.setChecked(false);
        }
    }
}
