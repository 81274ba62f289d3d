/*
 * Creates a DocumentsViewModel for a ViewModelProvider, passing in the document service from the
 * Core singleton's services. A requested class that DocumentsViewModel cannot be assigned to is
 * rejected with IllegalArgumentException.
 */
package com.zenrivex.ruconest.ui.documents;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;

public class DocumentViewModelFactory implements ViewModelProvider.Factory {
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        if(!modelClass.isAssignableFrom(DocumentsViewModel.class))
            throw new IllegalArgumentException("Unknown ViewModel class");

        return (T) new DocumentsViewModel(Core.getInstance().getServices().documentService());
    }

}
