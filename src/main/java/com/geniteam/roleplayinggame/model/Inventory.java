package com.geniteam.roleplayinggame.model;

/**
 * Limits on what the player may hold, set when a purchase raises them; updated tells the screens
 * to show the new limits.
 */
public class Inventory {
    private int limitOne;
    private int limitTwo;
    private int limitThree;
    private boolean updated;

    public void setLimitOne(int limitOne) { this.limitOne = limitOne; }
    public void setLimitTwo(int limitTwo) { this.limitTwo = limitTwo; }
    public void setLimitThree(int limitThree) { this.limitThree = limitThree; }
    public void setUpdated(boolean updated) { this.updated = updated; }
}
