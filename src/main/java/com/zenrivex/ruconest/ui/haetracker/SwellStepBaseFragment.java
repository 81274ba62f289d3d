package com.zenrivex.ruconest.ui.haetracker;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.R;

/**
 * Base for the swell step screens. Steps built with the same store share one TrackerViewModel, so
 * what one step records is visible to the others.
 */
public abstract class SwellStepBaseFragment extends Fragment {
    protected static final String TAG = "SwellStepBaseFragment";
    /**
     * The View Model.
     */
    TrackerViewModel _viewModel;

    /**
     * The View Model store, used in construction.
     */
    private ViewModelStore _viewModelStore;

    /**
     * The navigation controller.
     */
    NavController _navController;

    /**
     * The interface for managing interactions with the hosting activity.
     */
    ISwellViewManager _swellViewManager;

    /**
     * Empty constructor for view creation reflection.
     */
    public SwellStepBaseFragment() {
    }

    /**
     * Default constructor.
     * @param viewModelStore The view model store the {@link TrackerViewModel} is retrieved from.
     */
    SwellStepBaseFragment(final ViewModelStore viewModelStore) {
        // This store decides which TrackerViewModel instance is used. The empty constructor leaves
        // it unset, and onViewCreated then takes the swellStep_graph store, as PagerAdapter does.
        _viewModelStore = viewModelStore;
    }

    /**
     * Default constructor.
     * @param viewModelStore The view model store the {@link TrackerViewModel} is retrieved from.
     * @param navController  The navigation controller.
     */
    SwellStepBaseFragment(final ViewModelStore viewModelStore, final NavController navController) {
        this(viewModelStore);
        _navController = navController;
    }

    /**
     * Performs bindings with the parent fragment and view.
     *
     * - Loads the TrackerViewModel from the view model store.
     *
     * @param view               The view being loaded.
     * @param savedInstanceState Any state saved from the parent fragment.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (_viewModelStore == null) {
            // A page that the system recreated came through the empty constructor.
            _navController = NavHostFragment.findNavController(this);
            _viewModelStore = _navController.getViewModelStoreOwner(R.id.swellStep_graph).getViewModelStore();
        }

        // ViewModelProvider returns the instance already held in the store for this class,
        // creating it only the first time.
        _viewModel = new ViewModelProvider(_viewModelStore, new TrackerViewModelFactory()).get(TrackerViewModel.class);
    }

    /**
     * Sets the Swell View Manager for this view and registers the callback for navigation actions.
     *
     * @param swellViewManager The {@link ISwellViewManager} interface, which should be the implementing {@link androidx.fragment.app.FragmentActivity}
     */
    final void setSwellViewManager(final ISwellViewManager swellViewManager) {
        _swellViewManager = swellViewManager;
        // The hook runs right after the field is set, so overrides can rely on _swellViewManager
        // being non-null.
        postSwellViewManagerRegistration();
    }

    /**
     * Called after the view manager is registered. Any use-case specific events requiring the manager should
     * be set here.
     */
    protected void postSwellViewManagerRegistration() {
        // By default the manager's navigation events are routed to this fragment's NavController.
        // An override replaces this unless it calls super.
        _swellViewManager.setOnNavigateListener(new OnNavigateEventListener(_navController));
    }

    /**
     * Remove the navigation observers which are objecting to navigation back from the following fragment.
     */
    public void removeNavigationObservers() {
        // Noop
    }
}
