package com.geniteam.roleplayinggame.model;

/**
 * A product sold in the store, open for a number of seconds.
 */
public class InAppProduct {
    private long remainingSeconds;

    public long getRemainingSeconds() { return remainingSeconds; }
    public void setRemainingSeconds(long remainingSeconds) { this.remainingSeconds = remainingSeconds; }
}
