/*
 * Runs one step of logging a swell, where the user picks a first medication from a set of radio
 * buttons, each with its own section of dose options and, for most, a free-text dose field.
 * onViewCreated fills three id maps (button to section, button to drug name, dose button to dose
 * string), and the listeners use them to turn clicks into a Medication. onResume restores the
 * screen from the shared view model's TrackerEntry and then attaches listeners, and onPause
 * detaches them. Each change rebuilds the entry with this step as its last step and hands it to
 * the view model. Navigation and the Next button's enabled state are wired in
 * postSwellViewManagerRegistration.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelStore;
import androidx.navigation.NavController;
import androidx.viewpager.widget.ViewPager;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.livedata.Resource;
import com.zenrivex.ruconest.widget.RadioButtonBentonRegular;
import com.zenrivex.ruconest.widget.TextViewMain;

/**
 * _viewModel and _swellViewManager, used throughout, are not declared here and come from the base
 * class.
 */
public class SwellStep7Fragment extends SwellStepBaseFragment {


    /**
     * Log tag for the fragment; the inner listener classes declare their own TAG, which shadows
     * this one inside them.
     */
    private static final String TAG = "SwellStep7";
    /**
     * Kept as fields so onPause can remove the same instances onResume added;
     * removeTextChangedListener only detaches the object that was registered.
     */
    private TextWatcher _textWatcher, _otherTextWatcher;
    /**
     * Cached copy of the view model's over18 value, filled by the observer in
     * postSwellViewManagerRegistration and read by onNext; it is false until the first value
     * arrives.
     */
    private boolean _over18;
    /**
     * Maps the id of a drug option button to the id of its section
     */
    private final SparseIntArray _buttonSectionMap = new SparseIntArray();
    /**
     * Maps the id of a drug option button to string name of drug
     */
    private final SparseArray<String> _buttonDrugMap = new SparseArray<>();
    /**
     * Maps the id of a dose option button to the resource id of the displayed string value selected.
     */
    private final SparseIntArray _buttonDoseMap = new SparseIntArray();
    /**
     * Set only through newInstance; it stays null when the public no-argument constructor is used.
     */
    private NavController _navController;
    /**
     * The free-text dose field of the currently selected drug section. onResume and
     * DosageCheckedListener set it, and OtherDosageTextWatcher copies its text into the dose. It
     * is null after a fixed dose is chosen, which makes the watcher ignore text changes.
     */
    private EditText _currentOtherEditText;


    /**
     * Constructor - do not use - only for reflection
     */
    public SwellStep7Fragment() {}

    /**
     * New Instance Constructor
     * @param shared the shared view model store
     * @param navController the navcontroller
     */
    private SwellStep7Fragment(ViewModelStore shared, NavController navController) {
        // Hands the shared view model store to the base fragment.
        super(shared);
        _navController = navController;
    }

    /**
     * New instance of SwellStep7Fragment using the given shared view model store
     * @param shared the shared view model store
     * @param navController the nav controller
     * @return SwellStep7Fragment instance.
     */
    static SwellStep7Fragment newInstance(ViewModelStore shared, NavController navController) {
        // Fragments built here carry the nav controller that onNext needs to reach the summary
        // screen.
        return new SwellStep7Fragment(shared, navController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_swell_step7,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The maps below must be filled before onResume runs, because the restore code and the
        // listeners look up ids in them.
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // Associate Gmed button to section:
        _buttonSectionMap.append(R.id.rbtn_ruconest, R.id.layout_ruconest);
        // If the view is created again, append behaves like put for keys that are not greater than
        // the last one, so existing keys are overwritten rather than duplicated.
        _buttonSectionMap.append(R.id.rbtn_firazyr, R.id.layout_firazyr);
        _buttonSectionMap.append(R.id.rbtn_kalbitor, R.id.layout_kalbitor);
        _buttonSectionMap.append(R.id.rbtn_berinert, R.id.layout_berinert);
        _buttonSectionMap.append(R.id.rbtn_other, R.id.layout_other);
        _buttonSectionMap.append(R.id.rbtn_icatibant, R.id.layout_icatibant);

        // Associate Gmed button to drug name:
        _buttonDrugMap.append(R.id.rbtn_ruconest, "ruconest");
        _buttonDrugMap.append(R.id.rbtn_firazyr, "firazyr");
        _buttonDrugMap.append(R.id.rbtn_kalbitor, "kalbitor");
        _buttonDrugMap.append(R.id.rbtn_berinert, "berinert");
        _buttonDrugMap.append(R.id.rbtn_icatibant, "generic_icatibant");
        // The custom-drug button stores the localized dose_other text as its name. The default
        // branch in onResume compares against this same string to tell an untouched custom entry
        // from a typed name.
        _buttonDrugMap.append(R.id.rbtn_other, getString(R.string.dose_other));

        // Associate Gmed dose option button to dose:
        _buttonDoseMap.append(R.id.rbtn_r1, R.string.one_vial);
        _buttonDoseMap.append(R.id.rbtn_r2, R.string.two_vials);
        _buttonDoseMap.append(R.id.rbtn_f1, R.string.one_syringe);
        // Every option that maps to dose_other is a free-text choice; DosageCheckedListener tests
        // for this id to enable the section's text field. rbtn_r1 and rbtn_r2 have no such option.
        _buttonDoseMap.append(R.id.rbtn_fother, R.string.dose_other);
        _buttonDoseMap.append(R.id.rbtn_k30, R.string.thirty_mg);
        _buttonDoseMap.append(R.id.rbtn_kother, R.string.dose_other);
        _buttonDoseMap.append(R.id.rbtn_b1, R.string.one_vial);
        _buttonDoseMap.append(R.id.rbtn_i1, R.string.one_vial);
        _buttonDoseMap.append(R.id.rbtn_iother, R.string.dose_other);
        _buttonDoseMap.append(R.id.rbtn_bother, R.string.dose_other);

        // The colour is fetched with a null theme and applied to the title text.
        Integer primaryColor = ResourcesCompat.getColor(getResources(), R.color.colorPrimary,
                null);
        TextViewMain textViewMain = view.findViewById(R.id.textViewMain);
        textViewMain.setTextColor(primaryColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restoring and attaching listeners both happen here rather than once, because onPause
        // removes every listener.
        Log.d(TAG, "onResume");
        View view = requireView();

        Resource tracker = _viewModel.entry().getValue();
        // With no entry loaded, the method returns before any listener is attached, so the screen
        // stays inert until the next resume.
        if (tracker == null || tracker.data == null) {
            Log.e(TAG, "No tracker entry found, ignore.");
            return;
        }

        TrackerEntry te = (TrackerEntry) tracker.data;

        // Initialize views:
        Medication med = te.getFirstMedication();
        // Restoring runs before the listeners below are registered, so the setChecked and setText
        // calls here do not write back into the entry. Moving listener registration above this
        // block would make the restore fire updates.
        if (med != null) {
            // The case labels match the names stored in _buttonDrugMap; any other name falls
            // through to the custom-drug branch.
            switch (med.name) {
                case "ruconest":
                    ((RadioButton)view.findViewById(R.id.rbtn_ruconest)).setChecked(true);
                    // handleDrugSelection makes the section visible and clears its radio groups
                    // and text fields before the stored dose is checked.
                    handleDrugSelection(R.id.rbtn_ruconest);
                    // Restoring relies on the stored dose text equalling the localized resource
                    // string. Any other text selects the second option. A null dose throws here.
                    if (med.dose.equals(getString(R.string.one_vial))) {
                        ((RadioButton)view.findViewById(R.id.rbtn_r1)).setChecked(true);
                    } else {
                        ((RadioButton)view.findViewById(R.id.rbtn_r2)).setChecked(true);
                    }
                    break;

                case "firazyr":
                    ((RadioButton)view.findViewById(R.id.rbtn_firazyr)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_firazyr);
                    // A dose equal to the localized one_syringe text selects the fixed option. Any
                    // other dose, including an empty one, selects the free-text option and shows
                    // the stored text.
                    if (med.dose.equals(getString(R.string.one_syringe))) {
                        ((RadioButton)view.findViewById(R.id.rbtn_f1)).setChecked(true);
                    } else {
                        ((RadioButton)view.findViewById(R.id.rbtn_fother)).setChecked(true);
                        ((EditText)view.findViewById(R.id.editText_firazyr_other)).setText(med.dose);
                        // Pointing _currentOtherEditText at this field makes later typing update
                        // the dose. setEnabled is needed because handleDrugSelection left the
                        // field disabled.
                        _currentOtherEditText = view.findViewById(R.id.editText_firazyr_other);
                        _currentOtherEditText.setEnabled(true);
                    }
                    break;

                case "kalbitor":
                    ((RadioButton)view.findViewById(R.id.rbtn_kalbitor)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_kalbitor);
                    // Only an exact match with the localized thirty_mg text restores the fixed
                    // option; for example, a stored "30mg" in another locale lands in the
                    // free-text field.
                    if (med.dose.equals(getString(R.string.thirty_mg))) {
                        ((RadioButton)view.findViewById(R.id.rbtn_k30)).setChecked(true);
                    } else {
                        ((RadioButton)view.findViewById(R.id.rbtn_kother)).setChecked(true);
                        ((EditText)view.findViewById(R.id.editText_kalbitor_other)).setText(med.dose);
                        _currentOtherEditText = view.findViewById(R.id.editText_kalbitor_other);
                        _currentOtherEditText.setEnabled(true);
                    }
                    break;

                case "berinert":
                    ((RadioButton)view.findViewById(R.id.rbtn_berinert)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_berinert);
                    // Same restore rule as firazyr, with one_vial as the fixed dose.
                    if (med.dose.equals(getString(R.string.one_vial))) {
                        ((RadioButton)view.findViewById(R.id.rbtn_b1)).setChecked(true);
                    } else {
                        ((RadioButton)view.findViewById(R.id.rbtn_bother)).setChecked(true);
                        ((EditText)view.findViewById(R.id.editText_berinert_other)).setText(med.dose);
                        _currentOtherEditText = view.findViewById(R.id.editText_berinert_other);
                        _currentOtherEditText.setEnabled(true);
                    }
                    break;

                case "generic_icatibant":
                    ((RadioButton)view.findViewById(R.id.rbtn_icatibant)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_icatibant);
                    // Same restore rule, with one_vial as the fixed dose and the icatibant
                    // free-text field.
                    if (med.dose.equals(getString(R.string.one_vial))) {
                        ((RadioButton)view.findViewById(R.id.rbtn_i1)).setChecked(true);
                    } else {
                        ((RadioButton)view.findViewById(R.id.rbtn_iother)).setChecked(true);
                        ((EditText)view.findViewById(R.id.editText_icatibant_other)).setText(med.dose);
                        _currentOtherEditText = view.findViewById(R.id.editText_icatibant_other);
                        _currentOtherEditText.setEnabled(true);
                    }
                    break;

                // Any unrecognised name is treated as a custom drug typed by the user;
                // handleDrugSelection also enables editText_other for this button.
                default:
                    // custom drug name
                    ((RadioButton)view.findViewById(R.id.rbtn_other)).setChecked(true);
                    handleDrugSelection(R.id.rbtn_other);
                    // A name equal to the dose_other text is what DrugClickListener stores before
                    // anything is typed, so the field stays empty. A typed name such as "Foo" is
                    // put back into the field.
                    if (!med.name.equals(getString(R.string.dose_other))) {
                        ((EditText)view.findViewById(R.id.editText_other)).setText(med.name);
                    }
            }
        }

        // drug button listeners:
        DrugClickListener gmedDrugClickListener = new DrugClickListener();
        ((RadioButton)view.findViewById(R.id.rbtn_ruconest)).setOnCheckedChangeListener(gmedDrugClickListener);
        ((RadioButton)view.findViewById(R.id.rbtn_firazyr)).setOnCheckedChangeListener(gmedDrugClickListener);
        ((RadioButton)view.findViewById(R.id.rbtn_kalbitor)).setOnCheckedChangeListener(gmedDrugClickListener);
        ((RadioButton)view.findViewById(R.id.rbtn_berinert)).setOnCheckedChangeListener(gmedDrugClickListener);
        ((RadioButton)view.findViewById(R.id.rbtn_other)).setOnCheckedChangeListener(gmedDrugClickListener);
        ((RadioButton)view.findViewById(R.id.rbtn_icatibant)).setOnCheckedChangeListener(gmedDrugClickListener);

        // dosage map:
        DosageCheckedListener gmedDoseCheckedListener = new DosageCheckedListener();
        ((RadioButton)view.findViewById(R.id.rbtn_r1)).setOnCheckedChangeListener(gmedDoseCheckedListener);
        ((RadioButton)view.findViewById(R.id.rbtn_r2)).setOnCheckedChangeListener(gmedDoseCheckedListener);
        ((RadioButton)view.findViewById(R.id.rbtn_f1)).setOnCheckedChangeListener(gmedDoseCheckedListener);
        ((RadioButton)view.findViewById(R.id.rbtn_fother)).setOnCheckedChangeListener(gmedDoseCheckedListener);
        ((RadioButton)view.findViewById(R.id.rbtn_k30)).setOnCheckedChangeListener(gmedDoseCheckedListener);
        ((RadioButton)view.findViewById(R.id.rbtn_kother)).setOnCheckedChangeListener(gmedDoseCheckedListener);
        ((RadioButton)view.findViewById(R.id.rbtn_b1)).setOnCheckedChangeListener(gmedDoseCheckedListener);
        ((RadioButton)view.findViewById(R.id.rbtn_bother)).setOnCheckedChangeListener(gmedDoseCheckedListener);
        ((RadioButton)view.findViewById(R.id.rbtn_i1)).setOnCheckedChangeListener(gmedDoseCheckedListener);
        ((RadioButton)view.findViewById(R.id.rbtn_iother)).setOnCheckedChangeListener(gmedDoseCheckedListener);

        // Register other dosage text watcher to detect changes of custom doses.
        _otherTextWatcher = new OtherDosageTextWatcher();
        ((EditText)view.findViewById(R.id.editText_berinert_other)).addTextChangedListener(_otherTextWatcher);
        ((EditText)view.findViewById(R.id.editText_firazyr_other)).addTextChangedListener(_otherTextWatcher);
        ((EditText)view.findViewById(R.id.editText_kalbitor_other)).addTextChangedListener(_otherTextWatcher);
        ((EditText)view.findViewById(R.id.editText_icatibant_other)).addTextChangedListener(_otherTextWatcher);

        // Register editText listener to detect change in text of custom drug name:
        _textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            // Each edit to the custom drug name replaces the first medication with a new one, so
            // any dose it held is dropped.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // create medication:
                Medication med = new Medication();
                // The current full text becomes the name, so an emptied field stores an empty
                // name.
                med.name = s.toString();
                // A custom drug has no dose options in this layout, so the dose is blank.
                med.dose = "";

                // update tracker entry.
                Resource tracker = _viewModel.entry().getValue();
                // The entry is read fresh at each keystroke so that changes made since onResume
                // are kept.
                if (tracker != null && tracker.data != null) {
                    TrackerEntry te = (TrackerEntry) tracker.data;
                    // Marks this medication step as the last step reached when the entry is
                    // rebuilt.
                    _viewModel.updateTrackerEntry(te.newBuilder()
                            .setFirstMedication(med)
                            .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_FIRST.getValue())
                            .build());
                } else {
                    Log.e(TAG, "No tracker entry, ignoring!");
                }
            }

            // The name is already saved in onTextChanged, so nothing is done after the text
            // changes.
            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        };
        ((EditText)view.findViewById(R.id.editText_other)).addTextChangedListener(_textWatcher);

        // are you on another hae medication button
        ((RadioButtonBentonRegular)view.findViewById(R.id.rbtn_otheryes)).setChecked(te.isHaveOtherMedication());
        ((RadioButtonBentonRegular)view.findViewById(R.id.rbtn_otherno)).setChecked(! te.isHaveOtherMedication());
        // The yes/no buttons above are checked before this listener is set, so restoring them does
        // not write an update.
        RadioGroup otherRadioGroup = view.findViewById(R.id.radioGroupOther);
        // Any id other than rbtn_otheryes, including -1 when the group is cleared, records that
        // there is no other medication.
        otherRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Resource tracker1 = _viewModel.entry().getValue();
            if (tracker1 != null && tracker1.data != null) {
                TrackerEntry te1 = (TrackerEntry) tracker1.data;
                // Built from the entry current at click time, not from te captured in onResume,
                // which may be outdated by then.
                te1 = te1.newBuilder()
                        .setHaveOtherMedication(checkedId == R.id.rbtn_otheryes)
                        .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_FIRST.getValue())
                        .build();
                _viewModel.updateTrackerEntry(te1);
            } else {
                Log.e(TAG, "No tracker entry, ignoring!");
            }
        });
    }

    @Override
    public void onPause() {
        // Listeners must be removed here because onResume adds them again, and
        // addTextChangedListener keeps every watcher added, so without this each resume would
        // stack another copy.
        super.onPause();
        // getView is used without a check, so this relies on the view still existing when the
        // fragment pauses.
        View view = getView();
        ((EditText)view.findViewById(R.id.editText_other)).removeTextChangedListener(_textWatcher);
        ((EditText)view.findViewById(R.id.editText_berinert_other)).removeTextChangedListener(_otherTextWatcher);
        ((EditText)view.findViewById(R.id.editText_firazyr_other)).removeTextChangedListener(_otherTextWatcher);
        ((EditText)view.findViewById(R.id.editText_kalbitor_other)).removeTextChangedListener(_otherTextWatcher);
        ((EditText)view.findViewById(R.id.editText_icatibant_other)).removeTextChangedListener(_otherTextWatcher);
        ((RadioButton)view.findViewById(R.id.rbtn_ruconest)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_firazyr)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_kalbitor)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_berinert)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_other)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_icatibant)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_r1)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_r2)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_f1)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_fother)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_k30)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_kother)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_b1)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_bother)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_i1)).setOnCheckedChangeListener(null);
        ((RadioButton)view.findViewById(R.id.rbtn_iother)).setOnCheckedChangeListener(null);
        ((RadioGroup)view.findViewById(R.id.radioGroupOther)).setOnCheckedChangeListener(null);

        // Remove entry observers.
        _viewModel.entry().removeObservers(getViewLifecycleOwner());
    }

    @Override
    protected void postSwellViewManagerRegistration() {
        // Runs the base registration first, so this override's listener and observers are added on
        // top of it.
        super.postSwellViewManagerRegistration();
        // onNext reads _over18 later, so its value is whatever was last delivered.
        _viewModel.over18.observe(getViewLifecycleOwner(),
                over18 -> _over18 = over18);
        // Replaces the navigation listener so Next can skip the second-medication step.
        _swellViewManager.setOnNavigateListener(
                new OnNavigateEventListener(_navController) {
                    @Override
                    public void onNext(ViewPager viewPager) {
                        // The entry is read when Next is pressed, so the latest yes/no choice
                        // decides the route.
                        Resource tracker = _viewModel.entry().getValue();
                        if (tracker == null || tracker.data == null) {
                            Log.e(TAG, "#onNext(): No tracker entry, ignoring.");
                            return;
                        }

                        TrackerEntry te = (TrackerEntry) tracker.data;

                        // if not on another drug, go to summary or photos:
                        if (! te.isHaveOtherMedication()) {
                            // Without another medication, an adult moves the pager to the photos
                            // page and anyone else leaves the pager for the summary screen.
                            if (_over18) {
                                // go to photos
                                viewPager.setCurrentItem(LogASwellFragment.Step.SWELL_PHOTOS.getValue());
                            } else {
                                // go to swell summary
                                _navController.navigate(R.id.swellSummaryFragment);
                            }
                        } else {
                            // With another medication, the default next-page behaviour of
                            // OnNavigateEventListener applies.
                            super.onNext(viewPager);
                        }
                    }
                });

        // Next is enabled when the view model reports a valid first medication, or when the
        // custom-drug option is checked and its name field is not empty.
        _viewModel.firstMedicationValid.observe(getViewLifecycleOwner(),
                valid -> {
                    Log.d(TAG, "first medication observed.");
                    View view = requireView();
                    boolean valid1 = valid;
                    // && binds tighter than ||, so the custom-drug test is evaluated as one unit.
                    // For example, valid false, rbtn_other checked and "X" typed gives true.
                    valid1 = valid1 || (((RadioButtonBentonRegular) view.findViewById(R.id.rbtn_other)).isChecked())
                            && ((EditText)view.findViewById(R.id.editText_other)).getText().length() > 0;
                    // Passes the combined result on so the view manager can enable or disable
                    // navigation.
                    _swellViewManager.onChangeValidated(valid1);
                });
    }

    @Override
    public void removeNavigationObservers() {
        // Drops the validation observer added in postSwellViewManagerRegistration, on top of the
        // observers the base class removes.
        super.removeNavigationObservers();
        _viewModel.firstMedicationValid.removeObservers(getViewLifecycleOwner());
    }

    /**
     * Looks only at direct children of the section: radio groups are cleared, and text fields are
     * emptied and disabled. Views nested deeper are not touched. While watchers are attached,
     * emptying a dose field fires OtherDosageTextWatcher.
     */
    private void unCheckAll(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof RadioGroup) {
                ((RadioGroup) child).clearCheck();
            } else if (child instanceof EditText) {
                // clear old text.
                ((EditText) child).setText("");
                child.setEnabled(false);
            }
        }
    }

    /**
     * Shows and resets the section mapped to the drug button, and enables the name field for the
     * custom drug. Other sections are not hidden here; DrugClickListener hides a section when its
     * button loses the check.
     */
    private void handleDrugSelection(int drugResId) {
        View view = requireView();

        // show the section corresponding to the button.
        view.findViewById(_buttonSectionMap.get(drugResId)).setVisibility(View.VISIBLE);
        // unCheckAll disables every text field in the section, which is why the custom-drug field
        // is re-enabled afterwards.
        unCheckAll((ViewGroup) requireView().findViewById(_buttonSectionMap.get(drugResId)));
        if (drugResId == R.id.rbtn_other) {
            requireView().findViewById(R.id.editText_other).setEnabled(true);
        }
    }

    /**
     * Drug click listener; assumes _buttonDrugMap and _buttonSectionMap have mappings of
     * the drug option buttons to their drug names and sections.
     */
    class DrugClickListener implements RadioButton.OnCheckedChangeListener {

        /**
         * Fires both when a button gains and when it loses its check: gaining writes a new first
         * medication, and losing hides that button's section.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int btnId = buttonView.getId();
            if (isChecked) {
                handleDrugSelection(btnId);

                // Only the name is set; the dose is filled later by DosageCheckedListener or
                // OtherDosageTextWatcher. Replacing the medication discards the previous drug's
                // dose.
                Medication med = new Medication();
                // For rbtn_other, the name is the localized dose_other text until the user types a
                // custom name.
                med.name = _buttonDrugMap.get(btnId);

                // update tracker entry.
                Resource tracker = _viewModel.entry().getValue();
                if (tracker != null && tracker.data != null) {
                    TrackerEntry te = (TrackerEntry) tracker.data;
                    _viewModel.updateTrackerEntry(te.newBuilder()
                            .setFirstMedication(med)
                            .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_FIRST.getValue())
                            .build());
                } else {
                    Log.e(TAG, "#onCheckedChange(): missing resource! Ignoring click.");
                    return;
                }
            } else {
                // hide the section
                requireView().findViewById(_buttonSectionMap.get(btnId)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * DosageCheckedListener; assumes _buttonDoseMap has a mapping of the dose option buttons
     * to the resource ids of their dose strings.
     */
    class DosageCheckedListener implements RadioButton.OnCheckedChangeListener {
        /**
         * Own log tag, separate from the fragment's.
         */
        private static final String TAG="SwellStep7_DosageCheckedListener";

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking is ignored, so clearing a group in unCheckAll writes nothing here.
            if (isChecked) {
                // update dosage associated with current medication.
                LinearLayoutCompat parent = (LinearLayoutCompat) buttonView.getParent().getParent();

                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (v instanceof EditText) {
                        _currentOtherEditText = (EditText) v;
                    }
                }

                Resource tracker = _viewModel.entry().getValue();
                if (tracker != null && tracker.data != null) {
                    TrackerEntry te = (TrackerEntry) tracker.data;

                    // get dose value from map
                    int resId = _buttonDoseMap.get(buttonView.getId());
                    if (resId == R.string.dose_other) {
                        // A free-text choice enables the field and blanks the dose until the user
                        // types one.
                        _currentOtherEditText.setEnabled(true);
                        // Changes the first medication object held by the current entry in place,
                        // before the entry is rebuilt and pushed.
                        te.getFirstMedication().dose = "";
                    } else {
                        if (_currentOtherEditText != null) {
                            // Emptying the field fires OtherDosageTextWatcher while
                            // _currentOtherEditText is still set, which stores an empty dose and
                            // pushes an update. The fixed dose assigned below then overwrites it,
                            // so that assignment must come after this block.
                            _currentOtherEditText.setText("");
                            _currentOtherEditText.setEnabled(false);
                            // Clearing the reference makes OtherDosageTextWatcher ignore text
                            // changes until a free-text option is chosen again.
                            _currentOtherEditText = null;
                        }
                        // Stores the localized text as the dose, which onResume later compares
                        // against the same resource to restore the selection.
                        te.getFirstMedication().dose = getString(resId);
                    }
                    te = te.newBuilder()
                            .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_FIRST.getValue())
                            .build();

                    // The rebuilt entry carries the dose set on the medication object above.
                    _viewModel.updateTrackerEntry(te);
                } else {
                    Log.e(TAG, "No tracker entry, ignoring click.");
                }
            }
        }
    }

    /**
     * OtherDosageTextWatcher for monitoring changes in the edit text fields of custom dosage
     * options.
     */
    class OtherDosageTextWatcher implements TextWatcher {
        /**
         * Own log tag, separate from the fragment's.
         */
        private static final String TAG = "SwellStep7_OtherDosageTextWatcher";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Resource tracker = _viewModel.entry().getValue();
            if (tracker == null || tracker.data == null) {
                Log.e(TAG, "#onTextChanged(): No tracker entry, ignoring.");
                return;
            }
            TrackerEntry te = (TrackerEntry) tracker.data;
            // Without a first medication or a current free-text field, there is nowhere to store
            // the text.
            if (te.getFirstMedication() == null || _currentOtherEditText == null) {
                Log.e(TAG, "#oTextChanged(): No medication entry found. Ignoring text change.");
                return;
            }
            // Changes the medication in place; the rebuild below then records this step as the
            // last one before the update.
            te.getFirstMedication().dose = _currentOtherEditText.getText().toString();
            te = te.newBuilder()
                    .setLastStep(LogASwellFragment.Step.SWELL_MEDICATION_FIRST.getValue())
                    .build();
            _viewModel.updateTrackerEntry(te);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }

    }

}
