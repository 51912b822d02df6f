/*
 * Holds one hitlist bounty as plain fields with getters and setters and no logic; its strings
 * start empty.
 */
package com.geniteam.roleplayinggame.model;

/**
 * A bounty on the hitlist: who is targeted, who paid, how much and when.
 */
public class HitlistEntry {
    /**
     * The id is kept as a String, not a number.
     */
    private String id = "";
    private String fighterName = "";
    private String payerName = "";
    /**
     * A double; nothing here rounds it or checks its sign.
     */
    private double bountyAmount;
    /**
     * The date is plain text; nothing here parses it.
     */
    private String date = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFighterName() { return fighterName; }
    public void setFighterName(String fighterName) { this.fighterName = fighterName; }
    public String getPayerName() { return payerName; }
    public void setPayerName(String payerName) { this.payerName = payerName; }
    public double getBountyAmount() { return bountyAmount; }
    public void setBountyAmount(double bountyAmount) { this.bountyAmount = bountyAmount; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
