/*
 * Adds a masked card number to the type-and-alias pair. The value is fixed at construction and
 * reported as model version 1.
 */
package com.albedor.android.wemlin.tickets.service.payment.alias;

import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;

public class PostFinanceAlias extends AliasPaymentMethod implements SerializableModel {

    public final String maskedCardNumber;

    public PostFinanceAlias(String type, String alias, String maskedCardNumber) {
        super(type, alias);
        this.maskedCardNumber = maskedCardNumber;
    }

    @Override
    public final int getModelVersion() {
        return 1;
    }
}
