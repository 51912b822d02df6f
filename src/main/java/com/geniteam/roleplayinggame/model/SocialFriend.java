package com.geniteam.roleplayinggame.model;

/**
 * A friend of the player on the social network, and whether an invitation was sent to him.
 */
public class SocialFriend {
    private long id;
    private String name = "";
    private boolean invited;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isInvited() { return invited; }
    public void setInvited(boolean invited) { this.invited = invited; }
}
