package com.geniteam.roleplayinggame.network;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.utils.GameConfig;
import com.zenlenix.soccer.support.Globals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The game server's client: POSTs the parameters form-encoded to the base URL plus the endpoint
 * and returns the reply text (XML).
 */
public class ServerApi {
    /** Where the game server answers; the system property soccer.server overrides it. */
    public static String baseUrl = System.getProperty("soccer.server", "http://127.0.0.1:8090/client/");

    /**
     * Sends one request. The endpoint is a file name under baseUrl, or a full URL built from
     * baseUrl (e.g. {@code ServerApi.baseUrl + "offers.aspx"}). A connection failure, an HTTP error
     * or an {@code <Exception>} reply throws, with the message to show the player.
     */
    public static String request(String endpoint, Map<String, String> params) throws ServerException {
        String url = endpoint.contains("://") ? endpoint : baseUrl + endpoint;
        String reply;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                int code = conn.getResponseCode();
                conn.disconnect();
                throw new ServerException("Server error " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                reply = bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new ServerException("Unable to reach the game server", e);
        }
        if (reply.contains("<Exception>")) {
            throw new ServerException(ResponseParser.exceptionMessage(reply));
        }
        return reply;
    }

    /** Logs in with this device's guest account (created by the server on the first login). */
    public static String login() throws ServerException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("imeiNumber", Globals.appName);
        params.put("appVersion", String.valueOf(GameConfig.appVersion));
        return request("login.aspx", params);
    }
}
