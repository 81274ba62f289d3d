/*
 * Shows a trend summary for a chosen period and lets the user request an emailed PDF report. The
 * summary is a pie chart of counts per body location plus severity, untreated and per-treatment
 * figures. The period buttons and the custom start/end date pickers call onFilter on
 * TrendsViewModel. The view model publishes a TrendReport through trendReport(), which
 * populateAnalytics draws. The PDF button is disabled when pressed and re-enabled by whichever of
 * the success, empty or error streams fires next, and each of those streams also shows a dialog.
 * The picked custom dates live in _startDate and _endDate, which both the date listeners and
 * toggleCustomDateRangeVisibility reset.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.zenrivex.ruconest.Locations;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.ITrendService;
import com.zenrivex.ruconest.data.model.TrendReport;
import com.zenrivex.ruconest.livedata.EventData;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class TrendsFragment extends BaseFragment {

    private static final String TAG = "TrendsFragment";
    private TrendsViewModel _viewModel;
    /**
     * Custom range bounds, null until picked. The start is midnight of its day and the end is
     * 23:59:59 of its day, so a one-day range still covers that whole day.
     */
    LocalDateTime _startDate, _endDate;

    @Override
    public void onResume() {
        // Runs on every resume, not just once, so the title is set again when the user comes back
        // to this screen. The host activity must implement ICustomActionBarActions or the cast
        // throws.
        super.onResume();
        ((ICustomActionBarActions) requireActivity()).setActionBarTitle(
                getString(R.string.my_swell_trends)
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        TrackerViewModelFactory trackerViewModelFactory = new TrackerViewModelFactory();
        // Scoped to this fragment, so the view model and its last report outlive configuration
        // changes but not the fragment. A factory is needed because TrendsViewModel has no
        // no-argument constructor.
        _viewModel = new ViewModelProvider(this, trackerViewModelFactory).get(TrendsViewModel.class);
        return inflater.inflate(R.layout.fragment_trends, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The starting state matches the 30-day button: it is highlighted and the one-month report
        // is requested before the observer is attached. LiveData still hands the latest value to
        // the observer once it becomes active.
        setEnabledButton(R.id.trendsFragmentButton30Days);
        _viewModel.onFilter(ITrendService.TimeSpan.ONE_MONTH);

        _viewModel.trendReport().observe(getViewLifecycleOwner(), this::populateAnalytics);

        // Each fixed-period button takes the same three steps. It highlights itself, hides and
        // clears the custom date fields, then requests its span.
        view.findViewById(R.id.trendsFragmentButton6Months)
                .setOnClickListener((clicked) -> {
                    setEnabledButton(clicked.getId());
                    toggleCustomDateRangeVisibility(view, View.GONE);
                    _viewModel.onFilter(ITrendService.TimeSpan.SIX_MONTH);
                });
        view.findViewById(R.id.trendsFragmentButton12months)
                .setOnClickListener((clicked) -> {
                    setEnabledButton(clicked.getId());
                    toggleCustomDateRangeVisibility(view, View.GONE);
                    _viewModel.onFilter(ITrendService.TimeSpan.ONE_YEAR);
                });
        view.findViewById(R.id.trendsFragmentButton3Months)
                .setOnClickListener((clicked) -> {
                    setEnabledButton(clicked.getId());
                    toggleCustomDateRangeVisibility(view, View.GONE);
                    _viewModel.onFilter(ITrendService.TimeSpan.THREE_MONTH);
                });
        view.findViewById(R.id.trendsFragmentButton30Days)
                .setOnClickListener((clicked) -> {
                    setEnabledButton(clicked.getId());
                    toggleCustomDateRangeVisibility(view, View.GONE);
                    _viewModel.onFilter(ITrendService.TimeSpan.ONE_MONTH);
                });
        view.findViewById(R.id.trendsFragmentButton18Months)
                .setOnClickListener((clicked) -> {
                    setEnabledButton(clicked.getId());
                    toggleCustomDateRangeVisibility(view, View.GONE);
                    _viewModel.onFilter(ITrendService.TimeSpan.EIGHTEEN_MONTHS);
                });
        view.findViewById(R.id.trendsFragmentButton24Months)
                .setOnClickListener((clicked) -> {
                    setEnabledButton(clicked.getId());
                    toggleCustomDateRangeVisibility(view, View.GONE);
                    _viewModel.onFilter(ITrendService.TimeSpan.TWENTY_FOUR_MONTHS);
                });
        view.findViewById(R.id.trendsFragmentButtonAllTime)
                .setOnClickListener((clicked) -> {
                    setEnabledButton(clicked.getId());
                    toggleCustomDateRangeVisibility(view, View.GONE);
                    _viewModel.onFilter(ITrendService.TimeSpan.ALL);
                });
        view.findViewById(R.id.trendsFragmentCustomRange)
                .setOnClickListener((clicked) -> {
                    setEnabledButton(clicked.getId());
                    toggleCustomDateRangeVisibility(view, View.VISIBLE);
                    // The date fields are shown. With CUSTOM_RANGE the view model publishes a
                    // report built from an empty list instead of querying, so the previous figures
                    // are replaced until both dates are picked.
                    _viewModel.onFilter(ITrendService.TimeSpan.CUSTOM_RANGE);
                });

        view.findViewById(R.id.trendsFragmentButtonPdf).setOnClickListener((ignored) -> doPdfEmail());

        EditText startDateText = view.findViewById(R.id.swellTrendsStartDate);
        EditText endDateText = view.findViewById(R.id.swellTrendsEndDate);

        DatePickerDialog.OnDateSetListener startDateListener = (v, year, month, d) ->
        {
            // DatePickerDialog months are 0-based while LocalDateTime expects 1 to 12, hence month
            // + 1; picking March gives month 2, stored as 3. A new start clears the end, so the
            // range has to be completed again in order.
            _startDate = LocalDateTime.of(year, month + 1, d, 0, 0, 0);

            startDateText.setText(_startDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
            endDateText.setText("");
            _endDate = null;
        };

        DatePickerDialog.OnDateSetListener endDateListener = (v, year, month, d) ->
        {
            // An end date can't be accepted until a start date exists.
            if (_startDate == null) {
                Toast.makeText(requireContext(), R.string.select_start_date, Toast.LENGTH_SHORT).show();
                return;
            }

            // Set to the last second of the day so the picked end day is included in the query.
            _endDate = LocalDateTime.of(year, month + 1, d, 23, 59, 59);

            // A same-day range passes, since 00:00:00 is not after 23:59:59 of that day. A
            // reversed range clears the start field and value, and no query is made.
            if (_endDate.isBefore(_startDate)) {
                Toast.makeText(requireContext(), R.string.end_date_before_start_date, Toast.LENGTH_SHORT).show();
                startDateText.setText("");
                _startDate = null;
                return;
            }

            endDateText.setText(_endDate.format(
                    DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));

            // Only a complete, ordered range reaches the view model.
            _viewModel.onFilter(_startDate, _endDate);
        };

        startDateText.setOnClickListener((ignored) -> {
            // The dialog opens at the stored start, or today if none, and converts back to the
            // dialog's 0-based month.
            DatePickerDialog dialog = new DatePickerDialog(
                    requireContext(), R.style.DatePickerTheme, startDateListener,
                    (_startDate == null ? LocalDateTime.now() : _startDate).getYear(),
                    (_startDate == null ? LocalDateTime.now() : _startDate).getMonthValue() - 1,
                    (_startDate == null ? LocalDateTime.now() : _startDate).getDayOfMonth()
            );
            dialog.show();
        });
        endDateText.setOnClickListener((ignored) -> {
            // Same as the start picker, opening at the stored end or today.
            DatePickerDialog dialog = new DatePickerDialog(
                    requireContext(), R.style.DatePickerTheme, endDateListener,
                    (_endDate == null ? LocalDateTime.now() : _endDate).getYear(),
                    (_endDate == null ? LocalDateTime.now() : _endDate).getMonthValue() - 1,
                    (_endDate == null ? LocalDateTime.now() : _endDate).getDayOfMonth()
            );
            dialog.show();
        });

        _viewModel.reportResults().observe(
                getViewLifecycleOwner(),
                (EventData<Boolean> data) -> {
                    // The button is re-enabled before the handled check. So an event that LiveData
                    // delivers again after the view is recreated still leaves the button usable,
                    // without repeating the dialog.
                    requireView().findViewById(R.id.trendsFragmentButtonPdf)
                            .setEnabled(true);
                    if (data.hasBeenHandled()) {
                        return;
                    }
                    // Called for its effect on the event; the Boolean content is not used.
                    data.getContentIfNotHandled();
                    new AlertDialog.Builder(requireContext())
                            .setNeutralButton(R.string.ok, (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            })
                            .setCancelable(false)
                            .setMessage(getString(R.string.trend_success)).show();
                }
        );
        _viewModel.reportEmpty().observe(
                getViewLifecycleOwner(),
                (EventData<Boolean> data) -> {
                    // Same pattern as the success observer, but with the no-entries message.
                    requireView().findViewById(R.id.trendsFragmentButtonPdf)
                            .setEnabled(true);
                    if (data.hasBeenHandled()) {
                        return;
                    }
                    data.getContentIfNotHandled();
                    new AlertDialog.Builder(requireContext())
                            .setNeutralButton(R.string.ok, (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            })
                            .setCancelable(false)
                            .setMessage(getString(R.string.trend_no_entries)).show();
                }
        );

        _viewModel.reportError().observe(
                getViewLifecycleOwner(),
                (EventData<TrendsViewModel.ERROR_TYPE> data) -> {
                    Log.e(TAG, "ERROR");
                    requireView().findViewById(R.id.trendsFragmentButtonPdf)
                            .setEnabled(true);
                    if (data.hasBeenHandled()) {
                        return;
                    }

                    TrendsViewModel.ERROR_TYPE errorType = data.getContentIfNotHandled();
                    // NETWORK selects the connectivity message; any other type, including OTHER,
                    // gets the general message.
                    String message = errorType == TrendsViewModel.ERROR_TYPE.NETWORK
                            ? getString(R.string.trend_connectivity_error)
                            : getString(R.string.general_error);

                    new AlertDialog.Builder(requireContext())
                            .setNeutralButton(R.string.ok, (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            })
                            .setCancelable(false)
                            .setMessage(message).show();
                }
        );
    }

    private void doPdfEmail() {
        // Disabled so the request can't be repeated while one is pending. Each outcome branch in
        // onTrendsEmail publishes to one of the three streams observed in onViewCreated, and each
        // of those re-enables the button.
        requireView()
                .findViewById(R.id.trendsFragmentButtonPdf)
                .setEnabled(false);
        _viewModel.onTrendsEmail();
    }

    private void populateAnalytics(TrendReport trendReport) {
        View currentView = getView();
        // Fails fast if a report arrives with no view. The observer is bound to the view
        // lifecycle, so a view is expected here.
        Objects.requireNonNull(currentView);
        Log.d(TAG, "REPORT!");
        Log.d(TAG, trendReport.toString());

        PieChart chart = currentView.findViewById(R.id.pieChart);
        populatePieChart(chart, LegendPosition.bottom, trendReport, 14);
        // Redraws the chart with the data that populatePieChart just set.
        chart.invalidate();

        ((TextView) getView().findViewById(R.id.trendsFragmentValueSeverity))
                .setText(String.format(Locale.ENGLISH, "%.2f", trendReport.averageSeverity()));

        ((TextView) getView().findViewById(R.id.trendsFragmentValueUntreated))
                .setText(String.valueOf(trendReport.untreatedSwells()));

        ((TextView) getView().findViewById(R.id.trendsFragmentValueRuconestTreated))
                .setText(String.valueOf(trendReport.ruconestTreatedRequiringAdditional()));
        ((TextView) getView().findViewById(R.id.trendsFragmentValueFirazyr))
                .setText(String.valueOf(trendReport.firazyrTreatedRequiringAdditional()));
        ((TextView) getView().findViewById(R.id.trendsFragmentValueKalbitor))
                .setText(String.valueOf(trendReport.kalbitorTreatedRequiringAdditional()));
        ((TextView) getView().findViewById(R.id.trendsFragmentTextValueBerinert))
                .setText(String.valueOf(trendReport.berinertTreatedRequiringAdditional()));
        ((TextView) getView().findViewById(R.id.trendsFragmentTextValueIcatibant))
                .setText(String.valueOf(trendReport.icatibantTreatedRequiringAdditional()));

        ((TextView) getView().findViewById(R.id.trendsFragmentTextRuconestTreated))
                .setText(Html.fromHtml(getString(R.string.number_of_ruconest_treated), 0));
        ((TextView) getView().findViewById(R.id.trendsFragmentTextFirazyrTreated))
                .setText(Html.fromHtml(getString(R.string.number_of_firazyr_treated), 0));

        ((TextView) getView().findViewById(R.id.trendsFragmentTextKalbitor))
                .setText(Html.fromHtml(getString(R.string.number_of_kalbitor_treated), 0));

        ((TextView) getView().findViewById(R.id.trendsFragmentTextBerinert))
                .setText(Html.fromHtml(getString(R.string.number_of_berinert_treated), 0));

        ((TextView) getView().findViewById(R.id.trendsFragmentTextIcatibant))
                .setText(Html.fromHtml(getString(R.string.number_of_icatibant_treated), 0));

        // Shown rounded to whole minutes with English formatting, so 42.6 becomes "43 minutes".
        // The severity above uses the same locale with two decimals, so both always use a point as
        // the decimal separator.
        double minutes = trendReport.avgTimePassedBeforeTreatment();
        ((TextView) getView().findViewById(R.id.trendsFragmentTextValueAvgTimeToTreat))
                .setText(
                        String.format(Locale.ENGLISH, "%.0f", minutes)
                                + " minutes"
                );
    }

    /**
     * Builds one slice per entry of locationCounts. Each slice is labelled with the string
     * resource that Locations.locationToResourceNameMap gives for its location, so every location
     * in the report needs an entry there. size sets only the legend text size; slice values use a
     * fixed 14.
     */
    private void populatePieChart(PieChart chart, LegendPosition legendPosition, TrendReport trendReport, int size) {

        List<PieEntry> entries = new ArrayList<>();
        trendReport.locationCounts().forEach(
                (location, count) ->
                        entries.add(
                                new PieEntry(
                                        count,
                                        getResources().getString(Locations.locationToResourceNameMap.get(location))
                                )
                        )
        );
        PieDataSet dataSet = new PieDataSet(entries, null);
        // Colors are given as resource ids and resolved against the context. MPAndroidChart reuses
        // the nine colors in order when there are more slices.
        dataSet.setColors(
                new int[]{
                        R.color.chart_1, R.color.chart_2,
                        R.color.chart_3, R.color.chart_4,
                        R.color.chart_5, R.color.chart_6,
                        R.color.chart_7, R.color.chart_8,
                        R.color.chart_9
                },
                getContext()
        );
        // A one-element list: the library picks value text colors by index modulo list size, so
        // every slice value is white.
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.WHITE);
        dataSet.setValueTextColors(colors);
        dataSet.setValueTypeface(_bentonRegular);
        dataSet.setValueTextSize(14f);

        PieData data = new PieData(dataSet);
        // Slice labels are not drawn on the pie, so location names appear only in the legend.
        chart.setDrawEntryLabels(false);
        chart.setEntryLabelTypeface(_bentonRegular);
        chart.setCenterTextColor(requireContext().getColor(R.color.colorPrimary));
        chart.setCenterTextTypeface(_bentonMedium);
        chart.setCenterTextSize(14f);
        chart.setCenterText(getString(R.string.location_on_body));

        chart.getLegend().setTypeface(_bentonRegular);
        chart.getLegend().setTextSize(size);
        chart.getLegend().setTextColor(requireContext().getColor(R.color.chart_legend));


        // bottom only centers the legend horizontally and keeps the library's other legend
        // defaults. right stacks the entries vertically at the right edge, centered vertically.
        if (legendPosition == LegendPosition.bottom) {
            chart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        } else {
            chart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
            chart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            chart.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
        }
        // Drawn outside the pie with word wrap, so long location names take extra lines instead of
        // overlapping the chart.
        chart.getLegend().setDrawInside(false);
        chart.getLegend().setWordWrapEnabled(true);
        chart.getDescription().setEnabled(false);
        // Data is set after all the styling; populateAnalytics then calls invalidate to redraw.
        chart.setData(data);
    }

    /**
     * Only bottom is passed within this class.
     */
    private enum LegendPosition {
        bottom, right
    }

    /**
     * Resets all eight range buttons to the inactive color, then marks the given one active. The
     * highlight stays on a single button only when id is one of these eight.
     */
    private void setEnabledButton(int id) {

        for (int v : Arrays.asList(
                R.id.trendsFragmentButton3Months, R.id.trendsFragmentButton6Months,
                R.id.trendsFragmentButton30Days, R.id.trendsFragmentButton12months,
                R.id.trendsFragmentButton18Months, R.id.trendsFragmentButton24Months,
                R.id.trendsFragmentButtonAllTime, R.id.trendsFragmentCustomRange
        )) {
            requireView().findViewById(v).setBackgroundColor(
                    requireContext().getColor(R.color.inactive_button_background)
            );
        }
        requireView().findViewById(id).setBackgroundColor(
                requireContext().getColor(R.color.active_button_background)
        );
    }

    private void toggleCustomDateRangeVisibility(View view, int visibility) {
        EditText startDateText = view.findViewById(R.id.swellTrendsStartDate);
        EditText endDateText = view.findViewById(R.id.swellTrendsEndDate);
        endDateText.setVisibility(visibility);
        startDateText.setVisibility(visibility);
        view.findViewById(R.id.toLabel).setVisibility(visibility);
        view.findViewById(R.id.fromLabel).setVisibility(visibility);
        // Hiding also clears both dates and their fields, so a fixed span never leaves a
        // half-picked custom range behind. Showing keeps whatever was already entered.
        if (visibility == View.GONE) {
            _startDate = null;
            _endDate = null;
            startDateText.setText("");
            endDateText.setText("");
        }
    }

}
