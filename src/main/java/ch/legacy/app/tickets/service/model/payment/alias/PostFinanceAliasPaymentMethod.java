/*
 * Adds only a masked card number to the stored payment alias.
 */
package ch.legacy.app.tickets.service.model.payment.alias;

/** A PostFinance alias as the app's first versions stored it. */
public class PostFinanceAliasPaymentMethod extends AliasPaymentMethod {
    public String maskedCardNumber;
}
