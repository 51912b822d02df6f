package com.zenlenix.soccer.support;

import com.zenlenix.soccer.activities.DashBoard;

/**
 * Values the screens share while the app runs.
 */
public class Globals {
    /** The hub screen while it is open. */
    public static DashBoard dashBoardScreen;
    /** The device id the server keys the guest account by. */
    public static String appName = "";
    public static boolean tutorialMode;
    public static boolean showWeaponsHintNext;
    public static boolean showFightHintNext;
    public static boolean showGodfatherHintNext;
    public static boolean godfatherHintShown;
    /** Set to make every screen but the dashboard close when it resumes. */
    public static boolean returnToDashboard;
    /** Seconds before the next offer may be fetched (RPGParentActivity.scheduleOffer). */
    public static int offerDelay;
    public static int countAb;
    public static int adCallCount;
    public static int adFlag;
    /** The message of the last purchase applied. */
    public static String currentId = "";
}
