package org.lanlezo.azan.scheduler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

// Notes screen: the list of notes and the editor of one note
public class NotesUI extends Activity
{
	/**
	 * Opened in onCreate and used by every action afterwards.
	 */
	NoteDatabase noteDatabase;

	// Note id of each list row; row 0 is "New note", with id 0
	List<Integer> noteIds = new ArrayList<Integer>();

	// True while a note is open in the editor
	boolean isEditing = false;

	// List row of the open note
	int selectedNoteIndex = 0;

	/**
	 * Fill the list, newest first, and show it in place of the editor
	 */
	private void showList()
	{
		List<String> rows = new ArrayList<String>();
		rows.add("New note");
		// Ids are rebuilt together with the rows, so noteIds.get(i) always belongs to list row i.
		noteIds.clear();
		noteIds.add(0);

		Cursor cursor = noteDatabase.getAllNotes();
		while (cursor.moveToNext())
		{
			// The id and text columns are read by name, "kunci" and "isi".
			noteIds.add(cursor.getInt(cursor.getColumnIndex("kunci")));
			rows.add(cursor.getString(cursor.getColumnIndex("isi")));
		}
		cursor.close();

		((ListView) findViewById(R.id.listNotes)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		findViewById(R.id.Catatan).setVisibility(View.GONE);
		findViewById(R.id.DaftarIsi).setVisibility(View.VISIBLE);
		isEditing = false;
		// The keyboard opened for the editor stays up otherwise.
		UiUtils.hideKeyboard(findViewById(R.id.Isi));
	}

	/**
	 * Ask before running the given action
	 */
	private void confirm(String message, DialogInterface.OnClickListener okListener)
	{
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null).show();
	}

	/**
	 * Open the editor with an empty note
	 */
	public void WriteNewNote(View view)
	{
		((EditText) findViewById(R.id.Isi)).setText("");
		// Row 0 makes saveNote add a note rather than update one.
		selectedNoteIndex = 0;
		isEditing = true;
		findViewById(R.id.DaftarIsi).setVisibility(View.GONE);
		findViewById(R.id.Catatan).setVisibility(View.VISIBLE);
	}

	/**
	 * Store the open note: a new one for row 0, else an update of the selected note
	 */
	void saveNote()
	{
		String text = ((EditText) findViewById(R.id.Isi)).getText().toString();
		if (selectedNoteIndex == 0)
		{
			noteDatabase.addNote(text);
		}
		else
		{
			// The index points into noteIds as filled by the last showList. A note deleted since
			// then is not in the database.
			noteDatabase.updateNote(noteIds.get(selectedNoteIndex), text);
		}
		showList();
	}

	void deleteNote()
	{
		noteDatabase.deleteNote(noteIds.get(selectedNoteIndex));
		showList();
	}

	void cancelNote()
	{
		showList();
	}

	/**
	 * Menu icon: Delete and Discard on the editor, Backup and Restore on the list
	 */
	public void onClickMenu(View view)
	{
		// The same icon opens popupMenu in the editor and popupMenu2 on the list. Each tap toggles
		// it.
		View menu = findViewById(isEditing ? R.id.popupMenu : R.id.popupMenu2);
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void onClickDelete(View view)
	{
		// Only OK deletes the open note and returns to the list. Cancel leaves the editor as it
		// is.
		confirm("Delete this note?", new PopupDismissClickListener(this));
	}

	public void onClickDiscard(View view)
	{
		// OK returns to the list without storing the edited text.
		confirm("Discard the changes?", new PopupHideClickListener(this));
	}

	public void onClickBackup(View view)
	{
		findViewById(R.id.popupMenu2).setVisibility(View.GONE);
		// An empty message means the write succeeded. Otherwise the message itself is shown, for
		// example "Cannot access storage!".
		String message = UiUtils.writeFile(this, "catatan.txt", noteDatabase.backupNotes());
		Toast.makeText(this, message.equals("") ? "Notes saved" : message, Toast.LENGTH_SHORT).show();
	}

	public void onClickRestore(View view)
	{
		findViewById(R.id.popupMenu2).setVisibility(View.GONE);
		String message = noteDatabase.restoreNotes(UiUtils.readFile(this, "catatan.txt"));
		// Reloaded before the toast, so restored notes appear even when a message is returned.
		showList();
		Toast.makeText(this, message.equals("") ? "Notes restored" : message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back on the editor asks to save the note; on the list it closes the screen
	 */
	@Override
	public void onBackPressed()
	{
		if (isEditing)
		{
			// Only a Save button is offered, and it stores the note and returns to the list.
			new AlertDialog.Builder(this).setMessage("Save this note?")
					.setPositiveButton("Save", new DialogClickListener(this)).show();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes);
		noteDatabase = new NoteDatabase(this).open();

		ListView list = (ListView) findViewById(R.id.listNotes);
		list.setOnItemClickListener(new NoteItemClickListener(this));
		list.setOnScrollListener(new HideMenuScrollListener(this));
		list.setOnTouchListener(new PopupMenu2TouchListener(this));
		UiUtils.setImageBackground((ImageView) findViewById(R.id.menuIcon), UiUtils.createMenuIcon(this));
		showList();
	}
}
