package com.zenrivex.ruconest;

import android.content.Context;
import android.util.Log;

import com.bottlerocketstudios.vault.SharedPreferenceVault;
import com.bottlerocketstudios.vault.SharedPreferenceVaultFactory;
import com.bottlerocketstudios.vault.SharedPreferenceVaultRegistry;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Initialize the Vaults, which are used to store SharedPreferences in an encrypted format.
 */

public class Vault {
    /**
     * Initializes the vaults that keep SharedPreferences encrypted. The app-keyed vault is created
     * up front by initializeVaults; the keychain vault is created on demand by
     * getKeychainAuthenticatedVault.
     */
    private static final String TAG = Vault.class.getSimpleName();

    /**
     * After one successful authentication, the keychain-protected key stays usable for this many
     * seconds.
     */
    private static final int KEYCHAIN_AUTHENTICATED_AUTH_DURATION = 10;  // Seconds to wait between authentications
    private static final String KEYCHAIN_AUTHENTICATED_KEY_ALIAS = "keychainAuthenticatedKey";
    private static final String KEYCHAIN_AUTHENTICATED_PREF_FILE_NAME = "keychainAuthenticatedPref";
    /**
     * This must differ from AUTOMATICALLY_KEYED_KEY_INDEX (3), because both vaults share one
     * registry.
     */
    private static final int KEYCHAIN_AUTHENTICATED_KEY_INDEX = 1;  //Keys and prefs are in the same
                                                                     // registry but need unique IDs.

    private static final String AUTOMATICALLY_KEYED_KEY_ALIAS = "automaticallyKeyed";
    private static final String AUTOMATICALLY_KEYED_PREF_FILE_NAME = "automaticallyKeyedPref";
    private static final String AUTOMATICALLY_KEYED_KEY_FILE_NAME = "automaticallyKeyedKey";
    private static final int AUTOMATICALLY_KEYED_KEY_INDEX = 3;   //Keys and prefs are in the same registry but need unique IDs.
    /**
     * This is not final because initializeVaults overwrites it before the app-keyed vault is
     * built. initAutomaticallyKeyedVault is called only from there, so this initial text never
     * reaches the factory.
     */
    private static String AUTOMATICALLY_KEYED_PRESHARED_SECRET = "This is also obviously not what you want to use, " +
            "come up with your own way of obscuring this value. A standard method demonstrated here will not be " +
            "very useful if everyone does it.";

    /**
     * Returns false only when a GeneralSecurityException is thrown, either from the digest lookup
     * or from the vault factory. A null instanceId throws out of this method instead. The same
     * instanceId always produces the same secret.
     */
    static boolean initializeVaults(Context context, String instanceId) {
        try {
            // Derive the preshared secret from the instance id as a fixed-format hex string
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            // getBytes() uses the platform default charset, so the bytes hashed depend on that
            // charset.
            digest.update(instanceId.getBytes());
            byte[] hashedSecret = digest.digest();
            // Signum 1 makes BigInteger read the digest as unsigned, so there is never a minus
            // sign. The 64-byte SHA-512 digest prints as up to 128 hex digits. Leading zero bytes
            // are dropped, and %064x pads back only to a width of 64.
            AUTOMATICALLY_KEYED_PRESHARED_SECRET = String.format("%064x", new BigInteger(1, hashedSecret));

            // This must run after the secret is assigned above, because the factory call reads the
            // static field.
            initAutomaticallyKeyedVault(context);
            return true;
        }
        catch (GeneralSecurityException e) {
            Log.e(TAG, "Failed to initialize vaults", e);
        }

        return false;
    }

    // Mark as "synchronized" to make sure only one thread can initialize this at a time.
    private static synchronized void initKeychainAuthenticatedVault(Context context)
            throws GeneralSecurityException {
        // Don't init if it's not supported or if it's already been inited.
        if (SharedPreferenceVaultFactory.canUseKeychainAuthentication(context) &&
                SharedPreferenceVaultRegistry
                        .getInstance().getVault(KEYCHAIN_AUTHENTICATED_KEY_INDEX) == null) {
            // If Keychain authentication is available on this device, create an AES256 Vault where the
            // key is protected by keychain authentication.
            SharedPreferenceVault sharedPreferenceVault = SharedPreferenceVaultFactory
                    .getKeychainAuthenticatedAes256Vault(context,
                            KEYCHAIN_AUTHENTICATED_PREF_FILE_NAME,
                            KEYCHAIN_AUTHENTICATED_KEY_ALIAS,
                            KEYCHAIN_AUTHENTICATED_AUTH_DURATION);

            // Add the vault to the registry so it can be lookup up later, mapped from the
            // KEYCHAIN_AUTHENTICATED_KEY_INDEX so we know we can use same key in both preference and key.
            SharedPreferenceVaultRegistry.getInstance().addVault(KEYCHAIN_AUTHENTICATED_KEY_INDEX,
                    KEYCHAIN_AUTHENTICATED_PREF_FILE_NAME,
                    KEYCHAIN_AUTHENTICATED_KEY_ALIAS,
                    sharedPreferenceVault);
        }
    }

    static SharedPreferenceVault getBestAvailableVault(Context context) {
        SharedPreferenceVault vault = getKeychainAuthenticatedVault(context);

        // Even the fallback can be null if initializeVaults was never called or returned false.
        if (vault == null) {
            // If null it means either it's not supported or something broke so default to the (less secure)
            // appKeyed vault.
            vault = getAutomaticallyKeyedVault();
        }

        return vault;
    }

    /**
     * Each call that finds no vault retries initialization. On devices without keychain support,
     * every call re-checks and returns null.
     */
    static SharedPreferenceVault getKeychainAuthenticatedVault(Context context) {
        // Grab the vault from the registry. If getVault returns null, try to initialize it.
        // This will return either the vault or null, and null would mean that it's not available.
        SharedPreferenceVault vault = SharedPreferenceVaultRegistry.getInstance().getVault(KEYCHAIN_AUTHENTICATED_KEY_INDEX);
        if (null == vault) {
            // Alias not found so the vault wasn't initialized successfully, so try again.
            try {
                // The synchronized init rechecks the registry, so concurrent callers add the vault
                // only once.
                initKeychainAuthenticatedVault(context);
            }
            catch (GeneralSecurityException e) {
                Log.e(TAG, "Caught java.security.GeneralSecurityException", e);
            }
            vault = SharedPreferenceVaultRegistry.getInstance().getVault(KEYCHAIN_AUTHENTICATED_KEY_INDEX);
        }

        return vault;
    }


    private static void initAutomaticallyKeyedVault(Context context)
            throws GeneralSecurityException {
        // Create an AES256 Vault where the
        // key is NOT protected by keychain, but is protected by a key stored in
        // the apps sandbox (this is not hardware backed, so this is not recommended).
        SharedPreferenceVault sharedPreferenceVault = SharedPreferenceVaultFactory
                // This is the shared pref file name where the encrypted data will go.
                .getAppKeyedCompatAes256Vault(context, AUTOMATICALLY_KEYED_PREF_FILE_NAME,
                        // This is the shared pref file where the key will be stored. Does not have to be
                        // the same as the above file name, but this allows for multiple vaults to share the
                        // data storage and not have to have the keys.
                        AUTOMATICALLY_KEYED_KEY_FILE_NAME,
                        // This is the alias for the key, and should be unique per key across all vaults.
                        AUTOMATICALLY_KEYED_KEY_ALIAS,
                        // This is the index in the registry that this vault should be placed at, should
                        // be unique across all vaults.
                        AUTOMATICALLY_KEYED_KEY_INDEX,
                        AUTOMATICALLY_KEYED_PRESHARED_SECRET);

        // Add the vault to the registry so it can be lookup up later, mapped from the AUTOMATICALLY_KEYED_KEY_INDEX
        // so we know we can use same key in both preference and key.
        SharedPreferenceVaultRegistry.getInstance().addVault(AUTOMATICALLY_KEYED_KEY_INDEX, AUTOMATICALLY_KEYED_PREF_FILE_NAME, AUTOMATICALLY_KEYED_KEY_ALIAS, sharedPreferenceVault);
    }

    /**
     * There is no lazy initialization here. This returns null until initializeVaults has
     * succeeded.
     */
    public static SharedPreferenceVault getAutomaticallyKeyedVault() {
        // Grab the vault from the registry. If getVault returns null it should be because the key was bad.
        return SharedPreferenceVaultRegistry.getInstance().getVault(AUTOMATICALLY_KEYED_KEY_INDEX);
    }
}
