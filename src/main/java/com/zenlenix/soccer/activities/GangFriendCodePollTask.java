package com.zenlenix.soccer.activities;

/**
 * Posts updateTask to updateHandler every second. The catch sets the interrupt flag again so the loop
 * exits.
 */
class GangFriendCodePollTask implements Runnable {
	final GangFriendCodeDialog dialog;

	GangFriendCodePollTask(GangFriendCodeDialog fcd) {
		dialog = fcd;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			dialog.updateHandler.post(dialog.updateTask);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
