/*
 * Builds the tracker screens' view models and takes each one's services from the Core singleton at
 * creation time. The requested class is tested against each known view model in turn with
 * isAssignableFrom, and the first match is built.
 */
package com.zenrivex.ruconest.ui.haetracker;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;

public class TrackerViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(TrackerViewModel.class)) {
            // noinspection unchecked
            return (T) new TrackerViewModel(
                    Core.getInstance().getServices().trackerService(),
                    Core.getInstance().getServices().accountService());
        }
        if (modelClass.isAssignableFrom(SwellListViewModel.class)) {
            // noinspection unchecked
            return (T) new SwellListViewModel(
                    Core.getInstance().getServices().trackerService());
        }
        if (modelClass.isAssignableFrom(TrendsViewModel.class)) {
            // noinspection unchecked
            return (T) new TrendsViewModel(
                    Core.getInstance().getServices().trendService(),
                    Core.getInstance().getServices().webApiClient());
        }
        // Any class not handled above is rejected rather than given a default instance.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
