/*
 * Builds RpaViewModel with the account service from the Core singleton, which is needed because
 * its constructor takes a service argument.
 */
package com.zenrivex.ruconest.ui.rpa;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;

public class RpaViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(RpaViewModel.class)) {
            return (T) new RpaViewModel(Core.getInstance().getServices().accountService());
        }
        else {
            // Any ViewModel class that RpaViewModel isn't assignable to is rejected.
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
