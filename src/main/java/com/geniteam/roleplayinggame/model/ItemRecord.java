package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * One item change kept for the next sync: which item and how many (setCount, setQuantity and
 * setAmount set the one number), and the count owned afterwards when known (-1 otherwise).
 */
public class ItemRecord implements Serializable {
    private long itemId;
    private int quantity;
    private int ownedCount = -1;

    public long getItemId() { return itemId; }
    public void setItemId(long itemId) { this.itemId = itemId; }
    public int getQuantity() { return quantity; }
    public int getOwnedCount() { return ownedCount; }
    public void setOwnedCount(int ownedCount) { this.ownedCount = ownedCount; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public void setCount(int count) { this.quantity = count; }
    public void setAmount(int amount) { this.quantity = amount; }
}
