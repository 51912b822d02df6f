// Stand-in for the game's server (not the real one): the one in-memory game of a run (players, config, records).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state of the stand-in server. The HTTP threads run every request inside {@code synchronized (game)};
 * tests that change or read fields while the server runs do the same (the methods below already do).
 */
public class Game {
    /** Client versions (login's appVersion) below this must upgrade. */
    public int minVersion = 0;
    public String upgradeUrl = "market://details?id=com.zenlenix.soccer.lite";
    /** Blacklisted launcher packages. */
    public final List<String> launcherPackages = new ArrayList<>();
    public boolean offersEnabled = true;
    public int adFrequency = 0;
    /** Seconds per regenerated point. */
    public int energyInterval = 300, healthInterval = 180, staminaInterval = 120;
    /** When non-null, every endpoint answers {@code <Exception>failure</Exception>}. */
    public String failure;

    /** In-app offer (reply Id 1); none when inappOfferEnds is 0 or past. Price: respect points or a price text. */
    public String inappOfferTitle = "", inappOfferPrice = "";
    public long inappOfferEnds; // epoch millis
    /** Bundle offer (reply Id 2); none when bundleOfferEnds is 0 or past. */
    public String bundleOfferTitle = "", bundleOfferPrice = "";
    public long bundleOfferEnds; // epoch millis
    public final List<BundleItem> bundleItems = new ArrayList<>();

    /** (gangId, PackageName) pairs recorded by gw_loggame.aspx, as sent. */
    public final List<String[]> loggedPackages = new ArrayList<>();
    /** Players keyed by device id, in creation order. */
    public final Map<String, Player> players = new LinkedHashMap<>();
    private long nextGangId = 1;

    /** One item of the bundle offer. */
    public static class BundleItem {
        public final int id;
        public final String name;
        public final int quantity;

        public BundleItem(int id, String name, int quantity) {
            this.id = id;
            this.name = name;
            this.quantity = quantity;
        }
    }

    /** The clock of the game (epoch millis); override to shift time in tests. */
    public long now() {
        return System.currentTimeMillis();
    }

    /** Experience needed to reach the level after {@code level}: 10 * level * (level + 1). */
    public static int maxExperienceFor(int level) {
        return 10 * level * (level + 1);
    }

    /** Loads the player of a device id, creating a new guest (next gang id) when the id is new. */
    public synchronized Player login(String deviceId) {
        Player p = players.get(deviceId);
        if (p == null) {
            p = new Player(nextGangId++, deviceId, now());
            players.put(deviceId, p);
            rollOver(); // the running periods count from here for the new player
            p.snapshot(p.weekStart);
            p.snapshot(p.monthStart);
        }
        p.regenerate(this, now());
        return p;
    }

    /** The player with this gang id, or null. */
    public synchronized Player player(long gangId) {
        for (Player p : players.values()) {
            if (p.gangId == gangId) return p;
        }
        return null;
    }

    /** The player of a device id, or null. */
    public synchronized Player playerByDevice(String deviceId) {
        return players.get(deviceId);
    }

    public synchronized void addReward(long gangId, String period, int rank, int respectPoints, long cash) {
        Player p = player(gangId);
        if (p == null) throw new IllegalArgumentException("Unknown gang " + gangId);
        p.rewards.add(new Player.Reward(period, rank, respectPoints, cash));
    }

    /** Sets the in-app offer, running for {@code seconds} from now. */
    public synchronized void setInappOffer(String title, String price, long seconds) {
        inappOfferTitle = title;
        inappOfferPrice = price;
        inappOfferEnds = now() + seconds * 1000;
    }

    /** Sets the bundle offer, running for {@code seconds} from now; its items are added with addBundleItem. */
    public synchronized void setBundleOffer(String title, String price, long seconds) {
        bundleOfferTitle = title;
        bundleOfferPrice = price;
        bundleOfferEnds = now() + seconds * 1000;
        bundleItems.clear();
    }

    public synchronized void addBundleItem(String name, int quantity) {
        bundleItems.add(new BundleItem(bundleItems.size() + 1, name, quantity));
    }

    /** Whole seconds (rounded up) until {@code ends}; 0 when ends is 0 or past. */
    public synchronized long secondsLeft(long ends) {
        long left = ends - now();
        return ends == 0 || left <= 0 ? 0 : (left + 999) / 1000;
    }

    // ---- bank, doctor, store holdings, leaderboards, accounts ----
    /** Share of a deposit the bank keeps, in percent. */
    public int depositFeePercent = 10;
    /** Doctor's price per missing health point and level. */
    public int healCostPerPoint = 10;
    /** The store's items and properties (what getWeaponsList.aspx / getPropertyInfo.aspx list). */
    public final List<Item> items = new ArrayList<>();
    public final List<Estate> estates = new ArrayList<>();
    /** The leaderboard boards (LeaderType values) and the periods' ends (epoch millis; 0: not begun). */
    public static final String[] BOARDS = {"Levels", "Fighters", "Jobs", "Bounty", "Bankers", "GangSize"};
    public static final long WEEK = 7L * 24 * 3600 * 1000, MONTH = 30L * 24 * 3600 * 1000;
    public long weekEnds, monthEnds;
    /** What ranks 1, 2, 3... of each weekly / monthly board earn: {respectPoints, cash} per rank. */
    public final long[][] weeklyRewards = {{50, 50000}, {25, 20000}, {10, 5000}};
    public final long[][] monthlyRewards = {{200, 200000}, {100, 80000}, {40, 20000}};
    /** E-mail addresses a password reset was sent to (forgetPassword.aspx), in order. */
    public final List<String> passwordResets = new ArrayList<>();

    /** An item of the store; category as the protocol's ITEM Category. */
    public static class Item {
        public final int id;
        public final String name, category;
        public final long price;
        public final int attack, defense;

        public Item(int id, String name, String category, long price, int attack, int defense) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.price = price;
            this.attack = attack;
            this.defense = defense;
        }
    }

    /** A property of the store; type DEVELOPED, FACTORIES or UNDEVELOPED. */
    public static class Estate {
        public final int id;
        public final String name, type;
        public final long cost, income;

        public Estate(int id, String name, String type, long cost, long income) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.cost = cost;
            this.income = income;
        }
    }

    /** The player with this e-mail address (case ignored), or null. */
    public synchronized Player playerByEmail(String email) {
        for (Player p : players.values()) {
            if (!p.email.isEmpty() && p.email.equalsIgnoreCase(email.trim())) return p;
        }
        return null;
    }

    /**
     * Ends the periods that are over: each weekly / monthly board's top ranks (a gain above 0) get
     * the period's reward, and every player's counts start again from their values now.
     */
    public synchronized void rollOver() {
        long now = now();
        if (weekEnds == 0) weekEnds = now + WEEK;
        if (monthEnds == 0) monthEnds = now + MONTH;
        while (now >= weekEnds) {
            award("WEEKLY", weeklyRewards);
            for (Player p : players.values()) p.snapshot(p.weekStart);
            weekEnds += WEEK;
        }
        while (now >= monthEnds) {
            award("MONTHLY", monthlyRewards);
            for (Player p : players.values()) p.snapshot(p.monthStart);
            monthEnds += MONTH;
        }
    }

    private void award(String period, long[][] rewards) {
        for (String board : BOARDS) {
            if (board.equals("Levels") || board.equals("Bankers")) continue; // all-time boards only
            List<Player> ranked = ranking(board, period);
            for (int i = 0; i < rewards.length && i < ranked.size(); i++) {
                if (ranked.get(i).periodValue(board, period) <= 0) break;
                ranked.get(i).rewards.add(new Player.Reward(period, i + 1, (int) rewards[i][0], rewards[i][1]));
            }
        }
    }

    /** All players by a board's value in a period (WEEKLY, MONTHLY, ALLTIME), highest first, then by gang id. */
    public synchronized List<Player> ranking(String board, String period) {
        List<Player> ranked = new ArrayList<>(players.values());
        ranked.sort(Comparator.comparingLong((Player p) -> -p.periodValue(board, period)).thenComparingLong(p -> p.gangId));
        return ranked;
    }
}
