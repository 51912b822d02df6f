package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * A property the player owns, with how many of it.
 */
public class Property implements Serializable {
    private long id;
    private int count;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
