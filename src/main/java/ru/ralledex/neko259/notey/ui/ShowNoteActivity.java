/*
 * Shows one stored note, found by the id in the "noteId" extra: a numbered title, the text
 * rendered from the HTML that Parser produces, the last edit time, and an address looked up in the
 * background. refreshText runs from onCreate and again from onResume, so changes made in the
 * editor appear when the user comes back. The options menu opens the note on a map, opens it in
 * AddNoteActivity for editing, or shares it, and each action reloads the note by id from the DAO.
 */
package ru.ralledex.neko259.notey.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.DBManager;
import ru.ralledex.neko259.notey.util.Parser;

public class ShowNoteActivity extends Activity {

    /**
     * Default id used when the intent carries no "noteId" extra.
     */
    private static final int NO_NOTE = -1;
    private static final String SHARE_TYPE = "text/html";
    private static final String TITLE_START = "#";
    private static final String TITLE_DEL = " - ";

    private long noteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_note_activity);

        noteId = getIntent().getLongExtra("noteId", NO_NOTE);

        refreshText();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshText();
    }

    private void refreshText() {
        NoteBean note = DBManager.getInstance().getNoteDAO().getNoteById(noteId);

        TextView noteTitle = (TextView) findViewById(R.id.note_title_text);
        // For example, id 12 with title "Shopping" shows "#12 - Shopping".
        noteTitle.setText(TITLE_START + Long.toString(noteId) + TITLE_DEL + note.getTitle());
        TextView noteText = (TextView) findViewById(R.id.note_text_text);
        // The text is converted to HTML by Parser and then rendered as styled text by
        // Html.fromHtml.
        noteText.setText(Html.fromHtml(Parser.parseNoteText(note.getText())));
        TextView noteDate = (TextView) findViewById(R.id.note_date_text);
        Date date = note.getDate();
        // Uses the default locale's date and time style.
        DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
        String dateText = dateFormat.format(date);
        dateText = getResources().getString(R.string.last_edit) + " " + dateText;
        noteDate.setText(dateText);

        // An AsyncTask can run only once, so every refresh needs a new task, which keeps the
        // Geocoder lookup off the main thread.
        LocationNameTask nameTask = new LocationNameTask();
        nameTask.execute(note);
    }

    /**
     * This method opens a map with the current note location
     */
    private void showMap() {
        NoteBean note = DBManager.getInstance().getNoteDAO().getNoteById(noteId);
        // The map opens only if the note has a location; otherwise the menu item does nothing. Only
        // the id is passed, under the key "location".
        if (note.hasLocation()) {
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("location", noteId);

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

        // Returning true for every item marks it as handled, so super is never called.
        return true;
    }

    /**
     * Opens this note in editor.
     */
    private void openEdit() {
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra("noteId", noteId);
        startActivity(intent);
    }

    /**
     * Shares the current note
     */
    private void openShare() {
        // ACTION_SEND is started directly, without a chooser; the subject is the title and the
        // body is the HTML that Parser.getHtmlNote builds from the text.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        NoteBean note = DBManager.getInstance().getNoteDAO().getNoteById(noteId);

        sharingIntent.setType(SHARE_TYPE);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, note.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Parser.getHtmlNote(note.getText()));

        startActivity(sharingIntent);
    }

    private class LocationNameTask extends AsyncTask<NoteBean, Void, String> {

        @Override
        protected String doInBackground(NoteBean... params) {
            // Only the first argument is read; refreshText passes exactly one note.
            NoteBean note = params[0];

            // no_location remains the result when the note has no location, no address is found,
            // or the lookup throws.
            String result = getResources().getString(R.string.no_location);

            if (note.hasLocation()) {
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                try {
                    // Asks the Geocoder for at most one address for the note's coordinates.
                    List<Address> listAddresses = geocoder.getFromLocation(note.getLatitude(),
                            note.getLongitude(), 1);
                    if(null!=listAddresses && listAddresses.size()>0){
                        String locationName = "";
                        int i = 0;

                        // Cleared before joining, so each line is followed by a space, e.g. lines
                        // "Main St" and "Town" give "Main St Town ".
                        result = "";
                        // Join all address lines until there are no more
                        while (null != locationName) {
                            locationName = listAddresses.get(0).getAddressLine(i);
                            if (locationName != null) {
                                result += locationName + " ";
                            }
                            i++;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the view can be updated here; the null
            // check skips the update if the view is not found.
            TextView noteLocation = (TextView) findViewById(R.id.note_location_text);
            if (noteLocation != null) {
                noteLocation.setText(result);
            }
        }

    }

}
