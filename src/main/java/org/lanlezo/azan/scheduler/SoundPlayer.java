package org.lanlezo.azan.scheduler;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays res/raw/subuh, azan or jumat for the start actions "subuh", "azan" and "jumat"; "stop"
 * ends the sound. A new sound stops the one still playing.
 */
public class SoundPlayer extends Service {
	/**
	 * Static, so isPlaying answers across service instances. Null means no sound is loaded.
	 */
	private static MediaPlayer mediaPlayer;

	public static boolean isPlaying() {
		return mediaPlayer != null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart with no intent counts as "stop".
		String action = intent == null ? "stop" : intent.getAction();
		// Every command, "stop" included, ends the sound still playing first.
		releasePlayer();

		if ("subuh".equals(action)) {
			play(R.raw.subuh);
		} else if ("azan".equals(action)) {
			play(R.raw.azan);
		} else if ("jumat".equals(action)) {
			play(R.raw.jumat);
		} else {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void play(int sound) {
		mediaPlayer = MediaPlayer.create(this, sound);
		mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
		mediaPlayer.start();
	}

	private static void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Called when a sound ends: frees the player so isPlaying turns false, and stops the service.
	 */
	void onPlaybackComplete() {
		releasePlayer();
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
