/*
 * Calls StartGame.onLoginFinished and reports any exception through showStartupError.
 */
package com.zenlenix.soccer.lite;

class StartGameRunnable implements Runnable {
	
	final StartGame game;

	StartGameRunnable(StartGame g) {
		this.game = g;
	}

	public void run() {
		try {
			game.onLoginFinished();
		} catch (Exception ex) {
			game.showStartupError();
		}

	}

}
