/*
 * Delegates to its GameBossAnimation owner, so the call can be posted to a handler and run on that
 * handler's thread.
 */
package com.zenlenix.soccer.activities;

/**
 * Runnable that opens StartGame from GameBossAnimation.
 */
class GameBossAnimationStepTask implements Runnable {
	final GameBossAnimation animation;

	GameBossAnimationStepTask(GameBossAnimation owner) {
		animation = owner;
	}

	@Override
	public void run() {
		animation.openStartGame();
	}
}
