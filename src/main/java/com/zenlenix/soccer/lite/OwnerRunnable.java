package com.zenlenix.soccer.lite;

class OwnerRunnable implements Runnable {
	
	final GameActivity owner;

	OwnerRunnable(GameActivity o) {
		this.owner = o;
	}

	public void run() {
		owner.tick();
	}

}
