/*
 * Dialog button handler that calls saveNote on the notes screen, whatever button index it
 * receives.
 */
package org.lanlezo.azan.scheduler;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	final NotesUI notesUi;

	DialogClickListener(NotesUI notesUI) {
		this.notesUi = notesUI;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.notesUi.saveNote();
	}
}
