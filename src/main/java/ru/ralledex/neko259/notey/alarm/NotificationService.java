/*
 * Shows a notification for every note scheduled at the moment an alarm fires, then arms one alarm
 * for the next upcoming note. refreshNextAlarm finds the earliest future notification time and
 * schedules this service with that time as an extra. When the alarm fires, onHandleIntent reads
 * the time back, notifies each note stored with exactly that time, and calls refreshNextAlarm
 * again, so the chain moves on one alarm at a time. Notification ids are note ids cast to int, so
 * removeNotification can cancel a note's notification from anywhere.
 */
package ru.ralledex.neko259.notey.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.NoteDao;
import ru.ralledex.neko259.notey.db.NotesDBOpenHelper;
import ru.ralledex.neko259.notey.ui.NoteViewActivity;
import ru.ralledex.neko259.notey.util.Utility;

/**
 * Service that shows notifications.
 * It queries for all notes required to be notified at this time and shows the notifications.
 * After that, it refreshes the alarm for the next notification time.
 */
public class NotificationService extends IntentService {
    private static final String LOG_TAG = NotificationService.class.getName();
    /**
     * Sentinel for no time: an intent without the extra gets it, and the intent built only to
     * cancel the alarm carries it.
     */
    private static final long NO_TIME = -1;
    private static final String TIMESTAMP = "timestamp";

    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NoteDao dao = OpenHelperManager.getHelper(this, NotesDBOpenHelper.class).getNoteDao();
        // An intent without the extra yields NO_TIME, so nothing is shown but the alarm is still
        // refreshed.
        long notificationTime = intent.getLongExtra(TIMESTAMP, NO_TIME);
        if (notificationTime != NO_TIME) {
            try {
                // Matches on exact equality, so an alarm at 1,700,000,000,000 ms shows only notes
                // stored with that same millisecond, and all notes sharing it fire together.
                List<NoteBean> notesInSameTime = dao.queryForEq("notification",
                        new Date(notificationTime));
                for (NoteBean note : notesInSameTime) {
                    Log.d(LOG_TAG, "Adding notification for note " + note.getId());
                    showNoteNotification(note);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        OpenHelperManager.releaseHelper();

        // Runs even after a query failure, so the next future note still gets an alarm.
        refreshNextAlarm();
    }

    public static void removeNotification(long noteId) {
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(NotesApplication.getContext());
        notificationManager.cancel((int) noteId);
    }

    private void showNoteNotification(NoteBean note) {
        long noteId = note.getId();
        int notificationId = (int)noteId;

        Intent viewIntent = new Intent(this, NoteViewActivity.class);
        viewIntent.putExtra("noteId", noteId);
        // Using the note id as request code keeps each note's pending intent separate; extras are
        // not used in pending intent matching, so a shared code would reuse another note's noteId.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, notificationId, viewIntent, 0);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(note.getText());

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(note.getTitle())
                .setContentText(note.getText())
                .setContentIntent(viewPendingIntent)
                .setStyle(bigStyle);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public static void refreshNextAlarm() {
        Context context = NotesApplication.getContext();

        NoteDao dao = OpenHelperManager.getHelper(context, NotesDBOpenHelper.class).getNoteDao();
        // Only notes strictly after now qualify, so the notes just shown are not scheduled again.
        NoteBean earliestNotificationNote = dao.getNextNotificationNote();
        OpenHelperManager.releaseHelper();

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);

        if (earliestNotificationNote != null) {
            Date notification = earliestNotificationNote.getNotification();

            PendingIntent pendingIntent =
                    getPendingIntentForNotifyService(context, notification.getTime());

            alarmManager.set(AlarmManager.RTC_WAKEUP, notification.getTime(), pendingIntent);
            Log.d(LOG_TAG, "Scheduling notification at " +
                    Utility.getDateOrTimeString(notification, true));
        } else {
            PendingIntent pendingIntent = getPendingIntentForNotifyService(context, NO_TIME);
            // The NO_TIME extra does not matter here, because pending intents are matched without
            // their extras.
            alarmManager.cancel(pendingIntent);
        }
    }

    private static PendingIntent getPendingIntentForNotifyService(Context ctx, long timestamp) {
        Intent intent = new Intent(ctx, NotificationService.class);
        intent.putExtra(TIMESTAMP, timestamp);
        // Request code 0 makes every call refer to the same pending intent, and
        // FLAG_CANCEL_CURRENT replaces it, so at most one alarm for this service is pending.
        return PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
