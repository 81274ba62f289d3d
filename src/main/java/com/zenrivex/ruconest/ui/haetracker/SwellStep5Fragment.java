/*
 * Lets the user mark which triggers led to a logged swell and keeps the entry's trigger list
 * matched to those switches. Each fixed switch maps to one stored label, and the last switch pairs
 * with a free-text field whose current text is tracked separately so it can be swapped out of the
 * list. On resume the switches are first set from the entry's triggers, and then the change
 * handler and a text watcher are attached. Both read the entry from the shared view model, edit
 * its triggers and push it back through updateTrackerEntry.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelStore;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.ui.CustomTypefaceSpan;
import com.zenrivex.ruconest.widget.TextViewMain;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Defer to base class for onCreate()
 */
public class SwellStep5Fragment extends SwellStepBaseFragment {
    private static final String TAG = "SwellStep5";

    /**
     * Maps each fixed switch's view id to the exact label stored in the entry's triggers.
     * switchOther has no entry here, which is how the restore loop and the handler tell the
     * free-text switch apart from the rest.
     */
    private final HashMap<Integer, String> _switchTriggerMap = new HashMap<>();

    /**
     * Includes switchOther, so the one shared handler is attached to every switch.
     */
    private int[] _switchIds;                // Record ids for all switches defined.
    /**
     * Holds the free-text trigger as last written to the entry, so the next edit or uncheck can
     * remove exactly that string before anything else is added.
     */
    private String _otherTrigger;


    /**
     * Default constructor for Android internals to call.
     */
    @SuppressWarnings("unused")
    public SwellStep5Fragment() {
        // NOP Default Constructor
    }

    private SwellStep5Fragment(ViewModelStore viewModelStore) {
        super(viewModelStore);
    }

    /**
     * Use this factory method to create an instance of this fragment.
     *
     * @param viewModelStore Provide the view model store from the host activity.
     * @return A new instance of SwellStep5Fragment.
     */
    static SwellStep5Fragment newInstance(ViewModelStore viewModelStore) {
        return new SwellStep5Fragment(viewModelStore);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_swell_step5, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _switchIds = new int[] {
                R.id.switchAnxiety,
                R.id.switchStress,
                R.id.switchInjury,
                R.id.switchProcedures,
                R.id.switchFatigue,
                R.id.switchMedication,
                R.id.switchInfectin,
                R.id.switchHormones,
                R.id.switchOther
        };

        // Populate the map with id -> trigger value pairs.
        _switchTriggerMap.put(R.id.switchAnxiety, "Anxiety");
        _switchTriggerMap.put(R.id.switchStress, "Stress");
        _switchTriggerMap.put(R.id.switchInjury, "Minor injury");
        _switchTriggerMap.put(R.id.switchProcedures, "Dental, medical, and/or surgical procedures");
        _switchTriggerMap.put(R.id.switchFatigue, "Fatigue");
        _switchTriggerMap.put(R.id.switchMedication, "Certain medications");
        _switchTriggerMap.put(R.id.switchInfectin, "An infection");
        _switchTriggerMap.put(R.id.switchHormones, "Hormonal changes (eg, pregnancy, puberty, menstruation)");

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Regular.otf");

        Typeface tfm = Typeface.createFromAsset(getContext().getAssets(), "fonts/BentonSans-Medium.otf");

        SpannableString span1 = new SpannableString(getString(R.string.did_something_trigger));
        span1.setSpan(new CustomTypefaceSpan(tfm), 0, span1.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString span2 = new SpannableString(
                "(" + getString(R.string.select_on_all_that_apply) + ")");
        span2.setSpan(new CustomTypefaceSpan(tf), 0, span2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextViewMain label = view.findViewById(R.id.textViewMain);
        // The medium-face question and the regular-face hint, wrapped in parentheses, are joined
        // into one styled label.
        label.setText(TextUtils.concat(span1, span2));
        label.setTextColor(
                ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Throws if the view model holds no entry yet, since there is nothing to restore from.
        TrackerEntry entry = Objects.requireNonNull(_viewModel.entry().getValue()).data;

        for (String trigger : entry.getTriggers()) {
            // Reverse lookup by value: match stays 0 unless some mapped label equals this trigger
            // exactly.
            int match = 0;
            for (Map.Entry<Integer, String> switchTrigger : _switchTriggerMap.entrySet()) {
                if (switchTrigger.getValue().equals(trigger)) {
                    match = switchTrigger.getKey();
                    break;
                }
            }
            if (match > 0) {
                ((SwitchCompat) Objects.requireNonNull(getView()).findViewById(match)).setChecked(true);
            }
            else {
                // A trigger that matches no fixed label is treated as free text, so it turns on
                // switchOther and fills and enables the field. If there are several unmatched
                // triggers, the last one processed is the one kept in _otherTrigger.
                _otherTrigger = trigger;
                ((SwitchCompat) Objects.requireNonNull(getView()).findViewById(R.id.switchOther)).setChecked(true);
                ((EditText) Objects.requireNonNull(getView()).findViewById(R.id.textViewOther)).setText(_otherTrigger);
                Objects.requireNonNull(getView()).findViewById(R.id.textViewOther).setEnabled(true);
            }
        }

        // The switches are set above before this method attaches any listener, so on the first
        // resume restoring the saved state does not run the handler and write the entry back.
        final SwitchChangeHandler switchChangeHandler = new SwitchChangeHandler();

        for (final Integer id : _switchIds) {
            ((SwitchCompat) Objects.requireNonNull(getView()).findViewById(id)).setOnCheckedChangeListener(switchChangeHandler);
        }

        ((EditText) getView().findViewById(R.id.textViewOther)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Swaps the old free text for the new one in the trigger list. Typing "Heat" after
                // "Hea" removes "Hea" and adds "Heat". Empty text is not added, so clearing the
                // field just drops the old value.
                TrackerEntry entry = Objects.requireNonNull(_viewModel.entry().getValue()).data;

                // Remove the previous state of other text
                entry.getTriggers().remove(_otherTrigger);

                // Commit to new text
                _otherTrigger = s.toString();

                if (_otherTrigger.length() > 0) {
                    entry.getTriggers().add(_otherTrigger );
                }

                _viewModel.updateTrackerEntry(entry);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing
            }
        });

    }

    @Override
    protected void postSwellViewManagerRegistration() {
        super.postSwellViewManagerRegistration();
        // Triggers are optional, so this step reports itself valid as soon as it is registered.
        _swellViewManager.onChangeValidated(true);
    }

    /**
     * Monitor changes to the switches and commit to model.
     */
    public class SwitchChangeHandler implements CompoundButton.OnCheckedChangeListener {

        /**
         * One handler serves every switch and branches on the button's id.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "onCheckedChanged: " + buttonView.getId() + ": " + isChecked);
            TrackerEntry entry =
                    Objects.requireNonNull(_viewModel.entry().getValue()).data;

            if (isChecked) {
                if (_switchTriggerMap.get(buttonView.getId()) != null) {
                    // The contains check stops a label from being added twice when its switch
                    // fires for a trigger that is already stored.
                    if ( ! entry.getTriggers().contains(_switchTriggerMap.get(buttonView.getId()))) {
                        entry.getTriggers().add(_switchTriggerMap.get(buttonView.getId()));
                        _viewModel.updateTrackerEntry(entry);
                    }
                } else if (buttonView.getId() == R.id.switchOther) {
                    // Turning on switchOther only enables the field. The free-text trigger reaches
                    // the list once the watcher sees typed text.
                    Objects.requireNonNull(requireView().<View>findViewById(R.id.textViewOther)).setEnabled(true);
                }
            } else {
                if (_switchTriggerMap.get(buttonView.getId()) != null) {
                    entry.getTriggers().remove(_switchTriggerMap.get(buttonView.getId()));
                }
                else if (buttonView.getId() == R.id.switchOther) {
                    // Removes the current free text, then clears the field. The watcher that fires
                    // on the clear sees an empty string and adds nothing back.
                    entry.getTriggers().remove(_otherTrigger);
                    _otherTrigger = "";
                    ((EditText) requireView().findViewById(R.id.textViewOther)).setText("");
                    Objects.requireNonNull(getView()).findViewById(R.id.textViewOther).setEnabled(false);
                }
                // Only the uncheck path records SWELL_TRIGGERS as the last step; the checked path
                // saves the entry unchanged apart from its triggers.
                TrackerEntry builtEntry = entry.newBuilder()
                        .setLastStep(LogASwellFragment.Step.SWELL_TRIGGERS.getValue())
                        .build();
                _viewModel.updateTrackerEntry(builtEntry);
            }
        }
    }



}
