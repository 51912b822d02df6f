package com.geniteam.roleplayinggame.model;

/**
 * How many of one item the player holds.
 */
public class ItemCount {
    private final long itemId;
    private int count;

    public ItemCount(long itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public long getItemId() { return itemId; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
