package com.geniteam.roleplayinggame.model;

/**
 * A power-up a gang can switch on, with the text that explains it.
 */
public class PowerUp {
    private int id;
    private String name = "";
    private String description = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
