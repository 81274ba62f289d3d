/*
 * Shows the home screen: it wires two navigation buttons, starts an achievement sync and reacts to
 * the events the view model publishes. A finished sync, successful or not, triggers a profile
 * load. That profile can set the quote image and background colour, and it is handed to the host
 * activity to build the drawer. Observers follow the view lifecycle, and the view model's
 * subscriptions are cleared when the view is destroyed while the view model itself outlives the
 * view.
 */
package com.zenrivex.ruconest.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.IOnDrawerSetup;

import io.reactivex.disposables.CompositeDisposable;

public class HomeFragment extends BaseFragment
{
    private HomeViewModel _viewModel;
    private static final String TAG = "HomeFragment";
    private CompositeDisposable _disposable = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        Log.d(TAG, "#onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        HomeViewModelFactory factory = new HomeViewModelFactory();
        // Scoped to this fragment, so the same HomeViewModel and its stored LiveData values
        // survive view recreation; the factory supplies its services.
        _viewModel = new ViewModelProvider(this, factory).get(HomeViewModel.class);

        NavController navController = NavHostFragment.findNavController(this);

        view.findViewById(R.id.btnSwell)
                .setOnClickListener(v -> navController.navigate(R.id.action_homeFragment_to_logASwell1));

        view.findViewById(R.id.btnVideo)
                .setOnClickListener(v -> navController.navigate(R.id.videoLibraryFragment2));

        // Started before the observers are attached; LiveData hands its latest value to a new
        // observer, so the sync result is still delivered.
        _viewModel.onLoadAchievement();

        _viewModel.quote().observe(getViewLifecycleOwner(), quote -> {
            Log.d(TAG, "#onResume().quote().observe()");
            Context context = getView().findViewById(R.id.fragmentHomeImageViewQuotes).getContext();
            // getIdentifier returns 0 when no drawable is named quote.imageName.
            int id = context.getResources().getIdentifier(quote.imageName,
                    "drawable", context.getPackageName());

            ((ImageView) getView().findViewById(R.id.fragmentHomeImageViewQuotes)).setImageResource(id);
            // Color.parseColor throws IllegalArgumentException unless quote.color is a form it
            // accepts, such as #RRGGBB or #AARRGGBB.
            getView().findViewById(R.id.constraintLayout).setBackgroundColor(Color.parseColor(quote.color));
        });

        _viewModel.profileReceived().observe(getViewLifecycleOwner(), userProfileWrapperEventData -> {
            UserProfileWrapper profile = userProfileWrapperEventData.getContentIfNotHandled();
            // The host activity must implement IOnDrawerSetup, or this cast throws
            // ClassCastException.
            if (profile != null)
            {
                ((IOnDrawerSetup)requireActivity()).setupDrawer(profile);
            }
        });

        _viewModel.achievementSyncResult().observe(getViewLifecycleOwner(), complete -> {
            // Only the handled flag is checked and the true/false outcome is never read, so a
            // failed sync (EventData(false)) still loads the profile with isForcedReload false.
            if (!complete.hasBeenHandled())
            {
                _viewModel.onLoadProfile(false);
            }
        });

        _viewModel.error().observe(getViewLifecycleOwner(), error -> {
            if (!error.hasBeenHandled())
            {
                // onLoadProfile fills this message from the exception's getMessage(), so it can be
                // null.
                String msg = error.getContentIfNotHandled().message;
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "#onResume()");
        // The host activity must implement ICustomActionBarActions, or the casts below throw.
        super.onResume();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle("Home");
        ((ICustomActionBarActions)getActivity()).showDrawerIndicator();
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "#onPause():");
        super.onPause();
    }

    /**
     * The quote and error observers are removed here along with the rest of the view's
     * observers. In-flight requests are cancelled.
     */
    @Override
    public void onDestroyView()
    {
        _viewModel.quote().removeObservers(getViewLifecycleOwner());
        _viewModel.error().removeObservers(getViewLifecycleOwner());
        // The view model is kept, so a recreated view can start new loads through it.
        _viewModel.unSubscribe();
        _disposable.clear();
        super.onDestroyView();
    }
}
