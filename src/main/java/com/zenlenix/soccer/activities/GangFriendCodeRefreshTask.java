package com.zenlenix.soccer.activities;

/**
 * Runnable that shows the ad first, then the offer dialog.
 */
class GangFriendCodeRefreshTask implements Runnable {
	final GangFriendCodeDialog dialog;

	GangFriendCodeRefreshTask(GangFriendCodeDialog fcd) {
		dialog = fcd;
	}

	@Override
	public void run() {
		dialog.showAd();
		dialog.showOfferDialog();
	}
}
