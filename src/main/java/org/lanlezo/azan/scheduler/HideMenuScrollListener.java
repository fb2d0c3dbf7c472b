/*
 * Scroll listener that hides popupMenu each time the list's scroll state changes, whether
 * scrolling starts, flings or stops; the per-frame onScroll callback does nothing.
 */
package org.lanlezo.azan.scheduler;

import android.view.View;
import android.widget.AbsListView;

class HideMenuScrollListener implements AbsListView.OnScrollListener {
	final NotesUI notesUi;

	HideMenuScrollListener(NotesUI notesUI) {
		this.notesUi = notesUI;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.notesUi.findViewById(R.id.popupMenu).setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {
	}
}
