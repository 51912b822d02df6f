package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * An item held in the player's inventory (special items, consumables, black market weapons,
 * mercenaries); type tells the group (10 consumable attacker, 11 consumable defender, 12 black
 * market, 16 mercenary). setCount and setQuantity set the one count held.
 */
public class InventoryItem implements Serializable {
    private int id;
    private String name = "";
    private String description = "";
    private int type;
    private int quantity;
    private int price;
    private int stat;
    private int respectCost;
    private int attack;
    private int defence;
    private String imageName = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setDescription(String description) { this.description = description; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public void setPrice(int price) { this.price = price; }
    public void setStat(int stat) { this.stat = stat; }
    public void setRespectCost(int respectCost) { this.respectCost = respectCost; }
    public int getAttack() { return attack; }
    public void setAttack(int attack) { this.attack = attack; }
    public int getDefence() { return defence; }
    public void setDefence(int defence) { this.defence = defence; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public void setCount(int count) { this.quantity = count; }
}
