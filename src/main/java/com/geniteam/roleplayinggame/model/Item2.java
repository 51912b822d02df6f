package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * An item of the game: a weapon, a property part, a refill pack (types 13 stamina, 14 health,
 * 15 energy) or any other thing a player can own.
 */
public class Item2 implements Serializable {
    private long id;
    private String name = "";
    private int type;
    private int quantity;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
}
