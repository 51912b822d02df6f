/*
 * Posted to the produce view's handler; each run applies at most one queued drawable.
 */
package com.zenlenix.soccer.adapters;

class ProduceRefreshRunnable implements Runnable {
	
	final WeaponProduceView owner;
	
	ProduceRefreshRunnable(WeaponProduceView owner) {
		this.owner = owner;
	}
	
	public void run() {
		owner.applyNextDrawable();
	}	
}
