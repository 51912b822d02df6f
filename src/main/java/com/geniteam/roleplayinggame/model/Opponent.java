package com.geniteam.roleplayinggame.model;

/**
 * A rival gang on the fight list: who, its bounty and how often it was hit in a row.
 */
public class Opponent {
    private long id;
    private String name = "";
    private double bounty;
    private int hitCount;
    private int level;
    private int gangSize;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getBounty() { return bounty; }
    public void setBounty(double bounty) { this.bounty = bounty; }
    public int getHitCount() { return hitCount; }
    public void setHitCount(int hitCount) { this.hitCount = hitCount; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getGangSize() { return gangSize; }
    public void setGangSize(int gangSize) { this.gangSize = gangSize; }
}
