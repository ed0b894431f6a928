package ru.ralledex.neko259.notey.db;

import android.database.sqlite.SQLiteDatabase;

import ru.ralledex.neko259.notey.app.NotesApplication;

/**
 * Helper class for managing db access.
 */
public class DBManager {

    /**
     * Instance of this class: it is created via {@code getInstance} so that only one instance
     * of DBManager will be used in all our application.
     */
    public static DBManager manager;

    /**
     * Internal instance of {@code NotesDBOpenHelper} that creates database.
     */
    public NotesDBOpenHelper helper = new NotesDBOpenHelper(NotesApplication.getContext());

    /**
     * Constructor of this manager. Since it is used only by itself, constructor is private.
     */
    private DBManager() {
    }

    /**
     * Returns a current instance of DBManager.
     */
    public static synchronized DBManager getInstance() {
        // Synchronized on the class, so two threads calling this at once still end up sharing one
        // manager.
        if (manager == null) {
            manager = new DBManager();
        }
        return manager;
    }

    /**
     * Returns readable database access for this manager.
     */
    private SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * Returns writable database access for this manager.
     */
    private SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Clear up.
     */
    public void close() {
        // DAOs handed out before this call keep the database object they were given.
        helper.close();
    }

    /**
     * Returns a Data Access Object that will implement necessary operations with notes.
     */
    public NoteDao getNoteDAO() {
        // The helper's DAO serves both queries and changes.
        return helper.getNoteDao();
    }

}
