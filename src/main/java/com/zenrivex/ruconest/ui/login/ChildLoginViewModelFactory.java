/*
 * Creates ChildLoginViewModel with the auth service from Core, and throws IllegalArgumentException
 * for any class that is neither ChildLoginViewModel nor a supertype of it.
 */
package com.zenrivex.ruconest.ui.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;

public class ChildLoginViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ChildLoginViewModel.class)) {
            return (T) new ChildLoginViewModel(Core.getInstance().getServices().authService()
            );
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
