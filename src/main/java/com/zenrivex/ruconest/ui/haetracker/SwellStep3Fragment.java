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

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.WarningSigns;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.widget.TextViewMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Third swell step: the early warning signs before the swell. One switch per
 * {@link WarningSigns} value; the checked values are stored in the entry's early symptoms. "None"
 * excludes the other signs. Next is enabled once at least one sign is stored.
 */
public class SwellStep3Fragment extends SwellStepBaseFragment {
    private static final String TAG = "SwellStep3";

    /**
     * The signs offered, in display order. The stored value is the shown text.
     */
    private static final String[] SIGNS = {
            WarningSigns.NONE,
            WarningSigns.TINGLING,
            WarningSigns.NUMBNESS,
            WarningSigns.ANXIETY,
            WarningSigns.STOMACH_CRAMPS,
            WarningSigns.STOMACH_UPSET,
            WarningSigns.RASH,
            WarningSigns.EXTREME_FATIGUE,
            WarningSigns.MUSCLE_PAIN,
            WarningSigns.JOINT_PAIN,
            WarningSigns.SUDDEN_MOOD_CHANGES,
            WarningSigns.IRRITABILITY,
            WarningSigns.HEADACHE,
            WarningSigns.OTHER
    };

    private final Map<String, SwitchCompat> _switches = new LinkedHashMap<>();
    /**
     * Set while switches are changed from code, so their listeners do not save again.
     */
    private boolean _updatingSwitches;

    /**
     * Default constructor for Android internals to call.
     */
    @SuppressWarnings("unused")
    public SwellStep3Fragment() {
        // NOP Default Constructor
    }

    private SwellStep3Fragment(ViewModelStore viewModelStore) {
        super(viewModelStore);
    }

    /**
     * Use this factory method to create an instance of this fragment.
     *
     * @param viewModelStore Provide the view model store from the host activity.
     * @return A new instance of SwellStep3Fragment.
     */
    static SwellStep3Fragment newInstance(ViewModelStore viewModelStore) {
        return new SwellStep3Fragment(viewModelStore);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swell_step3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextViewMain label = view.findViewById(R.id.textViewMain);
        label.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

        // The switches show the entry's current signs. Their listeners are attached after the
        // checked state is set, so restoring writes nothing back.
        List<String> saved = currentSymptoms();
        final int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout container = view.findViewById(R.id.warningSignsContainer);

        _switches.clear();
        for (final String sign : SIGNS) {
            SwitchCompat signSwitch = new SwitchCompat(requireContext());
            signSwitch.setText(sign);
            signSwitch.setPadding(padding, padding, padding, padding);
            signSwitch.setChecked(saved.contains(sign));
            signSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!_updatingSwitches) {
                    updateSymptom(sign, isChecked);
                }
            });
            container.addView(signSwitch, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _switches.put(sign, signSwitch);
        }
    }

    @Override
    protected void postSwellViewManagerRegistration() {
        super.postSwellViewManagerRegistration();

        _viewModel.earlySymptomsValid.observe(getViewLifecycleOwner(), isValid -> {
            Log.d(TAG, "earlySymptomsValid observed: " + isValid);
            if (_swellViewManager != null) {
                _swellViewManager.onChangeValidated(isValid);
            }
        });
    }

    @Override
    public void removeNavigationObservers() {
        _viewModel.earlySymptomsValid.removeObservers(getViewLifecycleOwner());
        _swellViewManager = null;
    }

    /**
     * The entry's early symptoms, or an empty list when there is no entry.
     */
    private List<String> currentSymptoms() {
        if (_viewModel.entry().getValue() == null
                || _viewModel.entry().getValue().data == null
                || _viewModel.entry().getValue().data.getEarlySymptoms() == null) {
            return new ArrayList<>();
        }
        return _viewModel.entry().getValue().data.getEarlySymptoms();
    }

    /**
     * Adds or removes one sign on a copy of the entry's list and saves the entry once. Checking
     * "None" clears the other signs; checking another sign clears "None".
     */
    private void updateSymptom(String sign, boolean isChecked) {
        if (_viewModel.entry().getValue() == null || _viewModel.entry().getValue().data == null) {
            Log.e(TAG, "Unable to obtain entry");
            return;
        }

        List<String> symptoms = new ArrayList<>(currentSymptoms());
        if (isChecked) {
            if (WarningSigns.NONE.equals(sign)) {
                symptoms.clear();
            } else {
                symptoms.remove(WarningSigns.NONE);
            }
            if (!symptoms.contains(sign)) {
                symptoms.add(sign);
            }

            // Show the exclusion on the other switches without saving for each of them.
            _updatingSwitches = true;
            for (Map.Entry<String, SwitchCompat> item : _switches.entrySet()) {
                item.getValue().setChecked(symptoms.contains(item.getKey()));
            }
            _updatingSwitches = false;
        } else {
            symptoms.remove(sign);
        }

        TrackerEntry entry = _viewModel.entry().getValue().data
                .newBuilder()
                .setEarlySymptoms(symptoms)
                .setLastStep(LogASwellFragment.Step.SWELL_WARNING.getValue())
                .build();
        _viewModel.updateTrackerEntry(entry);
    }
}
