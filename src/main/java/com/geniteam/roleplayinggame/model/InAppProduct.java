package com.geniteam.roleplayinggame.model;

/**
 * A product sold in the store (productId), open for a number of seconds: the respect points
 * it gives and the texts shown with it.
 */
public class InAppProduct {
    private String productId = "";
    private String heading = "";
    private String description = "";
    private int points;
    private long remainingSeconds;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getHeading() { return heading; }
    public void setHeading(String heading) { this.heading = heading; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getPoints() { return points; }
    public void setPoints(int points) { this.points = points; }
    public long getRemainingSeconds() { return remainingSeconds; }
    public void setRemainingSeconds(long remainingSeconds) { this.remainingSeconds = remainingSeconds; }
}
