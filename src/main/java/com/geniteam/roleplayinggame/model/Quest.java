package com.geniteam.roleplayinggame.model;

/**
 * A leaderboard reward: what the player earned for a rank in one period (WEEKLY, MONTHLY or
 * ALLTIME).
 */
public class Quest {
    private final String period;
    private final int rank;
    private final int respectPoints;
    private final double cash;

    public Quest(String period, int rank, int respectPoints, double cash) {
        this.period = period;
        this.rank = rank;
        this.respectPoints = respectPoints;
        this.cash = cash;
    }

    public String getPeriod() { return period; }
    public int getRank() { return rank; }
    public int getRespectPoints() { return respectPoints; }
    public double getCash() { return cash; }
}
