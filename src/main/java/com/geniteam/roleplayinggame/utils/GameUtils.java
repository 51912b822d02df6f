package com.geniteam.roleplayinggame.utils;

import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemCount;
import com.geniteam.roleplayinggame.model.ItemRecord;
import com.geniteam.roleplayinggame.model.JobReward;
import com.geniteam.roleplayinggame.model.Listing;
import com.geniteam.roleplayinggame.model.Quest;
import com.geniteam.roleplayinggame.model.SyncData;
import com.zenlenix.soccer.storage.SaveManager;
import com.zenlenix.soccer.support.Globals;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Game rules and formatting shared by the screens.
 */
public class GameUtils {

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on; negative counts as 0. */
    public static String formatDuration(long seconds) {
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** Seconds as "(d days h:mm:ss)" for the leaderboard countdowns. */
    public static String formatBracketedTime(long seconds) {
        long s = Math.max(0, seconds);
        return "(" + (s / 86400) + " days " + formatDuration(s % 86400) + ")";
    }

    /** Adds quantity to the count held of an item and returns the new count. */
    public static ItemCount updateItemCount(long itemId, int quantity) {
        if (GameState.items == null) {
            GameState.items = new HashMap<String, ItemCount>();
        }
        String key = String.valueOf(itemId);
        ItemCount held = GameState.items.get(key);
        if (held == null) {
            held = new ItemCount(itemId, 0);
            GameState.items.put(key, held);
        }
        held.setCount(held.getCount() + quantity);
        return held;
    }

    /** Adds a refill pack to the stock of its type. */
    public static ItemCount addToStock(Item2 pack) {
        return updateItemCount(pack.getType(), pack.getQuantity());
    }

    public static void addItemToInventory(Item2 item, int count) {
        updateItemCount(item.getId(), count);
    }

    /** No stat of the player and no cash goes below zero. */
    public static void clampStatsNonNegative() {
        Fighter p = GameState.player;
        if (p == null) {
            return;
        }
        p.setEnergy(Math.max(0, p.getEnergy()));
        p.setHealth(Math.max(0, p.getHealth()));
        p.setStamina(Math.max(0, p.getStamina()));
        p.setCash(Math.max(0, p.getCash()));
    }

    /** Keys of the refill packs in GameState.items. */
    static final String STAMINA_PACK = "13";
    static final String HEALTH_PACK = "14";
    static final String ENERGY_PACK = "15";

    /** The player whose countdowns the clock runs, and the time they were last brought up to. */
    private static Fighter clockOwner;
    private static long clockMillis;

    /**
     * Brings the player's four countdowns up to the clock. Each whole second that passed counts
     * down the time to the next income payout and, for each of energy, health and stamina below
     * its max, the time to its next point. A payout adds income minus upkeep to the cash (and to
     * the cash the next sync reports); a point due adds one and starts the next interval. Health
     * points regained are added to GameState.statChanges for the server. A countdown whose
     * interval is not configured (0) stops at 0. A newly loaded player starts the clock, its full
     * stats' countdowns (0 from the server) at a full interval, as countDown leaves them.
     */
    public static synchronized void updateTimers() {
        Fighter p = GameState.player;
        long now = System.currentTimeMillis();
        if (p == null) {
            clockOwner = null;
            return;
        }
        if (p != clockOwner || now < clockMillis) {
            clockOwner = p;
            clockMillis = now;
            if (p.getEnergy() >= p.getMaxEnergy()) {
                p.setEnergyTime(Math.max(0, GameState.energyInterval));
            }
            if (p.getHealth() >= p.getMaxHealth()) {
                p.setHealthTime(Math.max(0, GameState.healthInterval));
            }
            if (p.getStamina() >= p.getMaxStamina()) {
                p.setStaminaTime(Math.max(0, GameState.staminaInterval));
            }
            return;
        }
        long elapsed = (now - clockMillis) / 1000;
        if (elapsed <= 0) {
            return;
        }
        clockMillis += elapsed * 1000;
        int seconds = (int) Math.min(elapsed, Integer.MAX_VALUE / 2);

        int payouts = countDown(p.getCashTime(), seconds, GameState.cashInterval, Integer.MAX_VALUE);
        p.setCashTime(nextTime);
        if (payouts > 0) {
            double earned = payouts * (p.getIncome() - p.getUpkeep());
            p.setCash(Math.max(0, p.getCash() + earned));
            if (GameState.syncData != null) {
                GameState.syncData.setCash(GameState.syncData.getCash() + earned);
            }
        }
        int points = countDown(p.getEnergyTime(), seconds, GameState.energyInterval, p.getMaxEnergy() - p.getEnergy());
        p.setEnergy(p.getEnergy() + points);
        p.setEnergyTime(nextTime);
        points = countDown(p.getHealthTime(), seconds, GameState.healthInterval, p.getMaxHealth() - p.getHealth());
        p.setHealth(p.getHealth() + points);
        p.setHealthTime(nextTime);
        if (points > 0 && GameState.statChanges != null) {
            GameState.statChanges.setHealthDelta(GameState.statChanges.getHealthDelta() + points);
        }
        points = countDown(p.getStaminaTime(), seconds, GameState.staminaInterval, p.getMaxStamina() - p.getStamina());
        p.setStamina(p.getStamina() + points);
        p.setStaminaTime(nextTime);
    }

    /** The countdown left by the last countDown call (guarded by the class lock). */
    private static int nextTime;

    /**
     * Runs one countdown for some seconds; returns how many times it ran out (at most missing,
     * the points still missing to the max) and leaves the new time in nextTime. A countdown with
     * nothing missing rests at a full interval.
     */
    private static int countDown(int time, int seconds, int interval, int missing) {
        if (missing <= 0) {
            nextTime = Math.max(0, interval);
            return 0;
        }
        int left = time - seconds;
        int due = 0;
        while (left <= 0 && due < missing) {
            if (interval <= 0) {
                left = 0;
                break;
            }
            due++;
            left += interval;
        }
        if (due >= missing) {
            left = interval;
        }
        nextTime = Math.max(0, left);
        return due;
    }

    static synchronized int timeLeft(int kind) {
        Fighter p = GameState.player;
        if (p == null) {
            return 0;
        }
        switch (kind) {
        case Countdown.CASH:
            return p.getCashTime();
        case Countdown.ENERGY:
            return p.getEnergyTime();
        case Countdown.HEALTH:
            return p.getHealthTime();
        default:
            return p.getStaminaTime();
        }
    }

    static synchronized void setTimeLeft(int kind, int seconds) {
        Fighter p = GameState.player;
        if (p == null) {
            return;
        }
        switch (kind) {
        case Countdown.CASH:
            p.setCashTime(seconds);
            break;
        case Countdown.ENERGY:
            p.setEnergyTime(seconds);
            break;
        case Countdown.HEALTH:
            p.setHealthTime(seconds);
            break;
        default:
            p.setStaminaTime(seconds);
            break;
        }
    }

    /**
     * The countdown texts of the top bar, in the order cash, energy, health, stamina: the time to
     * the next payout and to each stat's next point ("" for a stat at its max).
     */
    public static String[] getTimerLabels() {
        updateTimers();
        Fighter p = loadedPlayer();
        synchronized (GameUtils.class) {
            return new String[] {
                    formatDuration(p.getCashTime()),
                    p.getEnergy() < p.getMaxEnergy() ? formatDuration(p.getEnergyTime()) : "",
                    p.getHealth() < p.getMaxHealth() ? formatDuration(p.getHealthTime()) : "",
                    p.getStamina() < p.getMaxStamina() ? formatDuration(p.getStaminaTime()) : "" };
        }
    }

    /** The player's energy, health and stamina now, in that order. */
    public static int[] getStatValues() {
        updateTimers();
        Fighter p = loadedPlayer();
        synchronized (GameUtils.class) {
            return new int[] { p.getEnergy(), p.getHealth(), p.getStamina() };
        }
    }

    private static Fighter loadedPlayer() {
        Fighter p = GameState.player;
        if (p == null) {
            throw new IllegalStateException("no player loaded");
        }
        return p;
    }

    /** An amount of money as shown in the game: "$1,234,567" (cents dropped), "-$50" below zero. */
    public static String formatCurrency(double amount) {
        long whole = (long) amount;
        String digits = NumberFormat.getIntegerInstance(Locale.US).format(Math.abs(whole));
        return (whole < 0 ? "-$" : "$") + digits;
    }

    /** Seconds in words, to the two largest units: "3 days 4 hours", "5 hours 12 minutes", "1 minute". */
    public static String describeDuration(int seconds) {
        long s = Math.max(0, seconds);
        long days = s / 86400;
        long hours = (s / 3600) % 24;
        long minutes = (s / 60) % 60;
        if (days > 0) {
            return unit(days, "day") + (hours > 0 ? " " + unit(hours, "hour") : "");
        }
        if (hours > 0) {
            return unit(hours, "hour") + (minutes > 0 ? " " + unit(minutes, "minute") : "");
        }
        return unit(minutes, "minute");
    }

    private static String unit(long count, String name) {
        return count + " " + name + (count == 1 ? "" : "s");
    }

    /**
     * A date of the server ("yyyy-MM-dd HH:mm:ss", or with a 'T' between date and time) as
     * "MMM d, yyyy"; a text in another form is shown as it is.
     */
    public static String formatDate(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        String text = serverDate.trim().replace('T', ' ');
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
            return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
        } catch (ParseException e) {
            return serverDate;
        }
    }

    /**
     * Keeps what changed on the player where it is not lost: the current energy, health, stamina
     * and income go into the pending sync record (GameState.syncData), which is written to the
     * device (SaveManager) while the dashboard is open. Nothing is kept after the session closed.
     */
    public static void saveState() {
        updateTimers();
        Fighter p = GameState.player;
        SyncData data = GameState.syncData;
        if (p == null || data == null) {
            return;
        }
        data.setEnergy(p.getEnergy());
        data.setHealth(p.getHealth());
        data.setStamina(p.getStamina());
        data.setIncome(p.getIncome());
        data.setAvailableIncome(p.getAvailableIncome());
        if (Globals.dashBoardScreen != null) {
            SaveManager.save(Globals.dashBoardScreen, data);
        }
    }

    /**
     * Uses one refill pack of GameState.items ("13" stamina, "14" health, "15" energy): the stat
     * goes to its max and the player holds one pack less; the next sync reports both. Does nothing
     * when no pack is left.
     */
    public static void useStockForStatOne(ItemCount pack) {
        Fighter p = GameState.player;
        if (pack == null || pack.getCount() <= 0 || p == null) {
            return;
        }
        updateTimers();
        String kind = packKind(pack);
        if (STAMINA_PACK.equals(kind)) {
            p.setStamina(p.getMaxStamina());
        } else if (HEALTH_PACK.equals(kind)) {
            p.setHealth(p.getMaxHealth());
        } else if (ENERGY_PACK.equals(kind)) {
            p.setEnergy(p.getMaxEnergy());
        } else {
            throw new IllegalArgumentException("not a refill pack: " + pack.getItemId());
        }
        pack.setCount(pack.getCount() - 1);
        SyncData data = GameState.syncData;
        if (data != null) {
            ItemRecord used = new ItemRecord();
            used.setItemId(pack.getItemId());
            used.setAmount(-1);
            data.addItem(used);
            data.setEnergy(p.getEnergy());
            data.setHealth(p.getHealth());
            data.setStamina(p.getStamina());
        }
    }

    /** The key the pack is held under in GameState.items, or its item id as text. */
    private static String packKind(ItemCount pack) {
        if (GameState.items != null) {
            for (String key : new String[] { STAMINA_PACK, HEALTH_PACK, ENERGY_PACK }) {
                if (GameState.items.get(key) == pack) {
                    return key;
                }
            }
        }
        return String.valueOf(pack.getItemId());
    }

    /**
     * How many actions (jobs, purchases) a player takes between two ads: 10 at level 1, one more
     * every 5 levels, at most 20.
     */
    public static int getLevelCap(int level) {
        return Math.min(20, 10 + Math.max(0, level - 1) / 5);
    }

    /**
     * The experience a gang has gathered in total by the end of the level (when it reaches the
     * next one): level n spans 10 * n * (n + 1) (the server's MaxExperience), so level 1 ends at
     * 20, level 2 at 80, level 3 at 200; 0 before level 1.
     */
    public static long totalCost(int level) {
        long n = Math.max(0, level);
        return 10L * n * (n + 1) * (n + 2) / 3;
    }

    /**
     * Gives the player the weapon a job dropped: one more of it is held, and the item of the
     * shop's lists (GameState.itemsByCategory) is returned; a weapon the lists do not hold is
     * returned with the reward's id and name.
     */
    public static Item2 restoreSave(JobReward reward) {
        updateItemCount(reward.getItemId(), 1);
        if (GameState.itemsByCategory != null) {
            for (List<Item2> category : GameState.itemsByCategory.values()) {
                if (category == null) {
                    continue;
                }
                for (Item2 item : category) {
                    if (item.getId() == reward.getItemId()) {
                        item.changeOwnedCount(1);
                        return item;
                    }
                }
            }
        }
        Item2 weapon = new Item2();
        weapon.setId(reward.getItemId());
        weapon.setName(reward.getWeaponName());
        weapon.setOwnedCount(1);
        return weapon;
    }

    /** The code of a "2co" purchase id: what follows the "2co" marker and its separators. */
    public static String stripPrefix(String purchaseId) {
        if (purchaseId == null) {
            return "";
        }
        int at = purchaseId.toLowerCase(Locale.US).indexOf("2co");
        String code = at < 0 ? purchaseId : purchaseId.substring(at + 3);
        int start = 0;
        while (start < code.length() && "_-.:/ ".indexOf(code.charAt(start)) >= 0) {
            start++;
        }
        return code.substring(start);
    }

    /** The listings with each item once (the first offer of an item is kept), in their order. */
    public static List<Listing> removeDuplicateListings(ArrayList<Listing> listings) {
        List<Listing> unique = new ArrayList<Listing>();
        HashSet<Integer> seen = new HashSet<Integer>();
        for (Listing listing : listings) {
            if (seen.add(listing.getItemId())) {
                unique.add(listing);
            }
        }
        return unique;
    }

    /** A gang name: 1 to 20 letters or digits. */
    public static boolean isValidDisplayName(String name) {
        if (name == null || name.length() < 1 || name.length() > 20) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** A password: 6 to 20 characters, none of them blank. */
    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static String boardKey(String period, String statType) {
        return period + "/" + statType;
    }

    /** Keeps a loaded leaderboard for its period and stat (GameState.leaderboardCache). */
    public static void saveSaveList(LeaderboardPage page, String period, String statType) {
        synchronized (GameState.class) {
            if (GameState.leaderboardCache == null) {
                GameState.leaderboardCache = new HashMap<String, LeaderboardPage>();
            }
            GameState.leaderboardCache.put(boardKey(period, statType), page);
        }
    }

    /** The gangs of a kept leaderboard, or null when that board was not loaded yet. */
    public static List<Fighter> getSavedList(String period, String statType) {
        LeaderboardPage page = savedPage(period, statType);
        return page == null ? null : page.getFighters();
    }

    /** The rank rewards of a kept leaderboard, or null when that board was not loaded yet. */
    public static List<Quest> getSavedTasks(String period, String statType) {
        LeaderboardPage page = savedPage(period, statType);
        return page == null ? null : page.getRewards();
    }

    private static LeaderboardPage savedPage(String period, String statType) {
        synchronized (GameState.class) {
            return GameState.leaderboardCache == null ? null
                    : GameState.leaderboardCache.get(boardKey(period, statType));
        }
    }
}
