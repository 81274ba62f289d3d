/*
 * Callback a fragment supplies to handle an up-navigation request.
 */
package com.zenrivex.ruconest.ui;

public interface IOnNavigateUp {
    void navigateUp();
}
