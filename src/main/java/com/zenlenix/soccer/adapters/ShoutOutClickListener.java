/*
 * Click listener that opens the screen named at construction through ShoutOutList.launchScreen,
 * using the stored context.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.view.View;

class ShoutOutClickListener implements View.OnClickListener {
	
	private final String screenName;
	private final Context c;
	final ShoutOutList shoutOut;
	
	ShoutOutClickListener(ShoutOutList shoutOut, Context c, String screenName)
	{
		this.shoutOut = shoutOut;
		this.c = c;
		this.screenName = screenName;
	}
	
	public void onClick(View v) {
		shoutOut.launchScreen(c, screenName);
	}
}
