package com.geniteam.roleplayinggame.model;

import java.util.ArrayList;

/**
 * A time-limited bundle offer: several offers sold together for one price. The first offer's
 * remaining time is the bundle's.
 */
public class Game {
    private long id;
    private String title = "";
    private String price = "";
    private final ArrayList<Stage> items = new ArrayList<Stage>();

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public ArrayList<Stage> getItems() { return items; }
}
