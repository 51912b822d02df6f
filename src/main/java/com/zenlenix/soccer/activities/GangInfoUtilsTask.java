/*
 * Runnable that calls GameUtils.getStatValues and lets no exception escape, so a failure ends the
 * run quietly.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.utils.GameUtils;

class GangInfoUtilsTask implements Runnable {
	final GangInfoDialog dialog;

	GangInfoUtilsTask(GangInfoDialog gid) {
		dialog = gid;
	}

	@Override
	public void run() {
		try {
			GameUtils.getStatValues();
		} catch (Exception e) {

		}
	}
}
