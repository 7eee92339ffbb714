/*
 * Kryo model serializer for CreditCardAlias. writeModel stores the card type, alias, masked
 * number, expiry year, expiry month and holder, and readModel rebuilds the alias from that same
 * sequence when the caller's version allows. The two expiry values are ints and the rest are
 * strings, so each read must use the type that was written.
 */
package com.albedor.android.wemlin.tickets.service.serializer.payment;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;

/**
 * Serializes {@link CreditCardAlias}.
 */
public final class CreditCardAliasSerializer extends ModelSerializer {

    /**
     * Version 0 yields null without reading any bytes. Later versions read six fields, in the
     * exact order writeModel writes them.
     */
    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        CreditCardAlias paymentData = null;
        if (version > 0) {
            // A field written as a null string is read back as null.
            String cardType = input.readString();
            String alias = input.readString();
            String maskedCardNumber = input.readString();
            // The year comes before the month here and in writeModel. Swapping one side alone
            // would mix up the two ints.
            int expiryDateYear = input.readInt();
            int expiryDateMonth = input.readInt();
            String cardHolder = input.readString();
            // The arguments follow read order, so the constructor must also take the year before
            // the month for each int to land in the right field.
            paymentData = new CreditCardAlias(cardType, alias, maskedCardNumber, expiryDateYear, expiryDateMonth, cardHolder);
        }
        return paymentData;
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // Writes no version itself. The field order must stay in step with readModel.
        CreditCardAlias paymentData = (CreditCardAlias)object;
        output.writeString(paymentData.type);
        output.writeString(paymentData.alias);
        output.writeString(paymentData.maskedCardNumber);
        // Kryo's writeInt uses a fixed four bytes, and readInt reads exactly four back.
        output.writeInt(paymentData.expiryDateYear);
        output.writeInt(paymentData.expiryDateMonth);
        output.writeString(paymentData.cardHolder);
    }
}
