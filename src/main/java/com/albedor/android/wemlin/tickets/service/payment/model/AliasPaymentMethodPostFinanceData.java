/*
 * Read-only holder pairing type and alias, passed to the parent, with a masked card number exposed
 * by a getter.
 */
package com.albedor.android.wemlin.tickets.service.payment.model;

public class AliasPaymentMethodPostFinanceData extends AliasPaymentMethodData {
    private final String maskedCardNumber;

    public AliasPaymentMethodPostFinanceData(String type, final String alias, String maskedCardNumber) {
        super(type, alias);
        this.maskedCardNumber = maskedCardNumber;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }
}
