package com.geniteam.roleplayinggame.utils;

import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.Game;
import com.geniteam.roleplayinggame.model.Inventory;
import com.geniteam.roleplayinggame.model.ItemCount;
import com.geniteam.roleplayinggame.model.LauncherPackages;
import com.geniteam.roleplayinggame.model.Quest;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.model.SyncData;

import java.util.ArrayList;
import java.util.HashMap;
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
}
