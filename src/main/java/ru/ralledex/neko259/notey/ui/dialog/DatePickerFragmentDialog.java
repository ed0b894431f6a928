/*
 * A dialog fragment that builds the platform date picker from a calendar and a listener set on it
 * beforehand. setCalendar must run before the dialog is created, because onCreateDialog reads the
 * calendar's year, month and day; the picked date goes straight to the listener.
 */
package ru.ralledex.neko259.notey.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Opens the platform date picker at the calendar's date and reports the pick to the listener.
 */
public class DatePickerFragmentDialog extends DialogFragment {

	private Calendar calendar;
	private DatePickerDialog.OnDateSetListener onDateSetListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so the month passes
		// through without adjustment.
		return new DatePickerDialog(getActivity(), onDateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
		this.onDateSetListener = onDateSetListener;
	}
}
