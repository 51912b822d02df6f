/*
 * Serializable news bean with no logic: strings start empty, so their getters return null only
 * after a setter stored null.
 */
package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * A news feed entry: what happened (type, title, detail) and to whom (target), posted by
 * userId.
 */
public class NewsItem implements Serializable {
    private long newsId;
    private int type;
    private String title = "";
    private String detail = "";
    /**
     * targetId and targetName are stored apart; nothing here checks that they name the same one.
     */
    private long targetId;
    private String targetName = "";
    /**
     * A String, while newsId and targetId are longs.
     */
    private String userId = "";

    public long getNewsId() { return newsId; }
    public void setNewsId(long newsId) { this.newsId = newsId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public long getTargetId() { return targetId; }
    public void setTargetId(long targetId) { this.targetId = targetId; }
    public String getTargetName() { return targetName; }
    public void setTargetName(String targetName) { this.targetName = targetName; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
}
