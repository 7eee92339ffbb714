/*
 * Maps saved alias payment methods from two older models onto the current alias types: legacy
 * classes read through public fields, and Data classes read through getters. Each path branches on
 * the concrete subtype. Credit card aliases keep type, alias, masked card number, expiry year,
 * expiry month and card holder. PostFinance aliases keep only type, alias and masked card number.
 * Any other subtype throws ConversionException.
 */
package com.albedor.android.wemlin.tickets.migration.converters.payment;

import ch.legacy.app.tickets.service.model.payment.alias.CreditCardAliasPaymentMethod;
import ch.legacy.app.tickets.service.model.payment.alias.AliasPaymentMethod;
import ch.legacy.app.tickets.service.model.payment.alias.PostFinanceAliasPaymentMethod;

import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.payment.alias.PostFinanceAlias;
import com.albedor.android.wemlin.tickets.service.payment.model.AliasPaymentMethodCreditCardData;
import com.albedor.android.wemlin.tickets.service.payment.model.AliasPaymentMethodData;
import com.albedor.android.wemlin.tickets.service.payment.model.AliasPaymentMethodPostFinanceData;

/**
 * Type arguments are the legacy input first, the Data input second and the current alias type as
 * the result; the result type is written fully qualified because its simple name clashes with the
 * imported legacy AliasPaymentMethod.
 */
public class PaymentMethodConverter extends DataConverter<AliasPaymentMethod, AliasPaymentMethodData, com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod> {

	@Override
	protected boolean shouldConvert1(Object data) {
		return data instanceof AliasPaymentMethod;
	}

	@Override
	protected boolean shouldConvert2(Object data) {
		return data instanceof AliasPaymentMethodData;
	}

	@Override
	public com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod convert1(AliasPaymentMethod data) throws ConversionException {
		com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod result;
		if (data instanceof CreditCardAliasPaymentMethod) {
			CreditCardAliasPaymentMethod oldAlias = (CreditCardAliasPaymentMethod) data;
			result = new CreditCardAlias(oldAlias.type, oldAlias.alias, oldAlias.maskedCardNumber, oldAlias.expiryDateYear, oldAlias.expiryDateMonth, oldAlias.cardHolder);
		} else if (data instanceof PostFinanceAliasPaymentMethod) {
			PostFinanceAliasPaymentMethod oldAlias = (PostFinanceAliasPaymentMethod) data;
			result = new PostFinanceAlias(oldAlias.type, oldAlias.alias, oldAlias.maskedCardNumber);
		} else {
			// Reached by an AliasPaymentMethod subclass other than the two above; convert does not
			// catch this, so it reaches the caller.
			throw new ConversionException("Unknown data");
		}
		return result;
	}

	@Override
	public com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod convert2(AliasPaymentMethodData data) throws ConversionException {
		com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod result;
		// Mirrors convert1 field for field, reading each value through getters instead of fields.
		if (data instanceof AliasPaymentMethodCreditCardData) {
			AliasPaymentMethodCreditCardData oldAlias = (AliasPaymentMethodCreditCardData) data;
			result = new CreditCardAlias(oldAlias.getType(), oldAlias.getAlias(), oldAlias.getMaskedCardNumber(), oldAlias.getExpiryDateYear(), oldAlias.getExpiryDateMonth(), oldAlias.getCardHolder());
		} else if (data instanceof AliasPaymentMethodPostFinanceData) {
			AliasPaymentMethodPostFinanceData oldAlias = (AliasPaymentMethodPostFinanceData) data;
			result = new PostFinanceAlias(oldAlias.getType(), oldAlias.getAlias(), oldAlias.getMaskedCardNumber());
		} else {
			// Reached by an AliasPaymentMethodData subtype other than the two above, with the same
			// checked exception as the legacy path.
			throw new ConversionException("Unknown data");
		}
		return result;
	}
}
