/*
 * Builds the app's state, then shows its first screen. Each title from the notes property is saved
 * by filling a fresh NoteEditActivity and clicking save. The launcher activity is then found from
 * the package manager's launch intent and set up. After the main looper is drained, the list's
 * visible rows, the adapter's count and the titles of the options menu items go to standard
 * output.
 */
package ru.ralledex.neko259.notey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ralledex.neko259.notey.ui.NoteEditActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android does: the manifest's launcher activity under the real
 * NotesApplication, then prints what its screen shows. Not a test: surefire's default names skip
 * it; README says how to run it. -Dnotes="First|Second" adds those notes through the app first.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An absent property gives "", which splits into one empty title that the check skips;
        // "A||B" likewise adds only A and B.
        for (String title : System.getProperty("notes", "").split("\\|")) {
            if (!title.isEmpty()) {
                Activity edit = Robolectric.buildActivity(NoteEditActivity.class).setup().get();
                ((EditText) edit.findViewById(R.id.note_title_edit)).setText(title);
                shadowOf(edit).clickMenuItem(R.id.menu_save);
            }
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by name from the launch intent, so whichever activity the
        // manifest marks as the launcher is the one built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The list's contents arrive through the main looper, so it is drained before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        ListView list = activity.findViewById(R.id.note_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.note_title)).getText()
                    + "  |  " + ((TextView) row.findViewById(R.id.note_date)).getText());
        }
        // The adapter's count can exceed the printed rows, which only cover laid-out children.
        System.out.println("  (" + list.getAdapter().getCount() + " notes)");
        // A PopupMenu's menu serves as an empty Menu for onCreateOptionsMenu to fill, so the items
        // print in the order the activity adds them.
        Menu menu = new PopupMenu(activity, list).getMenu();
        activity.onCreateOptionsMenu(menu);
        StringBuilder items = new StringBuilder("  menu:");
        for (int i = 0; i < menu.size(); i++) {
            items.append(" [").append(menu.getItem(i).getTitle()).append(']');
        }
        System.out.println(items);
    }
}
