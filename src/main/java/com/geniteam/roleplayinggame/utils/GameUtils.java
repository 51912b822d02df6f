package com.geniteam.roleplayinggame.utils;

import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemCount;

import java.util.HashMap;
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
}
