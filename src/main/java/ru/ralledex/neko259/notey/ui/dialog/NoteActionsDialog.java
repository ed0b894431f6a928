/*
 * Builds a list dialog titled with the note's title that offers edit, remove and export, and hands
 * the choice to an OnDialogClickListener bound to the note id. Only the note id survives
 * recreation, through the saved state. The list listener is not saved, so after recreation it is
 * null and the click handler skips it.
 */
package ru.ralledex.neko259.notey.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.NotesDBOpenHelper;
import ru.ralledex.neko259.notey.ui.adapters.OnDialogClickListener;
import ru.ralledex.neko259.notey.ui.listener.OnListChangedListener;
import ru.ralledex.neko259.notey.util.Constants;

/**
 * setContext and setNoteId must be called before show, because onCreateDialog reads both. When the
 * fragment manager recreates the dialog, the note id comes from its saved state and the context
 * is its activity.
 */
public class NoteActionsDialog extends DialogFragment {

	private Context context;
	private long noteId;
	private NotesDBOpenHelper databaseHelper;
	private OnListChangedListener listChangedListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A non-null bundle means the fragment manager recreated the dialog, so the fields set
		// before show are gone and are restored here.
		if (savedInstanceState != null) {
			context = getActivity();
			noteId = savedInstanceState.getLong(Constants.EXTRA_NOTE_ID);
		}
		Resources resources = context.getResources();
		// The order must match the indices in OnDialogClickListener: 0 edit, 1 remove, 2 export.
		String[] variants = {
				resources.getString(R.string.edit),
				resources.getString(R.string.remove),
				resources.getString(R.string.export)
		};

		NoteBean note = NotesApplication.getInstance().getDatabaseHelper().getNoteDao().getNoteById(noteId);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(note.getTitle());
		OnDialogClickListener clickListener = new OnDialogClickListener(context, noteId);
		clickListener.setOnListChangedListener(listChangedListener);
		builder.setItems(variants, clickListener);
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id under the same key that onCreateDialog reads back.
		outState.putLong(Constants.EXTRA_NOTE_ID, noteId);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	public void setListChangedListener(OnListChangedListener listChangedListener) {
		this.listChangedListener = listChangedListener;
	}
}
