package com.zenlenix.soccer.activities;

import android.widget.ScrollView;

import com.zenlenix.soccer.lite.R;

/**
 * Scrolls the Godfather screen so that the given header position is at the top.
 */
class ScrollToTopRunnable implements Runnable {
	final Godfather godfather;
	private final int headerPosition;

	ScrollToTopRunnable(Godfather g, int headerPosition) {
		godfather = g;
		this.headerPosition = headerPosition;
	}

	@Override
	public void run() {
		((ScrollView) godfather.findViewById(R.id.MainScroll)).scrollTo(0, headerPosition);
	}
}
