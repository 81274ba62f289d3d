/*
 * Shows the signed-in user's profile with reminder, navigation, account and terms buttons, and
 * keeps the form in step with the view model inherited from the base class. onViewCreated wires
 * the listeners and observers, then asks the view model to load the profile. Each profile emission
 * refills the drawer, the child-profile list, the spinners, the text fields and the medication
 * switches. The Edit button only calls onEditSaveClick, and the fragment reacts to the edit-state
 * event that follows: true unlocks the fields and relabels the button Save, false builds and sends
 * an updated profile. An update result or a service error then hides the progress bar, restores
 * the Edit label and locks the fields again, which onResume also does.
 */
package com.zenrivex.ruconest.ui.profile;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.Values;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.IOnDrawerSetup;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.terms.TermsActivity;
import com.zenrivex.ruconest.widget.ButtonAction;
import com.zenrivex.ruconest.widget.ButtonMain;
import com.zenrivex.ruconest.widget.EditTextMain;
import com.zenrivex.ruconest.widget.TextViewMain;

import java.util.Objects;

/**
 * Uses members from ProfileBaseFragment: the view model, the gender, HAE-type and user-type
 * spinners with their adapters, _disposables and buildProfile.
 */
public class ProfileFragment extends ProfileBaseFragment
{
    private static final String TAG = "ProfileFragment";

    /**
     * Registered in onViewCreated; its callback only logs whether the returned intent carried a
     * true terms_result extra.
     */
    private ActivityResultLauncher<Intent> _termsLauncherCallback;

    /**
     * Set from the focusPhoneField argument. While it is true, each profile emission asks for an
     * edit toggle, and the first edit-state event focuses the phone field and clears the flag.
     */
    private boolean focusPhoneField = false;

    /**
     * Last value taken from an edit-state event; true means the fields are unlocked and the button
     * reads Save.
     */
    private boolean isEdit = false;

    /**
     * Adds nothing beyond the superclass handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    )
    {
        // Passes false for attachToRoot because the fragment manager attaches the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        // With no arguments, or no such key, the phone-focus flag stays false.
        final Bundle arguments = getArguments();
        focusPhoneField =
                arguments != null && arguments.getBoolean("focusPhoneField", false);

        // The four reminder buttons share startCalendarActivity and differ only in the string
        // resource used as the event title.
        Button remind = v.findViewById(R.id.btnRemind);
        remind.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        startCalendarActivity(getString(R.string.refill_reminder_text));
                    }
                }
        );

        Button remindSwell = v.findViewById(R.id.btnRemindSwells);
        remindSwell.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        startCalendarActivity(getString(R.string.swells_reminder_text));
                    }
                }
        );

        Button remindLocal = v.findViewById(R.id.btnRemindLocalEvents);
        remindLocal.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        startCalendarActivity(
                                getString(R.string.local_events_reminder_text)
                        );
                    }
                }
        );

        Button remindToConnectWithRPA = v.findViewById(R.id.btnRemindToConnectWithRPA);
        remindToConnectWithRPA.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        startCalendarActivity(
                                getString(R.string.remind_connect_with_rpa)
                        );
                    }
                }
        );

        // Password and badges navigate straight to a destination id, not through the
        // ProfileFragmentDirections factories.
        Button password = v.findViewById(R.id.btnPassword);
        password.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        NavHostFragment.findNavController(ProfileFragment.this)
                                .navigate(R.id.changePasswordFragment);
                    }
                }
        );

        Button badges = v.findViewById(R.id.btnBadges);
        badges.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        NavHostFragment.findNavController(ProfileFragment.this)
                                .navigate(R.id.badgesFragment);
                    }
                }
        );

        Button logout = v.findViewById(R.id.btnLogout);
        logout.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Does not navigate here; the logout-result observer below leaves for
                        // login once the view model reports success.
                        _profileViewModel.onLogout();
                    }
                }
        );

        Button deleteAccount = v.findViewById(R.id.btnDeleteAccount);
        deleteAccount.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Delete account and terms open the same TermsActivity; only the
                        // scroll-to-bottom extra differs, true here and false for the terms
                        // button.
                        _showTos(true);
                    }
                }
        );

        Button tos = v.findViewById(R.id.btnTOS);
        tos.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        _showTos(false);
                    }
                }
        );

        TextViewMain anyQuestions = v.findViewById(R.id.txtAnyQuestions);
        // Parsed as HTML so markup inside the string resource renders as styled text.
        anyQuestions.setText(
                Html.fromHtml(getString(R.string.if_any_questions), Html.FROM_HTML_MODE_LEGACY)
        );

        typeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(
                            final AdapterView<?> parent, final View view,
                            final int position, final long id
                    )
                    {
                        // Holds only when edit mode is on and the first entry is selected. Then
                        // Save is blocked by disabling the button, and a toast asks for a user
                        // type. For example, isEdit true and position 0 disables the button, while
                        // isEdit false and position 0 enables it.
                        if (isEdit && (!isEdit || position == 0)) {
                            v.findViewById(R.id.btnEdit).setEnabled(false);
                            Toast.makeText(
                                    requireContext(), R.string.user_type_required,
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                        else {
                            v.findViewById(R.id.btnEdit).setEnabled(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent)
                    {
                    }
                }
        );

        // Errors reach this observer as one-shot events, so an event already consumed is ignored
        // when LiveData redelivers it to a new observer.
        _profileViewModel.getError().observe(
                getViewLifecycleOwner(), serviceErrorEvent -> {
                    if (!serviceErrorEvent.hasBeenHandled()) {
                        final ServiceError error = serviceErrorEvent.getContentIfNotHandled();
                        if (error != null) {
                            Toast.makeText(getContext(), error.message, Toast.LENGTH_LONG)
                                    .show();
                        }
                        // Runs for every unhandled error event, even one whose content is null, so
                        // the form always leaves the saving state.
                        stopProgressEnableEdit();
                    }
                }
        );

        // Observe changes to the Profile data.
        _profileViewModel.getProfileData().observe(
                getViewLifecycleOwner(), profileWrapper -> {

                    // The cast throws ClassCastException if the host activity does not implement
                    // IOnDrawerSetup.
                    final IOnDrawerSetup drawerSetup = ((IOnDrawerSetup) requireActivity());
                    drawerSetup.setupDrawer(profileWrapper);

                    // The child list is rebuilt only when the wrapper flags a change; otherwise
                    // the current adapter and visibility are kept.
                    if (profileWrapper.getUpdateChildren()) {
                        final LinearLayout layout = v.findViewById(R.id.childrenProfilesLayout);
                        // Only a parent record shows the section for adding or opening child
                        // profiles; a child record hides the whole section.
                        if (!profileWrapper.getCurrentProfile().getIsChildRecord()) {
                            layout.setVisibility(View.VISIBLE);
                            ButtonMain addNew = v.findViewById(R.id.addNewProfile);
                            addNew.setOnClickListener(
                                    view -> NavHostFragment
                                            .findNavController(ProfileFragment.this)
                                            .navigate(R.id.childProfileFragment, null)
                            );
                            ChildProfileButtonsAdapter adapter = new
                                    ChildProfileButtonsAdapter(
                                    profileWrapper.getChildren(), ProfileFragment.this
                            );
                            RecyclerView recyclerView = v.findViewById(R.id.childButtons);
                            recyclerView.setAdapter(adapter);
                        }
                        else {
                            layout.setVisibility(View.GONE);
                        }
                    }

                    // A known gender is matched by its adapter position. With no gender, the last
                    // adapter entry is selected.
                    if (profileWrapper.getCurrentProfile().getGender() != null) {
                        genderSpinner.setSelection(
                                genderAdapter.getPosition(
                                        profileWrapper
                                                .getCurrentProfile().getGender()
                                )
                        );
                    }
                    else {
                        genderSpinner.setSelection(genderAdapter.getCount() - 1);
                    }

                    ((EditTextMain) v.findViewById(R.id.editZip)).setText(
                            profileWrapper.getCurrentProfile().getZip()
                    );
                    ((EditTextMain) v.findViewById(R.id.editMobileNumber))
                            .setText(profileWrapper.getCurrentProfile().getPhone());

                    ((EditTextMain) v.findViewById(R.id.editHowLongHAE)).setText(
                            String.format(
                                    "%s/%s", profileWrapper.getCurrentProfile()
                                            .getLivingWithHaeMonth(),
                                    profileWrapper.getCurrentProfile().getLivingWithHaeYear()
                            )
                    );
                    ((EditTextMain) v.findViewById(R.id.editHowLongTreat)).setText(
                            String.format(
                                    "%s/%s", profileWrapper
                                            .getCurrentProfile()
                                            .getUsingRuconestSinceMonth(),
                                    profileWrapper
                                            .getCurrentProfile()
                                            .getUsingRuconestSinceYear()
                            )
                    );

                    ((EditTextMain) v.findViewById(R.id.editSpecialtyPharmacy))
                            .setText(
                                    profileWrapper.getCurrentProfile()
                                            .getSpecialtyPharmacyInformation()
                            );

                    ((SwitchCompat) v.findViewById(R.id.switchRuconest))
                            .setChecked(false);
                    ((SwitchCompat) v.findViewById(R.id.switchBerinert))
                            .setChecked(false);
                    ((SwitchCompat) v.findViewById(R.id.switchCinryze))
                            .setChecked(false);
                    ((SwitchCompat) v.findViewById(R.id.switchFirazyr))
                            .setChecked(false);
                    ((SwitchCompat) v.findViewById(R.id.switchHaegarda))
                            .setChecked(false);
                    ((SwitchCompat) v.findViewById(R.id.switchKalbitor))
                            .setChecked(false);
                    ((SwitchCompat) v.findViewById(R.id.switchTakhzyro))
                            .setChecked(false);
                    ((SwitchCompat) v.findViewById(R.id.switchOrladeyo))
                            .setChecked(false);
                    ((SwitchCompat) v.findViewById(R.id.switchGenericIcatibant))
                            .setChecked(false);
                    // All nine switches were cleared just above, so only medications in the
                    // current list end up checked. For example, a list holding ruconest and
                    // firazyr leaves exactly those two switches on.
                    for (Medication medication : profileWrapper.getCurrentProfile().getMedications()) {
                        // Null names are skipped because switching on a null String throws
                        // NullPointerException.
                        if (medication.name != null) {
                            // Names must match these lower-case keys exactly; any other name, such
                            // as "Ruconest", checks no switch.
                            switch (medication.name) {
                                case "ruconest":
                                    ((SwitchCompat) v.findViewById(R.id.switchRuconest))
                                            .setChecked(true);
                                    break;
                                case "berinert":
                                    ((SwitchCompat) v.findViewById(R.id.switchBerinert))
                                            .setChecked(true);
                                    break;
                                case "cinryze":
                                    ((SwitchCompat) v.findViewById(R.id.switchCinryze))
                                            .setChecked(true);
                                    break;
                                case "firazyr":
                                    ((SwitchCompat) v.findViewById(R.id.switchFirazyr))
                                            .setChecked(true);
                                    break;
                                case "haegarda":
                                    ((SwitchCompat) v.findViewById(R.id.switchHaegarda))
                                            .setChecked(true);
                                    break;
                                case "kalbitor":
                                    ((SwitchCompat) v.findViewById(R.id.switchKalbitor))
                                            .setChecked(true);
                                    break;
                                case "takhzyro":
                                    ((SwitchCompat) v.findViewById(R.id.switchTakhzyro))
                                            .setChecked(true);
                                    break;
                                case "orladeyo":
                                    ((SwitchCompat) v.findViewById(R.id.switchOrladeyo))
                                            .setChecked(true);
                                    break;
                                case "generic_icatibant":
                                    ((SwitchCompat) v.findViewById(R.id.switchGenericIcatibant))
                                            .setChecked(true);
                                    break;
                            }
                        }
                    }

                    // With no HAE type stored, the spinner keeps its current selection.
                    if (profileWrapper.getCurrentProfile().getTypeOfHae() != null) {
                        Values.HaeType haeType = Values.HaeType.getByValue(
                                profileWrapper.getCurrentProfile().getTypeOfHae()
                        );

                        // The adapter is searched by the enum's display name, not by the stored
                        // value.
                        haeTypeSpinner.setSelection(
                                haeTypeAdapter.getPosition(
                                        haeType.getDisplayName()
                                )
                        );
                    }

                    // While the flag is set, every profile emission calls onEditSaveClick; the
                    // flag is cleared only in the edit-state observer.
                    if (focusPhoneField) {
                        _profileViewModel.onEditSaveClick();
                    }

                    // With no stored user type, the spinner keeps its current selection and a
                    // toast asks the user to pick one.
                    if (profileWrapper.getCurrentProfile().getUserType() != null) {
                        typeSpinner.setSelection(
                                typeAdapter.getPosition(profileWrapper.getCurrentProfile().getUserType())
                        );
                    }
                    else {
                        Toast.makeText(requireContext(), R.string.user_type_required, Toast.LENGTH_LONG)
                                .show();
                    }
                }
        );

        // Observe changes to the Logout result.
        _profileViewModel.getLogoutResult().observe(
                getViewLifecycleOwner(), booleanEvent -> {
                    // Leaves for login only on a successful logout event that has not been handled
                    // yet.
                    if (Boolean.TRUE.equals(booleanEvent.getContentIfNotHandled())) {
                        // Uses the action factory rather than a destination id, unlike the other
                        // buttons on this screen.
                        NavHostFragment.findNavController(ProfileFragment.this)
                                .navigate(
                                ProfileFragmentDirections
                                        .actionProfileFragmentToLoginFragment()
                        );
                    }
                }
        );

        // The same button enters edit mode and saves. It only notifies the view model, and the
        // visible change happens in the edit-state observer.
        Button edit = v.findViewById(R.id.btnEdit);
        edit.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        _profileViewModel.onEditSaveClick();
                    }
                }
        );

        _profileViewModel.getEditState().observe(
                getViewLifecycleOwner(), editEvent -> {
                    if (!editEvent.hasBeenHandled()) {
                        isEdit = editEvent.getContentIfNotHandled();

                        // Runs only on the first edit-state event after opening with the focus
                        // flag. It makes the phone field focusable in touch mode, focuses it, then
                        // clears the flag so later toggles leave focus alone.
                        if (focusPhoneField) {
                            v.findViewById(R.id.editMobileNumber)
                                    .setFocusableInTouchMode(true);
                            v.findViewById(R.id.editMobileNumber).requestFocus();
                            focusPhoneField = false;
                        }

                        if (isEdit) {
                            // now edit
                            editProfile();
                        }
                        else {
                            // do the save
                            saveProfile();
                        }
                    }
                }
        );

        _profileViewModel.getUpdateProfileResult().observe(
                getViewLifecycleOwner(), resultEvent -> {
                    // Any update result, whatever its content, ends the saving state in the UI.
                    stopProgressEnableEdit();
                }
        );

        // Requests the load that feeds the profile observer registered above.
        _profileViewModel.onLoadProfileData();

        // AndroidX requires registration before the fragment reaches STARTED, and onViewCreated
        // runs before that.
        _termsLauncherCallback = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.d(TAG, "ActivityResultCallback()");
                    // Missing result data, or a terms_result extra that is absent or false, only
                    // logs an error; nothing else changes.
                    if (result.getData() == null
                            || !result.getData().getBooleanExtra("terms_result", false)) {
                        Log.e(
                                TAG,
                                "There was an error successfully accepting TOS"
                        );
                    }
                }
        );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clears the base class's _disposables on every pause.
        _disposables.clear();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.menu_profile));
        ((ISlidingUpViewController) getActivity()).showSlider();

        // Every resume locks the form, even if the user left in the middle of an edit; isEdit is
        // not changed here.
        toggleFieldState(false);
    }

    /**
     * Blanks the button label, seeds a builder from the loaded profile, lets buildProfile fill it
     * from the form, and sends the result for update.
     */
    private void saveProfile()
    {
        ((ButtonAction) getView().findViewById(R.id.btnEdit)).setText("");
        // requireNonNull throws if no profile has been loaded into the view model yet.
        UserProfile.Builder builder = new UserProfile.Builder()
                .from(
                        Objects.requireNonNull(
                                _profileViewModel
                                        .getProfileData()
                                        .getValue()
                        ).getCurrentProfile()
                );

        final UserProfile profile = buildProfile(builder);
        // Sends the profile together with the achievement service taken from the Core singleton.
        _profileViewModel.onUpdateProfile(profile, Core.getInstance().getServices().achievementService());
    }

    /**
     * Lint is suppressed because the view ids are held in a plain int array.
     */
    @SuppressLint("ResourceType")
    private void toggleFieldState(boolean enabled)
    {
        // Seventeen widgets: nine medication switches, three spinners and five text fields. A new
        // editable widget must be listed here, or it will not follow the lock and unlock toggles.
        final int[] editableFieldIds = {
                R.id.switchRuconest, R.id.switchFirazyr, R.id.switchKalbitor,
                R.id.switchBerinert, R.id.switchCinryze, R.id.switchHaegarda,
                R.id.switchTakhzyro, R.id.switchOrladeyo, R.id.switchGenericIcatibant, R.id.spinnerGender,
                R.id.editZip, R.id.editMobileNumber, R.id.editHowLongHAE,
                R.id.editHowLongTreat, R.id.editSpecialtyPharmacy, R.id.spinnerHAEType, R.id.spinnerUserType
        };

        // Throws if called when the fragment has no view.
        View v = Objects.requireNonNull(getView());

        for (int res : editableFieldIds) {
            v.findViewById(res).setEnabled(enabled);
        }

    }

    /**
     * Opens TermsActivity marked as coming from the profile, with scrollToBottom passed on as the
     * SCROLL_TO_BOTTOM extra.
     */
    private void _showTos(final boolean scrollToBottom)
    {
        final Intent intent = new Intent(requireActivity(), TermsActivity.class);
        intent.putExtra("FROM_PROFILE", true);
        intent.putExtra("SCROLL_TO_BOTTOM", scrollToBottom);
        startActivity(intent);
    }

    /**
     * Unlocks every listed field and relabels the button Save, so the next press of the same
     * button triggers the save.
     */
    private void editProfile()
    {
        // editing now
        toggleFieldState(true);

        ((Button) requireView().findViewById(R.id.btnEdit))
                .setText(R.string.save);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.v(TAG, "#onStop()");
        // Asks the view model to drop its subscriptions once the fragment is no longer visible,
        // alongside the clearing done in onPause.
        _profileViewModel.unSubscribe();
    }

    /**
     * Common end state after a save or an error: progress hidden, Edit label restored and fields
     * locked.
     */
    private void stopProgressEnableEdit()
    {
        requireView().findViewById(R.id.progressBarSave)
                .setVisibility(View.INVISIBLE);
        ((Button) requireView().findViewById(R.id.btnEdit)).setText(R.string.edit);
        toggleFieldState(false);

        // Requests a redraw of the whole fragment view after the state changes.
        requireView().invalidate();
    }

    /// Opens the calendar to insert an event with the given title.

    private void startCalendarActivity(String reminder)
    {
        // Builds an insert intent on the calendar events URI, with the reminder text pre-filled as
        // the event title.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, reminder);

        // When no installed app handles calendar inserts, the exception is caught and logged, and
        // the button does nothing visible.
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException error) {
            // Guarded because Log.e rejects a null message.
            if (error.getMessage() != null) {
                Log.e(TAG, error.getMessage());
            }
        }
    }
}
