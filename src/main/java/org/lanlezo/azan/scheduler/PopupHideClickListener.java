package org.lanlezo.azan.scheduler;

import android.content.DialogInterface;
import android.view.View;

/**
 * Hides the popup menu and then discards the current edit.
 */
class PopupHideClickListener implements DialogInterface.OnClickListener {
	final NotesUI notesUi;

	PopupHideClickListener(NotesUI notesUI) {
		this.notesUi = notesUI;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.notesUi.findViewById(R.id.popupMenu).setVisibility(View.GONE);
		this.notesUi.cancelNote();
	}
}
