package com.zenlenix.soccer.activities;

/**
 * Shows the offered weapon's picture once GodfatherImageThread has loaded it.
 */
class UpdateTask implements Runnable {
	final Godfather godfather;

	UpdateTask(Godfather g) {
		godfather = g;
	}

	@Override
	public void run() {
		godfather.setWeaponImage();
	}
}
