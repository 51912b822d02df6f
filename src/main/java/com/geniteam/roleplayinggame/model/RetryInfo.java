package com.geniteam.roleplayinggame.model;

/**
 * A failed request kept so that it can be sent again: what was done, to whom, with which value.
 */
public class RetryInfo {
    private final String action;
    private final long targetId;
    private final String value;
    private final int mode;
    private final String extra;

    public RetryInfo(String action, long targetId, String value, int mode, String extra) {
        this.action = action;
        this.targetId = targetId;
        this.value = value;
        this.mode = mode;
        this.extra = extra;
    }

    public String getAction() { return action; }
    public long getTargetId() { return targetId; }
    public String getValue() { return value; }
    public int getMode() { return mode; }
    public String getExtra() { return extra; }
}
