/*
 * Handles a choice from the note actions list for one note id: 0 opens the editor, 1 deletes the
 * note, 2 exports it on a background task. Deletion updates the database, the entity cache, the
 * optional list listener and the reminder alarms, in that order. Export reports its result with a
 * toast.
 */
package ru.ralledex.neko259.notey.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.alarm.NotificationService;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.NotesDBOpenHelper;
import ru.ralledex.neko259.notey.ui.NoteEditActivity;
import ru.ralledex.neko259.notey.ui.listener.OnListChangedListener;
import ru.ralledex.neko259.notey.util.export.Exporter;

public class OnDialogClickListener implements DialogInterface.OnClickListener {
	/**
	 * These indices follow the item order edit, remove, export given to the dialog builder;
	 * reordering one without the other runs the wrong action.
	 */
	private static final int DIALOG_EDIT = 0;
	private static final int DIALOG_REMOVE = 1;
	private static final int DIALOG_EXPORT = 2;

	private Context context;
	private long id;
	private OnListChangedListener onListChangedListener;

	public OnDialogClickListener(Context context, long id) {
		this.context = context;
		this.id = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DIALOG_EDIT) {
			Intent intent = new Intent(context, NoteEditActivity.class);
			intent.putExtra("noteId", id);
			context.startActivity(intent);
		} else if (DIALOG_REMOVE == which) {
			NotesDBOpenHelper dbHelper = NotesApplication.getInstance().getDatabaseHelper();
			dbHelper.getNoteDao().delete(id);
			// Evicts the cached copy keyed by class name and id, so a later lookup does not return
			// the deleted note.
			dbHelper.getClassCacheDao().removeEntityCache(NoteBean.class.getName(), id);
			if (onListChangedListener != null) {
				onListChangedListener.onNoteDeleted(id);
			}
			NotificationService.removeNotification(id);
			NotificationService.refreshNextAlarm();
		} else if (DIALOG_EXPORT == which) {
			new ExportTask().execute(id);
		}
	}

	private class ExportTask extends AsyncTask<Long, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Long... params) {
			long noteId = params[0];
			// Clearing the directory first leaves only this note's export in it.
			Exporter.clearExportDirectory();
			try {
				Exporter.exportNote(noteId);
			} catch (Exception e) {
				// Any failure, checked or unchecked, becomes false and shows the error toast.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Toast.makeText(context,
					success ? R.string.done_export : R.string.error_export,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setOnListChangedListener(OnListChangedListener onListChangedListener) {
		this.onListChangedListener = onListChangedListener;
	}
}
