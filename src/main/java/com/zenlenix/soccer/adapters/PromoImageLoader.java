/*
 * Background thread that loads each PromoListView image key's drawable, queues the key under the
 * owner's lock and posts the refresher. It checks stopped before each key and ends early once that
 * flag is true.
 */
package com.zenlenix.soccer.adapters;

import android.graphics.drawable.Drawable;

import com.geniteam.roleplayinggame.network.DrawableLoader;

import java.util.Iterator;

class PromoImageLoader extends Thread {

	final PromoListView owner;

	PromoImageLoader(PromoListView o) {
		super();
		owner = o;
	}

	public void run() {
		for (Iterator<String> i = owner.imageViews.keySet().iterator(); i.hasNext() && !owner.stopped;) {
			String k = i.next();
			try {
				Drawable data = DrawableLoader.load(k);
				synchronized (owner) {
					owner.drawables.put(k, data);
					owner.pendingKeys.add(k);
				}
				owner.handler.post(owner.refresher);
			} catch (Exception ignore) {
			}
		}
	}
}
