/*
 * Adds card details to the type-and-alias pair: a masked card number, the holder name, and the
 * expiry as separate year and month ints, all fixed at construction.
 */
package com.albedor.android.wemlin.tickets.service.payment.alias;

import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;

public class CreditCardAlias extends AliasPaymentMethod implements SerializableModel {

    public final String maskedCardNumber;
    public final String cardHolder;
    public final int expiryDateYear;
    public final int expiryDateMonth;

    /**
     * Expiry year comes before month and the holder comes last; year and month are both ints, so
     * swapping them compiles without error.
     */
    public CreditCardAlias(String type, String alias, String maskedCardNumber, int expiryDateYear, int expiryDateMonth, String cardHolder) {
        super(type, alias);
        this.maskedCardNumber = maskedCardNumber;
        this.expiryDateYear = expiryDateYear;
        this.expiryDateMonth = expiryDateMonth;
        this.cardHolder = cardHolder;
    }

    /**
     * Final, so subclasses keep reporting version 1.
     */
    @Override
    public final int getModelVersion() {
        return 1;
    }
}
