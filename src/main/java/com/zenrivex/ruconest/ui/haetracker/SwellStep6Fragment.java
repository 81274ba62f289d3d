/*
 * Records how long after the attack treatment began, shown as hours and minutes but stored on the
 * entry as one total in minutes. Tapping either field opens an hour-minute picker whose result
 * goes through updateTime, while a switch marks the attack as untreated, zeroing and locking both
 * fields. Once the step is registered with the view manager, the view model's validity flag
 * decides whether the step may advance. A custom next handler skips ahead for untreated attacks:
 * to the photos step when over18 is set, otherwise straight to the summary screen.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelStore;
import androidx.navigation.NavController;
import androidx.viewpager.widget.ViewPager;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.widget.HourMinutePickerDialog;
import com.zenrivex.ruconest.widget.TextViewMain;

import java.util.Objects;

/**
 * Defer to the base class for onCreate()
 */
public class SwellStep6Fragment extends SwellStepBaseFragment {
	/**
	 * Latest value seen from the view model's over18 data. It stays false until the first
	 * emission, so before then an untreated attack goes to the summary.
	 */
	private boolean over18 = false;

	/**
	 * Default constructor for Android internals to call.
	 */
	@SuppressWarnings("unused")
	public SwellStep6Fragment() {
		// NOP Default Constructor
	}

	private SwellStep6Fragment(ViewModelStore viewModelStore, NavController navController) {
		super(viewModelStore, navController);
	}

	/**
	 * Use this factory method to create an instance of this fragment.
	 *
	 * @param viewModelStore Provide the view model store from the host activity.
	 * @param navController  Provide the navigation controller.
	 * @return A new instance of SwellStep6Fragment object.
	 */
	static SwellStep6Fragment newInstance(ViewModelStore viewModelStore, NavController navController) {
		return new SwellStep6Fragment(viewModelStore, navController);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_swell_step6, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Typeface tf = Typeface.createFromAsset(
				Objects.requireNonNull(getContext(), "Context is required").getAssets(), "fonts/BentonSans-Regular.otf");

		TextViewMain label = view.findViewById(R.id.textViewMain);
		label.setTextColor(
				ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

		((EditText) view.findViewById(R.id.editMinutes)).setTypeface(tf);
		((EditText) view.findViewById(R.id.editHours)).setTypeface(tf);

	}

	@Override
	public void onResume() {
		super.onResume();

		final FragmentManager fragmentManager = getFragmentManager();
		final EditText minutesText = Objects.requireNonNull(getView()).findViewById(R.id.editMinutes);
		final EditText hoursText = Objects.requireNonNull(getView()).findViewById(R.id.editHours);

		// Stored as total minutes; 135 restores as 2 hours and 15 minutes through the division and
		// remainder below.
		int savedTimeToTreat = Objects.requireNonNull(_viewModel.entry().getValue()).data.getMinutesBetweenAttackAndTreatment();
        // Untreated entries get zeros, locked fields and the switch turned on, set before the
        // switch's listener is attached further down. The restore below then writes the saved
        // total into both fields in either case.
        if (Objects.requireNonNull(_viewModel.entry().getValue()).data.isDidNotTreat()) {
            ((EditText) Objects.requireNonNull(getView()).findViewById(R.id.editMinutes)).setText("0");
            ((EditText) Objects.requireNonNull(getView()).findViewById(R.id.editHours)).setText("0");
            Objects.requireNonNull(getView()).findViewById(R.id.editMinutes).setEnabled(false);
            Objects.requireNonNull(getView()).findViewById(R.id.editHours).setEnabled(false);
            ((SwitchCompat) Objects.requireNonNull(getView()).findViewById(R.id.checkBox)).setChecked(true);
        }
        // Restore Previous Values
		minutesText.setText(String.valueOf(savedTimeToTreat % 60));
		hoursText.setText(String.valueOf(savedTimeToTreat / 60));

		// Both fields open the same picker, so a tap on either edits the full time, and the result
		// is applied through updateTime.
		minutesText.setOnClickListener(v -> {
			final HourMinutePickerDialog hourMinutePickerDialog = new HourMinutePickerDialog();
			hourMinutePickerDialog.setListener((view, hours, minutes) -> updateTime(hours, minutes));
			hourMinutePickerDialog.show(fragmentManager, getTag());
		});
		hoursText.setOnClickListener(v -> {
			final HourMinutePickerDialog hourMinutePickerDialog = new HourMinutePickerDialog();
			hourMinutePickerDialog.setListener((view, hours, minutes) -> updateTime(hours, minutes));
			hourMinutePickerDialog.show(fragmentManager, getTag());
		});
		((SwitchCompat) Objects.requireNonNull(getView()).findViewById(R.id.checkBox)).setOnCheckedChangeListener(
				(buttonView, isChecked) -> {
					// Each toggle starts from the current entry and records this step as the last
					// one reached.
					TrackerEntry.Builder builder = Objects.requireNonNull(_viewModel.entry().getValue()).data.newBuilder()
							.setLastStep(LogASwellFragment.Step.SWELL_TIME_UNTIL_TREATMENT.getValue());

					if (isChecked) {
						((EditText) Objects.requireNonNull(getView()).findViewById(R.id.editMinutes)).setText("0");
						((EditText) Objects.requireNonNull(getView()).findViewById(R.id.editHours)).setText("0");
						getView().findViewById(R.id.editMinutes).setEnabled(false);
						getView().findViewById(R.id.editHours).setEnabled(false);

						// Checking stores zero minutes along with the flag. Unchecking only clears
						// the flag and unlocks the fields, leaving the minutes value in the
						// builder untouched.
						builder.setDidNotTreat(true)
								.setMinutesBetweenAttackAndTreatment(0);
					} else {
						builder.setDidNotTreat(false);
						getView().findViewById(R.id.editMinutes).setEnabled(true);
						getView().findViewById(R.id.editHours).setEnabled(true);
					}
					_viewModel.updateTrackerEntry(builder.build());
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		final EditText minutesText = Objects.requireNonNull(getView()).findViewById(R.id.editMinutes);
		final EditText hoursText = getView().findViewById(R.id.editHours);
		// Click listeners are dropped while paused and attached again in onResume.
		minutesText.setOnClickListener(null);
		hoursText.setOnClickListener(null);
	}

	@Override
	protected void postSwellViewManagerRegistration() {
		super.postSwellViewManagerRegistration();

		// Cached in a field for the navigation listener below, which reads it outside any
		// observer.
		_viewModel.over18.observe(getViewLifecycleOwner(), isOver18 -> over18 = isOver18);

		_viewModel.timeToTreatValid.observe(getViewLifecycleOwner(), valid -> {
			// The null check skips validity updates that arrive while no view manager is set.
			if (_swellViewManager != null) _swellViewManager.onChangeValidated(valid);
		});

		final OnNavigateEventListener navListener = new OnNavigateEventListener(_navController) {
			private static final String TAG = "OnNavigateEventListener";

			@Override
			public void onNext(ViewPager viewPager) {
				Log.d(TAG, "SwellStep6 NEXT");
				// A missing entry or missing data leaves the user on this step after logging.
				if (_viewModel.entry().getValue() == null) {
					Log.e(TAG, "#onNext(): No Entry!");
					return;
				}

				final TrackerEntry entry = _viewModel.entry().getValue().data;

				if (entry == null) {
					Log.e(TAG, "Could not obtain entry.");
					return;
				}

				// Only untreated attacks change the route; treated ones take the base listener's
				// usual next step.
				if (entry.isDidNotTreat()) {
					if (over18) {
						viewPager.setCurrentItem(LogASwellFragment.Step.SWELL_PHOTOS.getValue());
					} else {
						_navController.navigate(R.id.swellSummaryFragment);
					}
				} else {
					super.onNext(viewPager);
				}
			}
		};

		_swellViewManager.setOnNavigateListener(navListener);

	}

	@Override
	public void removeNavigationObservers() {
		Log.d(TAG, "#removeNavigationObservers");
		super.removeNavigationObservers();

		// Only the validity observer is removed here; the over18 observer stays tied to the view
		// lifecycle.
		_viewModel.timeToTreatValid.removeObservers(getViewLifecycleOwner());
	}

	/**
	 * Writes the picked values into both fields and stores their total, so 1 hour 30 minutes
	 * becomes 90.
	 */
	private void updateTime(final int hours, final int minutes) {
		final EditText minutesText = Objects.requireNonNull(getView()).findViewById(R.id.editMinutes);
		final EditText hoursText = Objects.requireNonNull(getView()).findViewById(R.id.editHours);
		minutesText.setText(String.valueOf(minutes));
		hoursText.setText(String.valueOf(hours));
		_viewModel.updateTrackerEntry(
				Objects.requireNonNull(_viewModel.entry().getValue()).data.newBuilder()
						.setLastStep(LogASwellFragment.Step.SWELL_TIME_UNTIL_TREATMENT.getValue())
						.setMinutesBetweenAttackAndTreatment(minutes + (hours * 60))
						.build());
	}
}
