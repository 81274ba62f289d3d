/*
 * Runs the login screen. It signs the user in with username and password, or, when storage already
 * holds a logged-in user and biometrics are available, it shows a biometric prompt and renews the
 * stored session. Both paths go through LoginViewModel, whose LiveData events the fragment
 * observes. A successful login triggers a terms check, which either launches TermsActivity through
 * a result launcher or continues directly. continueLogin then routes to a deep link, a
 * notification target, home or profile, and the form stays disabled from submission until an error
 * observer or continueLogin re-enables it.
 */
package com.zenrivex.ruconest.ui.login;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDeepLinkBuilder;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.ILocalStorageService;
import com.zenrivex.ruconest.data.model.LoggedInUser;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.IOnDrawerSetup;
import com.zenrivex.ruconest.ui.terms.TermsActivity;
import com.zenrivex.ruconest.widget.ButtonMain;
import com.zenrivex.ruconest.widget.EditTextMain;

import java.util.concurrent.Executor;

public class LoginFragment extends BaseFragment {

    private final static String TAG = "LoginFragment";

    /**
     * These form controls are shared by the click handler, the biometric callback, resetForm and
     * continueLogin, which toggle their enabled state together.
     */
    private Button loginButton;
    private ProgressBar progressBar;
    private EditTextMain username, password;


    /**
     * Deep link built in onCreate from a non-zero navigation_target argument; when it is set, it
     * wins over every other destination in continueLogin.
     */
    private PendingIntent _pIntent;
    /**
     * This represents an action the user wanted to perform that requires a signed in user,
     * but it will be interrupted by the login screen first. When they successfully sign in,
     * we want them to continue to the intended destination. This will hold that destination
     * until the user signs in.
     */
    private int _notificationTarget;

    /**
     * Created in onViewCreated through LoginViewModelFactory and scoped to this fragment, so its
     * events survive view recreation but not the fragment itself.
     */
    private LoginViewModel _loginViewModel;

    /**
     * Registered in onViewCreated; handleCheckTermsResult launches TermsActivity through it, and
     * its callback chooses between continueLogin(false) and resetForm.
     */
    private ActivityResultLauncher<Intent> _termsLauncherCallback;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Navigation arguments take precedence: when any are present, the activity's intent extras
        // are not read, even if they carry a target.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // When the user logins in, they are redirected to the desired target
            int navigation_target = bundle.getInt("navigation_target", 0);
            // A non-zero navigation_target becomes a deep link into main_navigation; otherwise
            // intent_target is kept as a plain destination id, 0 when missing, which continueLogin
            // treats as no target.
            if (navigation_target != 0) {
                _pIntent = new NavDeepLinkBuilder(requireContext())
                        .setGraph(R.navigation.main_navigation)
                        .setDestination(navigation_target)
                        .createPendingIntent();

            } else {
                _notificationTarget = bundle.getInt("intent_target", 0);
            }
        } else {
            // Without arguments, the activity may have been launched by a tapped push
            // notification; only the target value "profile" is mapped, to profileFragment, and any
            // other value leaves _notificationTarget at 0.
            Bundle extras = requireActivity().getIntent().getExtras();
            if (extras != null) {
                String target = extras.getString("target", "");
                Log.d(TAG, "FCM Push notification tapped: " + target);

                if (target.equals("profile")) {
                    _notificationTarget = R.id.profileFragment;
                }
            }
        }
    }

    /**
     * Assign local variables to Views
     *
     * @param view               the inflated Fragment layout
     * @param savedInstanceState Data persisted from onSaveInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory()).get(LoginViewModel.class);

        username = view.findViewById(R.id.editTextEmail);
        password = view.findViewById(R.id.editTextPassword);
        progressBar = view.findViewById(R.id.progressBar);
        loginButton = view.findViewById(R.id.fragmentNewRpaCodeSubmit);

        // Storage decides two things here: whether a user is already logged in, for the biometric
        // path, and whether a password reset is still pending.
        ILocalStorageService storageService = Core.getInstance().getServices().localStorageService();

        final boolean loggedIn = storageService.isLoggedIn();
        boolean shouldBiometricAuth = false;

        // If there's a user already logged in, let's log them in using biometrics if it's available
        if (loggedIn) {
            BiometricManager bm = BiometricManager.from(getContext());
            // Only BIOMETRIC_SUCCESS enables the prompt; the listed error codes just log, and any
            // other result code falls out of the switch with shouldBiometricAuth still false.
            switch (bm.canAuthenticate()) {

                case BiometricManager.BIOMETRIC_SUCCESS:
                    shouldBiometricAuth = true;
                    break;


                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    Log.d(TAG, "NO BIOMETRIC SUPPORT");

                    break;
            }
        }

        NavHostFragment.findNavController(this);

        // Biometric path: success disables the form and renews the stored session without asking
        // for credentials, then shares the loginResult observer with the password path.
        if (shouldBiometricAuth) {
            final Executor executor = ContextCompat.getMainExecutor(getContext());

            BiometricPrompt biometricPrompt = new BiometricPrompt(requireActivity(),
                    executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode,
                                                  @NonNull CharSequence errString) {
                    // Called for unrecoverable errors and also when the user taps the negative
                    // button, so the form is re-enabled for manual entry.
                    super.onAuthenticationError(errorCode, errString);
                    resetForm();
                    Log.e(TAG, "#onAuthenticationError: " + errString);
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    Log.i(TAG, "#onAuthenticationSucceeded()");
                    super.onAuthenticationSucceeded(result);
                    // Disables the form the same way the login button does; it stays disabled
                    // until renewal succeeds through continueLogin or fails through serviceError,
                    // or until renewAuthToken resets it.
                    progressBar.setVisibility(View.VISIBLE);
                    loginButton.setText("");
                    loginButton.setEnabled(false);
                    username.setEnabled(false);
                    password.setEnabled(false);
                    renewAuthToken();
                }

                @Override
                public void onAuthenticationFailed() {
                    // A single unrecognised attempt leaves the prompt open for another try, so the
                    // form is not touched here.
                    super.onAuthenticationFailed();
                    Log.w(TAG, "#onAuthenticationFailed()");
                }
            });

            // PromptInfo.build requires negative button text when device credentials are not
            // allowed; tapping that button dismisses the prompt and reaches onAuthenticationError.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Biometric login")
                    .setSubtitle("Log in using your biometric credential")
                    .setNegativeButtonText("Use account username and password")
                    .build();

            // Posted: authenticate() commits a fragment, which fails while fragments are being created.
            executor.execute(() -> biometricPrompt.authenticate(promptInfo));
        }

        // A pending reset sends the user straight to the reset screen. Popping loginFragment
        // inclusively removes it from the back stack, so Back does not return here.
        boolean hasResetPassword = storageService.getRequestedPasswordReset();
        if (hasResetPassword) {
            // A user has requested a new password via the "forgot password" function, but hasn't
            // yet completed the reset
            NavOptions navOptions = new NavOptions
                    .Builder()
                    .setPopUpTo(R.id.loginFragment, true)
                    .build();

            NavHostFragment.findNavController(this)
                    .navigate(R.id.resetForgottenPassword, null, navOptions);
        }

        /*
         * Set the logo's bottom margin relative to the action bar height.
         */
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        // getDimension returns pixels; the 0 default applies if the theme has no actionBarSize,
        // which makes the logo's bottom margin 0.
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0.0F);
        styledAttributes.recycle();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ImageView imageView = view.findViewById(R.id.imageLogo);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // The bottom margin is 1.5 action-bar heights truncated to int. For example, a 147 px
        // action bar gives 220.5, stored as 220 px; the top margin is fixed at 1 px.
        layoutParams.bottomMargin = (int) (actionBarHeight * 1.5);
        layoutParams.topMargin = 1;
        imageView.setLayoutParams(layoutParams);


        // Password login: the form is disabled first so repeated taps cannot start a second
        // request, then the FCM token is fetched and login runs from its completion callback.
        loginButton.setOnClickListener(v -> {
                    Log.d(TAG, "loginButton onClick()");
                    progressBar.setVisibility(View.VISIBLE);

                    ((ButtonMain) v).setText("");
                    v.setEnabled(false);
                    username.setEnabled(false);
                    password.setEnabled(false);
                    // The token lookup is asynchronous, so onLogin runs only after it completes
                    // and reads the field texts at that moment.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                // Task failed
                                Log.e(TAG, "getInstanceId failed, sending dummy token", task.getException());
                                // A failed token lookup does not block login; the fixed string
                                // ERROR_GETTING_TOKEN is sent in place of a token.
                                _loginViewModel.onLogin(username.getText().toString(), password.getText().toString(), "ERROR_GETTING_TOKEN");
                            } else {
                                // Get new Instance ID token
                                String token = task.getResult().getToken();
                                Log.d(TAG, "FCM token found");
                                // Perform the login
                                _loginViewModel.onLogin(username.getText().toString(), password.getText().toString(), token);
                            }
                        }
                    });
                }
        );

        TextView forgotPassword = view.findViewById(R.id.linkForgotPassword);
        // The non-inclusive popUpTo keeps loginFragment on the back stack, so Back from the
        // forgot-password screen returns to this form.
        forgotPassword.setOnClickListener(v -> {
            NavOptions navOptions = new NavOptions
                    .Builder()
                    .setPopUpTo(R.id.loginFragment, false)
                    .build();

            NavHostFragment.findNavController(this)
                    .navigate(R.id.forgotPasswordFragment, null, navOptions);
        });

        /**
         * Observe the login result -- the user has attempted to log in. If necessary, check
         * terms, and then continue.
         */
        _loginViewModel.loginResult().observe(getViewLifecycleOwner(), loginResultEvent -> {
            Log.d(TAG, "_loginViewModel() onChanged()");
            // A null content means there is nothing to act on, so the observer returns without
            // touching the form.
            LoginResult loginResult = loginResultEvent.getContentIfNotHandled();
            if (loginResult == null) {
                return;
            }
            // Success moves on to the terms check; the form stays disabled until that check's
            // result or an error arrives.
            if (loginResult.getSuccess()) {
                _loginViewModel.onCheckTerms();
            } else {
                Log.d(TAG, "Invalid login");
                resetForm();
                Toast.makeText(getContext(), "Invalid Login", Toast.LENGTH_LONG).show();
            }
        });


        /**
         * Update the UI after returning Terms state
         */
        _loginViewModel.termsCheckResult().observe(getViewLifecycleOwner(), termsEvent -> {
            Boolean needTerms = termsEvent.getContentIfNotHandled();
            if (needTerms == null) {
                return;
            }
            handleCheckTermsResult(needTerms);
        });

        _loginViewModel.profileResult().observe(getViewLifecycleOwner(), profileEvent -> {
            Log.d(TAG, "#profileResult()");
            // Hands the fetched profile to the activity's drawer; the cast requires the hosting
            // activity to implement IOnDrawerSetup.
            UserProfileWrapper wrapper = profileEvent.getContentIfNotHandled();
            if (wrapper != null) {
                ((IOnDrawerSetup) requireActivity()).setupDrawer(wrapper);
            }
        });

        /**
         * Handle any errors during the login or TOS check
         */
        _loginViewModel.error().observe(getViewLifecycleOwner(), errorEvent -> {
            String content = errorEvent.getContentIfNotHandled();
            // resetForm runs before the null check, so the form is re-enabled even when the event
            // carries no message. Errors from password login and from the terms check arrive here.
            resetForm();
            if (content != null) {
                Log.e(TAG, "#error(): " + content);
                Toast.makeText(requireContext(), content, Toast.LENGTH_LONG).show();
            }
        });

        /**
         * Handle a failed session renewal after the biometric prompt
         */
        _loginViewModel.serviceError().observe(getViewLifecycleOwner(), errorEvent -> {
            // Of the calls shown, only the session renewal started by renewAuthToken posts here,
            // and its message is shown as a toast.
            ServiceError error = errorEvent.getContentIfNotHandled();
            resetForm();
            if (error != null) {
                Log.e(TAG, "#serviceError(): " + error.message);
                Toast.makeText(requireContext(), error.message, Toast.LENGTH_LONG).show();
            }
        });


        // Styled with the inherited _bentonMedium typeface, in mixed case and with no elevation; a
        // click navigates to registration through the generated action.
        Button createAccount = view.findViewById(R.id.btnCreateAccount);
        createAccount.setTypeface(_bentonMedium);
        createAccount.setAllCaps(false);
        createAccount.setElevation(0.0F);

        createAccount.setOnClickListener(v -> {
            NavHostFragment.findNavController(this).navigate(R.id.action_loginFragment_to_registerAccountFragment);
        });


        // Handles the result of TermsActivity. Only a result intent with terms_result true
        // continues the login, routed to the profile screen; a missing intent or a false value
        // re-enables the form.
        _termsLauncherCallback = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.d(TAG, "ActivityResultCallback()");
                    if (result.getData() != null) {
                        boolean termsResult = result.getData().getBooleanExtra("terms_result", false);
                        if (termsResult) {
                            continueLogin(false);
                        } else {
                            resetForm();
                            Log.e(TAG, "There was an error successfully accepting TOS");
                        }
                    } else {
                        resetForm();
                        Log.e(TAG, "There was an error successfully accepting TOS");
                    }
                });

    }

    /**
     * This method is responsible for starting the {@code TermsActivity} if the user needs to review
     * and accept the terms and conditions of app usage.
     *
     * @param needTerms boolean if the user needs to be shown the terms in the TermsActivity
     */
    private void handleCheckTermsResult(Boolean needTerms) {
        Log.d(TAG, "#handleCheckTermsResult()" + needTerms);
        // needTerms true launches TermsActivity and leaves the outcome to _termsLauncherCallback;
        // false or null means the terms are already accepted, and login continues toward home.
        if (needTerms != null && needTerms) {
            Log.d(TAG, "#handleCheckTermsResult(): Launching Terms");

            Intent intent = new Intent(requireContext(), TermsActivity.class);
            _termsLauncherCallback.launch(intent);

        } else {
            Log.d(TAG, "postCheckTerms(): Continuing login");
            continueLogin(true);
        }

    }

    /**
     * Re-enable the login form and hide the progress bar
     */
    private void resetForm() {
        // Restores the form's state from before submission; called from the failure paths and at
        // the start of continueLogin.
        username.setEnabled(true);
        password.setEnabled(true);
        loginButton.setEnabled(true);
        loginButton.setText(R.string.login);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Final step of a successful login once terms are settled. goToHomeFragment is true when terms
     * were already accepted and false right after TermsActivity accepted them; it matters only
     * when no deep link or notification target is pending.
     */
    private void continueLogin(Boolean goToHomeFragment) {

        Log.d(TAG, "loginViewModel onChanged() " + "success!");

        resetForm();

        hideKeyboardFrom(requireContext(), loginButton);

        // Destinations are checked in order: deep link, then notification target, then home or
        // profile by the flag. For example, a notification tap with target profile and
        // already-accepted terms navigates to profileFragment, not home.
        if (_pIntent != null) {
            // Deep link to the requested destination
            try {
                _pIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled pending intent is only logged, which leaves the user on the login
                // screen with the form re-enabled.
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (_notificationTarget != 0) {
            // Navigate to the pending target
            NavOptions navOptions = new NavOptions.Builder()
                    .setPopUpTo(R.id.main_navigation, false)
                    .build();

            // The non-inclusive popUpTo main_navigation clears the stack above the graph's root
            // before navigating to the stored target.
            NavHostFragment.findNavController(this).navigate(_notificationTarget, null, navOptions);
        } else if (goToHomeFragment) {
            // Terms were already accepted
            NavHostFragment.findNavController(LoginFragment.this)
                    .navigate(R.id.action_loginFragment_to_homeFragment);
        } else {
            // Terms were just accepted
            NavHostFragment.findNavController(LoginFragment.this)
                    .navigate(R.id.action_loginFragment_to_profileFragment);
        }

        loginButton.setText(R.string.login);
        progressBar.setVisibility(View.INVISIBLE);

        // Selects the username text so that, on returning here, typing replaces it.
        username.selectAll();
    }

    /**
     * When the user comes back into the app
     */
    private void renewAuthToken() {
        // Renews the session of the user already in storage, identified by userId; the outcome
        // reaches loginResult on success or serviceError on failure.
        ILocalStorageService _storageService = Core.getInstance().getServices().localStorageService();
        LoggedInUser user = _storageService.getLoggedInUser();
        String userId = user.getUserId();
        String refreshToken = user.refreshToken();

        // if the refreshToken is null, we don't know if we're in a good state.
        if (refreshToken == null) {
            // A null refresh token stops the renewal and re-enables the form for manual login
            // instead of calling the service.
            resetForm();
            return;
        }

        // renew token
        _loginViewModel.onLogin(userId);
    }

    /**
     * Set up the action bar and lock the navigation drawer.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The hosting activity must implement ICustomActionBarActions or the cast throws; a null
        // activity skips the setup.
        ICustomActionBarActions activity = (ICustomActionBarActions) getActivity();
        if (activity != null) {

            // A blank title keeps the action bar free of a screen name.
            activity.setActionBarTitle(" ");
            ILocalStorageService storageService = Core.getInstance().getServices().localStorageService();
            // The drawer indicator is shown only for unregistered users, but the drawer itself is
            // locked in either case.
            if (!storageService.isRegistered()) {
                activity.showDrawerIndicator();
            } else {
                activity.hideDrawerIndicator();
            }
            // Lock the navigation drawer
            activity.lockDrawer();
        }
    }
}
