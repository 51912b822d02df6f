/*
 * Runs one-second countdowns whose length comes from a remaining time in seconds, converted to
 * milliseconds. The leaderboard timers write each tick's seconds into GameState and a TextView,
 * while the energy and purchase timers decrement a model's remaining seconds. Each finish calls
 * back into the Context as an RPGParentActivity. The timer field keeps only the latest timer
 * started, and cancelTimer acts on that one.
 */
package com.zenlenix.soccer.support;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Game;
import com.geniteam.roleplayinggame.model.InAppProduct;
import com.geniteam.roleplayinggame.utils.GameState;

/**
 * This class is responsible for updating the UI display when a depletion timer is triggered
 *
 */
public class DepleteTimerController {
	Context context;

	private CountDownTimer timer;
	/**
	 * Read and set by the leaderboard timers, whose end-of-countdown work runs only while this is
	 * false; only the weekly and monthly starts clear it.
	 */
	boolean finished;

	public DepleteTimerController(Context context) {
		this.context = context;

	}

	public void cancelTimer() {
		try{
			if(timer != null) {
				timer.cancel();
			}
		}catch(Exception e){
		}
	}

	public void startWeeklyDepleteTime(TextView mTextField) {
		Log.w("setWeeklyLeaderboardDepleteTime", "LEADERBOARD_WEAKLY_REMAINING_TIME = "+GameState.weeklyLeaderboardRemaining);		
		finished=false;
		long mm = GameState.weeklyLeaderboardRemaining * 1000;

		timer = new WeeklyLeaderboardTimer(this, mm, 1000, mTextField).start();
	}

	public void startEnergyDepleteTime(InAppProduct product) {
		long mm = product.getRemainingSeconds() * 1000L;

		timer = new EnergyRefillTimer(this, mm, 1000, product).start();

	}

	/**
	 * Needs a non-empty item list; only the first item's seconds drive the countdown.
	 */
	public void startPurchaseDepleteTime(Game game) {
		game.getItems().get(0).getRemainingSeconds();
		long mm = game.getItems().get(0).getRemainingSeconds() * 1000L;

		timer = new PurchaseDepleteTimer(this, mm, 1000, game).start();

	}

	public void startMonthlyDepleteTime(TextView mTextField) {
		Log.w("setMonthlyLeaderboardDepleteTime", "LEADERBOARD_MONTHLY_REMAINING_TIME = "+GameState.monthlyLeaderboardRemaining);	
		finished = false;
		long mm = GameState.monthlyLeaderboardRemaining * 1000L;
		timer = new MonthlyLeaderboardTimer(this, mm, 1000, mTextField).start();

	}

}
