/*
 * Binds note rows from a database cursor into list items showing a title and a date, and acts as
 * the list's click handler. A tap opens the note viewer with the row's id. A long press opens an
 * actions dialog whose listener refreshes this adapter, and requeries the cursor after a deletion.
 * bindView turns each row into a NoteBean through the note DAO before filling the cached views.
 */
package ru.ralledex.neko259.notey.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.ui.NoteViewActivity;
import ru.ralledex.neko259.notey.ui.dialog.NoteActionsDialog;
import ru.ralledex.neko259.notey.ui.listener.OnListChangedListener;
import ru.ralledex.neko259.notey.util.Utility;

/**
 * Adapter for showing the notes list
 */
public class NotesAdapter extends CursorAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String NOTE_ACTIONS_DIALOG = "noteActionsDialog";
	private FragmentActivity activity;

	public NotesAdapter(Cursor cursor, FragmentActivity activity) {
		// Integer.MIN_VALUE has only the sign bit set, so neither CursorAdapter.FLAG_AUTO_REQUERY
		// nor FLAG_REGISTER_CONTENT_OBSERVER is on; the cursor does not refresh by itself, which
		// is why a deletion requeries it by hand.
		super(activity, cursor, Integer.MIN_VALUE);
		this.activity = activity;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.note_list_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) view.findViewById(R.id.note_title);
		viewHolder.dateString = (TextView) view.findViewById(R.id.note_date);
		// Stores the holder on the view so bindView can reuse the looked-up TextViews when the row
		// is recycled.
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		NoteBean note = NotesApplication.getInstance().getDatabaseHelper().getNoteDao().getNoteFromCursor(cursor);
		viewHolder.title.setText(note.getTitle());
		viewHolder.dateString.setText(Utility.getDateOrTimeString(note.getDate(), false));

		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
		// A recycled row may still be running the previous fade; clearing it first lets the new
		// animation start from the beginning.
		view.clearAnimation();
		view.startAnimation(animation);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, NoteViewActivity.class);
		// getItemId returns the id column of the cursor row at this position, not the list
		// position itself.
		intent.putExtra("noteId", getItemId(position));
		activity.startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		NoteActionsDialog dialog = new NoteActionsDialog();
		dialog.setContext(activity);
		dialog.setNoteId(getItemId(position));
		dialog.setListChangedListener(new OnListChangedListener() {
			@Override
			public void onListChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onNoteDeleted(long noteId) {
				// Notify data set changed is not enough. We should requery the cursor.
				getCursor().requery();

				super.onNoteDeleted(noteId);
			}
		});
		dialog.show(activity.getSupportFragmentManager(), NOTE_ACTIONS_DIALOG);

		// Returning true consumes the long press, so a normal item click does not follow it.
		return true;
	}

	static class ViewHolder {
		TextView title;
		TextView dateString;
	}
}
