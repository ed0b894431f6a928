/*
 * Common entry point for showing a picker seeded from a calendar.
 */
package ru.ralledex.neko259.notey.ui.dialog;

import java.util.Calendar;

public interface DialogHolder {
	public void showDialog(Calendar c);
}
