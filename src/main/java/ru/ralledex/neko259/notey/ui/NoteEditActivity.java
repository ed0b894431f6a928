/*
 * Edits one note, or creates one when the intent carries no note id. onCreate binds the views,
 * wires the notification checkbox and the date and time pickers to the shared notificationCal, and
 * starts location updates; for an existing note it also fills the fields from the DAO and passes
 * the id to NotificationService.removeNotification. The checkbox decides whether notificationCal
 * exists: unchecking sets it to null, and checking recreates it at the current minute. The picker
 * callbacks only copy fields into it while it is non-null. LocationUpdateListener keeps the latest
 * fix in currentLocation, and saveNote reads it when it writes the note, drops its cache entry and
 * calls refreshNextAlarm; onStop and onRestart pause and resume the location updates.
 */
package ru.ralledex.neko259.notey.ui;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.alarm.NotificationService;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.NoteDao;
import ru.ralledex.neko259.notey.db.NotesDBOpenHelper;
import ru.ralledex.neko259.notey.ui.dialog.DatePickerDialogHolder;
import ru.ralledex.neko259.notey.ui.dialog.PickerDialogHolder;
import ru.ralledex.neko259.notey.ui.dialog.TimePickerDialogHolder;
import ru.ralledex.neko259.notey.util.Utility;

/**
 * Allows user to add or edit note.
 */
public class NoteEditActivity extends FragmentActivity {

    /**
     * Holds the views that createViewHolder looks up once. initNotificationButtons and
     * updateTimeButtons reach these fields directly, so the holder must be filled before either of
     * them runs.
     */
    static class ViewHolder {
        Button dateButton;
        Button timeButton;
        EditText noteTitle;
        EditText noteText;
        CheckBox notificationCheck;
    }

    /**
     * Passed to requestLocationUpdates as the minimum time between updates, which that
     * LocationManager method takes in milliseconds.
     */
    public static final int LOCATION_UPDATE_TIME = 30;
    /**
     * Passed to requestLocationUpdates as the minimum distance between updates, which that method
     * takes in meters.
     */
    public static final int LOCATION_UPDATE_DISTANCE = 10;
    /**
     * Default for a missing note-id extra. A noteId equal to this value means a new note is being
     * created, and saveNote then neither sets an id nor touches the cache.
     */
    public static final int NO_NOTE = -1;

    private ViewHolder holder;
    private LocationListener locationListener;
    /**
     * Latest location fix. It is seeded from the last known GPS location when the listener is
     * first created and replaced on every onLocationChanged. It stays null when there is no fix at
     * all, and saveNote handles that case.
     */
    private Location currentLocation;
    private long noteId;
    /**
     * Null whenever notifications are off, in which case saveNote stores a null notification. When
     * non-null it holds the chosen date and time, with seconds zeroed at creation.
     */
    private Calendar notificationCal;
    private DatePickerDialogHolder datePickerDialogHolder;
    private TimePickerDialogHolder timePickerDialogHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_note_activity);
        // Must run before initNotificationButtons, which attaches listeners to the holder's
        // buttons and checkbox and would otherwise dereference null fields.
        createViewHolder();
        NoteDao noteDao = NotesApplication.getInstance().
                getDatabaseHelper().getNoteDao();
        initNotificationButtons();
        // Registers for updates while the user is still typing, so a fix may arrive before the
        // note is saved.
        addLocationListener();

        Intent intent = getIntent();
        // Reads the id under NoteViewActivity's key, the same key that NoteViewActivity.openEdit
        // uses when it starts this activity.
        noteId = intent.getLongExtra(NoteViewActivity.EXTRA_NOTE_ID, NO_NOTE);
        if (noteId > NO_NOTE) {
            // Edit existing note
            NoteBean note = noteDao.getNoteById(noteId);

            holder.noteTitle.setText(note.getTitle());
            holder.noteText.setText(note.getText());
            // If setChecked changes the checkbox state, its listener already creates
            // notificationCal and shows the buttons. The lines that follow then replace the
            // calendar and overwrite it with the stored time, so the buttons show the saved
            // notification rather than the current moment.
            if (note.getNotification() != null) {
                holder.notificationCheck.setChecked(true);
                initNotification();
                // setTime copies the whole stored instant over the fresh calendar, including its
                // seconds.
                notificationCal.setTime(note.getNotification());
                updateTimeButtons();
                holder.dateButton.setVisibility(View.VISIBLE);
                holder.timeButton.setVisibility(View.VISIBLE);
            }
            // Passes the note id to NotificationService as soon as the editor opens. saveNote
            // later calls refreshNextAlarm after writing the note.
            NotificationService.removeNotification(noteId);
        }
    }

    /**
     * Init notification calendar with the current time.
     */
    private void initNotification() {
        // The calendar starts at the current moment, and the next line drops the seconds: created
        // at 14:05:37, it becomes 14:05:00. The milliseconds field is left as it is.
        notificationCal = Calendar.getInstance();
        notificationCal.set(Calendar.SECOND, 0); // Notifications work with minutes
    }

    private void createViewHolder() {
        holder = new ViewHolder();
        holder.dateButton = (Button) findViewById(R.id.date);
        holder.timeButton = (Button) findViewById(R.id.time);
        holder.noteTitle = (EditText) findViewById(R.id.note_title_edit);
        holder.noteText = (EditText) findViewById(R.id.note_text_edit);
        holder.notificationCheck = (CheckBox) findViewById(R.id.notification);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the save item saves and closes. Every item, the save item included, is still passed
        // on to the superclass handler.
        if (R.id.menu_save == item.getItemId()) {
            saveNote();
            finish();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Saves note to database and sets notification.
     */
    private void saveNote() {
        // A fresh bean is built from the form on every save. Its date is always the save moment,
        // so an edit also updates the last-edit time that NoteViewActivity shows.
        NoteBean note = new NoteBean();
        note.setTitle(holder.noteTitle.getText().toString());
        note.setText(holder.noteText.getText().toString());
        note.setDate(new Date());
        // The latest known fix is used. Without one, an edited note keeps its stored coordinates
        // and a new note gets none.
        if (currentLocation != null) {
            note.setLatitude(currentLocation.getLatitude());
            note.setLongitude(currentLocation.getLongitude());
        } else if (noteId != NO_NOTE) {
            NoteBean storedNote = NotesApplication.getInstance().getDatabaseHelper().
                    getNoteDao().getNoteById(noteId);
            note.setLatitude(storedNote.getLatitude());
            note.setLongitude(storedNote.getLongitude());
        }
        // The checkbox reaches the database only through notificationCal: when it is null, the
        // stored notification is cleared on update.
        if (notificationCal != null) {
            note.setNotification(notificationCal.getTime());
        } else {
            note.setNotification(null);
        }

        NotesDBOpenHelper dbOpenHelper = NotesApplication.getInstance().
                getDatabaseHelper();
        NoteDao noteDao = dbOpenHelper.getNoteDao();
        // Setting the id directs createOrUpdate at the stored note. The cache entry keyed by the
        // bean's class name and this id is removed before the write.
        if (noteId != NO_NOTE) {
            // Save fields according to the existing note
            note.setId(noteId);
            dbOpenHelper.getClassCacheDao().
                    removeEntityCache(NoteBean.class.getName(), noteId);
        }
        noteDao.createOrUpdate(note);

        // Called after the write, so it works with the notification time that has just been saved
        // or cleared.
        NotificationService.refreshNextAlarm();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationManager locationManager =
                (LocationManager) getSystemService(LOCATION_SERVICE);
        // Stops location updates once the activity is no longer visible. onRestart requests them
        // again.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pairs with the removeUpdates call in onStop. The listener already exists at this point,
        // so the last known location is not read again and only the provider registrations are
        // repeated.
        addLocationListener();
    }

    private void addLocationListener() {
        LocationManager locationManager =
                (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the first call creates the listener and seeds currentLocation; later calls reuse
        // both.
        if (locationListener == null) {
            locationListener = new LocationUpdateListener();
            currentLocation = locationManager.
                    getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // Each enabled provider is registered with the same listener, so GPS and network fixes
        // both overwrite currentLocation and whichever arrives last wins. With neither provider
        // enabled, no updates arrive and currentLocation keeps its seed, which may be null.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    LOCATION_UPDATE_TIME, LOCATION_UPDATE_DISTANCE,
                    locationListener);
        }
        if (locationManager.
                isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.
                    requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            LOCATION_UPDATE_TIME, LOCATION_UPDATE_DISTANCE,
                            locationListener);
        }
    }

    /**
     * Init date and time buttons listeners.
     */
    private void initNotificationButtons() {
        datePickerDialogHolder = new DatePickerDialogHolder(this);
        datePickerDialogHolder.setOnCalendarChangedListener(
                new PickerDialogHolder.OnCalendarChangedListener() {
            @Override
            public void onChanged(Calendar calendar) {
                // A picked date is ignored while notifications are off. Otherwise the year, month
                // and day of year are copied from the chosen date, and the time of day is kept.
                if (notificationCal != null) {
                    notificationCal.set(Calendar.YEAR,
                            calendar.get(Calendar.YEAR));
                    notificationCal.set(Calendar.MONTH,
                            calendar.get(Calendar.MONTH));
                    notificationCal.set(Calendar.DAY_OF_YEAR,
                            calendar.get(Calendar.DAY_OF_YEAR));
                    updateTimeButtons();
                }
            }
        });
        holder.dateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current calendar, which is null once the checkbox is cleared;
                        // the checkbox listener hides this button at that same point.
                        datePickerDialogHolder.showDialog(notificationCal);
                    }
                });

        timePickerDialogHolder = new TimePickerDialogHolder(this);
        timePickerDialogHolder.setOnCalendarChangedListener(
                new PickerDialogHolder.OnCalendarChangedListener() {
                    @Override
                    public void onChanged(Calendar calendar) {
                        // Only the hour and minute are copied. The date part and the seconds of
                        // notificationCal are left as they are.
                        if (notificationCal != null) {
                            notificationCal.set(Calendar.HOUR_OF_DAY,
                                    calendar.get(Calendar.HOUR_OF_DAY));
                            notificationCal.set(Calendar.MINUTE,
                                    calendar.get(Calendar.MINUTE));
                            updateTimeButtons();
                        }
                    }
                });
        holder.timeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePickerDialogHolder.showDialog(notificationCal);
                    }
                });

        holder.notificationCheck.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Unchecking throws away the chosen time. Checking again starts over from
                        // the current minute instead of restoring the earlier choice.
                        if (!isChecked) {
                            notificationCal = null;
                        } else {
                            initNotification();
                            updateTimeButtons();
                        }
                        holder.dateButton.setVisibility(
                                isChecked ? View.VISIBLE : View.GONE);
                        holder.timeButton.setVisibility(
                                isChecked ? View.VISIBLE : View.GONE);
                    }
                }
        );
    }

    /**
     * Updates texts of the time and date buttons to match the currently
     * selected values.
     */
    private void updateTimeButtons() {
        // Each caller reaches this line only with a non-null notificationCal: onCreate and the
        // checkbox listener create it first, and the picker callbacks check it.
        Date date = notificationCal.getTime();
        holder.timeButton.setText(Utility.getTimeString(date));
        holder.dateButton.setText(Utility.getDateString(date));
    }

    /**
     * Handles location change event.
     */
    private class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Each fix replaces the previous one without any comparison of accuracy or age.
            currentLocation = location;
        }

        /**
         * The status and provider callbacks are left empty; only delivered fixes affect this
         * activity.
         */
        @Override
        public void onStatusChanged(String provider, int status,
                Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

    }

}
