/*
 * Kryo model serializer for AliasPaymentMethod that stores only its type and its alias, as two
 * strings. The version given to readModel comes from the caller; writeModel writes none itself.
 */
package com.albedor.android.wemlin.tickets.service.serializer.payment;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;

/**
 * Serializes {@link AliasPaymentMethod}.
 */
public final class AliasPaymentMethodSerializer extends ModelSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // For version 0 nothing is read and null is returned, so the stream stays where it was.
        AliasPaymentMethod paymentData = null;
        // Every version above 0 reads the same two strings. A negative version gives null, like 0.
        if (version > 0) {
            String type = input.readString();
            String alias = input.readString();
            paymentData = new AliasPaymentMethod(type, alias);
        }
        return paymentData;
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // Only type and alias are stored. readModel expects exactly these two strings, in this
        // order.
        AliasPaymentMethod paymentData = (AliasPaymentMethod)object;
        // Kryo writes a null string as a marker, so a null type or alias is read back as null.
        output.writeString(paymentData.type);
        output.writeString(paymentData.alias);
    }
}
