/*
 * Creates the profile screen's view model for a ViewModelProvider, fetching the account and auth
 * services from Core's service provider at each creation rather than holding them in the factory.
 */
package com.zenrivex.ruconest.ui.profile;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;

/**
 * Builds ProfileViewModel with the account and auth services from Core. Any other requested class
 * throws IllegalArgumentException.
 */
public class ProfileViewModelFactory implements ViewModelProvider.Factory {
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts ViewModel or any supertype of ProfileViewModel as the
        // request, so the unchecked cast holds for those too.
        if (modelClass.isAssignableFrom(ProfileViewModel.class)) {
            return (T) new ProfileViewModel(Core.getInstance().getServices().accountService(),
                    Core.getInstance().getServices().authService());
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
