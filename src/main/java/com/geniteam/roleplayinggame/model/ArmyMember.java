/*
 * Holds one shout-out as plain fields behind getters and setters, with no logic; every String
 * field starts empty, so an unset one reads as "" rather than null.
 */
package com.geniteam.roleplayinggame.model;

/**
 * A shout-out posted to an army or to everybody: who wrote it, when, and an optional link
 * (url) to open.
 */
public class ArmyMember {
    /**
     * The post's own id, a long, separate from the int userId of its author.
     */
    private long id;
    private int userId;
    private String name = "";
    private String screenName = "";
    private String title = "";
    private String message = "";
    /**
     * The time is kept as text; nothing here parses it or orders by it.
     */
    private String time = "";
    /**
     * Stays "" until setUrl is called with a link.
     */
    private String url = "";

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getScreenName() { return screenName; }
    public void setScreenName(String screenName) { this.screenName = screenName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
