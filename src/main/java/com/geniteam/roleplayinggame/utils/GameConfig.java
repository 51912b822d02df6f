package com.geniteam.roleplayinggame.utils;

/**
 * Fixed settings of the client build.
 */
public class GameConfig {
    /** The version code sent at login; the server asks older clients to upgrade. */
    public static final int appVersion = 1;
    public static int defaultValue = 0;
}
