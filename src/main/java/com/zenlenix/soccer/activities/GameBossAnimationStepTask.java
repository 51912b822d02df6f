package com.zenlenix.soccer.activities;

/**
 * Runnable that shows the GameBossAnimation offer dialog.
 */
class GameBossAnimationStepTask implements Runnable {
	final GameBossAnimation animation;

	GameBossAnimationStepTask(GameBossAnimation owner) {
		animation = owner;
	}

	@Override
	public void run() {
		animation.showOfferDialog();
	}
}
