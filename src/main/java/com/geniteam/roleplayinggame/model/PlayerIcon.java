package com.geniteam.roleplayinggame.model;

import android.widget.ImageView;

/**
 * An image to load for a lineup player: the image key and the view that shows it.
 */
public class PlayerIcon {
    private String imageKey = "";
    private ImageView imageView;
    private long playerId;

    public String getImageKey() { return imageKey; }
    public void setImageKey(String imageKey) { this.imageKey = imageKey; }
    public ImageView getImageView() { return imageView; }
    public void setImageView(ImageView imageView) { this.imageView = imageView; }
    public void setPlayerId(long playerId) { this.playerId = playerId; }
}
