/*
 * Shows a time picker and writes the chosen hour and minute into the shared calendar, keeping its
 * date. It then passes the calendar to the listener if one is set.
 */
package ru.ralledex.neko259.notey.ui.dialog;

import android.app.TimePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerDialogHolder extends PickerDialogHolder implements DialogHolder {
	private static final String TAG_DIALOG_TIME = "timeDialog";

	public TimePickerDialogHolder(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void showDialog(Calendar c) {
		TimePickerFragmentDialog dialog = new TimePickerFragmentDialog();
		dialog.setCalendar(c);
		dialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hour, int minute) {
				if (calendar == null) {
					calendar = Calendar.getInstance();
				}
				// HOUR_OF_DAY takes the 24-hour value the picker reports: onTimeSet with 14 and 30
				// makes the calendar read 14:30 on its current date.
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				if (onCalendarChangedListener != null) {
					onCalendarChangedListener.onChanged(calendar);
				}
			}
		});

		dialog.show(activity.getSupportFragmentManager(), TAG_DIALOG_TIME);
	}
}
