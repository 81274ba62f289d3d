/*
 * Asks for a password-reset email: the submit button locks the form, shows a spinner and sends the
 * address to LoginViewModel. When a result event arrives the form is restored and a
 * reset-requested flag is stored; success opens the reset screen and failure shows an alert.
 */
package com.zenrivex.ruconest.ui.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.widget.ButtonMain;
import com.zenrivex.ruconest.widget.EditTextMain;

public class ForgotPasswordFragment extends Fragment {

    private static final String TAG = "ForgotPasswordFragment";
    private LoginViewModel _loginViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        EditTextMain editTextEmail = v.findViewById(R.id.editTextEmail);
        ProgressBar pb = v.findViewById(R.id.progressBar2);
        ButtonMain submitButton = v.findViewById(R.id.fragmentNewRpaCodeSubmit);

        LoginViewModelFactory factory = new LoginViewModelFactory();
        // Scoped to this fragment, so it is separate from the LoginViewModel of any other
        // fragment.
        _loginViewModel = new ViewModelProvider(this, factory).get(LoginViewModel.class);

        // Disabling the button and field keeps a second request from being sent until the result
        // observer re-enables them; the label is blanked while the spinner shows.
        submitButton.setOnClickListener(b -> {
            b.setEnabled(false);
            editTextEmail.setEnabled(false);
            ((ButtonMain)b).setText(" ");
            pb.setVisibility(View.VISIBLE);
            // The email is sent as typed, with no trimming or checks here.
            _loginViewModel.onRequestForgottenPassword(editTextEmail.getText().toString());
        });

        _loginViewModel.forgotPasswordResult().observe(getViewLifecycleOwner(), result -> {
            // Stored on every result delivery, failure included, before the outcome is looked at.
            Core.getInstance().getServices().localStorageService().setRequestedPasswordReset(true);
            submitButton.setText(R.string.submit);
            pb.setVisibility(View.INVISIBLE);
            editTextEmail.setEnabled(true);

            // Three cases: true navigates to the reset screen, false shows an alert, and null does
            // neither but still restores the form.
            Boolean success = result.getContentIfNotHandled();
            if (success != null && success) {
                NavController controller = NavHostFragment.findNavController(this);
                controller.navigate(R.id.resetForgottenPassword, null);
            }
            else if (success != null) {
                new android.app.AlertDialog.Builder(getContext())
                        .setMessage(R.string.request_password_error)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                        .create().show();
            }
            // re-enable
            submitButton.setEnabled(true);
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ICustomActionBarActions customActionBarActions = (ICustomActionBarActions)getActivity();
        // getActivity() is null when detached; the cast still requires the host to implement
        // ICustomActionBarActions.
        if (customActionBarActions != null)
        {
            customActionBarActions.setActionBarTitle(" ");
        }
    }
}
