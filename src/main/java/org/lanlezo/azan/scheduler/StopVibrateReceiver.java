/*
 * Cancels vibration only when the broadcast's action is exactly "Stop Vibrate Action"; any other
 * action is ignored.
 */
package org.lanlezo.azan.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopVibrateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("Stop Vibrate Action")) {
			UiUtils.cancelVibrate(context);
		}
	}

}
