package com.geniteam.roleplayinggame.utils;

/**
 * The player's countdowns, and the names of the fight events the analytics log receives.
 */
public class GameEvents {
    /** To the next income payout (GameState.cashInterval apart). */
    public static final Countdown cashCountdown = new Countdown(Countdown.CASH);
    /** To the next point of energy (GameState.energyInterval apart). */
    public static final Countdown energyCountdown = new Countdown(Countdown.ENERGY);
    /** To the next point of health (GameState.healthInterval apart). */
    public static final Countdown healthCountdown = new Countdown(Countdown.HEALTH);
    /** To the next point of stamina (GameState.staminaInterval apart). */
    public static final Countdown staminaCountdown = new Countdown(Countdown.STAMINA);

    /** A fight started from the tutorial. */
    public static final String tutorialAttack = "Step4: Tap Fight";
    /** A rival put on the hitlist from the fight screen. */
    public static final String hitAttack = "Fight, Add2HL";
}
