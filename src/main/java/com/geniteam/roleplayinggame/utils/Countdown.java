package com.geniteam.roleplayinggame.utils;

/**
 * One of the player's countdowns: to the next income payout or to the next point of energy,
 * health or stamina. The seconds live on the player (GameState.player); reading one first brings
 * all of them up to the clock (GameUtils.updateTimers).
 */
public class Countdown {
    static final int CASH = 0;
    static final int ENERGY = 1;
    static final int HEALTH = 2;
    static final int STAMINA = 3;

    private final int kind;

    Countdown(int kind) {
        this.kind = kind;
    }

    /** Seconds left; 0 when no player is loaded. */
    private int getRemaining() {
        GameUtils.updateTimers();
        return GameUtils.timeLeft(kind);
    }

    /** Starts the countdown again from the given seconds (0: due at the next update). */
    public void setRemaining(int seconds) {
        GameUtils.updateTimers();
        GameUtils.setTimeLeft(kind, Math.max(0, seconds));
    }

    /** The minutes (0-59) or the seconds (0-59) left; field is TimeField.MINUTES or TimeField.SECONDS. */
    public int get(int field) {
        int seconds = getRemaining();
        if (field == TimeField.MINUTES) {
            return (seconds / 60) % 60;
        }
        if (field == TimeField.SECONDS) {
            return seconds % 60;
        }
        throw new IllegalArgumentException("unknown time field " + field);
    }
}
