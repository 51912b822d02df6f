package com.zenlenix.soccer.activities;

/**
 * Body of GodfatherNew's update thread: posts the timer and vitals refresh about once a second
 * until the thread is interrupted.
 */
class UpdateThread implements Runnable {
	final GodfatherNew godfather;

	UpdateThread(GodfatherNew g) {
		godfather = g;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			godfather.delayHandlerReload.post(godfather.InApp_Reload);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
