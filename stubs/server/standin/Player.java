// Stand-in for the game's server (not the real one): one player's (gang's) state, held in memory by Game.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest player, created by the first login of a device id. Fields are public and plainly named so that
 * tests can set and read them; change them inside {@code synchronized (game) { ... }}.
 *
 * Regeneration: energy, health and stamina each have a clock ({@code energyClock}, ...: epoch millis at
 * which the current regeneration interval started). A stat below its max gains one point per whole
 * interval elapsed since its clock; the clock moves forward by the intervals used. While a stat is full
 * its clock follows the time it was last seen full, so a stat that drops below its max starts its next
 * point's interval from then. A test that lowers a stat by hand may also set its clock.
 */
public class Player {
    public long gangId;
    public String deviceId;
    public String name;
    public String friendCode;
    public int level = 1;
    public int experience = 0;
    public int maxExperience = Game.maxExperienceFor(1);
    public long cash = 500;
    public long bankBalance = 0;
    public int respectPoints = 10;
    public int energy = 10, maxEnergy = 10;
    public int health = 100, maxHealth = 100;
    public int stamina = 3, maxStamina = 3;
    public long energyClock, healthClock, staminaClock;
    public int attack = 5;
    public int defense = 5;
    public int skillPoints = 0;
    public int gangSize = 1;
    public int fightsWon = 0;
    public int fightsLost = 0;
    public boolean tutorial = true;
    /** Leaderboard rewards not claimed yet. */
    public final List<Reward> rewards = new ArrayList<>();

    /** One unclaimed leaderboard reward. */
    public static class Reward {
        public final String period; // WEEKLY, MONTHLY or ALLTIME
        public final int rank;
        public final int respectPoints;
        public final long cash;

        public Reward(String period, int rank, int respectPoints, long cash) {
            this.period = period;
            this.rank = rank;
            this.respectPoints = respectPoints;
            this.cash = cash;
        }
    }

    Player(long gangId, String deviceId, long now) {
        this.gangId = gangId;
        this.deviceId = deviceId;
        this.name = "Guest" + gangId;
        this.friendCode = friendCodeFor(gangId);
        this.energyClock = this.healthClock = this.staminaClock = now;
    }

    /** "FC" + the gang id in base 36, upper case, zero-padded to 4 characters (gang 1 -> "FC0001"). */
    public static String friendCodeFor(long gangId) {
        String digits = Long.toString(gangId, 36).toUpperCase();
        return "FC" + "0000".substring(Math.min(4, digits.length())) + digits;
    }

    /** Applies the regeneration due at {@code now} to energy, health and stamina. */
    void regenerate(Game game, long now) {
        long step = intervalMillis(game.energyInterval);
        if (energy >= maxEnergy) energyClock = now;
        else {
            long points = Math.max(0, (now - energyClock) / step);
            energy = (int) Math.min(maxEnergy, energy + points);
            energyClock = energy >= maxEnergy ? now : energyClock + points * step;
        }
        step = intervalMillis(game.healthInterval);
        if (health >= maxHealth) healthClock = now;
        else {
            long points = Math.max(0, (now - healthClock) / step);
            health = (int) Math.min(maxHealth, health + points);
            healthClock = health >= maxHealth ? now : healthClock + points * step;
        }
        step = intervalMillis(game.staminaInterval);
        if (stamina >= maxStamina) staminaClock = now;
        else {
            long points = Math.max(0, (now - staminaClock) / step);
            stamina = (int) Math.min(maxStamina, stamina + points);
            staminaClock = stamina >= maxStamina ? now : staminaClock + points * step;
        }
    }

    /** Whole seconds (rounded up) until the next point of a stat; 0 when it is full. Call after regenerate. */
    static long secondsToNext(int value, int max, long clock, int intervalSeconds, long now) {
        if (value >= max) return 0;
        long left = clock + intervalMillis(intervalSeconds) - now;
        return Math.max(1, (left + 999) / 1000);
    }

    static long intervalMillis(int seconds) {
        return Math.max(1, seconds) * 1000L;
    }

    /** Income and upkeep per payout and the income total (NetWorth), recomputed by the Store from what is owned. */
    public long income = 0, upkeep = 0, netWorth = 0;
    /** Items held: item id -> count; properties held: property id -> count; factories by property id. */
    public final java.util.Map<Long, Integer> ownedItems = new java.util.LinkedHashMap<>();
    public final java.util.Map<Long, Integer> properties = new java.util.LinkedHashMap<>();
    public final java.util.Map<Long, Store.Factory> factories = new java.util.LinkedHashMap<>();
}
