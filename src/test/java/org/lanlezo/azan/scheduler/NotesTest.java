/*
 * Drives the notes screen the way a user would: taps list rows, types into the editor, answers the
 * latest AlertDialog and opens the popup menus. It also calls NoteDatabase directly for cases the
 * screen cannot reach. The checks cover list rows, which of the editor (Catatan) and list
 * (DaftarIsi) is visible, and toasts. Setup mounts external storage so backup can write, and one
 * test switches it off.
 */
package org.lanlezo.azan.scheduler;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NotesTest extends HostSetup {
    NotesUI notes;

    @Before
    public void launch() {
        // The notes' times come from SQLite's clock, which is the machine's own
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Resets the device clock to the real time so both clocks agree.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        notes = Robolectric.buildActivity(NotesUI.class).setup().get();
    }

    ListView list() {
        return notes.findViewById(R.id.listNotes);
    }

    void open(int row) {
        // Row 0 is "New note". Other rows open the stored note at that position.
        list().performItemClick(list(), row, 0);
    }

    void write(String text) {
        ((EditText) notes.findViewById(R.id.Isi)).setText(text);
    }

    void saveByBack() {
        notes.onBackPressed();
        // The positive button of the back dialog is Save.
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    void menu(int button) {
        // The icon toggles the editor's popup or the list's popup, depending on which is shown,
        // before the button in it is clicked.
        notes.findViewById(R.id.menuIcon).performClick();
        notes.findViewById(button).performClick();
    }

    String row(int row) {
        return (String) list().getItemAtPosition(row);
    }

    List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list().getCount(); i++) rows.add(row(i));
        return rows;
    }

    @Test
    public void notesAreWrittenEditedDeletedAndRestored() throws Exception {
        open(0);
        write("first");
        saveByBack();
        // Notes are listed newest first. The pause makes the second note's stamp differ by at
        // least a second, so "second" lands reliably on row 1.
        Thread.sleep(1100);
        open(0);
        write("second");
        saveByBack();
        assertEquals(3, list().getCount());
        assertEquals("second", row(1));
        assertEquals("first", row(2));

        // The older note is on row 2. Opening it fills the editor with its text.
        open(2);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.Catatan).getVisibility());
        assertEquals("first", ((EditText) notes.findViewById(R.id.Isi)).getText().toString());
        write("first, edited");
        saveByBack();
        assertTrue(rows().contains("first, edited"));

        List<String> before = rows();
        // Discard confirmed by OK returns to the list without saving, so the rows stay as before.
        open(1);
        write("discarded");
        menu(R.id.buttonDiscard);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.DaftarIsi).getVisibility());
        assertEquals(before, rows());

        // The backup is taken while all notes exist, so the note deleted below comes back on
        // restore, bringing the count back to 3.
        menu(R.id.buttonBackup);
        assertEquals("Notes saved", ShadowToast.getTextOfLatestToast());
        String kept = row(2);
        open(1);
        menu(R.id.buttonDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list().getCount());
        assertEquals(kept, row(1));

        notes.findViewById(R.id.menuIcon).performClick();
        // A touch on the list hides the list's popup menu.
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, notes.findViewById(R.id.popupMenu2).getVisibility());
        menu(R.id.buttonRestore);
        assertEquals("Notes restored", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list().getCount());
    }

    @Test
    public void backupNeedsStorageAndRestoreSkipsNotesThere() {
        // With storage removed, backup reports "Cannot access storage!" in place of "Notes saved".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        menu(R.id.buttonBackup);
        assertEquals("Cannot access storage!", ShadowToast.getTextOfLatestToast());

        NoteDatabase db = notes.noteDatabase;
        long id = db.addNote("same");
        // updateNote returns false when the text is unchanged and true when it changes.
        assertFalse(db.updateNote(id, "same"));
        assertTrue(db.updateNote(id, "changed"));
        // Appends two entries in the backup's "|[(stamp)]|text" form, one of them with empty text.
        String backup = db.backupNotes() + "|[(2026-12-01 09:00:00)]|" + "|[(2026-12-01 10:00:00)]|restored";
        db.addNote("other");
        // Restoring the same text twice returns an empty message each time. The second run adds
        // nothing, so four "|[(" markers remain.
        assertEquals("", db.restoreNotes(backup));
        assertEquals("", db.restoreNotes(backup));
        String all = db.backupNotes();
        assertEquals(4, all.split("\\|\\[\\(").length - 1);
        assertTrue(all.contains("|[(2026-12-01 10:00:00)]|restored"));
    }

    @Test
    public void notesOpenAndDeleteUnderLocaleWithOtherDigits() {
        // The Arabic default locale checks that opening and deleting still find the note.
        Locale.setDefault(new Locale("ar"));
        open(0);
        write("note");
        saveByBack();
        open(1);
        assertEquals("note", ((EditText) notes.findViewById(R.id.Isi)).getText().toString());
        menu(R.id.buttonDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list().getCount());
    }

    @Test
    public void openingMissingNoteShowsError() {
        open(0);
        write("gone");
        saveByBack();
        // Deletes the note behind the screen, so row 1 is stale and opening it shows
        // canNotFindNote.
        notes.noteDatabase.deleteNote(notes.noteIds.get(1));
        open(1);
        assertEquals(notes.getString(R.string.canNotFindNote), ShadowToast.getTextOfLatestToast());
    }
}
