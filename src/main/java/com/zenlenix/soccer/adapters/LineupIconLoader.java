/*
 * Loads every lineup player's icon on one background thread, one target after another, in the
 * order of the owner's iconTargets. Each drawable is cached and its key queued under the owner's
 * lock, and then a Runnable carrying that target's view is posted to the owner's handler. A target
 * whose load throws is skipped, and nothing is queued for it.
 */
package com.zenlenix.soccer.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.geniteam.roleplayinggame.model.PlayerIcon;
import com.geniteam.roleplayinggame.network.DrawableLoader;

class LineupIconLoader extends Thread {
    final TeamLineupView owner;

    LineupIconLoader(TeamLineupView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // iconTargets is filled while the view is being built, before startIconLoader starts this
        // thread, so the loop sees the complete list.
        for (PlayerIcon target : owner.iconTargets) {
            String key = target.getImageKey();
            try {
                Drawable drawable = DrawableLoader.load(key);
                synchronized (owner) {
                    owner.iconCache.put(key, drawable);
                    owner.pendingIcons.add(key);
                }
                // Each post carries its own view, so the updater applies the icon to the player
                // whose icon was queued.
                final ImageView view = target.getImageView();
                owner.handler.post(new Runnable() {
                    public void run() {
                        owner.pendingView = view;
                        owner.iconUpdater.run();
                    }
                });
            } catch (Exception e) {
            }
        }

    }
}
