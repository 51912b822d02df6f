/*
 * Drives the weekly leaderboard countdown in a TextView. Each tick stores the whole seconds left
 * in GameState.weeklyLeaderboardRemaining and shows them formatted. At the end it zeroes that
 * state, blanks the view and calls onOfferLoaded on the controller's RPGParentActivity.
 */
package com.zenlenix.soccer.support;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.activities.RPGParentActivity;

class WeeklyLeaderboardTimer extends CountDownTimer {
	private final TextView display;
	final DepleteTimerController owner;

	WeeklyLeaderboardTimer(DepleteTimerController owner, long millisInFuture, long countDownInterval, TextView display) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
		this.display = display;
	}

	@Override
	public void onFinish() {
		try {

			Log.w("onFinish","setWeeklyLeaderboardDepleteTime isFinished = "+owner.finished+" "+ GameState.weeklyLeaderboardRemaining);

			// Whichever leaderboard timer on this controller finishes first sets the flag, and the
			// other then skips this block.
			if(!owner.finished){
				owner.finished=true;

				GameState.weeklyLeaderboardRemaining=0; 
				Log.w("onFinish","setWeeklyLeaderboardDepleteTime isFinished = "+owner.finished+" "+ GameState.weeklyLeaderboardRemaining);
				display.setText("");

				RPGParentActivity parent = (RPGParentActivity) owner.context;
				parent.onOfferLoaded();
			}

		} catch (Exception e) {}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		try {
			// Truncates to whole seconds, so 4999 ms is stored as 4.
			GameState.weeklyLeaderboardRemaining =(int) (millisUntilFinished / 1000);
			display.setText(GameUtils.formatBracketedTime(GameState.weeklyLeaderboardRemaining));
		} catch (Exception e) {}
	}
}
