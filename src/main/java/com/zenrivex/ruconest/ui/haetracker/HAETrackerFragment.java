/*
 * Shows a pull-to-refresh list of tracker entry summaries that can be narrowed to a date range,
 * and routes a tapped entry into the step-by-step entry screens. Picking a start or end date
 * stores the bound and asks SwellListViewModel to filter; the Clear button drops both bounds. The
 * view model's LiveData drives acceptTrackerEntries, which toggles the refresh spinner and hands
 * the list to TrackerSummaryAdapter. onPause stores the first visible row and unsubscribes the
 * view model. onResume then either reloads the full list or reapplies the filter, depending on
 * whether any bound is set.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.TrackerEntrySummary;
import com.zenrivex.ruconest.livedata.Resource;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;

import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * HAETrackerFragment
 *
 * This class renders a list of log entries.
 * It contains a date filter to filter historical log entries.
 *
 * Uses TrackerSummaryAdapter
 */
public class HAETrackerFragment extends BaseFragment
{
    private static final String TAG = "HAETrackerFragment";

    private SwellListViewModel _viewModel;
    private TrackerSummaryAdapter _summaryAdapter;
    /**
     * Filter bounds; a null bound leaves that side of the range open. When both are null, onResume
     * loads the whole list instead of filtering.
     */
    private LocalDateTime _startDate, _endDate;
    /**
     * First visible row captured in onPause and checked when the next successful result arrives.
     */
    private int _firstVisiblePosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_haetracker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "#onViewCreated()");

        //region Creates 2 EditText fields, start/end and opens a date picker when clicked.

        DatePickerDialog.OnDateSetListener startDateListener = (picker, year, month, dayOfMonth) -> {
            // DatePickerDialog months run from 0 to 11 while LocalDateTime months run from 1 to
            // 12, so a picked month of 2 becomes month value 3. The start bound is set to midnight
            // so the whole first day is included.
            _startDate = LocalDateTime.of(year, month + 1, dayOfMonth, 0, 0 ,0);
            ((EditText) view.findViewById(R.id.haeTrackerEditTextStartDate))
                    .setText(_startDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
            updateViewModel();
        };

        DatePickerDialog.OnDateSetListener endDateListener = (picker, year, month, dayOfMonth) -> {
            // The end bound is set to 23:59:59 so entries from any time on the last picked day
            // still fall inside the range.
            _endDate = LocalDateTime.of(year, month + 1, dayOfMonth, 23, 59 ,59);
            ((EditText) view.findViewById(R.id.haeTrackerEditTextEndDate))
                    .setText(_endDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
            updateViewModel();
        };

        EditText startDateEditText = view.findViewById(R.id.haeTrackerEditTextStartDate);
        EditText endDateEditText = view.findViewById(R.id.haeTrackerEditTextEndDate);

        // The dialog opens on the current start bound, or today if none is set. Subtracting 1 from
        // the month converts back to the picker's 0-based months.
        startDateEditText.setOnClickListener(clickedView -> {
            DatePickerDialog dialog = new DatePickerDialog(
                    requireContext(),
                    R.style.DatePickerTheme,
                    startDateListener,
                    (_startDate == null ? LocalDateTime.now() : _startDate).getYear(),
                    (_startDate == null ? LocalDateTime.now() : _startDate).getMonthValue() - 1,
                    (_startDate == null ? LocalDateTime.now() : _startDate).getDayOfMonth());
            dialog.show();
        });

        // Opens on the end bound or today, with the same 0-based month conversion as the start
        // picker.
        endDateEditText.setOnClickListener(clickedView -> {
            DatePickerDialog dialog = new DatePickerDialog(
                    requireContext(),
                    R.style.DatePickerTheme,
                    endDateListener,
                    (_endDate == null ? LocalDateTime.now() : _endDate).getYear(),
                    (_endDate == null ? LocalDateTime.now() : _endDate).getMonthValue() - 1,
                    (_endDate == null ? LocalDateTime.now() : _endDate).getDayOfMonth());
            dialog.show();
        });

        //endregion

        //region Clear button, resets the date filter.

        view.findViewById(R.id.haeTrackerButtonClear).setOnClickListener(clickedView -> {
            // Clearing empties the text and both bounds together, so the next onResume takes the
            // unfiltered load path.
            startDateEditText.setText("");
            endDateEditText.setText("");
            _startDate = null;
            _endDate = null;
            _viewModel.filterTrackerSummary(null, null);
        });

        //endregion

        //region ViewModel Setup

        TrackerViewModelFactory viewModelFactory = new TrackerViewModelFactory();
        // The view model is scoped to this fragment, and the observer is tied to the view
        // lifecycle so it stops when the view is destroyed.
        _viewModel = new ViewModelProvider(this, viewModelFactory).get(SwellListViewModel.class);
        _viewModel.trackerList().observe(getViewLifecycleOwner(), this::acceptTrackerEntries);

        //endregion

        //region Log/Trends Buttons

        view.findViewById(R.id.btnLog).setOnClickListener(clickedView -> {
            NavController navController = NavHostFragment.findNavController(HAETrackerFragment.this);
            // Navigates to the entry graph destination without arguments, so the graph gets the
            // defaults from HAETrackerFragmentDirections: entry id 0 and step SWELL_NONE.
            navController.navigate(R.id.swellStep_graph);
        });

        view.findViewById(R.id.btnTrends).setOnClickListener(clickedView -> {
            NavController navController = NavHostFragment.findNavController(HAETrackerFragment.this);
            navController.navigate(R.id.trendsFragment);
        });

        //endregion

        // The SwipeRefreshLayout Code
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.d(TAG, "#SwipeRefreshAdapter.onRefresh()");
            // Pull-to-refresh calls the unfiltered load even while date bounds are set. The
            // spinner is cleared only when a SUCCESS result arrives.
            _viewModel.loadTrackerSummary();
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Set up the clickEvent handler and ListAdapter.
        _summaryAdapter = new TrackerSummaryAdapter(summary -> {

            // A draft offers two choices: Edit resumes it at its saved step, and Delete removes it
            // through the view model without leaving this screen.
            if (summary.isDraft)
            {
                // isDraft == true.
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.draft_edit_dialog)
                        .setCancelable(true)
                        .setPositiveButton(R.string.edit, (dialogInterface, which) -> {
                            navigateToDraftStep(summary);
                            dialogInterface.dismiss();
                        })
                        .setNegativeButton(R.string.delete,(dialogInterface, which)-> _viewModel.deleteDraftEntry(summary))
                        .show();
            }
            else
            {
                // isDraft == false.
                NavController controller = NavHostFragment.findNavController(this);
                // Only the entry id is set here, so the initial step falls back to SWELL_NONE when
                // the arguments bundle is built.
                HAETrackerFragmentDirections.ActionHAETrackerToSwellStepGraph directions = HAETrackerFragmentDirections.actionHAETrackerToSwellStepGraph();
                directions.setOpenEntryWithId(summary.id);
                controller.navigate(directions);
            }
        });

        RecyclerView summaryList = view.findViewById(R.id.summaryList);
        // This list is found through the activity rather than through this fragment's view, so the
        // margin change applies to the first view with that id in the activity's hierarchy.
        RecyclerView activitySummaryList = requireActivity().findViewById(R.id.summaryList);

        // Setup Margin for summary list to enable slider view.
        ViewGroup.LayoutParams layoutParams = activitySummaryList.getLayoutParams();
        // Because of its declared type, the params go through the ViewGroup.LayoutParams copy
        // constructor, which carries over only width and height. The bottom margin is therefore
        // the only margin set.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        // The bottom margin equals the slider height, so the last rows are not hidden under the
        // sliding-up panel.
        marginLayoutParams.bottomMargin = ((ISlidingUpViewController)requireActivity()).getSliderHeight();
        activitySummaryList.setLayoutParams(marginLayoutParams);

        // Set up the RecyclerView to use the Adapter created above.
        summaryList.setHasFixedSize(true);
        summaryList.setAdapter(_summaryAdapter);

        // This layout is vertical, so use that here.
        summaryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    // This method is called by the event observer.
    private void acceptTrackerEntries(Resource<List<TrackerEntrySummary>> val) {
        // LOADING shows the spinner. SUCCESS hides it and submits the list. ERROR only logs the
        // message, so the spinner stays in whatever state it was in.
        switch (val.status) {
            case LOADING:
                Log.d(TAG, "#trackerList.Observe(): LOADING");
                ((SwipeRefreshLayout) requireView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
                break;
            case SUCCESS:
                Log.d(TAG, "Loading Success!");
                ((SwipeRefreshLayout) requireView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
                _summaryAdapter.submitList(val.data);
                // A scroll happens only when the saved position is exactly 0, and then it goes to
                // the top. Any other saved position, including -1 from an empty list, leaves the
                // list's own scroll state as it is.
                if(_firstVisiblePosition == 0) {
                    RecyclerView recyclerView = HAETrackerFragment.this.requireView().findViewById(R.id.summaryList);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPosition(_firstVisiblePosition);
                }
                break;
            case ERROR:
                Log.e(TAG, !TextUtils.isEmpty(val.message) ? val.message : "Unspecified Error");
                break;
        }
    }

    private void navigateToDraftStep(@NonNull TrackerEntrySummary summary) {
        // lastStep is used as an index into the enum's declaration order; for example, lastStep 3
        // gives SWELL_SEVERITY. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        LogASwellFragment.Step step = LogASwellFragment.Step.values()[summary.lastStep];
        HAETrackerFragmentDirections.ActionHAETrackerToSwellStepGraph directions = HAETrackerFragmentDirections.actionHAETrackerToSwellStepGraph();
        directions.setInitialStep(step);
        directions.setOpenEntryWithId(summary.id);
        NavHostFragment.findNavController(HAETrackerFragment.this).navigate(directions);
    }

    /**
     * Sends the current bounds even when one of them is still null, so picking only a start date
     * filters with an open end.
     */
    private void updateViewModel() { _viewModel.filterTrackerSummary(_startDate, _endDate); }

    @Override
    public void onPause() {
        RecyclerView recyclerView = HAETrackerFragment.this.requireView().findViewById(R.id.summaryList);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no row is
        // visible.
        _firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        Log.d(TAG, "First visible position: " + _firstVisiblePosition);
        super.onPause();
        // Unsubscribing happens on every pause, so onResume must trigger a load or a filter again
        // to get fresh data.
        _viewModel.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ISlidingUpViewController)getActivity()).showSlider();
        // Reapplies a saved date filter after returning to the screen; with no bounds it reloads
        // everything.
        if (_startDate == null && _endDate == null)
            _viewModel.loadTrackerSummary();
        else
            updateViewModel();

        ICustomActionBarActions customActionBarActions = (ICustomActionBarActions) getActivity();
        customActionBarActions.setActionBarTitle(getString(R.string.menu_tracker));
    }

    interface OnItemClickListener {
        void onItemClicked(TrackerEntrySummary summary);
    }
}
