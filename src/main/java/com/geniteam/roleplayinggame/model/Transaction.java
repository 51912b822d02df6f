package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * A property bought (quantity > 0) or sold (quantity < 0), kept for the next sync with the unit
 * price and the count owned before it.
 */
public class Transaction implements Serializable {
    private long itemId;
    private int quantity;
    private double unitPrice;
    private double ownedCount;

    public long getItemId() { return itemId; }
    public int getQuantity() { return quantity; }
    public double getUnitPrice() { return unitPrice; }
    public double getOwnedCount() { return ownedCount; }
    public void setItemId(long itemId) { this.itemId = itemId; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public void setUnitPrice(double unitPrice) { this.unitPrice = unitPrice; }
    public void setOwnedCount(double ownedCount) { this.ownedCount = ownedCount; }
}
