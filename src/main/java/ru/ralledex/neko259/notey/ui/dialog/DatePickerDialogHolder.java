/*
 * Shows a date picker dialog and copies the chosen year, month and day into the holder's shared
 * calendar, leaving its time of day unchanged. It then passes the calendar to the listener if one
 * is set.
 */
package ru.ralledex.neko259.notey.ui.dialog;

import android.app.DatePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogHolder extends PickerDialogHolder implements DialogHolder {
	private static final String TAG_DIALOG_DATE = "dateDialog";

	public DatePickerDialogHolder(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void showDialog(Calendar c) {
		DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
		dialog.setCalendar(c);
		dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				if (calendar == null) {
					calendar = Calendar.getInstance();
				}
				calendar.set(Calendar.YEAR, year);
				// DatePicker and Calendar both use zero-based months, so the value is stored as
				// given: 0 is January.
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				if (onCalendarChangedListener != null) {
					onCalendarChangedListener.onChanged(calendar);
				}
			}
		});
		dialog.show(activity.getSupportFragmentManager(), TAG_DIALOG_DATE);
	}
}
