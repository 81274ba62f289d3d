/*
 * Robolectric tests drive the profile screens end to end: each test logs in a new account through
 * inherited helpers, then taps, types and picks values in the live views and checks both the
 * screen and what the web API client reads back from the server. The private helpers find views,
 * spinner items, drawer entries and shown dialog fragments. awaitProfileSync and the _lastSync
 * field work as a pair: each wait passes only once the stored last-sync time differs from the one
 * seen before, so every call must follow a step that starts a new sync. The tests cover saving
 * edited fields, photo upload and delete, reminder and terms intents, creating and switching child
 * profiles, password change and badges.
 */
package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.remote.model.MedicationList;
import com.zenrivex.ruconest.remote.model.RemotePatientUser;
import com.zenrivex.ruconest.ui.IOnDrawerSetup;
import com.zenrivex.ruconest.ui.ImageSelectionBottomSheetFragment;
import com.zenrivex.ruconest.ui.NavDrawerItem;
import com.zenrivex.ruconest.ui.shared.AchievementFragment;
import com.zenrivex.ruconest.ui.terms.TermsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ProfileTest extends AppTestBase {
    /**
     * Credentials for the account that openProfile registers; the password test logs in again with
     * a new password for the same email.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret123";

    /** Logs in a new account and waits for Profile to show the profile the server holds. */
    private void openProfile() {
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        // The zip field shows 02139 only once the server's profile has been loaded into the form,
        // so this wait keeps later steps from reading empty fields; the sync wait that follows
        // sets _lastSync for the first time.
        waitFor("the loaded profile", () -> "02139".equals(text(R.id.editZip)));
        awaitProfileSync();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static RemotePatientUser serverProfile() {
        // Blocks on a fresh fetch from the web API client, so assertions see what the server
        // stored and not the local cache.
        return services().webApiClient().getPatientUser().blockingGet().body().getParent();
    }

    private Fragment screen() {
        // The screen on show is the nav host's primary navigation fragment; dialogs that screen
        // opens are added to its parent fragment manager, which shownDialog searches.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private <T extends DialogFragment> T shownDialog(Class<T> type) {
        FragmentManager fm = screen().getParentFragmentManager();
        // Returns the first fragment of the wanted type, and throws an AssertionError when there
        // is none, so the test fails at this step instead of later with a null.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private void select(int spinnerId, String item) {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matching uses equals against the adapter item, so the text must match exactly; idle
            // lets the selection listener run before the caller asserts on its effects.
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in spinner");
    }

    /** Taps a month/year field and picks the month and year in the picker dialog. */
    private void pickMonthYear(int fieldId, int month, int year) {
        click(fieldId);
        // Assumes the field opened an appcompat AlertDialog holding a month and a year
        // NumberPicker; the values count only after the positive button, e.g. month 3 and year
        // 2015 give the text 3/2015.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_month)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.picker_year)).setValue(year);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The drawer entries that stand for a profile (the family part), by full name. */
    private List<String> drawerProfiles() {
        ListView drawer = view(R.id.navigationView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            UserProfile p = ((NavDrawerItem) drawer.getAdapter().getItem(i)).getProfile();
            // Menu entries carry no profile and are skipped; adapter order is kept, so index 0 is
            // the first family entry.
            if (p != null) {
                names.add(p.getFullName());
            }
        }
        return names;
    }

    private void drawerClick(String name) {
        ListView drawer = view(R.id.navigationView);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            NavDrawerItem item = (NavDrawerItem) drawer.getAdapter().getItem(i);
            // Menu entries have no profile, so their label is the joined text of a newly built row
            // view; matching uses contains, so the first entry whose label includes the name wins.
            String label = item.getProfile() != null ? item.getProfile().getFullName()
                    : texts(drawer.getAdapter().getView(i, null, drawer)).toString();
            if (label.contains(name)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    /** Whether the profile photo view shows a picture rather than its add-photo placeholder. */
    private boolean photoShown() {
        android.graphics.drawable.Drawable d = ((ImageView) view(R.id.imgProfilePic)).getDrawable();
        // A picture picked from a file has no resource id, so any drawable not built from the
        // placeholder resource counts as a photo.
        return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.addprofilephoto_icon;
    }

    /** Goes Home and back to Profile through the drawer; each of the two screens syncs the profile. */
    private void reopenProfile() {
        drawerClick(activity.getString(R.string.menu_home));
        waitForDestination(R.id.homeFragment);
        // Waiting here moves _lastSync past the Home sync, so the next wait can only pass on the
        // sync started by Profile.
        awaitProfileSync();
        drawerClick(activity.getString(R.string.menu_profile));
        waitForDestination(R.id.profileFragment);
        awaitProfileSync();
    }

    /**
     * Null before the first wait, so the first awaitProfileSync accepts any sync time that is not
     * null.
     */
    private LocalDateTime _lastSync;

    private void awaitProfileSync() {
        waitFor("a profile sync", () -> {
            LocalDateTime now = services().localStorageService().getLastProfileSync();
            // Passes on any non-null time that differs from the last one seen; two syncs that both
            // land before a check are seen as one.
            return now != null && !now.equals(_lastSync);
        });
        _lastSync = services().localStorageService().getLastProfileSync();
    }

    @Test
    public void editedProfileIsSavedToTheServerAndComesBack() {
        openProfile();
        // Fields stay disabled until Edit is tapped; the same button turns into Save while
        // editing.
        assertFalse(view(R.id.editZip).isEnabled());

        click(R.id.btnEdit);
        assertEquals(activity.getString(R.string.save), text(R.id.btnEdit));
        assertTrue(view(R.id.editZip).isEnabled());

        // The user type left on its hint blocks Save.
        select(R.id.spinnerUserType, activity.getResources().getStringArray(R.array.user_type_array)[0]);
        assertFalse(view(R.id.btnEdit).isEnabled());
        assertEquals(activity.getString(R.string.user_type_required), ShadowToast.getTextOfLatestToast());
        select(R.id.spinnerUserType, "Caregiver");
        assertTrue(view(R.id.btnEdit).isEnabled());

        type(R.id.editZip, "10001");
        type(R.id.editMobileNumber, "2125550199");
        // The phone field formats ten digits as it is typed, 2125550199 becoming 212-555-0199,
        // which is also the form stored on the server.
        assertEquals("212-555-0199", text(R.id.editMobileNumber));
        select(R.id.spinnerGender, "Male");
        select(R.id.spinnerHAEType, "Type II");
        pickMonthYear(R.id.editHowLongHAE, 3, 2015);
        assertEquals("3/2015", text(R.id.editHowLongHAE));
        type(R.id.editHowLongTreat, "13/2015"); // not M/YYYY: not saved
        type(R.id.editSpecialtyPharmacy, "Acme Pharmacy");
        ((SwitchCompat) view(R.id.switchBerinert)).setChecked(true);

        click(R.id.btnEdit);
        // The button text going back from Save to Edit marks the end of the save.
        waitFor("the save", () -> activity.getString(R.string.edit).equals(text(R.id.btnEdit)));
        assertFalse(view(R.id.editZip).isEnabled());

        RemotePatientUser saved = serverProfile();
        assertEquals("10001", saved.getZip());
        assertEquals("212-555-0199", saved.getPhone());
        assertEquals("Male", saved.getGender());
        assertEquals("Caregiver", saved.getUserType());
        // The spinner label Type II is stored as type_2, the month as the padded string 03 and the
        // year as an Integer.
        assertEquals("type_2", saved.getTypeOfHae());
        assertEquals("03", saved.getHowLongLivingWithHaeMonth());
        assertEquals(Integer.valueOf(2015), saved.getHowLongLivingWithHaeYear());
        // The invalid treatment date from above leaves that month unset on the server.
        assertNull(saved.getHowLongUsingRuconestMonth());
        assertEquals("Acme Pharmacy", saved.getSpecialtyPharmacyInformation());
        List<String> meds = new ArrayList<>();
        for (MedicationList m : saved.getMedicationList()) {
            meds.add(m.getMedicationTaken());
        }
        // The medication list must hold exactly two entries: berinert from the switch and
        // ruconest.
        assertTrue(meds.toString(), meds.contains("berinert") && meds.contains("ruconest") && meds.size() == 2);

        // Going away and back makes the form load from the server again, so the checks below test
        // the round trip and not the values still in the views.
        reopenProfile();
        waitFor("the reloaded profile", () -> "10001".equals(text(R.id.editZip)));
        assertEquals("212-555-0199", text(R.id.editMobileNumber));
        assertEquals("3/2015", text(R.id.editHowLongHAE));
        assertEquals("Acme Pharmacy", text(R.id.editSpecialtyPharmacy));
        assertEquals("Male", ((Spinner) view(R.id.spinnerGender)).getSelectedItem());
        assertEquals("Caregiver", ((Spinner) view(R.id.spinnerUserType)).getSelectedItem());
        assertEquals("Type II", ((Spinner) view(R.id.spinnerHAEType)).getSelectedItem());
        assertTrue(((SwitchCompat) view(R.id.switchBerinert)).isChecked());
        assertFalse(((SwitchCompat) view(R.id.switchCinryze)).isChecked());
    }

    @Test
    public void photoAddedFromThePickerReachesTheServerAndDeleteRemovesIt() throws Exception {
        openProfile();
        File png = new File(activity.getCacheDir(), "picked.png");
        // A 4 by 4 RGB PNG in the cache directory acts as the file the picker returns.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);

        click(R.id.circularPhoto);
        ImageSelectionBottomSheetFragment sheet = shownDialog(ImageSelectionBottomSheetFragment.class);
        // With no photo yet, the sheet offers add but keeps delete disabled.
        assertFalse(sheet.requireView().findViewById(R.id.btnDelete).isEnabled());
        sheet.requireView().findViewById(R.id.btnAdd).performClick();
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivers the file's URI as the result of the picker activity that the add button started
        // for a result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor("the new photo", this::photoShown);

        // The next profile sync uploads it.
        reopenProfile();
        // Polls the server because the upload happens during a sync, not at once.
        waitFor("the photo on the server", () -> serverProfile().getProfilePhotoId() != null);

        click(R.id.circularPhoto);
        sheet = shownDialog(ImageSelectionBottomSheetFragment.class);
        // Delete is enabled now that a photo is set.
        assertTrue(sheet.requireView().findViewById(R.id.btnDelete).isEnabled());
        sheet.requireView().findViewById(R.id.btnDelete).performClick();
        waitFor("the photo cleared", () -> !photoShown());

        reopenProfile();
        waitFor("the photo gone from the server", () -> serverProfile().getProfilePhotoId() == null);
    }

    @Test
    public void reminderButtonsOpenTheCalendarAndTermsButtonsOpenTheTerms() {
        openProfile();
        // Each row pairs a reminder button with the string resource expected as the calendar event
        // title.
        int[][] reminders = {
                {R.id.btnRemind, R.string.refill_reminder_text},
                {R.id.btnRemindSwells, R.string.swells_reminder_text},
                {R.id.btnRemindLocalEvents, R.string.local_events_reminder_text},
                {R.id.btnRemindToConnectWithRPA, R.string.remind_connect_with_rpa}};
        for (int[] reminder : reminders) {
            click(reminder[0]);
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop
            // checks the intent of its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_INSERT, intent.getAction());
            assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
            assertEquals(activity.getString(reminder[1]), intent.getStringExtra(CalendarContract.Events.TITLE));
        }

        for (int button : new int[]{R.id.btnTOS, R.id.btnDeleteAccount}) {
            click(button);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(TermsActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("FROM_PROFILE", false));
            // Both buttons open the terms screen from Profile, but only delete account asks it to
            // scroll to the bottom.
            assertEquals(button == R.id.btnDeleteAccount, intent.getBooleanExtra("SCROLL_TO_BOTTOM", false));
        }
    }

    @Test
    public void childProfileIsValidatedThenCreatedAndListed() {
        openProfile();
        click(R.id.addNewProfile);
        waitForDestination(R.id.childProfileFragment);

        type(R.id.editFirstname, "Max");
        // One valid field and three invalid ones: an empty last name, an email with no domain and
        // a phone with too few digits.
        type(R.id.editLastname, "");
        type(R.id.editTextEmail, "max@");
        type(R.id.editZip, "02139");
        type(R.id.editMobileNumber, "555-12");
        click(R.id.editTextBirthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 3 is April; the child is later stored with the birth
        // date 2015-04-02.
        picker.updateDate(2015, 3, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(text(R.id.editTextBirthday).isEmpty());

        click(R.id.submitButton);
        AlertDialog errors = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(errors).getMessage().toString();
        // The error dialog lists one line per invalid field, each prefixed with the field's label
        // and a colon; the valid first name gets no line.
        assertTrue(message, message.contains("Phone: " + activity.getString(R.string.invalid_phone_format)));
        assertTrue(message, message.contains("Email: " + activity.getString(R.string.invalid_email)));
        assertTrue(message, message.contains("Last name: " + activity.getString(R.string.requiredField)));
        assertFalse(message, message.contains("First name"));
        errors.dismiss();

        type(R.id.editLastname, "Lee");
        type(R.id.editTextEmail, "max@example.com");
        type(R.id.editMobileNumber, "6175550111");
        click(R.id.submitButton);
        waitForDestination(R.id.profileFragment);
        assertEquals(activity.getString(R.string.childProfileCreatedSuccessfully), ShadowToast.getTextOfLatestToast());

        waitFor("the child in the drawer", () -> drawerProfiles().contains("Max Lee"));
        // The parent stays the first family entry in the drawer, ahead of the new child.
        assertEquals("Ann Lee", drawerProfiles().get(0));
        RecyclerView buttons = view(R.id.childButtons);
        // One child button for the one child created.
        waitFor("the child button", () -> buttons.getAdapter() != null && buttons.getAdapter().getItemCount() == 1);
        // Reads the child straight from the server to check the stored date and the formatted
        // phone.
        RemotePatientUser child = services().webApiClient().getPatientUser().blockingGet().body().getChildren().get(0);
        assertEquals("2015-04-02", child.getBirthDate());
        assertEquals("617-555-0111", child.getPhone());
    }

    @Test
    public void switchingToAChildAndBackChangesTheCurrentProfile() {
        openProfile();
        // The child is created through the account service rather than the form; reopening Profile
        // then makes the drawer pick it up.
        UserProfile child = new UserProfile.Builder().setFirstName("Max").setLastName("Lee").setEmail("max@example.com")
                .setZip("02139").setBirthDate(LocalDate.of(2015, 4, 2)).setUpdated(LocalDateTime.now()).build();
        services().accountService().createChildProfile(child).blockingAwait();
        reopenProfile();
        waitFor("the child in the drawer", () -> drawerProfiles().contains("Max Lee"));

        drawerClick("Max Lee");
        waitForDestination(R.id.homeFragment);
        // The activity serves as the IOnDrawerSetup here, whose cached profile tells which profile
        // is current.
        IOnDrawerSetup drawer = activity;
        waitFor("the child as current profile",
                () -> "Max Lee".equals(drawer.getCachedProfile().getCurrentProfile().getFullName()));
        // After the switch the server reports the record as a child record; after the switch back
        // below it reports it as not.
        assertTrue(serverProfile().getIsChildRecord());
        // Back from home passes the child login again, which brings the child's home back.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForDestination(R.id.homeFragment);

        drawerClick(activity.getString(R.string.menu_profile));
        waitForDestination(R.id.profileFragment);
        // The family entries are awaited because the drawer fills them after Profile opens.
        waitFor("the family entries", () -> drawerProfiles().contains("Ann Lee"));
        drawerClick("Ann Lee");
        waitForDestination(R.id.homeFragment);
        waitFor("the parent as current profile",
                () -> "Ann Lee".equals(drawer.getCachedProfile().getCurrentProfile().getFullName()));
        assertFalse(serverProfile().getIsChildRecord());
    }

    @Test
    public void passwordChangeNeedsAMatchingConfirmationAndTheNewPasswordLogsIn() {
        openProfile();
        click(R.id.btnPassword);
        waitForDestination(R.id.changePasswordFragment);
        View save = view(R.id.fragmentChangePasswordSaveButton);

        type(R.id.editOldPassword, PASSWORD);
        type(R.id.editNewPassword, "Better456");
        // The confirmation differs from the new password only in its first letter's case, which
        // marks the new password field with invalid_password and disables Save.
        type(R.id.editNewPasswordConfirm, "better456");
        idle();
        assertFalse(save.isEnabled());
        assertEquals(activity.getString(R.string.invalid_password),
                ((TextView) view(R.id.editNewPassword)).getError().toString());

        type(R.id.editNewPasswordConfirm, "Better456");
        // With matching new passwords, an empty old password shows its own error and Save stays
        // disabled.
        type(R.id.editOldPassword, "");
        idle();
        assertFalse(save.isEnabled());
        assertEquals(activity.getString(R.string.empty_password_error),
                ((TextView) view(R.id.editOldPassword)).getError().toString());

        // A wrong old password is refused by the server; the form comes back for another try.
        type(R.id.editOldPassword, "Wrong999");
        idle();
        assertTrue(save.isEnabled());
        click(R.id.fragmentChangePasswordSaveButton);
        // Save becomes enabled again once the server has answered, and the screen stays on the
        // change password form.
        waitFor("the refusal", () -> save.isEnabled());
        assertEquals("The old password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.changePasswordFragment, destination());

        type(R.id.editOldPassword, PASSWORD);
        click(R.id.fragmentChangePasswordSaveButton);
        // A successful change goes back to login, where only the new password is tried.
        waitForDestination(R.id.loginFragment);

        login(EMAIL, "Better456");
        waitForDestination(R.id.homeFragment);
    }

    @Test
    public void earnedBadgeShowsOnTheBadgesScreenAndOpensItsDialog() {
        openProfile();
        // Saving the profile counts its fields, which earns the "all about me" badges.
        click(R.id.btnEdit);
        click(R.id.btnEdit);
        waitFor("the save", () -> activity.getString(R.string.edit).equals(text(R.id.btnEdit)));

        click(R.id.btnBadges);
        waitForDestination(R.id.badgesFragment);
        ImageButton bronze = view(R.id.profile1);
        assertNotNull(bronze.getDrawable());
        // profile1 is the first All about me badge; it shows the bronze art because the save
        // earned it.
        assertEquals(R.drawable.badge_allaboutme_bronze, shadowOf(bronze.getDrawable()).getCreatedFromResId());
        ImageButton trackerBadge = view(R.id.tracker1);
        // The tracker badge is not earned, so it has no click listener.
        assertFalse(trackerBadge.hasOnClickListeners());

        bronze.performClick();
        idle();
        AchievementFragment dialog = shownDialog(AchievementFragment.class);
        // The achievement dialog opened by the badge shows the same bronze image.
        assertEquals(R.drawable.badge_allaboutme_bronze,
                shadowOf(((ImageView) dialog.requireView().findViewById(R.id.imgBadge)).getDrawable())
                        .getCreatedFromResId());
    }
}
