package com.geniteam.roleplayinggame.utils;

/**
 * The time span of a leaderboard.
 */
public enum Period {
    WEEKLY, MONTHLY, ALLTIME
}
