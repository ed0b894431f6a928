package ru.ralledex.neko259.notey.db;

import android.database.Cursor;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.ralledex.neko259.notey.bean.NoteBean;

/**
 * Provides methods that manage the note table
 */
public class NoteDao extends BaseDaoImpl<NoteBean, Long> {
    private static final String LOG_TAG = NoteDao.class.getName();

    /**
     * Instantiates a new Note dao.
     *
     * @param connectionSource the connection source
     * @throws SQLException the sQL exception
     */
    public NoteDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, NoteBean.class);
    }

    /**
     * Get cursor containing all notes.
     *
     * @return the cursor of all notes
     */
    public Cursor getNotes() {
        // Newest first by date. The cursor backs the iterator and stays open; the caller closes
        // it. Null on error.
        Cursor rawCursor = null;
        try {
            CloseableIterator<NoteBean> iterator =
                    queryBuilder().orderBy("date", false).iterator();
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            rawCursor = results.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rawCursor;
    }

    /**
     * Find notes cursor by key.
     *
     * @param key the key
     * @return the cursor
     */
    public Cursor findNotesByKey(String key) {
        // Substring match, e.g. "buy" becomes "%buy%" and matches "Go buy milk". A % or _ inside
        // key acts as a wildcard.
        key = "%" + key + "%";
        Cursor rawCursor = null;
        try {
            // Matches on either title or text. Unlike getNotes, the order is not specified.
            CloseableIterator<NoteBean> iterator = queryBuilder().where()
                    .like("title", key).or()
                    .like("text", key)
                    .iterator();
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            rawCursor = results.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rawCursor;
    }

    /**
     * Get single note by ID.
     *
     * @param id the id
     * @return the note with given ID
     */
    public NoteBean getNoteById(long id) {
        NoteBean bean = null;
        try {
            bean = queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Remove one note by its id.
     */
    public void delete(long id) {
        // Missing ids are a no-op. Errors are logged, not thrown.
        try {
            NoteBean note = queryForId(id);
            if (note != null) {
                delete(note);
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Get all notes.
     *
     * @return the note list
     */
    public List<NoteBean> getNoteList() {
        // Never returns null. The result is an empty list on a query error.
        List<NoteBean> notes = new ArrayList<>();
        try {
            notes.addAll(queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notes;
    }

    /**
     * Create or update note.
     *
     * @param data the data
     * @return the create or update status
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(NoteBean data) {
        // Returns null when the write failed.
        Dao.CreateOrUpdateStatus status = null;
        try {
            status = super.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
        return status;
    }

    /**
     * Create note.
     *
     * @param data the data
     * @return the int
     */
    @Override
    public int create(NoteBean data) {
        // Returns 0 when the insert failed, the same as when no row was created.
        int status = 0;
        try {
            status = super.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
        return status;
    }

    /**
     * Gets note from cursor.
     *
     * @param cursor the cursor, containing at least one note
     * @return the note from cursor
     */
    public NoteBean getNoteFromCursor(Cursor cursor) {
        // Maps the row at the cursor's current position, which must be on a row. Its columns must
        // follow the NoteBean mapping, as cursors from getNotes and findNotesByKey do.
        NoteBean bean = null;
        try {
            bean = queryBuilder().prepare()
                    .mapRow(new AndroidDatabaseResults(cursor, null));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Find the note that is next in line to be displayed a notification for.
     */
    public NoteBean getNextNotificationNote() {
        // Earliest notification strictly after now. A note due at this exact millisecond is
        // excluded. Null if none is found or on error.
        NoteBean bean = null;
        try {
            bean = queryBuilder().orderBy("notification", true)
                    .where().isNotNull("notification").and()
                    .gt("notification", new Date())
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
