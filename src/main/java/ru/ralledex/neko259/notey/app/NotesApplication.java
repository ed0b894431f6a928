/*
 * Keeps the running Application in a static field for code that has no Context, and holds one
 * ORMLite helper reference from onCreate until memory runs low.
 */
package ru.ralledex.neko259.notey.app;

import android.app.Application;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import ru.ralledex.neko259.notey.db.NotesDBOpenHelper;

/**
 * The application that contains global references to instances that are used everywhere.
 */
public class NotesApplication extends Application {

    public static NotesApplication instance;

    private NotesDBOpenHelper databaseHelper;

    public NotesApplication() {
        // Set in the constructor, so getContext works even before onCreate runs.
        instance = this;
    }

    public static Context getContext(){
        return instance;
    }

    public static NotesApplication getInstance() {
        return instance;
    }

    public NotesDBOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        databaseHelper = OpenHelperManager.getHelper(this, NotesDBOpenHelper.class);
    }

    @Override
    public void onLowMemory() {
        // Gives back the reference taken in onCreate; getDatabaseHelper returns null after this.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }
}
