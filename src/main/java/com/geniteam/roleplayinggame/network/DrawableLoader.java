package com.geniteam.roleplayinggame.network;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the pictures the server names (item icons, shirts, offer images). An image key
 * without a scheme is a path under the server's base URL.
 */
public class DrawableLoader {

    /** The picture at that URL or key, or null when it cannot be loaded. */
    public static Drawable load(String urlOrKey) {
        if (urlOrKey == null || urlOrKey.trim().isEmpty()) {
            return null;
        }
        String url = urlOrKey.contains("://") ? urlOrKey : ServerApi.baseUrl + urlOrKey;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return Drawable.createFromStream(in, urlOrKey);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
