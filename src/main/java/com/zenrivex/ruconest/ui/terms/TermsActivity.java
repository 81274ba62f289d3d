/*
 * Shows the terms text and records the user's acceptance on their profile, or in profile mode only
 * lets the user reread it. onStart reads two intent extras into the mode fields, styles the text
 * through _styleText, and wires the continue button and the agree box. In sign-up mode, continue
 * runs updateProfile, which adds a fixed terms entry to the profile if it is absent and then
 * chains checkExistingPatient to record achievement events and save progress. The outcome goes
 * back to the caller as a boolean terms_result extra, under RESULT_OK for both success and
 * failure.
 */
package com.zenrivex.ruconest.ui.terms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.IAccountService;
import com.zenrivex.ruconest.data.IAchievementService;
import com.zenrivex.ruconest.data.ProgressFactory;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.ui.CustomTypefaceSpan;
import com.zenrivex.ruconest.widget.Truss;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.threeten.bp.LocalDateTime;

public class TermsActivity extends AppCompatActivity {
    private final static String TAG = "TermsActivity";

    /**
     * Set from the FROM_PROFILE extra on every onStart. True switches to a read-only mode where
     * the box is pre-checked and locked, and continue just closes the screen without setting a
     * result.
     */
    private boolean _fromProfile = false;
    /**
     * Set from the SCROLL_TO_BOTTOM extra; it is only read when _fromProfile is true.
     */
    private boolean _scrollToBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        // The custom bar layout must contain tvCenteredTitle. The title is only set when an action
        // bar exists, because the lookup sits inside this check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.customab_layout);

            TextView tvTitle = findViewById(R.id.tvCenteredTitle);
            tvTitle.setText(R.string.terms_of_service);
        }
    }

    /**
     * Reads the profile once, adds the terms entry only if it is missing, saves it, then runs
     * checkExistingPatient. If the entry is already there, the Maybe is empty, so
     * flatMapCompletable completes without calling updateProfile and the chain goes straight on to
     * checkExistingPatient. An error from either step reaches the error callback in onStart.
     */
    private Completable updateProfile() {
        IAccountService accountService = Core.getInstance().getServices().accountService();

        // take(1) stops after the first profile emission, so later profile changes cannot trigger
        // another save. checkExistingPatient() is called here, while the chain is being built, so
        // its log line appears before any profile is read; its own profile read only subscribes
        // after the save completes.
        return accountService.getProfile(false)
                        .take(1)
                        .switchMapMaybe(new Function<UserProfileWrapper, MaybeSource<? extends UserProfile>>() {
                            @Override
                            public MaybeSource<? extends UserProfile> apply(UserProfileWrapper userProfileWrapper) throws Exception {
                                Log.d(TAG, "TermsActivity(): Received UserProfile");

                                String [] tosArr = userProfileWrapper.getCurrentProfile().getTermsOfService();
                                // A profile with no terms list is treated as an empty one, so the
                                // stream and the list copy below never see null.
                                if(tosArr == null) tosArr = new String[] {};

                                // This is an exact string match: an entry written any other way
                                // counts as not accepted, and the fixed entry is added beside it.
                                boolean alreadyAccepted = Arrays.stream(tosArr).anyMatch(o -> "2022-06-13".equals(o));
                                if(!alreadyAccepted) {
                                    // Arrays.asList is fixed-size, so it is copied into an
                                    // ArrayList before adding. For example, a list holding one
                                    // older entry becomes two entries, with the old one first and
                                    // the new one appended.
                                    List<String> tosList = new ArrayList<>(Arrays.asList(tosArr));
                                    tosList.add("2022-06-13");
                                    // The builder starts from the current profile, so only the
                                    // terms list differs in the saved copy.
                                    UserProfile profile = new UserProfile.Builder()
                                            .from(userProfileWrapper.getCurrentProfile())
                                            .setTermsOfService(tosList.toArray(new String[0]))
                                            .build();
                                    Log.d(TAG, "Built new profile after setting TOS");
                                    return Maybe.just(profile);
                                }
                                return Maybe.empty();
                            }
                        })
                        .flatMapCompletable(accountService::updateProfile)
                        .andThen(checkExistingPatient());
    }

    private Completable checkExistingPatient() {
        IAccountService accountService = Core.getInstance().getServices().accountService();
        IAchievementService achievementService = Core.getInstance().getServices().achievementService();

        // This is logged when the Completable is created, not when it runs.
        Log.d(TAG, "#checkExistingPatient()");
        return accountService.getProfile(false)
                .take(1)
                .switchMapCompletable(new Function<UserProfileWrapper, CompletableSource>() {
                    @Override
                    public CompletableSource apply(UserProfileWrapper userProfileWrapper) throws Exception {
                        // A false isUnderEighteen adds the over-18 badge event; nothing is removed
                        // when it is true.
                        if (!userProfileWrapper.getCurrentProfile().isUnderEighteen()) {
                            achievementService.addEvent("achievement_badge", "is_over_18");
                        }

                        // The cutoff is fixed at midnight. isBefore is strict, so a registration
                        // exactly at the cutoff qualifies only through the patient flag.
                        LocalDateTime patientProgramStartDate = LocalDateTime.of(2020, 10, 26, 0, 0);
                        // Either an earlier registration or the flag on the profile is enough for
                        // the patient badge event.
                        if (userProfileWrapper.getCurrentProfile().getRegistrationDate().isBefore(patientProgramStartDate)
                                || userProfileWrapper.getCurrentProfile().getIsRuconestPatient()) {
                            achievementService.addEvent("achievement_badge", "is_ruconest_patient");
                        }
                        // Runs whether or not either event was added, using the private
                        // preferences file named after the app.
                        achievementService.saveProgress(ProgressFactory.getInstance(getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)));
                        // Completes as soon as the calls above return; nothing from saveProgress
                        // is awaited here.
                        return Completable.complete();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The extras are reread on every start, so the mode follows the current intent.
        _fromProfile = getIntent().getBooleanExtra("FROM_PROFILE", false);
        _scrollToBottom = getIntent().getBooleanExtra("SCROLL_TO_BOTTOM", false);

        // Rebuilds the styled terms text on every start.
        _styleText();

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Bold.otf");
        Button btn = findViewById(R.id.btnContinue);
        ProgressBar progressBar = findViewById(R.id.progressBar4);
        btn.setTypeface(tf);
        // Starts disabled. In sign-up mode, a click on the agree box sets it to match the box; in
        // profile mode it is enabled below.
        btn.setEnabled(false);
        btn.setText(R.string.continues);
        progressBar.setVisibility(ProgressBar.INVISIBLE);

        // In profile mode, continue only closes the screen and sets no result.
        if(_fromProfile) {
            btn.setOnClickListener((view) -> {
                finish();
            });
            if(_scrollToBottom) {
                ScrollView sv = findViewById(R.id.termsScrollView);
                TextView termsText = findViewById(R.id.textTerms);
                // Posted so the scroll runs after layout; before layout, termsText.getBottom()
                // would still be 0 and the scroll would go nowhere.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        sv.smoothScrollTo(0, termsText.getBottom());
                    }
                });
            }
        } else {
            btn.setOnClickListener((view) -> {
                Log.d(TAG, "btnContinue#onClickListener()");
                // Disabling the button and swapping its label for the progress bar stops a second
                // tap while the save runs.
                btn.setEnabled(false);
                btn.setText("");
                progressBar.setVisibility(ProgressBar.VISIBLE);
                // The work is subscribed on the io scheduler, and both callbacks run on the main
                // thread because they touch views and finish the activity.
                updateProfile()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                                    // On success, the caller gets terms_result set to true.
                                    Log.d(TAG, "completed updateProfile, set result.");
                                    Intent result = new Intent();
                                    result.putExtra("terms_result", true);
                                    setResult(RESULT_OK, result);
                                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    finish();
                                },
                                (err) -> {
                                    // On failure, the message is shown as a toast, the button is
                                    // restored, and the screen still closes with RESULT_OK. The
                                    // caller must therefore read the false terms_result rather
                                    // than the result code.
                                    Log.e(TAG, "ERROR in updateProfile: " + err.getMessage());
                                    Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
                                    btn.setEnabled(true);
                                    btn.setText(R.string.continues);
                                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                                    Intent result = new Intent();
                                    result.putExtra("terms_result", false);
                                    setResult(RESULT_OK, result);
                                    finish();
                                });
            });
        }
        // Uses the regular weight for the agree box, replacing the bold one used on the button.
        tf = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Regular.otf");
        CheckBox cb = findViewById(R.id.ckAgree);
        cb.setTypeface(tf);

        // In profile mode the box is set in code and the button is enabled directly; no listener
        // is attached.
        if(_fromProfile) {
            cb.setChecked(true);
            cb.setEnabled(false);
            btn.setEnabled(true);
        } else {
            // This is a click listener, not a checked-change listener, so only user taps toggle
            // the button. For example, a tap that checks the box enables continue, and a second
            // tap disables it again.
            cb.setOnClickListener((view) -> {
                btn.setEnabled(cb.isChecked());
            });
        }
    }

    /**
     * Builds the whole terms text with Truss and sets it on textTerms. The intro is plain and the
     * description uses the medium face. Each of the ten section headers is appended between two
     * pushSpan and two popSpan calls for the bold face and the primary color, so body text falls
     * back to the regular face set on the view. Sections 7 and 10 append several body strings back
     * to back, and the contact and address strings close the text without spans.
     */
    private void _styleText() {
        TextView tv = findViewById(R.id.textTerms);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Regular.otf");
        Typeface tfb = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Bold.otf");
        Typeface tfm = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Medium.otf");

        tv.setTypeface(tf);

        // Every pushSpan here has a matching popSpan before build, and pairs are popped in reverse
        // push order; a new section should keep that pairing.
        Truss truss = new Truss();
        truss
                .append(getString(R.string.terms_start))
                .pushSpan(new CustomTypefaceSpan(tfm))
                .append(getString(R.string.terms_desc))
                .popSpan()
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms1_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms1_body))
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms2_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms2_body))
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms3_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms3_body))
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms4_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms4_body))
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms5_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms5_body))
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms6_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms6_body1))
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms7_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms7_body))
                .append(getString(R.string.terms7_body2))
                .append(getString(R.string.terms7_body3))
                .append(getString(R.string.terms7_body4))
                .append(getString(R.string.terms7_body5))
                .append(getString(R.string.terms7_body6))
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms8_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms8_body))
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms9_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms9_body))
                .pushSpan(new CustomTypefaceSpan(tfb))
                .pushSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)))
                .append(getString(R.string.terms10_header))
                .popSpan()
                .popSpan()
                .append(getString(R.string.terms10_body))
                .append(getString(R.string.terms10_body2))
                .append(getString(R.string.terms_please_contact))
                .append(getString(R.string.terms_address));

        tv.setText(truss.build());
    }
}
