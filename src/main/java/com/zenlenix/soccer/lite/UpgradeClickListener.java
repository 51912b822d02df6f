/*
 * Handles a StartGame dialog button. When the first result entry is "upgrade", it opens
 * GameState.upgradeUrl with ACTION_VIEW and finishes; it then calls releaseMusicAndFinish, also
 * when no upgrade was requested.
 */
package com.zenlenix.soccer.lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.geniteam.roleplayinggame.utils.GameState;

class UpgradeClickListener implements DialogInterface.OnClickListener {
	
	final StartGame game;

	UpgradeClickListener(StartGame g) {
		game = g;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (game.result != null) {
			if (game.result[0].equals("upgrade")) {
				try {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GameState.upgradeUrl));
					game.startActivity(marketIntent);
					game.finish();
				} catch (Exception e1) {

				}
			}
		}
		game.releaseMusicAndFinish();
	}

}
