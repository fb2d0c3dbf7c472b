/*
 * Quantizes animation progress into 32 equal steps, so 0.51 becomes floor(16.32)/32 = 0.5.
 */
package org.lanlezo.azan.scheduler;

import android.view.animation.Interpolator;

class StepInterpolator implements Interpolator {
	private final int steps = 32;

	public float getInterpolation(float input) {
		return (float) Math.floor(input * this.steps) / this.steps;
	}
}
