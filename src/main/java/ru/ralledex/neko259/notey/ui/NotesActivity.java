/*
 * Lists notes in a ListView: all of them, or only those the DAO matches by the key extra when it
 * is present. onResume rebuilds the adapter from a fresh cursor, and the adapter also handles item
 * clicks and long clicks; the import dialog swaps in a new cursor when it completes. The search
 * dialog starts another instance of this activity with the typed key, while a filtered instance
 * shows its key in a label and declines further searches. Export runs in ExportTask, which clears
 * the export directory, exports each note by id and reports the outcome in a toast.
 */
package ru.ralledex.neko259.notey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.db.NoteDao;
import ru.ralledex.neko259.notey.ui.adapters.NotesAdapter;
import ru.ralledex.neko259.notey.ui.dialog.ImportConfirmDialog;
import ru.ralledex.neko259.notey.util.export.Exporter;

/**
 * Shows the list of notes, optionally filtered by a search key.
 */
public class NotesActivity extends FragmentActivity {

    /**
     * Search key extra. When it is absent, the list is unfiltered.
     */
    public static final String EXTRA_KEY = "key";
    private static final String IMPORT_DIALOG = "importDialog";

    /**
     * Null means all notes are listed. Any non-null value, even an empty string, makes getNotes
     * use findNotesByKey.
     */
    private String key;
    private NotesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes);

        Intent intent = getIntent();
        key = intent.getStringExtra(EXTRA_KEY);

        // The label that shows the key appears only on filtered lists.
        if (key != null) {
            TextView tag = (TextView) findViewById(R.id.tag);
            tag.setText(key);
            tag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ListView noteList = (ListView) findViewById(R.id.note_list);
        // The adapter is rebuilt with a fresh cursor on every resume, so notes added or edited
        // elsewhere appear on return. The previous adapter's cursor is closed.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        adapter = new NotesAdapter(getNotes(), this);
        noteList.setAdapter(adapter);
        noteList.setOnItemClickListener(adapter);
        noteList.setOnItemLongClickListener(adapter);
    }

    @Override
    public boolean onSearchRequested() {
        // Only an unfiltered list opens the search dialog. A filtered instance returns false,
        // reporting that no search was started.
        if (key == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.search);

            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.search_dialog, null);
            builder.setView(view);

            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Each search opens a new NotesActivity on top instead of filtering
                            // this one. Empty input is passed as an empty key, not as null, so the
                            // new list still counts as filtered.
                            Intent intent = new Intent(NotesActivity.this,
                                    NotesActivity.class);
                            EditText searchKey =
                                    (EditText) view.findViewById(R.id.search_key);
                            String key = searchKey.getText().toString();
                            intent.putExtra(EXTRA_KEY, key);
                            startActivity(intent);
                        }
                    });
            builder.show();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notes, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_add:
            openAdd();
            break;
        case R.id.menu_export:
            exportAll();
            break;
        case R.id.menu_import: {
            // A new dialog is created for each import, and its completion callback refreshes this
            // list through the current adapter.
            ImportConfirmDialog dialog = new ImportConfirmDialog();
            dialog.setOnImportCompletedListener(
                    new ImportConfirmDialog.OnImportCompletedListener() {
                        @Override
                        public void onCompleted() {
                            // After an import, the adapter gets a new cursor, filtered by the key
                            // if this list has one.
                            adapter.changeCursor(getNotes());
                        }
                    }
                );
            dialog.show(getSupportFragmentManager(), IMPORT_DIALOG);
            break;
            }
        case R.id.menu_search:
            // The menu path goes through the same method, so in a filtered list this item does
            // nothing.
            onSearchRequested();
            break;
        case R.id.menu_map:
            openMap();
            break;
        case R.id.menu_help:
            openHelp();
            break;
        }

        return true;
    }

    /**
     * Loads note list from database - all notes or notes filtered by a key if
     * search is active.
     * @return cursor with filtered data.
     */
    private Cursor getNotes() {
        NoteDao noteDao = NotesApplication.getInstance().getDatabaseHelper()
                .getNoteDao();
        Cursor result;
        // Picks the query from key, which is the same rule that onResume and the import callback
        // rely on.
        if (key == null) {
            result = noteDao.getNotes();
        } else {
            result = noteDao.findNotesByKey(key);
        }
        return result;
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    private void openAdd() {
        Intent intent = new Intent(this, NoteEditActivity.class);
        startActivity(intent);
    }

    private void exportAll() {
        // Runs the export on a background thread; the outcome arrives in onPostExecute as a
        // Boolean.
        new ExportTask().execute();
    }

    private void openMap() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }

    /**
     * Exports all the notes to files.
     */
    private class ExportTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {
            NoteDao noteDao = NotesApplication.getInstance().getDatabaseHelper()
                    .getNoteDao();
            Cursor cursor = noteDao.getNotes();
            // Called outside the try block, so an exception thrown here is not turned into the
            // error toast.
            Exporter.clearExportDirectory();

            do {
                // Any exception while exporting a note closes the cursor and ends the task with
                // false, so the notes after it are not exported.
                try {
                    Exporter.exportNote(
                            noteDao.getNoteFromCursor(cursor).getId());
                } catch (Exception e) {
                    cursor.close();
                    return false;
                }
            } while (cursor.moveToNext());

            cursor.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            int messageId;
            // True gives the done message and false the error message.
            if (result) {
                messageId = R.string.done_export;
            } else {
                messageId = R.string.error_export;
            }
            Toast.makeText(NotesActivity.this, messageId,
                    Toast.LENGTH_SHORT).show();
        }

    }

}
