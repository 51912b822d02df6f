package com.geniteam.roleplayinggame.model;

/**
 * An invitation from another gang to join it.
 */
public class Invitation {
    private int id;
    private String invitorName = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getInvitorName() { return invitorName; }
    public void setInvitorName(String invitorName) { this.invitorName = invitorName; }
}
