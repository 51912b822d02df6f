/*
 * Asks the server for a bundle offer for the current gang and offer screen, and stores the parsed
 * reply in GameState.offerData. fetchOfferAsync runs the work on a BundleOfferThread, which posts
 * the activity's bundleOfferRunnable once the fetch is over.
 */
package com.zenlenix.soccer.lite;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.support.Globals;

import java.util.HashMap;

public class BundleOfferFetcher {

	public final Handler handler = new Handler();
	Context context;

	public BundleOfferFetcher(Context c) {
		this.context = c;
	}

	public void fetchOfferAsync(boolean fromTimer) {
		new BundleOfferThread(this, fromTimer).start(); // Start it up
	}

	/**
	 * This call blocks on the network, so it belongs on a worker thread. A ServerException leaves
	 * response empty.
	 */
	public void fetchPreferBundleOffer(boolean fromTimer) {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", String.valueOf(GameState.player.getGangId()));
			params.put("screenBundle", String.valueOf(Globals.offerScreen));
			Log.e("getTimeBasedBindleOfferCall", "bgetTimeBasedBindleOfferCall");
			response = ServerApi.request("getPreferBundleOffer.aspx", params);
			Log.e("getTimeBasedBindleOfferCall", "agetTimeBasedBindleOfferCall");
		} catch (ServerException e) {

		}

		// An empty reply or a parse exception leaves GameState.offerData as it was.
		if (!response.equals("")) {
			try {
				GameState.offerData = ResponseParser.parse(response);

			} catch (Exception e) {

			}

		}

	}
}
