/*
 * Checks the storage and helper rules that the screens and services rely on. It covers upgrades of
 * databases from versions 1 to 4 up to version 5, case-insensitive search, the choice of the next
 * notification, and the class cache keyed by entity, id and key. It also covers UTC-named export
 * files and import, markup rendering, one notification service run, and date-or-time formatting.
 * Each test works on the app and dao inherited from AppSupport. The export test changes the
 * process-wide default time zone and restores it in finally.
 */
package ru.ralledex.neko259.notey;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.ralledex.neko259.notey.alarm.NotificationService;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.ClassCacheDao;
import ru.ralledex.neko259.notey.db.NotesDBOpenHelper;
import ru.ralledex.neko259.notey.util.Parser;
import ru.ralledex.neko259.notey.util.Utility;
import ru.ralledex.neko259.notey.util.export.Exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on: migrations, queries, the cache, export names, markup, the
 * notification run and date display.
 */
public class RulesTest extends AppSupport {

    /** The notes table as each version before 5 left it. */
    private static final String[] OLD_SCHEMAS = {
            "CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT,"
                    + " date TEXT)",
            "CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT,"
                    + " date TEXT, latitude REAL, longitude REAL)",
            "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT,"
                    + " date, latitude REAL, longitude REAL)",
            "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT,"
                    + " date, latitude REAL, longitude REAL, notification TEXT)"};

    @Test
    public void upgradeFromEachOlderVersionKeepsNotesAndIds() throws Exception {
        for (int version = 1; version <= 4; version++) {
            // Each version gets its own database name, so every upgrade starts from a fresh file.
            String name = "notes" + version;
            SQLiteDatabase old = app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            old.execSQL(OLD_SCHEMAS[version - 1]);
            // Versions 1 and 2 name the key column id and later ones _id. Only title, text and
            // date are filled, so the columns added by migration hold nulls.
            old.execSQL("INSERT INTO notes (" + (version < 3 ? "id" : "_id")
                    + ", title, text, date) VALUES (?, ?, ?, ?)",
                    new Object[] {7, "Kept " + version, "text", "2020-01-02 03:04:05.000000"});
            // The stored version tells the helper which upgrade steps to run when it first opens
            // the database.
            old.setVersion(version);
            old.close();

            NotesDBOpenHelper helper = new NotesDBOpenHelper(app, name);
            NoteBean note = helper.getNoteDao().getNoteById(7);
            assertEquals("Kept " + version, note.getTitle());
            assertEquals("text", note.getText());
            // No old row carries a notification, so the migrated value must be null.
            assertNull(note.getNotification());
            // The cache table must exist after the upgrade, whatever version the database started
            // from.
            helper.getClassCacheDao().set("entity", 7, "key", "value");
            assertEquals("value", helper.getClassCacheDao().get("entity", 7, "key"));
            assertEquals(5, helper.getReadableDatabase().getVersion());
            helper.close();
        }
    }

    @Test
    public void searchMatchesTitleOrText() {
        addNote("Milk", "two litres", 1000);
        addNote("Shop", "bread, MILK", 2000);
        addNote("Call", "Anna", 3000);
        // "milk" matches the title "Milk" and the text "bread, MILK", so matching ignores case and
        // checks both columns; "Call"/"Anna" matches neither.
        Cursor found = dao.findNotesByKey("milk");
        List<String> titles = new ArrayList<>();
        // A do-while reads before moving, so this relies on the cursor already sitting on the
        // first row and on at least one match.
        do {
            titles.add(dao.getNoteFromCursor(found).getTitle());
        } while (found.moveToNext());
        // Sorted because the cursor order is not part of the rule.
        titles.sort(null);
        assertEquals("[Milk, Shop]", titles.toString());
    }

    @Test
    public void nextNotificationIsTheEarliestStrictlyInTheFuture() {
        long now = System.currentTimeMillis();
        // The past note and the one without a notification are both skipped. "Next" is one day
        // ahead and beats "Later" at two days, even though it was inserted after it.
        addNote("Past", 1, 1, new Date(now - MINUTE));
        addNote("None", 1, 1, null);
        addNote("Later", 1, 1, new Date(now + 2 * DAY));
        addNote("Next", 1, 1, new Date(now + DAY));
        assertEquals("Next", dao.getNextNotificationNote().getTitle());
    }

    @Test
    public void cacheUpdatesInPlaceAndIsRemovedPerEntity() throws Exception {
        ClassCacheDao cache = app.getDatabaseHelper().getClassCacheDao();
        // The repeated (Note, 1, address) key overwrites its row, so four sets leave three rows.
        cache.set("Note", 1, "address", "old");
        cache.set("Note", 1, "address", "new");
        cache.set("Note", 2, "address", "other");
        cache.set("Bean", 1, "address", "bean");
        assertEquals(3, cache.countOf());
        assertEquals("new", cache.get("Note", 1, "address"));

        // Removal matches both the entity name and the id, so (Note, 2) and (Bean, 1) survive.
        cache.removeEntityCache("Note", 1);
        assertNull(cache.get("Note", 1, "address"));
        assertEquals("other", cache.get("Note", 2, "address"));
        assertEquals("bean", cache.get("Bean", 1, "address"));
    }

    @Test
    public void exportNamesFilesByUtcDateAndImportRebuildsAMissingDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In Tokyo (UTC+9) a local name would read 12-04-05; the expected name proves the file is
        // named by UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // 1577934245123 ms is 2020-01-02 03:04:05.123 UTC.
            NoteBean note = addNote("Milk", "Buy milk", 1577934245123L);
            Exporter.exportNote(note.getId());
            File file = new File(Exporter.getExportDirectory(), "2020-01-02 03-04-05.xml");
            NoteBean read = Exporter.importNote(file);
            assertEquals(note.getDate(), read.getDate());
            assertEquals("Buy milk", read.getText());

            // Rewrites the file with no date element, so import has to derive the date from the
            // file name.
            FileWriter writer = new FileWriter(file);
            writer.write("<note><title>Undated</title><latitude>1.0</latitude>"
                    + "<longitude>2.0</longitude></note>");
            writer.close();
            // The name holds whole seconds only, so the rebuilt date drops the .123 and becomes
            // 1577934245000.
            assertEquals(new Date(1577934245000L), Exporter.importNote(file).getDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void parserRendersEachTagAndKeepsSpansOnOneLine() {
        // A [b] pair closed on the same line becomes <b>. The pair that spans a newline stays
        // literal, with <br /> in place of the newline.
        assertEquals("<b>a</b> <i>b</i><br />[b]c<br />d[/b]",
                Parser.parseNoteText("[b]a[/b] [i]b[/i]\n[b]c\nd[/b]"));
        // "[ ]" renders as a red "[-]" and "[.]" as a yellow "[…]".
        assertEquals("<tt><font color=\"red\">[-]</font></tt>"
                        + "<tt><font color=\"#00FF00\">[+]</font></tt>"
                        + "<tt><font color=\"yellow\">[…]</font></tt>"
                        + "<tt><font color=\"#FF7700\">[?]</font></tt>"
                        + "<tt><font color=\"#2299FF\">[*]</font></tt>",
                Parser.parseNoteText("[ ][+][.][?][*]"));
        // getTagName strips the regex escapes from a tag pattern.
        assertEquals("[+]", Parser.getTagName("\\[\\+\\]"));
    }

    @Test
    public void serviceNotifiesEveryNoteDueAtTheInstantAndSchedulesTheNext() {
        long now = System.currentTimeMillis();
        Date due = new Date(now - MINUTE);
        addNote("First", 1, 1, due);
        addNote("Second", 1, 1, due);
        addNote("Earlier", 1, 1, new Date(now - 2 * MINUTE));
        NoteBean next = addNote("Next", 1, 1, new Date(now + DAY));

        Intent intent = new Intent(app, NotificationService.class);
        // The service notifies the notes due exactly at this instant: "First" and "Second" share
        // it, while "Earlier" does not match.
        intent.putExtra("timestamp", due.getTime());
        Robolectric.buildIntentService(NotificationService.class, intent).create().handleIntent();

        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).size());
        // After notifying, the alarm is set for the earliest future notification, which belongs to
        // "Next".
        assertEquals(next.getNotification().getTime(), shadowOf((AlarmManager)
                app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void dateOrTimeShowsTheTimeForTodayAndTheDateOtherwise() {
        Date today = new Date();
        Date earlier = new Date(today.getTime() - 2 * DAY);
        // For today's date only the time is shown, even when the flag asks for time.
        assertEquals(Utility.getTimeString(today), Utility.getDateOrTimeString(today, true));
        assertEquals(Utility.getDateString(earlier), Utility.getDateOrTimeString(earlier, false));
        // For another day the flag decides whether the time follows the date, separated by a
        // space.
        assertEquals(Utility.getDateString(earlier) + " " + Utility.getTimeString(earlier),
                Utility.getDateOrTimeString(earlier, true));
    }
}
