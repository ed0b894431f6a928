/*
 * Drives the single-note screens end to end on the Robolectric app. It creates a reminder through
 * the edit screen's pickers, follows its alarm to the shown notification and back to the view
 * screen, and also covers viewing, editing, sharing, and the map for one note or all. Notes are
 * made either through the edit screen or straight through the DAO with AppSupport's helpers.
 * Results are checked in the database, in the shadow alarm and notification managers, and in the
 * intents the app starts.
 */
package ru.ralledex.neko259.notey;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import ru.ralledex.neko259.notey.alarm.NotificationService;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.ui.MapActivity;
import ru.ralledex.neko259.notey.ui.NoteEditActivity;
import ru.ralledex.neko259.notey.ui.NoteViewActivity;
import ru.ralledex.neko259.notey.ui.NotesActivity;
import ru.ralledex.neko259.notey.ui.ctrl.NotesMapOverlay;
import ru.ralledex.neko259.notey.util.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of a note's screens: reminder, view, edit, share and the maps.
 */
public class NoteScreensTest extends AppSupport {

    /**
     * Shadow of the app's alarm manager, for reading and firing scheduled alarms.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void reminderSetThroughBothPickersIsStoredScheduledAndNotified() throws Exception {
        NoteEditActivity edit = Robolectric.buildActivity(NoteEditActivity.class).setup().get();
        type(edit, R.id.note_title_edit, "Call");
        type(edit, R.id.note_text_edit, "Call Anna");
        Button date = edit.findViewById(R.id.date);
        Button time = edit.findViewById(R.id.time);
        // Read before the click so the time check passes even if the minute turns in between: the
        // button may show either reading.
        String before = Utility.getTimeString(new Date());
        // Checking the reminder box shows the date and time buttons, preset to now.
        edit.findViewById(R.id.notification).performClick();
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(Utility.getDateString(new Date()), date.getText().toString());
        assertTrue(time.getText().toString().equals(before)
                || time.getText().toString().equals(Utility.getTimeString(new Date())));

        // Two days ahead at 09:30, so the reminder is in the future and on another day; seconds
        // are kept from now, which the minute-level comparisons below ignore.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, 2);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        date.performClick();
        // The picker is a dialog fragment, so it appears only after the looper runs the fragment
        // transaction.
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, as Calendar.MONTH gives it.
        datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                when.get(Calendar.DAY_OF_MONTH));
        // Pressing OK passes the picked day to the edit screen's date listener.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        time.performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the date is compared, as the date button shows the date alone.
        assertEquals(Utility.getDateString(when.getTime()), date.getText().toString());
        clickMenu(edit, R.id.menu_save);

        NoteBean note = dao.getNoteList().get(0);
        // Compared as formatted strings because the stored reminder and the expected time can
        // differ in seconds; since the day is not today, the full form gives the date and the
        // short time.
        assertEquals(Utility.getDateOrTimeString(when.getTime(), true),
                Utility.getDateOrTimeString(note.getNotification(), true));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm fires at exactly the stored reminder time.
        assertEquals(note.getNotification().getTime(), alarm.triggerAtTime);

        alarms().fireAlarm(alarm);
        // Firing the alarm sends its pending intent, which starts a service; the test then runs
        // that service by hand with the same intent.
        Intent fired = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(NotificationService.class, fired).create().handleIntent();
        // The notification id is the note id cast to int.
        Notification shown = shadowOf(notifications()).getNotification((int) note.getId());
        assertEquals("Call", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call Anna", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent opens the view screen for the note, whose title is the
        // note's title.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("Call", Robolectric.buildActivity(NoteViewActivity.class, tap).setup().get()
                .getTitle());
        assertEquals(1, alarms().getScheduledAlarms().size());

        NoteEditActivity again = start(NoteEditActivity.class, note.getId());
        CheckBox check = again.findViewById(R.id.notification);
        assertTrue(check.isChecked());
        // Unchecking the box and saving must clear the reminder and cancel its alarm.
        check.performClick();
        clickMenu(again, R.id.menu_save);
        assertNull(dao.getNoteById(note.getId()).getNotification());
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void viewShowsTheNoteAndKeepsTheResolvedAddress() throws Exception {
        // A day ahead, so the formatted reminder shows the date as well as the time.
        Date notification = new Date(System.currentTimeMillis() + DAY);
        NoteBean note = addNote("Call", 55.75, 37.62, notification);
        // A pending notification for the note, which opening the view screen is expected to
        // dismiss.
        notifications().notify((int) note.getId(), new Notification());
        NotesActivity list = Robolectric.buildActivity(NotesActivity.class).setup().get();
        // Drains the looper so the list has its row before it is clicked.
        rows(list);
        ListView rows = list.findViewById(R.id.note_list);
        // Clicks the first row as a tap would, passing the row's item id.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));

        NoteViewActivity view = follow(NoteViewActivity.class);
        assertEquals("Call", view.getTitle());
        assertEquals("Call text", text(view, R.id.note_text_text));
        assertEquals("Last edit: " + Utility.getDateOrTimeString(note.getDate(), true),
                text(view, R.id.note_date_text));
        assertEquals(Utility.getDateOrTimeString(notification, true),
                text(view, R.id.note_notification_text));
        // With no cached address, the view shows the raw coordinates, each followed by a dot and a
        // space.
        assertEquals("55.75. 37.62. ", text(view, R.id.note_location_text));
        assertEquals(0, shadowOf(notifications()).size());

        // Writes the cache directly; a newly started view screen then shows this address instead
        // of the coordinates.
        note.setLocationDescription("Red Square");
        assertEquals("Red Square",
                text(start(NoteViewActivity.class, note.getId()), R.id.note_location_text));
    }

    @Test
    public void editOverwritesTheSameNoteDropsItsAddressAndReschedules() throws Exception {
        Date notification = new Date(System.currentTimeMillis() + DAY);
        NoteBean note = addNote("Call", 55.75, 37.62, notification);
        // The saved edit is expected to drop this cached address while keeping the coordinates.
        note.setLocationDescription("Red Square");
        NoteViewActivity view = start(NoteViewActivity.class, note.getId());

        // Edit is offered from the view screen's menu, and the edit screen opens filled from the
        // note.
        clickMenu(view, R.id.menu_edit);
        NoteEditActivity edit = follow(NoteEditActivity.class);
        assertEquals("Call", text(edit, R.id.note_title_edit));
        assertEquals("Call text", text(edit, R.id.note_text_edit));
        assertTrue(((CheckBox) edit.findViewById(R.id.notification)).isChecked());
        type(edit, R.id.note_title_edit, "Call Anna");
        clickMenu(edit, R.id.menu_save);

        // Still one row: saving an edit updates the note under its id rather than adding another.
        assertEquals(1, dao.countOf());
        NoteBean saved = dao.getNoteById(note.getId());
        assertEquals("Call Anna", saved.getTitle());
        assertEquals(notification, saved.getNotification());
        assertNull(saved.getLocationDescription());
        assertEquals(55.75, saved.getLatitude(), 0);
        assertEquals(37.62, saved.getLongitude(), 0);
        // The reminder alarm is set again for the unchanged time.
        assertEquals(notification.getTime(), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void shareSendsTitleAndTextAsPlainText() throws Exception {
        // addNote with a time value gives a note without a location.
        NoteBean note = addNote("Milk", "Buy milk", System.currentTimeMillis());
        clickMenu(start(NoteViewActivity.class, note.getId()), R.id.menu_share);

        // The app starts the send intent directly, and the test checks its action, type and
        // extras.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Milk", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Buy milk", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mapOfOneNoteCentersItCloseAndNeedsALocation() throws Exception {
        NoteBean note = addNote("Call", 55.75, 37.62, null);
        clickMenu(start(NoteViewActivity.class, note.getId()), R.id.menu_map);

        MapActivity map = follow(MapActivity.class);
        // Drains the looper before the map state is read.
        idle();
        MapView mapView = map.findViewById(R.id.map);
        // A tolerance of 0.001 degrees allows for rounding of the map's center.
        assertEquals(55.75, mapView.getMapCenter().getLatitude(), 0.001);
        assertEquals(37.62, mapView.getMapCenter().getLongitude(), 0.001);
        // A single note is shown at the map's maximum zoom.
        assertEquals(mapView.getMaxZoomLevel(), mapView.getZoomLevel());

        // Without a location, the map item starts nothing.
        NoteBean nowhere = addNote("Nowhere", "no fix", System.currentTimeMillis());
        clickMenu(start(NoteViewActivity.class, nowhere.getId()), R.id.menu_map);
        // Null means no activity was started, since follow already took the earlier MapActivity
        // intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mapOfAllNotesFitsThemAndAMarkerTapOpensItsNote() throws Exception {
        // Two notes one degree apart in each direction, so the fitted center is their midpoint,
        // 55.5 and 37.5.
        addNote("South", 55.0, 37.0, null);
        NoteBean north = addNote("North", 56.0, 38.0, null);
        clickMenu(Robolectric.buildActivity(NotesActivity.class).setup().get(), R.id.menu_map);

        MapActivity map = follow(MapActivity.class);
        idle();
        MapView mapView = map.findViewById(R.id.map);
        assertEquals(55.5, mapView.getMapCenter().getLatitude(), 0.01);
        assertEquals(37.5, mapView.getMapCenter().getLongitude(), 0.01);
        NotesMapOverlay overlay = (NotesMapOverlay) mapView.getOverlays().get(0);
        // The first overlay holds a marker for each of the two notes.
        assertEquals(2, overlay.size());

        // Converts the north note's position to map pixels so it can be tapped.
        Point marker = mapView.getProjection().toPixels(new GeoPoint(56.0, 38.0), null);
        Rect screen = mapView.getProjection().getIntrinsicScreenRect();
        // The tap point is made relative to the visible screen rectangle and placed 5 pixels above
        // the note's point, which the overlay still counts as a hit on that marker.
        overlay.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                marker.x - screen.left, marker.y - screen.top - 5, 0), mapView);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteViewActivity.class.getName(), opened.getComponent().getClassName());
        // The tap opens the view screen with the tapped note's id in the noteId extra; -1 would
        // mean the extra is missing.
        assertEquals(north.getId(), opened.getLongExtra("noteId", -1));
    }
}
