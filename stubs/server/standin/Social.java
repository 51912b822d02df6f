// Stand-in for the game's server (not the real one): what passes between players (watch lists, news, wall
// messages, shout-outs, invitations, invites, free gifts), answered from the in-memory Game.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The social endpoints (protocol: the block at the top of the client's ResponseParser; GANG as login's
 * PLAYER tags plus SuicideCount = the suicide bombers held, BountyAmount = what a bounty on that gang
 * costs, Fights.bountyFor). Each player's lists are in Player (watchList, news, wall, invitations,
 * gangMembers, invited, socialFriends, gifts, giftsReceived); the shout-out board is
 * Game.shoutOuts. Ids of news, messages, shout-outs and invitations come from Game.nextId().
 *
 * getGangDetails.aspx gangId -> GANG or Exception "Unknown gang".
 * getWatchList.aspx gangId pageNumber(0..) -> GANG* (pages of WATCH_PAGE), HasMore, SuicidesLeft (the
 *   player's suicide bombers).
 * addToWatchList.aspx gangId friendCode -> the added GANG; refusals (Status failure, Message): "No gang
 *   has the friend code X", "You cannot add yourself", "X is already on your watch list".
 * addToWatchListByGangId.aspx gangId memberId totalSize -> as above by gang id; the list holds at most
 *   totalSize ("Your watch list is full").
 * deleteWatchListMember.aspx gangId memberId (0 = all) -> success; one not on the list -> refusal.
 * getNewsUpdates.aspx gangId newsId -> the player's News newer than newsId, newest first. News come
 *   from play, about the gang TargetId: Type 3 a fight on the player, 15 a punch, 8 a suicide attack,
 *   6 a hitlist attack or a bounty put on the player (TargetId: who paid it), 7 a wall message, 10 a
 *   shout-out of a gang on the player's watch list, 2 a level reached; 3 also a gang joined by an
 *   invitation.
 * deleteNewsUpdates.aspx gangId newsId (0 = all) -> success.
 * getBountyAmount.aspx gangId(the target's) -> BountyAmount (what a bounty on it costs).
 * getMessages.aspx gangId messageId -> WallMessage (Id SenderId Title = sender's name, Text) newer than
 *   messageId, newest first, HasMore false.   deleteMessages.aspx gangId messageId (0 = all) -> success.
 * sendMessage.aspx gangId targetId message(URL-encoded by the client) -> the message on the target's wall
 *   and a news item (type 7) for the target; empty message or unknown target -> refusal.
 * getShoutOutMessages.aspx gangId imeiNumber pageNumber(0..) -> ShoutOut (Id = UserId = the author's
 *   gang, Name Title = the author's name, ScreenName = the screen a game shout-out (UserId 0) opens,
 *   Message Time, Url = a game shout-out's link)* newest first (SHOUT_PAGE a page), HasMore.
 *   sendShoutOutMessages.aspx gangId imeiNumber message(URL-encoded) -> costs Game.shoutOutCost respect
 *   points -> RespectPoints (new total), news (type 10) for the players watching the gang; too few -> refusal.
 * getInvitations.aspx gangId -> Invitation (Id InvitorName)*.
 * acceptInvitations.aspx / rejectInvitationById.aspx / rejectInvitations.aspx gangId invitationIds (id or
 *   *) -> accepting joins the two gangs (each in the other's gangMembers; GangSize +1 each) -> GangSize;
 *   an id the player does not hold -> refusal "The invitation is no longer there".
 * getsocialmediafriends.aspx gangId -> Friend (Id Name)* (Player.socialFriends), InvitedId* (the ids in
 *   invited that are friends' ids).
 * inviteUserByEmail.aspx gangId targetEmail -> recorded in invited -> InvitedId (the address); an
 *   address that is not one -> refusal.  inviteMemberByFriendCode.aspx gangId
 *   friendCode -> an Invitation on that player; the first one sets Recruited (GangSize +1); unknown /
 *   own code / already in the gang -> refusal.
 * sendFreeGifts.aspx gangId itemId -> the gift (one of the player's gifts to send) goes to each gang
 *   member's giftsReceived and leaves the player's gifts -> Gift* (those left); not held -> refusal;
 *   no gang member -> refusal "Invite friends to your gang first".
 */
public final class Social {
    static final int WATCH_PAGE = 10, SHOUT_PAGE = 10;

    private final Game game;

    private Social(Game game) {
        this.game = game;
    }

    static void register(Map<String, Function<Map<String, String>, String>> handlers, Game game) {
        Social s = new Social(game);
        handlers.put("getGangDetails.aspx", s::gangDetails);
        handlers.put("getWatchList.aspx", s::watchList);
        handlers.put("addToWatchList.aspx", s::addByCode);
        handlers.put("addToWatchListByGangId.aspx", s::addById);
        handlers.put("deleteWatchListMember.aspx", s::removeWatched);
        handlers.put("getNewsUpdates.aspx", s::news);
        handlers.put("deleteNewsUpdates.aspx", s::deleteNews);
        handlers.put("getBountyAmount.aspx", s::bounty);
        handlers.put("getMessages.aspx", s::messages);
        handlers.put("deleteMessages.aspx", s::deleteMessages);
        handlers.put("sendMessage.aspx", s::sendMessage);
        handlers.put("getShoutOutMessages.aspx", s::shoutOuts);
        handlers.put("sendShoutOutMessages.aspx", s::sendShoutOut);
        handlers.put("getInvitations.aspx", s::invitations);
        handlers.put("acceptInvitations.aspx", p -> s.answerInvitations(p, true));
        handlers.put("rejectInvitationById.aspx", p -> s.answerInvitations(p, false));
        handlers.put("rejectInvitations.aspx", p -> s.answerInvitations(p, false));
        handlers.put("getsocialmediafriends.aspx", s::socialFriends);
        handlers.put("inviteUserByEmail.aspx", s::inviteByEmail);
        handlers.put("inviteMemberByFriendCode.aspx", s::inviteByCode);
        handlers.put("sendFreeGifts.aspx", s::sendFreeGift);
    }

    // ---- records ----

    public static class News {
        public final long id, targetId;
        public final int type;
        public final String title, detail, targetName;

        public News(long id, int type, String title, String detail, long targetId, String targetName) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.detail = detail;
            this.targetId = targetId;
            this.targetName = targetName;
        }
    }

    public static class Message {
        public final long id, senderId;
        public final String text;

        public Message(long id, long senderId, String text) {
            this.id = id;
            this.senderId = senderId;
            this.text = text;
        }
    }

    /** A shout-out of a player (userId), or of the game (userId 0) naming a screen to open or carrying a link. */
    public static class ShoutOut {
        public final long id, userId;
        public final String title, message, time, screenName;
        public String url = "";

        public ShoutOut(long id, long userId, String title, String message, String time, String screenName) {
            this.id = id;
            this.userId = userId;
            this.title = title;
            this.message = message;
            this.time = time;
            this.screenName = screenName;
        }
    }

    public static class Invitation {
        public final long id, inviterId;

        public Invitation(long id, long inviterId) {
            this.id = id;
            this.inviterId = inviterId;
        }
    }

    /** An id and a name: a social-network friend, or a free gift. */
    public static class Named {
        public final long id;
        public final String name;

        public Named(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    // ---- helpers ----

    private static String ok(String fields) {
        return "<GangWar><Status>success</Status>" + fields + "</GangWar>";
    }

    private Player player(Map<String, String> p, String name) {
        Player player = null;
        try {
            String id = p.get(name);
            if (id != null && !id.isBlank()) player = game.player((long) Double.parseDouble(id.trim()));
        } catch (NumberFormatException e) {
            throw new GameServerStandIn.Failure("Bad number for " + name);
        }
        if (player == null) throw new GameServerStandIn.Failure("Unknown gang");
        return player;
    }

    private static long id(Map<String, String> p, String name) {
        String v = p.getOrDefault(name, "").trim();
        if (v.isEmpty()) return 0;
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new GameServerStandIn.Failure("Bad number for " + name);
        }
    }

    /** A text the client URL-encoded before sending (so it arrives encoded once more). */
    private static String encodedText(Map<String, String> p, String name) {
        String v = p.getOrDefault(name, "");
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return v.trim();
        }
    }

    static String gang(Player g) {
        StringBuilder x = new StringBuilder("<Gang>");
        GameServerStandIn.tag(x, "GangId", g.gangId);
        GameServerStandIn.tag(x, "Name", g.name);
        GameServerStandIn.tag(x, "FriendCode", g.friendCode);
        GameServerStandIn.tag(x, "Level", g.level);
        GameServerStandIn.tag(x, "Experience", g.experience);
        GameServerStandIn.tag(x, "MaxExperience", g.maxExperience);
        GameServerStandIn.tag(x, "RespectPoints", g.respectPoints);
        GameServerStandIn.tag(x, "Attack", g.attack);
        GameServerStandIn.tag(x, "Defense", g.defense);
        GameServerStandIn.tag(x, "GangSize", g.gangSize);
        GameServerStandIn.tag(x, "FightsWon", g.fightsWon);
        GameServerStandIn.tag(x, "FightsLost", g.fightsLost);
        GameServerStandIn.tag(x, "SuicideCount", g.suiciders);
        GameServerStandIn.tag(x, "BountyAmount", Fights.bountyFor(g));
        return x.append("</Gang>").toString();
    }

    // ---- watch list ----

    private String gangDetails(Map<String, String> p) {
        return ok(gang(player(p, "gangId")));
    }

    private String watchList(Map<String, String> p) {
        Player g = player(p, "gangId");
        int page = (int) Math.max(0, id(p, "pageNumber"));
        StringBuilder x = new StringBuilder("<Gangs>");
        int from = page * WATCH_PAGE, to = Math.min(g.watchList.size(), from + WATCH_PAGE);
        for (int i = from; i < to; i++) {
            Player w = game.player(g.watchList.get(i));
            if (w != null) x.append(gang(w));
        }
        x.append("</Gangs>");
        GameServerStandIn.tag(x, "HasMore", to < g.watchList.size());
        GameServerStandIn.tag(x, "SuicidesLeft", g.suiciders);
        return ok(x.toString());
    }

    private String watch(Player g, Player w, int limit) {
        if (w == g) return GameServerStandIn.refused("You cannot add yourself");
        if (g.watchList.contains(w.gangId)) return GameServerStandIn.refused(w.name + " is already on your watch list");
        if (g.watchList.size() >= limit) return GameServerStandIn.refused("Your watch list is full");
        g.watchList.add(w.gangId);
        return ok(gang(w));
    }

    private String addByCode(Map<String, String> p) {
        Player g = player(p, "gangId");
        String code = p.getOrDefault("friendCode", "").trim();
        for (Player w : game.players.values()) {
            if (w.friendCode.equalsIgnoreCase(code)) return watch(g, w, Integer.MAX_VALUE);
        }
        return GameServerStandIn.refused("No gang has the friend code " + code);
    }

    private String addById(Map<String, String> p) {
        Player g = player(p, "gangId");
        long limit = id(p, "totalSize");
        return watch(g, player(p, "memberId"), limit > 0 ? (int) limit : Integer.MAX_VALUE);
    }

    private String removeWatched(Map<String, String> p) {
        Player g = player(p, "gangId");
        long member = id(p, "memberId");
        if (member == 0) g.watchList.clear();
        else if (!g.watchList.remove(member)) return GameServerStandIn.refused("That gang is not on your watch list");
        return ok("");
    }

    // ---- news and bounty ----

    private String news(Map<String, String> p) {
        Player g = player(p, "gangId");
        long after = id(p, "newsId");
        StringBuilder x = new StringBuilder();
        for (int i = g.news.size() - 1; i >= 0; i--) {
            News n = g.news.get(i);
            if (n.id <= after) continue;
            x.append("<News>");
            GameServerStandIn.tag(x, "NewsId", n.id);
            GameServerStandIn.tag(x, "Type", n.type);
            GameServerStandIn.tag(x, "Title", n.title);
            GameServerStandIn.tag(x, "Detail", n.detail);
            GameServerStandIn.tag(x, "TargetId", n.targetId);
            GameServerStandIn.tag(x, "TargetName", n.targetName);
            GameServerStandIn.tag(x, "UserId", g.gangId);
            x.append("</News>");
        }
        return ok(x.toString());
    }

    private String deleteNews(Map<String, String> p) {
        Player g = player(p, "gangId");
        long newsId = id(p, "newsId");
        g.news.removeIf(n -> newsId == 0 || n.id == newsId);
        return ok("");
    }

    private String bounty(Map<String, String> p) {
        StringBuilder x = new StringBuilder();
        GameServerStandIn.tag(x, "BountyAmount", Fights.bountyFor(player(p, "gangId")));
        return ok(x.toString());
    }

    // ---- wall ----

    private String messages(Map<String, String> p) {
        Player g = player(p, "gangId");
        long after = id(p, "messageId");
        StringBuilder x = new StringBuilder();
        for (int i = g.wall.size() - 1; i >= 0; i--) {
            Message m = g.wall.get(i);
            if (m.id <= after) continue;
            Player sender = game.player(m.senderId);
            x.append("<WallMessage>");
            GameServerStandIn.tag(x, "Id", m.id);
            GameServerStandIn.tag(x, "SenderId", m.senderId);
            GameServerStandIn.tag(x, "Title", sender == null ? "" : sender.name);
            GameServerStandIn.tag(x, "Text", m.text);
            x.append("</WallMessage>");
        }
        GameServerStandIn.tag(x, "HasMore", false);
        return ok(x.toString());
    }

    private String deleteMessages(Map<String, String> p) {
        Player g = player(p, "gangId");
        long messageId = id(p, "messageId");
        g.wall.removeIf(m -> messageId == 0 || m.id == messageId);
        return ok("");
    }

    private String sendMessage(Map<String, String> p) {
        Player g = player(p, "gangId");
        Player target = game.player(id(p, "targetId"));
        String text = encodedText(p, "message");
        if (target == null) return GameServerStandIn.refused("That gang does not exist");
        if (text.isEmpty()) return GameServerStandIn.refused("The message is empty");
        game.sendMessage(g, target, text);
        return ok("");
    }

    // ---- shout-outs ----

    private String shoutOuts(Map<String, String> p) {
        player(p, "gangId");
        int page = (int) Math.max(0, id(p, "pageNumber"));
        List<ShoutOut> all = game.shoutOuts;
        StringBuilder x = new StringBuilder();
        int from = page * SHOUT_PAGE, to = Math.min(all.size(), from + SHOUT_PAGE);
        for (int i = from; i < to; i++) {
            ShoutOut s = all.get(all.size() - 1 - i);
            x.append("<ShoutOut>");
            GameServerStandIn.tag(x, "Id", s.userId);
            GameServerStandIn.tag(x, "UserId", s.userId);
            GameServerStandIn.tag(x, "Name", s.title);
            GameServerStandIn.tag(x, "ScreenName", s.screenName);
            GameServerStandIn.tag(x, "Title", s.title);
            GameServerStandIn.tag(x, "Message", s.message);
            GameServerStandIn.tag(x, "Time", s.time);
            GameServerStandIn.tag(x, "Url", s.url);
            x.append("</ShoutOut>");
        }
        GameServerStandIn.tag(x, "HasMore", to < all.size());
        return ok(x.toString());
    }

    private String sendShoutOut(Map<String, String> p) {
        Player g = player(p, "gangId");
        String text = encodedText(p, "message");
        if (text.isEmpty()) return GameServerStandIn.refused("The message is empty");
        if (g.respectPoints < game.shoutOutCost) {
            return GameServerStandIn.refused("A shout-out costs " + game.shoutOutCost + " respect point(s)");
        }
        g.respectPoints -= game.shoutOutCost;
        game.addShoutOut(g.gangId, g.name, text, "");
        for (Player w : game.players.values()) {
            if (w.watchList.contains(g.gangId)) game.addNews(w.gangId, 10, g.name + " shouted out", text, g.gangId);
        }
        StringBuilder x = new StringBuilder();
        GameServerStandIn.tag(x, "RespectPoints", g.respectPoints);
        return ok(x.toString());
    }

    // ---- invitations and invites ----

    private String invitations(Map<String, String> p) {
        Player g = player(p, "gangId");
        StringBuilder x = new StringBuilder();
        for (Invitation i : g.invitations) {
            Player from = game.player(i.inviterId);
            x.append("<Invitation>");
            GameServerStandIn.tag(x, "Id", i.id);
            GameServerStandIn.tag(x, "InvitorName", from == null ? "" : from.name);
            x.append("</Invitation>");
        }
        return ok(x.toString());
    }

    private String answerInvitations(Map<String, String> p, boolean accept) {
        Player g = player(p, "gangId");
        String ids = p.getOrDefault("invitationIds", "").trim();
        List<Invitation> chosen = new ArrayList<>();
        for (Invitation i : g.invitations) {
            if (ids.equals("*") || ids.equals(String.valueOf(i.id))) chosen.add(i);
        }
        if (chosen.isEmpty()) return GameServerStandIn.refused("The invitation is no longer there");
        g.invitations.removeAll(chosen);
        if (accept) {
            for (Invitation i : chosen) {
                Player from = game.player(i.inviterId);
                if (from != null) game.joinGangs(g, from);
            }
        }
        StringBuilder x = new StringBuilder();
        GameServerStandIn.tag(x, "GangSize", g.gangSize);
        return ok(x.toString());
    }

    private String socialFriends(Map<String, String> p) {
        Player g = player(p, "gangId");
        StringBuilder x = new StringBuilder();
        for (Named f : g.socialFriends) {
            x.append("<Friend>");
            GameServerStandIn.tag(x, "Id", f.id);
            GameServerStandIn.tag(x, "Name", f.name);
            x.append("</Friend>");
            if (g.invited.contains(String.valueOf(f.id))) GameServerStandIn.tag(x, "InvitedId", f.id);
        }
        return ok(x.toString());
    }

    private String inviteByEmail(Map<String, String> p) {
        Player g = player(p, "gangId");
        String email = p.getOrDefault("targetEmail", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return GameServerStandIn.refused("Not a valid e-mail address");
        if (!g.invited.contains(email)) g.invited.add(email);
        StringBuilder x = new StringBuilder();
        GameServerStandIn.tag(x, "InvitedId", email);
        return ok(x.toString());
    }

    private String inviteByCode(Map<String, String> p) {
        Player g = player(p, "gangId");
        String code = p.getOrDefault("friendCode", "").trim();
        for (Player w : game.players.values()) {
            if (!w.friendCode.equalsIgnoreCase(code)) continue;
            if (w == g) return GameServerStandIn.refused("You cannot invite yourself");
            if (g.gangMembers.contains(w.gangId)) return GameServerStandIn.refused(w.name + " is already in your gang");
            for (Invitation i : w.invitations) {
                if (i.inviterId == g.gangId) return GameServerStandIn.refused(w.name + " is already invited");
            }
            game.invite(g, w);
            if (!g.recruited) g.gangSize++; // the first invite ends the recruiting step, as the client shows
            g.recruited = true;
            return ok("");
        }
        return GameServerStandIn.refused("No gang has the friend code " + code);
    }

    // ---- free gifts ----

    private String sendFreeGift(Map<String, String> p) {
        Player g = player(p, "gangId");
        long itemId = id(p, "itemId");
        Named gift = null;
        for (Named f : g.gifts) {
            if (f.id == itemId) gift = f;
        }
        if (gift == null) return GameServerStandIn.refused("That gift was already sent today");
        if (g.gangMembers.isEmpty()) return GameServerStandIn.refused("Invite friends to your gang first");
        g.gifts.remove(gift);
        for (long member : g.gangMembers) {
            Player m = game.player(member);
            if (m != null) m.giftsReceived.add(gift.name + " from " + g.name);
        }
        return ok(gifts(g));
    }

    /** The player's free gifts still to send today: Gift (Id Name)*. */
    static String gifts(Player g) {
        StringBuilder x = new StringBuilder();
        for (Named f : g.gifts) {
            x.append("<Gift>");
            GameServerStandIn.tag(x, "Id", f.id);
            GameServerStandIn.tag(x, "Name", f.name);
            x.append("</Gift>");
        }
        return x.toString();
    }
}
