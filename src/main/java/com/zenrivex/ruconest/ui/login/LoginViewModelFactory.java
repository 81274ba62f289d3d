package com.zenrivex.ruconest.ui.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.data.IServiceProvider;
import com.zenrivex.ruconest.sync.ProfileSyncProvider;

/**
 * Builds LoginViewModel with the auth and account services from Core and the profile sync
 * provider, which the terms check runs before it reads the profile. Any other requested class
 * throws IllegalArgumentException.
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            IServiceProvider services = Core.getInstance().getServices();
            return (T) new LoginViewModel(services.authService(),
                    services.accountService(),
                    services.syncProviderFactory().create(ProfileSyncProvider.class));
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
