/*
 * Runs a sign-up form that checks its input through RegistrationViewModel and then submits it. The
 * submit click reads every field, converts the birthday to an ISO date and passes all values to
 * registrationDataChanged. The view model answers through its form-state LiveData. If that state
 * is valid, the observer locks the form and calls register; otherwise it shows one error dialog.
 * The registration-result observer unlocks the form and either confirms and goes to login, or
 * reports a failure. The birthday field holds a localized medium-style date, and the date picker
 * and both submit paths convert to and from that format.
 */
package com.zenrivex.ruconest.ui.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.SpinnerAdapter;
import com.zenrivex.ruconest.util.MaskWatcher;
import com.zenrivex.ruconest.widget.ButtonMain;
import com.zenrivex.ruconest.widget.EditTextMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.format.FormatStyle;

/**
 * Both observers and the click handlers capture the views found in onViewCreated, so they act only
 * on the view instance that is current at that time.
 */
public class RegistrationFragment extends BaseFragment {
    private static final String TAG = "RegistrationFragment";

    private RegistrationViewModel registrationViewModel;

    public RegistrationFragment() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EditTextMain firstNameField = view.findViewById(R.id.editTextFirstName);
        final EditTextMain lastNameField = view.findViewById(R.id.editTextLastName);
        final EditTextMain birthdayField = view.findViewById(R.id.editTextBirthday);
        final EditTextMain emailField = view.findViewById(R.id.editTextEmail);
        final EditTextMain confirmEmailField = view.findViewById(R.id.editTextConfirmEmail);
        final EditTextMain passwordField = view.findViewById(R.id.editTextPassword);
        final EditTextMain confirmPasswordField = view.findViewById(R.id.editTextConfirmPassword);
        final EditTextMain zipCodeField = view.findViewById(R.id.editTextZipCode);
        final EditTextMain phoneField = view.findViewById(R.id.editTextViewPhone);
        final ButtonMain submitButton = view.findViewById(R.id.fragmentNewRpaCodeSubmit);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);

        // The spinner lists the user-type string array, using the typeface held by BaseFragment.
        // The submit handler treats position 0 as "nothing chosen".
        String[] userTypes = getResources().getStringArray(R.array.user_type_array);
        Spinner userTypeSpinner = view.findViewById(R.id.spinnerUserType);
        SpinnerAdapter<String> dataAdapter = new SpinnerAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, userTypes);
        dataAdapter.setTypeface(_bentonRegular);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userTypeSpinner.setAdapter(dataAdapter);

        // The fragment is the scope, so the view model lasts as long as this fragment. The factory
        // is needed because the view model's constructor takes services.
        registrationViewModel = ViewModelProviders.of(this, new RegistrationViewModelFactory())
                .get(RegistrationViewModel.class);

        // Observing with the view lifecycle owner removes this observer when the view is
        // destroyed, so it never touches stale views. A null state is ignored.
        registrationViewModel.getRegistrationFormState().observe(getViewLifecycleOwner(), registerFormState -> {
            if (registerFormState == null) {
                return;
            }
            // A valid state is the only path that calls register, so validation always runs before
            // submission. The form is locked first so its values cannot change while the request
            // runs.
            if (registerFormState.isDataValid()) {
                progressBar.setVisibility(View.VISIBLE);
                // The button text is cleared while the progress bar shows. The result observer
                // puts the "save" label back.
                submitButton.setText("");

                emailField.setEnabled(false);
                confirmEmailField.setEnabled(false);
                passwordField.setEnabled(false);
                confirmPasswordField.setEnabled(false);
                zipCodeField.setEnabled(false);
                phoneField.setEnabled(false);
                firstNameField.setEnabled(false);
                lastNameField.setEnabled(false);
                birthdayField.setEnabled(false);
                userTypeSpinner.setEnabled(false);
                view.findViewById(R.id.switchRuconest).setEnabled(false);
                view.findViewById(R.id.switchFirazyr).setEnabled(false);
                view.findViewById(R.id.switchKalbitor).setEnabled(false);
                view.findViewById(R.id.switchBerinert).setEnabled(false);
                view.findViewById(R.id.switchCinryze).setEnabled(false);
                view.findViewById(R.id.switchHaegarda).setEnabled(false);
                view.findViewById(R.id.switchTakhzyro).setEnabled(false);
                view.findViewById(R.id.switchOrladeyo).setEnabled(false);
                view.findViewById(R.id.switchGenericIcatibant).setEnabled(false);
                submitButton.setEnabled(false);

                // The birthday is parsed again from the field's localized text and sent as an ISO
                // date. The user type is the selected item's text as it stands.
                registrationViewModel.register(emailField.getText().toString(),
                        passwordField.getText().toString(),
                        zipCodeField.getText().toString(),
                        getChosenMedications(),
                        firstNameField.getText().toString(),
                        lastNameField.getText().toString(),
                        LocalDate.parse(birthdayField.getText().toString(), DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)).format(DateTimeFormatter.ISO_LOCAL_DATE),
                        (String)userTypeSpinner.getSelectedItem(),
                        phoneField.getText().toString());
            } else if (registerFormState.getUsernameError() != null) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(registerFormState.getUsernameError())
                        .setNeutralButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            } else if (registerFormState.getPasswordError() != null) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(registerFormState.getPasswordError())
                        .setNeutralButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            } else if (registerFormState.getZipCodeError() != null) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(registerFormState.getZipCodeError())
                        .setNeutralButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            } else if (registerFormState.getSelectedDrugError() != null) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(registerFormState.getSelectedDrugError())
                        .setNeutralButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            } else if (registerFormState.getFirstNameError() != null) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(registerFormState.getFirstNameError())
                        .setNeutralButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            } else if (registerFormState.getLastNameError() != null) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(registerFormState.getLastNameError())
                        .setNeutralButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            } else if (registerFormState.getBirthdayError() != null) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(registerFormState.getBirthdayError())
                        .setNeutralButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            } else if (registerFormState.getUserTypeError() != null) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(registerFormState.getUserTypeError())
                        .setNeutralButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            } else if (registerFormState.getPhoneError() != null) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(registerFormState.getPhoneError())
                        .setNeutralButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            }
        });

        // Every result, whether success or failure, reverses the locking done in the form-state
        // observer: it hides the progress bar, restores the label and enables every input again.
        registrationViewModel.getRegistrationResult().observe(getViewLifecycleOwner(), registrationResult -> {
            Log.d(TAG, "registrationResult received");
            progressBar.setVisibility(View.INVISIBLE);
            submitButton.setText(R.string.save);

            emailField.setEnabled(true);
            confirmEmailField.setEnabled(true);
            passwordField.setEnabled(true);
            confirmPasswordField.setEnabled(true);
            zipCodeField.setEnabled(true);
            phoneField.setEnabled(true);
            firstNameField.setEnabled(true);
            lastNameField.setEnabled(true);
            birthdayField.setEnabled(true);
            userTypeSpinner.setEnabled(true);
            view.findViewById(R.id.switchRuconest).setEnabled(true);
            view.findViewById(R.id.switchFirazyr).setEnabled(true);
            view.findViewById(R.id.switchKalbitor).setEnabled(true);
            view.findViewById(R.id.switchBerinert).setEnabled(true);
            view.findViewById(R.id.switchCinryze).setEnabled(true);
            view.findViewById(R.id.switchHaegarda).setEnabled(true);
            view.findViewById(R.id.switchTakhzyro).setEnabled(true);
            view.findViewById(R.id.switchOrladeyo).setEnabled(true);
            view.findViewById(R.id.switchGenericIcatibant).setEnabled(true);
            submitButton.setEnabled(true);

            // A missing registration counts as a failure, and so does one whose success flag is
            // false. The error id carried by RegistrationResult is not read here; a generic
            // message is shown instead.
            if (registrationResult.getRegistration() != null && registrationResult.getRegistration().success) {
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setMessage(R.string.account_created)
                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            // Navigation runs only after the user taps OK on the success dialog,
                            // so the confirmation is seen before the screen switches to login.
                            NavHostFragment.findNavController(RegistrationFragment.this).navigate(RegistrationFragmentDirections.actionRegisterAccountFragmentToLoginFragment());
                        })
                        .create()
                        .show();
            } else {
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setMessage(R.string.registration_error)
                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            }
        });

        // DatePicker months are zero-based, so one is added. For example, picking March gives i1 =
        // 2, which becomes month 3.
        final DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, i, i1, i2) -> {
            LocalDate date = LocalDate.of(i, i1 + 1, i2);
            // The date is written back in the same localized medium format that the parse calls in
            // this class expect.
            birthdayField.setText(date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));
        };

        birthdayField.setOnClickListener(v -> {
            // An empty field opens the picker on today's date. Otherwise the picker opens on the
            // date already entered, with one subtracted from the month to match the picker's
            // zero-based months.
            LocalDate parsedDate = LocalDate.now();
            if (birthdayField.getText() != null && birthdayField.getText().toString().length() > 0) {
                parsedDate = LocalDate.parse(birthdayField.getText().toString(), DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
            }
            new DatePickerDialog(requireContext(),
                    R.style.DatePickerTheme,
                    dateSetListener,
                    parsedDate.getYear(),
                    parsedDate.getMonthValue() - 1,
                    parsedDate.getDayOfMonth()).show();
        });

        submitButton.setOnClickListener(v -> {
            // If the field is empty or cannot be parsed, the birthday stays as an empty string,
            // and validation receives that value.
            String parsedBirthday = "";
            try {
                parsedBirthday = LocalDate.parse(birthdayField.getText().toString(), DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)).format(DateTimeFormatter.ISO_LOCAL_DATE);
            }
            catch (DateTimeParseException ex) {}

            Log.d(TAG, "submit onClick()");
            registrationViewModel.registrationDataChanged(emailField.getText().toString(),
                    confirmEmailField.getText().toString(),
                    passwordField.getText().toString(),
                    confirmPasswordField.getText().toString(),
                    zipCodeField.getText().toString(),
                    getChosenMedications(),
                    firstNameField.getText().toString(),
                    lastNameField.getText().toString(),
                    parsedBirthday,
                    userTypeSpinner.getSelectedItemPosition() == 0 ? "" : (String)userTypeSpinner.getSelectedItem(),
                    phoneField.getText().toString());
        });

        // Adds a text watcher to the phone field that applies a US phone mask as the user types.
        phoneField.addTextChangedListener(MaskWatcher.buildUSPhone());
    }

    /**
     * Each time the screen resumes, the host activity is asked to show the drawer indicator and
     * lock the drawer. The cast fails with ClassCastException if the activity does not implement
     * ICustomActionBarActions.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((ICustomActionBarActions)requireActivity()).showDrawerIndicator();
        ((ICustomActionBarActions)requireActivity()).lockDrawer();
    }

    /**
     * Builds one Medication for each checked switch, named by the switch's key. It returns an
     * empty list when no switch is checked. Because the keys sit in a HashMap, the list order does
     * not follow the order in which they were put in.
     */
    private List<Medication> getChosenMedications() {
        // This throws NullPointerException if it is called when the fragment has no view. Both
        // callers run while the view exists.
        Objects.requireNonNull(getView());

        List<Medication> medications = new ArrayList<>();
        final Map<String, Integer> medicationSwitches = new HashMap<>();
        medicationSwitches.put("ruconest", R.id.switchRuconest);
        medicationSwitches.put("firazyr", R.id.switchFirazyr);
        medicationSwitches.put("kalbitor", R.id.switchKalbitor);
        medicationSwitches.put("berinert", R.id.switchBerinert);
        medicationSwitches.put("cinryze", R.id.switchCinryze);
        medicationSwitches.put("haegarda", R.id.switchHaegarda);
        medicationSwitches.put("takhzyro", R.id.switchTakhzyro);
        medicationSwitches.put("orladeyo", R.id.switchOrladeyo);
        medicationSwitches.put("generic_icatibant", R.id.switchGenericIcatibant);

        for (Map.Entry<String, Integer> entry : medicationSwitches.entrySet()) {
            if (((SwitchCompat)getView().findViewById(entry.getValue())).isChecked()) {
                Medication med = new Medication();
                med.name = entry.getKey();
                medications.add(med);
            }
        }
        return medications;
    }
}
