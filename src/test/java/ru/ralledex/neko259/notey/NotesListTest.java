/*
 * Covers the notes list screen on the Robolectric app. It launches the screen as the launcher
 * intent does, and checks the order and text of its rows, adding a note with the device location,
 * search, the long-press action dialog, export to and import from the export directory, and help.
 * Notes are seeded through the DAO, the screen is driven by menu clicks and dialog buttons, and
 * results are read from the database, the list rows, toasts, the shadow notification and alarm
 * managers, and the exported files. Exported files are named after the note's date in UTC, which
 * utcName rebuilds so the names can be checked.
 */
package ru.ralledex.neko259.notey;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import ru.ralledex.neko259.notey.alarm.NotificationService;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.ui.HelpActivity;
import ru.ralledex.neko259.notey.ui.NoteEditActivity;
import ru.ralledex.neko259.notey.ui.NotesActivity;
import ru.ralledex.neko259.notey.util.Utility;
import ru.ralledex.neko259.notey.util.export.Exporter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the notes list: start, add, search, the long-press actions, export, import, help.
 */
public class NotesListTest extends AppSupport {

    /**
     * Builds NotesActivity from the manifest's launch intent, as the home screen would start it.
     */
    private NotesActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(NotesActivity.class, launch).setup().get();
    }

    /**
     * Calls the list's long-click listener directly for the given row, then idles so the action
     * dialog fragment is added and can be found by its tag.
     */
    private AlertDialog longPress(NotesActivity activity, int row) {
        ListView list = activity.findViewById(R.id.note_list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row,
                list.getItemIdAtPosition(row));
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("noteActionsDialog")).getDialog();
    }

    private static File[] exported() {
        File[] files = Exporter.getExportDirectory().listFiles();
        // listFiles returns no fixed order, so the names are sorted; because the names are dates,
        // the oldest note comes first.
        Arrays.sort(files);
        return files;
    }

    private static String utcName(Date date) {
        // The time uses hyphens instead of colons, and the UTC zone makes the name independent of
        // the device's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date) + ".xml";
    }

    @Test
    public void startsAtVersionFiveAndListsNotesNewestFirst() throws Exception {
        // Three days apart, so the old note's row shows a date while the fresh one shows only its
        // time.
        NoteBean old = addNote("Old", "a", System.currentTimeMillis() - 3 * DAY);
        NoteBean fresh = addNote("Fresh", "b", System.currentTimeMillis());

        NotesActivity activity = launch();

        // The opened database reports schema version 5.
        assertEquals(5, app.getDatabaseHelper().getReadableDatabase().getVersion());
        assertEquals(Arrays.asList(
                "Fresh|" + Utility.getDateOrTimeString(fresh.getDate(), false),
                "Old|" + Utility.getDateOrTimeString(old.getDate(), false)), rows(activity));
    }

    @Test
    public void addSavesNoteWithSaveTimeAndLocationAndListsIt() throws Exception {
        // A known GPS location that the edit screen takes for the new note.
        setLastKnownLocation(55.75, 37.62);
        ActivityController<NotesActivity> list =
                Robolectric.buildActivity(NotesActivity.class).setup();
        clickMenu(list.get(), R.id.menu_add);
        NoteEditActivity edit = follow(NoteEditActivity.class);
        type(edit, R.id.note_title_edit, "Milk");
        type(edit, R.id.note_text_edit, "Buy milk");
        // Taken just before saving, so the stored date must be the save time, not the time the
        // screen opened.
        long before = System.currentTimeMillis();
        clickMenu(edit, R.id.menu_save);

        NoteBean note = dao.getNoteList().get(0);
        assertEquals("Buy milk", note.getText());
        assertTrue(note.getDate().getTime() >= before);
        assertEquals(55.75, note.getLatitude(), 0);
        assertEquals(37.62, note.getLongitude(), 0);
        assertNull(note.getNotification());
        // Pausing and resuming the list makes it reload, so the new note appears.
        list.pause().resume();
        assertEquals(Arrays.asList("Milk|" + Utility.getDateOrTimeString(note.getDate(), false)),
                rows(list.get()));
    }

    @Test
    public void addFollowsTheLocationAgainWhenTheScreenComesBack() throws Exception {
        setLastKnownLocation(55.75, 37.62);
        ActivityController<NoteEditActivity> edit =
                Robolectric.buildActivity(NoteEditActivity.class).setup();
        // Takes the edit screen through a stop and a return; an update delivered afterwards must
        // still reach it, so it has to listen again.
        edit.pause().stop().restart().resume();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.94);
        fix.setLongitude(30.31);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        idle();
        clickMenu(edit.get(), R.id.menu_save);
        // 59.94 rather than 55.75 shows that the later location replaced the last-known one.
        assertEquals(59.94, dao.getNoteList().get(0).getLatitude(), 0);
    }

    @Test
    public void searchListsOnlyMatchingNotesUnderTheKeyAndOffersNoFurtherSearch() throws Exception {
        // "Milk" matches a title with a capital letter and "Shop" matches only in its text, so the
        // search covers both fields without regard to case; "Call" matches neither.
        addNote("Milk", "2 litres", System.currentTimeMillis());
        addNote("Shop", "bread and milk", System.currentTimeMillis() - DAY);
        addNote("Call", "Anna", System.currentTimeMillis() - 2 * DAY);
        NotesActivity activity = launch();
        clickMenu(activity, R.id.menu_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.search_key)).setText("milk");
        // Confirming starts a new NotesActivity for the results rather than filtering this one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        NotesActivity found = follow(NotesActivity.class);
        // The results screen shows the key in its tag view.
        assertEquals("milk", text(found, R.id.tag));
        assertEquals(View.VISIBLE, found.findViewById(R.id.tag).getVisibility());
        assertEquals(2, rows(found).size());
        assertTrue(rows(found).toString().contains("Milk|"));
        assertTrue(rows(found).toString().contains("Shop|"));
        // false means the results screen declines a further search.
        assertFalse(found.onSearchRequested());
    }

    @Test
    public void longPressOffersEditRemoveExportUnderTheNoteTitle() throws Exception {
        NoteBean note = addNote("Milk", "Buy milk", System.currentTimeMillis());
        ActivityController<NotesActivity> list =
                Robolectric.buildActivity(NotesActivity.class).setup();

        AlertDialog dialog = longPress(list.get(), 0);
        // The dialog is titled with the note's title and offers three actions in this order; the
        // item indexes 0, 1 and 2 used in later tests depend on it.
        assertEquals("Milk", shadowOf(dialog).getTitle());
        assertArrayEquals(new CharSequence[] {"Edit", "Remove", "Export"},
                shadowOf(dialog).getItems());
        // A rotation recreates the activity and, from its saved state, the dialog.
        list.recreate();
        // After recreate the old dialog object is gone, so the dialog is looked up again through
        // the new activity's fragment manager.
        dialog = (AlertDialog) ((DialogFragment) list.get().getSupportFragmentManager()
                .findFragmentByTag("noteActionsDialog")).getDialog();
        assertEquals("Milk", shadowOf(dialog).getTitle());
        // Item 0, Edit, opens the edit screen for the pressed note.
        shadowOf(dialog).clickOnItem(0);
        NoteEditActivity edit = follow(NoteEditActivity.class);
        assertEquals("Buy milk", text(edit, R.id.note_text_edit));
        assertEquals(note.getId(), edit.getIntent().getLongExtra("noteId", -1));
    }

    @Test
    public void removeDeletesNoteAndCacheAndCancelsItsNotificationAndAlarm() throws Exception {
        // A note with a reminder a day ahead and a cached address, so removal has a notification,
        // an alarm and a cache row to clear.
        NoteBean note = addNote("Call", 55.75, 37.62, new Date(System.currentTimeMillis() + DAY));
        note.setLocationDescription("Red Square");
        // Schedules the alarm for the pending reminder, since addNote writes through the DAO and
        // bypasses the app's scheduling.
        NotificationService.refreshNextAlarm();
        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify((int) note.getId(), new Notification());
        NotesActivity activity = launch();

        // Item 1 is Remove.
        shadowOf(longPress(activity, 0)).clickOnItem(1);
        idle();

        assertEquals(0, dao.countOf());
        // The note's cache row is deleted along with it.
        assertEquals(0, app.getDatabaseHelper().getClassCacheDao().countOf());
        assertEquals(0, rows(activity).size());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().size());
    }

    @Test
    public void exportOfOneNoteClearsTheFolderAndWritesItByUtcDate() throws Exception {
        NoteBean note = addNote("Milk", "Buy milk", System.currentTimeMillis());
        // A leftover file in the export folder, which a single-note export removes first.
        new File(Exporter.getExportDirectory(), "stale.xml").createNewFile();
        NotesActivity activity = launch();

        // Item 2 is Export.
        shadowOf(longPress(activity, 0)).clickOnItem(2);
        idle();

        File[] files = exported();
        assertEquals(1, files.length);
        assertEquals(utcName(note.getDate()), files[0].getName());
        // Reads the file back through the exporter to check its contents.
        assertEquals("Buy milk", Exporter.importNote(files[0]).getText());
        assertEquals(app.getString(R.string.done_export), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportAllWritesEveryNote() throws Exception {
        NoteBean first = addNote("Milk", "Buy milk", System.currentTimeMillis() - DAY);
        NoteBean second = addNote("Call", "Anna", System.currentTimeMillis());
        NotesActivity activity = launch();

        clickMenu(activity, R.id.menu_export);

        File[] files = exported();
        assertEquals(2, files.length);
        // Sorted names put the note that is a day older first.
        assertEquals(utcName(first.getDate()), files[0].getName());
        assertEquals(utcName(second.getDate()), files[1].getName());
        assertEquals(app.getString(R.string.done_export), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importAddsEveryExportedFileAsNewNoteAndRefreshesTheList() throws Exception {
        NoteBean note = addNote("Call", 55.75, 37.62, new Date(System.currentTimeMillis() + DAY));
        // Exports the note and then deletes it, so import has to recreate it from the file.
        Exporter.exportNote(note.getId());
        dao.delete(note.getId());
        // A hand-written file with no text, date or notification, which the optional XML elements
        // allow; the required latitude and longitude are given.
        java.io.FileWriter writer = new java.io.FileWriter(
                new File(Exporter.getExportDirectory(), "2020-01-02 03-04-05.xml"));
        writer.write("<note><title>Undated</title><latitude>1.0</latitude>"
                + "<longitude>2.0</longitude></note>");
        writer.close();
        NotesActivity activity = launch();

        clickMenu(activity, R.id.menu_import);
        // Import asks for confirmation in a dialog fragment tagged importDialog.
        AlertDialog confirm = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("importDialog")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(app.getString(R.string.done_import), ShadowToast.getTextOfLatestToast());
        // Both files become notes: the recreated one and the undated one.
        assertEquals(2, rows(activity).size());
        NoteBean call = dao.queryForEq("title", "Call").get(0);
        assertEquals(note.getNotification(), call.getNotification());
        // The imported note keeps its exported date and reminder rather than getting new ones.
        assertEquals(note.getDate(), call.getDate());
        // A file without a date takes its date from the file name, read as UTC.
        assertEquals(utcName(dao.queryForEq("title", "Undated").get(0).getDate()),
                "2020-01-02 03-04-05.xml");
        // Importing a note with a future reminder schedules its alarm.
        assertEquals(call.getNotification().getTime(), shadowOf((AlarmManager) app
                .getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        NotesActivity activity = launch();
        clickMenu(activity, R.id.menu_help);
        HelpActivity help = follow(HelpActivity.class);
        ViewGroup content = help.findViewById(android.R.id.content);
        // HelpActivity puts a scroll view inside the content frame and the text inside that, so
        // the text is the first child of the first child.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.help_text), text.getText().toString());
    }
}
