/*
 * Posts gangRunnable to refreshHandler once a second until its thread is interrupted.
 */
package com.zenlenix.soccer.activities;

class GangInfoPollTask implements Runnable {
	final GangInfoDialog dialog;

	GangInfoPollTask(GangInfoDialog gid) {
		dialog = gid;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			dialog.refreshHandler.post(dialog.gangRunnable);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Sleep clears the interrupt flag when it throws, so setting it again is what lets
				// the while check end the loop.
				Thread.currentThread().interrupt();
			}
		}
	}
}
