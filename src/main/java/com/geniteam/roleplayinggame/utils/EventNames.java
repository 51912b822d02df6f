/*
 * String constants only, with no logic: first the screen names, then the back-button and key-press
 * texts, then the tutorial, registration, army, leaderboard and fight events.
 */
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
    /**
     * The leading space keeps it apart from a screen name it follows, so JOBS + backButtonSuffix
     * reads "Jobs Back Button".
     */
    public static final String backButtonSuffix = " Back Button";
    public static final String backButtonEvent = "Back Button";
    /**
     * It holds the same text as keyPressEvent.
     */
    public static final String keyPressSuffix = "Key Pressed";
    public static final String keyPressEvent = "Key Pressed";
    // Texts of the events below equal those of the same events in support.TrackingEvents.
    public static final String fightResultOk = "Fight, Result, OK";
    /**
     * Tutorial events carry a "StepN: " prefix, and steps 4, 5, 6 and 10 appear here.
     */
    public static final String tutorialFightResultOk = "Step4: Fight Result";
    public static final String tutorialBountyResultOk = "Step6: Attack Result";
    public static final String inviteSent = "Step5: Invite Success";
    public static final String registrationComplete = "Step10: Registration Success";
    public static final String registrationNextClicked = "Registration, Next";
    /**
     * Comma-separated texts name the screen first, then the action, as in "Underworld, ShoutOut,
     * Shout".
     */
    public static final String joinArmyEvent = "Underworld, Join";
    public static final String shoutArmyEvent = "Underworld, ShoutOut, Shout";
    public static final String refreshArmyEvent = "Underworld, ShoutOut, Refresh";
    public static final String leaderboardGangTabs = "Leaderboard, Tabs";
    public static final String savePowerUps = "Fight, Save";
}
