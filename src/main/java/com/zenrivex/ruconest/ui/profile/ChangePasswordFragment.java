/*
 * Runs the form for changing the signed-in user's password. Any edit in the three fields sends all
 * three values to ProfileViewModel, and the returned ChangePasswordFormState enables the save
 * button and sets or clears field errors. Saving locks the form, shows progress and submits the
 * old and new password. A true result unlocks the form and posts a SoftLogout notification; a
 * service error unlocks the form and shows the error message in a toast.
 */
package com.zenrivex.ruconest.ui.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.NotificationCenter;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.livedata.EventData;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.ButtonMain;
import com.zenrivex.ruconest.widget.EditTextMain;

public class ChangePasswordFragment extends Fragment {
    private ProfileViewModel _profileViewModel;

    public ChangePasswordFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is scoped to this fragment, so the validation state, result and error
        // streams observed below come from one instance.
        _profileViewModel = new ViewModelProvider(this, new ProfileViewModelFactory()).get(ProfileViewModel.class);

        view.findViewById(R.id.fragmentChangePasswordSaveButton).setOnClickListener(v -> {
            view.findViewById(R.id.fragmentChangePasswordProgressBar).setVisibility(View.VISIBLE);
            // Disabling the button and blanking its label stops repeat submits while the progress
            // bar shows.
            v.setEnabled(false);
            ((ButtonMain)v).setText("");

            // The fields stay locked until the result or error observer re-enables them.
            view.findViewById(R.id.editOldPassword).setEnabled(false);
            view.findViewById(R.id.editNewPassword).setEnabled(false);
            view.findViewById(R.id.editNewPasswordConfirm).setEnabled(false);

            // The confirmation field is not sent; it is used only in the validation call in the
            // text watcher.
            _profileViewModel.onPasswordChangeSubmit(
                    ((EditTextMain)view.findViewById(R.id.editOldPassword)).getText().toString(),
                    ((EditTextMain)view.findViewById(R.id.editNewPassword)).getText().toString()
            );
        });

        // One watcher is shared by all three fields, and it reads all three on every change.
        // Validation therefore always sees the whole form, whichever field was edited.
        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                _profileViewModel.onPasswordFormDataChange(
                        ((EditTextMain)view.findViewById(R.id.editOldPassword)).getText().toString(),
                        ((EditTextMain)view.findViewById(R.id.editNewPassword)).getText().toString(),
                        ((EditTextMain)view.findViewById(R.id.editNewPasswordConfirm)).getText().toString()
                );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        };

        ((EditTextMain)view.findViewById(R.id.editOldPassword)).addTextChangedListener(passwordWatcher);
        ((EditTextMain)view.findViewById(R.id.editNewPassword)).addTextChangedListener(passwordWatcher);
        ((EditTextMain)view.findViewById(R.id.editNewPasswordConfirm)).addTextChangedListener(passwordWatcher);

        _profileViewModel.getPasswordFormState().observe(getViewLifecycleOwner(), (ChangePasswordFormState changePasswordFormState) -> {
            // A state built with field errors always has isValid false, so the button is disabled
            // whenever an error can be shown.
            view.findViewById(R.id.fragmentChangePasswordSaveButton).setEnabled(changePasswordFormState.isValid());

            // A null error clears any message left from an earlier invalid state.
            if (changePasswordFormState.getNewPasswordError() != null) {
                ((EditTextMain)view.findViewById(R.id.editNewPassword)).setError(getString(changePasswordFormState.getNewPasswordError()));
            } else {
                ((EditTextMain)view.findViewById(R.id.editNewPassword)).setError(null);
            }

            if (changePasswordFormState.getOldPasswordError() != null) {
                ((EditTextMain)view.findViewById(R.id.editOldPassword)).setError(getString(changePasswordFormState.getOldPasswordError()));
            } else {
                ((EditTextMain)view.findViewById(R.id.editOldPassword)).setError(null);
            }
        });

        _profileViewModel.getResetPasswordState().observe(getViewLifecycleOwner(), (EventData<Boolean> data) -> {
            // Events already handled are skipped.
            if (data.hasBeenHandled()) {
                return;
            }

            // Only a true result unlocks the form and logs out; a false one leaves the form
            // locked.
            if (data.getContentIfNotHandled()) {
                // The label, progress bar and fields are restored before the logout notification
                // is posted.
                view.findViewById(R.id.fragmentChangePasswordSaveButton).setEnabled(true);
                ((ButtonMain)view.findViewById(R.id.fragmentChangePasswordSaveButton)).setText(R.string.save);
                view.findViewById(R.id.fragmentChangePasswordProgressBar).setVisibility(View.INVISIBLE);

                view.findViewById(R.id.editOldPassword).setEnabled(true);
                view.findViewById(R.id.editNewPassword).setEnabled(true);
                view.findViewById(R.id.editNewPasswordConfirm).setEnabled(true);

                // Log the user out after a successful password change.
                NotificationCenter.postNotification(getContext(), NotificationCenter.NotificationType.SoftLogout, new Bundle());
            }
        });

        // Errors reset the form the same way a success does, but without logging out.
        _profileViewModel.getError().observe(getViewLifecycleOwner(), (EventData<ServiceError> data) -> {
            if (data.hasBeenHandled()) {
                return;
            }

            view.findViewById(R.id.fragmentChangePasswordSaveButton).setEnabled(true);
            ((ButtonMain)view.findViewById(R.id.fragmentChangePasswordSaveButton)).setText(R.string.save);
            view.findViewById(R.id.fragmentChangePasswordProgressBar).setVisibility(View.INVISIBLE);

            view.findViewById(R.id.editOldPassword).setEnabled(true);
            view.findViewById(R.id.editNewPassword).setEnabled(true);
            view.findViewById(R.id.editNewPasswordConfirm).setEnabled(true);

            // The content is read only after the check above, so it is not yet handled and its
            // message is shown.
            Toast.makeText(getContext(), data.getContentIfNotHandled().message, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onResume() {
        // The title is set and the sliding panel shown on every resume.
        super.onResume();
        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.change_password));
        ((ISlidingUpViewController) getActivity()).showSlider();
    }
}
