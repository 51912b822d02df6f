package com.zenlenix.soccer.activities;

class CreateArmyRefreshThread extends Thread {
	
	final CreateArmy army;
	
	CreateArmyRefreshThread(CreateArmy army) {
		super();
		
		this.army = army;
	}
	
	@Override
	public void run() {
		army.sendCreateRequest();
		
		// Posts resultRunnable only if the screen was not exited, paused or stopped during the request.
		if (!army.exitRequested && !army.paused && !army.wasStopped) {
			army.handler.post(army.resultRunnable);
		}
		
	}
}
