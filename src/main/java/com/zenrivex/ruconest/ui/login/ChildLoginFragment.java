/*
 * Switches to another user: it first updates the cached current profile, then logs in either as a
 * child profile or by username, and finally returns home. The newInstance arguments give the
 * profile id, the username and which login path to take. Three view models are scoped to this
 * fragment; an error from any of them shows a toast and navigates up. A finished login, successful
 * or not, resets and unlocks the drawer that onResume locked, then opens home.
 */
package com.zenrivex.ruconest.ui.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.livedata.EventData;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.IOnDrawerSetup;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.profile.ProfileViewModel;
import com.zenrivex.ruconest.ui.profile.ProfileViewModelFactory;

public class ChildLoginFragment extends Fragment
{
    private static final String ARG_PROFILE_ID = "profileId";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_IS_CHILD_PROFILE = "isChildProfile";
    private static final String TAG = "ChildLoginFragment";
    private String profileId;
    private String username;
    private boolean isChildProfile;
    private ProfileViewModel _profileViewModel;
    private ChildLoginViewModel _childLoginViewModel;
    private LoginViewModel _loginViewModel;

    /**
     * putBoolean unboxes isChildProfile, so passing null throws NullPointerException.
     */
    public static ChildLoginFragment newInstance(String profileId, String username, Boolean isChildProfile)
    {
        ChildLoginFragment fragment = new ChildLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_ID, profileId);
        args.putString(ARG_USERNAME, username);
        args.putBoolean(ARG_IS_CHILD_PROFILE, isChildProfile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null profileId and username, and
        // isChildProfile false.
        if (getArguments() != null)
        {
            profileId = getArguments().getString(ARG_PROFILE_ID);
            username = getArguments().getString(ARG_USERNAME);
            isChildProfile = getArguments().getBoolean(ARG_IS_CHILD_PROFILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_child_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // The progress bar is hidden again only in handleLogin.
        view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        _profileViewModel = new ViewModelProvider(this, new ProfileViewModelFactory())
                .get(ProfileViewModel.class);

        _childLoginViewModel = new ViewModelProvider(this, new ChildLoginViewModelFactory())
                .get(ChildLoginViewModel.class);

        _loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        // With no cached profile no update or login starts; only the loading label and the error
        // observers are set up.
        UserProfileWrapper currentProfile = ((IOnDrawerSetup)requireActivity()).getCachedProfile();
        if (currentProfile != null)
        {
            _profileViewModel.onUpdateProfile(currentProfile.getCurrentProfile(),
                    Core.getInstance().getServices().achievementService());

            _profileViewModel.getUpdateProfileResult().observe(getViewLifecycleOwner(), done ->
            {
                // Null or FALSE content stops here, so the login waits for a successful profile
                // update.
                if (!Boolean.TRUE.equals(done.getContentIfNotHandled()))
                    return;

                // Child login sends profileId and username; the other path sends only username.
                if (isChildProfile)
                {
                    _childLoginViewModel.onChildLogin(profileId, username);
                    // LiveData hands its latest value to a new observer, so attaching it after
                    // starting the login still delivers the result.
                    _childLoginViewModel.childLoginResult().observe(getViewLifecycleOwner(), result ->
                    {
                        Log.d(TAG, "_childLoginViewModel() childLoginResult()");
                        handleLogin(result, view);
                    });
                }
                else
                {
                    _loginViewModel.onLogin(username);
                    _loginViewModel.loginResult().observe(getViewLifecycleOwner(), result ->
                    {
                        Log.d(TAG, "_loginViewModel() loginResult()");
                        handleLogin(result, view);
                    });
                }
            });
        }

        // The label is the loading text, a space and the username; a missing username shows as the
        // text null.
        String loadingLabel = getResources().getString(R.string.loadingProfileText);
        ((TextView)view.findViewById(R.id.loadingText)).setText(loadingLabel + " " + username);

        _profileViewModel.getError().observe(getViewLifecycleOwner(), e -> handleError(e.getContentIfNotHandled()));
        _childLoginViewModel.getError().observe(getViewLifecycleOwner(), e -> handleError(e.getContentIfNotHandled()));
        _loginViewModel.serviceError().observe(getViewLifecycleOwner(), e -> handleError(e.getContentIfNotHandled()));
    }

    private void handleError(ServiceError se)
    {
        // With a null ServiceError a generic message is logged instead of the exception.
        if (se != null)
        {
            Log.e(TAG, "#" + TAG + " #loadProfile #error: " + se.exception.getMessage(), se.exception);
        }
        else
        {
            Log.e(TAG, "#" + TAG + " #loadProfile #error: something happened while getting profile data");
        }

        // The toast and navigateUp run in both cases; the host activity must implement
        // ICustomActionBarActions.
        Toast.makeText(requireContext(), R.string.could_not_login_child_error, Toast.LENGTH_SHORT).show();
        ((ICustomActionBarActions)getActivity()).navigateUp();
    }

    @Override
    public void onResume()
    {
        // The host must implement both ICustomActionBarActions and ISlidingUpViewController for
        // these casts.
        super.onResume();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(username);
        ((ICustomActionBarActions)getActivity()).lockDrawer();
        ((ISlidingUpViewController)getActivity()).hideSlider();
    }

    private void handleLogin(EventData<LoginResult> result, View view)
    {
        // A null result or getSuccess() false adds a failure toast, but the steps after it run
        // either way.
        LoginResult loginResult = result.getContentIfNotHandled();

        if (loginResult == null || !loginResult.getSuccess())
        {
            Log.d(TAG, "Invalid child login");
            Toast.makeText(getContext(), "Could not login " + username, Toast.LENGTH_LONG).show();
        }

        // From here success and failure share one path: hide progress, rebuild the drawer with
        // null, unlock it and go home.
        view.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        // reset the drawer
        ((IOnDrawerSetup)requireActivity()).setupDrawer(null);
        ((ICustomActionBarActions)getActivity()).unlockDrawer();
        NavController controller = NavHostFragment.findNavController(this);
        controller.navigate(R.id.homeFragment, null);
    }
}
