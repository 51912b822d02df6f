package com.geniteam.roleplayinggame.network;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.Game;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.LauncherPackages;
import com.geniteam.roleplayinggame.model.Quest;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.utils.GameState;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the server's XML replies (rooted {@code <GangWar>}; tags per endpoint are listed in the
 * stand-in server's protocol comment) into the session state and the values the screens use.
 */
public class ResponseParser {

    static Element root(String xml) throws ServerException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        } catch (Exception e) {
            throw new ServerException("Unreadable reply from the game server", e);
        }
    }

    /** The first child element with that tag, or null. */
    static Element child(Element parent, String tag) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                return (Element) n;
            }
        }
        return null;
    }

    static String text(Element parent, String tag) {
        Element e = child(parent, tag);
        return e == null ? "" : e.getTextContent().trim();
    }

    static int number(Element parent, String tag) {
        String t = text(parent, tag);
        return t.isEmpty() ? 0 : (int) Double.parseDouble(t);
    }

    static ArrayList<Element> children(Element parent, String tag) {
        ArrayList<Element> list = new ArrayList<Element>();
        NodeList nodes = parent == null ? null : parent.getElementsByTagName(tag);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /** The message of an {@code <Exception>} reply. */
    static String exceptionMessage(String reply) {
        int start = reply.indexOf("<Exception>") + "<Exception>".length();
        int end = reply.indexOf("</Exception>", start);
        String message = end < 0 ? "" : reply.substring(start, end);
        return message.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * Returns {status, message}; the offers a reply carries replace the ones in GameState.
     */
    public static String[] parse(String reply) throws ServerException {
        Element root = root(reply);
        readOffers(root);
        return new String[] {text(root, "Status"), text(root, "Message")};
    }

    /**
     * Reads the login reply: the player, the app config and the offers. Returns {status}, which is
     * "upgrade" when the server wants a newer client.
     */
    public static String[] parseLogin(String reply) throws ServerException {
        Element root = root(reply);
        Element config = child(root, "Config");
        GameState.upgradeUrl = text(config, "UpgradeUrl");
        LauncherPackages packages = new LauncherPackages();
        for (Element p : children(config, "Package")) {
            packages.getPackageNames().add(p.getTextContent().trim());
        }
        GameState.launcherPackages = packages;
        GameState.offersEnabled = Boolean.parseBoolean(text(config, "OffersEnabled"));
        GameState.adFrequency = number(config, "AdFrequency");
        GameState.energyInterval = number(config, "EnergyInterval");
        GameState.healthInterval = number(config, "HealthInterval");
        GameState.staminaInterval = number(config, "StaminaInterval");
        readOffers(config);
        Element gang = child(root, "Gang");
        if (gang != null) {
            GameState.player = parseGang(gang);
        }
        return new String[] {text(root, "Status")};
    }

    static Fighter parseGang(Element g) {
        Fighter f = new Fighter();
        f.setGangId(Long.parseLong(text(g, "GangId")));
        f.setName(text(g, "Name"));
        f.setFriendCode(text(g, "FriendCode"));
        f.setLevel(number(g, "Level"));
        f.setExperience(number(g, "Experience"));
        f.setMaxExperience(number(g, "MaxExperience"));
        f.setCash(Double.parseDouble(text(g, "Cash")));
        f.setBankBalance(Double.parseDouble(text(g, "BankBalance")));
        f.setRespectPoints(number(g, "RespectPoints"));
        f.setEnergy(number(g, "Energy"));
        f.setMaxEnergy(number(g, "MaxEnergy"));
        f.setEnergyTime(number(g, "EnergyTime"));
        f.setHealth(number(g, "Health"));
        f.setMaxHealth(number(g, "MaxHealth"));
        f.setHealthTime(number(g, "HealthTime"));
        f.setStamina(number(g, "Stamina"));
        f.setMaxStamina(number(g, "MaxStamina"));
        f.setStaminaTime(number(g, "StaminaTime"));
        f.setAttack(number(g, "Attack"));
        f.setDefense(number(g, "Defense"));
        f.setSkillPoints(number(g, "SkillPoints"));
        f.setGangSize(number(g, "GangSize"));
        f.setFightsWon(number(g, "FightsWon"));
        f.setFightsLost(number(g, "FightsLost"));
        f.setTutorial(Boolean.parseBoolean(text(g, "Tutorial")));
        return f;
    }

    /** The in-app and bundle offers under this element; an absent one is cleared. */
    static void readOffers(Element parent) {
        Element inapp = child(parent, "InappOffer");
        GameState.inappOffer = inapp == null ? null : parseStage(inapp);
        Element bundle = child(parent, "BundleOffer");
        if (bundle == null) {
            GameState.bundleOffer = null;
            return;
        }
        Game offer = new Game();
        offer.setId(number(bundle, "Id"));
        offer.setTitle(text(bundle, "Title"));
        offer.setPrice(text(bundle, "Price"));
        for (Element e : children(bundle, "Item")) {
            Stage stage = parseStage(e);
            Item2 item = new Item2();
            item.setId(stage.getId());
            item.setName(text(e, "Name"));
            item.setQuantity(number(e, "Quantity"));
            stage.setItem(item);
            offer.getItems().add(stage);
        }
        GameState.bundleOffer = offer;
    }

    static Stage parseStage(Element e) {
        Stage stage = new Stage();
        stage.setId(number(e, "Id"));
        stage.setTitle(text(e, "Title"));
        stage.setPrice(text(e, "Price"));
        stage.setRemainingSeconds(number(e, "RemainingTime"));
        return stage;
    }

    /** The player's unclaimed leaderboard rewards (getLeaderBoardRewards.aspx). */
    public static ArrayList<Quest> parseRewards(String reply) throws ServerException {
        ArrayList<Quest> rewards = new ArrayList<Quest>();
        for (Element r : children(root(reply), "Reward")) {
            rewards.add(new Quest(text(r, "Period"), number(r, "Rank"), number(r, "RespectPoints"),
                    Double.parseDouble(text(r, "Cash"))));
        }
        return rewards;
    }

    /** Applies a claim's reply (the player's new cash and respect points); returns the status. */
    public static String parseClaim(String reply) throws ServerException {
        Element root = root(reply);
        GameState.player.setCash(Double.parseDouble(text(root, "Cash")));
        GameState.player.setRespectPoints(number(root, "RespectPoints"));
        return text(root, "Status");
    }
}
