/*
 * Drives the screen that finishes a forgotten-password reset from a reset code, a new password and
 * an email. Submitting locks the three inputs and the button, shows a progress bar and passes the
 * strings to LoginViewModel. Observers registered in onResume unlock the form when a result or an
 * error arrives. A successful result clears the stored requested-reset flag and returns to login.
 * The view model is created in onViewCreated, which must run before onResume reads it, and the
 * observers are removed again in onPause.
 */
package com.zenrivex.ruconest.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.widget.EditTextMain;
import com.zenrivex.ruconest.widget.TextViewMain;

public class ResetForgottenPasswordFragment extends BaseFragment {
    private static final String TAG = "ResetForgottenPasswordFragment";

    private LoginViewModel _loginViewModel;

    public ResetForgottenPasswordFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_forgotten_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is scoped to this fragment; onResume and onPause both use this field, so
        // it must be set here first.
        _loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        TextViewMain txtRequestCode = view.findViewById(R.id.txtRequestCode);
        txtRequestCode.setOnClickListener(v -> {
            // The stored requested-reset flag is cleared before leaving, just as after a
            // successful reset.
            Core.getInstance().getServices().localStorageService().setRequestedPasswordReset(false);
            // Popping up to loginFragment non-inclusively keeps the login screen under the
            // forgot-password screen, so Back from there returns to login.
            NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.loginFragment, false).build();
            NavHostFragment.findNavController(this).navigate(R.id.forgotPasswordFragment, null, options);
        });

        view.findViewById(R.id.fragmentNewRpaCodeSubmit).setOnClickListener(v -> {
            view.findViewById(R.id.fragmentResetPasswordProgress).setVisibility(View.VISIBLE);
            // Disabling the button blocks a second submit while the request runs; the label is
            // blanked while the progress bar shows.
            v.setEnabled(false);
            ((Button)v).setText(" ");
            view.findViewById(R.id.fragmentResetPasswordEditTextCode).setEnabled(false);
            view.findViewById(R.id.editTextNewPassword).setEnabled(false);
            view.findViewById(R.id.editTextEmail).setEnabled(false);

            // Argument order is code, new password, email, matching the three fields above.
            _loginViewModel.onResetForgottenPassword(
                    ((EditTextMain)view.findViewById(R.id.fragmentResetPasswordEditTextCode)).getText().toString(),
                    ((EditTextMain)view.findViewById(R.id.editTextNewPassword)).getText().toString(),
                    ((EditTextMain)view.findViewById(R.id.editTextEmail)).getText().toString());
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();

        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.reset_password_title));

        // Registered on every resume and removed on every pause, so at most one result observer is
        // active. The progress bar, button and fields are restored for any value, handled or not.
        _loginViewModel.resetPasswordResult().observe(getViewLifecycleOwner(), data -> {
            view.findViewById(R.id.fragmentResetPasswordProgress).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragmentNewRpaCodeSubmit).setEnabled(true);
            ((Button)view.findViewById(R.id.fragmentNewRpaCodeSubmit)).setText(R.string.submit);
            view.findViewById(R.id.fragmentResetPasswordEditTextCode).setEnabled(true);
            view.findViewById(R.id.editTextNewPassword).setEnabled(true);
            view.findViewById(R.id.editTextEmail).setEnabled(true);

            // Only an event not yet handled whose content is true navigates; a false result just
            // leaves the restored form in place.
            if (!data.hasBeenHandled() && data.getContentIfNotHandled()) {
                Core.getInstance().getServices().localStorageService().setRequestedPasswordReset(false);
                // Popping inclusively up to loginFragment and then navigating to it replaces the
                // existing login entry instead of stacking a second one.
                NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.loginFragment, true).build();
                NavHostFragment.findNavController(this).navigate(R.id.loginFragment, null, options);
            }
        });

        _loginViewModel.error().observe(getViewLifecycleOwner(), data -> {
            // Handled errors are ignored. The content is read only so that the event counts as
            // handled; it is not shown.
            if (!data.hasBeenHandled()) {
                data.getContentIfNotHandled();
                Toast.makeText(getContext(), "Incorrect code or email, try again.", Toast.LENGTH_LONG).show();

                ((EditTextMain)view.findViewById(R.id.fragmentResetPasswordEditTextCode)).setText("");
                ((EditTextMain)view.findViewById(R.id.editTextNewPassword)).setText("");
                ((EditTextMain)view.findViewById(R.id.editTextEmail)).setText("");

                // The fields are cleared and re-enabled here, but the submit button is only
                // re-enabled by the result observer.
                view.findViewById(R.id.fragmentResetPasswordEditTextCode).setEnabled(true);
                view.findViewById(R.id.editTextNewPassword).setEnabled(true);
                view.findViewById(R.id.editTextEmail).setEnabled(true);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume; without this, every resume would add another pair
        // of observers.
        _loginViewModel.resetPasswordResult().removeObservers(getViewLifecycleOwner());
        _loginViewModel.error().removeObservers(getViewLifecycleOwner());
    }
}
