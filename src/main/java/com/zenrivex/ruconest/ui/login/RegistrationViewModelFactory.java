/*
 * Creates RegistrationViewModel with the account and auth services taken from the Core singleton's
 * service registry. This lets ViewModelProviders build a view model whose constructor needs
 * arguments.
 */
package com.zenrivex.ruconest.ui.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;

/**
 * ViewModel provider factory to instantiate RegistrationViewModel.
 * Required given RegistrationViewModel has a non-empty constructor
 */
public class RegistrationViewModelFactory implements ViewModelProvider.Factory {

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // This accepts RegistrationViewModel or any supertype of it, such as ViewModel, which
        // makes the unchecked cast to T hold. Any other class is rejected with
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(RegistrationViewModel.class)) {
            return (T) new RegistrationViewModel(Core.getInstance().getServices().accountService(), Core.getInstance().getServices().authService());
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
