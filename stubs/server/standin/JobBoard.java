// Stand-in for the game's server (not the real one): the jobs a player can do and the items they need.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The job catalogue of the stand-in game (getJobs.aspx) and the shop items the jobs name. Tests may
 * add to or clear both lists (inside {@code synchronized (game)}).
 */
public class JobBoard {
    /** Skill points a player gains with each level. */
    public static final int SKILL_POINTS_PER_LEVEL = 3;

    public final Map<Long, ShopItem> items = new LinkedHashMap<>();
    public final List<JobDef> jobs = new ArrayList<>();

    /** One item of the shop. Type: 1 weapon, 3 special (not for sale), 4 job reward, 10/11 used up by jobs. */
    public static class ShopItem {
        public final long id;
        public final String name;
        public final int type;
        public final long price;
        public final int requiredLevel;

        public ShopItem(long id, String name, int type, long price, int requiredLevel) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.price = price;
            this.requiredLevel = requiredLevel;
        }
    }

    /** One job: what it costs, pays and needs. needs: item id -> how many. */
    public static class JobDef {
        public final int id;
        public final int categoryId;
        public final String name;
        public final int cash, experience, energy, requiredLevel, requiredGangSize;
        public final Map<Long, Integer> needs = new LinkedHashMap<>();
        /** The item the job may drop (0: none) and its chance in percent. */
        public long rewardItem;
        public int rewardChance;

        public JobDef(int id, int categoryId, String name, int cash, int experience, int energy,
                int requiredLevel, int requiredGangSize) {
            this.id = id;
            this.categoryId = categoryId;
            this.name = name;
            this.cash = cash;
            this.experience = experience;
            this.energy = energy;
            this.requiredLevel = requiredLevel;
            this.requiredGangSize = requiredGangSize;
        }

        public JobDef needs(long itemId, int count) {
            needs.put(itemId, count);
            return this;
        }

        public JobDef drops(long itemId, int chance) {
            rewardItem = itemId;
            rewardChance = chance;
            return this;
        }

        /** Whether the player holds every item the job needs, as many as it needs. */
        public boolean itemsHeld(Player p) {
            for (Map.Entry<Long, Integer> need : needs.entrySet()) {
                if (p.ownedItems.getOrDefault(need.getKey(), 0) < need.getValue()) return false;
            }
            return true;
        }
    }

    public JobBoard() {
        // ids apart from the store's items (Store.items): an id is one item, with one owned count
        add(new ShopItem(21, "Football boots", 1, 100, 1));
        add(new ShopItem(22, "Training cones", 1, 40, 1));
        add(new ShopItem(23, "Lucky scarf", 3, 0, 1));
        jobs.add(new JobDef(1, 1, "Sweep the changing rooms", 50, 2, 1, 1, 1));
        jobs.add(new JobDef(2, 1, "Coach the juniors", 120, 4, 3, 1, 1).needs(22, 2));
        jobs.add(new JobDef(3, 2, "Play a friendly", 300, 8, 5, 2, 1).needs(21, 1).drops(23, 10));
        jobs.add(new JobDef(4, 2, "Charity tournament", 800, 15, 8, 3, 5));
    }

    public void add(ShopItem item) {
        items.put(item.id, item);
    }

    public JobDef job(int id) {
        for (JobDef j : jobs) {
            if (j.id == id) return j;
        }
        return null;
    }
}
