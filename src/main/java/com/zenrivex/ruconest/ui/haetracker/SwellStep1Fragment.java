/*
 * Lets the user choose the date and time a swell started and stores it as the entry's time of
 * attack. The entry observer loads any stored time into _dateTime and the two text fields. The
 * date and time listeners update _dateTime and reject any moment later than now, checked at the
 * entry's UTC offset or, when it has none, the device's. Otherwise they save it through the view
 * model. Once the view manager is registered, the view model's timeOfAttackValid flag is observed
 * and passed to that manager.
 */
package com.zenrivex.ruconest.ui.haetracker;

import static com.zenrivex.ruconest.ui.haetracker.LogASwellFragment.Step.SWELL_WHEN;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelStore;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.util.DateTimeConverter;
import com.zenrivex.ruconest.widget.TextViewMain;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class SwellStep1Fragment extends SwellStepBaseFragment {
  protected final static String TAG = "SwellStep1Fragment";
  private EditText _editDate;
  private EditText _editTime;
  /**
   * Starts as the device's current time, which is the default shown in the pickers while the entry
   * has no stored time.
   */
  private LocalDateTime _dateTime = LocalDateTime.now();

  public SwellStep1Fragment() {
    super();
  }

  private SwellStep1Fragment(ViewModelStore store) {
    super(store);
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy()");
    super.onDestroy();
  }

  static SwellStep1Fragment newInstance(ViewModelStore store) {
    return new SwellStep1Fragment(store);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    return inflater.inflate(
      R.layout.fragment_swell_step1,
      container,
      false
    );
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d(TAG, "onViewCreated()");

    final TextViewMain tvApp = view.findViewById(R.id.textViewMain);
    tvApp.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

    // Initialize ui elements
    this._editDate = view.findViewById(R.id.editDate);
    this._editTime = view.findViewById(R.id.editTime);

    _viewModel.entry().observe(getViewLifecycleOwner(), (entryResource -> {
      switch(entryResource.status) {
        case SUCCESS:
          Log.d(TAG, "entryResource success");
          TrackerEntry entry = entryResource.data;

          // A null or empty stored time leaves _dateTime at its current value and the text fields
          // unchanged.
          if(entry.getTimeOfAttack() != null && entry.getTimeOfAttack().length() > 0) {
            this._dateTime = DateTimeConverter.toLocalDateTime(entry.getTimeOfAttack(), entry.getUtcOffset());
            this.updateDateUI();
          }
          break;

        case ERROR:
          String error = !TextUtils.isEmpty(entryResource.message) ? entryResource.message : "Unspecified error.";
          Log.e(TAG, error);
          Toast.makeText(this.getContext(), error, Toast.LENGTH_LONG).show();
          break;
      }
    }));

    // DatePicker reports months from 0 to 11, hence the +1; month 2 becomes March. The hour and
    // minute are kept and the seconds set to 0.
    final DatePickerDialog.OnDateSetListener selectDateListener = (datePicker, year, month, dayOfMonth) -> {
      final LocalDateTime previous = this._dateTime;
      this._dateTime = LocalDateTime.of(year, month + 1, dayOfMonth, this._dateTime.getHour(), this._dateTime.getMinute(), 0);
      // When the entry has no offset, the device's current offset id is used instead, such as
      // "+02:00", or "Z" for UTC.
      String offset = this._viewModel.entry().getValue().data.getUtcOffset();

      if(offset == null || offset.isEmpty()) {
        offset = ZonedDateTime.now().getOffset().getId();
      }

      Log.d(TAG, "Offset: " + offset);

      // The chosen local time is placed at that offset and compared with now in UTC. A future time
      // shows a toast, is not saved, and _dateTime goes back to its previous value.
      if(this._dateTime.atOffset(ZoneOffset.of(offset)).withOffsetSameInstant(ZoneOffset.of("Z")).isAfter(OffsetDateTime.now(ZoneId.of("UTC")))) {
        this._dateTime = previous;
        Toast.makeText(this.getContext(), "Date and time must be less than or equal to the current date and time.", Toast.LENGTH_LONG).show();
      }
      else {
        SwellStep1Fragment.this.updateViewModel();
      }
    };


    final TimePickerDialog.OnTimeSetListener selectTimeListener = (timePicker, hourOfDay, minute) -> {
      final LocalDateTime previous = this._dateTime;
      // Only the hour and minute change; the date is kept, and the seconds become 0 through this
      // LocalDateTime.of overload.
      this._dateTime = LocalDateTime.of(this._dateTime.getYear(), this._dateTime.getMonth(), this._dateTime.getDayOfMonth(), hourOfDay, minute);
      Log.d(TAG, "HOD: " + hourOfDay);
      String offset = this._viewModel.entry().getValue().data.getUtcOffset();

      if(offset == null || offset.isEmpty()) {
        offset = ZonedDateTime.now().getOffset().getId();
      }

      Log.d(TAG, "Offset: " + offset);

      // The same future check as in the date listener; a rejected time restores the previous value
      // and is not saved.
      if(this._dateTime.atOffset(ZoneOffset.of(offset)).withOffsetSameInstant(ZoneOffset.of("Z")).isAfter(OffsetDateTime.now(ZoneId.of("UTC")))) {
        this._dateTime = previous;
        Toast.makeText(this.getContext(), "Date and time must be less than or equal to the current date and time.", Toast.LENGTH_LONG).show();
      }
      else {
        SwellStep1Fragment.this.updateViewModel();
      }
    };

    this._editDate.setOnClickListener((v) -> {
      // Converts the 1 to 12 month value into the picker's 0 to 11 range.
      DatePickerDialog picker = new DatePickerDialog(this.getContext(), R.style.DatePickerTheme, selectDateListener, this._dateTime.getYear(), this._dateTime.getMonthValue() - 1, this._dateTime.getDayOfMonth());
      picker.show();
    });

    this._editTime.setOnClickListener((v) -> {
      // The false argument shows the time picker as a 12-hour clock.
      TimePickerDialog picker = new TimePickerDialog(this.getContext(), R.style.DatePickerTheme, selectTimeListener, this._dateTime.getHour(), this._dateTime.getMinute(), false);
      picker.show();
    });
  }

  @Override
  public void removeNavigationObservers() {
    // Clearing the manager makes validate do nothing until postSwellViewManagerRegistration runs
    // again.
    this._viewModel.timeOfAttackValid.removeObservers(this.getViewLifecycleOwner());
    this._swellViewManager = null;
  }

  @Override
  protected void postSwellViewManagerRegistration() {
    super.postSwellViewManagerRegistration();

    // Every change to timeOfAttackValid is passed on to the view manager as the step's validation
    // state.
    this._viewModel.timeOfAttackValid.observe(getViewLifecycleOwner(), (isValid) -> {
      Log.d(TAG, "timeOfAttackValid observed: " + isValid);
      this.validate(isValid);
    });
  }

  private void validate(Boolean isValid) {
    Log.d(TAG, "validate()");

    if (_swellViewManager != null) {
      _swellViewManager.onChangeValidated(isValid, false);
    }
  }

  private void updateDateUI() {
    // Uses the device locale's short date and time formats.
    this._editDate.setText(this._dateTime.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
    this._editTime.setText(this._dateTime.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)));
  }

  /**
   * Writes _dateTime as an ISO string at the entry's stored offset, and records this step as the
   * last one. Without an entry it only logs an error.
   */
  private void updateViewModel() {
    if(this._viewModel.entry().getValue() != null && this._viewModel.entry().getValue().data != null) {
      TrackerEntry entry =
        this._viewModel.entry().getValue().data
          .newBuilder()
          .setTimeOfAttack(DateTimeConverter.toIsoString(this._dateTime, this._viewModel.entry().getValue().data.getUtcOffset()))
          .setLastStep(SWELL_WHEN.getValue())
          .build();

      this._viewModel.updateTrackerEntry(entry);
    }
    else {
      Log.e(TAG, "Unable to obtain entry");
    }
  }
}
