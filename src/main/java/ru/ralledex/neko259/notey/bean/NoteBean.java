/*
 * A note as both a database row and an XML element: ORMLite maps the annotated fields to the notes
 * table, and Simple XML maps the @Element fields. Title, latitude and longitude are therefore
 * required in XML, while text, date and notification may be absent. Latitude and longitude start
 * at a sentinel value, and hasLocation checks both of them against it. The location description is
 * not a field at all: its getter and setter go through the class cache DAO of the application's
 * database helper, keyed by this class's name and the note's id.
 */
package ru.ralledex.neko259.notey.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.util.Date;

import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.db.ClassCacheDao;
import ru.ralledex.neko259.notey.db.NoteDao;
import ru.ralledex.neko259.notey.db.NotesDBOpenHelper;

/**
 * A note. ORMLite keeps it in the notes table, and Exporter writes it to XML.
 */
@Root(name = "note")
@DatabaseTable(tableName = NotesDBOpenHelper.TABLE_NOTES, daoClass = NoteDao.class)
public class NoteBean {
    /**
     * Latitude and longitude hold this value (-2.147483648E9) while the note has no location.
     */
    private static final double NO_LOCATION = Integer.MIN_VALUE;
    /**
     * Cache key under which each note's location description is filed.
     */
    private static final String KEY_LOCATION_DESCRIPTION = "locationDescription";

    /**
     * Zero until ORMLite's create fills in the generated id; the location description accessors
     * key on it, so they belong after the note is saved.
     */
    @DatabaseField(generatedId = true, columnName = NotesDBOpenHelper.COLUMN_ID)
    private long id;
    @Element
    @DatabaseField
    private String title;
    @Element(required = false)
    @DatabaseField
    private String text;
    @Element(required = false)
    @DatabaseField
    private Date date;
    /**
     * Required in XML, so a note without a location still exports the sentinel value for both
     * coordinates.
     */
    @Element
    @DatabaseField
    private double latitude = NO_LOCATION;
    @Element
    @DatabaseField
    private double longitude = NO_LOCATION;
    @Element(required = false)
    @DatabaseField
    private Date notification;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getNotification() {
        return notification;
    }

    public void setNotification(Date notification) {
        this.notification = notification;
    }

    /**
     * Both coordinates must differ from the sentinel; a note with only one of them set counts as
     * having no location.
     */
    public boolean hasLocation() {
        return latitude != NO_LOCATION && longitude != NO_LOCATION;
    }

    /**
     * The resolved address of the note's location, or null when none is kept. It is no column:
     * the class cache keeps it under this class and the note's id.
     */
    public String getLocationDescription() {
        return getClassCacheDao().get(NoteBean.class.getName(), id, KEY_LOCATION_DESCRIPTION);
    }

    public void setLocationDescription(String locationDescription) {
        getClassCacheDao().set(NoteBean.class.getName(), id, KEY_LOCATION_DESCRIPTION,
                locationDescription);
    }

    /**
     * Looked up through the application singleton on each call, so the cache accessors use
     * whatever database helper the running application holds.
     */
    private static ClassCacheDao getClassCacheDao() {
        return NotesApplication.getInstance().getDatabaseHelper().getClassCacheDao();
    }
}
