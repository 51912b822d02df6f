/*
 * Serializable footballer bean with no logic of its own: each getter returns what its setter last
 * stored, strings start empty, and getTransferCost, getRpsRequired and getRewardPoints are extra
 * names that read fields other getters already return.
 */
package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * A footballer of the player's team or of the transfer market: his position, strength, price
 * (getCost, getTransferCost), salary and the respect points he requires (getRpRequired,
 * getRpsRequired, getRewardPoints; 0 when none). slot is his place in the lineup.
 */
public class Player implements Serializable {
    private long id;
    private String name = "";
    private String clubName = "";
    private String imageKey = "";
    private String shirtImageKey = "";
    /**
     * Starts null, unlike the string fields, so code reading it must handle a player whose
     * position was never set.
     */
    private PlayerPosition position;
    /**
     * attack and defense are longs while rating is an int; rating is not computed from them here.
     */
    private long attack;
    private long defense;
    private int rating;
    /**
     * A double, so a price such as 1500.5 keeps its fraction; salary is stored the same way.
     */
    private double cost;
    private double salary;
    /**
     * setRpRequired is the only setter behind its three getters, so one call changes what all of
     * them return.
     */
    private int rpRequired;
    /**
     * Defaults to 0; nothing here stops two players from holding the same slot.
     */
    private int slot;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getClubName() { return clubName; }
    public void setClubName(String clubName) { this.clubName = clubName; }
    public String getImageKey() { return imageKey; }
    public void setImageKey(String imageKey) { this.imageKey = imageKey; }
    public String getShirtImageKey() { return shirtImageKey; }
    public void setShirtImageKey(String shirtImageKey) { this.shirtImageKey = shirtImageKey; }
    public PlayerPosition getPosition() { return position; }
    public void setPosition(PlayerPosition position) { this.position = position; }
    public long getAttack() { return attack; }
    public void setAttack(long attack) { this.attack = attack; }
    public long getDefense() { return defense; }
    public void setDefense(long defense) { this.defense = defense; }
    public int getRating() { return rating; }
    public void setRating(int rating) { this.rating = rating; }
    public double getCost() { return cost; }
    public void setCost(double cost) { this.cost = cost; }
    public double getSalary() { return salary; }
    public void setSalary(double salary) { this.salary = salary; }
    public int getRpRequired() { return rpRequired; }
    public void setRpRequired(int rpRequired) { this.rpRequired = rpRequired; }
    public int getSlot() { return slot; }
    public void setSlot(int slot) { this.slot = slot; }
    public double getTransferCost() { return cost; }
    public int getRpsRequired() { return rpRequired; }
    public int getRewardPoints() { return rpRequired; }
}
