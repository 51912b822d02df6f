package com.zenlenix.soccer.activities;

/**
 * Body of Godfather's loader thread: posts the timer and stats refresh about once a second until
 * the thread is interrupted.
 */
class LoaderTask implements Runnable {
	final Godfather godfather;

	LoaderTask(Godfather g) {
		godfather = g;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			godfather.uiHandler.post(godfather.reloadTask);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
