/*
 * Creates and migrates the SQLite schema for notes and a key-value cache, and hands out ORMLite
 * DAOs for both. A fresh database is first built in its version-1 shape and then walked through
 * the same upgrade scripts an existing install runs, so both paths end in one schema. Scripts are
 * grouped per target version in a static map filled when the class loads.
 */
package ru.ralledex.neko259.notey.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.ralledex.neko259.notey.bean.ClassCacheBean;
import ru.ralledex.neko259.notey.bean.NoteBean;

public class NotesDBOpenHelper extends OrmLiteSqliteOpenHelper {
    public static final String TABLE_NOTES = "notes";
    public static final String TABLE_CACHE = "cache";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_OLD = "id";
    /**
     * Raising this needs a script list registered under the new number in the static block, since
     * updateDb fetches one list for every version up to it.
     */
    protected static final int DB_VERSION = 5;
    private static final String DB_NAME = "notes";
    private static final int VERSION_INITIAL = 1;
    private static final int VERSION_NOTE_LOCATION = 2;
    private static final int VERSION_CURSOR_ADAPTER = 3;
    private static final int VERSION_NOTIFICATION = 4;
    private static final int VERSION_CACHE = 5;
    /**
     * Shape the notes table takes at version 3; it is used only inside that migration, not to
     * build fresh databases directly.
     */
    private static final String CREATE_TABLE_NOTES = "CREATE TABLE " + TABLE_NOTES + " " +
            "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "title TEXT, text TEXT, " +
            "date, latitude REAL, " +
            "longitude REAL" + ");";
    /**
     * Version-1 shape, with the key column named id.
     */
    private static final String CREATE_TABLE_NOTES_OLD = "CREATE TABLE " + TABLE_NOTES + " " +
            "(" + COLUMN_ID_OLD + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "title TEXT, text TEXT, " +
            "date TEXT" + ");";
    private static final String CREATE_TABLE_CACHE = "CREATE TABLE " + TABLE_CACHE + " " +
            "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "entity_name TEXT, " +
            "entity_id INTEGER, " +
            "key TEXT, " +
            "value TEXT" + ");";
    private static final SparseArray<List<String>> updateScripts;
    public NotesDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public NotesDBOpenHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        db.execSQL(CREATE_TABLE_NOTES_OLD);

        // Replays the scripts for versions 2 through DB_VERSION on top of the version-1 table.
        updateDb(db, VERSION_INITIAL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        updateDb(db, oldVersion);
    }

    public NoteDao getNoteDao() {
        // Stays null if the DAO cannot be built, so callers get null instead of an exception.
        NoteDao dao = null;
        try {
            dao = getDao(NoteBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    public ClassCacheDao getClassCacheDao() {
        ClassCacheDao dao = null;
        try {
            dao = getDao(ClassCacheBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    private void updateDb(SQLiteDatabase db, int fromVersion) {
        // Applies each version after fromVersion up to DB_VERSION in order; for oldVersion 3 and
        // DB_VERSION 5 that is the list for 4 then the list for 5, and from onCreate's 1 it is 2
        // through 5.
        for (int i = fromVersion + 1; i <= DB_VERSION; ++i) {
            for (String script : updateScripts.get(i)) {
                if (script != null) {
                    db.execSQL(script);
                }
            }
        }
    }

    static {
        updateScripts = new SparseArray<>();

        // Version 2
        List<String> secondVersionUpdate = new ArrayList<>();
        secondVersionUpdate.add("ALTER TABLE " + TABLE_NOTES + " ADD latitude" +
                " REAL");
        secondVersionUpdate.add("ALTER TABLE " + TABLE_NOTES + " ADD " +
                "longitude REAL");

        // Version 3
        List<String> thirdVersionUpdate = new ArrayList<>();
        // The id column is renamed by moving the table aside, recreating it with _id, copying rows
        // across and dropping the copy; Android cursor adapters need a column named _id.
        thirdVersionUpdate.add("ALTER TABLE " + TABLE_NOTES + " RENAME TO " +
                TABLE_NOTES + "_tmp");

        thirdVersionUpdate.add(CREATE_TABLE_NOTES);

        // Old id values are copied into _id, so note ids and the notification ids derived from
        // them keep their values.
        thirdVersionUpdate.add("INSERT INTO " + TABLE_NOTES + "(" + COLUMN_ID + ","
                + "title,text,"
                + "latitude,longitude,"
                + "date) SELECT " + COLUMN_ID_OLD + ","
                + "title,text,"
                + "latitude,longitude,"
                + "date FROM " + TABLE_NOTES + "_tmp;");

        thirdVersionUpdate.add("DROP TABLE " + TABLE_NOTES + "_tmp;");

        // Version 4
        List<String> fourthVersionUpdate = new ArrayList<>();
        // Holds each note's notification time, which NoteDao orders and compares against.
        fourthVersionUpdate.add("ALTER TABLE " + TABLE_NOTES + " ADD " +
                "notification TEXT");

        // Version 5
        List<String> fifthVersionUpdate = new ArrayList<>();
        // Key-value rows scoped by entity name and entity id.
        fifthVersionUpdate.add(CREATE_TABLE_CACHE);

        updateScripts.put(VERSION_NOTE_LOCATION, secondVersionUpdate);
        updateScripts.put(VERSION_CURSOR_ADAPTER, thirdVersionUpdate);
        updateScripts.put(VERSION_NOTIFICATION, fourthVersionUpdate);
        updateScripts.put(VERSION_CACHE, fifthVersionUpdate);
    }
}
