/*
 * Shows a read-only summary of the tracker entry that the log-a-swell step screens edited, and
 * lets the user save it, delete it, or jump back into the flow at one step. The entry comes from
 * the TrackerViewModel held in the swellStep_graph store, so it is the same instance those step
 * fragments changed. onCreate builds _navigateUpActionCallback, which the back gesture, the up
 * dialog and a successful save all run. onViewCreated then loads the entry and fills the fields,
 * and it throws if there is no entry. onResume attaches the edit click handlers and the save
 * observer, and onPause detaches them again.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.bumptech.glide.Glide;
import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.Values;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.livedata.Resource;
import com.zenrivex.ruconest.livedata.Status;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.IOnNavigateUp;
import com.zenrivex.ruconest.ui.haetracker.LogASwellFragment.Step;
import com.zenrivex.ruconest.util.DateTimeConverter;
import com.zenrivex.ruconest.widget.TextViewMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link SwellSummaryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SwellSummaryFragment extends BaseFragment {

    /**
     * Log tag.
     */
    private static final String TAG = "SwellSummaryFragment";

    /**
     * Assemble a list of all of the edit buttons so we can iterate through and add click handlers.
     */
    private final int[] _buttonIds = {
            R.id.imageButton,
            R.id.imageButtonTime,
            R.id.imageButtonLocation,
            R.id.imageButtonWarning,
            R.id.imageButtonSeverity,
            R.id.imageButtonTriggers,
            R.id.imageButtonTimeMedication,
            R.id.imageButtonMedication,
            R.id.imageSwellOne,
            R.id.imageSwellTwo
    };

    /**
     * The view model.
     */
    private TrackerViewModel _viewModel;

    /**
     * The loaded entry.
     */
    private TrackerEntry _entry;

    /**
     * Shared exit step for this screen. It is built in onCreate so it exists before any back, up
     * or save event can fire. It reads _entry only when it runs, and by then onViewCreated has set
     * it.
     */
    private IOnNavigateUp _navigateUpActionCallback;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SwellSummaryFragment.
     */
    public static SwellSummaryFragment newInstance() {
        return new SwellSummaryFragment();
    }

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);

        // The hosting activity must implement ICustomActionBarActions; if it does not, this cast
        // throws ClassCastException while the fragment is being created.
        final ICustomActionBarActions actionBarActions =(ICustomActionBarActions)requireActivity();
        final NavController navController =NavHostFragment.findNavController(this);
        // popBackStack(R.id.HAETracker, false) returns false when that destination is not on the
        // stack, and the fallback then pops up to and including logASwell1. Because of the
        // short-circuit, an entry with an empty uid goes straight to the fallback without trying
        // HAETracker.
        _navigateUpActionCallback = () -> {
            // A saved entry returns to the HAE Tracker if it is on the back stack; otherwise
            // the whole swell flow is popped off of the stack.
            if (TextUtils.isEmpty(_entry.getUid()) || !navController.popBackStack(R.id.HAETracker, false)) {
                navController.popBackStack(R.id.logASwell1, true);
            }
        };

        // Route the back gesture through the same handling as the up action.
        final OnBackPressedCallback backPressedCallback =new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle up action like just like a normal up call.
                actionBarActions.navigateUp(_navigateUpActionCallback);
            }
        };
        // Registering with this fragment as the lifecycle owner means the dispatcher uses the
        // callback only while the fragment is started and drops it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    /**
     * @param inflater The layout inflater.
     * @param container The container this will be inflated inside of.
     * @param savedInstanceState & saved state from a fragment recreation.
     * @return The inflated View for this Fragment.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_swell_summary, container, false);

        final ICustomActionBarActions actions = (ICustomActionBarActions) requireActivity();

        // While the local storage flag is set, an up press first asks for confirmation; otherwise
        // it navigates at once. Both paths end in the same navigateUp call with
        // _navigateUpActionCallback.
        actions.setOnUpActionHandler(() -> {
            // Ask first.
            if (Core.getInstance().getServices().localStorageService().getShouldShowSwellUpNavWarning()) {
                // Inflate the dialog view.
                final View dialogView = View.inflate(getContext(), R.layout.dialog_checkbox, null);

                // Get the checkbox view.
                final CheckBox checkBox = dialogView.findViewById(R.id.checkbox);

                // Setup the listener for if the box changes; this will write to local storage.
                checkBox.setOnCheckedChangeListener((btn, val) -> {
                    // Invert the value for storage.
                    Core.getInstance().getServices().localStorageService().setShouldShowSwellUpNavWarning(!val);
                });
                // Label the checkbox.
                checkBox.setText(R.string.dont_show_again);

                // The checkbox writes its state to storage as soon as it changes, before either
                // button is pressed. So ticking it and then pressing Cancel still turns off later
                // warnings.
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.swell_up_navigate_warning)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            // Do nothing, just close the dialog.
                            dialog.dismiss();
                        })
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // We're actually doing the navigation now.
                            actions.navigateUp(_navigateUpActionCallback);
                        })
                        .setView(dialogView)
                        .create().show();

            } else {
                actions.navigateUp(_navigateUpActionCallback);
            }
        });

        return view;
    }

    /**
     * Sets up Views that will not be recreated with later resuming.
     *
     * @param view               The view being loaded.
     * @param savedInstanceState Any state saved from the parent fragment.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is taken from the swellStep_graph back stack store, not from this
        // fragment. That lets this screen see the TrackerViewModel instance, and the entry, that
        // the step fragments edited.
        final NavController navController =NavHostFragment.findNavController(this);
        final ViewModelProvider provider =new ViewModelProvider(
                navController.getViewModelStoreOwner(R.id.swellStep_graph).getViewModelStore(),
                new TrackerViewModelFactory());

        ((TextViewMain)view.findViewById(R.id.textViewMain)).setTextColor(
                ResourcesCompat.getColor(
                        getResources(),
                        R.color.colorPrimary,
                        null
                ));

        _viewModel =provider.get(TrackerViewModel.class);
        // Only the current value is read, once. Later changes to entry() are not observed, so the
        // summary shows the entry as it was when the view was built.
        final Resource<TrackerEntry> entry = _viewModel.entry().getValue();

        // The assignment inside the condition sets _entry only for a non-null SUCCESS resource.
        // For any other status, or a null resource, _entry keeps its previous value, which is null
        // when the view is first created.
        if (entry != null && entry.status == Status.SUCCESS && Objects.nonNull(_entry =entry.data)) {
            Log.d(TAG, "Loaded Entry with id: " + _entry.getId());
        }

        // Without an entry there is nothing to summarise, so view creation fails instead of
        // showing empty fields.
        if (_entry == null) {
            throw new UnsupportedOperationException("Cannot load without TrackerEntry loaded");
        }

        // After a delete the user is returned to the tracker list below the swell flow; a failed
        // delete stays here.
        _viewModel.deleteObserve().observe(getViewLifecycleOwner(), data -> {
            // Reset the progress bar.
            requireView().findViewById(R.id.progressBar3).setVisibility(View.INVISIBLE);
            // Boolean.TRUE.equals treats both a null result and false as not deleted. In either
            // case the user stays on this screen and only the progress bar is hidden.
            if (Boolean.TRUE.equals(data.getContentIfNotHandled()))
                navController.popBackStack(R.id.HAETracker, false);
        });

        Button btnAction = view.findViewById(R.id.btnAction);

        btnAction.setTypeface(_bentonBold);
        // A changed or draft entry gets Save, and an unchanged stored entry gets Delete. The click
        // handler repeats the same test, so the label and the action match unless the entry's
        // flags change in between.
        if (_entry.isDirty() || _entry.getIsDraft()) {
            btnAction.setText(R.string.save);
        } else {
            btnAction.setText(R.string.delete);
        }

        btnAction.setOnClickListener(l -> {
            // Show the progress bar.
            requireView().findViewById(R.id.progressBar3).setVisibility(View.VISIBLE);

            // The progress bar is shown before branching. On the save path the saveResults
            // observer hides it. On the delete path deleteObserve hides it, or the dialog's own
            // listeners do when the dialog is dismissed with Cancel, the back key or an outside
            // touch.
            if (_entry.isDirty() || _entry.getIsDraft()) {
                _viewModel.save(Core.getInstance().getServices().achievementService());
            } else {
                // Have the user confirm the deletion.
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.swell_delete_confirmation)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            // Do nothing, just close the dialog.
                            dialog.dismiss();

                            // Reset the progress bar.
                            requireView().findViewById(R.id.progressBar3).setVisibility(View.INVISIBLE);
                        })
                        .setOnCancelListener(dialog ->
                                requireView().findViewById(R.id.progressBar3).setVisibility(View.INVISIBLE))
                        .setPositiveButton(R.string.delete, (dialog, which) -> _viewModel.delete())
                        .show();
            }
        });

        final LocalDateTime timeOfAttack;
        // The stored time is converted together with the entry's UTC offset. A missing time falls
        // back to now, so the date and time fields are never left blank.
        if (_entry.getTimeOfAttack() != null) {
            timeOfAttack = DateTimeConverter.toLocalDateTime(_entry.getTimeOfAttack(), _entry.getUtcOffset());
        } else {
            Log.w(TAG, "#onViewCreated(): Could not find time of attack, using .now()."); //NON-NLS
            timeOfAttack = LocalDateTime.now();
        }

        // We may need to hide the medication items since we did not treat.
        if (_entry.isDidNotTreat()) {
            // Hide Medication, Medication Selection, Medication edit button, and divider.
            final int[] medicationIds = {
                    R.id.txtViewMedication,
                    R.id.txtMedicationValue,
                    R.id.imageButtonMedication,
                    R.id.dividerMedication
            };
            // GONE rather than INVISIBLE, so the hidden medication rows take up no space in the
            // layout.
            for (final int id : medicationIds) {
                view.findViewById(id).setVisibility(View.GONE);
            }
        }

        ((TextViewMain)view.findViewById(R.id.txtDateValue)).setText(
                timeOfAttack.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)));

        ((TextViewMain)view.findViewById(R.id.txtTimeValue)).setText(
                timeOfAttack.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)));

        ((TextViewMain)view.findViewById(R.id.txtLocationValue)).setText(
                TextUtils.join(", ", _entry.getLocations()));

        ((TextViewMain)view.findViewById(R.id.txtWarningValue)).setText(
                TextUtils.join(", ", _entry.getEarlySymptoms()));

        ((TextViewMain)view.findViewById(R.id.txtSeverityValue)).setText(
                String.valueOf(_entry.getSeverity()));

        ((TextViewMain)view.findViewById(R.id.txtTriggersValue)).setText(
                TextUtils.join(", ", _entry.getTriggers()));

        ((TextViewMain)view.findViewById(R.id.txtTimeMedicationValue)).setText(
                formatMinutes(_entry.getMinutesBetweenAttackAndTreatment()));

        // The medication text is filled only for treated entries, because for untreated ones these
        // rows were hidden above.
        if (!_entry.isDidNotTreat()) {
            ((TextViewMain) view.findViewById(R.id.txtMedicationValue)).setText(
                    formatMedications());
        }

        // Each of the first two photo slots is loaded into its own image view through Glide, and
        // an empty slot gets the swell_image placeholder. When the array is null or empty, both
        // image views keep what the layout gives them.
        if (_entry.getPhotos() != null && _entry.getPhotos().length > 0) {
            if (_entry.getPhotos()[0] != null) {
                Glide.with(this).load(_entry.getPhotos()[0].getData()).into((ImageView) view.findViewById(R.id.imageSwellOne));
            } else {

                ((ImageView) view.findViewById(R.id.imageSwellOne)).setImageDrawable(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.swell_image,
                                null));
            }

            if (_entry.getPhotos()[1] != null) {
                Glide.with(this).load(_entry.getPhotos()[1].getData()).into((ImageView) view.findViewById(R.id.imageSwellTwo));
            } else {
                ((ImageView) view.findViewById(R.id.imageSwellTwo)).setImageDrawable(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.swell_image,
                                null));
            }
        }

        // The two images and the photos heading are visible only while over18 holds true. This
        // observer runs again on every change for as long as the view lives.
        _viewModel.over18.observe(getViewLifecycleOwner(), (isOver18) -> {
            int visibility = View.VISIBLE;
            if (!isOver18) {
                visibility = View.GONE;
            }

            view.findViewById(R.id.imageSwellOne).setVisibility(visibility);
            view.findViewById(R.id.imageSwellTwo).setVisibility(visibility);
            view.findViewById(R.id.textViewPhotos).setVisibility(visibility);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        NavController navController = NavHostFragment.findNavController(this);
        // One handler instance serves every id in _buttonIds. Listeners are attached here and
        // cleared in onPause, so the edit controls respond only while the fragment is resumed.
        EditClickHandler editClickHandler = new EditClickHandler(navController);

        for (final int id : _buttonIds) {
            getView().findViewById(id).setOnClickListener(
                    editClickHandler);
        }

        // This observer is removed in onPause and added again on each resume. LiveData hands its
        // latest value to a newly added observer, so the hasBeenHandled check keeps an old save
        // result from navigating a second time. The progress bar is still reset on that replay.
        _viewModel.saveResults().observe(getViewLifecycleOwner(), data -> {
            // Reset the progress bar.
            requireView().findViewById(R.id.progressBar3).setVisibility(View.INVISIBLE);

            if (!data.hasBeenHandled()) {
                final Resource ent = data.getContentIfNotHandled();

                // A successful save leaves the screen through the same up navigation as the back
                // gesture.
                if (Objects.nonNull(ent) && ent.status == Status.SUCCESS) {
                    ((ICustomActionBarActions) requireActivity()).navigateUp(_navigateUpActionCallback);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        for (final int id : _buttonIds) {
            getView().findViewById(id).setOnClickListener(null);
        }

        _viewModel.saveResults().removeObservers(getViewLifecycleOwner());
    }

    /**
     * Splits the minutes into hours and minutes and leaves out any zero part. For example, 125
     * gives 2 and 5, shown as "2 hours, 5 minutes", and 60 gives "1 hour". Zero or negative input
     * gives an empty string, because neither part is greater than 0.
     */
    private String formatMinutes(final int minutesBeforeTreatment) {
        final int hours = minutesBeforeTreatment / 60;
        final int minutes = minutesBeforeTreatment % 60;

        StringBuilder builder = new StringBuilder();
        builder.append(hours > 0 ? hours + " " + (hours > 1 ? getString(R.string.hours) : getString(R.string.hour)) : "");
        builder.append(minutes > 0 ? (hours > 0 ? ", " : "") + minutes + " " + getString(R.string.minutes) : "");

        return builder.toString();
    }

    /**
     * Builds one line per medication: first the first medication when the entry was treated, then
     * each entry of the other-medications map in its forEach order. A name that
     * Values.Medication.getByValue recognises is shown as its display name, a colon and the dose.
     * An unrecognised name is shown as is, without a dose.
     */
    private String formatMedications() {
        final List<String> medications = new ArrayList<>();
        if (!_entry.isDidNotTreat() && _entry.getFirstMedication() != null) {
            final Values.Medication medication =
                    Values.Medication.getByValue(_entry.getFirstMedication().name);
            medications.add(
                    medication != null
                     ? medication.getDisplayName() + ": " + _entry.getFirstMedication().dose
                     : _entry.getFirstMedication().name);
        }

        if (_entry.isHaveOtherMedication() && _entry.getOtherMedications() != null) {
            _entry.getOtherMedications().forEach((key, value) -> {
                final Values.Medication medication=Values.Medication.getByValue(value.name);

                if (medication != null) {
                    medications.add(medication.getDisplayName() + ": " + value.dose);
                } else {
                    medications.add(value.name);
                }
            });
        }

        // The lines are joined with CRLF, so each medication appears on its own line in the text
        // view.
        return TextUtils.join("\r\n", medications);
    }

    /**
     * Maps each edit control to the flow step it reopens. Both the date and the time buttons go to
     * SWELL_WHEN, and both photos go to SWELL_PHOTOS.
     */
    class EditClickHandler implements View.OnClickListener {
        private final NavController _navController;
        private final SparseArray<Step> idMap =new SparseArray<Step>();

        EditClickHandler(NavController navController) {
            _navController = navController;

            idMap.append(R.id.imageButton, Step.SWELL_WHEN);
            idMap.append(R.id.imageButtonTime, Step.SWELL_WHEN);
            idMap.append(R.id.imageButtonLocation, Step.SWELL_WHERE);
            idMap.append(R.id.imageButtonWarning, Step.SWELL_WARNING);
            idMap.append(R.id.imageButtonSeverity, Step.SWELL_SEVERITY);
            idMap.append(R.id.imageButtonTriggers, Step.SWELL_TRIGGERS);
            idMap.append(R.id.imageButtonTimeMedication, Step.SWELL_TIME_UNTIL_TREATMENT);
            idMap.append(R.id.imageButtonMedication, Step.SWELL_MEDICATION_FIRST);
            idMap.append(R.id.imageSwellOne, Step.SWELL_PHOTOS);
            idMap.append(R.id.imageSwellTwo, Step.SWELL_PHOTOS);
        }

        @Override
        public void onClick(View v) {
            // An id missing from the map would give null, which setInitialStep rejects with
            // IllegalArgumentException. Every id in _buttonIds has an entry here.
            Step step = idMap.get(v.getId());

            SwellSummaryFragmentDirections.ActionSwellSummaryFragmentToLogASwell1 directions =
                    SwellSummaryFragmentDirections.actionSwellSummaryFragmentToLogASwell1();

            directions.setInitialStep(step);

            // openEntryWithId is not set, so getArguments passes 0 for it to the destination.
            _navController.navigate(directions);
        }
    }
}
