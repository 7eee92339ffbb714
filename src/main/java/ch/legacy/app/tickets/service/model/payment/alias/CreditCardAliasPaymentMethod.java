/*
 * Adds the card's masked number, its holder, and its expiry as a separate int year and month to
 * the stored alias.
 */
package ch.legacy.app.tickets.service.model.payment.alias;

/** A credit card alias as the app's first versions stored it. */
public class CreditCardAliasPaymentMethod extends AliasPaymentMethod {
    public String maskedCardNumber;
    public int expiryDateYear;
    public int expiryDateMonth;
    public String cardHolder;
}
