// Stand-in for the game's server (not the real one): one player's (gang's) state, held in memory by Game.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    public int respectPoints = 20;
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
    /** Whether the gang has sent its first invite (the recruiting step, which counts one to GangSize). */
    public boolean recruited = false;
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

    /** The army the player is in; 0 when none. */
    public long armyId;

    // ---- social (Social.java) ----
    /** Gang ids on this player's watch list, in the order added. */
    public final List<Long> watchList = new ArrayList<>();
    /** News items for this player, oldest first. */
    public final List<Social.News> news = new ArrayList<>();
    /** Messages on this player's wall, oldest first. */
    public final List<Social.Message> wall = new ArrayList<>();
    /** Invitations to join other gangs, waiting for an answer. */
    public final List<Social.Invitation> invitations = new ArrayList<>();
    /** Gang ids of the players who joined this gang by an invitation. */
    public final List<Long> gangMembers = new ArrayList<>();
    /** The e-mail addresses (or social friend ids) this player has invited. */
    public final List<String> invited = new ArrayList<>();
    /** Friends on the social network (getsocialmediafriends.aspx). */
    public final List<Social.Named> socialFriends = new ArrayList<>();
    /** Today's free gifts still to send (sent at login), and the gifts received from gang members. */
    public final List<Social.Named> gifts = new ArrayList<>();
    public final List<String> giftsReceived = new ArrayList<>();
    /** The epoch day of the last gifts given (Game.freeGifts); -1 before the first login. */
    public long giftDay = -1;

    // ---- store and offers ----
    /** Profile (updateProfile.aspx): gender 1 male, 2 female; picture 1-4; 0 when never chosen. */
    public int gender = 0, profileImage = 0;
    /** Items got from the stores, by item id (weapons, promotional items). */
    public final java.util.Map<Integer, Integer> storeItems = new java.util.LinkedHashMap<>();
    /** Godfather offers availed, by offer kind. */
    public final java.util.Map<Integer, Integer> availedOffers = new java.util.LinkedHashMap<>();
    /** Videos rewarded by updateRespectPoints.aspx: in all, and on the day adRewardDay (epoch days). */
    public int adsRewarded, adsRewardedToday;
    public long adRewardDay;

    // ---- fights (see Fights) ----
    public int killCount = 0, deathCount = 0;
    /** Suicide bombers the player holds (each suicide attack uses one). */
    public int suiciders = 0;
    /** What the game has to tell the player with its next fight's reply (Notice); "" when nothing. */
    public String notice = "";
    /** Attacks the player made on hitlist targets. */
    public int hitlistFights = 0;
    public boolean powerUpEnabled = false;
    /** The name of the power-up a fight uses while powerUpEnabled ("" = none chosen). */
    public String selectedPowerUp = "";
    /** Power-up items held, by name (one is used up per fight that uses it). */
    public final java.util.Map<String, Integer> powerUps = new java.util.LinkedHashMap<>();
    /** Gangs that attacked this player, by gang id: the hits this player may still answer. */
    public final java.util.Map<Long, Integer> rivals = new java.util.LinkedHashMap<>();

    /** Income per payout and upkeep (login's Income, Upkeep), what the holdings give (Store.recompute): at the
     *  start Store.BASE_INCOME and none; the team's salaries must stay within income - upkeep. */
    public long income = Store.BASE_INCOME, upkeep = 0;
    /** The team: footballer id by lineup slot (1 goal keeper, 2-5 defenders, 6-8 midfielders, 9-11 forwards). */
    public final Map<Integer, Long> team = Squad.starterTeam();

    // ---- account, bank, holdings and leaderboards ----
    /** Set by registerUser.aspx / optNotice.aspx; "" until then. */
    public String email = "", password = "";
    /** The favourite club picked at registration (gangsterType); 0 for a guest. */
    public int club = 0;
    /** Whether the player opted out of the server's notices (optNotice.aspx). */
    public boolean noticesOff = false;
    public int jobCount = 0, bountyKills = 0;
    /** Each board's value (see stat) when the current week / month began. */
    public final Map<String, Long> weekStart = new HashMap<>(), monthStart = new HashMap<>();

    /** The value a leaderboard ranks by (LeaderType): Levels Fighters Jobs Bounty Bankers GangSize. */
    public long stat(String type) {
        switch (type) {
            case "Levels": return level;
            case "Fighters": return fightsWon;
            case "Jobs": return jobCount;
            case "Bounty": return bountyKills;
            case "Bankers": return bankBalance;
            case "GangSize": return gangSize;
            default: throw new GameServerStandIn.Failure("Unknown leader type " + type);
        }
    }

    /** Remembers every board's value now as the start of a period. */
    void snapshot(Map<String, Long> start) {
        for (String type : Game.BOARDS) start.put(type, stat(type));
    }

    /** What a period's board counts: the gain since the period began (all-time: the value). */
    long periodValue(String type, String period) {
        Map<String, Long> start = period.equals("WEEKLY") ? weekStart : period.equals("MONTHLY") ? monthStart : null;
        return stat(type) - (start == null ? 0 : start.getOrDefault(type, 0L));
    }

    /** What healing to full health costs: the missing points times the price per point and level. */
    long healingCost(Game game) {
        return Math.max(0, maxHealth - health) * (long) game.healCostPerPoint * level;
    }

    // ---- jobs, items and the synced totals ----

    /** Items held: item id -> count. */
    public final Map<Long, Integer> ownedItems = new LinkedHashMap<>();
    /** Times each job was done: job id -> count (its mastery). */
    public final Map<Integer, Integer> jobsDone = new LinkedHashMap<>();
    public long netWorth = 0;

    /** Experience gathered over all levels: the spans of the levels passed plus the current one's. */
    public int totalExperience() {
        return Game.totalExperienceAt(level - 1) + experience;
    }

    /**
     * Adds experience; each time it reaches MaxExperience the player goes up a level, keeps what
     * is left over and gains {@link JobBoard#SKILL_POINTS_PER_LEVEL} skill points.
     */
    public void gainExperience(int earned) {
        experience = Math.max(0, experience + earned);
        while (maxExperience > 0 && experience >= maxExperience) {
            experience -= maxExperience;
            level++;
            maxExperience = Game.maxExperienceFor(level);
            skillPoints += JobBoard.SKILL_POINTS_PER_LEVEL;
        }
    }

    /** Properties held: property id -> count; factories by property id. */
    public final java.util.Map<Long, Integer> properties = new java.util.LinkedHashMap<>();
    public final java.util.Map<Long, Store.Factory> factories = new java.util.LinkedHashMap<>();
}
