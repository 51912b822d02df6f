package com.geniteam.roleplayinggame.model;

import java.util.HashMap;
import java.util.List;

/**
 * The player's team as the server sends it: the lineup players by position key.
 */
public class Team {
    private HashMap<String, List<Player>> playersByPosition = new HashMap<String, List<Player>>();

    public HashMap<String, List<Player>> getPlayersByPosition() { return playersByPosition; }
    public void setPlayersByPosition(HashMap<String, List<Player>> players) { this.playersByPosition = players; }
}
