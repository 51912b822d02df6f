/*
 * Background thread that loads the drawable for each OfferListView image key, queues the key and
 * posts the owner's refresher.
 */
package com.zenlenix.soccer.adapters;

import android.graphics.drawable.Drawable;

import com.geniteam.roleplayinggame.network.DrawableLoader;

import java.util.Iterator;

class OfferImageLoader extends Thread {
	final OfferListView owner;

	OfferImageLoader(OfferListView o) {
		super();
		owner = o;
	}

	public void run() {
		for (Iterator<String> i = owner.imageViews.keySet().iterator(); i.hasNext();) {
			try {
				String k = i.next();
				Drawable data = DrawableLoader.load(k);
				// Locks the owner, matching the synchronized refreshNextImage that reads these
				// collections.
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
