// Stand-in for the GameAnalytics SDK (not on Maven Central): the members this app calls; it records nothing.
package com.gameanalytics.android;

import android.content.Context;

public final class GameAnalytics {
    private GameAnalytics() {}
    public static void startSession(Context context) {}
    public static void stopSession() {}
}
