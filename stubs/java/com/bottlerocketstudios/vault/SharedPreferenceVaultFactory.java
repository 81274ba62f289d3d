// Stand-in for com.bottlerocketstudios.vault.SharedPreferenceVaultFactory from BottleRocket Studios'
// Vault library (not available here): the three factory methods the app calls. Only the app-keyed
// vault can be built; keychain (user-authenticated Android KeyStore) keys are reported as
// unavailable.
package com.bottlerocketstudios.vault;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.bottlerocketstudios.vault.keys.generator.Aes256RandomKeyFactory;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SharedPreferenceVaultFactory {

    private static final String TAG = SharedPreferenceVaultFactory.class.getSimpleName();

    private SharedPreferenceVaultFactory() {
    }

    /**
     * Always false: user-authenticated keys need the device's Android KeyStore.
     */
    public static boolean canUseKeychainAuthentication(Context context) {
        return false;
    }

    /**
     * Always throws: user-authenticated keys need the device's Android KeyStore.
     */
    public static SharedPreferenceVault getKeychainAuthenticatedAes256Vault(Context context, String prefFileName, String keyAlias, int authDurationSeconds) throws GeneralSecurityException {
        throw new GeneralSecurityException("Keychain authenticated keys are not available on this device");
    }

    /**
     * A vault whose values go to the SharedPreferences file prefFileName. Its AES-256 key is
     * random, created on first use and kept in the SharedPreferences file keyFileName under
     * keyAlias, wrapped with a key derived (PBKDF2) from presharedSecret and keyIndex. If the stored
     * key cannot be unwrapped (another secret), a new key is made and the old values, which can no
     * longer be read, are removed.
     */
    public static SharedPreferenceVault getAppKeyedCompatAes256Vault(Context context, String prefFileName, String keyFileName, String keyAlias, int keyIndex, String presharedSecret) throws GeneralSecurityException {
        SharedPreferences storage = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        KeyStorage keyStorage = new KeyStorage(context.getSharedPreferences(keyFileName, Context.MODE_PRIVATE), keyAlias, keyIndex, presharedSecret);
        SecretKey key = keyStorage.load();
        if (key == null) {
            key = Aes256RandomKeyFactory.createKey();
            keyStorage.store(key);
            storage.edit().clear().commit();
        }
        return new SharedPreferenceVault(storage, keyStorage, key);
    }

    /**
     * Keeps one vault key in a SharedPreferences file as Base64(salt || IV || AES/GCM ciphertext).
     */
    static class KeyStorage {
        private static final int SALT_LENGTH = 16;
        private static final int IV_LENGTH = 12;
        private static final int ITERATIONS = 10000;

        private final SharedPreferences _prefs;
        private final String _alias;
        private final char[] _secret;

        KeyStorage(SharedPreferences prefs, String alias, int keyIndex, String presharedSecret) {
            _prefs = prefs;
            _alias = alias;
            _secret = (presharedSecret + ":" + keyIndex).toCharArray();
        }

        // The stored key, or null when there is none or it cannot be unwrapped.
        SecretKey load() {
            String stored = _prefs.getString(_alias, null);
            if (stored == null) {
                return null;
            }
            try {
                byte[] in = Base64.decode(stored, Base64.NO_WRAP);
                byte[] salt = new byte[SALT_LENGTH];
                System.arraycopy(in, 0, salt, 0, SALT_LENGTH);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, _wrappingKey(salt), new GCMParameterSpec(128, in, SALT_LENGTH, IV_LENGTH));
                byte[] raw = cipher.doFinal(in, SALT_LENGTH + IV_LENGTH, in.length - SALT_LENGTH - IV_LENGTH);
                return new SecretKeySpec(raw, "AES");
            } catch (GeneralSecurityException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Stored key for " + _alias + " cannot be read", e);
                return null;
            }
        }

        void store(SecretKey key) throws GeneralSecurityException {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[SALT_LENGTH];
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, _wrappingKey(salt), new GCMParameterSpec(128, iv));
            byte[] wrapped = cipher.doFinal(key.getEncoded());
            byte[] out = new byte[SALT_LENGTH + IV_LENGTH + wrapped.length];
            System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
            System.arraycopy(iv, 0, out, SALT_LENGTH, IV_LENGTH);
            System.arraycopy(wrapped, 0, out, SALT_LENGTH + IV_LENGTH, wrapped.length);
            if (!_prefs.edit().putString(_alias, Base64.encodeToString(out, Base64.NO_WRAP)).commit()) {
                throw new GeneralSecurityException("Unable to save the key for " + _alias);
            }
        }

        private SecretKey _wrappingKey(byte[] salt) throws GeneralSecurityException {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] raw = factory.generateSecret(new PBEKeySpec(_secret, salt, ITERATIONS, 256)).getEncoded();
            return new SecretKeySpec(raw, "AES");
        }
    }
}
