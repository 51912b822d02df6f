/*
 * Serializable holder of four running totals plus a list of JobRecord entries; SyncData.toParams
 * turns each record into its "jobs" text but never reads these totals.
 */
package com.geniteam.roleplayinggame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs done since the last sync: one record per job and the totals.
 */
public class JobStats implements Serializable {
    private int count;
    private int cash;
    private int energy;
    private int experience;
    /**
     * Has no setter, so callers add records through the list getJobRecords returns.
     */
    private List<JobRecord> jobRecords = new ArrayList<JobRecord>();

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getCash() { return cash; }
    public void setCash(int cash) { this.cash = cash; }
    public int getEnergy() { return energy; }
    public void setEnergy(int energy) { this.energy = energy; }
    public int getExperience() { return experience; }
    public void setExperience(int experience) { this.experience = experience; }
    public List<JobRecord> getJobRecords() { return jobRecords; }
}
