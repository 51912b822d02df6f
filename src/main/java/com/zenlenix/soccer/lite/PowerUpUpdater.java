/*
 * Sends a gang's power-up enable setting to the server. When the reply is anything but "success"
 * (case ignored), it shows the user a short failure toast.
 */
package com.zenlenix.soccer.lite;

import android.content.Context;
import android.widget.Toast;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ServerApi;

import java.util.HashMap;

public class PowerUpUpdater {

	Context context;

	public PowerUpUpdater(Context ctx) {
		context = ctx;
	}

	/**
	 * This call blocks on the network. A ServerException leaves result empty, which also leads to
	 * the failure toast.
	 */
	public void updatePowerUpSetting(long gangId, String powerUpOrder, boolean enable) {
		String result = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", String.valueOf(gangId));
			params.put("poweruporder", String.valueOf(powerUpOrder));
			params.put("enable", String.valueOf(enable));
			result = ServerApi.request("updatePowerUpOption.aspx", params);
		} catch (ServerException e) {

		}
		if (!result.equalsIgnoreCase("success")) {
			try {
				// The toast sits in a try block, so a failure to show it does not reach the
				// caller.
				Toast.makeText(context, "Fail to update powerup setting. Please try again", Toast.LENGTH_SHORT).show();
			} catch (Exception rt) {

			}
		}
	}

}
