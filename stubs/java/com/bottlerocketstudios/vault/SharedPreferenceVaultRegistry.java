// Stand-in for com.bottlerocketstudios.vault.SharedPreferenceVaultRegistry from BottleRocket Studios'
// Vault library (not available here): getInstance(), getVault(int) and addVault(...), which the
// app calls.
package com.bottlerocketstudios.vault;

import android.util.SparseArray;

/**
 * Process-wide lookup of vaults by index.
 */
public class SharedPreferenceVaultRegistry {

    private static final SharedPreferenceVaultRegistry INSTANCE = new SharedPreferenceVaultRegistry();

    private final SparseArray<SharedPreferenceVault> _vaults = new SparseArray<>();

    private SharedPreferenceVaultRegistry() {
    }

    public static SharedPreferenceVaultRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * The vault added at this index, or null when none was added.
     */
    public synchronized SharedPreferenceVault getVault(int index) {
        return _vaults.get(index);
    }

    /**
     * Adding again at the same index replaces the earlier vault (the vaults are built again each
     * time the app initialises them in one process). The pref file name and key alias are kept by
     * the vault itself.
     */
    public synchronized void addVault(int index, String prefFileName, String keyAlias, SharedPreferenceVault vault) {
        if (vault == null) {
            throw new IllegalArgumentException("vault must not be null");
        }
        _vaults.put(index, vault);
    }
}
