/*
 * Builds HomeViewModel with the account and achievement services looked up from Core at creation
 * time, and rejects any other class with IllegalArgumentException.
 */
package com.zenrivex.ruconest.ui.home;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;

public class HomeViewModelFactory implements ViewModelProvider.Factory
{
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
    {
        // Passes when the requested class is HomeViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(HomeViewModel.class))
        {
            return (T) new HomeViewModel(Core.getInstance().getServices().accountService(),
                    Core.getInstance().getServices().achievementService());
        }
        else
        {
            throw new IllegalArgumentException("Unable to create ViewModel for " + modelClass.toString());
        }
    }
}
