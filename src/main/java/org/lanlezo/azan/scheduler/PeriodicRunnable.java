/*
 * Runs the timer's action and, while running, reposts itself aligned to the clock: an interval of
 * 1000 at a time ending in 250 waits 750 ms.
 */
package org.lanlezo.azan.scheduler;

class PeriodicRunnable implements Runnable {
	final RepeatingTimer timer;

	PeriodicRunnable(RepeatingTimer repeatingTimer) {
		this.timer = repeatingTimer;
	}

	public void run() {
		if (this.timer.running) {
			this.timer.action.run();
			this.timer.handler.postDelayed(this.timer.task, this.timer.interval
					- System.currentTimeMillis() % this.timer.interval);
		}
	}
}
