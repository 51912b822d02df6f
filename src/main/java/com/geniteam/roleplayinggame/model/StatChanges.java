package com.geniteam.roleplayinggame.model;

/**
 * Changes of the player's stats not yet sent to the server.
 */
public class StatChanges {
    private int healthDelta;

    public int getHealthDelta() { return healthDelta; }
    public void setHealthDelta(int healthDelta) { this.healthDelta = healthDelta; }
}
