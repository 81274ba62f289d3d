/*
 * Base class for the Robolectric tests. Before each test it starts the replacement server on the
 * port from api_base_url and runs the androidx startup initializers. launch builds MainActivity,
 * view, type and click act on its views, and waitFor polls a condition while pumping the main
 * looper, since network and database work run on other threads. The account helpers register
 * through the auth service, log in through the screen, and answer the terms screen by hand. After
 * each test the activity is torn down, the server stopped and the listed static fields nulled.
 */
package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.startup.InitializationProvider;

import com.zenrivex.ruconest.data.IServiceProvider;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.Registration;
import com.zenrivex.ruconest.ui.terms.TermsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * Starts the replacement server and the app as Android starts it (Application, then MainActivity), and
 * drives the screens as a person would. Clears the app's static singletons between tests, since
 * Robolectric keeps one class loader for all of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = ShadowResourcesIdentifier.class)
public abstract class AppTestBase {
    /**
     * Started in startServer and stopped in stopAll, so it lives for exactly one test.
     */
    protected ReplacementServer server;
    /**
     * Set by launch, or directly by a test that needs its own intent; stopAll tears down whatever
     * it holds.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // On the port the app's REST setting names.
        server = ReplacementServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort());
        // This runs the androidx startup initializers, among them ProcessLifecycleOwner's, as a
        // real process start would before any activity.
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    @After
    public void stopAll() throws Exception {
        // The finally makes sure the server stops and the statics are cleared even if tearing down
        // the activity throws; otherwise the port would stay bound and old singletons would reach
        // the next test.
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            server.stop();
            clearStatic("com.zenrivex.ruconest.data.persistence.AppDatabase", "INSTANCE");
            clearStatic("com.zenrivex.ruconest.data.TrackerService", "INSTANCE");
            clearStatic("com.zenrivex.ruconest.remote.RemoteHttpApiClient", "_retrofit");
            clearStatic("com.zenrivex.ruconest.remote.RemoteHttpApiClient", "_token");
            clearStatic("androidx.startup.AppInitializer", "sInstance"); // so ProcessLifecycleOwner follows the next test's app
            clearStatic("com.zenrivex.ruconest.notification.RuconestNotificationManager", "_userProfile");
        }
    }

    /**
     * Through reflection it sets a private static field to null; a renamed class or field throws
     * here and fails the teardown.
     */
    protected static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected MainActivity launch() {
        // setup drives create, start, resume and visible; idle then runs the work those steps
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static IServiceProvider services() {
        // Reached through the Core singleton on every call, so it follows the app built for the
        // current test.
        return Core.getInstance().getServices();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's io threads and the server work. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Deadline of 20 seconds, polled every 20 ms. The first idle lets already-posted work run
        // before the first check, and fail throws an AssertionError that ends the loop.
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    protected NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host);
    }

    protected int destination() {
        return nav().getCurrentDestination().getId();
    }

    protected void waitForDestination(int id) {
        // The destination's resource name is used in the timeout message.
        waitFor(activity.getResources().getResourceEntryName(id), () -> destination() == id);
    }

    /**
     * The return type is whatever the caller assigns to, unchecked; a missing view fails with its
     * resource name.
     */
    protected <T extends View> T view(int id) {
        T v = activity.findViewById(id);
        if (v == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id));
        }
        return v;
    }

    protected void type(int id, String text) {
        EditText e = view(id);
        // setText fires the field's TextWatchers as typing would, without key events.
        e.setText(text);
    }

    protected void click(int id) {
        View v = view(id);
        v.performClick();
        // Idling after the click lets the work the click posted run before the caller checks
        // anything.
        idle();
    }

    /** The texts of the TextViews under a view, in layout order. */
    protected static List<String> texts(View root) {
        // Depth-first: a view's own text comes before those of its children.
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }

    /** Registers an account through the app's own auth service, as the registration screen does. */
    protected void register(String email, String password, boolean patient) {
        // The profile fields are fixed; only email, password and the medication list vary per
        // call.
        Registration r = new Registration();
        r.firstname = "Ann";
        r.lastname = "Lee";
        r.email = email;
        r.password = password;
        r.zipCode = "02139";
        r.phone = "617-555-0100";
        r.birthday = "1990-04-02";
        r.userType = "Patient";
        r.medications = new ArrayList<>();
        // A patient gets a single medication named ruconest; otherwise the list is sent empty.
        if (patient) {
            Medication m = new Medication();
            m.name = "ruconest";
            r.medications.add(m);
        }
        // Blocks until the server has answered, so the account exists before the login screen is
        // used.
        services().authService().register(r).blockingAwait();
    }

    /** Fills in the login screen and taps log in. */
    protected void login(String email, String password) {
        // Waits for the login screen first, so this also works right after a logout or a fresh
        // launch.
        waitForDestination(R.id.loginFragment);
        type(R.id.editTextEmail, email);
        type(R.id.editTextPassword, password);
        click(R.id.fragmentNewRpaCodeSubmit);
    }

    /** The terms screen the login started: accepts the terms and hands its result back to the login. */
    protected void acceptTerms() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the single non-null result is
        // kept in the array for later use.
        waitFor("the terms screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(TermsActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<TermsActivity> terms = Robolectric.buildActivity(TermsActivity.class, started[0]).setup();
        View agree = terms.get().findViewById(R.id.ckAgree);
        View proceed = terms.get().findViewById(R.id.btnContinue);
        // Tick and untick, to check the box's effect on Continue, then tick again below before
        // continuing.
        agree.performClick();
        agree.performClick();
        // Unticked again, the box leaves Continue off.
        assertFalse(proceed.isEnabled());
        agree.performClick();
        proceed.performClick();
        // The screen finishing shows that its result has been set.
        waitFor("the terms result", () -> terms.get().isFinishing());
        ShadowActivity shadow = shadowOf(terms.get());
        // Robolectric does not return the result on its own; receiveResult passes the code and
        // data to MainActivity as if the terms screen had returned.
        shadowOf(activity).receiveResult(started[0], shadow.getResultCode(), shadow.getResultIntent());
        terms.pause().stop().destroy();
    }

    /** A new account's first login: registers, logs in, accepts the terms and lands on Profile. */
    protected void registerAndLogin(String email, String password, boolean patient) {
        // Only for a new account, since acceptTerms expects the terms screen to open.
        register(email, password, patient);
        login(email, password);
        acceptTerms();
        waitForDestination(R.id.profileFragment);
    }
}
