package com.geniteam.roleplayinggame.model;

/**
 * An offer of a partner (another app or site) that gives a reward; url opens it.
 */
public class Offer {
    private String name = "";
    private String description = "";
    private String imageKey = "";
    private String url = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImageKey() { return imageKey; }
    public void setImageKey(String imageKey) { this.imageKey = imageKey; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
