package com.geniteam.roleplayinggame.model;

/**
 * A free gift another gang sent: what it is (name); claiming it sends its id.
 */
public class Gift {
    private long id;
    private String name = "";

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
