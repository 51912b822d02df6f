package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.network.DrawableLoader;

/**
 * Loads the picture of the offered weapon off the UI thread and posts updateTask to show it. A
 * picture that cannot be loaded leaves the question mark box in place.
 */
class GodfatherImageThread extends Thread {
	final Godfather godfather;
	private final String imageName;

	GodfatherImageThread(Godfather g, String imageName) {
		godfather = g;
		this.imageName = imageName;
	}

	@Override
	public void run() {
		try {
			godfather.weaponDrawable = DrawableLoader.load(imageName);
		} catch (Exception e) {
			return;
		}
		if (godfather.weaponDrawable != null && !godfather.exiting && !godfather.wasPaused)
			godfather.delayedHandler.post(godfather.updateTask);
	}
}
