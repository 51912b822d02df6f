/*
 * Startup worker thread. It loads the app config, finds the launcher package, sends the login
 * request and posts splashRunnable; any exception calls showStartupError instead.
 */
package com.zenlenix.soccer.lite;

import com.zenlenix.soccer.support.UiUtils;

class StartGameLoader extends Thread {
	
	final StartGame game;

	StartGameLoader(StartGame g) {
		this.game = g;
	}

	public void run() {
		try {
			game.initAppConfig();
			UiUtils.findLauncherPackage(game);
			game.sendLoginRequest();
			game.handler.post(game.splashRunnable);
		} catch (Exception e) {
			game.showStartupError();
		}
	}

}
