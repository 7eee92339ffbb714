/*
 * Read-only holder for credit card alias data: type and alias go to the parent constructor, and
 * masked number, holder and expiry are exposed through getters.
 */
package com.albedor.android.wemlin.tickets.service.payment.model;

public class AliasPaymentMethodCreditCardData extends AliasPaymentMethodData {
    private final String maskedCardNumber;
    private final String cardHolder;
    private final int expiryDateYear;
    private final int expiryDateMonth;

    /**
     * Parameter order matches the CreditCardAlias constructor, so values can be passed between the
     * two types in the same order; year precedes month.
     */
    public AliasPaymentMethodCreditCardData(String type, String alias, String maskedCardNumber, int expiryDateYear, int expiryDateMonth, String cardHolder) {
        super(type, alias);
        this.maskedCardNumber = maskedCardNumber;
        this.expiryDateYear = expiryDateYear;
        this.expiryDateMonth = expiryDateMonth;
        this.cardHolder = cardHolder;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public int getExpiryDateYear() {
        return expiryDateYear;
    }

    public int getExpiryDateMonth() {
        return expiryDateMonth;
    }

    public String getCardHolder() {
        return cardHolder;
    }
}
