/*
 * Serializable pair of a payment alias and its type, both fixed at construction and returned as
 * given.
 */
package com.albedor.android.wemlin.tickets.service.payment.model;

import java.io.Serializable;

/** A stored payment alias of the v1.x data model. */
public class AliasPaymentMethodData implements Serializable {
    private final String type;
    private final String alias;

    public AliasPaymentMethodData(String type, String alias) {
        this.type = type;
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public String getAlias() {
        return alias;
    }
}
