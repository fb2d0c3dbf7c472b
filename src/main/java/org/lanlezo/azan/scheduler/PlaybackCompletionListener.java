package org.lanlezo.azan.scheduler;

import android.media.MediaPlayer;

/**
 * Passes end of playback on to the SoundPlayer.
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final SoundPlayer player;

	PlaybackCompletionListener(SoundPlayer soundPlayer) {
		this.player = soundPlayer;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		player.onPlaybackComplete();
	}
}
