package com.geniteam.roleplayinggame.utils;

/**
 * The fields a Countdown can be read in (Countdown.get).
 */
public class TimeField {
    /** The whole minutes left, 0-59 (hours are not counted). */
    public static final int MINUTES = 1;
    /** The seconds left beyond the whole minutes, 0-59. */
    public static final int SECONDS = 2;
}
