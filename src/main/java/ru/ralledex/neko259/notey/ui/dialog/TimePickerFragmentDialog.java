/*
 * A dialog fragment that builds the platform time picker from a calendar and a listener set on it
 * beforehand. setCalendar must run before the dialog is created, because onCreateDialog reads the
 * calendar's hour and minute; the picked time goes to the listener.
 */
package ru.ralledex.neko259.notey.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Opens the platform time picker at the calendar's time and reports the pick to the listener.
 */
public class TimePickerFragmentDialog extends DialogFragment {

	private Calendar calendar;
	private TimePickerDialog.OnTimeSetListener onTimeSetListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// HOUR_OF_DAY gives 0 to 23, which the picker takes in either mode; whether it shows a 12-
		// or 24-hour clock follows the device setting.
		return new TimePickerDialog(getActivity(), onTimeSetListener,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(getActivity()));
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
		this.onTimeSetListener = onTimeSetListener;
	}
}
