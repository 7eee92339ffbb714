package com.albedor.android.wemlin.tickets.service.serializer;

/**
 * Use this interface in order to make the model serializable using kryo.
 */
public interface SerializableModel {

	/**
	 * The version of the model, stored along with the serialized model.
	 * 
	 * @return the model version.
	 */
	public abstract int getModelVersion();
}
