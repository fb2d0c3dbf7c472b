package org.lanlezo.azan.scheduler;

import android.view.MotionEvent;
import android.view.View;

class PopupMenu2TouchListener implements View.OnTouchListener {
	final NotesUI notesUi;

	PopupMenu2TouchListener(NotesUI notesUI) {
		this.notesUi = notesUI;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		this.notesUi.findViewById(R.id.popupMenu2).setVisibility(View.GONE);
		// Returning false lets the touch continue to the view's other handlers.
		return false;
	}
}
