/*
 * Handles taps on the notes list: a tap while popupMenu is showing only hides it, position 0
 * starts a new note, and any other position loads that note's text into the editor and swaps the
 * list view for the editor view.
 */
package org.lanlezo.azan.scheduler;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

class NoteItemClickListener implements AdapterView.OnItemClickListener {
	final NotesUI notesUi;

	NoteItemClickListener(NotesUI notesUI) {
		this.notesUi = notesUI;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		LinearLayout _popupMenu = (LinearLayout) this.notesUi.findViewById(R.id.popupMenu);
		if (_popupMenu.getVisibility() == View.VISIBLE) {
			_popupMenu.setVisibility(View.GONE);
		} else if (position == 0) {
			this.notesUi.WriteNewNote(null);
		} else {
			// noteIds maps a list position to its database kunci; ids of 0 or less are not looked
			// up, so such a tap does nothing.
			int _noteId = notesUi.noteIds.get(position);
			if (_noteId > 0) {
				Cursor cursor = this.notesUi.noteDatabase.getNote(_noteId);
				if (cursor.moveToNext()) {
					RelativeLayout _listLayout = (RelativeLayout) this.notesUi.findViewById(R.id.DaftarIsi);
					ScrollView _editorLayout = (ScrollView) this.notesUi.findViewById(R.id.Catatan);
					EditText _content = (EditText)this.notesUi.findViewById(R.id.Isi);
					
					_content.setText("");
					this.notesUi.isEditing = true;
					_content.setText(cursor.getString(cursor.getColumnIndex("isi")));
					
					_listLayout.setVisibility(View.GONE);
					_editorLayout.setVisibility(View.VISIBLE);
					// selectedNoteIndex keeps the list position, not the kunci.
					this.notesUi.selectedNoteIndex = position;
				} else {
					Toast.makeText(view.getContext(), R.string.canNotFindNote, Toast.LENGTH_SHORT).show();
				}
				cursor.close();
			}
		}
	}
}
