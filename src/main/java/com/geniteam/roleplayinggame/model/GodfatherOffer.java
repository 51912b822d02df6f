package com.geniteam.roleplayinggame.model;

/**
 * An offer of the Godfather shop, paid with respect points (price; points is the figure the old
 * store shows): a weapon, cash, gangsters,
 * refills and other boosts. offerId is the shop's id of the offer, id its kind; the store shows
it under its category (1 default, 2 special items, 3 power-ups).
 */
public class GodfatherOffer {
    private long id;
    private int offerId;
    private String message = "";
    private int points;
    private int price;
    private InventoryItem weapon;
    private int categoryId;
    private String categoryName = "";

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getOfferId() { return offerId; }
    public void setOfferId(int offerId) { this.offerId = offerId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getPoints() { return points; }
    public void setPoints(int points) { this.points = points; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public InventoryItem getWeapon() { return weapon; }
    public void setWeapon(InventoryItem weapon) { this.weapon = weapon; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
}
