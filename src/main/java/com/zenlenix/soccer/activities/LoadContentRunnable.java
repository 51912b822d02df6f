package com.zenlenix.soccer.activities;

import com.playhaven.android.view.FullScreen;

/**
 * The store placement's content has loaded: show it full screen. Its dismissal comes back as
 * request 9898, which onActivityResult hands to handlePurchase.
 */
class LoadContentRunnable implements Runnable {
	final GodfatherNew godfather;

	LoadContentRunnable(GodfatherNew g) {
		godfather = g;
	}

	@Override
	public void run() {
		try {
			godfather.startActivityForResult(
					FullScreen.createIntent(godfather, godfather.placement), 9898);
		} catch (Exception e) {
		}
	}
}
