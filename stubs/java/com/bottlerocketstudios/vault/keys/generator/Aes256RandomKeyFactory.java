// Stand-in for com.bottlerocketstudios.vault.keys.generator.Aes256RandomKeyFactory from BottleRocket
// Studios' Vault library (not available here): only createKey(), which the app calls.
package com.bottlerocketstudios.vault.keys.generator;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates random 256-bit AES keys.
 */
public class Aes256RandomKeyFactory {

    private static final int KEY_LENGTH_BYTES = 32;

    private Aes256RandomKeyFactory() {
    }

    /**
     * A new key of 32 random bytes from SecureRandom. Throws nothing checked.
     */
    public static SecretKey createKey() {
        byte[] keyBytes = new byte[KEY_LENGTH_BYTES];
        new SecureRandom().nextBytes(keyBytes);
        return new SecretKeySpec(keyBytes, "AES");
    }
}
