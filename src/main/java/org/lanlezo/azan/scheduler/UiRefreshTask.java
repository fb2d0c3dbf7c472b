/*
 * Runnable that forwards each run to the interface's tickClock.
 */
package org.lanlezo.azan.scheduler;

class UiRefreshTask implements Runnable {
	final UserInterface ui;

	UiRefreshTask(UserInterface userInterface) {
		this.ui = userInterface;
	}

	public void run() {
		ui.tickClock();
	}
}
