/*
 * Robolectric UI tests that drive the app through AppTestBase's helpers against a test server,
 * checking Home's weekly quote, the drawer's entries, badge and sticker dialogs with their links,
 * and the assistant's call-request screen. Asynchronous results are awaited with waitFor or
 * waitForDestination before each assertion. The private helpers read the drawer adapter's
 * navigation targets, find a showing dialog fragment by class, and list earned badge ids. restart
 * simulates process death, and optionally a fresh install, by destroying the activity, clearing
 * static caches by reflection and launching again.
 */
package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.zenrivex.ruconest.data.ProgressFactory;
import com.zenrivex.ruconest.data.model.Badge;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.ui.NavDrawerItem;
import com.zenrivex.ruconest.ui.shared.AchievementFragment;
import com.zenrivex.ruconest.ui.shared.IsPatientAchievementFragment;
import com.zenrivex.ruconest.ui.shared.IsPatientAchievementVideoFragment;
import com.zenrivex.ruconest.ui.shared.Over18Fragment;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HomeTest extends AppTestBase {

    /** A year and a day ago is week 52, which wraps (mod 49) to the fourth quote. */
    @Test
    public void homeShowsTheQuoteOfTheRegistrationWeekAndOpensItsScreens() {
        launch();
        register("ann@example.com", "Secret123", false);
        // The server's registration date is moved back before login, so the session that login
        // starts carries the older date.
        server.backdateRegistration("ann@example.com", 366);
        login("ann@example.com", "Secret123");
        acceptTerms();
        waitForDestination(R.id.profileFragment);

        openDrawerItem(R.id.homeFragment);
        ImageView quote = view(R.id.fragmentHomeImageViewQuotes);
        // The quote image is set after the screen opens, so the test polls for a drawable before
        // asking which resource it came from.
        waitFor("the quote", () -> quote.getDrawable() != null);
        assertEquals(R.drawable.quote3, shadowOf(quote.getDrawable()).getCreatedFromResId());
        // The drawer is waited on for the profile entry first, so the negative check on the
        // assistant entry runs against the finished list and not an empty or partial one.
        waitFor("the drawer from the profile", () -> drawerTargets().contains(R.id.profileFragment));
        assertFalse("no assistant for a non-patient", drawerTargets().contains(R.id.rpaFragment2));

        click(R.id.btnSwell);
        assertEquals(R.id.logASwell1, destination());
        // Going up returns to Home; idling and waiting for Home makes sure btnVideo is looked up
        // in Home's layout.
        nav().navigateUp();
        idle();
        waitForDestination(R.id.homeFragment);
        click(R.id.btnVideo);
        assertEquals(R.id.videoLibraryFragment2, destination());
    }

    @Test
    public void readingAPageEarnsScholarKeptOverRestartAndFromTheServerOnAFreshInstall() throws Exception {
        launch();
        registerAndLogin("bo@example.com", "Secret123", false);

        openDrawerItem(R.id.understandinghae_graph);
        click(R.id.btnWhatIs);
        waitForDestination(R.id.whatIsHaeFragment);
        waitForDialog(AchievementFragment.class);
        // A rotation shows the dialog again, with its badge.
        controller.recreate();
        activity = controller.get();
        AchievementFragment badge = waitForDialog(AchievementFragment.class);
        assertTrue(texts(badge.requireView()).contains("Scholar"));
        ImageView image = badge.requireView().findViewById(R.id.imgBadge);
        assertEquals(R.drawable.badge_scholar_bronze, shadowOf(image.getDrawable()).getCreatedFromResId());
        badge.dismiss();
        idle();

        // Home syncs the earned badge to the server.
        openDrawerItem(R.id.homeFragment);
        waitFor("the quote", () -> ((ImageView) view(R.id.fragmentHomeImageViewQuotes)).getDrawable() != null);
        // Polls until the progress store's dirty flag clears, which is the signal that the earned
        // badge was sent.
        waitFor("the events on the server", () -> !ProgressFactory.getInstance(activity.getSharedPreferences(
                activity.getString(R.string.app_name), Context.MODE_PRIVATE)).isDirty());

        // A restart without a fresh install keeps the stored data, so the badge must still be
        // listed; the fresh install below must lose it until login.
        restart(false);
        assertTrue(earned().contains("scholar_bronze"));

        restart(true);
        assertFalse(earned().contains("scholar_bronze"));
        login("bo@example.com", "Secret123");
        waitForDestination(R.id.homeFragment);
        waitFor("the badges from the server", () -> earned().containsAll(Arrays.asList("scholar_bronze", "is_over_18")));
        waitFor("the quote", () -> ((ImageView) view(R.id.fragmentHomeImageViewQuotes)).getDrawable() != null);
        // Idling lets any pending dialog appear before the test asserts that none is showing.
        idle();
        assertEquals("the over-18 sticker came from the server, so no dialog", null, dialog(Over18Fragment.class));
    }

    /** Terms accepted on another install that never reached Home: the stickers were never synced. */
    @Test
    public void stickerEventsOpenTheirDialogsWhoseLinksOpenTheTrackerAndTheAssistant() throws Exception {
        launch();
        registerAndLogin("cy@example.com", "Secret123", true);
        // The fresh install drops local progress, so the stickers from the first install exist
        // only as unsynced events and come back as dialogs after this login.
        restart(true);
        login("cy@example.com", "Secret123");
        waitForDestination(R.id.homeFragment);

        Over18Fragment over18 = waitForDialog(Over18Fragment.class);
        TextView text = over18.requireView().findViewById(R.id.txtDescription);
        // The description's clickable spans are collected in text order, and the first one is the
        // link expected to lead to the tracker.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        links[0].onClick(text);
        idle();
        assertEquals(R.id.HAETracker, destination());
        assertEquals(null, dialog(Over18Fragment.class));

        // The patient dialog is awaited only after the over-18 one has gone, so each dialog's link
        // is checked on its own.
        IsPatientAchievementFragment patient = waitForDialog(IsPatientAchievementFragment.class);
        assertTrue(patient.getChildFragmentManager().findFragmentById(R.id.welcomeVideoContainer)
                instanceof IsPatientAchievementVideoFragment);
        patient.requireView().findViewById(R.id.floatingActionButton).performClick();
        idle();
        assertEquals(R.id.rpaFragment2, destination());
        assertEquals(null, dialog(IsPatientAchievementFragment.class));
    }

    @Test
    public void patientReachesTheAssistantAndRequestsACall() {
        launch();
        registerAndLogin("di@example.com", "Secret123", true);
        // The assistant entry depends on the patient flag loaded after login, so the drawer is
        // polled before that entry is opened.
        waitFor("the assistant in the drawer", () -> drawerTargets().contains(R.id.rpaFragment2));

        openDrawerItem(R.id.rpaFragment2);
        waitForDestination(R.id.rpaFragment2);
        TextView name = view(R.id.txtName);
        waitFor("the assistant's profile", () -> name.getText().length() > 0);
        assertEquals(activity.getString(R.string.rpa_name, "Jordan Avery"), name.getText().toString());
        assertEquals("+1 555 0100", ((TextView) view(R.id.txtPhoneMe)).getText().toString());

        click(R.id.txtPhoneMe);
        // getNextStartedActivity hands back the intent that tapping the phone number started, so
        // its action and tel URI can be checked.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+1 555 0100", dial.getData().getSchemeSpecificPart());

        click(R.id.txtEmailMe);
        // The server counts call requests, so exactly one request per tap is asserted before the
        // confirmation dialog is checked.
        waitFor("the call request", () -> server.rpaCallRequestCount() == 1);
        waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rpa_request_sent), shadowOf(sent).getMessage().toString());
        assertEquals(activity.getString(R.string.send_request_to_contact), ((TextView) view(R.id.txtEmailMe)).getText().toString());

        // With the server stopped, the second request fails; the wait below looks for a showing
        // dialog that is not the earlier confirmation.
        server.stop();
        click(R.id.txtEmailMe);
        waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != sent
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Request could not be sent at this time",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(activity.getString(R.string.send_request_to_contact), ((TextView) view(R.id.txtEmailMe)).getText().toString());
        // After a failure the button text is restored and the progress bar is hidden again.
        assertEquals(View.INVISIBLE, view(R.id.rpaProgressBar).getVisibility());
    }

    /**
     * Returns each drawer item's navigation target in adapter order, so a target's index is its
     * list position, as openDrawerItem needs.
     */
    private List<Integer> drawerTargets() {
        ListView drawer = view(R.id.navigationView);
        List<Integer> targets = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            targets.add(((NavDrawerItem) drawer.getAdapter().getItem(i)).getNavTarget());
        }
        return targets;
    }

    private void openDrawerItem(int target) {
        ListView drawer = view(R.id.navigationView);
        // indexOf gives -1 when the drawer has no item for the target; the assertion names the
        // target's resource entry in that case.
        int position = drawerTargets().indexOf(target);
        assertTrue("no drawer item for " + activity.getResources().getResourceEntryName(target), position >= 0);
        // performItemClick needs a row view, so one is built from the adapter with no recycled
        // view, and the position also serves as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    /**
     * Returns the first fragment of the given type whose dialog exists and is showing; a fragment
     * that is still attached but dismissed is skipped, and null means none is showing.
     */
    private <T extends DialogFragment> T dialog(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private <T extends DialogFragment> T waitForDialog(Class<T> type) {
        // The class's simple name labels the wait; the lookup is then repeated to return the
        // fragment that was found.
        waitFor(type.getSimpleName(), () -> dialog(type) != null);
        return dialog(type);
    }

    /**
     * Collects the ids of every badge the achievement service reports as earned, for contains
     * checks against ids like scholar_bronze.
     */
    private List<String> earned() {
        List<String> ids = new ArrayList<>();
        for (Badge b : services().achievementService().getAllUserEarnedBadges()) {
            ids.add(b.id);
        }
        return ids;
    }

    /**
     * Ends the app's process and starts it again: a new MainActivity, with the in-memory progress gone, on a device
     * without biometrics (so the login form, not the biometric prompt, greets a stored user). A fresh install also
     * loses the app's stored data: the preferences that hold the progress, the vault and the database.
     */
    private void restart(boolean freshInstall) throws Exception {
        controller.pause().stop().destroy();
        // The controller is cleared so that launch below starts from no activity at all.
        controller = null;
        idle();
        Context app = RuntimeEnvironment.getApplication();
        // ProgressFactory's static _instances map is emptied by reflection so the next getInstance
        // builds progress anew from the preferences.
        Field cache = ProgressFactory.class.getDeclaredField("_instances");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        if (freshInstall) {
            // commit is synchronous, so the preferences and vault are empty before the new process
            // starts reading them.
            app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().clear().commit();
            Vault.getAutomaticallyKeyedVault().edit().clear().commit();
            // The database is closed before its file is deleted, and AppDatabase's INSTANCE is
            // cleared so the next getInstance opens the new, empty file.
            AppDatabase.getInstance(app).close();
            app.deleteDatabase("trackerDb.db");
            clearStatic("com.zenrivex.ruconest.data.persistence.AppDatabase", "INSTANCE");
            // The HTTP client's cached Retrofit and token are cleared, as a new process would not
            // have them.
            clearStatic("com.zenrivex.ruconest.remote.RemoteHttpApiClient", "_retrofit");
            clearStatic("com.zenrivex.ruconest.remote.RemoteHttpApiClient", "_token");
        }
        launch();
    }
}
