// Stand-in for the game's server (not the real one): the fight endpoints and their rules, over the one in-memory Game.
package standin;

import static standin.GameServerStandIn.tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fights between two stored players (the rules are in the protocol comment of GameServerStandIn).
 * Every handler runs inside {@code synchronized (game)}.
 */
class Fights {
    private final Game game;

    Fights(Game game) {
        this.game = game;
    }

    /** The least health a player of this level needs to fight (the client checks the same). */
    static int minHealth(int level) {
        return level <= 20 ? 20 : level <= 40 ? 30 : 40;
    }

    /** What it costs to put a player on the hitlist. */
    static long bountyFor(Player target) {
        return 100L * target.level;
    }

    /** The player named by a parameter (gangId or targetId), regenerated up to now. */
    private Player player(Map<String, String> p, String name) {
        Player player = null;
        try {
            String id = p.get(name);
            if (id != null && !id.isBlank()) player = game.player((long) Double.parseDouble(id.trim()));
        } catch (NumberFormatException e) {
            // falls through
        }
        if (player == null) throw new GameServerStandIn.Failure(name.equals("gangId") ? "Unknown gang" : "Unknown target");
        player.regenerate(game, game.now());
        return player;
    }

    /** Why the player may not act on the target, or null. */
    private static String refusal(Player g, Player t, boolean stamina, boolean health) {
        if (g == t) return "You cannot attack yourself.";
        if (stamina && g.stamina < 1) return "You do not have enough stamina.";
        if (health && g.health < minHealth(g.level)) return "You do not have enough health.";
        if (t.health <= 0) return t.name + " is already out.";
        return null;
    }

    private static long bountyOn(Game game, long targetId) {
        long sum = 0;
        for (Game.Bounty b : game.hitlist) if (b.targetId == targetId) sum += b.amount;
        return sum;
    }

    private static void opponent(StringBuilder x, Player o, int hits) {
        x.append("<Opponent>");
        tag(x, "Id", o.gangId);
        tag(x, "Name", o.name);
        tag(x, "Level", o.level);
        tag(x, "GangSize", o.gangSize);
        tag(x, "Bounty", bountyFor(o));
        tag(x, "HitCount", hits);
        x.append("</Opponent>");
    }

    /** getFights.aspx: every other player, nearest level first. */
    String getFights(Map<String, String> p) {
        Player g = player(p, "gangId");
        List<Player> others = new ArrayList<>();
        for (Player o : game.players.values()) if (o != g) others.add(o);
        others.sort((a, b) -> Integer.compare(Math.abs(a.level - g.level), Math.abs(b.level - g.level)));
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Opponents>");
        for (Player o : others) opponent(x, o, 0);
        x.append("</Opponents>");
        if (others.isEmpty()) tag(x, "Message", "There is nobody to fight yet.");
        return x.append("</GangWar>").toString();
    }

    /** getRivals.aspx: the gangs that attacked the player, with the hits left to answer. */
    String getRivals(Map<String, String> p) {
        Player g = player(p, "gangId");
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Opponents>");
        int n = 0;
        for (Map.Entry<Long, Integer> r : g.rivals.entrySet()) {
            Player o = game.player(r.getKey());
            if (o != null && r.getValue() > 0) {
                opponent(x, o, r.getValue());
                n++;
            }
        }
        x.append("</Opponents>");
        if (n == 0) tag(x, "Message", "Nobody has attacked you yet.");
        return x.append("</GangWar>").toString();
    }

    /** Experience gained; at MaxExperience the level rises (3 skill points each; news for the player). */
    void gainExperience(Player g, int points) {
        int before = g.level;
        g.experience += points;
        while (g.experience >= g.maxExperience) {
            g.experience -= g.maxExperience;
            g.level++;
            g.maxExperience = Game.maxExperienceFor(g.level);
            g.skillPoints += 3;
        }
        if (g.level > before) game.addNews(g.gangId, 2, "You reached level " + g.level, "", g.gangId);
    }

    /** Lowers health by up to damage; returns the damage done. */
    private static int hurt(Player p, int damage) {
        int done = Math.min(p.health, Math.max(0, damage));
        p.health -= done;
        return done;
    }

    /** The target's status after a hit: 2 knocked out (counted), 1 in hospital, 0 none. */
    private static int targetStatus(Player g, Player t) {
        if (t.health <= 0) {
            t.deathCount++;
            g.killCount++;
            return 2;
        }
        return t.health < minHealth(t.level) ? 1 : 0;
    }

    /** The player's level, experience and counts after an action, the new cash/health/stamina and their clocks. */
    private void after(StringBuilder x, Player g) {
        long now = game.now();
        tag(x, "DeathCount", g.deathCount);
        tag(x, "KillCount", g.killCount);
        tag(x, "Level", g.level);
        tag(x, "MyExperience", g.experience);
        tag(x, "MaxExperience", g.maxExperience);
        tag(x, "SkillPoints", g.skillPoints);
        tag(x, "Cash", g.cash);
        tag(x, "Health", g.health);
        tag(x, "Stamina", g.stamina);
        tag(x, "HealthTime", Player.secondsToNext(g.health, g.maxHealth, g.healthClock, game.healthInterval, now));
        tag(x, "StaminaTime", Player.secondsToNext(g.stamina, g.maxStamina, g.staminaClock, game.staminaInterval, now));
    }

    /** A hit leaves the target able to answer it once (rivals); an answer uses one of the player's. */
    private static void noteHit(Player g, Player t) {
        t.rivals.merge(g.gangId, 1, Integer::sum);
        Integer left = g.rivals.get(t.gangId);
        if (left != null && left > 0) g.rivals.put(t.gangId, left - 1);
    }

    /**
     * One fight, decided from both sides as stored: the player's score is attack (+ the power-up's)
     * + health / 10, the target's defense + health / 10. The higher score wins (equal: draw); the
     * winner deals 10 + the difference in damage, the other side 5. The winner takes a tenth of the
     * loser's cash; experience: won 5 + the levels the target is above, draw 1, lost 0. One stamina.
     * Returns the reply's fields after Status; bounty: cash added to CashGained (hitlist).
     */
    private StringBuilder fight(Player g, Player t, boolean hitlist) {
        int attack = g.attack;
        StringBuilder power = new StringBuilder();
        Game.PowerUp used = null;
        if (!g.powerUpEnabled || g.selectedPowerUp.isEmpty()) {
            tag(power, "PowerUpStatus", "No");
            tag(power, "PowerUpReason", "Power-ups are switched off.");
        } else if (g.powerUps.getOrDefault(g.selectedPowerUp, 0) < 1) {
            tag(power, "PowerUpStatus", "No");
            tag(power, "PowerUpReason", "You have no " + g.selectedPowerUp + " left.");
        } else {
            for (Game.PowerUp u : game.powerUps) if (u.name.equals(g.selectedPowerUp)) used = u;
            int left = g.powerUps.get(g.selectedPowerUp) - 1;
            g.powerUps.put(g.selectedPowerUp, left);
            attack += used == null ? 0 : used.attack;
            tag(power, "PowerUpStatus", "Yes");
            tag(power, "PowerUpWeaponName", g.selectedPowerUp);
            tag(power, "PowerUpWeaponCount", left);
            tag(power, "PowerUpWeaponUrl", "");
        }
        int mine = attack + g.health / 10, theirs = t.defense + t.health / 10;
        String result = mine > theirs ? "won" : mine < theirs ? "lost" : "draw";
        int toTarget = hurt(t, mine > theirs ? 10 + mine - theirs : 5);
        int toUser = hurt(g, mine < theirs ? 10 + theirs - mine : 5);
        long cash = 0;
        if (mine > theirs) cash = t.cash / 10;
        else if (mine < theirs) cash = -(g.cash / 10);
        g.cash += cash;
        t.cash -= cash;
        int experience = mine > theirs ? 5 + Math.max(0, t.level - g.level) : mine == theirs ? 1 : 0;
        g.stamina--;
        if (mine > theirs) {
            g.fightsWon++;
            t.fightsLost++;
        } else if (mine < theirs) {
            g.fightsLost++;
            t.fightsWon++;
        }
        noteHit(g, t);
        int status = targetStatus(g, t);
        if (g.health <= 0) {
            g.deathCount++;
            t.killCount++;
        }
        long bounty = 0;
        if (hitlist) {
            g.hitlistFights++;
            if (status == 2) {
                for (Iterator<Game.Bounty> it = game.hitlist.iterator(); it.hasNext(); ) {
                    Game.Bounty b = it.next();
                    if (b.targetId == t.gangId) {
                        bounty += b.amount;
                        it.remove();
                    }
                }
                g.cash += bounty;
                if (bounty > 0) g.bountyKills++;
            }
        }
        gainExperience(g, experience);
        game.addNews(t.gangId, hitlist ? 6 : 3, g.name + (hitlist ? " came for the bounty on you" : " fought you"),
                (mine > theirs ? "You lost $" + cash : mine < theirs ? "You won $" + -cash : "A draw") + ".", g.gangId);
        StringBuilder x = new StringBuilder();
        tag(x, "Result", result);
        tag(x, "TargetStatus", status);
        tag(x, "DamageToUser", toUser);
        tag(x, "DamageToTarget", toTarget);
        tag(x, "ExperienceGained", experience);
        tag(x, "CashGained", cash + bounty);
        tag(x, "MyGoals", Math.min(9, toTarget / 5));
        tag(x, "OpponentGoals", Math.min(9, toUser / 5));
        // a win over a side that was stronger without the power-up: the result suggests boosting
        tag(x, "PowerBoostAttack", mine > theirs && g.attack + g.health / 10 <= theirs);
        if (hitlist) tag(x, "BountyStatus", bounty > 0 ? 1 : 0);
        x.append(power);
        after(x, g);
        if (!g.notice.isEmpty()) tag(x, "Notice", g.notice);
        g.notice = "";
        return x;
    }

    private static String success(StringBuilder fields) {
        return "<GangWar><Status>success</Status>" + fields + "</GangWar>";
    }

    /** doFights.aspx */
    String doFights(Map<String, String> p) {
        Player g = player(p, "gangId"), t = player(p, "targetId");
        String no = refusal(g, t, true, true);
        return no != null ? GameServerStandIn.refused(no) : success(fight(g, t, false));
    }

    /** fightBack.aspx: only against a gang that attacked the player and was not answered yet. */
    String fightBack(Map<String, String> p) {
        Player g = player(p, "gangId"), t = player(p, "targetId");
        String no = refusal(g, t, true, true);
        if (no == null && g.rivals.getOrDefault(t.gangId, 0) < 1) no = t.name + " has not attacked you.";
        return no != null ? GameServerStandIn.refused(no) : success(fight(g, t, false));
    }

    /** punchOnFace.aspx: one stamina; damage attack - defense / 2 (at least 1), 1 experience. */
    String punch(Map<String, String> p) {
        Player g = player(p, "gangId"), t = player(p, "targetId");
        String no = refusal(g, t, true, true);
        if (no != null) return GameServerStandIn.refused(no);
        int damage = hurt(t, Math.max(1, g.attack - t.defense / 2));
        g.stamina--;
        noteHit(g, t);
        int status = targetStatus(g, t);
        gainExperience(g, 1);
        game.addNews(t.gangId, 15, g.name + " punched you", "You lost " + damage + " health.", g.gangId);
        StringBuilder x = new StringBuilder();
        tag(x, "Result", "punched");
        tag(x, "TargetStatus", status);
        tag(x, "DamageToTarget", damage);
        tag(x, "ExperienceGained", 1);
        after(x, g);
        return success(x);
    }

    /** suicideAttack.aspx: uses one suicide bomber and knocks the target out; no stamina needed. */
    String suicide(Map<String, String> p) {
        Player g = player(p, "gangId"), t = player(p, "targetId");
        String no = refusal(g, t, false, false);
        if (no == null && g.suiciders < 1) no = "You have no suicide bombers left.";
        if (no != null) return GameServerStandIn.refused(no);
        g.suiciders--;
        int damage = hurt(t, t.health);
        noteHit(g, t);
        game.addNews(t.gangId, 8, g.name + " made a suicide attack on you", "You were knocked out.", g.gangId);
        StringBuilder x = new StringBuilder();
        tag(x, "Result", "killed");
        tag(x, "TargetStatus", targetStatus(g, t));
        tag(x, "DamageToTarget", damage);
        after(x, g);
        return success(x);
    }

    /** addToHitlist.aspx: the player pays bountyFor(target); Result = the target's open bounties. */
    String addToHitlist(Map<String, String> p) {
        Player g = player(p, "gangId"), t = player(p, "targetId");
        if (g == t) return GameServerStandIn.refused("You cannot put a bounty on yourself.");
        long bounty = bountyFor(t);
        if (g.cash < bounty) return GameServerStandIn.refused("You need $" + bounty + " in cash for this bounty.");
        g.cash -= bounty;
        game.hitlist.add(new Game.Bounty(t.gangId, g.gangId, bounty, game.now()));
        game.addNews(t.gangId, 6, g.name + " put a bounty of $" + bounty + " on you", "", g.gangId);
        t.notice = g.name + " put a bounty of $" + bounty + " on you.";
        StringBuilder x = new StringBuilder();
        tag(x, "Result", bountyOn(game, t.gangId));
        tag(x, "Cash", g.cash);
        return success(x);
    }

    /** getHitlist.aspx: every open bounty, oldest first. */
    String getHitlist(Map<String, String> p) {
        Player g = player(p, "gangId");
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder x = new StringBuilder("<GangWar><Status>success</Status><Hits>");
        for (Game.Bounty b : game.hitlist) {
            Player t = game.player(b.targetId), payer = game.player(b.payerId);
            x.append("<Hit>");
            tag(x, "Id", b.targetId);
            tag(x, "FighterName", t == null ? "" : t.name);
            tag(x, "PayerName", payer == null ? "" : payer.name);
            tag(x, "BountyAmount", b.amount);
            tag(x, "Date", date.format(new Date(b.placed)));
            x.append("</Hit>");
        }
        x.append("</Hits>");
        tag(x, "HitlistFightCount", g.hitlistFights);
        return x.append("</GangWar>").toString();
    }

    /** attackToHitlist.aspx: a fight with a target that has an open bounty; a knock-out collects it. */
    String attackToHitlist(Map<String, String> p) {
        Player g = player(p, "gangId"), t = player(p, "targetId");
        String no = refusal(g, t, true, true);
        if (no == null && bountyOn(game, t.gangId) == 0) no = t.name + " is not on the hit list.";
        return no != null ? GameServerStandIn.refused(no) : success(fight(g, t, true));
    }

    /** updatePowerUpOption.aspx: the bare text "success", or the reason it was not saved. */
    String updatePowerUpOption(Map<String, String> p) {
        Player g = player(p, "gangId");
        String order = p.getOrDefault("poweruporder", "").trim();
        if (!order.isEmpty() && game.powerUps.stream().noneMatch(u -> u.name.equals(order))) {
            return "Unknown power-up";
        }
        g.selectedPowerUp = order;
        g.powerUpEnabled = Boolean.parseBoolean(p.getOrDefault("enable", "false").trim());
        return "success";
    }
}
