/*
 * Holds the calendar and listener shared by the date and time pickers, so both write into one
 * Calendar instance that starts at the current time.
 */
package ru.ralledex.neko259.notey.ui.dialog;

import android.support.v4.app.FragmentActivity;

import java.util.Calendar;

public class PickerDialogHolder {
	protected FragmentActivity activity;
	protected OnCalendarChangedListener onCalendarChangedListener;
	protected Calendar calendar;

	public PickerDialogHolder(FragmentActivity activity) {
		this.activity = activity;
		calendar = Calendar.getInstance();
	}

	public void setOnCalendarChangedListener(OnCalendarChangedListener onCalendarChangedListener) {
		this.onCalendarChangedListener = onCalendarChangedListener;
		// Fires at once with the current calendar so the listener can show the starting value; a
		// null listener throws here.
		onCalendarChangedListener.onChanged(calendar);
	}

	public Calendar getCalendar() {
		// Returns the live instance that the pickers change, not a copy.
		return calendar;
	}

	public interface OnCalendarChangedListener {
		public void onChanged(Calendar c);
	}
}
