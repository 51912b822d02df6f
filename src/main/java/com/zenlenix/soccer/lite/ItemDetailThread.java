/*
 * Runs OfferController.processStage on a worker thread with the given reload flag, key,
 * player-item flag and level, passing -1 for row, column and slot. It then posts doneRunnable
 * through the owner's handler. An exception skips the post.
 */
package com.zenlenix.soccer.lite;

import com.geniteam.roleplayinggame.model.Stage;

class ItemDetailThread extends Thread {
	
	final OfferController owner;

	ItemDetailThread(OfferController o, Stage item, boolean reloadItems, String key, boolean isPlayerItem, int level) {
		owner = o;
		this.item = item;
		this.reloadItems = reloadItems;
		this.key = key;
		this.isPlayerItem = isPlayerItem;
		this.level = level;
	}

	private final int level;
	private final boolean isPlayerItem;
	private final String key;
	private final boolean reloadItems;
	private final Stage item;

	public void run() {
		try {
			owner.processStage(item, reloadItems, key, -1, -1, isPlayerItem, level, -1);
			owner.handler.post(owner.doneRunnable);
		} catch (Exception ex) {

		}
	}

}
