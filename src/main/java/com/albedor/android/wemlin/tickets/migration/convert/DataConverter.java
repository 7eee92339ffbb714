/*
 * Sends one untyped object down one of two typed conversion paths. convert tests shouldConvert1
 * first, so an object matching both tests goes to convert1. An object matching neither test makes
 * reportObjectCanNotBeHandledByThisConverter throw IllegalArgumentException.
 */
package com.albedor.android.wemlin.tickets.migration.convert;

/**
 * Super class of all data converters.
 */
public abstract class DataConverter<T, K, V> {

	public V convert(Object data) throws ConversionException {
		V result = null;
		if (shouldConvert1(data)) {
			// Because of erasure these casts do not check types; the matching shouldConvert test
			// has to guarantee them.
			result = convert1((T) data);
		} else if (shouldConvert2(data)) {
			result = convert2((K) data);
		} else {
			reportObjectCanNotBeHandledByThisConverter(data);
		}
		return result;
	}
	
	public abstract V convert1(T data) throws ConversionException;

	public abstract V convert2(K data) throws ConversionException;

	protected abstract boolean shouldConvert1(Object data);

	protected abstract boolean shouldConvert2(Object data);
	
	public void reportObjectCanNotBeHandledByThisConverter(Object data) {
		throw new IllegalArgumentException("Class " + data.getClass() + " can not be handled with this converter: " + this.getClass().getName());
	}

}
