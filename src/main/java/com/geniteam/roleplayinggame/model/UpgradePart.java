package com.geniteam.roleplayinggame.model;

/**
 * A part a factory needs to produce an upgrade: how many it has (currentCount), how many it
 * needs (maxCount), how many are being bought (count), what one costs in respect points (cost)
 * and what the missing ones cost (respectPrice); status 0 means parts are still missing. The
 * part is known to the server by its name (getPartId, getTitle).
 */
public class UpgradePart {
    private int id;
    private String name = "";
    private int cost;
    private int count;
    private int currentCount;
    private int maxCount;
    private int respectPrice;
    private int status;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCost() { return cost; }
    public void setCost(int cost) { this.cost = cost; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getCurrentCount() { return currentCount; }
    public void setCurrentCount(int currentCount) { this.currentCount = currentCount; }
    public int getMaxCount() { return maxCount; }
    public void setMaxCount(int maxCount) { this.maxCount = maxCount; }
    public int getRespectPrice() { return respectPrice; }
    public void setRespectPrice(int respectPrice) { this.respectPrice = respectPrice; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getPartId() { return name; }
    public String getTitle() { return name; }
}
