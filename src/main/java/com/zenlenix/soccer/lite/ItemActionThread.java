/*
 * Runs OfferController.processStage off the UI thread for a Stage at a grid row and column, then
 * posts doneRunnable. If processing throws, that post is skipped.
 */
package com.zenlenix.soccer.lite;

import com.geniteam.roleplayinggame.model.Stage;

class ItemActionThread extends Thread {
	
	final OfferController owner;

	ItemActionThread(OfferController o, Stage item, int row, int col) {
		this.owner = o;
		this.item = item;
		this.row = row;
		this.column = col;
	}

	private final int row;
	private final int column;
	private final Stage item;

	public void run() {
		try {
			owner.processStage(item, false, null, row, column, false, 0, -1);
			owner.handler.post(owner.doneRunnable);
		} catch (Exception ex) {

		}
	}

}
