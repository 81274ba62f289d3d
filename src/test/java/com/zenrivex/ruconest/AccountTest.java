/*
 * End-to-end account tests run under Robolectric: first login through the terms screen, logout and
 * login again, step-by-step registration checks, a password reset with the mailed code, biometric
 * relogin, an expired token and a long idle. Each test launches MainActivity against the
 * replacement server, creates an account with register or registerAndLogin, then drives views by
 * id and waits for navigation destinations, dialogs or toasts. Assertions read back what the app
 * stored, through the local storage service and the account service, so both the screen and the
 * persisted session are checked. expectFormError, fillReset and leaveAndReturn bundle step
 * sequences used more than once.
 */
package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenrivex.ruconest.data.ILocalStorageService;
import com.zenrivex.ruconest.data.model.LoggedInUser;
import com.zenrivex.ruconest.ui.terms.TermsActivity;
import com.zenrivex.ruconest.util.DateTimeConverter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDateTime;

import java.time.Duration;

public class AccountTest extends AppTestBase {

    /**
     * Looked up through services() on every call, so it always reaches the current test's Core
     * services.
     */
    private static ILocalStorageService storage() {
        return services().localStorageService();
    }

    @Test
    public void firstLoginGoesThroughTermsToProfile() {
        launch();
        // The patient flag is true, so the registration carries the medication entry; the
        // profile's first terms-of-service entry must then be the version the server hands out.
        registerAndLogin("ann@example.com", "Secret123", true);
        assertEquals("2022-06-13", services().accountService().getProfile(false).blockingFirst().getCurrentProfile()
                .getTermsOfService()[0]);

        // The terms button starts TermsActivity with FROM_PROFILE set. Robolectric only records
        // the intent, so the test builds the terms activity itself from that intent.
        click(R.id.btnTOS);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertTrue(shown.getBooleanExtra("FROM_PROFILE", false));
        ActivityController<TermsActivity> terms = Robolectric.buildActivity(TermsActivity.class, shown).setup();
        CheckBox agree = terms.get().findViewById(R.id.ckAgree);
        // The terms were already accepted at the first login, so from Profile the box shows ticked
        // and cannot be changed.
        assertTrue(agree.isChecked() && !agree.isEnabled());
        // On this path Continue simply finishes the terms screen; nothing is handed back to
        // MainActivity here.
        terms.get().findViewById(R.id.btnContinue).performClick();
        assertTrue(terms.get().isFinishing());
        // stopAll tears down only the MainActivity controller, so this hand-built controller is
        // torn down here.
        terms.pause().stop().destroy();
    }

    @Test
    public void logoutClearsTokensThenWrongPasswordShowsServerMessageAndRightOneLandsOnHome() {
        launch();
        registerAndLogin("bo@example.com", "Secret123", false);

        // Logout keeps the stored user id but clears both tokens, as the next asserts check.
        click(R.id.btnLogout);
        waitForDestination(R.id.loginFragment);
        LoggedInUser user = storage().getLoggedInUser();
        assertEquals("bo@example.com", user.getUserId());
        assertNull(user.token());
        assertNull(user.refreshToken());

        // A wrong password shows the server's message as a toast. The form comes back enabled, and
        // the progress bar is INVISIBLE rather than GONE.
        login("bo@example.com", "Wrong123");
        waitFor("the login error", () -> "The user credentials were incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(R.id.fragmentNewRpaCodeSubmit).isEnabled());
        assertTrue(view(R.id.editTextEmail).isEnabled());
        assertTrue(view(R.id.editTextPassword).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.progressBar).getVisibility());

        // The terms were accepted at the first login, so no TermsActivity is started and the login
        // goes to Home instead of Profile.
        login("bo@example.com", "Secret123");
        waitForDestination(R.id.homeFragment);
        assertNull("terms already accepted", shadowOf(activity).getNextStartedActivity());
        assertNotNull(storage().getLoggedInUser().token());
    }

    @Test
    public void registrationFormShowsFirstFailedRuleThenCreatesAccount() {
        launch();
        click(R.id.btnCreateAccount);
        waitForDestination(R.id.registerAccountFragment);

        expectFormError(R.string.invalid_email);
        type(R.id.editTextEmail, "cy@example.com");
        type(R.id.editTextConfirmEmail, "cy@example.org");
        expectFormError(R.string.email_mismatch);
        // An upper-case address with a trailing space still matches, so the next error is the
        // password one; the comparison ignores case and surrounding whitespace.
        type(R.id.editTextConfirmEmail, "CY@example.com ");
        expectFormError(R.string.empty_password_error);
        type(R.id.editTextPassword, "Secret123");
        type(R.id.editTextConfirmPassword, "Secret124");
        expectFormError(R.string.invalid_password);
        type(R.id.editTextConfirmPassword, "Secret123");
        // Four digits fail the zip rule and five digits pass.
        type(R.id.editTextZipCode, "0213");
        expectFormError(R.string.invalid_zip);
        type(R.id.editTextZipCode, "02139");
        expectFormError(R.string.select_medication_error);
        // Turning on the medication switch meets the medication rule.
        click(R.id.switchRuconest);
        // A name of spaces only still counts as missing.
        type(R.id.editTextFirstName, "  ");
        expectFormError(R.string.first_name_required);
        type(R.id.editTextFirstName, "Cy");
        expectFormError(R.string.last_name_required);
        type(R.id.editTextLastName, "Park");
        expectFormError(R.string.birthday_required);
        click(R.id.editTextBirthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 3 is April; the profile check at the end
        // reads the same month back.
        picker.updateDate(1990, 3, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Item 0 is the spinner's hint, not a user type.
        expectFormError(R.string.user_type_required);
        ((Spinner) view(R.id.spinnerUserType)).setSelection(1);
        // The field inserts a dash as digits are typed: six digits show as 617-555. That partial
        // number fails the format rule, and the ten digits typed next pass.
        type(R.id.editTextViewPhone, "617555");
        assertEquals("617-555", ((EditText) view(R.id.editTextViewPhone)).getText().toString());
        expectFormError(R.string.invalid_phone_format);
        type(R.id.editTextViewPhone, "6175550100");

        // With every rule met, the submit registers the account with the server. The dialog
        // appears only after the request, so the test polls for it.
        click(R.id.fragmentNewRpaCodeSubmit);
        waitFor("the account created dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.account_created).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Confirming the dialog returns to login; the new account's first login then goes through
        // the terms to Profile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        login("cy@example.com", "Secret123");
        acceptTerms();
        waitForDestination(R.id.profileFragment);
        // The birth date stored by the server matches the picked day, with the month index 3
        // turned into 04.
        assertEquals("1990-04-02", services().accountService().getProfile(false).blockingFirst()
                .getCurrentProfile().getBirthDate().toString());
    }

    /** Submits the registration form and checks that the dialog shows this error, then closes it. */
    private void expectFormError(int message) {
        // The reset makes getLatestAlertDialog see only a dialog raised by this submit, so a
        // dialog left from an earlier step cannot pass the checks.
        ShadowAlertDialog.reset();
        click(R.id.fragmentNewRpaCodeSubmit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no error dialog for " + activity.getString(message), dialog);
        // getMessage returns a CharSequence, so String.valueOf turns it into a String for the
        // comparison.
        assertEquals(activity.getString(message), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.dismiss();
        // A failed check must leave the user on the registration screen.
        assertEquals(R.id.registerAccountFragment, destination());
    }

    @Test
    public void forgotPasswordThenResetWithMailedCodeLetsNewPasswordLogIn() {
        launch();
        // The account is only registered, not logged in, so the app stays on the login screen
        // where the forgot-password link is.
        register("di@example.com", "OldPass1", true);
        click(R.id.linkForgotPassword);
        waitForDestination(R.id.forgotPasswordFragment);
        type(R.id.editTextEmail, "di@example.com");
        click(R.id.fragmentNewRpaCodeSubmit);
        waitForDestination(R.id.resetForgottenPassword);
        // The code the server mailed is read straight from the replacement server.
        String code = server.lastResetCode("di@example.com");

        // This picks a code sure to differ from the real one: if the mailed code is 123456 it
        // sends 654321, otherwise 123456.
        fillReset(code.equals("123456") ? "654321" : "123456", "NewPass2", "di@example.com");
        waitFor("the reset error", () -> "Incorrect code or email, try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.id.resetForgottenPassword, destination());
        // After a failed reset, each of the three fields is emptied and enabled again.
        for (int id : new int[]{R.id.fragmentResetPasswordEditTextCode, R.id.editTextNewPassword, R.id.editTextEmail}) {
            EditText field = view(id);
            assertEquals("", field.getText().toString());
            assertTrue(field.isEnabled());
        }

        // The right code returns to login and clears the stored requested-reset flag.
        fillReset(code, "NewPass2", "di@example.com");
        waitForDestination(R.id.loginFragment);
        assertFalse(storage().getRequestedPasswordReset());
        login("di@example.com", "NewPass2");
        acceptTerms();
        waitForDestination(R.id.profileFragment);
    }

    /**
     * Types code, new password and email in that order, then submits.
     */
    private void fillReset(String code, String password, String email) {
        type(R.id.fragmentResetPasswordEditTextCode, code);
        type(R.id.editTextNewPassword, password);
        type(R.id.editTextEmail, email);
        click(R.id.fragmentNewRpaCodeSubmit);
    }

    @Test
    public void biometricReloginRenewsSessionWithStoredRefreshToken() {
        launch();
        registerAndLogin("ed@example.com", "Secret123", true);
        // Both tokens are kept so the test can show afterwards that the renewal replaced them.
        String refreshToken = storage().getLoggedInUser().refreshToken();
        String accessToken = storage().getLoggedInUser().token();
        // The activity is destroyed, but the stored user and its refresh token stay for the next
        // launch.
        controller.pause().stop().destroy();

        ShadowBiometricManager biometrics = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // The shadow reports biometrics as available only after this call; only then does the
        // relaunched login screen raise a prompt.
        biometrics.setCanAuthenticate(true);
        launch();
        waitFor("the biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertEquals(R.id.loginFragment, destination());
        // A successful authentication renews the session from the stored refresh token, so both
        // the access token and the refresh token change.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitForDestination(R.id.homeFragment);
        LoggedInUser renewed = storage().getLoggedInUser();
        assertEquals("ed@example.com", renewed.getUserId());
        assertNotEquals(refreshToken, renewed.refreshToken());
        assertNotEquals(accessToken, renewed.token());

        // A failed renewal gives the form back with the error's message.
        controller.pause().stop().destroy();
        // With the server stopped the renewal request fails. The test waits for any toast, since
        // it checks that an error is shown and not its wording.
        server.stop();
        launch();
        waitFor("the biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor("the renewal error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(R.id.loginFragment, destination());
        assertTrue(view(R.id.editTextPassword).isEnabled());
        assertTrue(view(R.id.fragmentNewRpaCodeSubmit).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.progressBar).getVisibility());
    }

    @Test
    public void expiredTokenOnResumeBringsBackLoginWithTokensCleared() {
        launch();
        registerAndLogin("flo@example.com", "Secret123", false);
        LoggedInUser user = storage().getLoggedInUser();
        // While the app is away, the stored user is replaced by one with the same id, name and
        // tokens, but with its last constructor argument, a timestamp, set one minute in the past.
        // On resume the app returns to login and clears both tokens.
        leaveAndReturn(() -> storage().setLoggedInUser(new LoggedInUser(user.getUserId(), user.getDisplayName(),
                user.token(), user.refreshToken(), LocalDateTime.now().minusMinutes(1))));
        waitForDestination(R.id.loginFragment);
        assertNull(storage().getLoggedInUser().token());
        assertNull(storage().getLoggedInUser().refreshToken());
    }

    @Test
    public void longIdleBringsBackLoginWhichThenGoesToTheNotificationTarget() {
        // The intent carries target=profile, as a notification would, so the login that follows
        // goes to Profile rather than Home.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", "profile")).setup();
        activity = controller.get();
        idle();
        registerAndLogin("gus@example.com", "Secret123", false);
        // An idle_time fifteen days back is written to the preferences file named after app_name,
        // which the app reads when it resumes.
        leaveAndReturn(() -> activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit().putString("idle_time", DateTimeConverter.toIsoString(LocalDateTime.now().minusDays(15))).commit());
        waitForDestination(R.id.loginFragment);
        // Unlike logout or an expired token, this return to login keeps the token in storage.
        assertNotNull("a soft logout keeps the session", storage().getLoggedInUser().token());

        login("gus@example.com", "Secret123");
        waitForDestination(R.id.profileFragment);
        // The terms were accepted earlier, so the login starts no terms screen.
        assertNull("terms already accepted", shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The app goes to the background (the process lifecycle pauses, and the app records its idle
     * time) and comes back; whileAway runs in between.
     */
    private void leaveAndReturn(Runnable whileAway) {
        // ProcessLifecycleOwner posts its pause and stop events with a delay, so the looper is run
        // one second ahead to let them, and the app's idle-time write, happen before whileAway.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // whileAway runs after the app has recorded its idle time, so whatever it writes overrides
        // the app's own values.
        whileAway.run();
        // Resuming triggers the app's on-return checks, and idle lets the work they post run.
        controller.start().resume();
        idle();
    }
}
