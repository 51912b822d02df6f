package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * A property the player owns, with how many of it (count; getOwnedCount is the same number).
 * cost (getPrice) is what one more costs, value what one is worth when sold; a developed
 * property or factory is built on an undeveloped lot (requiredId, builtOn). factoryType tells
 * a factory's kind (4 needs another app installed).
 */
public class Property implements Serializable {
    private long id;
    private String name = "";
    private PropertyType type = PropertyType.UNDEVELOPED;
    private int factoryType;
    private int count;
    private double cost;
    private double value;
    private int income;
    private int upkeep;
    private long requiredId;
    private String builtOn = "";
    private String imageUrl = "";
    private boolean active;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public PropertyType getType() { return type; }
    public void setType(PropertyType type) { this.type = type; }
    public int getFactoryType() { return factoryType; }
    public void setFactoryType(int factoryType) { this.factoryType = factoryType; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    /** Adds change (negative on a sale) to the count owned. */
    public void addCount(int change) { this.count += change; }
    public int getOwnedCount() { return count; }
    public double getCost() { return cost; }
    public void setCost(double cost) { this.cost = cost; }
    public double getPrice() { return cost; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
    public int getIncome() { return income; }
    public void setIncome(int income) { this.income = income; }
    public int getUpkeep() { return upkeep; }
    public void setUpkeep(int upkeep) { this.upkeep = upkeep; }
    /** The lot it must be built on; 0 when none. */
    public long getRequiredId() { return requiredId; }
    public void setRequiredId(long requiredId) { this.requiredId = requiredId; }
    public String getBuiltOn() { return builtOn; }
    public void setBuiltOn(String builtOn) { this.builtOn = builtOn; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    /** False while it cannot be bought yet (e.g. its level is not reached). */
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isAvailable() { return active; }
}
