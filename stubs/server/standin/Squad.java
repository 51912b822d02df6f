// Stand-in for the game's server (not the real one): the footballers' market and the rules of a gang's team.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The market is one catalogue of footballers that every gang may buy from (a gang holds each one at most
 * once). A gang's team maps lineup slots to footballer ids; the slots follow the client's lineup order:
 * 1 goal keeper, 2-5 defenders, 6-8 midfielders, 9-11 forwards. A new guest gets the starting eleven
 * (the first footballers of each position in the market), for free.
 */
public class Squad {
    public static final String GOAL_KEEPER = "GOAL_KEEPER", DEFENDER = "DEFENDER", MID_FIELDER = "MID_FIELDER",
            FORWARD = "FORWARD";

    /** One footballer of the market. An MVP is bought with respect points (rpRequired) and costs no cash. */
    public static class Footballer {
        public final long id;
        public final String name, club, position;
        public final int attack, defense, rating;
        public final long cost, salary;
        public final int rpRequired;
        public final boolean mvp;

        public Footballer(long id, String name, String club, String position, int attack, int defense, int rating,
                long cost, long salary, int rpRequired) {
            this.id = id;
            this.name = name;
            this.club = club;
            this.position = position;
            this.attack = attack;
            this.defense = defense;
            this.rating = rating;
            this.cost = cost;
            this.salary = salary;
            this.rpRequired = rpRequired;
            this.mvp = rpRequired > 0;
        }
    }

    /** The position a lineup slot takes, or null outside 1..11. */
    public static String positionOfSlot(int slot) {
        if (slot == 1) return GOAL_KEEPER;
        if (slot >= 2 && slot <= 5) return DEFENDER;
        if (slot >= 6 && slot <= 8) return MID_FIELDER;
        if (slot >= 9 && slot <= 11) return FORWARD;
        return null;
    }

    /** The market a new Game starts with: every position has cheap starters, dearer players and an MVP. */
    static List<Footballer> defaultMarket() {
        List<Footballer> m = new ArrayList<>();
        m.add(new Footballer(1, "Tom Keel", "Riverside", GOAL_KEEPER, 10, 40, 55, 100, 10, 0));
        m.add(new Footballer(2, "Ivan Brosk", "Northgate", GOAL_KEEPER, 15, 60, 70, 400, 25, 0));
        m.add(new Footballer(3, "Gianni Muro", "Castello", GOAL_KEEPER, 20, 90, 92, 0, 30, 25));
        m.add(new Footballer(4, "Sam Ward", "Riverside", DEFENDER, 15, 35, 52, 100, 10, 0));
        m.add(new Footballer(5, "Ben Hale", "Riverside", DEFENDER, 14, 36, 51, 100, 10, 0));
        m.add(new Footballer(6, "Luis Ortega", "Port Vale", DEFENDER, 16, 34, 53, 100, 10, 0));
        m.add(new Footballer(7, "Mark Doyle", "Port Vale", DEFENDER, 13, 37, 50, 100, 10, 0));
        m.add(new Footballer(8, "Carlos Duarte", "Northgate", DEFENDER, 20, 55, 68, 300, 20, 0));
        m.add(new Footballer(9, "Lars Holm", "Fjordby", DEFENDER, 25, 75, 81, 900, 40, 0));
        m.add(new Footballer(10, "Franz Kessler", "Castello", DEFENDER, 30, 88, 90, 0, 35, 30));
        m.add(new Footballer(11, "Ali Demir", "Riverside", MID_FIELDER, 30, 30, 54, 150, 12, 0));
        m.add(new Footballer(12, "Joe Pratt", "Port Vale", MID_FIELDER, 28, 31, 53, 150, 12, 0));
        m.add(new Footballer(13, "Yuri Petrov", "Port Vale", MID_FIELDER, 29, 29, 52, 150, 12, 0));
        m.add(new Footballer(14, "Paolo Vento", "Northgate", MID_FIELDER, 45, 40, 71, 350, 22, 0));
        m.add(new Footballer(15, "Andre Sola", "Castello", MID_FIELDER, 70, 60, 91, 0, 45, 40));
        m.add(new Footballer(16, "Nick Rowe", "Riverside", FORWARD, 40, 10, 56, 200, 15, 0));
        m.add(new Footballer(17, "Omar Haddad", "Port Vale", FORWARD, 38, 11, 55, 200, 15, 0));
        m.add(new Footballer(18, "Jan Vos", "Port Vale", FORWARD, 39, 12, 54, 200, 15, 0));
        m.add(new Footballer(19, "Diego Ramos", "Northgate", FORWARD, 60, 15, 72, 450, 30, 0));
        m.add(new Footballer(20, "Kofi Mensah", "Fjordby", FORWARD, 85, 20, 86, 1500, 60, 0));
        m.add(new Footballer(21, "Marco Stella", "Castello", FORWARD, 95, 25, 94, 0, 50, 50));
        return m;
    }

    /** The starting eleven by slot: the first footballers of each position in the default market. */
    static Map<Integer, Long> starterTeam() {
        Map<Integer, Long> team = new TreeMap<>();
        int slot = 1;
        for (String position : new String[] {GOAL_KEEPER, DEFENDER, MID_FIELDER, FORWARD}) {
            for (Footballer f : defaultMarket()) {
                if (f.position.equals(position) && position.equals(positionOfSlot(slot))) team.put(slot++, f.id);
            }
        }
        return team;
    }
}
