package com.zenrivex.ruconest.ui.haetracker;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.widget.TextViewMain;

/**
 * Fourth swell step: how severe the swell is, on a scale of 1 (mild) to 10 (severe). A severity
 * of 0 means none has been chosen yet; Next is enabled once a severity is stored.
 */
public class SwellStep4Fragment extends SwellStepBaseFragment {
    private static final String TAG = "SwellStep4";
    private static final int MIN_SEVERITY = 1;
    private static final int MAX_SEVERITY = 10;

    private SeekBar _seekBar;
    private TextView _severityValue;

    /**
     * Enables Next once a severity is stored, while this page holds the view manager.
     */
    private final Observer<Integer> _validityObserver = severity -> {
        Log.d(TAG, "severity observed: " + severity);
        if (_swellViewManager != null) {
            _swellViewManager.onChangeValidated(severity != null && severity >= MIN_SEVERITY);
        }
    };

    /**
     * Default constructor for Android internals to call.
     */
    @SuppressWarnings("unused")
    public SwellStep4Fragment() {
        // NOP Default Constructor
    }

    private SwellStep4Fragment(ViewModelStore viewModelStore) {
        super(viewModelStore);
    }

    /**
     * Use this factory method to create an instance of this fragment.
     *
     * @param viewModelStore Provide the view model store from the host activity.
     * @return A new instance of SwellStep4Fragment.
     */
    static SwellStep4Fragment newInstance(ViewModelStore viewModelStore) {
        return new SwellStep4Fragment(viewModelStore);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swell_step4, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextViewMain label = view.findViewById(R.id.textViewMain);
        label.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

        _severityValue = view.findViewById(R.id.textSeverityValue);
        _seekBar = view.findViewById(R.id.seekBarSeverity);
        // Progress 0 stands for "not chosen"; a chosen severity is never below MIN_SEVERITY.
        _seekBar.setMax(MAX_SEVERITY);

        // The shown value follows the entry's severity, including restores and saves.
        _viewModel.severity.observe(getViewLifecycleOwner(), severity -> {
            int value = severity != null ? severity : 0;
            _seekBar.setProgress(value);
            showSeverity(value);
        });

        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showSeverity(Math.max(progress, MIN_SEVERITY));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved once the user lets go, not on every step of a drag.
                int severity = Math.max(seekBar.getProgress(), MIN_SEVERITY);
                seekBar.setProgress(severity);
                updateSeverity(severity);
            }
        });
    }

    @Override
    protected void postSwellViewManagerRegistration() {
        super.postSwellViewManagerRegistration();

        _viewModel.severity.observe(getViewLifecycleOwner(), _validityObserver);
    }

    @Override
    public void removeNavigationObservers() {
        // Only the validity observer is removed; the display observer stays with the view.
        _viewModel.severity.removeObserver(_validityObserver);
        _swellViewManager = null;
    }

    private void showSeverity(int severity) {
        _severityValue.setText(severity >= MIN_SEVERITY ? String.valueOf(severity) : "-");
    }

    private void updateSeverity(int severity) {
        if (_viewModel.entry().getValue() == null || _viewModel.entry().getValue().data == null) {
            Log.e(TAG, "Unable to obtain entry");
            return;
        }

        TrackerEntry entry = _viewModel.entry().getValue().data
                .newBuilder()
                .setSeverity(severity)
                .setLastStep(LogASwellFragment.Step.SWELL_SEVERITY.getValue())
                .build();
        _viewModel.updateTrackerEntry(entry);
    }
}
