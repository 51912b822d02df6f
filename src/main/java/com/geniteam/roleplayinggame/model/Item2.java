package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * An item of the game: a weapon, a property part, a refill pack (types 13 stamina, 14 health,
 * 15 energy) or any other thing a player can own.
 * count is how many the entry stands for: held, in the player's stock; needed, in a job's
 * requirements (getRequiredCount). ownedCount (getMaxCount) is how many the player owns.
 * Its one image is read as getImageUrl, getIconUrl, getIconKey and getImageId. An item that
 * needs another app installed names its package (requiresApp).
 */
public class Item2 implements Serializable {
    private long id;
    private String name = "";
    private String description = "";
    private int type;
    private int quantity;
    private int count;
    private int ownedCount;
    private int used;
    private double price;
    private int rpPrice;
    private int income;
    private int upkeep;
    private int attack;
    private int defense;
    private int requiredLevel;
    private int flag;
    private int state;
    private boolean active;
    private String imageUrl = "";
    private String appPackage = "";

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    /** 3 special item, 4 only from jobs, 10/11 consumed by jobs, 13-15 refill packs... */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getTypeId() { return type; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getRequiredCount() { return count; }
    public int getOwnedCount() { return ownedCount; }
    public void setOwnedCount(int ownedCount) { this.ownedCount = ownedCount; }
    public int getMaxCount() { return ownedCount; }
    public void setMaxCount(int maxCount) { this.ownedCount = maxCount; }
    /** Adds change (negative on a sale) to the count owned. */
    public void changeOwnedCount(int change) { this.ownedCount += change; }
    /** How many of it the last job used up. */
    public void setUsed(int used) { this.used = used; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public int getCost() { return (int) price; }
    /** The price in respect points; 0 when it is sold for cash. */
    public int getRpPrice() { return rpPrice; }
    public void setRpPrice(int rpPrice) { this.rpPrice = rpPrice; }
    public int getIncome() { return income; }
    public void setIncome(int income) { this.income = income; }
    public int getUpkeep() { return upkeep; }
    public void setUpkeep(int upkeep) { this.upkeep = upkeep; }
    public int getAttack() { return attack; }
    public void setAttack(int attack) { this.attack = attack; }
    public int getDefense() { return defense; }
    public void setDefense(int defense) { this.defense = defense; }
    public int getRequiredLevel() { return requiredLevel; }
    public void setRequiredLevel(int requiredLevel) { this.requiredLevel = requiredLevel; }
    public int getLevelRequired() { return requiredLevel; }
    /** For a type 4 item: 0 earned from jobs only, 1 sold by the Godfather. */
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    /** The production state in a factory (0 available). */
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getIconUrl() { return imageUrl; }
    public String getIconKey() { return imageUrl; }
    public String getImageId() { return imageUrl; }
    public String getAppPackage() { return appPackage; }
    public void setAppPackage(String appPackage) { this.appPackage = appPackage; }
    public boolean requiresApp() { return appPackage != null && appPackage.length() > 0; }
}
