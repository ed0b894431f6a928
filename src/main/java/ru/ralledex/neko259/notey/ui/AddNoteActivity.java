/*
 * Lets the user write a new note or edit a stored one, insert tags from a horizontal list at the
 * cursor, and attach the device's latest location on save. onCreate reads the "noteId" extra and,
 * for an existing note, fills the title and text fields from the DAO. A single
 * LocationUpdateListener feeds currentLocation from both GPS and network providers; onStop
 * unregisters it and onRestart registers it again. Choosing save from the menu builds a new
 * NoteBean from the fields, stamps it with the current date, stores it through the DAO and closes
 * the activity.
 */
package ru.ralledex.neko259.notey.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.Date;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.DBManager;
import ru.ralledex.neko259.notey.db.NoteDao;
import ru.ralledex.neko259.notey.ui.adapters.TagsListAdapter;
import ru.ralledex.neko259.notey.ui.ctrl.HorizontalListView;
import ru.ralledex.neko259.notey.util.Parser;

public class AddNoteActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Sentinel id meaning "new note"; it is also the default when the intent carries no "noteId"
     * extra.
     */
    public static final int NO_NOTE = -1;
    /**
     * Passed as minTime to requestLocationUpdates, which the Android API reads as milliseconds.
     */
    public static final int LOCATION_UPDATE_TIME = 30;
    /**
     * Passed as minDistance, which the Android API reads as meters.
     */
    public static final int LOCATION_UPDATE_DISTANCE = 10;

    TagsListAdapter adapter;
    private long noteId;
    private LocationListener locationListener;
    private Location currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_note_activity);

        EditText noteTitle = (EditText) findViewById(R.id.note_title_edit);
        EditText noteText = (EditText) findViewById(R.id.note_text_edit);
        NoteDao noteDAO = DBManager.getInstance().getNoteDAO();

        noteId = getIntent().getLongExtra("noteId", NO_NOTE);
        // For example, an extra of 5 loads note 5 into the fields, while a missing extra leaves
        // noteId at -1 and the fields empty.
        if (noteId > NO_NOTE) {
            NoteBean note = noteDAO.getNoteById(noteId);
            noteTitle.setText(note.getTitle());
            noteText.setText(note.getText());
        }

        initList();
        initLocationListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (R.id.menu_save == item.getItemId()) {
            saveNote();
            // The note is saved before the activity closes; super is still called for every item,
            // including save.
            finish();
        }

        return super.onMenuItemSelected(featureId, item);
    }

    private void saveNote() {
        EditText noteTitle = (EditText) findViewById(R.id.note_title_edit);
        EditText noteText = (EditText) findViewById(R.id.note_text_edit);

        // A fresh bean is filled instead of changing the stored one, so the date is always the
        // save time and the id is set only when editing.
        NoteBean note = new NoteBean();
        note.setTitle(noteTitle.getText().toString());
        note.setText(noteText.getText().toString());
        note.setDate(new Date());

        // Without any fix, an edited note keeps its stored latitude and longitude, and a new one
        // keeps whatever NoteBean holds by default.
        if (currentLocation != null) {
            note.setLatitude(currentLocation.getLatitude());
            note.setLongitude(currentLocation.getLongitude());
        } else if (noteId != NO_NOTE) {
            NoteBean storedNote = DBManager.getInstance().getNoteDAO().getNoteById(noteId);
            note.setLatitude(storedNote.getLatitude());
            note.setLongitude(storedNote.getLongitude());
        }

        NoteDao noteDAO = DBManager.getInstance().getNoteDAO();
        // A new note goes through create, while an edited one gets its id copied in so
        // createOrUpdate replaces the stored row.
        if (noteId == NO_NOTE) {
            noteDAO.create(note);
        } else {
            note.setId(noteId);
            noteDAO.createOrUpdate(note);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String tag = adapter.getItem(position);
        // The raw list entry goes through Parser.getTagName, so the inserted text is whatever that
        // returns.
        tag = Parser.getTagName(tag);
        EditText noteText = (EditText) findViewById(R.id.note_text_edit);
        String oldText = noteText.getText().toString();
        // Insertion happens at the selection start; any selected text stays in place after the
        // tag.
        int cursorPosition = noteText.getSelectionStart();
        noteText.setText(oldText.substring(0, cursorPosition) + tag + oldText.substring(cursorPosition));
        // The caret moves past the inserted tag, e.g. text "ab" with the caret at 1 and tag "t"
        // gives "atb" with the caret at 2.
        noteText.setSelection(cursorPosition + tag.length());
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // This stops both GPS and network updates, since both providers share this one listener.
        // onRestart requests them again.
        manager.removeUpdates(locationListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers for updates again after onStop removed them.
        initLocationListener();
    }

    private void initList() {
        HorizontalListView list = (HorizontalListView) findViewById(R.id.tags_list);
        adapter = new TagsListAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    private void initLocationListener() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The listener and the seed from the last known GPS fix are created only on the first
        // call, so after a restart currentLocation keeps the last value the listener delivered.
        if (locationListener == null) {
            locationListener = new LocationUpdateListener();
            currentLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // Both providers report to the same listener, so currentLocation holds whichever fix
        // arrived most recently.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_TIME,
                LOCATION_UPDATE_DISTANCE, locationListener);
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TIME,
                LOCATION_UPDATE_DISTANCE, locationListener);
    }

    /**
     * Writes straight into the activity's currentLocation field; the provider status callbacks do
     * nothing.
     */
    private class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

    }

}
