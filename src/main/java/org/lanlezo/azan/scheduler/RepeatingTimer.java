/*
 * Repeats an action through one reused PeriodicRunnable: start replaces any earlier action and
 * runs the first pass at once on the calling thread, and stop clears running and removes the
 * pending post.
 */
package org.lanlezo.azan.scheduler;

import android.os.Handler;

public class RepeatingTimer {

	public boolean running = false;
	Handler handler;
	Runnable task;
	Runnable action;
	int interval;

	public void stop() {
		this.running = false;
		if (this.task != null)
			this.handler.removeCallbacks(this.task);
	}

	public void start(Runnable action, int interval) {
		if (this.task != null)
			stop();
		this.action = action;
		this.interval = interval;
		this.running = true;
		if (this.task == null) {
			this.handler = new Handler();
			this.task = new PeriodicRunnable(this);
		}
		this.task.run();
	}
}
