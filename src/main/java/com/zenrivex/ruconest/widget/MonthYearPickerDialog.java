/*
 * Dialog fragment that shows month and year number pickers, starting at the current month and
 * year. It reports the choice to a DatePickerDialog listener when OK is pressed. setListener must
 * be called first, because the OK handler calls the listener without a null check.
 */
package com.zenrivex.ruconest.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenrivex.ruconest.R;

import java.util.Calendar;

public class MonthYearPickerDialog extends DialogFragment {
	private DatePickerDialog.OnDateSetListener listener;

	public void setListener(DatePickerDialog.OnDateSetListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		//Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Get today's date
		final Calendar today = Calendar.getInstance();
		View view = inflater.inflate(R.layout.monthyearpicker_layout, null);
		final NumberPicker monthPicker = view.findViewById(R.id.picker_month);
		final NumberPicker yearPicker = view.findViewById(R.id.picker_year);

		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// Calendar.MONTH counts from zero, so March is 2. Adding 1 shows it as 3 in a picker
		// ranging from 1 to 12.
		monthPicker.setValue(today.get(Calendar.MONTH) + 1);
		int year = today.get(Calendar.YEAR);
		// Years run from 1900 up to the current year, so future years cannot be chosen.
		yearPicker.setMinValue(1900);
		yearPicker.setMaxValue(year);
		yearPicker.setValue(year);

		// The month is turned back to zero-based on the way out, so picker 3 is sent as 2,
		// matching DatePickerDialog. The day of month is always passed as 0.
		builder.setView(view)
				.setPositiveButton(R.string.ok, (dialog, id) ->
						listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue() - 1, 0))
				.setNegativeButton(R.string.cancel, (dialog, id) -> MonthYearPickerDialog.this.getDialog().cancel());

		return builder.create();
	}
}
