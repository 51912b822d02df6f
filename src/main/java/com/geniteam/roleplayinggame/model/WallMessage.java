package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * A message on the player's wall: who sent it (senderId), its title and text, and whether the
 * player has read it (kept on the device).
 */
public class WallMessage implements Serializable {
    private long id;
    private long senderId;
    private String title = "";
    private String text = "";
    private boolean read;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getSenderId() { return senderId; }
    public void setSenderId(long senderId) { this.senderId = senderId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public void setRead(boolean read) { this.read = read; }
}
