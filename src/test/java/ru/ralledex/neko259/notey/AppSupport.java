/*
 * Base class for the Robolectric tests. Before each test it makes AsyncTask work run inline and
 * takes the application and its note DAO; after each test it closes the databases so the next test
 * starts fresh. Its helpers create notes straight through the DAO, set a GPS location, drain the
 * main looper, and drive menus and views. They open activities either from the intent the app
 * started last or directly with a noteId extra. Tests call idle, directly or through clickMenu and
 * rows, before checking anything a task's result updates, because those results are posted to the
 * main looper.
 */
package ru.ralledex.neko259.notey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.DBManager;
import ru.ralledex.neko259.notey.db.NoteDao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the manifest starts it, with a fresh database per test; background tasks run at
 * once, their results on the next idle of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSupport {
    /**
     * MINUTE is 60,000 ms and DAY is 1,440 minutes, or 86,400,000 ms; tests shift note dates by
     * whole days.
     */
    protected static final long MINUTE = 60 * 1000L;
    protected static final long DAY = 24 * 60 * MINUTE;

    protected NotesApplication app;
    protected NoteDao dao;

    @Before
    public void openApp() {
        // Background work then runs on the calling thread, so no test has to wait on another
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (NotesApplication) RuntimeEnvironment.getApplication();
        dao = app.getDatabaseHelper().getNoteDao();
    }

    @After
    public void closeDatabases() {
        // ORMLite's helper and DBManager are static: the next test's application opens new ones.
        app.getDatabaseHelper().close();
        OpenHelperManager.setHelper(null);
        // Guarded because a test may never have opened DBManager.
        if (DBManager.manager != null) {
            DBManager.manager.close();
            DBManager.manager = null;
        }
    }

    protected NoteBean addNote(String title, String text, long date) {
        // Integer.MIN_VALUE for both coordinates equals NoteBean's no-location value, so these
        // notes have no location; their notification stays null.
        return addNote(title, text, new Date(date), Integer.MIN_VALUE, Integer.MIN_VALUE, null);
    }

    protected NoteBean addNote(String title, double latitude, double longitude, Date notification) {
        // The text is derived from the title, so "Call" gives "Call text", and the date is now;
        // the view tests check for that text.
        return addNote(title, title + " text", new Date(), latitude, longitude, notification);
    }

    private NoteBean addNote(String title, String text, Date date, double latitude,
            double longitude, Date notification) {
        NoteBean note = new NoteBean();
        note.setTitle(title);
        note.setText(text);
        note.setDate(date);
        note.setLatitude(latitude);
        note.setLongitude(longitude);
        note.setNotification(notification);
        // create fills in the generated id, which callers then use to open screens and to set
        // cache values.
        dao.create(note);
        return note;
    }

    protected void setLastKnownLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Sets what a last-known-location query returns for GPS; it sends nothing to registered
        // listeners, which tests reach with simulateLocation instead.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickMenu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The activity that the app started last, started from its intent. */
    protected <T extends Activity> T follow(Class<T> type) {
        // Takes the intent off the shadow's queue, so each started activity can be followed once,
        // and a later call sees the next one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails the test when the app started a different activity than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, long noteId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Uses the same extra name the app puts on the intents it starts, so this opens a note the
        // way the app does.
        intent.putExtra("noteId", noteId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Each row of the note list as "title|date", top to bottom. */
    protected static List<String> rows(Activity notesActivity) {
        // Drains pending main-looper work first, so a list refreshed by a posted result shows its
        // rows.
        idle();
        ListView list = notesActivity.findViewById(R.id.note_list);
        List<String> rows = new ArrayList<>();
        // Reads only the child views the ListView has laid out, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.note_title)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.note_date)).getText());
        }
        return rows;
    }
}
