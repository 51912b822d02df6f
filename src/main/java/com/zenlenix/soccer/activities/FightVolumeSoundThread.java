/*
 * Starts the FightActions media player off the UI thread at a volume scaled to the music stream.
 */
package com.zenlenix.soccer.activities;

import android.media.AudioManager;

class FightVolumeSoundThread extends Thread {
	final FightActions actions;

	FightVolumeSoundThread(FightActions owner) {
		actions = owner;
	}

	@Override
	public void run() {
		try {
			// The float cast gives a fraction of the maximum, e.g. 6 of 15 yields 0.4 for both
			// channels; any exception here is swallowed.
			float volume = (float) actions.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ actions.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			actions.mediaPlayer.setVolume(volume, volume);
			actions.mediaPlayer.start();
		} catch (Exception e) {
		}
	}
}
