/*
 * Dialog fragment that shows two number pickers, hours 0 to 24 and minutes 0 to 59, both starting
 * at 0. It hands the chosen pair to a TimePickerDialog listener when OK is pressed.
 */
package com.zenrivex.ruconest.widget;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenrivex.ruconest.R;

public class HourMinutePickerDialog extends DialogFragment {
	/**
	 * This listener is called without a null check, so setListener must be called before the user
	 * presses OK.
	 */
	private TimePickerDialog.OnTimeSetListener _listener;

	public void setListener(TimePickerDialog.OnTimeSetListener listener) {
		_listener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated with a null root because the AlertDialog becomes the view's parent through
		// setView.
		View view = getActivity().getLayoutInflater().inflate(R.layout.hourminutepicker_layout, null);
		NumberPicker hourPicker = view.findViewById(R.id.picker_hour);
		NumberPicker minutePicker = view.findViewById(R.id.picker_minute);

		hourPicker.setMinValue(0);
		// The upper bound is 24, so the hour picker offers 25 values, from 0 through 24.
		hourPicker.setMaxValue(24);
		hourPicker.setValue(0);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(0);

		// OK passes a null TimePicker with the raw picker values: 2 and 30 arrive as hourOfDay 2
		// and minute 30.
		builder.setView(view)
				.setPositiveButton(R.string.ok, (dialog, id) ->
						_listener.onTimeSet(null, hourPicker.getValue(), minutePicker.getValue()))
				.setNegativeButton(R.string.cancel, (dialog, id) -> HourMinutePickerDialog.this.getDialog().cancel());

		return builder.create();
	}
}
