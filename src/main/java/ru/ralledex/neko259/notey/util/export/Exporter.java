/*
 * Saves and loads single notes as XML files in a folder on external storage through the Simple XML
 * Persister. Export loads the note by id through the ORMLite helper and names the file after the
 * note's date formatted in UTC. Import reads a file back and, when it carries no date, recovers
 * one by parsing that same file name.
 */
package ru.ralledex.neko259.notey.util.export;

import android.os.Environment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.NoteDao;
import ru.ralledex.neko259.notey.db.NotesDBOpenHelper;

/**
 * Performs note export in XML format
 *
 */
public class Exporter {

    public static final String DEFAULT_TIMEZONE = "UTC";
    public static final String XML_EXTENSION = ".xml";

    private static final String DIR_EXPORT = "NoteyExport";

    public static final String DATE_FORMAT = "yyyy-MM-dd HH-mm-ss";

    /**
     * Exports a note to the XML file.
     *
     * @param noteId a note to be exported
     */
    public static void exportNote(long noteId) throws Exception {
        NoteDao noteDao = OpenHelperManager
                .getHelper(NotesApplication.getContext(), NotesDBOpenHelper.class)
                .getNoteDao();
        NoteBean note = noteDao.getNoteById(noteId);
        // The helper is released as soon as the note is loaded, so the file work below uses only
        // the bean.
        OpenHelperManager.releaseHelper();

        File noteFile = getNoteFile(note);
        Serializer serializer = new Persister();
        serializer.write(note, noteFile);
    }

    /**
     * Imports a single XML file that contains a note.
     *
     * @param noteFile an XML file of a note
     * @return a note bean
     */
    public static NoteBean importNote(File noteFile) throws Exception {
        Serializer serializer = new Persister();
        NoteBean note = serializer.read(NoteBean.class, noteFile);
        if (note.getDate() == null) {
            String fileName = noteFile.getName();
            // Drops the ".xml" suffix and parses the rest with the export pattern; a name that
            // does not fit the pattern makes parse throw, and a name shorter than the suffix makes
            // substring throw.
            Date date = getDateFormat().parse(
                    fileName.substring(0, fileName.length() - XML_EXTENSION.length()));
            note.setDate(date);
        }
        return note;
    }

    public static File getExportDirectory() {
        File externalStorage = Environment.getExternalStorageDirectory();
        File exportDir = new File(externalStorage, DIR_EXPORT);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        return exportDir;
    }

    public static void clearExportDirectory() {
        File directory = getExportDirectory();
        for (File file : directory.listFiles()) {
            file.delete();
        }
    }

    private static File getNoteFile(NoteBean note) throws IOException {
        Date noteDate = note.getDate();
        // Names have one-second resolution, so two notes whose dates match to the second share a
        // file; createNewFile returns false instead of failing when the file exists, and the write
        // then goes to that same file.
        String fileName = getDateFormat().format(noteDate);
        File noteFile = new File(getExportDirectory(), fileName + XML_EXTENSION);
        noteFile.createNewFile();
        return noteFile;
    }

    private static DateFormat getDateFormat() {
        // A fresh formatter pinned to UTC on every call keeps names written by export and parsed
        // by import in agreement whatever the device's zone.
        TimeZone tz = TimeZone.getTimeZone(DEFAULT_TIMEZONE);
        DateFormat df = new SimpleDateFormat(DATE_FORMAT);
        df.setTimeZone(tz);
        return df;
    }

}
