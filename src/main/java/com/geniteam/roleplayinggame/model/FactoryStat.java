package com.geniteam.roleplayinggame.model;

/**
 * One level of a factory: the weapon count it reaches and the respect points it costs.
 */
public class FactoryStat {
    private int count;
    private int respectPoints;

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getRespectPoints() { return respectPoints; }
    public void setRespectPoints(int respectPoints) { this.respectPoints = respectPoints; }
}
