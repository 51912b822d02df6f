/*
 * Collects unsent player changes in one serializable object: each named setter stores its value
 * and calls mark, which records the field's name and raises the pending flag. toParams later walks
 * those recorded names to choose which scalar fields to write, then flattens the item records,
 * transactions and job records into comma lists. The three lists are appended to but never emptied
 * here, and lowering pending leaves names and lists in place, so a later toParams call still
 * returns everything recorded so far.
 */
package com.geniteam.roleplayinggame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * What the player did since the last upload to the server (sw_syncRequest.aspx). The screens
 * fill it; GameState.syncData holds the current record and null means the session was closed.
 * cash, funds (getCashBalance is the same), cashEarned, experienceEarned and energyLeft are
 * changes; the other stats are the new values. Setting anything (or setDirty/setChanged/
 * setPending(true)) makes it pending until it is sent: hasChanges, isSyncNeeded, hasPending and
 * isPending all ask that. toParams gives the values that were set, as the upload sends them.
 */
public class SyncData implements Serializable {
    /**
     * Names of the setters used, in first-use order; a name is kept once however often its value
     * changes, and only fields named here reach toParams, so a field never set is not sent even
     * though it holds 0.
     */
    private final LinkedHashSet<String> set = new LinkedHashSet<String>();
    /**
     * Adding records through getJobStats().getJobRecords() or changing an ItemRecord already added
     * does not raise this flag.
     */
    private boolean pending;
    private double cash;
    private double funds;
    private int cashEarned;
    private int experienceEarned;
    private int energyLeft;
    private int bonusCount;
    private int prize;
    private int jobCount;
    private double energy;
    private double health;
    private double stamina;
    private int experience;
    private double income;
    private double availableIncome;
    private double upkeep;
    private double netWorth;
    private String guid = "";
    private long syncTime;
    private int syncType;
    private long itemId;
    private int itemCount;
    private long propertyId;
    /**
     * items and transactions are final lists, only appended to in this class.
     */
    private final List<ItemRecord> items = new ArrayList<ItemRecord>();
    private final List<Transaction> transactions = new ArrayList<Transaction>();
    /**
     * Starts as an empty JobStats, but setJobStats may store null, which toParams checks for.
     */
    private JobStats jobStats = new JobStats();

    /**
     * The set ignores a repeated name, so setting cash to 10 and then 25 sends one "cash" entry
     * holding 25.
     */
    private void mark(String name) { set.add(name); pending = true; }

    public boolean hasChanges() { return pending; }
    public boolean isSyncNeeded() { return pending; }
    public boolean hasPending() { return pending; }
    public boolean isPending() { return pending; }
    /**
     * Any of these three setters with false ends the pending state without clearing what toParams
     * will return.
     */
    public void setPending(boolean pending) { this.pending = pending; }
    public void setDirty(boolean dirty) { this.pending = dirty; }
    public void setChanged(boolean changed) { this.pending = changed; }

    public double getCash() { return cash; }
    public void setCash(double cash) { this.cash = cash; mark("cash"); }
    public double getFunds() { return funds; }
    public void setFunds(double funds) { this.funds = funds; mark("funds"); }
    public double getCashBalance() { return funds; }
    /**
     * Routes through setFunds, so the recorded name and the parameter key are "funds", not
     * "cashBalance".
     */
    public void setCashBalance(double cashBalance) { setFunds(cashBalance); }
    public int getCashEarned() { return cashEarned; }
    public void setCashEarned(int cashEarned) { this.cashEarned = cashEarned; mark("cashEarned"); }
    public int getExperienceEarned() { return experienceEarned; }
    public void setExperienceEarned(int earned) { this.experienceEarned = earned; mark("experienceEarned"); }
    public int getEnergyLeft() { return energyLeft; }
    public void setEnergyLeft(int energyLeft) { this.energyLeft = energyLeft; mark("energyLeft"); }
    public int getBonusCount() { return bonusCount; }
    public void setBonusCount(int bonusCount) { this.bonusCount = bonusCount; mark("bonusCount"); }
    public int getPrize() { return prize; }
    public void setPrize(int prize) { this.prize = prize; mark("prize"); }
    /**
     * jobCount, energy, experience, income and the other setters without getters leave this class
     * only through toParams.
     */
    public void setJobCount(int jobCount) { this.jobCount = jobCount; mark("jobCount"); }
    public void setEnergy(double energy) { this.energy = energy; mark("energy"); }
    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; mark("health"); }
    public double getStamina() { return stamina; }
    public void setStamina(double stamina) { this.stamina = stamina; mark("stamina"); }
    public void setExperience(int experience) { this.experience = experience; mark("experience"); }
    public void setIncome(double income) { this.income = income; mark("income"); }
    public void setAvailableIncome(double income) { this.availableIncome = income; mark("availableIncome"); }
    public void setUpkeep(double upkeep) { this.upkeep = upkeep; mark("upkeep"); }
    public void setNetWorth(double netWorth) { this.netWorth = netWorth; mark("netWorth"); }
    public void setGuid(String guid) { this.guid = guid; mark("guid"); }
    /** When the stats were taken (ms since 1970). */
    public void setSyncTime(long syncTime) { this.syncTime = syncTime; mark("syncTime"); }
    /** 1: a factory production (itemId, itemCount, propertyId). */
    public void setSyncType(int syncType) { this.syncType = syncType; mark("syncType"); }
    public void setItemId(long itemId) { this.itemId = itemId; mark("itemId"); }
    public void setItemCount(int itemCount) { this.itemCount = itemCount; mark("itemCount"); }
    public void setPropertyId(long propertyId) { this.propertyId = propertyId; mark("propertyId"); }

    public List<ItemRecord> getItems() { return items; }
    /**
     * Raises pending directly and records no name; the entries reach toParams through its items
     * loop instead.
     */
    public void addItem(ItemRecord record) { items.add(record); pending = true; }
    public void addItemRecord(ItemRecord record) { addItem(record); }
    public void addTransaction(Transaction transaction) { transactions.add(transaction); pending = true; }
    public JobStats getJobStats() { return jobStats; }
    public void setJobStats(JobStats jobStats) { this.jobStats = jobStats; pending = true; }

    /**
     * The values that were set, by name, as text: "cash", "funds", "energy", "stamina", ...;
     * "items" = "itemId:count,..." and "owned" = "itemId:ownedCount,..." (records that know it),
     * "transactions" = "itemId:quantity:unitPrice:ownedCount,...", "jobs" =
     * "jobId:count:cash:energy:experience,...".
     */
    public HashMap<String, String> toParams() {
        HashMap<String, String> p = new HashMap<String, String>();
        for (String name : set) {
            // Double fields go through text, so 120.0 is written "120", while int and long fields
            // use String.valueOf.
            if (name.equals("cash")) p.put(name, text(cash));
            else if (name.equals("funds")) p.put(name, text(funds));
            else if (name.equals("cashEarned")) p.put(name, String.valueOf(cashEarned));
            else if (name.equals("experienceEarned")) p.put(name, String.valueOf(experienceEarned));
            else if (name.equals("energyLeft")) p.put(name, String.valueOf(energyLeft));
            else if (name.equals("bonusCount")) p.put(name, String.valueOf(bonusCount));
            else if (name.equals("prize")) p.put(name, String.valueOf(prize));
            else if (name.equals("jobCount")) p.put(name, String.valueOf(jobCount));
            else if (name.equals("energy")) p.put(name, text(energy));
            else if (name.equals("health")) p.put(name, text(health));
            else if (name.equals("stamina")) p.put(name, text(stamina));
            else if (name.equals("experience")) p.put(name, String.valueOf(experience));
            else if (name.equals("income")) p.put(name, text(income));
            else if (name.equals("availableIncome")) p.put(name, text(availableIncome));
            else if (name.equals("upkeep")) p.put(name, text(upkeep));
            else if (name.equals("netWorth")) p.put(name, text(netWorth));
            else if (name.equals("guid")) p.put(name, guid == null ? "" : guid);
            else if (name.equals("syncTime")) p.put(name, String.valueOf(syncTime));
            else if (name.equals("syncType")) p.put(name, String.valueOf(syncType));
            else if (name.equals("itemId")) p.put(name, String.valueOf(itemId));
            else if (name.equals("itemCount")) p.put(name, String.valueOf(itemCount));
            else if (name.equals("propertyId")) p.put(name, String.valueOf(propertyId));
        }
        // Each record adds one items entry; records (5, 3, owned -1) and (7, 1, owned 2) give
        // items "5:3,7:1" and owned "7:2".
        StringBuilder counts = new StringBuilder();
        StringBuilder owned = new StringBuilder();
        for (ItemRecord r : items) {
            append(counts, r.getItemId() + ":" + r.getQuantity());
            // A negative owned count stands for unknown, so that record is left out of owned but
            // still counted in items.
            if (r.getOwnedCount() >= 0) append(owned, r.getItemId() + ":" + r.getOwnedCount());
        }
        // Keys whose lists are empty are left out rather than sent as empty strings.
        if (counts.length() > 0) p.put("items", counts.toString());
        if (owned.length() > 0) p.put("owned", owned.toString());
        StringBuilder trades = new StringBuilder();
        for (Transaction t : transactions) {
            // Unit price and owned count go through text, so a price of 150.0 is written "150" and
            // 12.5 stays "12.5".
            append(trades, t.getItemId() + ":" + t.getQuantity() + ":" + text(t.getUnitPrice()) + ":"
                    + text(t.getOwnedCount()));
        }
        if (trades.length() > 0) p.put("transactions", trades.toString());
        StringBuilder jobs = new StringBuilder();
        // Guards the null that setJobStats may have stored.
        if (jobStats != null && jobStats.getJobRecords() != null) {
            for (JobRecord j : jobStats.getJobRecords()) {
                // A record with id 3, count 2, cash 400, energy 10 and experience 6 becomes
                // "3:2:400:10:6".
                append(jobs, j.getId() + ":" + j.getCount() + ":" + j.getCash() + ":" + j.getEnergy() + ":"
                        + j.getExperience());
            }
        }
        if (jobs.length() > 0) p.put("jobs", jobs.toString());
        return p;
    }

    /**
     * Writes a comma only before the second and later entries, so the list never starts or ends
     * with one.
     */
    private static void append(StringBuilder list, String entry) {
        if (list.length() > 0) list.append(',');
        list.append(entry);
    }

    /** A whole number without ".0", any other number as Java writes it. */
    private static String text(double value) {
        // Math.rint equals the value only for whole numbers, but infinity also equals its rint,
        // hence the isInfinite test; NaN never equals itself and prints "NaN". So 42.0 gives "42",
        // 42.5 gives "42.5" and infinity gives "Infinity".
        return value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
