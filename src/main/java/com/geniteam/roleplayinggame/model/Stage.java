package com.geniteam.roleplayinggame.model;

import java.util.ArrayList;

/**
 * One offer the store or the server proposes: an item (or a bundle of offers) for a price, open
 * for a number of seconds. Its id tells the purchase applier what it grants.
 */
public class Stage {
    private long id;
    private String title = "";
    private String price = "";
    private int rewardType;
    private int quantity;
    private long remainingSeconds;
    private Item2 item;
    private Property property;
    private final ArrayList<Stage> bundleItems = new ArrayList<Stage>();

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public int getRewardType() { return rewardType; }
    public void setRewardType(int rewardType) { this.rewardType = rewardType; }
    /** How many of its item the offer grants. */
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public long getRemainingSeconds() { return remainingSeconds; }
    public void setRemainingSeconds(long remainingSeconds) { this.remainingSeconds = remainingSeconds; }
    public Item2 getItem() { return item; }
    public void setItem(Item2 item) { this.item = item; }
    public Property getProperty() { return property; }
    public void setProperty(Property property) { this.property = property; }
    public ArrayList<Stage> getBundleItems() { return bundleItems; }
    /** The offers of a bundle (the same list as getBundleItems). */
    public ArrayList<Stage> getChildren() { return bundleItems; }
}
