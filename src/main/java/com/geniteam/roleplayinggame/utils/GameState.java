package com.geniteam.roleplayinggame.utils;

import com.geniteam.roleplayinggame.model.Army;
import com.geniteam.roleplayinggame.model.FactoryStat;
import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.Game;
import com.geniteam.roleplayinggame.model.Gift;
import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.model.InAppProduct;
import com.geniteam.roleplayinggame.model.Inventory;
import com.geniteam.roleplayinggame.model.InventoryItem;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemCount;
import com.geniteam.roleplayinggame.model.Job;
import com.geniteam.roleplayinggame.model.LauncherPackages;
import com.geniteam.roleplayinggame.model.Listing;
import com.geniteam.roleplayinggame.model.PowerUp;
import com.geniteam.roleplayinggame.model.Property;
import com.geniteam.roleplayinggame.model.Quest;
import com.geniteam.roleplayinggame.model.SocialFriend;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.model.StatChanges;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.model.UpgradePart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The session's state: the player, the app config from the login and what the screens load.
 * The login (ResponseParser.parseLogin) and the other parsers fill it.
 */
public class GameState {
    /** The player's own gang; null before the login and after the session was closed. */
    public static Fighter player;
    public static SyncData syncData;
    /** Item counts by item id (refill packs by their type: 13 stamina, 14 health, 15 energy). */
    public static HashMap<String, ItemCount> items = new HashMap<String, ItemCount>();
    public static List<?> taskList;
    public static List<?> listing;
    public static Inventory inventory = new Inventory();
    public static int pendingReward = -1;

    // App config sent with the login.
    public static String upgradeUrl = "";
    public static LauncherPackages launcherPackages;
    public static boolean launcherFound;
    public static boolean offersEnabled;
    public static int adFrequency;
    public static int energyInterval;
    public static int healthInterval;
    public static int staminaInterval;

    /** The time-limited offers the server proposes; null when there is none. */
    public static Stage inappOffer;
    public static Game bundleOffer;
    /** The last offer reply: status and message. */
    public static String[] offerData;

    /** Unclaimed leaderboard rewards (getLeaderBoardRewards.aspx). */
    public static ArrayList<Quest> leaderboardRewards;
    public static int weeklyLeaderboardRemaining;
    public static int monthlyLeaderboardRemaining;

    /** Seconds between two income payouts (app config; 0: no payouts). */
    public static int cashInterval;
    public static int maxPurchasesPerVisit;
    public static int transactionLimit;
    public static String paymentUrl = "";
    public static String termsText = "";
    public static String downloadMessage = "";
    // Where the ads of the other games lead (AddsDialog).
    public static String vmAdUrl = "";
    public static String srAdUrl = "";
    public static String mdAdUrl = "";
    public static String gwAdUrl = "";
    public static String nawAdUrl = "";
    public static String fawAdUrl = "";
    public static String dgpAdUrl = "";
    /** Counts the ads requested from the products screen. */
    public static int adId;

    // What the screens load from the server.
    public static List<Job> jobs;
    public static List<Property> properties;
    /** Items by category ("weapons", "armor", "vehicles", "special", "animals", ...). */
    public static HashMap<String, List<Item2>> itemsByCategory;
    public static HashMap<String, List<InventoryItem>> specialItems;
    public static ArrayList<Fighter> watchList;
    public static boolean hasMoreWatchlist;
    public static boolean hasMoreWallMessages;
    public static boolean hasMoreShoutOuts;
    /** More army shout-outs wait on the server. */
    public static boolean showMoreButton;
    public static List<Army> armyData;
    public static List<Gift> gifts;
    public static List<InAppProduct> inAppProducts;
    public static Game firstTimeOffer;
    public static Stage pendingOffer;
    public static List<GodfatherOffer> godfatherOfferList;
    public static LinkedHashMap<Integer, GodfatherOffer> godfatherOffers;
    public static List<Listing> blackMarketList;
    public static ArrayList<Listing> consumableWeaponList;
    public static List<Listing> promotionList;
    public static ArrayList<PowerUp> powerUps;
    /** The power-ups the player holds, by name, as the last fight or purchase reported them. */
    public static HashMap<String, Integer> powerUpCounts = new HashMap<String, Integer>();
    public static ArrayList<SocialFriend> socialFriends;
    /** Ids (as text) of the social friends already invited. */
    public static ArrayList<String> invitedFriendIds;
    /** The quantities offered when buying weapons. */
    public static ArrayList<String> itemCountOptions;
    public static int suicidesLeft;
    /** Loaded leaderboards by period and stat (GameUtils.saveSaveList / getSavedList). */
    public static HashMap<String, LeaderboardPage> leaderboardCache;
    // Session data the screens drop when the player leaves or logs in again.
    public static HashMap<String, String> cachedData;
    public static HashMap<String, String> sessionCache;
    public static HashMap<String, String> sessionExtras;
    public static HashMap<String, String> pendingMap;
    public static List<?> pendingSaveList;
    public static List<?> pendingTaskList;

    // The weapon factory.
    public static int factoryLevel;
    public static ArrayList<FactoryStat> factoryStats;
    public static List<Item2> factoryItems;
    public static List<UpgradePart> upgradeParts;
    public static int weaponCount;
    /** How long one production takes, as the server words it. */
    public static String productionTime = "";
    /** Seconds until the running production is done; -1 or 0: none running. */
    public static int productionTimeLeft = -1;
    public static boolean requestFailed;

    /** Health the client regained since the server last heard of the player's health. */
    public static StatChanges statChanges = new StatChanges();
    /** Energy held before an energy offer was taken; -1: none held. */
    public static int savedEnergy = -1;
    public static boolean energyOfferActive;
    public static boolean healthOfferActive;
    public static boolean staminaOfferActive;
    public static boolean needsHealing;
    public static String pendingNotice;

    // Flags the sync (ApiClient) and the screens set.
    public static boolean restartRequired;
    public static boolean syncFailed;
    public static boolean gameReady;

    // The fight screens.
    public static boolean hitPerformed;
    public static boolean fightPending;
    public static boolean refreshReady;
    public static boolean actionReady;
    public static boolean tutorialFightDone;
    public static boolean tutorialFightStep;
    /** Set when the offers screen's timer thread ran. */
    public static boolean offersTimerRan;
}
