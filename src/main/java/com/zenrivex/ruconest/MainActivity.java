/*
 * Acts as the app's single-activity shell around one navigation graph. onCreate sets up the shared
 * Core services, a daily notification worker, the notification channel, the toolbar, the side
 * drawer and the sliding ISI panel, then starts navigation at the login screen and registers
 * broadcast receivers. Fragments call back through the public methods to set the title, lock or
 * show the drawer, show or hide the panel and take over up presses. setupDrawer rebuilds the
 * drawer list from the cached profile wrapper. A process-wide lifecycle observer records idle time
 * on pause, and on resume posts Logout or SoftLogout broadcasts that the receiver turns into
 * navigation to the login screen.
 */
package com.zenrivex.ruconest;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.ArraySet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bottlerocketstudios.vault.SharedPreferenceVault;
import com.bottlerocketstudios.vault.keys.generator.Aes256RandomKeyFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrivex.ruconest.data.model.Badge;
import com.zenrivex.ruconest.data.model.LoggedInUser;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.notification.NotificationWorker;
import com.zenrivex.ruconest.ui.CustomTypefaceSpan;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.IOnDrawerSetup;
import com.zenrivex.ruconest.ui.IOnNavigateUp;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.MenuListAdapter;
import com.zenrivex.ruconest.ui.NavDrawerItem;
import com.zenrivex.ruconest.ui.shared.AchievementFragment;
import com.zenrivex.ruconest.widget.Truss;
import com.zenrivex.ruconest.widget.URLSpanWithWarning;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import org.threeten.bp.LocalDateTime;

public class MainActivity extends AppCompatActivity implements ICustomActionBarActions, ISlidingUpViewController, IOnDrawerSetup
{
    private static final String TAG = "MainActivity";
    /**
     * Number of days the recorded idle time may age before a resume forces a soft logout; see
     * ApplicationLifecycleObserver.onResume.
     */
    private static final int DAYS_BEFORE_SOFT_AUTH = 14;
    /**
     * These targets are negative, so they cannot equal a generated resource id and can sit beside
     * real destination ids in NavDrawerItem targets.
     */
    private static final int MENU_PROFILE_NAV = -2;
    private static final int MENU_TARGET_PI = -1;

    /**
     * Rebuilt by _setupNavigationWithStartDestination and read by onSupportNavigateUp, which
     * decides from it whether up opens the drawer or pops the stack.
     */
    private AppBarConfiguration _appBarConfiguration;
    private DrawerLayout _drawerLayout;
    private NavController _navController;

    private MenuListAdapter _drawerAdapter;
    /**
     * Stays null until setupDrawer receives a non-null profile, and while it is null the drawer
     * leaves out the patient-only item and the profile switcher entries.
     */
    private UserProfileWrapper _cachedProfile;

    /**
     * When set, onOptionsItemSelected sends toolbar home presses here instead of to the default
     * handling; both navigateUp overloads clear it.
     */
    private OnUpActionHandler _upActionHandler;

    /**
     * Held so onDestroy can remove it from the process-wide lifecycle, which outlives this
     * activity.
     */
    private ApplicationLifecycleObserver _appLifecycleObserver;

    //state variables to open specific fragment after notification call
    int _notificationTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        //initialize FirebaseAnalytics
        FirebaseAnalytics.getInstance(this);

        //read notification target if there is one
        Intent intent = getIntent();
        // The default of 0 means no target; onResume forwards the value only when it is above 0.
        _notificationTarget = intent.getIntExtra("intent_target", 0);

        String profileNotify = intent.getStringExtra("target");
        // A "target" string extra of "profile" overrides any int target and points the login flow
        // at the profile screen.
        if(profileNotify != null && profileNotify.equals("profile"))
        {
            _notificationTarget = R.id.profileFragment;
            Log.d(TAG, "NOTIFICATION: " + profileNotify);
        }

        //create background worker for notifications
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(NotificationWorker.class, 1, TimeUnit.DAYS).build();
        // The unique name together with KEEP means a later onCreate leaves the existing daily
        // schedule alone instead of restarting its one-day period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("RUCONEST_NOTIFICATIONS", ExistingPeriodicWorkPolicy.KEEP, workRequest);

        //create key for SharedPreferenceVault if necessary
        SharedPreferenceVault vault = Vault.getAutomaticallyKeyedVault();
        // The key is generated only on the first run, when the vault has no entry yet, and after
        // that the stored value is reused.
        String prefSharedKey = vault.getString("prefSharedKey", null);
        if(prefSharedKey == null)
        {
            SecretKey key;
            byte[] keyBytes;
            key = Aes256RandomKeyFactory.createKey();
            keyBytes = key.getEncoded();
            vault.edit().putString("prefSharedKey", new String(keyBytes)).apply();
        }

        //setup singleton
        Core core = Core.getInstance();
        // Core is set up before the layout, the receivers and the lifecycle observer, because each
        // of those reaches Core services once it runs.
        core.setup(getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE), AppDatabase.getInstance(getApplicationContext()), vault, new APIErrorCallback(this));
        core.getServices().setAchievementService(this);

        setContentView(R.layout.activity_main);

        //prevent user from taking screenshots or recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
        {
            // A single space stops the action bar from showing its own title, so only the custom
            // toolbar_title TextView shows text.
            getSupportActionBar().setTitle(" ");
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        //get the custom toolbar title TextView
        Typeface tfBentonMed = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Medium.otf");
        TextView tvCustomTitle = findViewById(R.id.toolbar_title);
        tvCustomTitle.setTypeface(tfBentonMed);
        tvCustomTitle.setTextColor(getColor(R.color.white));

        //this is for later notifications
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(nm != null)
            {
                final String channelId = getString(R.string.default_notification_channel);
                final String channelName = getString(R.string.default_notification_channel_name);
                // On Android O and later, notifications need a channel. It is created only when
                // missing, so a later onCreate keeps any settings the user changed.
                if(nm.getNotificationChannel(channelId) == null)
                {
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    nm.createNotificationChannel(channel);
                }
            }
        }

        // The adapter must exist before setupDrawer fills it. Passing null leaves _cachedProfile
        // untouched, so at first launch only the base entries are listed.
        _initDrawer();
        setupDrawer(null);

        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host);
        _navController = hostFragment.getNavController();

        Log.d(TAG, "Set start as login (home)");
        // Navigation always starts at the login screen. Any notification target reaches it only
        // through the SoftLogout extras built in onResume.
        _setupNavigationWithStartDestination(R.id.loginFragment);

        setUpIsi();

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.d(TAG, "Main Activity Broadcast Received");

                final String action = intent.getAction();
                if(action == null)
                {
                    return;
                }

                Log.d(TAG, action);

                // The action string has to be the name of a NotificationType constant, because
                // valueOf looks the constant up by that name.
                NotificationCenter.NotificationType type = NotificationCenter.NotificationType.valueOf(action);
                switch (type)
                {
                    case AchievementEarned:
                    {
                        Bundle extras = intent.getExtras();
                        if(extras == null)
                        {
                            break;
                        }

                        // The extra holds the achievement's server id, which the achievement
                        // service maps to a Badge. When the lookup returns null, no dialog is
                        // shown.
                        String achievementServerId = (String) extras.get("ACHIEVEMENT_ID");

                        Log.d(TAG, "Broadcast Received! " + achievementServerId);

                        Badge b = Core.getInstance().getServices().achievementService().getBadge(achievementServerId);
                        if(b != null)
                        {
                            if(b.customActivity != null)
                            {
                                try
                                {
                                    // customActivity names a DialogFragment class in the ui.shared
                                    // package that has a no-argument constructor. Any lookup,
                                    // creation or cast failure is only logged.
                                    Class customClazz = Class.forName("com.zenrivex.ruconest.ui.shared." + b.customActivity);
                                    DialogFragment fragment = (DialogFragment) customClazz.newInstance();
                                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                                }
                                catch (Exception e)
                                {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                            else
                            {
                                DialogFragment fragment = new AchievementFragment(b);
                                fragment.show(getSupportFragmentManager(), fragment.getTag());
                            }
                        }
                    }
                    break;

                    case Logout:
                    {
                        //clear any cached stuff...
                        Log.d(TAG, "Logout");
                        // The account state is cleared before navigating, so the login screen
                        // opens with no session.
                        Core.getInstance().getServices().accountService().logout();

                        //hide the ISI view
                        hideSlider();
                        // Popping up to main_navigation inclusively empties the whole back stack,
                        // so Back from the login screen cannot return to signed-in screens.
                        NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.main_navigation, true).build();
                        _navController.navigate(R.id.loginFragment, null, options);
                    }
                    break;

                    case SoftLogout:
                    {
                        Log.d(TAG, "Soft logout");
                        NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.main_navigation, true).build();
                        // Unlike Logout, this keeps the account state and forwards the broadcast
                        // extras, such as intent_target, to the login screen.
                        _navController.navigate(R.id.loginFragment, intent.getExtras(), options);
                    }
                    break;
                }
            }
        };

        // One receiver handles all three types and tells them apart by the intent action inside
        // onReceive.
        NotificationCenter.addObserver(this, NotificationCenter.NotificationType.AchievementEarned, broadcastReceiver);
        NotificationCenter.addObserver(this, NotificationCenter.NotificationType.SoftLogout, broadcastReceiver);
        NotificationCenter.addObserver(this, NotificationCenter.NotificationType.Logout, broadcastReceiver);

        _appLifecycleObserver = new ApplicationLifecycleObserver();
        // The process lifecycle reports app-wide foreground and background changes rather than
        // this activity's own, so rotating or switching activities does not record idle time.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(_appLifecycleObserver);

        //set up social media button listeners
        ImageButton btnInstagramLink = findViewById(R.id.instagram);
        btnInstagramLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each social button first shows the leaving disclaimer, and the browser intent
                // starts only when the positive button is pressed.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short), Html.FROM_HTML_MODE_LEGACY))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(R.string.continues, (dialog, which) ->
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplebrand/")));
                        }).create().show();
            }
        });

        ImageButton btnFacebookLink = findViewById(R.id.facebook);
        btnFacebookLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short), Html.FROM_HTML_MODE_LEGACY))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(R.string.continues, (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Core.getFacebookPageURL(MainActivity.this))))).create().show();
            }
        });

        ImageButton btnYouTubeLink = findViewById(R.id.youtube);
        btnYouTubeLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short), Html.FROM_HTML_MODE_LEGACY))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(R.string.continues, (dialog, which) ->
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/c/ExampleCompany")));
                        }).create().show();
            }
        });

        //status bar color
        Window window = MainActivity.this.getWindow();
        // Translucent status must be cleared and system bar backgrounds drawn before
        // setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
    }

    @Override
    protected void onDestroy()
    {
        if(_appLifecycleObserver != null)
        {
            // The process pause that follows is sent about 700 ms later, after this observer is
            // gone, so the idle time it would write is written here.
            if(!isChangingConfigurations())
            {
                Core.getInstance().getServices().localStorageService().setIdleTime();
            }
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(_appLifecycleObserver);
            _appLifecycleObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        NavController navController = Navigation.findNavController(this, R.id.nav_host);
        // The NavigationUI call opens the drawer on a top-level destination and otherwise pops one
        // entry. The activity's default handling runs only when that call returns false.
        return NavigationUI.navigateUp(navController, _appBarConfiguration) || super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected()");

        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // With no handler set, the home press falls through to super, which hands it to
                // the action bar's navigation handling.
                if(_upActionHandler != null)
                {
                    _upActionHandler.onUpAction();
                    return true;
                }
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setActionBarTitle(String title)
    {
        //toolbar removes its title so set it programmatically
        if(getSupportActionBar() != null)
        {
            // Setting a blank title every time keeps the action bar from showing the label of the
            // current destination over the custom TextView.
            getSupportActionBar().setTitle(" ");
        }

        //get the custom toolbar and its children
        Toolbar tb = findViewById(R.id.toolbar);
        TextView tvCustomTitle = tb.findViewById(R.id.toolbar_title);
        // The title is parsed as legacy HTML, so a caller can pass simple markup such as bold
        // tags.
        tvCustomTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
    }

    public void hideDrawerIndicator()
    {
        //remove hamburger and lock drawer
        new ActionBarDrawerToggle(this, _drawerLayout, 0, 0).setDrawerIndicatorEnabled(false);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // LOCKED_CLOSED closes an open drawer and also blocks the edge swipe, so hiding the
        // hamburger icon keeps the drawer unreachable too.
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showDrawerIndicator()
    {
        //show hamburger and unlock drawer
        new ActionBarDrawerToggle(this, _drawerLayout, 0, 0).setDrawerIndicatorEnabled(true);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Undoes hideDrawerIndicator: up or hamburger display comes back and the drawer can be
        // swiped open again.
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void lockDrawer()
    {
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer()
    {
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void setOnUpActionHandler(OnUpActionHandler upActionHandler)
    {
        _upActionHandler = upActionHandler;
    }

    public void showSlider()
    {
        Log.d(TAG, "showSlider");

        SlidingUpPanelLayout panel = findViewById(R.id.sliding_panel);
        FrameLayout topFrame = findViewById(R.id.panel_topframe);

        panel.setOverlayed(false);
        // The panel height is read from panel_topframe's measured height, so a call made before
        // layout gives the tab a height of 0.
        panel.setPanelHeight(topFrame.getHeight());
        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void hideSlider()
    {
        Log.d(TAG, "hideSlider()");
        SlidingUpPanelLayout panel = findViewById(R.id.sliding_panel);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // A height of 0 together with COLLAPSED leaves no visible tab, which the Logout branch
        // relies on to hide the panel.
        panel.setPanelHeight(0);
    }

    public int getSliderHeight()
    {
        FrameLayout topFrame = findViewById(R.id.panel_topframe);
        // Returns 0 until panel_topframe has been laid out.
        return topFrame.getHeight();
    }

    public void navigateUp()
    {
        // The handler is cleared before navigating, so a handler set by the screen being left
        // cannot catch the next home press.
        _upActionHandler = null;
        _navController.navigateUp();
    }

    public void navigateUp(IOnNavigateUp callback)
    {
        _upActionHandler = null;
        // The callback chooses how to go back, in place of _navController.navigateUp.
        callback.navigateUp();
    }

    private void _initDrawer()
    {
        _drawerLayout = findViewById(R.id.drawer_layout);

        final ListView drawerList = findViewById(R.id.navigationView);
        drawerList.setBackgroundColor(Color.parseColor("#4F758B"));
        // The adapter starts empty, and setupDrawer fills it with clear followed by addAll.
        _drawerAdapter = new MenuListAdapter(this, R.layout.menu_item, new ArrayList<>());
        _drawerAdapter.setNotifyOnChange(true);
        drawerList.setAdapter(_drawerAdapter);
        drawerList.setOnItemClickListener((parent, view, position, id) ->
        {
            // The drawer closes before each action, including the ones that return early.
            _drawerLayout.closeDrawers();
            NavDrawerItem item = (NavDrawerItem) parent.getItemAtPosition(position);

            // The safety entry expands the sliding ISI panel in place instead of navigating, so
            // the current screen stays underneath.
            if(item.getNavTarget() == R.id.safetyFragment)
            {
                Log.d(TAG, "Opening ISI explicitly");
                SlidingUpPanelLayout panel = findViewById(R.id.sliding_panel);
                panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                return;
            }

            if(item.getNavTarget() == MENU_TARGET_PI)
            {
                // Not cancelable, so the dialog ends only through OK or Cancel. OK opens the
                // prescribing-info URL through a chooser limited to apps that accept
                // application/pdf.
                new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short), Html.FROM_HTML_MODE_LEGACY))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) ->
                    {
                        dialog.dismiss();

                        //start PI PDF
                        String url = getString(R.string.link_fullprescribinginfo);

                        //use pdf reader possibilities
                        Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                        intentUrl.setDataAndType(Uri.parse(url), "application/pdf");

                        Intent intent = Intent.createChooser(intentUrl, "View PDF");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) ->
                    {
                        dialog.dismiss();
                    })
                    .show();

                return;
            }

            if(item.getNavTarget() == R.id.childLoginFragment)
            {
                //child menu nav
                Bundle bundle = new Bundle();
                // The child login screen gets the chosen profile's id, full name and child-record
                // flag as arguments.
                bundle.putString("profileId", item.getProfile().getId());
                bundle.putString("username", item.getProfile().getFullName());
                bundle.putBoolean("isChildProfile", item.getProfile().getIsChildRecord());

                _navController.navigate(item.getNavTarget(), bundle);
            }

            // Drawer targets can be nested graphs (for example understandinghae_graph), and then
            // the current destination is a child of that graph. Comparing both the parent id and
            // the destination id stops a tap on the entry for the graph you are already in from
            // pushing it again.
            boolean isNotOnTargetPage = _navController.getCurrentDestination().getParent().getId() != item.getNavTarget()
                    && _navController.getCurrentDestination().getId() != item.getNavTarget();

            if(isNotOnTargetPage)
            {
                _navController.navigate(item.getNavTarget());
            }
        });

    }

    @Override
    public void setupDrawer(@Nullable UserProfileWrapper profile)
    {
        // The profile is merged into _cachedProfile first, because the optional entries below are
        // read from the cache, not from the argument.
        updateProfile(profile);

        Log.d(TAG, "#setupDrawer()");
        List<NavDrawerItem> items = new ArrayList<>();

        items.add(new NavDrawerItem(getString(R.string.menu_home), "#FFFFFF", "#4F758B", R.drawable.home_icon, R.id.homeFragment));
        items.add(new NavDrawerItem(getString(R.string.menu_understanding), "#FFFFFF", "#507D97", R.drawable.understanding_icon, R.id.understandinghae_graph));
        //HAE TRACKER
        items.add(new NavDrawerItem(getString(R.string.menu_tracker), "#FFFFFF", "#5286A1", R.drawable.tracker_icon, R.id.HAETracker));

        // This entry is added only when the cached wrapper's current profile has the patient flag
        // set.
        if(_cachedProfile != null && _cachedProfile.getCurrentProfile().getIsRuconestPatient())
        {
            Log.d(TAG, "#setupDrawer(): Adding RPA menu item");
            //RUCONEST PATIENT ASSISTANT
            items.add(new NavDrawerItem(getString(R.string.menu_rpa), "#FFFFFF", "#558FAC", R.drawable.rpa_icon, R.id.rpaFragment2));
        }

        items.add(new NavDrawerItem(getString(R.string.menu_documents), "#FFFFFF", "#5286A1", R.drawable.documents_icon, R.id.myDocuments_graph));
        items.add(new NavDrawerItem(getString(R.string.menu_programs_and_events), "#FFFFFF", "#5286A1", R.drawable.calendar_icon, R.id.programsAndEventsFragment));
        items.add(new NavDrawerItem(getString(R.string.menu_resources), "#FFFFFF", "#5897B7", R.drawable.resources_icon, R.id.resource_graph));
        items.add(new NavDrawerItem(getString(R.string.menu_profile), "#FFFFFF", "#59A0C0", R.drawable.profile_icon, R.id.profileFragment));

        // Switcher entries need both a profile in this call and a cached wrapper that has
        // children. The parent comes first, then each child, and an entry is marked when its id
        // equals the current profile's id.
        if(profile != null && _cachedProfile != null && _cachedProfile.hasChildrenProfiles())
        {
            items.add(new NavDrawerItem(_cachedProfile.getParent().getFullName(), "#FFFFFF", "#59A0C0", R.drawable.profile_icon, _cachedProfile.getParent(), _cachedProfile.getCurrentProfile().getId().equals(_cachedProfile.getParent().getId()), R.id.childLoginFragment));

            for(UserProfile child : _cachedProfile.getChildren())
            {
                items.add(new NavDrawerItem(child.getFullName(), "#FFFFFF", "#59A0C0", R.drawable.profile_icon, child, _cachedProfile.getCurrentProfile().getId().equals(child.getId()), R.id.childLoginFragment ));
            }
        }

        // The last two entries always close the list: the safety entry, which opens the panel, and
        // the MENU_TARGET_PI entry, which opens the PDF dialog.
        items.add(new NavDrawerItem(getString(R.string.menu_safety), "#4F758B", "#F2F2EF", R.drawable.safety_icon, R.id.safetyFragment));
        items.add(new NavDrawerItem(getString(R.string.menu_info), "#4F758B", "#FFFFFF", R.drawable.information_icon, MENU_TARGET_PI));

        //populate the drawer / add items
        _drawerAdapter.clear();
        // The list is replaced completely on every call, so entries never pile up across repeated
        // setupDrawer calls.
        _drawerAdapter.addAll(items);
        _drawerAdapter.notifyDataSetChanged();
    }

    @Override
    public UserProfileWrapper getCachedProfile()
    {
        return _cachedProfile;
    }

    private void _setupNavigationWithStartDestination(int startingDestination)
    {
        // Update the graph based on auth/profile selection
        NavGraph navGraph = _navController.getNavInflater().inflate(R.navigation.main_navigation);
        // The start destination must be set on the inflated graph before setGraph, because the
        // graph's start is resolved when it is attached.
        navGraph.setStartDestination(startingDestination);
        _navController.setGraph(navGraph);

        // Destinations in this set show the hamburger rather than an up arrow and do not get up
        // navigation from onSupportNavigateUp.
        Set<Integer> topLevelDestinations = new ArraySet<>();
        topLevelDestinations.add(R.id.homeFragment);
        topLevelDestinations.add(R.id.understandingHAE);
        topLevelDestinations.add(R.id.HAETracker);
        topLevelDestinations.add(R.id.rpaFragment2);
        topLevelDestinations.add(R.id.documentsFragment);
        topLevelDestinations.add(R.id.programsAndEventsFragment);
        topLevelDestinations.add(R.id.resourcesFragment);
        topLevelDestinations.add(R.id.profileFragment);
        topLevelDestinations.add(R.id.safetyFragment);
        // The drawer layout passed here lets NavigationUI open the drawer when the hamburger is
        // pressed on a top-level destination.
        _appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations).setDrawerLayout(_drawerLayout).build();

        // Support the XML layout screens that use a top app bar
        NavigationUI.setupActionBarWithNavController(this, _navController, _appBarConfiguration);
    }

    /**
     * A null profile changes nothing.
     */
    private void updateProfile(UserProfileWrapper profile)
    {
        if(profile == null)
        {
            return;
        }

        // When the wrapper's parent is a child record, or its update-children flag is off, only
        // the current profile in the existing cached wrapper is swapped. That branch relies on an
        // earlier call having cached a wrapper.
        if(profile.getParent().getIsChildRecord() || !profile.getUpdateChildren())
        {
            _cachedProfile.setCurrentProfile(profile.getParent());
        }
        else
        {
            //update profile here
            _cachedProfile = profile;
        }
    }

    /**
     * Builds the styled text of the collapsed tab and the expanded body of the sliding ISI panel,
     * and wires the tab click and icon changes.
     */
    private void setUpIsi()
    {
        // set typeface
        Typeface tfBentonReg = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Regular.otf");
        Typeface tfBentonBold = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Bold.otf");
        Typeface tfBentonMed = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Medium.otf");

        //build isi_header1 and isi_body1 with truss, the header gets its own typeface
        Truss t = new Truss();
        // Truss keeps a stack of spans: a span pushed here covers all text appended until its
        // matching popSpan.
        t.pushSpan(new CustomTypefaceSpan(tfBentonMed));
        t.append(Html.fromHtml(getString(R.string.isi_header1), Html.FROM_HTML_MODE_LEGACY));
        t.popSpan();
        t.append(getString(R.string.isi_body1));
        //set text and typeface
        TextView tvIsiTab = findViewById(R.id.isi_tab);
        tvIsiTab.setTypeface(tfBentonReg);
        tvIsiTab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
        tvIsiTab.setText(t.build());

        //now the second text
        Truss t2 = new Truss();
        //header 2
        t2.pushSpan(new CustomTypefaceSpan(tfBentonMed));
        t2.append(getString(R.string.isi_header2));
        t2.popSpan();
        //body
        t2.append(getString(R.string.isi_body2));
        t2.append(getString(R.string.isi_body3));
        t2.append(getString(R.string.isi_body4));
        t2.append(getString(R.string.isi_body5));
        t2.append(' ');

        //use the URLSpanWithWarning to make sure that the user gets a
        //warning before he leaves the app
        URLSpanWithWarning medwatchLink = new URLSpanWithWarning(getString(R.string.link_medwatch), getString(R.string.leaving_disclaimer));
        // URLSpanWithWarning is given the disclaimer text along with the URL, so tapping the link
        // shows the leaving warning before the link opens.
        t2.pushSpan(medwatchLink);
        t2.append(getString(R.string.isi_medwatch));
        t2.popSpan();
        t2.append("\n\n");
        t2.append(getString(R.string.isi_body6));

        //bold text including link
        t2.pushSpan(new CustomTypefaceSpan(tfBentonBold));
        t2.append(getString(R.string.isi_body7));
        t2.append(' ');

        //the second link
        URLSpanWithWarning fullPrescribingInfo = new URLSpanWithWarning(getString(R.string.link_fullprescribinginfo), getString(R.string.leaving_disclaimer));
        t2.pushSpan(fullPrescribingInfo);
        t2.append(getString(R.string.isi_body15));
        t2.append(' ');
        t2.popSpan();
        t2.append(getString(R.string.isi_including_the));
        t2.append(' ');

        //the second link as well
        t2.pushSpan(new URLSpanWithWarning(getString(R.string.link_fullprescribinginfo), getString(R.string.leaving_disclaimer)));
        t2.append(getString(R.string.isi_patient_product_information));
        t2.popSpan();
        t2.append("\n\n");
        t2.popSpan();

        //last two paragraphes
        t2.pushSpan(new AbsoluteSizeSpan(12, true));
        t2.pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorIsiLight, null)));
        t2.append(getString(R.string.isi_body16));
        t2.append(getString(R.string.isi_body17));

        TextView tvIsiContent = findViewById(R.id.isi_main);
        tvIsiContent.setTypeface(tfBentonReg);
        tvIsiContent.setText(t2.build());

        //otherwise it won't be clickable
        tvIsiContent.setMovementMethod(LinkMovementMethod.getInstance());

        //set click listener for the tab - either collapse or expand the panel
        final SlidingUpPanelLayout panel = findViewById(R.id.sliding_panel);
        FrameLayout topFrame = findViewById(R.id.panel_topframe);
        // A tap on the tab toggles between collapsed and expanded, and an anchored panel counts as
        // open. Other states, such as dragging or hidden, ignore the tap.
        topFrame.setOnClickListener(v ->
        {
            // toggle panel state
            switch(panel.getPanelState())
            {
                case EXPANDED:
                case ANCHORED:
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    break;

                case COLLAPSED:
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    break;

                default:
                    break;
            }
        });

        // setup panel listeners
        panel.setOverlayed(false);
        panel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset){}

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
            {
                //change icon according to panelstate
                ImageView tabIcon = panel.findViewById(R.id.imgCarrot);
                // Only the expanded state shows the down arrow, and every other state, including
                // anchored, shows the up arrow.
                switch(newState)
                {
                    case EXPANDED:
                        tabIcon.setImageResource(R.drawable.isi_down);
                        break;

                    default:
                        tabIcon.setImageResource(R.drawable.isi_up);
                        break;
                }
            }
        });
    }

    /**
     * Set through setOnUpActionHandler by a screen that needs its own handling of the toolbar home
     * button.
     */
    public interface OnUpActionHandler
    {
        public void onUpAction();
    }

    /**
     * An inner class so its callbacks can post broadcasts with MainActivity.this and read
     * _notificationTarget.
     */
    public class ApplicationLifecycleObserver implements DefaultLifecycleObserver
    {
        private static final String TAG = "ApplicationLifecycleObserver";

        @Override
        public void onPause(LifecycleOwner owner)
        {
            Log.d(TAG, "Application #onPause(): writing datetime.");
            // The time written here is the idle baseline that onResume compares against the 14-day
            // limit.
            Core.getInstance().getServices().localStorageService().setIdleTime();
        }

        @Override
        public void onResume(LifecycleOwner owner)
        {
            LocalDateTime authExpires = null;
            LoggedInUser user = Core.getInstance().getServices().localStorageService().getLoggedInUser();

            if(user != null)
            {
                authExpires = user.getAuthExpires();
            }

            // A stored auth expiry already in the past forces a full Logout. With no logged-in
            // user or no expiry, this check is skipped.
            if(authExpires != null && authExpires.isBefore(LocalDateTime.now()))
            {
                Log.d(TAG, "Application #onResume(): token expired, require auth.");
                NotificationCenter.postNotification(MainActivity.this, NotificationCenter.NotificationType.Logout, new Bundle());
            }

            if(Core.getInstance().getServices().localStorageService().getNeedsLogout())
            {
                // The flag is reset before posting, so a single request causes a single logout and
                // not one on every later resume.
                Core.getInstance().getServices().localStorageService().setNeedsLogout(false);
                Log.d(TAG, "LocalStorageService is requesting a new login.");
                NotificationCenter.postNotification(MainActivity.this, NotificationCenter.NotificationType.Logout, new Bundle());
            }

            // The value is dereferenced below without a null check, so the storage service has to
            // return a time here.
            LocalDateTime idleTime = Core.getInstance().getServices().localStorageService().getIdleTime();

            Bundle data = new Bundle();
            if(_notificationTarget > 0)
            {
                data.putInt("intent_target", _notificationTarget);
            }

            //disable soft auth
            if(idleTime.plusDays(DAYS_BEFORE_SOFT_AUTH).isBefore(LocalDateTime.now()))
            {
                Log.d(TAG, "Application #onResume(): session expired, require auth.");
                // data carries intent_target when one was read in onCreate, and the SoftLogout
                // receiver passes it on to the login screen.
                NotificationCenter.postNotification(MainActivity.this, NotificationCenter.NotificationType.SoftLogout, data);
            }

            Log.d(TAG, "Application #onResume()");
        }
    }
}
