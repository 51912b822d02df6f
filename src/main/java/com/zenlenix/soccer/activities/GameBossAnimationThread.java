package com.zenlenix.soccer.activities;

/**
 * Starts the animations, then schedules startTask on startHandler 2800 ms later.
 */
class GameBossAnimationThread extends Thread {
	final GameBossAnimation animation;

	GameBossAnimationThread(GameBossAnimation owner) {
		animation = owner;
	}

	@Override
	public void run() {
		animation.startAnimations();
		animation.startHandler.postDelayed(animation.startTask, 2800);
	}
}
