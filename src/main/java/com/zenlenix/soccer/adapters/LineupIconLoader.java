package com.zenlenix.soccer.adapters;

import android.graphics.drawable.Drawable;

import com.geniteam.roleplayinggame.model.PlayerIcon;
import com.geniteam.roleplayinggame.network.DrawableLoader;

/**
 * One thread loads every target's icon in lineup order. A failed load skips that player and the
 * loop moves on.
 */
class LineupIconLoader extends Thread {
    final TeamLineupView owner;

    LineupIconLoader(TeamLineupView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (PlayerIcon target : owner.iconTargets) {
            String key = target.getImageKey();
            try {
                Drawable drawable = DrawableLoader.load(key);
                owner.iconCache.put(key, drawable);
                owner.pendingIcons.add(key);
                // Set just before the post, so the updater reads the view that belongs to the icon
                // just queued.
                owner.pendingView = target.getImageView();
                owner.handler.post(owner.iconUpdater);
            } catch (Exception e) {
            }
        }

    }
}
