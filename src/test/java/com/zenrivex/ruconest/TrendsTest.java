package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.ui.NavDrawerItem;
import com.zenrivex.ruconest.util.DateTimeConverter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/**
 * Trends: entries saved through the tracker service as the wizard saves them, then the trends
 * screen reached from the drawer's tracker item, and the emailed report asked of the server.
 */
public class TrendsTest extends AppTestBase {

    @Test
    public void thirtyDaysAndCustomRangeCountTheEntriesInEach() {
        launch();
        registerAndLogin("tia@example.com", "Secret123", true);
        // 3 days ago: Face and Lips, severity 2, ruconest after 30 min, and another medication after it.
        logEntry(3, 2, new String[]{"Face", "Lips"}, medication("ruconest", R.string.one_vial), true, 30);
        // 10 days ago: Face, severity 4, not treated.
        logEntry(10, 4, new String[]{"Face"}, null, false, 0);
        // 60 days ago: Hands, severity 5, firazyr after 90 min, nothing more.
        logEntry(60, 5, new String[]{"Hands"}, medication("firazyr", R.string.thirty_mg), false, 90);
        openTrends();

        PieChart chart = view(R.id.pieChart);
        waitFor("the 30-day report", () -> slices(chart).size() == 2);
        assertEquals(Map.of(label(R.string.location_face), 2f, label(R.string.location_lips), 1f), slices(chart));
        assertEquals(activity.getString(R.string.location_on_body), chart.getCenterText().toString());
        assertEquals(activity.getColor(R.color.chart_legend), chart.getLegend().getTextColor());
        assertEquals(Arrays.asList("3.00", "1", "1", "0", "30 minutes"), figures());

        // The custom range from 70 days ago to today takes in the 60-day-old entry too.
        click(R.id.trendsFragmentCustomRange);
        waitFor("the empty custom report", () -> slices(chart).isEmpty());
        pickDate(R.id.swellTrendsStartDate, LocalDate.now().minusDays(70));
        pickDate(R.id.swellTrendsEndDate, LocalDate.now());
        waitFor("the custom-range report", () -> slices(chart).size() == 3);
        assertEquals(Map.of(label(R.string.location_face), 2f, label(R.string.location_lips), 1f,
                label(R.string.location_hands), 1f), slices(chart));
        assertEquals(Arrays.asList("3.67", "1", "1", "0", "60 minutes"), figures());

        // An end before the start is refused and clears the start; an end with no start asks for one.
        pickDate(R.id.swellTrendsStartDate, LocalDate.now().minusDays(5));
        pickDate(R.id.swellTrendsEndDate, LocalDate.now().minusDays(20));
        assertEquals(activity.getString(R.string.end_date_before_start_date), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) view(R.id.swellTrendsStartDate)).getText().toString());
        pickDate(R.id.swellTrendsEndDate, LocalDate.now());
        assertEquals(activity.getString(R.string.select_start_date), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) view(R.id.swellTrendsEndDate)).getText().toString());
        assertEquals(3, slices(chart).size());
    }

    @Test
    public void emailedReportReachesTheServerAndAnEmptyRangeSaysSo() {
        launch();
        registerAndLogin("uma@example.com", "Secret123", true);
        logEntry(10, 3, new String[]{"Abdomen"}, medication("ruconest", R.string.one_vial), false, 20);
        openTrends();
        // Opening the tracker list syncs: the entry reaches the server, which decides what the report holds.
        waitFor("the entry pushed to the server", () -> services().trackerService().getAll()
                .subscribeOn(Schedulers.io()).blockingFirst().stream()
                .allMatch(e -> e.getUid() != null && !e.getUid().isEmpty()));
        PieChart chart = view(R.id.pieChart);
        waitFor("the 30-day report", () -> slices(chart).size() == 1);

        click(R.id.trendsFragmentButtonPdf);
        closeDialog(awaitDialog(R.string.trend_success));
        assertEquals(Arrays.asList("30d"), server.reportRanges());
        assertTrue(view(R.id.trendsFragmentButtonPdf).isEnabled());

        LocalDate from = LocalDate.now().minusDays(400);
        LocalDate to = LocalDate.now().minusDays(380);
        click(R.id.trendsFragmentCustomRange);
        waitFor("the blank custom report", () -> slices(chart).isEmpty());
        PieData blank = chart.getData();
        pickDate(R.id.swellTrendsStartDate, from);
        pickDate(R.id.swellTrendsEndDate, to);
        waitFor("the report of the empty range", () -> chart.getData() != blank);
        click(R.id.trendsFragmentButtonPdf);
        closeDialog(awaitDialog(R.string.trend_no_entries));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("ddMMyyyy");
        assertEquals(Arrays.asList("30d", from.format(f) + "-" + to.format(f)), server.reportRanges());
    }

    /** Saves a finished entry through the tracker service, as the wizard's view model does. */
    private void logEntry(int daysAgo, int severity, String[] locations, Medication first, boolean other, int minutes) {
        LocalDateTime at = LocalDateTime.now().minusDays(daysAgo).withNano(0);
        String offset = at.atZone(ZoneId.systemDefault()).getOffset().getId();
        TrackerEntry.Builder builder = new TrackerEntry.Builder()
                .setTimeOfAttack(DateTimeConverter.toIsoString(at, offset))
                .setUtcOffset(offset)
                .setLocations(Arrays.asList(locations))
                .setSeverity(severity)
                .setDidNotTreat(first == null)
                .setFirstMedication(first)
                .setMinutesBetweenAttackAndTreatment(minutes)
                .setIsDraft(false);
        if (other) {
            builder.addOtherMedication("kalbitor", medication("kalbitor", R.string.one_vial));
        }
        services().trackerService().saveTrackerEntry(builder.build()).subscribeOn(Schedulers.io()).blockingGet();
    }

    private Medication medication(String name, int dose) {
        Medication m = new Medication();
        m.name = name;
        m.dose = activity.getString(dose);
        return m;
    }

    /** Drawer → tracker → Trends button. */
    private void openTrends() {
        ListView drawer = view(R.id.navigationView);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((NavDrawerItem) drawer.getItemAtPosition(i)).getNavTarget() == R.id.HAETracker) {
                drawer.performItemClick(null, i, drawer.getItemIdAtPosition(i));
            }
        }
        waitForDestination(R.id.HAETracker);
        click(R.id.btnTrends);
        waitForDestination(R.id.trendsFragment);
    }

    private void pickDate(int field, LocalDate date) {
        click(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Map<String, Float> slices(PieChart chart) {
        Map<String, Float> out = new HashMap<>();
        if (chart.getData() != null) {
            for (PieEntry e : chart.getData().getDataSet().getValues()) {
                out.put(e.getLabel(), e.getValue());
            }
        }
        return out;
    }

    /** Average severity, untreated, ruconest and firazyr needing more, average time to treatment. */
    private List<String> figures() {
        return Arrays.asList(text(R.id.trendsFragmentValueSeverity), text(R.id.trendsFragmentValueUntreated),
                text(R.id.trendsFragmentValueRuconestTreated), text(R.id.trendsFragmentValueFirazyr),
                text(R.id.trendsFragmentTextValueAvgTimeToTreat));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String label(int id) {
        return activity.getString(id);
    }

    private AlertDialog awaitDialog(int message) {
        String expected = activity.getString(message);
        AlertDialog[] dialog = new AlertDialog[1];
        waitFor("the dialog " + expected, () -> {
            dialog[0] = ShadowAlertDialog.getLatestAlertDialog();
            TextView shown = dialog[0] == null ? null : dialog[0].findViewById(android.R.id.message);
            return shown != null && dialog[0].isShowing() && expected.equals(shown.getText().toString());
        });
        return dialog[0];
    }

    private void closeDialog(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
    }
}
