/*
 * Sends an offer request with its index and listing off the UI thread, then posts timeTask to
 * delayedHandler only when Godfather is not exiting, paused or awaiting a reload.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.model.Listing;

class GodfatherTransactionThread extends Thread {
	final Godfather godfather;
	private final GodfatherOffer request;
	private final int index;
	private final Listing entry;

	GodfatherTransactionThread(Godfather p, GodfatherOffer o, int j,
			Listing l) {
		godfather = p;
		request = o;
		index = j;
		entry = l;
	}

	@Override
	public void run() {
		godfather.requestOffer(request, index, entry);

		if (!godfather.exiting && !godfather.wasPaused && !godfather.needsReload)
			godfather.delayedHandler.post(godfather.timeTask);
	}
}
