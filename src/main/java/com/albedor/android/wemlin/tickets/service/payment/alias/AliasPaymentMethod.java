/*
 * Immutable pair of payment method type and alias that can go through Java serialization and the
 * SerializableModel contract, where it reports model version 1.
 */
package com.albedor.android.wemlin.tickets.service.payment.alias;

import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;

import java.io.Serializable;

public class AliasPaymentMethod implements SerializableModel, Serializable {

    public final String type;
    public final String alias;

    public AliasPaymentMethod(String type, String alias) {
        this.type = type;
        this.alias = alias;
    }

    @Override
    public int getModelVersion() {
        return 1;
    }
}
