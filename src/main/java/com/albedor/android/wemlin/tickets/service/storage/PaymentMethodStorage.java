package com.albedor.android.wemlin.tickets.service.storage;

import android.util.Base64;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.crypto.Crypto;
import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the class responsible for saving/updating/removing the alias and checking the password
 * from the storage.
 */

public final class PaymentMethodStorage {

    /**
     * This flag mirrors whether aliases are stored; hasAliases reads only the flag, never the
     * encrypted storage.
     */
    private static final String SAVE_PAYMENT_METHOD_KEY = "mp";
    private static final String ALIASES_KEY = "aliasesData";
    private static final String DEFAULT_ALIAS_KEY = "defaultAliasData";
    // storage for device specific preferences
    public final Preferences sharedPreferences;
    // app storage to save sensitive data
    public EncryptedStorage encryptedStorage;

    private Logger log;

    public PaymentMethodStorage(EncryptedStorage pEncryptedStorage, Preferences pPreferences,
            Logger log) {
        this.encryptedStorage = pEncryptedStorage;
        this.sharedPreferences = pPreferences;
        this.log = log;
    }

    /** Returns the alias data from the encrypted storage. */
    public final Map<String, AliasPaymentMethod> getAliases() throws StorageException {
        // A read failure deletes the encrypted storage and then throws.
        Map<String, Object> storedData = encryptedStorage.getAll();

        return parseAliases(storedData);
    }

    /** Extracts the aliases from the stored data and updates the alias flags in the preferences. */
    public final Map<String, AliasPaymentMethod> parseAliases(Map<String, Object> storedData) {
        // Unchecked cast; anything other than a map under ALIASES_KEY fails with
        // ClassCastException.
        Map<String, AliasPaymentMethod> aliasesData = (Map<String, AliasPaymentMethod>) storedData
                .get(ALIASES_KEY);

        if (aliasesData == null) {
            aliasesData = new LinkedHashMap<>();
        }

        // Parsing also updates the preference flags; with no aliases, the always-prompt setting is
        // cleared as well.
        if (aliasesData.isEmpty()) {
            // we no longer have any alias data so clear possible previous preferences settings
            sharedPreferences.remove(SAVE_PAYMENT_METHOD_KEY);
            sharedPreferences.remove("alwaysPromptForPaymentMethod");
        } else {
            // we have alias data so we need to set the flag in device specific preferences
            sharedPreferences.putBoolean(SAVE_PAYMENT_METHOD_KEY, true);
        }

        // The default id gets an extra entry keyed by DEFAULT_ALIAS_KEY, not by an alias id, so
        // the map can hold one more entry than there are stored aliases.
        String defaultAliasId = (String) storedData.get(DEFAULT_ALIAS_KEY);

        AliasPaymentMethod defaultAlias;
        if (defaultAliasId != null) {
            defaultAlias = new AliasPaymentMethod("DEFAULT", defaultAliasId);
            aliasesData.put(DEFAULT_ALIAS_KEY, defaultAlias);
        }

        return aliasesData;
    }

    /**
     * Read from preferences only; nothing in this class sets it.
     */
    public final boolean isAlwaysPrompt() {
        return sharedPreferences.getBoolean("alwaysPromptForPaymentMethod", false);
    }

    /** Sets the default alias id, use clearDefaultAlias() to unset the default alias. */
    public final void setDefaultAlias(String defaultAliasId) throws StorageException {
        Preconditions.checkNotNull(defaultAliasId, "Alias ID must not be null for the default alias. "
                + "Use clearDefaultAlias() to unset the default alias.");

        // Storage is written before the "da" flag, so a failed write leaves the flag untouched.
        encryptedStorage.setValue(DEFAULT_ALIAS_KEY, defaultAliasId);
        sharedPreferences.putBoolean("da", true);
    }

    /** Saves an alias. */
    public final void saveAlias(AliasPaymentMethod aliasData) throws StorageException {
        Preconditions.checkNotNull(aliasData, "Alias can not be null, use deleteAlias() to remove alias from storage");

        Map<String, Object> storedData = encryptedStorage.getAll();
        Map<String, AliasPaymentMethod> aliasesData;
        aliasesData = (Map<String, AliasPaymentMethod>) storedData.get(ALIASES_KEY);

        if (aliasesData == null) {
            aliasesData = new LinkedHashMap<>();
        }

        // Saving the same alias again replaces the earlier entry.
        aliasesData.put(aliasData.alias, aliasData);
        storedData.put(ALIASES_KEY, aliasesData);

        // if no aliases are flagged as stored yet then make this one the default
        if (!this.hasAliases()) {
            storedData.put(DEFAULT_ALIAS_KEY, aliasData.alias);
        }

        // Saved before the flag is set, so a failed save leaves the flag unchanged.
        encryptedStorage.saveAll(storedData);
        sharedPreferences.putBoolean(SAVE_PAYMENT_METHOD_KEY, true);
    }

    /** Removes all currently stored aliases. */
    public final void clearAliases() throws StorageException {
        removeAliases();
    }


    /** Removes the given aliases, or all currently stored aliases if none are given. */
    public final void removeAliases(String... aliasIds) throws StorageException {
        // Indicate no aliases are left
        sharedPreferences.remove(SAVE_PAYMENT_METHOD_KEY);

        // The flag is already cleared, so hasAliases() reports false if this read or the save
        // below throws.
        Map<String, Object> storedData = encryptedStorage.getAll();

        Map<String, AliasPaymentMethod> storedAliasData;
        storedAliasData = (Map<String, AliasPaymentMethod>) storedData.get(ALIASES_KEY);
        String defaultAliasId = (String) storedData.get(DEFAULT_ALIAS_KEY);

        // With no ids, or no aliases stored, every alias is removed but the stored default id is
        // kept, and the flag stays cleared.
        if (aliasIds.length <= 0 || storedAliasData == null) {
            storedData.remove(ALIASES_KEY);
            encryptedStorage.saveAll(storedData);
        } else {
            for (String alias : aliasIds) {
                // Removing the current default clears it; another default is chosen below if
                // aliases remain.
                if (defaultAliasId != null && defaultAliasId.equals(alias)) {
                    storedData.remove(DEFAULT_ALIAS_KEY);
                }

                storedAliasData.remove(alias);
            }

            // When the default was removed, the first key in iteration order becomes the default.
            // With insertion order and aliases A, B, C, removing default B makes A the default.
            if (storedAliasData.size() > 0) {
                if (!storedData.containsKey(DEFAULT_ALIAS_KEY)) {
                    String firstAliasId = storedAliasData.keySet().iterator().next();
                    storedData.put(DEFAULT_ALIAS_KEY, firstAliasId);
                }
                storedData.put(ALIASES_KEY, storedAliasData);
            } else {
                storedData.remove(ALIASES_KEY);
            }

            encryptedStorage.saveAll(storedData);
            // The flag is set back to true only when aliases remain.
            boolean flag = !storedAliasData.isEmpty();
            sharedPreferences.putBoolean(SAVE_PAYMENT_METHOD_KEY, flag);
        }

    }

    /** Checks if there are stored aliases. */
    public final boolean hasAliases() {
        return sharedPreferences.getBoolean(SAVE_PAYMENT_METHOD_KEY, false);
    }

    /** Checks if there is a stored password. */
    public final boolean hasPassword() {
        return getPasswordHash() != null;
    }

    /** Checks a password whether it matches the stored one. */
    public final boolean checkPassword(String enteredPassword) {
        // Without a stored hash this returns false. A null entered password throws from getBytes
        // in hashPassword.
        String storedHash = getPasswordHash();
        String enteredHash = hashPassword(enteredPassword);

        return storedHash != null && storedHash.equals(enteredHash);
    }

    /**
     * Read errors are logged and reported as no password, so hasPassword() returns false.
     */
    private String getPasswordHash() {
        String password = null;

        try {
            password = (String) encryptedStorage.getValue("password");
        } catch (StorageException e) {
            log.error("PaymentMethodStorage", "Error reading user password", e);
        }

        return password;
    }

    /** Hashes password. */
    public static String hashPassword(String password) {
        // Uses the default charset and Base64.DEFAULT flags; changing either changes the hash
        // string, and stored passwords stop matching.
        return Base64.encodeToString(Crypto.hash(password.getBytes()), Base64.DEFAULT);
    }

    /** Deletes the stored password. */
    public final void clearPassword() throws StorageException {
        // Storing null makes hasPassword() return false from then on.
        encryptedStorage.setValue("password", null);
    }

    /** Checks whether a credit card alias is expired at the given date. */
    public static boolean isExpired(AliasPaymentMethod aliasData, Date currentDate) {
        boolean expiredYear = false;
        boolean expiredMonth = false;

        // Aliases that are not credit cards never expire.
        if (aliasData instanceof CreditCardAlias) {
            CreditCardAlias creditCardData = (CreditCardAlias) aliasData;
            // Uses the default time zone.
            Calendar today = Calendar.getInstance();
            today.setTime(currentDate);

            expiredYear = today.get(Calendar.YEAR) > creditCardData.expiryDateYear;
            // Calendar.MONTH counts from 0, so 1 is subtracted from the expiry month. With expiry
            // month 3, the card is still valid at index 2 (March) and expired from index 3
            // (April).
            expiredMonth = today.get(Calendar.YEAR) == creditCardData.expiryDateYear
                    && today.get(Calendar.MONTH) > creditCardData.expiryDateMonth - 1;
        }

        return expiredYear || expiredMonth;
    }

}
