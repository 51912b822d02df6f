package com.geniteam.roleplayinggame.network;

import android.util.Log;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.utils.GameState;

import java.io.IOException;
import java.util.HashMap;

/**
 * Uploads what the player did since the last upload (GameState.syncData) to the server.
 */
public class ApiClient {

    /**
     * POSTs the sync record's values, the player's gangId and the device id (imeiNumber) to the
     * endpoint. Never throws: returns whether the server took the record. The reply's
     * {@code <Restart>} sets GameState.restartRequired, which the screens test afterwards;
     * GameState.syncFailed tells whether this upload failed. A record the server refused is
     * dropped: sent again it would be refused again, and take the later changes with it; a record
     * that did not reach the server (an IOException) is kept for the next upload.
     */
    public static boolean sendRequest(String endpoint, String deviceId) {
        boolean restart = false;
        boolean sent = false;
        try {
            HashMap<String, String> params = new HashMap<String, String>(GameState.syncData.toParams());
            params.put("gangId", String.valueOf(GameState.player.getGangId()));
            params.put("imeiNumber", deviceId);
            restart = ResponseParser.parseSync(ServerApi.request(endpoint, params));
            sent = true;
        } catch (ServerException e) {
            if (!(e.getCause() instanceof IOException)) {
                GameState.syncData = new SyncData();
            }
        } catch (Exception e) {
            sent = false;
        }
        GameState.syncFailed = !sent;
        GameState.restartRequired = restart;
        return sent;
    }

    /**
     * POSTs one value (name=value) to sw_syncRequest.aspx with the player's gangId and the device id
     * (imeiNumber), on a background thread, outside the sync record; a failure is logged.
     */
    public static void sendInBackground(String name, String value, String deviceId) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("gangId", String.valueOf(GameState.player.getGangId()));
        params.put("imeiNumber", deviceId);
        params.put(name, value);
        new Thread() {
            public void run() {
                try {
                    ServerApi.request("sw_syncRequest.aspx", params);
                } catch (ServerException e) {
                    Log.d("ApiClient", e.getErrorMessage());
                }
            }
        }.start();
    }
}
