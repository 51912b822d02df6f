package com.geniteam.roleplayinggame.utils;

/**
 * Names of the screens and events handed to the analytics log (UiUtils.logScreen).
 */
public class EventNames {
    public static final String JOBS = "Jobs";
    public static final String WEAPONS = "Weapons";
    public static final String PROPERTIES = "Properties";
    public static final String FIGHT = "Fight";
    public static final String RECRUIT = "Recruit";
    public static final String HITLIST = "Hitlist";
    public static final String GODFATHER = "Godfather";
    public static final String backButtonSuffix = " Back Button";
    public static final String backButtonEvent = "Back Button";
    public static final String keyPressSuffix = "Key Pressed";
    public static final String keyPressEvent = "Key Pressed";
}
