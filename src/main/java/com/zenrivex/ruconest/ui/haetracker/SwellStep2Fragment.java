package com.zenrivex.ruconest.ui.haetracker;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelStore;

import com.zenrivex.ruconest.Locations;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.widget.TextViewMain;

import java.util.ArrayList;
import java.util.List;

/**
 * Second swell step: where on the body the swell is. One switch per value of
 * {@link Locations#LOCATIONS}; the checked values are stored in the entry's locations. Next is
 * enabled once at least one location is stored.
 */
public class SwellStep2Fragment extends SwellStepBaseFragment {
    private static final String TAG = "SwellStep2";

    /**
     * Default constructor for Android internals to call.
     */
    @SuppressWarnings("unused")
    public SwellStep2Fragment() {
        // NOP Default Constructor
    }

    private SwellStep2Fragment(ViewModelStore viewModelStore) {
        super(viewModelStore);
    }

    /**
     * Use this factory method to create an instance of this fragment.
     *
     * @param viewModelStore Provide the view model store from the host activity.
     * @return A new instance of SwellStep2Fragment.
     */
    static SwellStep2Fragment newInstance(ViewModelStore viewModelStore) {
        return new SwellStep2Fragment(viewModelStore);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swell_step2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextViewMain label = view.findViewById(R.id.textViewMain);
        label.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

        // The switches show the entry's current locations. Their listeners are attached after the
        // checked state is set, so restoring writes nothing back.
        List<String> saved = currentLocations();
        final int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout container = view.findViewById(R.id.locationContainer);

        for (final String location : Locations.LOCATIONS) {
            SwitchCompat locationSwitch = new SwitchCompat(requireContext());
            locationSwitch.setText(getString(Locations.locationToResourceNameMap.get(location)));
            locationSwitch.setPadding(padding, padding, padding, padding);
            locationSwitch.setChecked(saved.contains(location));
            locationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateLocation(location, isChecked));
            container.addView(locationSwitch, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void postSwellViewManagerRegistration() {
        super.postSwellViewManagerRegistration();

        _viewModel.locationValid.observe(getViewLifecycleOwner(), isValid -> {
            Log.d(TAG, "locationValid observed: " + isValid);
            if (_swellViewManager != null) {
                _swellViewManager.onChangeValidated(isValid);
            }
        });
    }

    @Override
    public void removeNavigationObservers() {
        _viewModel.locationValid.removeObservers(getViewLifecycleOwner());
        _swellViewManager = null;
    }

    /**
     * The entry's locations, or an empty list when there is no entry.
     */
    private List<String> currentLocations() {
        if (_viewModel.entry().getValue() == null
                || _viewModel.entry().getValue().data == null
                || _viewModel.entry().getValue().data.getLocations() == null) {
            return new ArrayList<>();
        }
        return _viewModel.entry().getValue().data.getLocations();
    }

    /**
     * Adds or removes one location on a copy of the entry's list and saves the entry.
     */
    private void updateLocation(String location, boolean isChecked) {
        if (_viewModel.entry().getValue() == null || _viewModel.entry().getValue().data == null) {
            Log.e(TAG, "Unable to obtain entry");
            return;
        }

        List<String> locations = new ArrayList<>(currentLocations());
        if (isChecked) {
            if (!locations.contains(location)) {
                locations.add(location);
            }
        } else {
            locations.remove(location);
        }

        TrackerEntry entry = _viewModel.entry().getValue().data
                .newBuilder()
                .setLocations(locations)
                .setLastStep(LogASwellFragment.Step.SWELL_WHERE.getValue())
                .build();
        _viewModel.updateTrackerEntry(entry);
    }
}
