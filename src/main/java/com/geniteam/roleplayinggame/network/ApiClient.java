package com.geniteam.roleplayinggame.network;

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
}
