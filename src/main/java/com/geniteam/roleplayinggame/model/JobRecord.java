package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * How often one job was done since the last sync, and what it gave and cost.
 */
public class JobRecord implements Serializable {
    private int id;
    private int count;
    private int cash;
    private int energy;
    private int experience;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getCash() { return cash; }
    public void setCash(int cash) { this.cash = cash; }
    public int getEnergy() { return energy; }
    public void setEnergy(int energy) { this.energy = energy; }
    public int getExperience() { return experience; }
    public void setExperience(int experience) { this.experience = experience; }
}
