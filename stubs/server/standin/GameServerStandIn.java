// Stand-in for the game's server (not the real one): a loopback HTTP server answering the client's endpoints from one in-memory Game.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The protocol's reference (keep in step with the client's ServerApi/ResponseParser).
 *
 * Transport: {@code POST http://127.0.0.1:<port>/client/<endpoint>}, body form-encoded (UTF-8); GET with a
 * query string works too. Unknown endpoint: HTTP 404. Every other reply is HTTP 200, {@code text/xml;
 * charset=UTF-8}, with all text XML-escaped, and is either a failure {@code <Exception>message</Exception>}
 * or a success rooted {@code <GangWar>} that starts with {@code <Status>success</Status>} (login may say
 * upgrade). When {@code game.failure} is set, every endpoint answers {@code <Exception>failure</Exception>}.
 * A gangId that names no player: {@code <Exception>Unknown gang</Exception>}; a number that does not
 * parse: {@code <Exception>Bad number for NAME</Exception>}. Numbers may be sent as "12" or "12.0".
 *
 * login.aspx  params: imeiNumber (device id; missing -> Exception "Missing device id"), appVersion (int).
 *   appVersion < minVersion: <GangWar><Status>upgrade</Status><Config>CONFIG</Config></GangWar>
 *   else (creates the guest player of a new device id, loads it otherwise):
 *   <GangWar><Status>success</Status><Gang>PLAYER</Gang><Config>CONFIG</Config>ITEMCOUNT*</GangWar>
 *   ITEMCOUNT = <ItemCount><ItemId>id</ItemId><Count>n</Count></ItemCount>, one per item the player holds
 *     (the refill packs are items 13 stamina, 14 health, 15 energy).
 *   PLAYER = <GangId> <Name> <FriendCode> <Level> <Experience> <MaxExperience> <TotalExperience> <Cash>
 *     <BankBalance> <Income> <Upkeep> <NetWorth> <RespectPoints> <Energy> <MaxEnergy> <EnergyTime> <Health>
 *     <MaxHealth> <HealthTime> <Stamina> <MaxStamina> <StaminaTime> <Attack> <Defense> <SkillPoints>
 *     <GangSize> <FightsWon> <FightsLost> <JobCount>
 *     <Tutorial>true|false</Tutorial>, in this order; numbers are plain whole decimals; XxxTime = seconds
 *     until the stat's next regenerated point (0 when full). New player: name "Guest<gangId>", friend code
 *     "FC" + gang id in base 36 padded to 4 (FC0001), level 1, experience 0, MaxExperience (the
 *     experience this level spans) = 10 * level * (level + 1), TotalExperience = the spans of the levels
 *     passed (10 * (level-1) * level * (level+1) / 3) + Experience, cash 500, bank 0, respect 10, energy 10/10, health 100/100, stamina 3/3,
 *     attack 5, defense 5, skill points 0, gang size 1, fights 0/0, tutorial true.
 *   CONFIG = <UpgradeUrl>u</UpgradeUrl> <LauncherPackages><Package>p</Package>...</LauncherPackages>
 *     <OffersEnabled>true|false</OffersEnabled> <AdFrequency>n</AdFrequency> <EnergyInterval>s</EnergyInterval>
 *     <HealthInterval>s</HealthInterval> <StaminaInterval>s</StaminaInterval> [INAPP] [BUNDLE]
 *
 * getPreferBundleOffer.aspx  params: gangId, screenBundle (accepted, not used yet).
 *   <GangWar><Status>success</Status>[INAPP][BUNDLE]</GangWar>
 *   INAPP  = <InappOffer><Id>1</Id><Title>t</Title><Price>p</Price><RemainingTime>s</RemainingTime></InappOffer>
 *   BUNDLE = <BundleOffer><Id>2</Id><Title>t</Title><Price>p</Price><RemainingTime>s</RemainingTime>
 *            <Items><Item><Id>n</Id><Name>x</Name><Quantity>q</Quantity><RemainingTime>s</RemainingTime></Item>...</Items>
 *            </BundleOffer>
 *   An offer is sent only while it runs (its end time is set and not past); RemainingTime in whole seconds.
 *
 * gw_loggame.aspx  params: gangId (may be empty or 0), PackageName. Records the pair in game.loggedPackages.
 *   <GangWar><Status>success</Status></GangWar>
 *
 * sw_syncRequest.aspx  params: gangId, imeiNumber and what SyncData.toParams() sends: changes cash (added;
 *   cash never goes below 0) and experienceEarned (added to Experience; each time Experience reaches
 *   MaxExperience the player goes up a level, keeps the rest and gains JobBoard.SKILL_POINTS_PER_LEVEL (3)
 *   skill points); absolute values bankBalance, energy, health, stamina, experience, level, maxExperience,
 *   skillPoints, respectPoints, jobCount, income, upkeep, netWorth, tutorial (true/false); lists
 *   items = "itemId:change,..." (items gained, bought or used), owned = "itemId:count,..." (the count now
 *   held; applied after items), jobs = "jobId:times:cash:energy:experience,..." (times added to the job's
 *   mastery). Other names (funds, cashEarned, energyLeft, prize, ...) are accepted and not stored.
 *   Stores each one given, the changes first; a stat that drops below its max from full starts its
 *   regeneration then; a level sent without maxExperience sets MaxExperience by the rule above.
 *   <GangWar><Status>success</Status><Restart>false</Restart><SkillPoints>n</SkillPoints></GangWar>
 *
 * getJobs.aspx  params: gangId. Every job of game.jobBoard, in order:
 *   <GangWar><Status>success</Status><Jobs><Job><Id> <CategoryId> <Name> <CashReward> <ExperienceReward>
 *   <EnergyCost> <RequiredLevel> <RequiredGangSize> <MasteryLevel>(times the player did it)
 *   <Completed>(the player holds every item it needs) <Item><Id> <Name> <Type> <Count>(needed)
 *   <OwnedCount> <Price> <RequiredLevel> <ImageUrl></Item>... [<Reward><Chance> <ItemId> <WeaponName>
 *   <IconKey></Reward>]</Job>...</Jobs></GangWar>
 *
 * consumeSkillPoints.aspx  params: gangId, attack, defense, maxEnergy, maxHealth, maxStamina: the points
 *   spent on each (stamina costs 2 a point; a health point adds 10 to MaxHealth, the others 1).
 *   <GangWar><Status>success</Status><SkillPoints>left</SkillPoints></GangWar>; nothing spent or more
 *   than the player has -> <GangWar><Status>failure</Status><Message>why</Message></GangWar>, nothing changes.
 *
 * getLeaderBoardRewards.aspx  params: gangId. The player's unclaimed rewards:
 *   <GangWar><Status>success</Status><Rewards><Reward><Period>WEEKLY|MONTHLY|ALLTIME</Period><Rank>n</Rank>
 *   <RespectPoints>n</RespectPoints><Cash>n</Cash></Reward>...</Rewards></GangWar>  (<Rewards/> when none)
 *
 * claimLeaderBoardRewards.aspx  params: gangId. Adds all unclaimed rewards to the player and clears them:
 *   <GangWar><Status>success</Status><Cash>new cash</Cash><RespectPoints>new rp</RespectPoints></GangWar>
 *   none to claim -> <Exception>No rewards to claim</Exception>
 */
public class GameServerStandIn {
    private final Game game;
    private final HttpServer server;
    private final ExecutorService threads;
    private final Map<String, Function<Map<String, String>, String>> handlers = new LinkedHashMap<>();

    /** A failure reply: {@code <Exception>message</Exception>}. */
    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    private GameServerStandIn(int port, Game game) throws IOException {
        this.game = game;
        handlers.put("login.aspx", this::login);
        handlers.put("getPreferBundleOffer.aspx", this::getPreferBundleOffer);
        handlers.put("gw_loggame.aspx", this::logGame);
        handlers.put("sw_syncRequest.aspx", this::sync);
        handlers.put("getLeaderBoardRewards.aspx", this::getLeaderBoardRewards);
        handlers.put("claimLeaderBoardRewards.aspx", this::claimLeaderBoardRewards);
        handlers.put("getJobs.aspx", this::getJobs);
        handlers.put("consumeSkillPoints.aspx", this::consumeSkillPoints);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/client/", this::handle);
        server.start();
    }

    /** Starts a server with a new Game on loopback; port 0 picks a free port. */
    public static GameServerStandIn start(int port) {
        return start(port, new Game());
    }

    /** Starts a server on loopback over the given game (e.g. one whose now() is shifted). */
    public static GameServerStandIn start(int port, Game game) {
        try {
            return new GameServerStandIn(port, game);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/client/";
    }

    public Game game() {
        return game;
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) {
        GameServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(s.baseUrl());
        // HttpServer's dispatcher thread keeps the JVM running until it is killed.
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String endpoint = ex.getRequestURI().getPath().substring("/client/".length());
            Function<Map<String, String>, String> handler = handlers.get(endpoint);
            if (handler == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> params = new HashMap<>();
            decodeForm(ex.getRequestURI().getRawQuery(), params);
            decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String reply;
            synchronized (game) {
                try {
                    if (game.failure != null) throw new Failure(game.failure);
                    reply = handler.apply(params);
                } catch (Failure f) {
                    reply = "<Exception>" + escape(f.getMessage()) + "</Exception>";
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = "<Exception>" + escape("Server error: " + e) + "</Exception>";
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** Adds the pairs of a form-encoded text (k=v&k=v) to params; later ones win. */
    static void decodeForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // a stray '%': keep the text as sent
            return s;
        }
    }

    // ---- parameter helpers ----

    /** The player named by the gangId parameter, or Exception "Unknown gang". Applies due regeneration. */
    private Player gang(Map<String, String> p) {
        Player player = null;
        try {
            String id = p.get("gangId");
            if (id != null && !id.isBlank()) player = game.player((long) Double.parseDouble(id.trim()));
        } catch (NumberFormatException e) {
            // falls through to Unknown gang
        }
        if (player == null) throw new Failure("Unknown gang");
        player.regenerate(game, game.now());
        return player;
    }

    /** The rounded number of a parameter, or null when it is missing or empty. */
    private static Long number(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isBlank()) return null;
        try {
            return Math.round(Double.parseDouble(v.trim()));
        } catch (NumberFormatException e) {
            throw new Failure("Bad number for " + name);
        }
    }

    // ---- endpoint handlers (each runs inside synchronized (game)) ----

    private String login(Map<String, String> p) {
        String deviceId = p.get("imeiNumber");
        if (deviceId == null || deviceId.isBlank()) throw new Failure("Missing device id");
        Long version = number(p, "appVersion");
        if ((version == null ? 0 : version) < game.minVersion) {
            return "<GangWar><Status>upgrade</Status><Config>" + config() + "</Config></GangWar>";
        }
        Player g = game.login(deviceId);
        long now = game.now();
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Gang>");
        tag(x, "GangId", g.gangId);
        tag(x, "Name", g.name);
        tag(x, "FriendCode", g.friendCode);
        tag(x, "Level", g.level);
        tag(x, "Experience", g.experience);
        tag(x, "MaxExperience", g.maxExperience);
        tag(x, "TotalExperience", g.totalExperience());
        tag(x, "Cash", g.cash);
        tag(x, "BankBalance", g.bankBalance);
        tag(x, "Income", g.income);
        tag(x, "Upkeep", g.upkeep);
        tag(x, "NetWorth", g.netWorth);
        tag(x, "RespectPoints", g.respectPoints);
        tag(x, "Energy", g.energy);
        tag(x, "MaxEnergy", g.maxEnergy);
        tag(x, "EnergyTime", Player.secondsToNext(g.energy, g.maxEnergy, g.energyClock, game.energyInterval, now));
        tag(x, "Health", g.health);
        tag(x, "MaxHealth", g.maxHealth);
        tag(x, "HealthTime", Player.secondsToNext(g.health, g.maxHealth, g.healthClock, game.healthInterval, now));
        tag(x, "Stamina", g.stamina);
        tag(x, "MaxStamina", g.maxStamina);
        tag(x, "StaminaTime", Player.secondsToNext(g.stamina, g.maxStamina, g.staminaClock, game.staminaInterval, now));
        tag(x, "Attack", g.attack);
        tag(x, "Defense", g.defense);
        tag(x, "SkillPoints", g.skillPoints);
        tag(x, "GangSize", g.gangSize);
        tag(x, "FightsWon", g.fightsWon);
        tag(x, "FightsLost", g.fightsLost);
        tag(x, "JobCount", g.jobCount);
        tag(x, "Tutorial", g.tutorial);
        x.append("</Gang><Config>").append(config()).append("</Config>");
        for (Map.Entry<Long, Integer> item : g.ownedItems.entrySet()) {
            x.append("<ItemCount>");
            tag(x, "ItemId", item.getKey());
            tag(x, "Count", item.getValue());
            x.append("</ItemCount>");
        }
        return x.append("</GangWar>").toString();
    }

    private String config() {
        StringBuilder x = new StringBuilder();
        tag(x, "UpgradeUrl", game.upgradeUrl);
        x.append("<LauncherPackages>");
        for (String pkg : game.launcherPackages) tag(x, "Package", pkg);
        x.append("</LauncherPackages>");
        tag(x, "OffersEnabled", game.offersEnabled);
        tag(x, "AdFrequency", game.adFrequency);
        tag(x, "EnergyInterval", game.energyInterval);
        tag(x, "HealthInterval", game.healthInterval);
        tag(x, "StaminaInterval", game.staminaInterval);
        return x.append(offers()).toString();
    }

    /** The running offers: [InappOffer][BundleOffer]. */
    private String offers() {
        StringBuilder x = new StringBuilder();
        long inapp = game.secondsLeft(game.inappOfferEnds);
        if (inapp > 0) {
            x.append("<InappOffer>");
            tag(x, "Id", 1);
            tag(x, "Title", game.inappOfferTitle);
            tag(x, "Price", game.inappOfferPrice);
            tag(x, "RemainingTime", inapp);
            x.append("</InappOffer>");
        }
        long bundle = game.secondsLeft(game.bundleOfferEnds);
        if (bundle > 0) {
            x.append("<BundleOffer>");
            tag(x, "Id", 2);
            tag(x, "Title", game.bundleOfferTitle);
            tag(x, "Price", game.bundleOfferPrice);
            tag(x, "RemainingTime", bundle);
            x.append("<Items>");
            for (Game.BundleItem item : game.bundleItems) {
                x.append("<Item>");
                tag(x, "Id", item.id);
                tag(x, "Name", item.name);
                tag(x, "Quantity", item.quantity);
                tag(x, "RemainingTime", bundle);
                x.append("</Item>");
            }
            x.append("</Items></BundleOffer>");
        }
        return x.toString();
    }

    private String getPreferBundleOffer(Map<String, String> p) {
        gang(p);
        return "<GangWar><Status>success</Status>" + offers() + "</GangWar>";
    }

    private String logGame(Map<String, String> p) {
        game.loggedPackages.add(new String[] {p.getOrDefault("gangId", ""), p.getOrDefault("PackageName", "")});
        return "<GangWar><Status>success</Status></GangWar>";
    }

    private static final String[] SYNC_NUMBERS = {"cash", "bankBalance", "energy", "health", "stamina",
        "experience", "level", "maxExperience", "skillPoints", "respectPoints", "experienceEarned", "jobCount",
        "income", "upkeep", "netWorth"};

    private String sync(Map<String, String> p) {
        Player g = gang(p); // regenerated first, so a full stat's clock is now
        for (String name : SYNC_NUMBERS) number(p, name); // a bad number fails before anything is stored
        List<long[]> items = pairs(p, "items"), owned = pairs(p, "owned"), jobs = pairs(p, "jobs");
        Long v;
        if ((v = number(p, "cash")) != null) g.cash = Math.max(0, g.cash + v);
        if ((v = number(p, "experienceEarned")) != null) g.gainExperience(v.intValue());
        if ((v = number(p, "bankBalance")) != null) g.bankBalance = v;
        if ((v = number(p, "energy")) != null) g.energy = v.intValue();
        if ((v = number(p, "health")) != null) g.health = v.intValue();
        if ((v = number(p, "stamina")) != null) g.stamina = v.intValue();
        if ((v = number(p, "experience")) != null) g.experience = v.intValue();
        if ((v = number(p, "level")) != null) {
            g.level = v.intValue();
            g.maxExperience = Game.maxExperienceFor(g.level);
        }
        if ((v = number(p, "maxExperience")) != null) g.maxExperience = v.intValue();
        if ((v = number(p, "skillPoints")) != null) g.skillPoints = v.intValue();
        if ((v = number(p, "respectPoints")) != null) g.respectPoints = v.intValue();
        if ((v = number(p, "jobCount")) != null) g.jobCount = v.intValue();
        if ((v = number(p, "income")) != null) g.income = v;
        if ((v = number(p, "upkeep")) != null) g.upkeep = v;
        if ((v = number(p, "netWorth")) != null) g.netWorth = v;
        for (long[] item : items) g.ownedItems.merge(item[0], (int) item[1], (a, b) -> Math.max(0, a + b));
        for (long[] item : owned) g.ownedItems.put(item[0], (int) Math.max(0, item[1]));
        for (long[] job : jobs) g.jobsDone.merge((int) job[0], (int) job[1], Integer::sum);
        String tutorial = p.get("tutorial");
        if (tutorial != null && !tutorial.isBlank()) {
            g.tutorial = tutorial.trim().equalsIgnoreCase("true") || tutorial.trim().equals("1");
        }
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Restart>false</Restart>");
        tag(x, "SkillPoints", g.skillPoints);
        return x.append("</GangWar>").toString();
    }

    private String getLeaderBoardRewards(Map<String, String> p) {
        Player g = gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        if (g.rewards.isEmpty()) x.append("<Rewards/>");
        else {
            x.append("<Rewards>");
            for (Player.Reward r : g.rewards) {
                x.append("<Reward>");
                tag(x, "Period", r.period);
                tag(x, "Rank", r.rank);
                tag(x, "RespectPoints", r.respectPoints);
                tag(x, "Cash", r.cash);
                x.append("</Reward>");
            }
            x.append("</Rewards>");
        }
        return x.append("</GangWar>").toString();
    }

    private String claimLeaderBoardRewards(Map<String, String> p) {
        Player g = gang(p);
        if (g.rewards.isEmpty()) throw new Failure("No rewards to claim");
        for (Player.Reward r : g.rewards) {
            g.respectPoints += r.respectPoints;
            g.cash += r.cash;
        }
        g.rewards.clear();
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "Cash", g.cash);
        tag(x, "RespectPoints", g.respectPoints);
        return x.append("</GangWar>").toString();
    }

    /** The "id:number[:...],..." list of a parameter as {id, number} pairs; Exception on a bad entry. */
    private static List<long[]> pairs(Map<String, String> p, String name) {
        List<long[]> list = new ArrayList<>();
        String v = p.get(name);
        if (v == null || v.isBlank()) return list;
        for (String entry : v.split(",")) {
            String[] parts = entry.trim().split(":");
            try {
                list.add(new long[] {Long.parseLong(parts[0].trim()), Math.round(Double.parseDouble(parts[1].trim()))});
            } catch (RuntimeException e) {
                throw new Failure("Bad entry for " + name + ": " + entry);
            }
        }
        return list;
    }

    private String getJobs(Map<String, String> p) {
        Player g = gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Jobs>");
        for (JobBoard.JobDef j : game.jobBoard.jobs) {
            x.append("<Job>");
            tag(x, "Id", j.id);
            tag(x, "CategoryId", j.categoryId);
            tag(x, "Name", j.name);
            tag(x, "CashReward", j.cash);
            tag(x, "ExperienceReward", j.experience);
            tag(x, "EnergyCost", j.energy);
            tag(x, "RequiredLevel", j.requiredLevel);
            tag(x, "RequiredGangSize", j.requiredGangSize);
            tag(x, "MasteryLevel", g.jobsDone.getOrDefault(j.id, 0));
            tag(x, "Completed", j.itemsHeld(g));
            for (Map.Entry<Long, Integer> need : j.needs.entrySet()) {
                JobBoard.ShopItem item = game.jobBoard.items.get(need.getKey());
                x.append("<Item>");
                tag(x, "Id", item.id);
                tag(x, "Name", item.name);
                tag(x, "Type", item.type);
                tag(x, "Count", need.getValue());
                tag(x, "OwnedCount", g.ownedItems.getOrDefault(item.id, 0));
                tag(x, "Price", item.price);
                tag(x, "RequiredLevel", item.requiredLevel);
                tag(x, "ImageUrl", "images/item" + item.id + ".png");
                x.append("</Item>");
            }
            if (j.rewardItem != 0) {
                x.append("<Reward>");
                tag(x, "Chance", j.rewardChance);
                tag(x, "ItemId", j.rewardItem);
                tag(x, "WeaponName", game.jobBoard.items.get(j.rewardItem).name);
                tag(x, "IconKey", "images/item" + j.rewardItem + ".png");
                x.append("</Reward>");
            }
            x.append("</Job>");
        }
        return x.append("</Jobs></GangWar>").toString();
    }

    private String consumeSkillPoints(Map<String, String> p) {
        Player g = gang(p);
        long[] points = new long[5];
        String[] names = {"attack", "defense", "maxEnergy", "maxHealth", "maxStamina"};
        for (int i = 0; i < names.length; i++) {
            Long v = number(p, names[i]);
            points[i] = v == null ? 0 : v;
            if (points[i] < 0) throw new Failure("Bad number for " + names[i]);
        }
        long cost = points[0] + points[1] + points[2] + points[3] + 2 * points[4];
        if (cost == 0 || cost > g.skillPoints) {
            return "<GangWar><Status>failure</Status><Message>" + escape(cost == 0 ? "No skill points spent"
                    : "Not enough skill points: " + cost + " needed, " + g.skillPoints + " left") + "</Message></GangWar>";
        }
        g.skillPoints -= (int) cost;
        g.attack += (int) points[0];
        g.defense += (int) points[1];
        g.maxEnergy += (int) points[2];
        g.maxHealth += 10 * (int) points[3];
        g.maxStamina += (int) points[4];
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "SkillPoints", g.skillPoints);
        return x.append("</GangWar>").toString();
    }

    // ---- XML writing ----

    /** Appends {@code <name>escaped value</name>}. */
    static void tag(StringBuilder x, String name, Object value) {
        x.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
    }

    /** Escapes text content; drops characters XML 1.0 does not allow. */
    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '"' -> out.append("&quot;");
                case '\'' -> out.append("&apos;");
                default -> {
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') out.append(c);
                }
            }
        }
        return out.toString();
    }
}
