/*
 * Loads one icon drawable on a background thread and hands it to a JobRowView. The drawable goes
 * into the owner's cache and pending queue under the owner's lock, and the owner's updater is then
 * posted to its handler. If the load throws, nothing is queued or posted.
 */
package com.zenlenix.soccer.adapters;

import android.graphics.drawable.Drawable;

import com.geniteam.roleplayinggame.network.DrawableLoader;

class JobIconLoader extends Thread {
    final JobRowView owner;
    private final String iconKey;

    JobIconLoader(JobRowView owner, String key) {
        this.owner = owner;
        this.iconKey = key;
    }

    @Override
	public void run() {
        try{
            Drawable drawable = DrawableLoader.load(iconKey);
            // The lock is the same monitor that the synchronized applyNextIcon uses, so the cache
            // and the queue change together.
            synchronized (owner) {
                owner.iconCache.put(iconKey, drawable);
                owner.pendingIcons.add(iconKey);
            }
            owner.handler.post(owner.iconUpdater);
        }catch(Exception e){
        }

    }
}
