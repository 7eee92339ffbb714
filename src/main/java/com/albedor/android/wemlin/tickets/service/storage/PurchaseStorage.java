package com.albedor.android.wemlin.tickets.service.storage;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;

import java.util.List;

/**
 * Stores and loads the list of purchases.
 */
public final class PurchaseStorage {

	private EncryptedStorage storage;
	private Logger           log;

	/**
	 * Initialize the object.
	 * 
	 * @param storage
	 *            handling the storage.
	 */
	public PurchaseStorage(EncryptedStorage storage, Logger log) {
		this.storage = storage;
		this.log = log;
	}

	/**
	 * Stores the list of purchases.
	 */
	public void storePurchases(List<Purchase2> purchases) throws StorageException {
		Preconditions.checkNotNull(purchases);
		
		// The key must stay the same as in loadPurchases, or previously written purchases are no
		// longer found. The stored list replaces whatever was stored under that key before.
		storage.setValue("purchases", purchases);
	}

	/**
	 * Returns the list of previously stored purchases, or null.
	 */
	public List<Purchase2> loadPurchases() throws StorageException  {
		// Null when nothing has been stored yet, so callers must handle null as well as an empty
		// list.
		List<Purchase2> purchases = (List<Purchase2>) storage.getValue("purchases");
		
		return purchases;
	}
}
