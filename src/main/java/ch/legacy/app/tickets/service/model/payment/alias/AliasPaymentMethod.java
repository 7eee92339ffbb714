/*
 * Serializable base of the stored payment aliases: a type string and the alias itself.
 */
package ch.legacy.app.tickets.service.model.payment.alias;

import java.io.Serializable;

/** A payment alias as the app's first versions stored it. */
public class AliasPaymentMethod implements Serializable {
    public String type;
    public String alias;
}
