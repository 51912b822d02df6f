// Stand-in for the game's server (not the real one): one army (league) of the in-memory game, with its members and board.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * An army: created by a player who pays its required respect points, joined by others who know its
 * secret code and hold at least that many respect points. Its board holds the members' shout-outs,
 * newest last. Change fields inside {@code synchronized (game) { ... }}.
 */
public class Army {
    public final long id;
    public String name;
    public String secretCode;
    /** The respect points its founder paid; a joining player must hold at least this many. */
    public int requiredRespectPoints;
    public final long founderId;
    /** Gang ids of the members, in joining order (the founder first). */
    public final List<Long> members = new ArrayList<>();
    /** The board, oldest first. */
    public final List<Shout> board = new ArrayList<>();

    /** One shout-out on the board. */
    public static class Shout {
        public final long id;
        public final long gangId;
        public final String name;
        public final String message;
        public final long time; // epoch millis

        public Shout(long id, long gangId, String name, String message, long time) {
            this.id = id;
            this.gangId = gangId;
            this.name = name;
            this.message = message;
            this.time = time;
        }
    }

    public Army(long id, String name, String secretCode, int requiredRespectPoints, long founderId) {
        this.id = id;
        this.name = name;
        this.secretCode = secretCode;
        this.requiredRespectPoints = requiredRespectPoints;
        this.founderId = founderId;
        members.add(founderId);
    }
}
