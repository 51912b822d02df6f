/*
 * Sends form POST requests and registers a push registration id with the game server.
 * registerDevice builds the parameters and calls postForm up to five times, with a randomised
 * delay that doubles after each failure. On the first normal return it marks the device as
 * registered through GCMRegistrar. postForm signals failure with IOException, and that is what
 * drives the retries.
 */
package com.zenlenix.soccer.lite;

import android.content.Context;
import android.util.Log;

import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class ServerRequest {

	/**
	 * Supplies the random part of the first retry delay.
	 */
	private static final Random random = new Random();

	/**
	 * Issue a POST request to the server.
	 * 
	 * @param endpoint
	 *            POST address.
	 * @param params
	 *            request parameters.
	 */
	public static void postForm(String endpoint, Map<String, String> params) throws IOException {

		HttpURLConnection conn = null;

		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		// Keys and values are appended exactly as given, as key=value pairs joined by '&'; an
		// empty map gives an empty body.
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v("Soccer", "Posting not encrypt to " + url);
		// getBytes uses the platform default charset, and this byte length is the one declared to
		// the connection.
		byte[] bytes = body.getBytes();
		try {

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The declared length must match the bytes written below, or the write fails.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response
			int status = conn.getResponseCode();
			// Any status other than 200 is turned into an IOException so that registerDevice
			// retries.
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}

		} catch (IOException e) {
			Log.i("postException", "postIOException " + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.i("postException", "postException " + e.getMessage());
		} finally {
			// Disconnect runs on every path, including when the IOException is rethrown.
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * Register this account/device pair within the server.
	 * 
	 * @return whether the registration succeeded or not.
	 */
	public static boolean registerDevice(Context context, final String regId) {
		// Returns false without sending anything when GameState.player is null, because the gang
		// id comes from it.
		boolean isRegistered = false;
		Log.i("Soccer", "registering device");
		Map<String, String> params = new HashMap<String, String>();
		params.put("registrationId", regId);
		if (GameState.player != null) {

			params.put("gangId", String.valueOf(GameState.player.getGangId()));
			// The first delay is between 2000 and 2999 ms and doubles after each failed attempt.
			// Starting at 2500, the waits are 2500, 5000, 10000 and 20000 ms, and no wait follows
			// the fifth failure.
			long backoff = 2000 + random.nextInt(1000);

			for (int i = 1; i <= 5; i++) {

				Log.d("Soccer", "Attempt #" + i + " to register");
				try {
					ServerRequest.postForm(ServerApi.baseUrl + "updateRigistationId.aspx", params);
					// Only a normal return from postForm marks the device as registered, both in
					// GCMRegistrar and in the return value.
					GCMRegistrar.setRegisteredOnServer(context, true);
					isRegistered = true;
					return isRegistered;
				} catch (IOException e) {

					Log.e("Soccer", "Failed to register on attempt " + i, e);
					if (i == 5) {
						break;
					}
					try {
						Log.d("Soccer", "Sleeping for " + backoff + " ms before retry");
						Thread.sleep(backoff);
					} catch (InterruptedException e1) {
						Log.d("Soccer", "Thread interrupted: abort remaining retries!");
						// Restores the interrupt flag for the caller and gives up on the remaining
						// retries, returning false.
						Thread.currentThread().interrupt();
						return isRegistered;
					}
					// increase backoff exponentially
					backoff *= 2;
				}
			}

		}

		return isRegistered;
	}

}
