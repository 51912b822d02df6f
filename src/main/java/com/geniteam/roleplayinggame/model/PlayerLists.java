package com.geniteam.roleplayinggame.model;

import java.util.HashMap;
import java.util.List;

/**
 * The players on the transfer market, by position key: all of them and the MVPs.
 */
public class PlayerLists {
    private HashMap<String, List<Player>> allPlayers = new HashMap<String, List<Player>>();
    private HashMap<String, List<Player>> mvpPlayers = new HashMap<String, List<Player>>();

    public HashMap<String, List<Player>> getAllPlayers() { return allPlayers; }
    public void setAllPlayers(HashMap<String, List<Player>> allPlayers) { this.allPlayers = allPlayers; }
    public HashMap<String, List<Player>> getMvpPlayers() { return mvpPlayers; }
    public void setMvpPlayers(HashMap<String, List<Player>> mvpPlayers) { this.mvpPlayers = mvpPlayers; }
}
