package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the link of an admin shout-out in the browser, using the context captured when the row
 * was built.
 */
class ShoutOutUrlClickListener implements View.OnClickListener {

	private final String url;
	private final Context c;
	final ShoutOutList shoutOut;

	ShoutOutUrlClickListener(ShoutOutList shoutOut, String url, Context c)
	{
		this.shoutOut = shoutOut;
		this.url = url;
		this.c = c;
	}

	public void onClick(View v) {
		c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
