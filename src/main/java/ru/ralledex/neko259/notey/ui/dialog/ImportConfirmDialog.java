/*
 * Asks the user to confirm an import and, on OK, imports every entry of the export directory as a
 * new note on a background task. Each imported note is created through the note DAO, and the next
 * alarm is refreshed after it. A toast reports the result, and the completion listener runs only
 * after success.
 */
package ru.ralledex.neko259.notey.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import java.io.File;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.alarm.NotificationService;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.NoteDao;
import ru.ralledex.neko259.notey.util.export.Exporter;

public class ImportConfirmDialog extends DialogFragment {

	/**
	 * Must be set before a successful import finishes, because onPostExecute calls it without a
	 * null check.
	 */
	private OnImportCompletedListener onImportCompletedListener;

	public void setOnImportCompletedListener(OnImportCompletedListener onImportCompletedListener) {
		this.onImportCompletedListener = onImportCompletedListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.dialog_import_msg);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				importAll();
			}
		});
		return builder.create();
	}

	private class ImportTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... voids) {
			File rootDir = Exporter.getExportDirectory();
			NoteDao noteDao = NotesApplication.getInstance().getDatabaseHelper().getNoteDao();
			File[] noteRoots = rootDir.listFiles();
			// Missing or unreadable export directory
			if (noteRoots == null) {
				return false;
			}
			// An empty directory skips the loop and counts as success.
			for (File noteRoot : noteRoots) {
				try {
					NoteBean importedNoteBean = Exporter.importNote(noteRoot);
					noteDao.create(importedNoteBean);
					NotificationService.refreshNextAlarm();
				} catch (Exception e) {
					// Stops at the first failing entry; notes created before it stay in the
					// database.
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Uses the application context, so the toast does not need this fragment's activity.
			Toast.makeText(NotesApplication.getContext(),
					success ? R.string.done_import : R.string.error_import,
					Toast.LENGTH_SHORT).show();
			if (success) {
				onImportCompletedListener.onCompleted();
			}

		}
	}

	private void importAll() {
		new ImportTask().execute();
	}

	public interface OnImportCompletedListener {
		public void onCompleted();
	}
}
