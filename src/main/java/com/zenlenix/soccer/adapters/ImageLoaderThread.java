/*
 * Background thread that loads a drawable for each key of the owner's viewsByKey. It stores the
 * drawable and queues the key under the owner's lock, then posts refreshTask once per loaded key.
 * Keys whose load throws are skipped and never queued.
 */
package com.zenlenix.soccer.adapters;

import android.graphics.drawable.Drawable;

import com.geniteam.roleplayinggame.network.DrawableLoader;

import java.util.Set;

class ImageLoaderThread extends Thread {
	
	final WeaponProduceView owner;
	
	ImageLoaderThread(WeaponProduceView owner)
	{
		this.owner = owner;
	}
	
	public void run() {
		String url = "";
		Set<String> keys = owner.viewsByKey.keySet();
		
		for(String key:keys)
		{
			try
			{
				url = key;
				Drawable d = DrawableLoader.load(url);
				synchronized (owner) {
					owner.drawableCache.put(key, d);
					owner.pendingKeys.add(key);
				}
				owner.handler.post(owner.refreshTask);	
			} 
			catch(Exception ex)
			{
				//not added to drawablecache on error
			}
		}
	}	
}
