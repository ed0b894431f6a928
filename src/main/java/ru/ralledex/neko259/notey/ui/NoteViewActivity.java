/*
 * Shows one note read-only, looked up by the id extra, and offers map, edit and share actions from
 * the menu. refreshText reloads the note from the DAO in onCreate and on every resume, so changes
 * saved in NoteViewActivity's editor appear on return. It fills the text, the last-edit line and
 * the notification line. The location line uses the note's stored description when one exists;
 * otherwise LocationNameTask reverse-geocodes the coordinates on a background thread and passes
 * the text to refreshLocation. Each menu action fetches the note again by noteId rather than
 * keeping a copy.
 */
package ru.ralledex.neko259.notey.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.alarm.NotificationService;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.util.Utility;

/**
 * Shows note in a large view with possibility to edit and share and highlight
 * some important fields.
 */
public class NoteViewActivity extends FragmentActivity {

    static class ViewHolder {
        TextView noteText;
        TextView noteDate;
        TextView noteLocation;
        TextView noteNotification;
    }

    private static final String SHARE_TYPE = "text/plain";
    private static final String LOG_TAG =
            NoteViewActivity.class.getName();

    public static final int NO_NOTE = -1;
    /**
     * Intent extra key for the note id. NoteEditActivity reads its id under this same key.
     */
    public static final String EXTRA_NOTE_ID = "noteId";

    private ViewHolder holder;
    private long noteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_note_activity);

        Intent intent = getIntent();
        // When the extra is missing, noteId is NO_NOTE, and every later DAO lookup uses that
        // value.
        noteId = intent.getLongExtra(EXTRA_NOTE_ID, NO_NOTE);

        createViewHolder();
        // Fills the views before the activity is first shown.
        refreshText();

        NotificationService.removeNotification(noteId);
    }

    private void createViewHolder() {
        holder = new ViewHolder();
        holder.noteText = (TextView) findViewById(R.id.note_text_text);
        holder.noteDate = (TextView) findViewById(R.id.note_date_text);
        holder.noteLocation = (TextView) findViewById(R.id.note_location_text);
        holder.noteNotification = (TextView) findViewById(
                R.id.note_notification_text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return, for example after editing, because the stored note may have
        // changed.
        refreshText();
    }

    private void refreshText() {
        NoteBean note = NotesApplication.getInstance().getDatabaseHelper()
                .getNoteDao().getNoteById(noteId);
        setTitle(note.getTitle());
        holder.noteText.setText(note.getText());

        Date date = note.getDate();
        String dateText = Utility.getDateOrTimeString(date, true);
        // Prefixes the formatted value with the last_edit string and a space, for example the
        // label followed by a date, or by a time when getDateOrTimeString picks one.
        dateText = getResources().getString(R.string.last_edit) + " " + dateText;
        holder.noteDate.setText(dateText);

        Date notificationDate = note.getNotification();
        // When there is no notification, the line is hidden, so a value left from an earlier
        // refresh does not stay visible.
        if (notificationDate != null) {
            String notificationDateText = Utility.
                    getDateOrTimeString(note.getNotification(), true);
            holder.noteNotification.setText(notificationDateText);
            holder.noteNotification.setVisibility(View.VISIBLE);
        } else {
            holder.noteNotification.setVisibility(View.GONE);
        }

        // Without a location, the location view is left untouched. A stored description is shown
        // directly; otherwise the task resolves one and stores it on this bean.
        if (note.hasLocation()) {
            String description = note.getLocationDescription();
            if (description != null) {
                refreshLocation(description);
            } else {
                new LocationNameTask().execute(note);
            }
        }
    }

    /**
     * Sets location name to be shown to the user.
     * @param description location name text
     */
    private void refreshLocation(String description) {
        // Runs as LocationNameTask's callback as well as directly. A null description leaves the
        // view as it was.
        if (holder.noteLocation != null && description != null) {
            holder.noteLocation.setText(description);
            holder.noteLocation.setVisibility(View.VISIBLE);
        }
    }

    private void showMap() {
        NoteBean note = NotesApplication.getInstance().getDatabaseHelper()
                .getNoteDao().getNoteById(noteId);
        // The map opens only when the note has a location. Otherwise this menu item does nothing.
        if (note.hasLocation()) {
            // The note id is passed as a long extra, so MapActivity shows only this note rather
            // than all of them.
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra(MapActivity.EXTRA_SINGLE_LOCATION, noteId);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every item is reported as handled by returning true, including ids not listed here.
        switch (item.getItemId()) {
            case R.id.menu_map:
                showMap();
                break;
            case R.id.menu_edit:
                openEdit();
                break;
            case R.id.menu_share:
                openShare();
                break;
        }

        return true;
    }

    private void openEdit() {
        Intent intent = new Intent(this, NoteEditActivity.class);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        startActivity(intent);
    }

    private void openShare() {
        // Shares only the title and text as plain text; the date, notification and location are
        // not included.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        NoteBean note = NotesApplication.getInstance().getDatabaseHelper()
                .getNoteDao().getNoteById(noteId);
        sharingIntent.setType(SHARE_TYPE);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, note.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, note.getText());
        // If no app can handle the send intent, the failure is only logged and the user sees
        // nothing.
        try {
            startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {
            Log.d(LOG_TAG, "Activity to open share intent not found.");
        }
    }

    /**
     * Reverse-geocodes a note on a background thread. The note is kept in a field because
     * onPostExecute receives only the description.
     */
    private class LocationNameTask extends AsyncTask<NoteBean, Void, String> {

        private NoteBean note;

        @Override
        protected String doInBackground(NoteBean... args) {
            note = args[0];

            // The no_location text is returned when the note has no location, when the geocoder
            // finds nothing, or when it throws an IOException.
            String locationDescription = getResources()
                    .getString(R.string.no_location);
            if (note.hasLocation()) {
                Geocoder geocoder = new Geocoder(
                        getApplicationContext(), Locale.getDefault());

                try {
                    // Asks for at most one address for the note's coordinates.
                    List<Address> list = geocoder.getFromLocation(
                            note.getLatitude(), note.getLongitude(), 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);

                        // Address lines are read by index from 0 until getAddressLine returns
                        // null, and each line is followed by ". ". For example, the lines "Main St
                        // 1" and "Springfield" give "Main St 1. Springfield. ". An address with no
                        // lines yields an empty string, not the no_location text.
                        int addressLinesCount = 0;
                        String addressItem = "";
                        locationDescription = "";
                        while (addressItem != null) {
                            addressItem = address.getAddressLine(addressLinesCount);
                            if (addressItem != null) {
                                locationDescription += addressItem + ". ";
                            }
                            addressLinesCount++;
                        }
                    }
                } catch (IOException e) {
                    // The no_location text stays as the result and is shown and stored like any
                    // other description.
                    Log.e(LOG_TAG, "Cannot resolve location.");
                }
            }

            return locationDescription;
        }

        @Override
        protected void onPostExecute(String description) {
            // Stores the result on the bean, the no_location text included, and then shows it.
            note.setLocationDescription(description);
            refreshLocation(description);
        }

    }

}
