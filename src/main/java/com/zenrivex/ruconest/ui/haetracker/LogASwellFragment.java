/*
 * Hosts the multi-step entry form as a ViewPager of child pages, with Next/Prev buttons and a page
 * indicator. It uses a TrackerViewModel scoped to the entry navigation graph, so every screen in
 * that graph works on the same entry. From its arguments it either loads an existing entry or
 * starts paging at once. A loaded entry that is not a draft redirects to the summary screen. The
 * pages talk back through ISwellViewManager: they enable or disable the buttons and install the
 * listener that the buttons call.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.livedata.Resource;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.ButtonMain;
import com.zenrivex.ruconest.widget.CirclePageIndicator;

public class LogASwellFragment extends BaseFragment implements ISwellViewManager {

    private static final String TAG = "LogASwellFragment";
    /**
     * Receives Next/Prev presses. It starts as a plain OnNavigateEventListener, and the current
     * page replaces it through setOnNavigateListener.
     */
    private OnNavigateEventListener _currentNavListener;

    private ButtonMain _btnPrev, _btnNext;
    private ViewPager _pager;
    private PagerAdapter _pagerAdapter;

    private TrackerViewModel _viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ICustomActionBarActions actionBar = (ICustomActionBarActions) requireActivity();
        // A system back press calls navigateUp directly and never shows the warning dialog that
        // the toolbar Up handler can show.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                actionBar.navigateUp();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG,"onCreateView");

        View view = inflater.inflate(R.layout.fragment_log_aswell1, container, false);

        final NavController navController = NavHostFragment.findNavController(this);

        // The view model store belongs to the entry graph's back stack entry, so fragments inside
        // that graph share one TrackerViewModel, and it is cleared when the graph is popped.
        ViewModelStoreOwner entry = navController.getViewModelStoreOwner(R.id.swellStep_graph);

        TrackerViewModelFactory viewModelFactory = new TrackerViewModelFactory();
        _viewModel = new ViewModelProvider(entry.getViewModelStore(), viewModelFactory).get(TrackerViewModel.class);

        final ICustomActionBarActions actionBar = (ICustomActionBarActions) requireActivity();
        // Toolbar Up either leaves at once or first asks for confirmation, depending on the stored
        // preference.
        actionBar.setOnUpActionHandler(() -> {
            final boolean showWarning =
                    Core.getInstance().getServices().localStorageService().getShouldShowSwellUpNavWarning();
            if (!showWarning)
                actionBar.navigateUp();
            else {
                final View dialogView = View.inflate(getContext(), R.layout.dialog_checkbox, null);
                final CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
                // Ticking "don't show again" stores false, so the next Up press skips the dialog.
                // The preference changes as the box is toggled, even if the dialog is then
                // cancelled.
                checkBox.setOnCheckedChangeListener((view1, isChecked) -> {
                    Core.getInstance().getServices().localStorageService()
                            .setShouldShowSwellUpNavWarning(!isChecked);
                });
                checkBox.setText(R.string.dont_show_again);
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                                        .setMessage(R.string.swell_up_navigate_warning)
                                        .setPositiveButton(R.string.ok, (dialog1, which) -> {
                                            actionBar.navigateUp();
                                        })
                                        .setNegativeButton(R.string.cancel, (dialog1, which) -> {
                                            dialog1.dismiss();
                                        })
                                        .setView(dialogView)
                                        .create();
                dialog.show();
            }
        });

        // The arguments come from HAETrackerFragmentDirections or the graph defaults. An id of 0
        // means a new entry.
        long openEntryWithId = LogASwellFragmentArgs.fromBundle(getArguments()).getOpenEntryWithId();
        final Step initialStep = LogASwellFragmentArgs.fromBundle(getArguments()).getInitialStep();
        //region Open Entry with ID
        if(openEntryWithId != 0){
            // The id is narrowed to int for both the log and the load call, so ids beyond the int
            // range wrap around.
            Log.d(TAG,"OpeningWithId: "+ (int) openEntryWithId);
            _viewModel.loadEntryWithId((int) openEntryWithId, entry1 -> {
                // The pager is built only inside the load callback, so buttons and pages for an
                // existing entry appear after the entry has loaded.
                if(!entry1.getIsDraft())
                {
                    navController.navigate(R.id.swellSummaryFragment);
                }
                else {
                    // SWELL_NONE has value -1, which is not a page index, so it is replaced with
                    // the first step.
                    setupPagerAdapter(navController, (initialStep == Step.SWELL_NONE) ? Step.SWELL_WHEN : initialStep, view);
                }
            });
        }
        else {
            setupPagerAdapter(navController, (initialStep == Step.SWELL_NONE) ? Step.SWELL_WHEN : initialStep, view);
        }
        //endregion

        return view;
    }

    private void setupPagerAdapter(NavController navController, final Step initialStep, View view) {

        // Instantiate a PagerAdapter. Make sure it is a nested fragment.
        _pagerAdapter = new PagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, navController);

        final ViewPager.OnPageChangeListener pageChangeViewListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "#onPageSelected()");
                // The View Manager implementation of this event will enable/disable the Next/Prev UI elements.
                // The implementation of this event will change when we navigate between pages.
                _pagerAdapter.getRegisteredFragment(position).setSwellViewManager(LogASwellFragment.this);
            }
        };

        _pager = view.findViewById(R.id.pager);
        _pager.setAdapter(_pagerAdapter);
        CirclePageIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(_pager);
        indicator.setClickable(false);
        indicator.setIgnoreSwipe(true);

        // Populate the ViewPager and add a Page Change Listener
        _pager.setCurrentItem(initialStep.getValue());
        // The page-change listener is added only afterwards, so setCurrentItem above never reaches
        // it. The posted call runs it for the first page on a later pass, once the pager has had a
        // chance to create that page.
        _pager.post(() -> {
            pageChangeViewListener.onPageSelected(initialStep.getValue());
        });
        _pager.addOnPageChangeListener(pageChangeViewListener);

        _currentNavListener = new OnNavigateEventListener();

        _btnNext = view.findViewById(R.id.btnNext);
        _btnNext.setOnClickListener(_v -> {

            // Tells the fragment to remove the data observer.
            _pagerAdapter.getRegisteredFragment(_pager.getCurrentItem()).removeNavigationObservers();

            // Make sure there is an entry to move along.
            Resource<TrackerEntry> entry = _viewModel.entry().getValue();
            // Navigation is refused while the shared view model holds no loaded entry, for example
            // while a load is still running.
            if (entry == null || entry.data == null) {
                Log.e(TAG, "Missing entry!");
                return;
            }

            // Calls whichever listener the current page installed last, or the default one if none
            // was set.
            _currentNavListener.onNext(_pager);
        });

        _btnPrev = view.findViewById(R.id.btnPrev);
        _btnPrev.setOnClickListener(v -> {
            // Tells the fragment to remove the data observer.
            _pagerAdapter.getRegisteredFragment(_pager.getCurrentItem()).removeNavigationObservers();

            // Make sure there is an entry to move along.
            Resource<TrackerEntry> entry = _viewModel.entry().getValue();
            if (entry == null || entry.data == null) {
                Log.e(TAG, "Missing entry!");
                return;
            }

            _currentNavListener.onPrev(_pager);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        ICustomActionBarActions customActionBarActions = (ICustomActionBarActions) requireActivity();
        customActionBarActions.setActionBarTitle(getString(R.string.log_a_swell));
        customActionBarActions.showDrawerIndicator();
        ((ISlidingUpViewController)requireActivity()).showSlider();
    }

    @Override
    public void onChangeValidated(boolean validateNext, boolean validateBack) {
        // The buttons stay null until setupPagerAdapter finds them, which for an existing entry
        // happens only after the load finishes, so calls made earlier are ignored.
        if (_btnPrev != null) {
            _btnPrev.setEnabled(validateBack);
        }
        if (_btnNext != null) {
            _btnNext.setEnabled(validateNext);
        }
    }

    @Override
    public void onChangeValidated(boolean validate) {
        // The one-argument form sets only Next and always leaves Prev enabled.
        onChangeValidated(validate, true);
    }

    @Override
    public void setOnNavigateListener(OnNavigateEventListener listener) {
        Log.d(TAG, "setOnNavigateListener");
        _currentNavListener = listener;
    }

    /**
     * Form steps whose values are their page positions in the pager. SWELL_NONE (-1) marks that no
     * step was given and is mapped to SWELL_WHEN before paging.
     */
    enum Step {
        SWELL_WHEN(0),
        SWELL_WHERE(1),
        SWELL_WARNING(2),
        SWELL_SEVERITY(3),
        SWELL_TRIGGERS(4),
        SWELL_TIME_UNTIL_TREATMENT(5),
        SWELL_MEDICATION_FIRST(6),
        SWELL_MEDICATION_OTHERS(7),
        SWELL_PHOTOS(8),
        SWELL_NONE(-1);
        private final int id;

        Step(int value) {
            this.id = value;
        }

        public int getValue() {
            return id;
        }
    }
}
