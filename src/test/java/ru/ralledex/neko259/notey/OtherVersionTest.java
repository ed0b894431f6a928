/*
 * Drives the note display and note editing screens against the notes stored through dao. The first
 * test saves a note with markup and a location, checks the rendered title, styled text, date and
 * location, then follows the map, edit and share menu actions. The second test types a new note,
 * taps a tag so it is inserted at the cursor, and saves. It then reopens the saved note by its id
 * and checks that a second save updates that same row and keeps a field the screen never showed.
 */
package ru.ralledex.neko259.notey;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.text.DateFormat;

import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.ui.AddNoteActivity;
import ru.ralledex.neko259.notey.ui.MapActivity;
import ru.ralledex.neko259.notey.ui.ShowNoteActivity;
import ru.ralledex.neko259.notey.ui.ctrl.HorizontalListView;
import ru.ralledex.neko259.notey.util.Parser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other version's screens: ShowNoteActivity and AddNoteActivity, through DBManager.
 */
public class OtherVersionTest extends AppSupport {

    @Test
    public void showNoteRendersMarkupAndOffersMapEditAndHtmlShare() throws Exception {
        NoteBean note = addNote("Milk", 55.75, 37.62, null);
        // The markup is set and written with update before the screen starts, so the screen loads
        // it when it opens.
        note.setText("[b]Buy[/b] milk [+]");
        dao.update(note);

        ShowNoteActivity show = start(ShowNoteActivity.class, note.getId());
        idle();
        assertEquals("#" + note.getId() + " - Milk", text(show, R.id.note_title_text));
        // The [b] tags turn into styling and vanish from the visible text, while the [+] marker
        // stays as literal text.
        assertEquals("Buy milk [+]", text(show, R.id.note_text_text));
        Spanned rendered = (Spanned) ((TextView) show.findViewById(
                R.id.note_text_text)).getText();
        // The range 0 to 3 covers "Buy", so exactly one bold span must come from the [b] pair.
        assertEquals(1, rendered.getSpans(0, 3, StyleSpan.class).length);
        assertEquals("Last edit: " + DateFormat.getDateTimeInstance().format(note.getDate()),
                text(show, R.id.note_date_text));
        assertEquals("55.75 37.62 ", text(show, R.id.note_location_text));

        clickMenu(show, R.id.menu_map);
        // The default of -1 makes a missing extra fail instead of matching a real id.
        assertEquals(note.getId(), follow(MapActivity.class).getIntent()
                .getLongExtra(MapActivity.EXTRA_SINGLE_LOCATION, -1));
        clickMenu(show, R.id.menu_edit);
        // The edit screen gets the raw markup, not the rendered text.
        assertEquals("[b]Buy[/b] milk [+]", text(follow(AddNoteActivity.class),
                R.id.note_text_edit));
        clickMenu(show, R.id.menu_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("text/html", share.getType());
        // The share text is the HTML produced from the markup, not the plain note text.
        assertEquals(Parser.getHtmlNote(note.getText()), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addNoteInsertsTappedTagAtCursorAndSavesNewOrGivenNote() throws Exception {
        // An id of -1 opens an empty form; the later save creates the only row, which shows that
        // no existing note was loaded.
        AddNoteActivity add = start(AddNoteActivity.class, -1);
        HorizontalListView tags = add.findViewById(R.id.tags_list);
        assertEquals(7, tags.getAdapter().getCount());
        type(add, R.id.note_title_edit, "Plan");
        type(add, R.id.note_text_edit, "ab");
        EditText text = add.findViewById(R.id.note_text_edit);
        // Puts the cursor between "a" and "b".
        text.setSelection(1);
        // Adapter items are escaped patterns such as "\\[\\+\\]", and each row shows the readable
        // name that getTagName derives from them.
        String tag = Parser.getTagName((String) tags.getAdapter().getItem(0));
        assertEquals(tag, ((TextView) tags.getAdapter().getView(0, null, tags)).getText());
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        assertEquals("a" + tag + "b", text.getText().toString());
        // After insertion the cursor sits just past the tag: 1 + tag length.
        assertEquals(1 + tag.length(), text.getSelectionStart());
        clickMenu(add, R.id.menu_save);
        NoteBean note = dao.getNoteList().get(0);
        assertEquals("a" + tag + "b", note.getText());

        // The latitude is set outside the screen, so the save must keep fields the form does not
        // show.
        note.setLatitude(55.75);
        dao.update(note);
        AddNoteActivity edit = start(AddNoteActivity.class, note.getId());
        assertEquals("Plan", text(edit, R.id.note_title_edit));
        type(edit, R.id.note_text_edit, "done");
        clickMenu(edit, R.id.menu_save);
        // Saving a note opened by id updates its row, so the count stays 1.
        assertEquals(1, dao.countOf());
        assertEquals("done", dao.getNoteById(note.getId()).getText());
        assertEquals(55.75, dao.getNoteById(note.getId()).getLatitude(), 0);
    }
}
