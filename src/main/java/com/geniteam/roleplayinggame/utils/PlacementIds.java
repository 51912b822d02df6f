package com.geniteam.roleplayinggame.utils;

/**
 * Names of the ad placements the screens ask content for.
 */
public class PlacementIds {
    public static final String jobs = "jobs";
    public static final String GODFATHER = "godfather";
}
