// Stand-in for the game's server (not the real one): the item and property catalogues, the factories and their endpoints.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store of the stand-in game: what can be bought (items, properties), what each factory makes and
 * costs to upgrade, and the handlers of the store's endpoints (GameServerStandIn registers them; they run
 * inside {@code synchronized (game)}). What a player owns is kept in Player (items, properties, factories).
 *
 * Rules: a property's Cost (the price of one more) is round(value * (1 + 0.1 * owned)); it is active from
 * its required level. A player's Income is BASE_INCOME plus the sum of income * count of the properties
 * owned (NetWorth: that sum alone); Upkeep the sum of upkeep * count of the items and properties owned; all
 * are recomputed whenever what he owns changes. A factory (a property of type FACTORIES) starts at level 1
 * making 1 item per order; buying all its parts (respect points) raises its level by one and resets the
 * parts; an order takes productionSeconds / level seconds; the count per order rises through the
 * factoryStats tiers.
 */
public class Store {
    /** The income a club has before its properties: it carries the starting eleven's salaries ($131) and a fair pick. */
    public static final long BASE_INCOME = 200;

    /** One item of the catalogue. factoryType: the factory kind that makes it (0: bought with cash). */
    public static class Item {
        public final long id;
        public final String name, category;
        public final int type, attack, defense, requiredLevel, factoryType;
        public final long price, upkeep;

        public Item(long id, String name, String category, int type, long price, long upkeep, int attack,
                int defense, int requiredLevel, int factoryType) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.type = type;
            this.price = price;
            this.upkeep = upkeep;
            this.attack = attack;
            this.defense = defense;
            this.requiredLevel = requiredLevel;
            this.factoryType = factoryType;
        }
    }

    /** One property of the catalogue. type: DEVELOPED, FACTORIES or UNDEVELOPED; requiredId: the lot it is built on. */
    public static class Estate {
        public final long id;
        public final String name, type;
        public final int factoryType, requiredLevel;
        public final long value, income, upkeep, requiredId;

        public Estate(long id, String name, String type, int factoryType, long value, long income, long upkeep,
                long requiredId, int requiredLevel) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.factoryType = factoryType;
            this.value = value;
            this.income = income;
            this.upkeep = upkeep;
            this.requiredId = requiredId;
            this.requiredLevel = requiredLevel;
        }

        long cost(int owned) {
            return Math.round(value * (1 + 0.1 * owned));
        }
    }

    /** A part that a factory upgrade needs: maxCount of it, for respectPrice respect points. */
    public static class Part {
        public final int id;
        public final String name;
        public final int maxCount, respectPrice;

        public Part(int id, String name, int maxCount, int respectPrice) {
            this.id = id;
            this.name = name;
            this.maxCount = maxCount;
            this.respectPrice = respectPrice;
        }
    }

    /** A count tier of the factories: items per order, and the respect points that upgrade costs. */
    public static class Tier {
        public final int count, respectPoints;

        public Tier(int count, int respectPoints) {
            this.count = count;
            this.respectPoints = respectPoints;
        }
    }

    /** One player's factory: level, items per order, the parts bought at this level, the order running. */
    public static class Factory {
        public int level = 1;
        public int weaponCount = 1;
        public final List<String> partsBought = new ArrayList<>();
        /** The item ordered, 0 when idle; the order is done at readyAt (epoch millis). */
        public long producing;
        public long readyAt;
    }

    public final Map<Long, Item> items = new LinkedHashMap<>();
    public final Map<Long, Estate> estates = new LinkedHashMap<>();
    public final List<Part> parts = new ArrayList<>();
    public final List<Tier> tiers = new ArrayList<>();
    public int productionSeconds = 7200;
    /** invalid purchases logged by logInvalidPurchase.aspx: (gangId, count, page). */
    public final List<String[]> invalidPurchases = new ArrayList<>();

    public Store() {
        add(new Item(1, "Knife", "weapons", 0, 100, 0, 2, 1, 1, 0));
        add(new Item(2, "Pistol", "weapons", 0, 300, 10, 4, 2, 1, 0));
        add(new Item(3, "Helmet", "armor", 1, 200, 0, 0, 3, 1, 0));
        add(new Item(4, "Scooter", "vehicles", 2, 500, 0, 1, 1, 1, 0));
        add(new Item(5, "Crossbow", "weapons", 0, 0, 0, 6, 3, 1, 1));
        add(new Item(6, "Cannon", "weapons", 0, 0, 0, 9, 4, 1, 1));
        add(new Estate(11, "Empty Lot", "UNDEVELOPED", 0, 200, 0, 0, 0, 1));
        add(new Estate(12, "Shop", "DEVELOPED", 0, 400, 30, 0, 11, 1));
        add(new Estate(13, "Kiosk", "UNDEVELOPED", 0, 100, 10, 0, 0, 1));
        add(new Estate(14, "Weapon Depot", "FACTORIES", 1, 1000, 0, 0, 0, 1));
        parts.add(new Part(1, "Anvil", 1, 4));
        parts.add(new Part(2, "Forge", 2, 6));
        tiers.add(new Tier(1, 0));
        tiers.add(new Tier(2, 5));
        tiers.add(new Tier(4, 10));
    }

    public void add(Item item) {
        items.put(item.id, item);
    }

    public void add(Estate estate) {
        estates.put(estate.id, estate);
    }

    // ---- rules ----

    static int owned(Map<Long, Integer> counts, long id) {
        return counts.getOrDefault(id, 0);
    }

    /** Recomputes the player's income and upkeep from what he owns. */
    void recompute(Player g) {
        long income = 0, upkeep = 0;
        for (Map.Entry<Long, Integer> e : g.properties.entrySet()) {
            Estate s = estates.get(e.getKey());
            if (s == null) continue;
            income += s.income * e.getValue();
            upkeep += s.upkeep * e.getValue();
        }
        for (Map.Entry<Long, Integer> e : g.ownedItems.entrySet()) {
            Item i = items.get(e.getKey());
            if (i != null) upkeep += i.upkeep * e.getValue();
        }
        g.netWorth = income;
        g.income = BASE_INCOME + income;
        g.upkeep = upkeep;
    }

    Factory factory(Player g, Map<String, String> p) {
        long id = id(p, "propertyid");
        Estate s = estates.get(id);
        if (s == null || !s.type.equals("FACTORIES")) throw new GameServerStandIn.Failure("Unknown factory");
        if (owned(g.properties, id) == 0) throw new GameServerStandIn.Failure("You do not own this factory");
        return g.factories.computeIfAbsent(id, k -> new Factory());
    }

    static long id(Map<String, String> p, String name) {
        try {
            return (long) Double.parseDouble(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            throw new GameServerStandIn.Failure("Bad number for " + name);
        }
    }

    /** "2 hours", "30 minutes" or "45 seconds". */
    static String duration(int seconds) {
        if (seconds % 3600 == 0) return seconds / 3600 + (seconds == 3600 ? " hour" : " hours");
        if (seconds % 60 == 0) return seconds / 60 + " minutes";
        return seconds + " seconds";
    }

    static void item(StringBuilder x, Item i, int owned, int state) {
        x.append("<Item>");
        GameServerStandIn.tag(x, "Id", i.id);
        GameServerStandIn.tag(x, "Name", i.name);
        GameServerStandIn.tag(x, "Category", i.category);
        GameServerStandIn.tag(x, "Type", i.type);
        GameServerStandIn.tag(x, "Count", owned);
        GameServerStandIn.tag(x, "OwnedCount", owned);
        GameServerStandIn.tag(x, "Price", i.price);
        GameServerStandIn.tag(x, "Upkeep", i.upkeep);
        GameServerStandIn.tag(x, "Attack", i.attack);
        GameServerStandIn.tag(x, "Defense", i.defense);
        GameServerStandIn.tag(x, "RequiredLevel", i.requiredLevel);
        GameServerStandIn.tag(x, "State", state);
        x.append("</Item>");
    }

    // ---- endpoints ----

    String weapons(Player g) {
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Items>");
        for (Item i : items.values()) {
            if (i.factoryType == 0 || owned(g.ownedItems, i.id) > 0) item(x, i, owned(g.ownedItems, i.id), 0);
        }
        return x.append("</Items></GangWar>").toString();
    }

    String propertyInfo(Player g) {
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Properties>");
        for (Estate s : estates.values()) {
            int count = owned(g.properties, s.id);
            x.append("<Property>");
            GameServerStandIn.tag(x, "Id", s.id);
            GameServerStandIn.tag(x, "Name", s.name);
            GameServerStandIn.tag(x, "Type", s.type);
            GameServerStandIn.tag(x, "FactoryType", s.factoryType);
            GameServerStandIn.tag(x, "Cost", s.cost(count));
            GameServerStandIn.tag(x, "Value", s.value);
            GameServerStandIn.tag(x, "Income", s.income);
            GameServerStandIn.tag(x, "Upkeep", s.upkeep);
            GameServerStandIn.tag(x, "Count", count);
            GameServerStandIn.tag(x, "RequiredId", s.requiredId);
            Estate lot = estates.get(s.requiredId);
            GameServerStandIn.tag(x, "BuiltOn", lot == null ? "" : lot.name);
            GameServerStandIn.tag(x, "Active", g.level >= s.requiredLevel);
            x.append("</Property>");
        }
        return x.append("</Properties></GangWar>").toString();
    }

    String logInvalidPurchase(Player g, Map<String, String> p) {
        invalidPurchases.add(new String[] {String.valueOf(g.gangId), p.getOrDefault("weaponCount", ""),
            p.getOrDefault("page", "")});
        return "<GangWar><Status>success</Status></GangWar>";
    }

    String upgradeTools(Player g, Map<String, String> p) {
        Factory f = factory(g, p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Parts>");
        for (Part part : parts) {
            boolean bought = f.partsBought.contains(part.name);
            x.append("<Part>");
            GameServerStandIn.tag(x, "Id", part.id);
            GameServerStandIn.tag(x, "Name", part.name);
            GameServerStandIn.tag(x, "Cost", part.respectPrice);
            GameServerStandIn.tag(x, "RespectPrice", part.respectPrice);
            GameServerStandIn.tag(x, "Count", bought ? part.maxCount : 0);
            GameServerStandIn.tag(x, "MaxCount", part.maxCount);
            GameServerStandIn.tag(x, "PartStatus", bought ? 1 : 0);
            x.append("</Part>");
        }
        return x.append("</Parts></GangWar>").toString();
    }

    /** Buys each part sent as "<name>count" with its full count; all parts bought: the factory levels up. */
    String buyTools(Player g, Map<String, String> p) {
        Factory f = factory(g, p);
        if (f.producing != 0) return GameServerStandIn.refused("The factory is producing");
        List<Part> buying = new ArrayList<>();
        int price = 0;
        for (Part part : parts) {
            String sent = p.get(part.name + "count");
            if (sent == null || f.partsBought.contains(part.name)) continue;
            if (id(p, part.name + "count") >= part.maxCount) {
                buying.add(part);
                price += part.respectPrice;
            }
        }
        if (buying.isEmpty()) return GameServerStandIn.refused("No parts to buy");
        if (g.respectPoints < price) return GameServerStandIn.refused("Not enough respect points");
        g.respectPoints -= price;
        for (Part part : buying) f.partsBought.add(part.name);
        if (f.partsBought.size() == parts.size()) {
            f.level++;
            f.partsBought.clear();
        }
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        GameServerStandIn.tag(x, "FactoryLevel", f.level);
        GameServerStandIn.tag(x, "RespectPoints", g.respectPoints);
        return x.append("</GangWar>").toString();
    }

    String factoryWeapons(Player g, Map<String, String> p, long now) {
        Factory f = factory(g, p);
        int factoryType = estates.get(id(p, "propertyid")).factoryType;
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        GameServerStandIn.tag(x, "WeaponCount", f.weaponCount);
        GameServerStandIn.tag(x, "ProductionTime", duration(productionSeconds / f.level));
        GameServerStandIn.tag(x, "FactoryLevel", f.level);
        long left = f.producing == 0 ? -1 : Math.max(0, (f.readyAt - now + 999) / 1000);
        GameServerStandIn.tag(x, "ProductionTimeLeft", left);
        x.append("<Items><Item><Id>-1</Id><Name>Factory tools</Name><State>0</State></Item>");
        for (Item i : items.values()) {
            if (i.factoryType != factoryType) continue;
            item(x, i, owned(g.ownedItems, i.id), f.producing != i.id ? 0 : left > 0 ? 1 : 2);
        }
        x.append("</Items>");
        for (Tier t : tiers) {
            x.append("<FactoryStat>");
            GameServerStandIn.tag(x, "Count", t.count);
            GameServerStandIn.tag(x, "RespectPoints", t.respectPoints);
            x.append("</FactoryStat>");
        }
        return x.append("</GangWar>").toString();
    }

    String produce(Player g, Map<String, String> p, long now) {
        Factory f = factory(g, p);
        Item i = items.get(id(p, "itemid"));
        if (i == null || i.factoryType != estates.get(id(p, "propertyid")).factoryType) {
            return GameServerStandIn.refused("This factory does not make that item");
        }
        if (f.producing != 0) return GameServerStandIn.refused("The factory is already producing");
        f.producing = i.id;
        f.readyAt = now + productionSeconds / f.level * 1000L;
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        GameServerStandIn.tag(x, "ProductionTimeLeft", productionSeconds / f.level);
        return x.append("</GangWar>").toString();
    }

    /** Raises the factory to the next count tier for that tier's respect points. */
    String updateCount(Player g, Map<String, String> p) {
        Factory f = factory(g, p);
        if (f.producing != 0) return GameServerStandIn.refused("The factory is producing");
        Tier next = null;
        for (Tier t : tiers) {
            if (t.count > f.weaponCount) {
                next = t;
                break;
            }
        }
        if (next == null) return GameServerStandIn.refused("The factory makes its most already");
        if (g.respectPoints < next.respectPoints) return GameServerStandIn.refused("Not enough respect points");
        g.respectPoints -= next.respectPoints;
        f.weaponCount = next.count;
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        GameServerStandIn.tag(x, "WeaponCount", f.weaponCount);
        GameServerStandIn.tag(x, "RespectPoints", g.respectPoints);
        return x.append("</GangWar>").toString();
    }

    /**
     * The store's part of sw_syncRequest.aspx: items ("id:change,..." owned counts; the collection of a
     * factory order comes as syncType 1 with propertyId and itemId, its items as a change),
     * transactions ("propertyId:quantity:unitPrice:owned,...", cash moves by -quantity * unitPrice) and
     * properties ("propertyId:count,...", a paid bundle's property rewards: the counts are set).
     * Checks everything first; a bad entry fails the whole sync before anything is stored.
     */
    void sync(Player g, Map<String, String> p, long now) {
        Map<Long, Integer> items = new LinkedHashMap<>(g.ownedItems);
        Map<Long, Integer> properties = new LinkedHashMap<>(g.properties);
        long cash = 0;
        for (String entry : list(p.get("items"))) {
            String[] f = entry.split(":");
            long id = number(f, 0);
            int count = owned(items, id) + (int) number(f, 1);
            if (count < 0) throw new GameServerStandIn.Failure("Not enough of item " + id);
            items.put(id, count);
        }
        for (String entry : list(p.get("transactions"))) {
            String[] f = entry.split(":");
            long id = number(f, 0);
            if (!estates.containsKey(id)) throw new GameServerStandIn.Failure("Unknown property " + id);
            int count = owned(properties, id) + (int) number(f, 1);
            if (count < 0) throw new GameServerStandIn.Failure("Not enough " + estates.get(id).name);
            properties.put(id, count);
            cash -= Math.round(number(f, 1) * decimal(f, 2));
        }
        for (String entry : list(p.get("properties"))) { // a paid bundle's property rewards: counts set
            String[] f = entry.split(":");
            long id = number(f, 0);
            if (!estates.containsKey(id)) throw new GameServerStandIn.Failure("Unknown property " + id);
            properties.put(id, (int) number(f, 1));
        }
        Factory collected = null;
        if ("1".equals(p.get("syncType"))) {
            collected = factory(g, p.containsKey("propertyid") ? p : Map.of("propertyid", p.getOrDefault("propertyId", "")));
            if (collected.producing == 0 || collected.readyAt > now) {
                throw new GameServerStandIn.Failure("Nothing to collect");
            }
        }
        g.ownedItems.putAll(items);
        g.properties.putAll(properties);
        g.cash += cash;
        if (collected != null) collected.producing = 0;
        recompute(g);
    }

    private static List<String> list(String value) {
        List<String> out = new ArrayList<>();
        if (value == null) return out;
        for (String s : value.split(",")) {
            if (!s.isBlank()) out.add(s.trim());
        }
        return out;
    }

    private static long number(String[] fields, int i) {
        return (long) decimal(fields, i);
    }

    private static double decimal(String[] fields, int i) {
        try {
            return Double.parseDouble(fields[i]);
        } catch (RuntimeException e) {
            throw new GameServerStandIn.Failure("Bad entry " + String.join(":", fields));
        }
    }
}
