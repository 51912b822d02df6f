/*
 * Plain mutable bean with no logic of its own: every number starts at zero and every string empty,
 * and each getter returns exactly what its setter last stored, so all meaning of the values comes
 * from the code that fills and reads a listing.
 */
package com.geniteam.roleplayinggame.model;

/**
 * A promotional item of the Godfather shop (promos, black market, consumables, mercenaries):
 * what it grants (itemId, amount, stat, attack, defence), what it costs in respect points
 * (respectCost; price is the shown price) and the text shown with it. getCount is the amount.
 */
public class Listing {
    /**
     * The listing's own id is a long while offerId is an int; nothing here links the two.
     */
    private long id;
    private int offerId;
    /**
     * An int here, whereas Item2 keeps its id as a long, so comparing the two widens this value.
     */
    private int itemId;
    private int type;
    private String name = "";
    private String description = "";
    private String message = "";
    private String imageKey = "";
    /**
     * Read by both getAmount and getCount, so setAmount is the only way to change either.
     */
    private int amount;
    /**
     * points, price and respectCost are three independent ints; none is computed from another
     * here.
     */
    private int points;
    private int price;
    private int respectCost;
    private int stat;
    private int attack;
    /**
     * Spelled defence, unlike defense in Item2 and Player, and its accessors keep that spelling.
     */
    private int defence;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getOfferId() { return offerId; }
    public void setOfferId(int offerId) { this.offerId = offerId; }
    public int getItemId() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getImageKey() { return imageKey; }
    public void setImageKey(String imageKey) { this.imageKey = imageKey; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getPoints() { return points; }
    public void setPoints(int points) { this.points = points; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public int getRespectCost() { return respectCost; }
    public void setRespectCost(int respectCost) { this.respectCost = respectCost; }
    public int getStat() { return stat; }
    public void setStat(int stat) { this.stat = stat; }
    public int getAttack() { return attack; }
    public void setAttack(int attack) { this.attack = attack; }
    public int getDefence() { return defence; }
    public void setDefence(int defence) { this.defence = defence; }
    public int getCount() { return amount; }
}
