/*
 * Runs one step of a tracker-entry flow: the user switches on one or more medications, picks a
 * dose for each, and can type a custom drug name or custom dose. Each switch shows its section and
 * adds or removes a Medication in the current TrackerEntry's other-medications map. Dose buttons
 * and text fields then fill in that Medication. Every change rebuilds the entry with the last step
 * set and hands it to the shared view model. onResume first restores the controls from the stored
 * entry and only then attaches the listeners, and onPause detaches them, so restoring never writes
 * back. Moving on is allowed when the view model reports valid medications or a custom name is
 * typed, and it goes straight to the summary while the over18 flag is false.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelStore;
import androidx.navigation.NavController;
import androidx.viewpager.widget.ViewPager;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.livedata.Resource;
import com.zenrivex.ruconest.widget.TextViewMain;

import java.util.Objects;

public class SwellStep8Fragment extends SwellStepBaseFragment {
    private static final String TAG = "SwellStep8";
    /**
     * Maps each drug switch id to the id of the section layout it shows and hides. The same
     * section is later searched for RadioGroups and EditTexts to reset.
     */
    private final SparseIntArray _buttonSectionMap = new SparseIntArray();
    /**
     * Maps each drug switch id to the key, and the initial name, of its Medication in the
     * other-medications map. The "other" switch uses key "other", and the name-field watcher later
     * overwrites that Medication's name with the typed text.
     */
    private final SparseArray<String> _buttonDrugMap = new SparseArray<>();
    /**
     * Maps each dose radio id to a string resource. dose_other marks buttons that open a free-text
     * dose, while every other value is stored as its localized text.
     */
    private final SparseIntArray _buttonDoseMap = new SparseIntArray();
    private TextWatcher _textWatcher;
    /**
     * Latest value from the view model's over18 LiveData. It stays false until that observer first
     * delivers, so onNext takes the summary route until then.
     */
    private boolean over18 = false;
    /**
     * Last EditText found directly inside the section of the most recently checked dose button. It
     * is set back to null after a fixed dose empties it.
     */
    private EditText _currentOtherEditText;
    /**
     * The four dose watchers are kept as fields so onPause can remove the exact instances added in
     * onResume. TextWatchers are added to a list, not replaced.
     */
    private TextWatcher _berinertDoseWatcher;
    private TextWatcher _firazyrDoseWatcher;
    private TextWatcher _kalbitorDoseWatcher;
    private TextWatcher _icatibantDoseWatcher;

    // Default constructor required
    public SwellStep8Fragment() {
    }

    /**
     * Hands the view model store and navigation controller to the base class. It is reachable only
     * through newInstance.
     */
    private SwellStep8Fragment(ViewModelStore store, NavController navController) {
        super(store, navController);
    }

    static SwellStep8Fragment newInstance(ViewModelStore store, NavController navController) {
        return new SwellStep8Fragment(store, navController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swell_step8, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the view is created again, append on a key that already exists falls back to put.
        // Repeated calls therefore overwrite entries rather than duplicate them.
        _buttonSectionMap.append(R.id.rbtn_ruconest, R.id.layout_ruconest);
        _buttonSectionMap.append(R.id.rbtn_firazyr, R.id.layout_firazyr);
        _buttonSectionMap.append(R.id.rbtn_kalbitor, R.id.layout_kalbitor);
        _buttonSectionMap.append(R.id.rbtn_berinert, R.id.layout_berinert);
        _buttonSectionMap.append(R.id.rbtn_icatibant, R.id.layout_icatibant);
        _buttonSectionMap.append(R.id.rbtn_other, R.id.layout_other);

        _buttonDrugMap.append(R.id.rbtn_ruconest, "ruconest");
        _buttonDrugMap.append(R.id.rbtn_firazyr, "firazyr");
        _buttonDrugMap.append(R.id.rbtn_kalbitor, "kalbitor");
        _buttonDrugMap.append(R.id.rbtn_berinert, "berinert");
        _buttonDrugMap.append(R.id.rbtn_icatibant, "generic_icatibant");
        _buttonDrugMap.append(R.id.rbtn_other, "other");

        // Several drugs share one_vial, so the stored dose text alone does not say which button
        // set it. Restore picks the button from the drug key first.
        _buttonDoseMap.append(R.id.rbtn_r1, R.string.one_vial);
        _buttonDoseMap.append(R.id.rbtn_r2, R.string.two_vials);
        _buttonDoseMap.append(R.id.rbtn_f1, R.string.one_syringe);
        _buttonDoseMap.append(R.id.rbtn_fother, R.string.dose_other);
        _buttonDoseMap.append(R.id.rbtn_k30, R.string.thirty_mg);
        _buttonDoseMap.append(R.id.rbtn_kother, R.string.dose_other);
        _buttonDoseMap.append(R.id.rbtn_b1, R.string.one_vial);
        _buttonDoseMap.append(R.id.rbtn_bother, R.string.dose_other);
        _buttonDoseMap.append(R.id.rbtn_i1, R.string.one_vial);
        _buttonDoseMap.append(R.id.rbtn_iother, R.string.dose_other);

        TextViewMain titleText = view.findViewById(R.id.textViewMain);
        titleText.setTextColor(ResourcesCompat.getColor(getResources(),
                R.color.colorPrimary, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        View view = requireView();
        Resource<TrackerEntry> entryResource = _viewModel.entry().getValue();
        // Without an entry, this returns before any listener is attached, so the controls stay
        // inert until a later resume finds one.
        if (entryResource == null || entryResource.data == null) {
            Log.e(TAG, "#onResume(): No tracker entry. Ignoring.");
            return;
        }

        // This entry instance, built once per resume, is used to restore the screen. The text
        // watcher below re-reads the ViewModel as the other listeners do.
        TrackerEntry entry = entryResource.data.newBuilder().build();
        // Each stored Medication drives one switch. handleDrugSelection shows and resets its
        // section, so the stored dose must be applied after it. No listeners are attached at this
        // point: none exist on the first resume, and onPause removes them before later ones. These
        // setChecked and setText calls therefore change only the UI.
        for (Medication m : entry.getOtherMedications().values()) {
            switch (m.name) {
                case "ruconest":
                    ((SwitchCompat) view.findViewById(R.id.rbtn_ruconest)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_ruconest);

                    // Any stored dose other than the localized one_vial string, including an empty
                    // one, restores as the second button.
                    if (m.dose.equals(getString(R.string.one_vial))) {
                        ((RadioButton) view.findViewById(R.id.rbtn_r1)).setChecked(true);
                    } else {
                        ((RadioButton) view.findViewById(R.id.rbtn_r2)).setChecked(true);
                    }
                    break;
                case "firazyr":
                    ((SwitchCompat) view.findViewById(R.id.rbtn_firazyr)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_firazyr);

                    // A stored dose other than the one-syringe text counts as custom: the other
                    // button is checked, and the text is restored into a re-enabled field, since
                    // the reset disabled it. Example: a dose of "2 ml" checks fother and shows "2
                    // ml". An empty dose checks fother and leaves the field blank.
                    if (m.dose.equals(getString(R.string.one_syringe))) {
                        ((RadioButton) view.findViewById(R.id.rbtn_f1)).setChecked(true);
                    } else {
                        ((RadioButton) view.findViewById(R.id.rbtn_fother)).setChecked(true);
                        ((EditText) view.findViewById(R.id.editText_firazyr_other)).setText(m.dose);
                        view.findViewById(R.id.editText_firazyr_other).setEnabled(true);
                    }
                    break;
                case "generic_icatibant":
                    ((SwitchCompat) view.findViewById(R.id.rbtn_icatibant)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_icatibant);

                    if (m.dose.equals(getString(R.string.one_vial))) {
                        ((RadioButton) view.findViewById(R.id.rbtn_i1)).setChecked(true);
                    } else {
                        ((RadioButton) view.findViewById(R.id.rbtn_iother)).setChecked(true);
                        ((EditText) view.findViewById(R.id.editText_icatibant_other)).setText(m.dose);
                        view.findViewById(R.id.editText_icatibant_other).setEnabled(true);
                    }
                    break;
                case "berinert":
                    ((SwitchCompat) view.findViewById(R.id.rbtn_berinert)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_berinert);

                    if (m.dose.equals(getString(R.string.one_vial))) {
                        ((RadioButton) view.findViewById(R.id.rbtn_b1)).setChecked(true);
                    } else {
                        ((RadioButton) view.findViewById(R.id.rbtn_bother)).setChecked(true);
                        ((EditText) view.findViewById(R.id.editText_berinert_other)).setText(m.dose);
                        view.findViewById(R.id.editText_berinert_other).setEnabled(true);
                    }
                    break;
                case "kalbitor":
                    ((SwitchCompat) view.findViewById(R.id.rbtn_kalbitor)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_kalbitor);

                    if (m.dose.equals(getString(R.string.thirty_mg))) {
                        ((RadioButton) view.findViewById(R.id.rbtn_k30)).setChecked(true);
                    } else {
                        ((RadioButton) view.findViewById(R.id.rbtn_kother)).setChecked(true);
                        ((EditText) view.findViewById(R.id.editText_kalbitor_other)).setText(m.dose);
                        view.findViewById(R.id.editText_kalbitor_other).setEnabled(true);
                    }
                    break;
                // Any name outside the five named keys lands here. The name watcher stores under
                // key "other" with the typed text as the name, e.g. "tea", so that entry restores
                // as the other switch with "tea" in the field. A name of exactly "other" means the
                // switch was on with nothing typed, so the field stays empty.
                default:
                    ((SwitchCompat) view.findViewById(R.id.rbtn_other)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_other);

                    if (!m.name.equals("other")) {
                        ((EditText) view.findViewById(R.id.editText_other)).setText(m.name);
                    }
                    break;
            }

        }

        // One listener instance serves all six switches and tells them apart by view id through
        // the lookup tables. One dose listener likewise serves all ten dose buttons.
        DrugClickListener checkedChangeListener = new DrugClickListener();
        ((CompoundButton) view.findViewById(R.id.rbtn_ruconest)).setOnCheckedChangeListener(checkedChangeListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_firazyr)).setOnCheckedChangeListener(checkedChangeListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_kalbitor)).setOnCheckedChangeListener(checkedChangeListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_berinert)).setOnCheckedChangeListener(checkedChangeListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_icatibant)).setOnCheckedChangeListener(checkedChangeListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_other)).setOnCheckedChangeListener(checkedChangeListener);

        // Add the dosing checkbox listeners
        DosageCheckedListener doseListener = new DosageCheckedListener();
        ((CompoundButton) view.findViewById(R.id.rbtn_r1)).setOnCheckedChangeListener(doseListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_r2)).setOnCheckedChangeListener(doseListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_f1)).setOnCheckedChangeListener(doseListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_fother)).setOnCheckedChangeListener(doseListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_k30)).setOnCheckedChangeListener(doseListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_kother)).setOnCheckedChangeListener(doseListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_b1)).setOnCheckedChangeListener(doseListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_bother)).setOnCheckedChangeListener(doseListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_i1)).setOnCheckedChangeListener(doseListener);
        ((CompoundButton) view.findViewById(R.id.rbtn_iother)).setOnCheckedChangeListener(doseListener);

        // Add the other dosage text watchers
        _berinertDoseWatcher = new OtherDosageTextWatcher("berinert");
        ((EditText) view.findViewById(R.id.editText_berinert_other)).addTextChangedListener(_berinertDoseWatcher);
        // Each watcher is bound to a drug key that must match the key DrugClickListener stores in
        // the map. Otherwise its writes are skipped.
        _firazyrDoseWatcher = new OtherDosageTextWatcher("firazyr");
        ((EditText) view.findViewById(R.id.editText_firazyr_other)).addTextChangedListener(_firazyrDoseWatcher);
        _kalbitorDoseWatcher = new OtherDosageTextWatcher("kalbitor");
        ((EditText) view.findViewById(R.id.editText_kalbitor_other)).addTextChangedListener(_kalbitorDoseWatcher);
        _icatibantDoseWatcher = new OtherDosageTextWatcher("generic_icatibant");
        ((EditText) view.findViewById(R.id.editText_icatibant_other)).addTextChangedListener(_icatibantDoseWatcher);

        // save the listener
        _textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "ONTEXTCHANGE");
                // Reads the live entry on every keystroke rather than the restore copy, so edits
                // land on whatever the other listeners last stored.
                Resource<TrackerEntry> currentResource = _viewModel.entry().getValue();
                if (currentResource == null || currentResource.data == null) {
                    Log.e(TAG, "No tracker entry, ignoring text change.");
                    return;
                }
                TrackerEntry entry = currentResource.data;
                // Need to make sure that the text length > 0 is checked in the button update.
                if (s.length() == 0) {
                    // An empty field removes the "other" Medication outright, so a blank name
                    // never counts as a chosen drug. The next non-empty keystroke recreates it.
                    entry.getOtherMedications().remove("other");
                    TrackerEntry newEntry = entry.newBuilder()
                            .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_OTHERS.getValue())
                            .build();
                    _viewModel.updateTrackerEntry(newEntry);
                    return;
                }

                // Created on demand so typing still records a name after an earlier empty text
                // removed the key.
                if (!entry.getOtherMedications().containsKey("other")) {
                    Medication m = new Medication();
                    entry.getOtherMedications().put("other", m);
                }
                // The key stays "other" while the name takes the full current text, and the dose
                // is fixed to "other". Example: typing "ab" fires twice, leaving name "ab".
                entry.getOtherMedications().get("other").name = s.toString();
                entry.getOtherMedications().get("other").dose = "other";
                TrackerEntry newEntry = entry.newBuilder()
                        .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_OTHERS.getValue())
                        .build();
                _viewModel.updateTrackerEntry(newEntry);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        // add the listener
        EditText editText = requireView().findViewById(R.id.editText_other);
        // Attached last, after the restore loop has filled the field, so restoring a custom name
        // does not trigger a save.
        editText.addTextChangedListener(_textWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Everything onResume attached is detached here. Without this, each resume would stack
        // another TextWatcher on every field and save once per copy on each keystroke. The next
        // restore loop would also fire the check listeners.
        View view = requireView();
        ((EditText) view.findViewById(R.id.editText_other)).removeTextChangedListener(_textWatcher);
        ((EditText) view.findViewById(R.id.editText_berinert_other)).removeTextChangedListener(_berinertDoseWatcher);
        ((EditText) view.findViewById(R.id.editText_firazyr_other)).removeTextChangedListener(_firazyrDoseWatcher);
        ((EditText) view.findViewById(R.id.editText_kalbitor_other)).removeTextChangedListener(_kalbitorDoseWatcher);
        ((EditText) view.findViewById(R.id.editText_icatibant_other)).removeTextChangedListener(_icatibantDoseWatcher);

        ((CompoundButton) view.findViewById(R.id.rbtn_ruconest)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_firazyr)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_kalbitor)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_berinert)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_icatibant)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_other)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_r1)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_r2)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_f1)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_fother)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_k30)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_kother)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_b1)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_bother)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_i1)).setOnCheckedChangeListener(null);
        ((CompoundButton) view.findViewById(R.id.rbtn_iother)).setOnCheckedChangeListener(null);

        // Drops every entry observer this fragment registered under its view lifecycle owner.
        _viewModel.entry().removeObservers(getViewLifecycleOwner());
    }

    private void handleDrugSelection(int buttonId) {
        // Shows the section for the switch and resets it: radio groups are cleared, and
        // direct-child EditTexts are emptied and disabled. The custom-name field is enabled after
        // the reset, so it stays usable even if the reset just disabled it. Only the restore loop
        // calls this, and that loop then reapplies the stored dose.
        requireView().findViewById(_buttonSectionMap.get(buttonId)).setVisibility(View.VISIBLE);
        ViewGroup group = requireView().findViewById(_buttonSectionMap.get(buttonId));
        unCheckAll(group);
        if (buttonId == R.id.rbtn_other) {
            requireView().findViewById(R.id.editText_other).setEnabled(true);
        }
    }

    @Override
    protected void postSwellViewManagerRegistration() {
        super.postSwellViewManagerRegistration();
        _viewModel.otherMedicationsValid.observe(getViewLifecycleOwner(), b -> {
            // Also check for the 'other' medication box, if filled out, in case the observer
            // is made before the string is entered
            View view = requireView();
            // Combines the view model flag with a local check, read as b || (other switch on &&
            // name not empty), since && binds before ||. Example: b false, other switched on,
            // field "x" gives enabled.
            boolean enabled = b || ((CompoundButton) view.findViewById(R.id.rbtn_other)).isChecked()
                    && ((EditText) view.findViewById(R.id.editText_other)).getText().length() > 0;
            _swellViewManager.onChangeValidated(enabled);
        });
        _viewModel.over18.observe(getViewLifecycleOwner(), b -> over18 = b);
        OnNavigateEventListener onNavigateEventListener =
                new OnNavigateEventListener(_navController) {
                    @Override
                    public void onNext(ViewPager pager) {
                        // Both a missing resource and a resource with no data stop navigation with
                        // a log.
                        if (_viewModel.entry().getValue() == null) {
                            Log.e(TAG, "#onNext(): No Entry!");
                            return;
                        }
                        Resource<TrackerEntry> res = _viewModel.entry().getValue();
                        if (res == null || res.data == null) {
                            Log.e(TAG, "Could not obtain entry.");
                            return;
                        }
                        // While over18 is false, including before its first value arrives, this
                        // jumps directly to the summary destination. Otherwise the base onNext
                        // moves the pager on.
                        if (!over18) {
                            _navController.navigate(R.id.swellSummaryFragment);
                        } else {
                            super.onNext(pager);
                        }
                    }
                };
        _swellViewManager.setOnNavigateListener(onNavigateEventListener);
    }

    @Override
    public void removeNavigationObservers() {
        super.removeNavigationObservers();
        // Only the validity observer is removed here. The over18 observer stays tied to the view
        // lifecycle owner.
        _viewModel.otherMedicationsValid.removeObservers(getViewLifecycleOwner());
    }

    /**
     * Looks only at direct children, so controls nested deeper stay untouched. Emptying an
     * EditText fires any attached watcher, so callers must order this against their map changes.
     */
    private void unCheckAll(ViewGroup parent){
        for(int i = 0;i < parent.getChildCount();i++){
            View child = parent.getChildAt(i);
            if (child instanceof RadioGroup) {
                ((RadioGroup) child).clearCheck();
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
                child.setEnabled(false);
            }
        }
    }

    class DrugClickListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            Log.d(TAG, "ONCHECKEDCHANGE: " + id);
            // Mutates the live entry's map in place, then saves a rebuilt copy with the last step
            // set.
            Resource<TrackerEntry> entryResource = _viewModel.entry().getValue();
            if (entryResource == null || entryResource.data == null) {
                Log.e(TAG, "No tracker entry, ignoring click.");
                return;
            }
            TrackerEntry entry = entryResource.data;
            View view = requireView();
            if (isChecked) {
                view.findViewById(_buttonSectionMap.get(id)).setVisibility(View.VISIBLE);
                // A new Medication replaces any existing one under the same key. Turning a drug
                // back on therefore starts it with no chosen dose.
                Medication m = new Medication();
                if(id == R.id.rbtn_other) {
                    View otherNameField = view.findViewById(R.id.editText_other);
                    otherNameField.setEnabled(true);
                }
                m.name = _buttonDrugMap.get(id);

                entry.getOtherMedications().put(m.name, m);
            } else {
                // Order on uncheck: clearing the custom-name field first fires the name watcher.
                // The key is then removed, and only after that does unCheckAll empty the dose
                // fields. For a named drug, the dose watchers then find no key and write nothing.
                view.findViewById(_buttonSectionMap.get(id)).setVisibility(View.GONE);
                if(id == R.id.rbtn_other) {
                    ((EditText) view.findViewById(R.id.editText_other)).setText("");
                }
                entry.getOtherMedications().remove(_buttonDrugMap.get(id));
                ViewGroup group = view.findViewById(_buttonSectionMap.get(id));
                unCheckAll(group);
            }
            // Save the changed entry
            TrackerEntry newEntry = entry.newBuilder()
                    .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_OTHERS.getValue())
                    .build();
            _viewModel.updateTrackerEntry(newEntry);
        }
    }

    class DosageCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "ONCHECKEDCHANGE: " + buttonView.getId());
            Resource<TrackerEntry> entryResource = _viewModel.entry().getValue();
            if (entryResource == null || entryResource.data == null) {
                Log.e(TAG, "No tracker entry, ignoring click.");
                return;
            }
            TrackerEntry entry = entryResource.data;
            // A RadioGroup also reports the button losing its check. Only the newly checked button
            // goes on.
            if (!isChecked) {
                return;
            }

            // Expects each dose button to sit in a RadioGroup whose parent is the drug's section
            // layout. That grandparent gives both the drug key and the free-text field.
            ViewParent parent = buttonView.getParent().getParent();
            String drug = getDrugName(parent);
            LinearLayoutCompat layout = (LinearLayoutCompat) parent;
            int childCount = layout.getChildCount();
            // If a section holds several direct EditTexts, the last one wins.
            for (int i = 0; i < childCount; i++) {
                View view = layout.getChildAt(i);
                if (view instanceof EditText) {
                    _currentOtherEditText = (EditText) view;
                }
            }

            int dose = _buttonDoseMap.get(buttonView.getId());
            // A custom dose enables the field and resets the stored dose to "" until text is
            // typed. The dose watcher then fills it.
            if (dose == R.string.dose_other) {
                _currentOtherEditText.setEnabled(true);
                if (entry.getOtherMedications().containsKey(drug)) {
                    entry.getOtherMedications().get(drug).dose = "";
                }
                TrackerEntry newEntry = entry.newBuilder()
                        .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_OTHERS.getValue())
                        .build();
                _viewModel.updateTrackerEntry(newEntry);
            } else {
                // The field is emptied before the fixed dose is set. setText("") fires this drug's
                // dose watcher, which saves an empty dose first; this method then sets the fixed
                // text and saves its own rebuilt entry last. Example: switching from a custom "5
                // ml" to one vial saves "" and then one_vial's localized text.
                if (_currentOtherEditText != null) {
                    _currentOtherEditText.setText("");
                    _currentOtherEditText.setEnabled(false);
                    _currentOtherEditText = null;
                }
                if (entry.getOtherMedications().containsKey(drug)) {
                    entry.getOtherMedications().get(drug).dose = getString(dose);
                }
                TrackerEntry newEntry = entry.newBuilder()
                        .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_OTHERS.getValue())
                        .build();
                _viewModel.updateTrackerEntry(newEntry);
            }
        }

        private String getDrugName(ViewParent layout) {
            // Maps the section layout id back to the same keys as _buttonDrugMap. Any other layout
            // yields the typed custom name instead.
            int layoutId = ((LinearLayoutCompat) layout).getId();
            if (layoutId == R.id.layout_ruconest) {
                return "ruconest";
            } else if (layoutId == R.id.layout_berinert) {
                return "berinert";
            } else if (layoutId == R.id.layout_firazyr) {
                return "firazyr";
            } else if (layoutId == R.id.layout_kalbitor) {
                return "kalbitor";
            } else if (layoutId == R.id.layout_icatibant) {
                return "generic_icatibant";
            } else {
                return ((EditText) requireView().findViewById(R.id.editText_other)).getText().toString();
            }
        }
    }

    /**
     * Copies the field's text verbatim into its drug's dose on every change. It writes nothing
     * when that drug has no Medication, which is the case once its switch is turned off.
     */
    class OtherDosageTextWatcher implements TextWatcher {

        private final String _drug;

        OtherDosageTextWatcher(String drug) {
            _drug = drug;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Resource<TrackerEntry> entryResource = _viewModel.entry().getValue();
            if (entryResource == null || entryResource.data == null) {
                Log.e(TAG, "No tracker entry, ignoring click.");
                return;
            }
            TrackerEntry entry = entryResource.data;
            if (entry.getOtherMedications() == null
                    || !entry.getOtherMedications().containsKey(_drug)) {
                Log.e(TAG, "NULL MEDICATION ENTRY");
                return;
            }

            // requireNonNull covers a key that is present but maps to null.
            Objects.requireNonNull(entry.getOtherMedications().get(_drug)).dose = s.toString();
            TrackerEntry newEntry = entry.newBuilder()
                    .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_OTHERS.getValue())
                    .build();
            _viewModel.updateTrackerEntry(newEntry);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }
}
