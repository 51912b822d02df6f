/*
 * Drives the monthly leaderboard countdown shown in a TextView. Each tick stores the whole seconds
 * left in GameState.monthlyLeaderboardRemaining and shows them through
 * GameUtils.formatBracketedTime. At the end it zeroes that state, blanks the view and calls
 * onOfferLoaded on the controller's RPGParentActivity.
 */
package com.zenlenix.soccer.support;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.activities.RPGParentActivity;

class MonthlyLeaderboardTimer extends CountDownTimer {
	private final TextView display;
	final DepleteTimerController owner;

	MonthlyLeaderboardTimer(DepleteTimerController owner, long millisInFuture, long countDownInterval, TextView display) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
		this.display = display;
	}

	@Override
	public void onFinish() {
		try {

			Log.w("onFinish","setMonthlyLeaderboardDepleteTime isFinished = "+owner.finished+" "+ GameState.monthlyLeaderboardRemaining);
			// Shared with the weekly timer on the same controller, so this block runs at most once
			// until a start method clears the flag.
			if(!owner.finished){
				owner.finished=true;
				GameState.monthlyLeaderboardRemaining =0;
				Log.w("onFinish","setMonthlyLeaderboardDepleteTime isFinished = "+owner.finished+" "+ GameState.monthlyLeaderboardRemaining);
				display.setText("");

				RPGParentActivity parent = (RPGParentActivity) owner.context;

				parent.onOfferLoaded();
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		try {
			// Division truncates, so 61500 ms is stored as 61; any failure is dropped and the next
			// tick tries again.
			GameState.monthlyLeaderboardRemaining= (int) (millisUntilFinished / 1000);
			display.setText(GameUtils.formatBracketedTime(GameState.monthlyLeaderboardRemaining));
		} catch (Exception e) {}
	}
}
