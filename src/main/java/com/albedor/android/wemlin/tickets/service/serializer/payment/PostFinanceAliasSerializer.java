/*
 * Kryo model serializer for PostFinanceAlias that stores its type, alias and masked card number as
 * three strings. readModel rebuilds the alias from them when the caller's version is above 0.
 * writeModel writes no version, so the caller supplies it on reading.
 */
package com.albedor.android.wemlin.tickets.service.serializer.payment;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.payment.alias.PostFinanceAlias;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;

/**
 * Serializes {@link PostFinanceAlias}.
 */
public final class PostFinanceAliasSerializer extends ModelSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // Version 0 gives null and consumes nothing. Later versions read three strings.
        PostFinanceAlias paymentData = null;
        // Every version above 0 reads the same three strings; negative versions give null, like 0.
        if (version > 0) {
            String type = input.readString();
            String alias = input.readString();
            String maskedCardNumber = input.readString();
            // The argument order matches the read order: type, alias, masked number.
            paymentData = new PostFinanceAlias(type, alias, maskedCardNumber);
        }
        return paymentData;
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // The order type, alias, masked number must match the three reads in readModel.
        PostFinanceAlias paymentData = (PostFinanceAlias)object;
        output.writeString(paymentData.type);
        output.writeString(paymentData.alias);
        output.writeString(paymentData.maskedCardNumber);
    }
}
