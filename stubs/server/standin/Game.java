// Stand-in for the game's server (not the real one): the one in-memory game of a run (players, config, records).
package standin;

import java.util.ArrayList;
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

    /** The catalogues and factory rules (Store); seconds between income payouts; purchases per visit. */
    public final Store store = new Store();
    public int cashInterval = 3600;
    public int maxPurchasesPerVisit = 10, transactionLimit = 10;
}
