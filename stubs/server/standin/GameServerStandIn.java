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
 *   <GangWar><Status>success</Status><Gang>PLAYER</Gang><Config>CONFIG</Config></GangWar>
 *   PLAYER = <GangId> <Name> <FriendCode> <Level> <Experience> <MaxExperience> <Cash> <BankBalance>
 *     <RespectPoints> <Energy> <MaxEnergy> <EnergyTime> <Health> <MaxHealth> <HealthTime> <Stamina>
 *     <MaxStamina> <StaminaTime> <Attack> <Defense> <SkillPoints> <GangSize> <FightsWon> <FightsLost>
 *     <Tutorial>true|false</Tutorial> <Income> <Upkeep>, in this order; numbers are plain whole decimals; XxxTime = seconds
 *     until the stat's next regenerated point (0 when full). New player: name "Guest<gangId>", friend code
 *     "FC" + gang id in base 36 padded to 4 (FC0001), level 1, experience 0, MaxExperience =
 *     10 * level * (level + 1), cash 500, bank 0, respect 10, energy 10/10, health 100/100, stamina 3/3,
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
 * sw_syncRequest.aspx  params: gangId and any of cash, bankBalance, energy, health, stamina, experience,
 *   level, maxExperience, skillPoints, respectPoints (absolute values), tutorial (true/false). Stores each
 *   one given; a stat that drops below its max from full starts its regeneration then; a level sent
 *   without maxExperience sets MaxExperience by the rule above.
 *   <GangWar><Status>success</Status><Restart>false</Restart></GangWar>
 *
 * getLeaderBoardRewards.aspx  params: gangId. The player's unclaimed rewards:
 *   <GangWar><Status>success</Status><Rewards><Reward><Period>WEEKLY|MONTHLY|ALLTIME</Period><Rank>n</Rank>
 *   <RespectPoints>n</RespectPoints><Cash>n</Cash></Reward>...</Rewards></GangWar>  (<Rewards/> when none)
 *
 * claimLeaderBoardRewards.aspx  params: gangId. Adds all unclaimed rewards to the player and clears them:
 *   <GangWar><Status>success</Status><Cash>new cash</Cash><RespectPoints>new rp</RespectPoints></GangWar>
 *   none to claim -> <Exception>No rewards to claim</Exception>
 *
 * getGangTeam.aspx  params: gangId. The team in slot order (Squad: slot 1 goal keeper, 2-5 defenders,
 *   6-8 midfielders, 9-11 forwards): <GangWar><Status>success</Status><Players>PLAYER...</Players></GangWar>
 *   PLAYER = <Player><Id> <Name> <ClubName> <Position>GOAL_KEEPER|DEFENDER|MID_FIELDER|FORWARD</Position>
 *     <Attack> <Defense> <Rating> <Cost> <Salary> <RpRequired> <Slot> <ImageKey> <ShirtImageKey>
 *     <Mvp>true|false</Mvp></Player>  (Slot 0 in the market; image keys empty: the stand-in has no images)
 * getPlayersList.aspx  params: gangId. The whole market (game.market), MVPs marked:
 *   <GangWar><Status>success</Status><Players>PLAYER...</Players></GangWar>
 * UpdateTeam.aspx  params: gangId, UpdatePlayerXML = the URL-encoded (UTF-8) packet
 *   <GangWar><UpdateTeam><SellList><Player><ID>id</ID><Position>slot</Position></Player>...</SellList>
 *   <BuyList><Player><ID>id</ID><Position>slot</Position></Player>...</BuyList></UpdateTeam></GangWar>.
 *   A footballer both bought and sold in one packet (bought, then replaced before saving) cancels out.
 *   Sells first: each must be in the team; his slot empties and his Cost comes back in cash. Then buys:
 *   each must be in the market and not in the team, his slot free and of his position; cash pays his
 *   Cost, an MVP needs RpRequired respect points, which are spent. Refused as a whole, nothing changed,
 *   with <GangWar><Status>failure</Status><Message>why</Message></GangWar> when a rule fails, cash ends
 *   below 0 ("Not enough cash"), or the team's salaries pass income - upkeep ("Salaries too high").
 *   Success: <GangWar><Status>success</Status><Cash>new cash</Cash><RespectPoints>n</RespectPoints></GangWar>.
 *   Missing or unreadable packet: <Exception>Bad team update</Exception>.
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
        handlers.put("getGangTeam.aspx", this::getGangTeam);
        handlers.put("getPlayersList.aspx", this::getPlayersList);
        handlers.put("UpdateTeam.aspx", this::updateTeam);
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
        tag(x, "Cash", g.cash);
        tag(x, "BankBalance", g.bankBalance);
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
        tag(x, "Tutorial", g.tutorial);
        tag(x, "Income", g.income);
        tag(x, "Upkeep", g.upkeep);
        return x.append("</Gang><Config>").append(config()).append("</Config></GangWar>").toString();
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
        "experience", "level", "maxExperience", "skillPoints", "respectPoints"};

    private String sync(Map<String, String> p) {
        Player g = gang(p); // regenerated first, so a full stat's clock is now
        for (String name : SYNC_NUMBERS) number(p, name); // a bad number fails before anything is stored
        Long v;
        if ((v = number(p, "cash")) != null) g.cash = v;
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
        String tutorial = p.get("tutorial");
        if (tutorial != null && !tutorial.isBlank()) {
            g.tutorial = tutorial.trim().equalsIgnoreCase("true") || tutorial.trim().equals("1");
        }
        return "<GangWar><Status>success</Status><Restart>false</Restart></GangWar>";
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

    // ---- the team and the players market ----

    private static void footballer(StringBuilder x, Squad.Footballer f, int slot) {
        x.append("<Player>");
        tag(x, "Id", f.id);
        tag(x, "Name", f.name);
        tag(x, "ClubName", f.club);
        tag(x, "Position", f.position);
        tag(x, "Attack", f.attack);
        tag(x, "Defense", f.defense);
        tag(x, "Rating", f.rating);
        tag(x, "Cost", f.cost);
        tag(x, "Salary", f.salary);
        tag(x, "RpRequired", f.rpRequired);
        tag(x, "Slot", slot);
        tag(x, "ImageKey", "");
        tag(x, "ShirtImageKey", "");
        tag(x, "Mvp", f.mvp);
        x.append("</Player>");
    }

    private String getGangTeam(Map<String, String> p) {
        Player g = gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Players>");
        for (Map.Entry<Integer, Long> e : g.team.entrySet()) footballer(x, game.footballer(e.getValue()), e.getKey());
        return x.append("</Players></GangWar>").toString();
    }

    private String getPlayersList(Map<String, String> p) {
        gang(p);
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Players>");
        for (Squad.Footballer f : game.market) footballer(x, f, 0);
        return x.append("</Players></GangWar>").toString();
    }

    /** The (id, slot) pairs of one list of the team packet. */
    private static List<long[]> packetList(org.w3c.dom.Document packet, String list) {
        List<long[]> pairs = new ArrayList<>();
        org.w3c.dom.NodeList lists = packet.getElementsByTagName(list);
        if (lists.getLength() == 0) return pairs;
        org.w3c.dom.NodeList players = ((org.w3c.dom.Element) lists.item(0)).getElementsByTagName("Player");
        for (int i = 0; i < players.getLength(); i++) {
            org.w3c.dom.Element e = (org.w3c.dom.Element) players.item(i);
            pairs.add(new long[] {Long.parseLong(e.getElementsByTagName("ID").item(0).getTextContent().trim()),
                Long.parseLong(e.getElementsByTagName("Position").item(0).getTextContent().trim())});
        }
        return pairs;
    }

    private static String refused(String why) {
        StringBuilder x = new StringBuilder("<GangWar><Status>failure</Status>");
        tag(x, "Message", why);
        return x.append("</GangWar>").toString();
    }

    private String updateTeam(Map<String, String> p) {
        Player g = gang(p);
        List<long[]> sells, buys;
        try {
            String packet = URLDecoder.decode(p.get("UpdatePlayerXML"), StandardCharsets.UTF_8);
            org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(packet.getBytes(StandardCharsets.UTF_8)));
            sells = packetList(doc, "SellList");
            buys = packetList(doc, "BuyList");
        } catch (Exception e) {
            throw new Failure("Bad team update");
        }
        for (java.util.Iterator<long[]> it = sells.iterator(); it.hasNext(); ) {
            long id = it.next()[0];
            if (buys.removeIf(b -> b[0] == id)) it.remove();
        }
        Map<Integer, Long> team = new java.util.TreeMap<>(g.team);
        long cash = g.cash;
        int respect = g.respectPoints;
        for (long[] sell : sells) {
            Squad.Footballer f = game.footballer(sell[0]);
            if (f == null || !team.values().remove(f.id)) return refused("Player " + sell[0] + " is not in your team");
            cash += f.cost;
        }
        for (long[] buy : buys) {
            Squad.Footballer f = game.footballer(buy[0]);
            int slot = (int) buy[1];
            if (f == null) return refused("Player " + buy[0] + " is not on the market");
            if (team.containsValue(f.id)) return refused(f.name + " is already in your team");
            if (!f.position.equals(Squad.positionOfSlot(slot))) return refused(f.name + " cannot play in slot " + slot);
            if (team.containsKey(slot)) return refused("Slot " + slot + " is taken");
            if (f.rpRequired > respect) return refused("Not enough respect points");
            respect -= f.rpRequired;
            cash -= f.cost;
            team.put(slot, f.id);
        }
        if (cash < 0) return refused("Not enough cash");
        long salaries = 0;
        for (long id : team.values()) salaries += game.footballer(id).salary;
        if (salaries > g.income - g.upkeep) return refused("Salaries too high");
        g.team.clear();
        g.team.putAll(team);
        g.cash = cash;
        g.respectPoints = respect;
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status>");
        tag(x, "Cash", g.cash);
        tag(x, "RespectPoints", g.respectPoints);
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
