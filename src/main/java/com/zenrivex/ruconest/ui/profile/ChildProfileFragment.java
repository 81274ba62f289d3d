/*
 * Runs the form for adding a child profile with names, birthday, email and an optional photo.
 * Submit builds a UserProfile, shows progress and asks ProfileViewModel to validate it. An empty
 * result list rebuilds the profile and creates it; a non-empty list stops the progress and lists
 * the errors in a dialog. Creation success shows a toast and moves to the profile screen; a
 * service error shows a toast and unlocks the form. Whatever the view model publishes as the
 * profile photo is kept and added to the profile when it is built.
 */
package com.zenrivex.ruconest.ui.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.livedata.EventData;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.ButtonMain;
import com.zenrivex.ruconest.widget.EditTextMain;

import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class ChildProfileFragment extends ProfileBaseFragment {

    private static final String TAG = "ChildProfileFragment";

    /**
     * The photo that the user has selected.
     */
    private Photo _profilePhoto;

    public ChildProfileFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButtonMain btn = ((ButtonMain) view.findViewById(R.id.submitButton));
        // The submit listener is attached only if the layout contains the button.
        if(btn != null)
            btn.setOnClickListener(view1 -> validateProfile());

        // Setup new birthday dialog
        EditTextMain birthdayEditText = view.findViewById(R.id.editTextBirthday);

        // DatePicker months start at 0 and LocalDate months at 1, so a March pick reported as 2
        // becomes month 3.
        DatePickerDialog.OnDateSetListener onBirthdaySetListener = (DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) -> {
            LocalDate date = LocalDate.of(year, monthOfYear + 1, dayOfMonth);
            // The text is written in the MEDIUM localized date format; the click handler and
            // buildProfile parse it with the same formatter, so both depend on it.
            birthdayEditText.setText(date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));
        };

        birthdayEditText.setOnClickListener(view1 -> {
            // With an empty field the picker opens on today; otherwise it opens on the date
            // already entered.
            LocalDate value = LocalDate.now();
            if (birthdayEditText.getText() != null && birthdayEditText.getText().toString().length() > 0) {
                value = LocalDate.parse(birthdayEditText.getText().toString(),
                        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
            }
            // The month is converted back to DatePicker's 0-based form, so March (3) is passed as
            // 2.
            Dialog birthdayDatepickerDialog = new DatePickerDialog(requireContext(), R.style.DatePickerTheme, onBirthdaySetListener,
                    value.getYear(),
                    value.getMonthValue() -1,
                    value.getDayOfMonth()
            );

            birthdayDatepickerDialog.show();
        });

        _profileViewModel.getCreateChildProfileResult().observe(getViewLifecycleOwner(), (EventData<Boolean> data) -> {
            // Boolean.TRUE.equals is false for both false and null content, so only a true result
            // navigates.
            if (Boolean.TRUE.equals(data.getContentIfNotHandled())) {
                Toast.makeText(getActivity(),
                        R.string.childProfileCreatedSuccessfully,
                        Toast.LENGTH_SHORT).show();

                Bundle profileArgs = new Bundle();
                NavHostFragment.findNavController(this).navigate(R.id.profileFragment, profileArgs);
            }
        });

        _profileViewModel.getProfileValidationResult().observe(getViewLifecycleOwner(), (List<ValidationResult> validationResults) -> {
            // An empty list means the profile passed. saveProfile then rebuilds it from the fields
            // instead of reusing the validated instance, and the progress stays visible.
            if (validationResults.isEmpty()) {
                // No validation errors, save the profile
                saveProfile();
            }
            else {
                // Show the validation errors to the user
                stopProgressEnableCreate();

                // Each result becomes "name: message" followed by a blank line, all shown in one
                // dialog.
                StringBuilder sb = new StringBuilder();
                for (ValidationResult vr : validationResults) {
                    sb.append(String
                            .format("%s: %s\n\n", vr.getName(), getString(vr.getStringId())));
                }
                AlertDialog dialog = new AlertDialog.Builder(requireContext())
                        .setMessage(sb.toString())
                        .setNeutralButton("Ok", (di, x) -> di.dismiss())
                        .show();
            }
        });

        _profileViewModel.getProfilePhoto().observe(getViewLifecycleOwner(), photo -> {
            _profilePhoto = photo;
        });

        _profileViewModel.getError().observe(getViewLifecycleOwner(), (EventData<ServiceError> data) -> {
            ServiceError error = data.getContentIfNotHandled();
            // A null error is ignored and leaves the form as it is.
            if (error == null) {
                return;
            }

            Toast.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
            stopProgressEnableCreate();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        ICustomActionBarActions actionBarActions = (ICustomActionBarActions) getActivity();
        actionBarActions.setActionBarTitle(getString(R.string.addNewProfile));

        ISlidingUpViewController slideUpViewController = ((ISlidingUpViewController) getActivity());
        slideUpViewController.hideSlider();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "#onStop()");
        // Called on every stop, while the observers above are tied to the view lifecycle.
        _profileViewModel.unSubscribe();
    }

    @Override
    protected void onPhotoSelected(Bitmap bitmap) {
        // The bitmap is only handed to the view model; _profilePhoto changes only when its photo
        // observer fires.
        _profileViewModel.onChildProfileCreatePhoto(bitmap);
    }

    /**
     * Progress starts before validation and is stopped only on validation errors or a service
     * error.
     */
    private void validateProfile() {
        UserProfile profile = buildProfile();

        startProgressEnableCreate();
        _profileViewModel.validateProfile(profile);
    }

    private UserProfile buildProfile() {
        View v = getView();

        UserProfile.Builder builder = new UserProfile.Builder();
        builder.setFirstName(((EditTextMain)v.findViewById(R.id.editFirstname)).getText().toString());
        builder.setLastName(((EditTextMain)v.findViewById(R.id.editLastname)).getText().toString());

        String birthdayString = ((EditTextMain)v.findViewById(R.id.editTextBirthday)).getText().toString();
        // An empty birthday field gives a null birth date; any other text must parse in the MEDIUM
        // format.
        builder.setBirthDate((birthdayString == null || birthdayString.isEmpty()) ?
                null :
                LocalDate.parse(birthdayString, DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));

        builder.setEmail(((EditTextMain)v.findViewById(R.id.editTextEmail)).getText().toString());
        // Marked as updated one minute in the past.
        builder.setUpdated(LocalDateTime.now().minusSeconds(60L));

        // A photo is added only once the view model has published one.
        if (_profilePhoto != null) {
            builder.setPhoto(_profilePhoto);
        }

        // The builder is finished by the buildProfile(builder) overload that this class inherits.
        return buildProfile(builder);
    }

    private void saveProfile() {
        UserProfile profile = buildProfile();
        _profileViewModel.onCreateChildProfile(
                profile,
                Core.getInstance().getServices().achievementService()
        );
    }

    /**
     * Shows the progress bar, blanks the submit label and disables the button.
     */
    private void startProgressEnableCreate() {
        getView().findViewById(R.id.progressBarSave).setVisibility(View.VISIBLE);
        ((Button)getView().findViewById(R.id.submitButton)).setText("");
        ((Button)getView().findViewById(R.id.submitButton)).setEnabled(false);
    }

    /**
     * Undoes startProgressEnableCreate, restoring the Save label and enabling the button.
     */
    private void stopProgressEnableCreate() {
        getView().findViewById(R.id.progressBarSave).setVisibility(View.INVISIBLE);
        ((Button)getView().findViewById(R.id.submitButton)).setText(R.string.save);
        ((Button)getView().findViewById(R.id.submitButton)).setEnabled(true);
    }
}
