package com.zenlenix.soccer.activities;

/**
 * Per-second UI tick of the join-army screen: the countdown labels, then energy, health and
 * stamina.
 */
class RefreshTask2 implements Runnable {
	final JoinArmy joinArmy;

	RefreshTask2(JoinArmy owner) {
		joinArmy = owner;
	}

	@Override
	public void run() {
		joinArmy.refreshTimers();
		joinArmy.refreshEnergyStats();
	}
}
