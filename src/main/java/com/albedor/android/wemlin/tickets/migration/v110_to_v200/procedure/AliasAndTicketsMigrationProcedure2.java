package com.albedor.android.wemlin.tickets.migration.v110_to_v200.procedure;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.girders.core.io.storage.FileUtils;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.converters.payment.PaymentMethodConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.PurchaseConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.PurchasedTicketConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketClassConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketPriceTypeConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketZoneSetConverter;
import com.albedor.android.wemlin.tickets.migration.converters.station.StationConverter;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.model.AliasPaymentMethodData;
import com.albedor.android.wemlin.tickets.service.storage.EncryptedStorage;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.service.serializer.JavaSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Migrate from storage to storage.
 */
public class AliasAndTicketsMigrationProcedure2 extends MigrationProcedure {

	private static final String LOG_TAG = "MigrationProc2";

	private PaymentMethodConverter paymentMethodConverter;
	private PurchaseConverter purchaseConverter;

	public AliasAndTicketsMigrationProcedure2() {
		super(null);
		this.paymentMethodConverter = new PaymentMethodConverter();
		this.purchaseConverter =
				new PurchaseConverter(new PurchasedTicketConverter(new TicketClassConverter(),
						new TicketPriceTypeConverter(), new TicketZoneSetConverter(),
						new StationConverter()));
	}

	/**
	 * Creates the procedure with the given purchase converter.
	 * 
	 * @param purchaseConverter
	 *            the purchase converter that shall be used.
	 */
	public AliasAndTicketsMigrationProcedure2(final PurchaseConverter purchaseConverter) {
		super(null);
		this.paymentMethodConverter = new PaymentMethodConverter();
		this.purchaseConverter = purchaseConverter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() throws Exception {
		// Without the old storage file, nothing is read or written. This makes any run after a
		// successful cleanup a no-op.
		if (!shouldPerformMigration()) {
			return;
		}

		Logger logger = TicketsApplication.getInstance().getLogger();
		// The storage name must stay the same as the one checked in shouldPerformMigration and
		// deleted in cleanup, or migration would repeat or read the wrong file.
		EncryptedStorage oldStorage = new EncryptedStorage(TicketsApplication.getInstance().getAppId(),
				"VGHwtZQs", new JavaSerializer(logger), logger);
		// Load all managed objects
		Map<String, Object> objects;
		try {
			objects = oldStorage.getAll();
		} catch (Exception e) {
			// A read failure is logged and rethrown before anything is migrated. The old storage
			// is left in place, so the next run tries again.
			Log.e(LOG_TAG, "Error reading all objects", e);
			throw e;
		}

		// migrate aliases
		String defaultLegacyAliasId = (String) objects.get("defaultAliasData");
		Map<String, AliasPaymentMethodData> legacyAliases = (Map<String, AliasPaymentMethodData>) objects
				.get("aliasesData");
		migrateAlias(legacyAliases, defaultLegacyAliasId);

		// migrate tickets
		List<Purchase> oldPurchases = (List<Purchase>) objects.get("purchases");
		migrateTickets(oldPurchases);

		String oldPasswordHash = (String) objects.get("password");
		migratePassword(oldPasswordHash);
		// Cleanup runs only after aliases, tickets and password have all been migrated without an
		// exception. If any step throws, the old file stays and the whole migration repeats on the
		// next run.
		cleanup();
	}

	/**
	 * Migrates the password.
	 * 
	 * @param oldPasswordHash
	 *            the password hash
	 * @throws StorageException
	 *             in case of storage error
	 */
	public void migratePassword(final String oldPasswordHash) throws StorageException {
		// A null hash means no password was stored, so nothing is written.
		if (oldPasswordHash != null) {
			PaymentMethodStorage paymentMethodStorage = TicketsApplication.getInstance()
					.getPaymentMethodStorage();
			Preconditions.checkArgument(!StringUtils.isBlank(oldPasswordHash), "Password hash can not be null or empty");
			paymentMethodStorage.encryptedStorage.setValue("password", oldPasswordHash);
		}
	}

	/**
	 * Migrates the default (selected) alias and all other aliases.
	 * 
	 * @param legacyAliases
	 *            the map of the legacy aliases
	 * @param defaultLegacyAliasId
	 *            the legacy ID of the selected alias
	 * @throws StorageException
	 *             in case of storage error
	 * @throws ConversionException
	 *             unable to convert a legacy alias payment method data to a new alias
	 */
	public void migrateAlias(final Map<String, AliasPaymentMethodData> legacyAliases,
			final String defaultLegacyAliasId) throws StorageException, ConversionException {
		// A null map means there are no legacy aliases to migrate.
		if (legacyAliases != null) {
			for (Map.Entry<String, AliasPaymentMethodData> entry : legacyAliases.entrySet()) {
				AliasPaymentMethodData legacyAlias = entry.getValue();
				AliasPaymentMethod newAlias = this.paymentMethodConverter.convert(legacyAlias);
				TicketsApplication.getInstance().getPaymentMethodStorage().saveAlias(newAlias);
				// The default is matched on the alias value, not on the map key. A null
				// defaultLegacyAliasId never matches, so no default is set.
				if (legacyAlias.getAlias().equals(defaultLegacyAliasId)) {
					TicketsApplication.getInstance().getPaymentMethodStorage()
							.setDefaultAlias(defaultLegacyAliasId);
				}
			}
		}
	}

	/**
	 * Migrates the tickets.
	 * 
	 * @param oldPurchases
	 *            the old purchases, may be <code>null</code>
	 * @throws StorageException
	 *             in case of storage error
	 * @throws ConversionException
	 *             unable to convert purchased ticket
	 */
	public void migrateTickets(final List<Purchase> oldPurchases) throws StorageException, ConversionException {
		// A null list is skipped. An empty list still saves an empty purchase list.
		if (oldPurchases != null) {
			List<Purchase2> newTypePurchases = new ArrayList<Purchase2>();
			for (Purchase oldType : oldPurchases) {
				// A ConversionException here aborts before savePurchases, so converted purchases
				// are never saved partially.
				Purchase2 newType = this.purchaseConverter.convert(oldType);
				newTypePurchases.add(newType);
			}
			// All converted purchases are saved in a single call after every conversion has
			// succeeded.
			TicketsApplication.getInstance().getPurchaseStorage().storePurchases(newTypePurchases);
		}
	}

	/**
	 * @return <code>true</code> in case the previous version of the encrypted storage needs to be
	 *         migrated.
	 */
	public static boolean shouldPerformMigration() {
		boolean shouldPerform = false;
		try {
			// An error while checking counts as "file absent", so the migration is skipped instead
			// of failing.
			shouldPerform = FileUtils.exists("VGHwtZQs");
		} catch (StorageException e) {
			// ignore
		}
		return shouldPerform;
	}

	/**
	 * Deletes the old encrypted storage.
	 */
	private void cleanup() {
		try {
			// A failed delete is only logged. The file stays, shouldPerformMigration stays true,
			// and the migration runs again next time.
			FileUtils.delete("VGHwtZQs");
		} catch (StorageException e) {
			Log.e(LOG_TAG, "Error deleting old storage", e);
		}
	}

}
