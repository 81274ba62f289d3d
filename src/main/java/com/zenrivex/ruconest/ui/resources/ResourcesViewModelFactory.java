/*
 * Creates ResourcesViewModel with the account service from the Core singleton so fragments can
 * pass this factory to ViewModelProvider; any class the check rejects gets an
 * IllegalArgumentException.
 */
package com.zenrivex.ruconest.ui.resources;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;

public class ResourcesViewModelFactory implements ViewModelProvider.Factory
{
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
    {
        // isAssignableFrom accepts ResourcesViewModel itself or any supertype of it.
        if(modelClass.isAssignableFrom(ResourcesViewModel.class))
            return (T)new ResourcesViewModel(Core.getInstance().getServices().accountService());

        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
