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
    /** Where the ads of the other games lead (config tags VmAdUrl ... DgpAdUrl); the stand-in's own placeholders. */
    public final Map<String, String> adUrls = new LinkedHashMap<>();
    {
        for (String ad : new String[] {"Vm", "Sr", "Md", "Gw", "Naw", "Faw", "Dgp"}) {
            adUrls.put(ad + "AdUrl", "market://search?q=" + ad.toLowerCase());
        }
    }
    public int adFrequency = 0;
    /** Seconds per regenerated point. */
    public int energyInterval = 300, healthInterval = 180, staminaInterval = 120;
    /** The most income a gang may hold per level (login's AvailableIncome = this x level; Jobs refuses items past it). */
    public int incomeCapPerLevel = 1000;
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
        /** 2: a property reward, which sets the player's count of property propertyId to propertyCount. */
        public int rewardType;
        public long propertyId;
        public int propertyCount;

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
        if (p.giftDay != now() / 86_400_000L) { // a new day brings the day's free gifts to send
            p.giftDay = now() / 86_400_000L;
            p.gifts.clear();
            p.gifts.addAll(freeGifts);
        }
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

    /** Adds a property reward (Id 1000 + the property's id) to the bundle offer. */
    public synchronized void addBundleProperty(String name, long propertyId, int count) {
        BundleItem item = new BundleItem(1000 + (int) propertyId, name, count);
        item.rewardType = 2;
        item.propertyId = propertyId;
        item.propertyCount = count;
        bundleItems.add(item);
    }

    /** Whole seconds (rounded up) until {@code ends}; 0 when ends is 0 or past. */
    public synchronized long secondsLeft(long ends) {
        long left = ends - now();
        return ends == 0 || left <= 0 ? 0 : (left + 999) / 1000;
    }

    // ---- armies ----

    /** The armies, in creation order. */
    public final List<Army> armies = new ArrayList<>();
    private long nextArmyId = 1, nextShoutId = 1;
    /** The terms of creating an army, sent with the army list. */
    public String armyTerms = "A League is created for the respect points asked and cannot be refunded.";
    /** The least respect points a new army may ask (what creating one costs at least). */
    public int createArmyCost = 5;
    /** Respect points one army shout-out costs. */
    public int armyShoutOutCost = 1;

    /** The army with this id, or null. */
    public synchronized Army army(long id) {
        for (Army a : armies) {
            if (a.id == id) return a;
        }
        return null;
    }

    /** Adds an army founded by a player (who becomes its first member). */
    public synchronized Army addArmy(String name, String secretCode, int requiredRespectPoints, Player founder) {
        Army a = new Army(nextArmyId++, name, secretCode, requiredRespectPoints, founder.gangId);
        armies.add(a);
        founder.armyId = a.id;
        return a;
    }

    /** Adds a shout-out to an army's board. */
    public synchronized Army.Shout addShout(Army army, Player from, String message) {
        Army.Shout s = new Army.Shout(nextShoutId++, from.gangId, from.name, message, now());
        army.board.add(s);
        return s;
    }

    // ---- social (Social.java) ----
    /** The free gifts each player may send to the gang members once a day (login gives them). */
    public final List<Social.Named> freeGifts = new ArrayList<>(List.of(new Social.Named(5, "Team kit"),
            new Social.Named(6, "Golden ball")));
    /** The shout-out board, oldest first. */
    public final List<Social.ShoutOut> shoutOuts = new ArrayList<>();
    /** Respect points one shout-out costs. */
    public int shoutOutCost = 1;
    private long nextId = 1;

    /** The next id of a news item, message, shout-out or invitation. */
    public synchronized long nextId() {
        return nextId++;
    }

    /** Adds a news item for a player about the gang targetId (the types: see Social's getNewsUpdates). */
    public synchronized Social.News addNews(long gangId, int type, String title, String detail, long targetId) {
        Player target = player(targetId);
        Social.News n = new Social.News(nextId(), type, title, detail, targetId, target == null ? "" : target.name);
        player(gangId).news.add(n);
        return n;
    }

    /** A message from one player on another's wall, with a news item (type 7) for the receiver. */
    public synchronized void sendMessage(Player from, Player to, String text) {
        to.wall.add(new Social.Message(nextId(), from.gangId, text));
        to.news.add(new Social.News(nextId(), 7, from.name + " wrote on your wall", text, from.gangId, from.name));
    }

    /** Puts a shout-out on the board: a player's (userId, title = name) or the game's (0, screen to open). */
    public synchronized Social.ShoutOut addShoutOut(long userId, String title, String message, String screenName) {
        Social.ShoutOut s = new Social.ShoutOut(nextId(), userId, title, message,
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(now())), screenName);
        shoutOuts.add(s);
        return s;
    }

    /** An invitation from one player to another to join the inviter's gang. */
    public synchronized Social.Invitation invite(Player from, Player to) {
        Social.Invitation i = new Social.Invitation(nextId(), from.gangId);
        to.invitations.add(i);
        return i;
    }

    /** An accepted invitation: each player joins the other's gang (GangSize +1 each); news for the inviter. */
    public synchronized void joinGangs(Player invitee, Player inviter) {
        if (invitee.gangMembers.contains(inviter.gangId)) return;
        invitee.gangMembers.add(inviter.gangId);
        inviter.gangMembers.add(invitee.gangId);
        invitee.gangSize++;
        inviter.gangSize++;
        inviter.news.add(new Social.News(nextId(), 3, invitee.name + " joined your gang", "", invitee.gangId,
                invitee.name));
    }

    // ---- store and offers (godfather stores, in-app products, offer wall) ----

    /** One godfather store offer. id is its kind, sent back as availGodfatherOffer's offerId (4/5/6
     *  refills, 2 cash, 3 gangsters, 8 suicider, 9 gang name, 173 friend code, 1000 profile, others
     *  items and boosts); points is what it gives (cash, gangsters); weaponName non-null for a weapon. */
    public static class GfOffer {
        public final String key;
        public final int id, categoryId;
        public final String categoryName, message;
        public int price, points;
        public String weaponName;
        public int weaponId, weaponAttack, weaponDefence;
        /** The power-up (Game.powerUps' name) the offer gives points of; null for other offers. */
        public String powerUp;

        public GfOffer(String key, int id, int categoryId, String categoryName, int price, int points, String message) {
            this.key = key;
            this.id = id;
            this.categoryId = categoryId;
            this.categoryName = categoryName;
            this.price = price;
            this.points = points;
            this.message = message;
        }
    }

    /** A promotional listing of the old store (List: promotions, consumableWeapons or blackMarket). */
    public static class Listing {
        public final String list, name;
        public final int offerId, itemId, type, amount, respectCost;

        public Listing(String list, int offerId, int itemId, int type, String name, int amount, int respectCost) {
            this.list = list;
            this.offerId = offerId;
            this.itemId = itemId;
            this.type = type;
            this.name = name;
            this.amount = amount;
            this.respectCost = respectCost;
        }
    }

    /** The godfather store, in the order shown (categories in order of first use). */
    public final List<GfOffer> gfOffers = new ArrayList<>(defaultGfOffers());
    /** The old store's League offer (kind 10): it opens CreateArmy, which pays it through createArmy.aspx. */
    public final GfOffer createArmyOffer = new GfOffer("createArmy", 10, 4, "Leagues", createArmyCost, 0, "Create your own League");
    public final List<Listing> listings = new ArrayList<>(List.of(
            new Listing("promotions", 31, 501, 4, "Lucky Scarf", 2, 6),
            new Listing("consumableWeapons", 32, 502, 4, "Flare", 1, 3)));
    /** In-app products {productId, heading, description, points}; productId -100 is the video ad. */
    public final List<String[]> products = new ArrayList<>(List.of(
            new String[] {"rp_50", "50 Respect Points", "A handful of respect", "50"},
            new String[] {"rp_120", "120 Respect Points", "Best value", "120"},
            new String[] {"-100", "Watch a video", "Earn respect points for a video ad", "0"}));
    /** Respect points a completed video ad gives (updateRespectPoints.aspx). */
    public int adRewardPoints = 2;
    /** Completed videos rewarded per player and day. */
    public int adRewardsPerDay = 10;
    /** The offer wall (offers.aspx): {name, description, imageKey, url}. */
    public final List<String[]> wallOffers = new ArrayList<>(List.of(
            new String[] {"Goal Rush", "Install and reach level 5", "offers/goalrush.png", "market://details?id=goal.rush"},
            new String[] {"Kick Off Quiz", "Answer ten questions", "offers/quiz.png", "market://details?id=kick.quiz"}));

    static List<GfOffer> defaultGfOffers() {
        GfOffer weapon = new GfOffer("weapon", 1, 2, "Special items", 40, 0, "The Golden Boot");
        weapon.weaponId = 101;
        weapon.weaponName = "Golden Boot";
        weapon.weaponAttack = 12;
        weapon.weaponDefence = 8;
        GfOffer drinks = new GfOffer("powerBoostAttackTwo", 174, 3, "Power-ups", 5, 2, "Two Energy Drinks");
        drinks.powerUp = "Energy Drink";
        GfOffer boots = new GfOffer("powerBoostAttackFour", 175, 3, "Power-ups", 10, 4, "Four Golden Boots");
        boots.powerUp = "Golden Boots";
        return List.of(
                new GfOffer("energy", 4, 1, "Refills", 10, 0, "Refill your energy"),
                new GfOffer("health", 5, 1, "Refills", 10, 0, "Refill your health"),
                new GfOffer("stamina", 6, 1, "Refills", 10, 0, "Refill your stamina"),
                new GfOffer("cash", 2, 1, "Refills", 20, 5000, "Get 5000 cash"),
                new GfOffer("gangsters", 3, 1, "Refills", 25, 1, "Hire one gangster"),
                weapon,
                new GfOffer("suicider", 8, 2, "Special items", 15, 1, "One suicide attacker"),
                drinks,
                boots,
                new GfOffer("changeGangName", 9, 4, "Profile", 30, 0, "Change your gang name"),
                new GfOffer("changeFriendCode", 173, 4, "Profile", 30, 0, "Change your friend code"),
                new GfOffer("profile", 1000, 4, "Profile", 0, 0, "Choose your profile"));
    }

    /** The name of an item the stores sell (a godfather offer's weapon or a listing's item); "" if none. */
    public synchronized String storeItemName(int itemId) {
        for (GfOffer o : gfOffers) {
            if (o.weaponName != null && o.weaponId == itemId) return o.weaponName;
        }
        for (Listing l : listings) {
            if (l.itemId == itemId) return l.name;
        }
        return "";
    }

    /** The store offer of a kind (availGodfatherOffer's offerId), or null. */
    public synchronized GfOffer gfOffer(int id) {
        for (GfOffer o : gfOffers) {
            if (o.id == id) return o;
        }
        return null;
    }

    // ---- fights (see Fights) ----
    /** The power-ups a fight can use: the login lists them, updatePowerUpOption picks one. */
    public final List<PowerUp> powerUps = new ArrayList<>(List.of(
            new PowerUp(1, "Golden Boots", "Adds 10 to your attack in a fight.", 10),
            new PowerUp(2, "Energy Drink", "Adds 5 to your attack in a fight.", 5)));
    /** Open bounties, oldest first. */
    public final List<Bounty> hitlist = new ArrayList<>();

    public static class PowerUp {
        public final int id;
        public final String name, description;
        public final int attack;

        public PowerUp(int id, String name, String description, int attack) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.attack = attack;
        }
    }

    /** A bounty one player paid on another: whoever knocks the target out collects it. */
    public static class Bounty {
        public final long targetId, payerId;
        public final long amount;
        public final long placed; // epoch millis

        public Bounty(long targetId, long payerId, long amount, long placed) {
            this.targetId = targetId;
            this.payerId = payerId;
            this.amount = amount;
            this.placed = placed;
        }
    }

    /** Adds a player that no device logs in as (a rival for tests and the start command). */
    public synchronized Player addPlayer(String name, int level, int attack, int defense) {
        Player p = new Player(nextGangId++, "npc-" + nextGangId, now());
        p.name = name;
        p.level = level;
        p.maxExperience = maxExperienceFor(level);
        p.attack = attack;
        p.defense = defense;
        players.put(p.deviceId, p);
        return p;
    }

    /** The footballers' market (getPlayersList.aspx), shared by every gang. */
    public final List<Squad.Footballer> market = Squad.defaultMarket();

    /** The footballer of the market with this id, or null. */
    public synchronized Squad.Footballer footballer(long id) {
        for (Squad.Footballer f : market) {
            if (f.id == id) return f;
        }
        return null;
    }

    // ---- bank, doctor, store holdings, leaderboards, accounts ----
    /** Share of a deposit the bank keeps, in percent. */
    public int depositFeePercent = 10;
    /** Doctor's price per missing health point and level. */
    public int healCostPerPoint = 10;
    /** The leaderboard boards (LeaderType values) and the periods' ends (epoch millis; 0: not begun). */
    public static final String[] BOARDS = {"Levels", "Fighters", "Jobs", "Bounty", "Bankers", "GangSize"};
    public static final long WEEK = 7L * 24 * 3600 * 1000, MONTH = 30L * 24 * 3600 * 1000;
    public long weekEnds, monthEnds;
    /** What ranks 1, 2, 3... of each weekly / monthly board earn: {respectPoints, cash} per rank. */
    public final long[][] weeklyRewards = {{50, 50000}, {25, 20000}, {10, 5000}};
    public final long[][] monthlyRewards = {{200, 200000}, {100, 80000}, {40, 20000}};
    /** E-mail addresses a password reset was sent to (forgetPassword.aspx), in order. */
    public final List<String> passwordResets = new ArrayList<>();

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

    /** The jobs and the items they need (getJobs.aspx). */
    public final JobBoard jobBoard = new JobBoard();

    /** Experience gathered by the end of {@code level}: the sum of maxExperienceFor(1..level); 0 for level 0. */
    public static int totalExperienceAt(int level) {
        return 10 * level * (level + 1) * (level + 2) / 3;
    }

    /** The catalogues and factory rules (Store); seconds between income payouts; purchases per visit. */
    public final Store store = new Store();
    public int cashInterval = 3600;
    public int maxPurchasesPerVisit = 10, transactionLimit = 10;
}
