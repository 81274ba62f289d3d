/*
 * Drives the swell tracker end to end in Robolectric against the test server: logging a swell
 * through the wizard pager, resuming and deleting a draft, editing and deleting from the summary,
 * uploading photos, filtering the list by date and pulling a server-made entry in. Each test first
 * launches the app, registers and logs in, then opens the tracker from the drawer. The helpers
 * find the shown destination's child fragments and, by reflection, read the wizard's shared entry
 * from its view model. settle polls that entry until it stops changing, and tap, next and the
 * pickers call it so that asserts see the saved draft. Server state is read over plain HTTP with a
 * token that the test obtains on its own.
 */
package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.livedata.Resource;
import com.zenrivex.ruconest.ui.haetracker.LogASwellFragment;
import com.zenrivex.ruconest.ui.haetracker.SwellStep10Fragment;
import com.zenrivex.ruconest.ui.haetracker.SwellStep1Fragment;
import com.zenrivex.ruconest.ui.haetracker.SwellStep2Fragment;
import com.zenrivex.ruconest.ui.haetracker.SwellStep3Fragment;
import com.zenrivex.ruconest.ui.haetracker.SwellStep4Fragment;
import com.zenrivex.ruconest.ui.haetracker.SwellStep5Fragment;
import com.zenrivex.ruconest.ui.haetracker.SwellStep6Fragment;
import com.zenrivex.ruconest.ui.haetracker.SwellStep7Fragment;
import com.zenrivex.ruconest.ui.haetracker.SwellStep8Fragment;
import com.zenrivex.ruconest.util.DateTimeConverter;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the activity, controller, server and helper methods of AppTestBase; every test here starts
 * from its own launch call.
 */
public class TrackerTest extends AppTestBase {
    /**
     * The account each test registers and that serverToken logs into as a second client, so the
     * server lists the same entries the app synced.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret123";

    @Test
    public void loggedSwellThroughEveryPageIsListedAndOnTheServer() throws Exception {
        startLog();
        // Step 1: a future day is refused; a past day and time are kept.
        View step1 = page(SwellStep1Fragment.class);
        // Next starts disabled on the first page until a valid date and time are set.
        assertFalse(nextOn());
        // Tomorrow is after now, so the page shows the toast and Next stays off.
        pickDate(step1.findViewById(R.id.editDate), LocalDate.now().plusDays(1));
        assertEquals("Date and time must be less than or equal to the current date and time.", ShadowToast.getTextOfLatestToast());
        assertFalse(nextOn());
        // The refused day is not kept: a time picked next applies to today.
        pickTime(step1.findViewById(R.id.editTime), 0, 0);
        // The stored ISO time and its UTC offset are turned back into local time for the
        // comparison.
        assertEquals(LocalDate.now().atStartOfDay(), DateTimeConverter.toLocalDateTime(entry().getTimeOfAttack(), entry().getUtcOffset()));
        LocalDateTime attack = LocalDate.now().minusDays(3).atTime(9, 30);
        pickDate(step1.findViewById(R.id.editDate), attack.toLocalDate());
        pickTime(step1.findViewById(R.id.editTime), 9, 30);
        // The picked local time survives the round trip through the stored offset exactly.
        assertEquals(attack, DateTimeConverter.toLocalDateTime(entry().getTimeOfAttack(), entry().getUtcOffset()));
        // next(n) asserts the pager's item afterwards, and items are zero-based, so step 2 is item
        // 1.
        next(1);
        // Steps 2-4: Next only once a location, a sign and a severity are chosen.
        assertFalse(nextOn());
        tap(switchWithText(page(SwellStep2Fragment.class), "Face"));
        next(2);
        assertFalse(nextOn());
        tap(switchWithText(page(SwellStep3Fragment.class), "Tingling"));
        next(3);
        assertFalse(nextOn());
        // The returned value is whatever the bar mapped 0.7 of its width to; the summary and
        // server checks reuse it instead of a hard-coded number.
        int severity = touchSeverity(0.7f);
        next(4);
        // Step 5: a listed and a typed trigger; step 6: 1 h 15 min to treatment.
        View step5 = page(SwellStep5Fragment.class);
        tap(step5.findViewById(R.id.switchStress));
        tap(step5.findViewById(R.id.switchOther));
        ((EditText) step5.findViewById(R.id.textViewOther)).setText("Pollen");
        // Typed text goes through no tap, so the wait for the draft save happens here.
        settle();
        next(5);
        assertFalse(nextOn());
        // The hours field opens a dialog with separate hour and minute pickers, not a
        // TimePickerDialog.
        page(SwellStep6Fragment.class).findViewById(R.id.editHours).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_hour)).setValue(1);
        ((NumberPicker) picker.findViewById(R.id.picker_minute)).setValue(15);
        // 1 hour and 15 minutes are stored as 75 minutes, which the server check below expects as
        // 75.0.
        press(picker, DialogInterface.BUTTON_POSITIVE);
        settle();
        next(6);
        // Step 7: ruconest, two vials, and another medication; step 8: icatibant, one vial.
        View step7 = page(SwellStep7Fragment.class);
        // A medication alone does not enable Next; a dose has to be picked as well.
        tap(step7.findViewById(R.id.rbtn_ruconest));
        assertFalse(nextOn());
        tap(step7.findViewById(R.id.rbtn_r2));
        // Answering yes to another medication makes step 8 the next page, so next(7) lands on item
        // 7.
        tap(step7.findViewById(R.id.rbtn_otheryes));
        next(7);
        View step8 = page(SwellStep8Fragment.class);
        tap(step8.findViewById(R.id.rbtn_icatibant));
        assertFalse(nextOn());
        tap(step8.findViewById(R.id.rbtn_i1));
        next(8);
        // Back from the photos, step 8 shows the stored dose again.
        click(R.id.btnPrev);
        // Prev moves back a single item, from the last page to step 8's page.
        assertEquals(7, ((ViewPager) view(R.id.pager)).getCurrentItem());
        assertTrue(checked(page(SwellStep8Fragment.class), R.id.rbtn_i1));
        next(8);
        // On the last page Next leaves the pager for the summary instead of advancing.
        click(R.id.btnNext);
        waitForDestination(R.id.swellSummaryFragment);

        // The summary shows every field; Save stores the entry and the list syncs it.
        assertEquals(attack.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)), text(R.id.txtDateValue));
        // Medications in the summary are separated by "\r\n". The severity is the value read back
        // from the bar.
        assertEquals("Face|Tingling|" + severity + "|Stress, Pollen|1 hour, 15 minutes|Ruconest: 2 vials\r\nGeneric icatibant: 1 vial",
                String.join("|", text(R.id.txtLocationValue), text(R.id.txtWarningValue), text(R.id.txtSeverityValue),
                        text(R.id.txtTriggersValue), text(R.id.txtTimeMedicationValue), text(R.id.txtMedicationValue)));
        // On an entry that has not been saved yet, the action button reads Save.
        assertEquals(activity.getString(R.string.save), text(R.id.btnAction));
        click(R.id.btnAction);
        waitForDestination(R.id.HAETracker);
        waitFor("the entry in the list", () -> rows().equals(Arrays.asList(row(attack))));
        // Save clears the draft flag of the stored entry.
        assertFalse(entry(0).getIsDraft());
        // The saved entry counts for the Tracker Pro badge.
        assertTrue(services().achievementService().getAllUserEarnedBadges().stream().anyMatch(b -> b.id.equals("trackerPro_bronze")));

        // The token comes from a separate login, so the server checks do not depend on the app's
        // own session.
        String token = serverToken();
        waitFor("the entry on the server", () -> remoteEntries(token).size() == 1);
        Map<?, ?> remote = (Map<?, ?>) remoteEntries(token).get(0);
        // The two strings are compared as Instants, so the same moment still matches if it is
        // written with a different offset.
        assertEquals(Instant.parse(entry(0).getTimeOfAttack()), Instant.parse((String) remote.get("date_and_time_of_attack")));
        // Moshi's Object adapter reads JSON numbers as Double, hence the (double) cast and 75.0.
        // Triggers reach the server joined with ';', while the summary joins them with ", ".
        assertEquals(Arrays.asList("Face", "Tingling", (double) severity, "Stress;Pollen", 75.0, false),
                Arrays.asList(remote.get("location"), remote.get("early_symptoms"), remote.get("severity_of_attack"),
                        remote.get("possible_triggers"), remote.get("time_from_attack_to_treatment"), remote.get("did_not_treat")));
        List<String> medications = new ArrayList<>();
        for (Object m : (List<?>) remote.get("medication_list")) {
            Map<?, ?> med = (Map<?, ?>) m;
            // medication_order is also a Double, so it prints as "1.0".
            medications.add(med.get("medication_order") + " " + med.get("medication_taken") + " " + med.get("dose"));
        }
        // Natural order, so the check does not rely on the server's list order; "1.0 …" sorts
        // first.
        medications.sort(null);
        // Ruconest is the first medication (order 1) and icatibant the other (order 2), named by
        // their server keys.
        assertEquals(Arrays.asList("1.0 ruconest 2 vials", "2.0 generic_icatibant 1 vial"), medications);
    }

    @Test
    public void draftLeftHalfwayResumesAtItsStepAndCanBeDeleted() throws Exception {
        startLog();
        // A rotation on the first step rebuilds its page.
        controller.recreate();
        activity = controller.get();
        idle();
        // The date picker still has to work on the page built after the rotation.
        pickDate(page(SwellStep1Fragment.class).findViewById(R.id.editDate), LocalDate.now().minusDays(1));
        next(1);
        tap(switchWithText(page(SwellStep2Fragment.class), "Lips"));
        next(2);

        // Up warns first; "don't show again" is stored at once; OK leaves, keeping the draft.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.swell_up_navigate_warning), message(warning));
        // Ticking the checkbox stores the setting before OK is pressed, as the next line checks in
        // local storage.
        warning.findViewById(R.id.checkbox).performClick();
        assertFalse(services().localStorageService().getShouldShowSwellUpNavWarning());
        press(warning, DialogInterface.BUTTON_POSITIVE);
        waitForDestination(R.id.HAETracker);
        // The draft kept by leaving shows up as a row of its own.
        waitFor("the draft row", () -> rows().size() == 1);
        assertTrue(entry(0).getIsDraft());

        // Edit reopens the pager at the draft's last step, with its values.
        rowView(0).performClick();
        idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.draft_edit_dialog), message(choice));
        // The positive button chooses Edit.
        press(choice, DialogInterface.BUTTON_POSITIVE);
        waitForDestination(R.id.logASwell1);
        // The pager's adapter is set only after the destination has changed, so the test waits
        // before reading its current item.
        waitFor("the pager", () -> ((ViewPager) view(R.id.pager)).getAdapter() != null);
        // Item 1 is step 2, the last page the draft reached.
        assertEquals(1, ((ViewPager) view(R.id.pager)).getCurrentItem());
        assertTrue(switchWithText(page(SwellStep2Fragment.class), "Lips").isChecked());
        // Next is enabled because the restored Lips switch satisfies step 2.
        assertTrue(nextOn());

        // Back keeps it; Delete in the list removes it (a draft never goes to the server).
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForDestination(R.id.HAETracker);
        waitFor("the draft row", () -> rows().size() == 1);
        rowView(0).performClick();
        idle();
        // The negative button of the draft dialog deletes the draft.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor("the empty list", () -> rows().isEmpty());
        assertTrue(allEntries().isEmpty());
        // A fresh token is used, and the server's list is empty because the draft was never sent.
        assertTrue(remoteEntries(serverToken()).isEmpty());
    }

    @Test
    public void summaryEditIsSyncedAndDeleteRemovesItEverywhere() throws Exception {
        LocalDateTime attack = LocalDate.now().minusDays(2).atTime(8, 0);
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        // Stores a finished entry through the service, bypassing the wizard. blockingGet on an io
        // subscription holds the test until the save completes.
        services().trackerService().saveTrackerEntry(savedEntry(attack)).subscribeOn(Schedulers.io()).blockingGet();
        // The destination below the tracker is recorded so that Back at the end can be checked
        // against it.
        int belowTracker = destination();
        openTracker();
        String token = serverToken();
        waitFor("the entry on the server", () -> remoteEntries(token).size() == 1);
        // Also waits for the uid that syncing assigns, so the edit and the delete act on a synced
        // entry.
        waitFor("the synced row", () -> rows().size() == 1 && entry(0).getUid() != null);

        // A saved, non-draft row opens its summary directly.
        rowView(0).performClick();
        waitForDestination(R.id.swellSummaryFragment);
        assertEquals("Generic icatibant: 1 vial", text(R.id.txtMedicationValue));
        // On a saved entry the action button reads Delete.
        assertEquals(activity.getString(R.string.delete), text(R.id.btnAction));
        // The medication page comes back with the stored icatibant dose selected.
        click(R.id.imageButtonMedication);
        waitForDestination(R.id.logASwell1);
        waitFor("the medication page", () -> ((ViewPager) view(R.id.pager)).getCurrentItem() == 6);
        View step7 = page(SwellStep7Fragment.class);
        assertTrue(checked(step7, R.id.rbtn_icatibant) && checked(step7, R.id.rbtn_i1));
        // Chooses the free-text dose and types it into the field that belongs to it.
        tap(step7.findViewById(R.id.rbtn_iother));
        ((EditText) step7.findViewById(R.id.editText_icatibant_other)).setText("2 syringes");
        settle();
        // With no other medication, one Next goes from item 6 straight to item 8 and skips step
        // 8's page, as next(8) asserts.
        next(8);
        click(R.id.btnNext);
        waitForDestination(R.id.swellSummaryFragment);
        assertEquals("Generic icatibant: 2 syringes", text(R.id.txtMedicationValue));
        // After an edit the action button reads Save again.
        assertEquals(activity.getString(R.string.save), text(R.id.btnAction));
        click(R.id.btnAction);
        waitForDestination(R.id.HAETracker);
        // The Map that Moshi decodes prints its keys as key=value, so the edited dose appears as
        // "dose=2 syringes".
        waitFor("the edit on the server", () -> remoteEntries(token).toString().contains("dose=2 syringes"));
        assertEquals("2 syringes", entry(0).getFirstMedication().dose);
        assertFalse(entry(0).getIsDraft());
        // The attack time is unchanged by the edit, so the row still matches.
        assertEquals(Arrays.asList(row(attack)), rows());

        // Delete asks first, then removes the entry here and on the server.
        rowView(0).performClick();
        waitForDestination(R.id.swellSummaryFragment);
        click(R.id.btnAction);
        // Delete on the summary first opens a confirmation dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.swell_delete_confirmation), message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        waitForDestination(R.id.HAETracker);
        waitFor("the delete on the server", () -> remoteEntries(token).isEmpty());
        waitFor("the local delete", () -> allEntries().isEmpty());
        assertTrue(rows().isEmpty());
        // Back leaves the tracker as it does without a delete: no summary of the deleted entry.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back leads to the same destination that was below the tracker before it was opened.
        waitForDestination(belowTracker);
        // false means no summary destination is left on the back stack to pop.
        assertFalse(nav().popBackStack(R.id.swellSummaryFragment, false));
    }

    @Test
    public void twoPickedPhotosReachTheServer() throws Exception {
        startLog();
        pickDate(page(SwellStep1Fragment.class).findViewById(R.id.editDate), LocalDate.now().minusDays(1));
        next(1);
        tap(switchWithText(page(SwellStep2Fragment.class), "Hands"));
        next(2);
        tap(switchWithText(page(SwellStep3Fragment.class), "None"));
        next(3);
        touchSeverity(0.3f);
        next(4);
        // Triggers are optional, so Next works on step 5 without any selection.
        next(5);
        // Not treated: an adult goes from step 6 straight to the photos.
        tap(page(SwellStep6Fragment.class).findViewById(R.id.checkBox));
        // A single Next from item 5 lands on item 8, the photos page, as next(8) asserts.
        next(8);
        View step10 = page(SwellStep10Fragment.class);
        // Each color gets its own file name, so the two picks write two separate files.
        pickPhoto(step10.findViewById(R.id.imgSwellOne), Color.RED);
        waitFor("photo one", () -> entry().getPhotos()[0] != null);
        pickPhoto(step10.findViewById(R.id.imgSwellTwo), Color.BLUE);
        waitFor("photo two", () -> entry().getPhotos()[1] != null);
        // Waits until the draft with both photos is saved before leaving the pager.
        settle();
        click(R.id.btnNext);
        waitForDestination(R.id.swellSummaryFragment);
        // The entry was not treated, so the summary hides its medication line.
        assertEquals(View.GONE, view(R.id.txtMedicationValue).getVisibility());
        click(R.id.btnAction);
        waitForDestination(R.id.HAETracker);

        String token = serverToken();
        // Waits until the entry is on the server and also has both photos attached.
        waitFor("two photos on the server", () -> remoteEntries(token).size() == 1
                && ((List<?>) ((Map<?, ?>) remoteEntries(token).get(0)).get("photos")).size() == 2);
        for (Object p : (List<?>) ((Map<?, ?>) remoteEntries(token).get(0)).get("photos")) {
            // Each photo is fetched separately by its id; the response carries a content type and
            // a Base64 body.
            Map<?, ?> photo = (Map<?, ?>) ((Map<?, ?>) http("GET", "api/mydailytrackerphoto?id=" + ((Map<?, ?>) p).get("id"), token, null)).get("photo");
            assertEquals("image/jpeg", photo.get("content_type"));
            byte[] jpeg = Base64.getDecoder().decode((String) photo.get("body"));
            // The first two bytes must be 0xFF 0xD8, the JPEG start-of-image marker, so the picked
            // PNG reached the server as a JPEG.
            assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        }
    }

    @Test
    public void dateFilterShowsOnlyEntriesInItsRange() throws Exception {
        // Three fixed times about ten days apart. The second is late in its day, which tests how
        // the end of the range is handled.
        LocalDateTime first = LocalDateTime.of(2024, 3, 1, 10, 0);
        LocalDateTime second = LocalDateTime.of(2024, 3, 10, 22, 30);
        LocalDateTime third = LocalDateTime.of(2024, 3, 20, 10, 0);
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        for (LocalDateTime t : new LocalDateTime[]{first, second, third}) {
            services().trackerService().saveTrackerEntry(savedEntry(t)).subscribeOn(Schedulers.io()).blockingGet();
        }
        openTracker();
        // Rows are listed newest first.
        waitFor("three rows", () -> rows().equals(Arrays.asList(row(third), row(second), row(first))));

        // A start day after the first entry drops only that one.
        pickDate(view(R.id.haeTrackerEditTextStartDate), LocalDate.of(2024, 3, 5));
        waitFor("the start filter", () -> rows().equals(Arrays.asList(row(third), row(second))));
        // The end day counts up to 23:59:59.
        pickDate(view(R.id.haeTrackerEditTextEndDate), LocalDate.of(2024, 3, 10));
        // The second entry, at 22:30 on the end day, is still shown; the third is dropped.
        waitFor("the range filter", () -> rows().equals(Arrays.asList(row(second))));
        click(R.id.haeTrackerButtonClear);
        waitFor("the cleared filter", () -> rows().size() == 3);
        // Clear also empties the start field.
        assertEquals("", text(R.id.haeTrackerEditTextStartDate));
    }

    @Test
    public void entryMadeOnTheServerAppearsAfterPullToRefresh() throws Exception {
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        openTracker();
        SwipeRefreshLayout swipe = view(R.id.swipeRefreshLayout);
        // Waits for the sync that opening the tracker starts; the sleep and idle then let any
        // remaining work finish before the empty baseline is checked.
        waitFor("the first sync", () -> !swipe.isRefreshing());
        Thread.sleep(1000);
        idle();
        assertTrue(rows().isEmpty());

        // Another install of the same account posts an entry.
        LocalDateTime attack = LocalDate.now().minusDays(5).atTime(14, 45);
        // Posted with the second client's token. Moshi writes the Map as the JSON body, and the
        // app does not know about the entry yet.
        http("POST", "api/v2/mydailytracker", serverToken(), Map.of(
                "date_and_time_of_attack", DateTimeConverter.toIsoString(attack, "+02:00"), "utc_offset", "+02:00",
                "location", "Throat", "early_symptoms", "Rash", "severity_of_attack", 6,
                "time_from_attack_to_treatment", 0, "possible_triggers", "", "did_not_treat", true,
                "medication_list", new ArrayList<>(), "updated_at", Instant.now().toString()));
        idle();
        // Nothing reaches the list without a refresh.
        assertTrue(rows().isEmpty());

        // Pull down on the list: the spinner's move animation ends on a drawn frame, which
        // Robolectric never draws, so the test ends it as that frame would.
        float x = swipe.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press at y=10, ten moves of 80 px each, and a release at y=810: an 800 px drag, which
        // the next assertion shows is enough to start refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 810, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner child is matched by its class's simple name, and its public onAnimationEnd
        // is called reflectively on it.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                Method end = swipe.getChildAt(i).getClass().getMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(swipe.getChildAt(i));
            }
        }
        // The row shows the attack's local time as posted with its +02:00 offset.
        waitFor("the server's entry", () -> rows().equals(Arrays.asList(row(attack))));
        TrackerEntry pulled = entry(0);
        assertEquals(Arrays.asList("Throat"), pulled.getLocations());
        assertTrue(pulled.getSeverity() == 6 && pulled.isDidNotTreat() && !pulled.getIsDraft());

        // A failed list request on the next sync leaves the pulled entry in place.
        server.failNext("GET /api/v2/allmydailytrackers", 503);
        // Starts a sync without blocking; the sleep and idle give it time to finish.
        services().trackerService().getEntrySummaries(true).subscribeOn(Schedulers.io()).subscribe();
        Thread.sleep(1000);
        idle();
        assertEquals(Arrays.asList(row(attack)), rows());
    }

    /**
     * The order matters: launch, log in, open the tracker, then Log, leaving the wizard on its
     * first page.
     */
    private void startLog() {
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        openTracker();
        click(R.id.btnLog);
        waitForDestination(R.id.logASwell1);
    }

    /** A finished entry as the summary's Save stores it. */
    private static TrackerEntry savedEntry(LocalDateTime attack) {
        Medication medication = new Medication();
        medication.name = "generic_icatibant";
        medication.dose = "1 vial";
        return new TrackerEntry.Builder()
                .setTimeOfAttack(DateTimeConverter.toIsoString(attack, "+01:00")).setUtcOffset("+01:00")
                .setLocations(new ArrayList<>(Arrays.asList("Face"))).setEarlySymptoms(new ArrayList<>(Arrays.asList("Rash")))
                .setTriggers(new ArrayList<>(Arrays.asList("Stress"))).setSeverity(4).setMinutesBetweenAttackAndTreatment(30)
                .setFirstMedication(medication).setOtherMedications(new HashMap<>()).setIsDraft(false)
                .build();
    }

    /**
     * Drawer items are found by their visible text. getView with a null convertView builds a fresh
     * item view to read, and every matching item is clicked.
     */
    private void openTracker() {
        ListView drawer = view(R.id.navigationView);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View item = drawer.getAdapter().getView(i, null, drawer);
            if (texts(item).contains(activity.getString(R.string.menu_tracker))) {
                drawer.performItemClick(item, i, drawer.getAdapter().getItemId(i));
            }
        }
        waitForDestination(R.id.HAETracker);
    }

    /** The destination fragment the nav host shows. */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The view of the wizard page of this class. */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : current().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The entry resource the wizard pages and the summary share (their view model's value). */
    @SuppressWarnings("unchecked")
    private Resource<?> resource() {
        try {
            Field field = current().getClass().getDeclaredField("_viewModel");
            field.setAccessible(true);
            Object vm = field.get(current());
            Method entry = vm.getClass().getDeclaredMethod("entry");
            entry.setAccessible(true);
            return ((LiveData<Resource<?>>) entry.invoke(vm)).getValue();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private TrackerEntry entry() {
        return (TrackerEntry) resource().data;
    }

    /** Waits until the draft saves have come back (the shared entry has stopped changing). */
    private void settle() {
        long end = System.currentTimeMillis() + 20000;
        Object last = resource();
        while (true) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
            if (resource() == last) {
                return;
            }
            assertTrue("the entry never settled", System.currentTimeMillis() < end);
            last = resource();
        }
    }

    /**
     * Clicks, runs the main looper's queued work, then waits for the draft save the click
     * triggers.
     */
    private void tap(View v) {
        v.performClick();
        idle();
        settle();
    }

    private boolean nextOn() {
        return view(R.id.btnNext).isEnabled();
    }

    /**
     * Fails if Next is disabled, then checks the zero-based pager item it lands on and waits for
     * the draft save.
     */
    private void next(int expectedPage) {
        assertTrue(nextOn());
        click(R.id.btnNext);
        assertEquals(expectedPage, ((ViewPager) view(R.id.pager)).getCurrentItem());
        settle();
    }

    private static boolean checked(View page, int id) {
        return ((CompoundButton) page.findViewById(id)).isChecked();
    }

    /**
     * findViewsWithText matches by case-insensitive containment, so the exact-text check keeps
     * only the CompoundButton whose label is exactly the given text.
     */
    private static CompoundButton switchWithText(View page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof CompoundButton && ((TextView) v).getText().toString().equals(text)) {
                return (CompoundButton) v;
            }
        }
        throw new AssertionError("no switch " + text);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of a framework or an AppCompat alert dialog. */
    private void press(Dialog dialog, int which) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /**
     * DatePickerDialog counts months from zero, hence getMonthValue() - 1 (for example March
     * becomes 2). It settles only inside the wizard, because other screens, such as the list's
     * filter fields, have no wizard entry to wait for.
     */
    private void pickDate(View field, LocalDate date) {
        field.performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        if (current() instanceof LogASwellFragment) {
            settle();
        }
    }

    /**
     * Called only on the wizard's first page, so it always waits for the draft save.
     */
    private void pickTime(View field, int hour, int minute) {
        field.performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    /** Touches step 4's severity bar at this fraction of its width; returns the severity shown and stored. */
    private int touchSeverity(float fraction) {
        View page = page(SwellStep4Fragment.class);
        View bar = page.findViewById(R.id.seekBarSeverity);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle();
        settle();
        int shown = Integer.parseInt(((TextView) page.findViewById(R.id.textSeverityValue)).getText().toString());
        assertEquals(shown, entry().getSeverity());
        assertTrue(shown >= 1 && shown <= 10);
        return shown;
    }

    /** Taps a photo slot, then Add, and hands a PNG the test wrote back as the picker's result. */
    private void pickPhoto(View slot, int color) throws Exception {
        slot.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd).performClick();
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.getCacheDir(), "picked" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The list rows as "date time", in order. */
    private List<String> rows() {
        RecyclerView list = view(R.id.summaryList);
        // Lays the list out now: Robolectric runs no frames while the test waits.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Only children that fit into the 1000×4000 layout are created, so rows beyond that height
        // would not be listed.
        list.layout(0, 0, 1000, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    private View rowView(int i) {
        // Called for its layout step, so that child i exists before it is fetched.
        rows();
        return ((RecyclerView) view(R.id.summaryList)).getChildAt(i);
    }

    /**
     * Uses the localized long date and short time formats of the test's default locale, joined by
     * a space.
     */
    private static String row(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)) + " "
                + t.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT));
    }

    /** The entries the app's tracker service holds, newest first. */
    private static List<TrackerEntry> allEntries() {
        // blockingFirst takes the first list the service's stream emits.
        return services().trackerService().getAll().subscribeOn(Schedulers.io()).blockingFirst();
    }

    /**
     * Indexes the newest-first list, so 0 is the most recent entry.
     */
    private static TrackerEntry entry(int i) {
        return allEntries().get(i);
    }

    /** Logs in to the server as another install of the same account would. */
    private String serverToken() throws Exception {
        return (String) ((Map<?, ?>) http("POST", "oauth/token", null, Map.of("grant_type", "password_device",
                "client_id", activity.getString(R.string.api_client_id),
                "client_secret", activity.getString(R.string.api_client_secret),
                "username", EMAIL, "password", PASSWORD))).get("access_token");
    }

    /**
     * Turns checked exceptions into unchecked ones, so the lambdas passed to waitFor can call it.
     */
    private List<?> remoteEntries(String token) {
        try {
            return (List<?>) http("GET", "api/v2/allmydailytrackers", token, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Plain HTTP to the server's API with JSON bodies. */
    private Object http(String method, String path, String token, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test with the method and path in the message, before
        // the body is read.
        assertEquals(method + " " + path, 200, c.getResponseCode());
        return json.fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
