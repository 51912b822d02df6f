/*
 * Thread that loads one image by key through DrawableLoader, queues it on MyTeam, and asks the UI
 * to apply it.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.network.DrawableLoader;

class MyTeamDrawableLoader extends Thread {

    final MyTeam team;
    private final String imageKey;

    MyTeamDrawableLoader(MyTeam myTeam, String imageKey) {
        this.team = myTeam;
        this.imageKey = imageKey;
    }

    public void run() {
        try {
            android.graphics.drawable.Drawable d = DrawableLoader.load(this.imageKey);
            // The drawable is stored in pendingDrawables and its key is appended to
            // pendingImageKeys while holding the key list's lock, so a reader that holds the same
            // lock sees the key and its drawable together.
            synchronized (this.team.pendingImageKeys) {
                this.team.pendingDrawables.put(this.imageKey, d);
                this.team.pendingImageKeys.add(this.imageKey);
            }
            // imageUpdateTask is posted only while the screen is active; a loaded image still
            // stays queued if the screen has exited, paused or stopped.
            if (!(this.team.exitRequested || this.team.paused || this.team.stopped)) {
                this.team.handler.post(this.team.imageUpdateTask);
            }
        } catch (Exception e) {
        }
    }
}
