/*
 * Runs OfferController.processStage off the UI thread for a Stage in a slot, using an empty key
 * and the owner's current level. It then posts doneRunnable.
 */
package com.zenlenix.soccer.lite;

import com.geniteam.roleplayinggame.model.Stage;

class ItemSlotThread extends Thread {
	
	final OfferController owner;

	ItemSlotThread(OfferController o, Stage item, int slot) {
		owner = o;
		this.item = item;
		this.slot = slot;
	}

	private final int slot;
	private final Stage item;

	public void run() {
		try {
			owner.processStage(item, false, "", -1, -1, false, owner.level, slot);
			owner.handler.post(owner.doneRunnable);
		} catch (Exception ex) {

		}
	}

}
