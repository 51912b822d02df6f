/*
 * Runs the leaderboard screen: a list of fighters ranked by one category (level, fights won, jobs,
 * bounty kills, bank balance, gang size or gang-group figures) within one period (weekly, monthly
 * or all-time), above a header with the player's cash, energy, health, stamina, gang and
 * experience. A tab or period click goes through loadLeaderboard, which stores the choice in the
 * statType and period fields and looks for a saved list under those two names. If a list is saved,
 * populateList draws it at once. If not, a progress dialog is shown and LeaderboardFetchThread is
 * started with the same period and category; fetchLeaderboard posts to the server, saves the
 * parsed list and sets hasServerData, which populateList reads when it renders. The lifecycle
 * methods start and stop one background refresh thread and use the wasPaused and needsReload flags
 * to decide what to refresh when the screen returns.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.Quest;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.EventNames;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.geniteam.roleplayinggame.utils.Period;
import com.geniteam.roleplayinggame.utils.StatType;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.layouts.dialogs.ClaimRewardsDialog;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.DepleteTimerController;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Handles every click itself through onClick, which dispatches on the view id;
 * registerTabListeners wires the views to it.
 */
public class LeaderBoard extends RPGParentActivity implements View.OnClickListener {

	/**
	 * Filled by updateTimeLabels from GameUtils.getTimerLabels, in the order cash, energy, health,
	 * stamina. They are assigned in onCreate; any failure in updateTimeLabels is caught and
	 * ignored.
	 */
	private TextView healthTimeText, energyTimeText, staminaTimeText,
			cashTimeText;
	/**
	 * One controller per period, created in onCreate before the first list load, because
	 * populateList reaches them through updateCountdowns. They are cancelled before each reuse so
	 * that a reload never leaves two timers driving the same label.
	 */
	private DepleteTimerController weeklyCountdown, monthlyCountdown;
	/**
	 * Created as field initializers when the activity is constructed, so both handlers are bound
	 * to the looper of the thread that constructs the activity.
	 */
	final Handler mainHandler = new Handler(), countdownHandler = new Handler();
	/**
	 * Only ever cancelled, in onKeyDown, and the cancel call sits inside a try, so a null timer
	 * there is absorbed.
	 */
	private Timer refreshTimer;
	/**
	 * Created by loadLeaderboard only when no saved list exists; populateList dismisses it first
	 * thing.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * statType is the category on screen. Each per-period field holds the last category picked for
	 * that period, so going back to a period restores its category. clearStatCache nulls all four,
	 * after which the defaults are FightsWon for weekly and monthly and GameLevel for all-time.
	 */
	private StatType statType, weeklyStatType, monthlyStatType, allTimeStatType;
	private Period period;
	private ProgressBar levelProgressBar;
	/**
	 * Sent to the server as the GangLimitSize parameter of every leaderboard request.
	 */
	private int gangLimitSize = 10;
	/**
	 * Equals 3600. A remaining count above it is shown as static text; a count from 1 to 3600
	 * hands the label to a live countdown controller.
	 */
	private int countdownThreshold = 60 * 60;
	/**
	 * wasPaused is set in onPause and read in onResume. needsReload is set by onStop and by the
	 * back key, and onRestart consumes it. hasServerData is written by fetchLeaderboard on the
	 * fetch thread and read by populateList.
	 */
	boolean wasPaused = false, needsReload = false, exitRequested = false,
			hasServerData;
	/**
	 * Re-fetched by id on every populateList through resetPlayersList.
	 */
	private LinearLayout playersList;
	/**
	 * At most one refresh thread is held: startRefreshThread creates one only when this is null,
	 * and stopRefreshThread interrupts it and clears the reference.
	 */
	private Thread refreshThread = null;
	/**
	 * Both runnables are built with a reference to this activity.
	 */
	final Runnable refreshRunnable = new RefreshUiRunnable(this),
			countdownRunnable = new CountdownRunnable(this);

	/**
	 * Builds the text for a row's stat column. The first six branches test the statType field,
	 * while the gang-group branches test the groupType argument; populateList passes the field
	 * itself, so both checks see the same value there. Any category that matches no branch,
	 * including a null field, yields "???". For BankBalance, each "$" in the formatted amount gets
	 * a space after it, so a value shown as "$500" becomes "$ 500".
	 */
	private String formatStatValue(Fighter fighter, StatType groupType) {
		String info = "???";
		if (LeaderBoard.this.statType == StatType.GameLevel) {
			info = "" + fighter.getLevel();
		} else if (LeaderBoard.this.statType == StatType.FightsWon) {
			info = "" + fighter.getFightsWon();
		} else if (LeaderBoard.this.statType == StatType.JobsDone) {
			info = "" + fighter.getJobsDone();
		} else if (LeaderBoard.this.statType == StatType.BountyKills) {
			info = "" + fighter.getBountyKills();
		} else if (LeaderBoard.this.statType == StatType.BankBalance) {
			info = GameUtils.formatCurrency(fighter.getBankBalance()).replace(
					"$", "$ ");
		} else if (LeaderBoard.this.statType == StatType.GangSize) {
			info = "" + fighter.getGangSize();
		} else if (groupType == StatType.GangGroup_reputation) {
			info = "" + fighter.getGangReputation();
		} else if (groupType == StatType.GangGroup_size) {
			info = "" + fighter.getGangGroupSize();
		} else if (groupType == StatType.GangGroupWars_wins) {
			info = "" + fighter.getGangGroupWins();
		} else if (groupType == StatType.GangGroupWars_wins_cash) {
			info = "" + fighter.getGangGroupWinsCash();
		}
		return info;
	}

	// Intentionally empty: rows keep the background of their layout.
	private void styleRow(int index, RelativeLayout row) {
	}

	/**
	 * The label is made visible first so that both non-zero cases show. Take a threshold of 3600:
	 * a count of 7200 shows describeDuration(7200) followed by " left"; 1800 starts the weekly or
	 * monthly controller on the label; 0 or a negative count hides the label, while INVISIBLE
	 * keeps its space in the layout.
	 */
	private void showCountdown(int countdown, TextView label, Period period) {
		label.setVisibility(View.VISIBLE);

		if (countdown > countdownThreshold) {
			label.setText(GameUtils.describeDuration(countdown) + " left");
		} else if (countdown > 0) {
			if (period == Period.WEEKLY) {
				weeklyCountdown.startWeeklyDepleteTime(label);
			} else if (period == Period.MONTHLY) {
				monthlyCountdown.startMonthlyDepleteTime(label);
			}
		} else {
			label.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The view may be null, as in onCreate and onOfferLoaded, because the ALLTIME branch of
	 * selectPeriodTab highlights allTimeBtn and never touches the view it is given. The last
	 * all-time category is restored if there is one, and GameLevel is used otherwise.
	 */
	private void selectAllTimeTab(View v) {
		selectPeriodTab(Period.ALLTIME, v);
		highlightTabs(true);
		if (allTimeStatType != null) {
			loadLeaderboard(Period.ALLTIME, allTimeStatType);
		} else {
			loadLeaderboard(Period.ALLTIME, StatType.GameLevel);
		}

	}

	/**
	 * Does nothing when fade is false. Every call in this class passes true, so the reward info
	 * button plays the scale animation each time a weekly or monthly tab is chosen.
	 */
	private void animateView(View v, boolean fade) {
		if (fade) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.scapupdown);
			v.startAnimation(animation);
		}
	}

	/**
	 * Weekly and monthly remove the level and balance tabs and make the two gang-war tabs
	 * INVISIBLE, which keeps their space in the row. All-time shows the six standard tabs and
	 * removes the gang-war tabs entirely. Any other value, null included, changes nothing.
	 */
	private void updateTabVisibility(Period period) {
		if (period == Period.WEEKLY || period == Period.MONTHLY) {
			findViewById(R.id.tabLevel).setVisibility(View.GONE);
			findViewById(R.id.tabGangSize).setVisibility(View.VISIBLE);
			findViewById(R.id.tabFights).setVisibility(View.VISIBLE);
			findViewById(R.id.tabJobs).setVisibility(View.VISIBLE);
			findViewById(R.id.tabKills).setVisibility(View.VISIBLE);
			findViewById(R.id.tabBalance).setVisibility(View.GONE);
			findViewById(R.id.tabGangWarWinsCount).setVisibility(View.INVISIBLE);
			findViewById(R.id.tabGangWarWinsGainedCash).setVisibility(View.INVISIBLE);

		} else if (period == Period.ALLTIME) {
			findViewById(R.id.tabLevel).setVisibility(View.VISIBLE);
			findViewById(R.id.tabGangSize).setVisibility(View.VISIBLE);
			findViewById(R.id.tabFights).setVisibility(View.VISIBLE);
			findViewById(R.id.tabJobs).setVisibility(View.VISIBLE);
			findViewById(R.id.tabKills).setVisibility(View.VISIBLE);
			findViewById(R.id.tabBalance).setVisibility(View.VISIBLE);
			findViewById(R.id.tabGangWarWinsCount).setVisibility(View.GONE);
			findViewById(R.id.tabGangWarWinsGainedCash).setVisibility(View.GONE);

		}
	}

	/**
	 * resetTabBackgrounds runs first in every branch. It restores all three period buttons and
	 * makes the reward info button visible, and only then does the branch highlight its own
	 * button. The ALLTIME branch hides the reward button again and highlights allTimeBtn instead
	 * of the passed view. A missing drawable throws NotFoundException, which is swallowed and
	 * leaves the tabs half updated.
	 */
	private void selectPeriodTab(Period period, View tab) {
		try {

			switch (period) {
			case WEEKLY:
				resetTabBackgrounds();
				tab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lgbg_selected));
				updateTabVisibility(period);

				animateView(findViewById(R.id.rewardInfoBtn), true);
				break;

			case MONTHLY:
				resetTabBackgrounds();
				tab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lgbg_selected));
				updateTabVisibility(period);
				animateView(findViewById(R.id.rewardInfoBtn), true);

				break;

			case ALLTIME:
				resetTabBackgrounds();
				findViewById(R.id.allTimeBtn).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.lgbg_selected));
				findViewById(R.id.rewardInfoBtn).setVisibility(View.GONE);

				updateTabVisibility(period);
				break;
			}
		} catch (Resources.NotFoundException e) {
		}
	}

	/**
	 * Saved lists are keyed by the period name together with the category name, so each of the
	 * pairs is cached on its own.
	 */
	private void loadLeaderboard(Period period, StatType statType) {

		List<Fighter> fighters = GameUtils.getSavedList(period.toString(),
				statType.toString());
		ScrollView sView = (ScrollView) findViewById(R.id.scrollLBoard);
		// Scrolls back to the top so a newly chosen list does not open at the old scroll offset.
		sView.scrollTo(0, 0);
		boolean delay = (fighters == null);
		// statType and period must be set before highlightSelectedTab, which reads the fields
		// rather than the arguments.
		this.statType = statType;
		this.period = period;
		highlightSelectedTab();
		// Remembers the category for this period so that a later click on the same period button
		// restores it.
		if (period == Period.WEEKLY) {
			weeklyStatType = statType;
		} else if (period == Period.MONTHLY) {
			monthlyStatType = statType;
		} else if (period == Period.ALLTIME) {
			allTimeStatType = statType;
		}

		// On a cache miss the dialog is shown before the thread starts, and populateList dismisses
		// it. On a hit, populateList runs right away on the calling thread.
		if (delay) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.txt_load) + "...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.show();
			Thread thread = new LeaderboardFetchThread(LeaderBoard.this,
					period, statType);
			thread.start();
		} else {
			populateList();
		}
	}

	/**
	 * Shows the reward info dialog for weekly or monthly only. It appears at most once per
	 * process, because the static RewardInfoDialog.shown flag is set before showing and never
	 * cleared here. A null reward list, a null period or the all-time period all return without a
	 * dialog.
	 */
	private void showRewardDialog(List<Quest> rewards) {
		if (rewards == null || period == null) {
			return;
		}
		if ((period == Period.WEEKLY || period == Period.MONTHLY) && !RewardInfoDialog.shown) {
			RewardInfoDialog.shown = true;
			int dialogWidth = 560;
			new RewardInfoDialog(this, dialogWidth, rewards, period).show();
		} else {
			return;
		}
	}

	/**
	 * Resets the six standard tabs to the unpressed drawable with white text, so that the caller
	 * can then mark a single tab as pressed. The two gang-war tabs are not reset here. Passing
	 * false does nothing.
	 */
	private void highlightTabs(boolean yes) {
		if (yes) {
			findViewById(R.id.tabLevel).setBackgroundResource(R.drawable.lb_up);
			findViewById(R.id.tabFights)
					.setBackgroundResource(R.drawable.lb_up);
			findViewById(R.id.tabJobs).setBackgroundResource(R.drawable.lb_up);
			findViewById(R.id.tabKills).setBackgroundResource(R.drawable.lb_up);
			findViewById(R.id.tabBalance)
					.setBackgroundResource(R.drawable.lb_up);
			findViewById(R.id.tabGangSize).setBackgroundResource(
					R.drawable.lb_up);
			((Button) findViewById(R.id.tabLevel)).setTextColor(Color
					.parseColor(getString(R.string.white)));
			((Button) findViewById(R.id.tabLevel)).setTextColor(Color
					.parseColor(getString(R.string.white)));
			((Button) findViewById(R.id.tabFights)).setTextColor(Color
					.parseColor(getString(R.string.white)));
			((Button) findViewById(R.id.tabJobs)).setTextColor(Color
					.parseColor(getString(R.string.white)));
			((Button) findViewById(R.id.tabKills)).setTextColor(Color
					.parseColor(getString(R.string.white)));
			((Button) findViewById(R.id.tabBalance)).setTextColor(Color
					.parseColor(getString(R.string.white)));
			((Button) findViewById(R.id.tabGangSize)).setTextColor(Color
					.parseColor(getString(R.string.white)));
		}
	}

	/**
	 * Maps the period to the leaderBoardCategory value sent to the server: ALLTIME gives 0, WEEKLY
	 * 1 and MONTHLY 2. A null period also gives 0.
	 */
	private int periodIndex(Period period) {
		int index = 0;
		if (period == Period.WEEKLY) {
			index = 1;
		} else if (period == Period.MONTHLY) {
			index = 2;
		} else if (period == Period.ALLTIME) {
			index = 0;
		}
		return index;
	}

	/**
	 * Runs off the UI thread, started by loadLeaderboard. LeaderType and the cache key both come
	 * from the arguments.
	 */
	final void fetchLeaderboard(Period period, StatType statType) {
		hasServerData = false;
		String json = "";
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("GangLimitSize", "" + gangLimitSize);
			// The player's id is sent under both GangID and gangId.
			map.put("GangID", "" + GameState.player.getId());
			map.put("gangId", "" + GameState.player.getId());
			map.put("leaderBoardCategory", "" + periodIndex(period));
			// The six standard categories map to fixed server names, such as GameLevel to
			// "Levels". The four gang-group categories send their enum name, and any other
			// category sends no LeaderType.
			if (statType == StatType.GameLevel) {
				map.put("LeaderType", "Levels");
			} else if (statType == StatType.FightsWon) {
				map.put("LeaderType", "Fighters");
			} else if (statType == StatType.JobsDone) {
				map.put("LeaderType", "Jobs");
			} else if (statType == StatType.BountyKills) {
				map.put("LeaderType", "Bounty");
			} else if (statType == StatType.BankBalance) {
				map.put("LeaderType", "Bankers");
			} else if (statType == StatType.GangSize) {
				map.put("LeaderType", "GangSize");
			} else if (statType == StatType.GangGroupWars_wins) {
				map.put("LeaderType", "" + statType.toString());
			} else if (statType == StatType.GangGroup_reputation) {
				map.put("LeaderType", "" + statType.toString());
			} else if (statType == StatType.GangGroup_size) {
				map.put("LeaderType", "" + statType.toString());
			} else if (statType == StatType.GangGroupWars_wins_cash) {
				map.put("LeaderType", "" + statType.toString());
			}

			// If ServerException is thrown, json keeps its initial empty string, and the check
			// below then treats the call as returning no data.
			json = ServerApi.request("LeadersBoard.aspx", map);
		} catch (ServerException e) {

		}
		// An empty body, whether from a ServerException or a real reply, counts as no data, as
		// does any reply containing "<Exception>". If parsing fails after this point,
		// hasServerData is set back to false and nothing new is saved.
		if (json.equals("") || json.contains("<Exception>")) {
			hasServerData = false;
		} else {
			try {
				// Set before parsing so that a parse failure in the catch below can set it back to
				// false.
				hasServerData = true;
				GameUtils
						.saveSaveList(ResponseParser.parseLeaderboard(json, period,
								statType), period.toString(),
								statType.toString());
			} catch (ServerException e) {
				hasServerData = false;
			}
		}
	}

	/**
	 * Opens ReportErr with the given package name as the packageName extra, then closes this
	 * screen.
	 */
	private void reportError(String packName) {
		Intent rep = new Intent(this, ReportErr.class);
		rep.putExtra("packageName", packName);
		startActivity(rep);
		finish();
	}

	/**
	 * Opens StartGame and closes this screen, then tries to close the dashboard screen held in
	 * Globals; any exception from that call, a null reference included, is ignored.
	 */
	private void restartGame() {
		startActivity(new Intent(this, StartGame.class));

		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {

		}
	}

	/**
	 * Gives the numeric values the bold font and the labels and timers the regular one, and gives
	 * the level bar the shared progress drawable from Globals.
	 */
	private void applyTypefaces() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelLBoard)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.labelGang)).setTypeface(Fonts.regular);
		((ProgressBar) findViewById(R.id.levelProgress))
				.setProgressDrawable(Globals.levelProgressDrawable);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.bold);
	}

	/**
	 * With no player loaded it restarts the game rather than drawing the header. Any exception
	 * thrown while filling the header is reported with a load failure dialog.
	 */
	private void refreshPlayerStats() {
		try {
			if (GameState.player == null) {
				restartGame();
			} else {
				String cash_balance = GameUtils
						.formatCurrency(GameState.player.getCash());
				((TextView) findViewById(R.id.txtCash))
						.setText(cash_balance);
				((TextView) findViewById(R.id.txtLevel)).setText("0");
				((TextView) findViewById(R.id.txtCurrentEnergy))
						.setText(""
								+ GameState.player.getEnergy());

				((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
						+ GameState.player.getMaxEnergy());
				((TextView) findViewById(R.id.txtCurrentHealth))
						.setText(""
								+ GameState.player.getHealth());
				((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
						+ GameState.player.getMaxHealth());
				((TextView) findViewById(R.id.txtCurrentStamina))
						.setText(""
								+ GameState.player.getStamina());
				((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
						+ GameState.player.getMaxStamina());
				((TextView) findViewById(R.id.txtGangSize))
						.setText(""
								+ GameState.player.getGangSize());

				((TextView) findViewById(R.id.txtLevel))
						.setText(""
								+ GameState.player.getLevel());
				// The bar's maximum is the experience needed and its progress the current
				// experience, so 40 of 100 fills it to 40 percent and the text below reads
				// "(40/100)".
				levelProgressBar = ((ProgressBar) findViewById(R.id.levelProgress));
				levelProgressBar.setMax(GameState.player.getMaxExperience());
				levelProgressBar.setProgress(GameState.player.getExperience());
				((TextView) findViewById(R.id.txtExpPoints))
						.setText("("
								+ GameState.player.getExperience()
								+ "/"
								+ GameState.player
										.getMaxExperience() + ")");

			}
		} catch (Exception e) {
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
		}
	}

	/**
	 * Copies the four timer strings onto their labels. Any exception, such as an array shorter
	 * than four or labels not yet assigned, is swallowed, so the labels simply keep their old
	 * text.
	 */
	final void updateTimeLabels() {
		try {
			String[] timers = GameUtils.getTimerLabels();
			cashTimeText.setText(timers[0]);
			energyTimeText.setText(timers[1]);
			healthTimeText.setText(timers[2]);
			staminaTimeText.setText(timers[3]);
		} catch (Exception e) {

		}
	}

	/**
	 * Writes the current energy, health and stamina from indices 0, 1 and 2 of
	 * GameUtils.getStatValues. The maximum values are left untouched, and any failure is ignored.
	 */
	final void updateEnergyHealthStamina() {
		try {
			int[] values = GameUtils.getStatValues();
			((TextView) findViewById(R.id.txtCurrentEnergy))
					.setText(new StringBuilder().append(values[0]).toString());
			((TextView) findViewById(R.id.txtCurrentHealth))
					.setText(new StringBuilder().append(values[1])
							.toString());
			((TextView) findViewById(R.id.txtCurrentStamina))
					.setText(new StringBuilder().append(values[2]).toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Makes this activity the click listener for the six standard category tabs, the back button,
	 * the three period buttons, the reward info button, the cash text and the five header boxes.
	 */
	private void registerTabListeners() {
		findViewById(R.id.tabLevel).setOnClickListener(this);
		findViewById(R.id.tabFights).setOnClickListener(this);
		findViewById(R.id.tabJobs).setOnClickListener(this);
		findViewById(R.id.tabKills).setOnClickListener(this);
		findViewById(R.id.tabBalance).setOnClickListener(this);
		findViewById(R.id.tabGangSize).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.ll_weeklyBtn).setOnClickListener(this);
		findViewById(R.id.ll_monthlyBtn).setOnClickListener(this);
		findViewById(R.id.allTimeBtn).setOnClickListener(this);
		findViewById(R.id.rewardInfoBtn).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);

	}

	/**
	 * Shows the reward info button as a side effect. selectPeriodTab depends on this running
	 * before its ALLTIME branch hides the button again.
	 */
	private void resetTabBackgrounds() {
		try {
			findViewById(R.id.ll_weeklyBtn).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.lbbg_button));
			findViewById(R.id.ll_monthlyBtn).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.lbbg_button));
			findViewById(R.id.allTimeBtn).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.lbbg_button));

			findViewById(R.id.rewardInfoBtn).setVisibility(View.VISIBLE);

		} catch (Resources.NotFoundException e) {
		}
	}

	/**
	 * Reads the statType field, not an argument, so loadLeaderboard must assign the field before
	 * calling. The matching tab gets the pressed drawable and black text. GangGroup_reputation and
	 * GangGroup_size have no tab here, so for them nothing is marked.
	 */
	private void highlightSelectedTab() {
		if (statType == StatType.GameLevel) {
			findViewById(R.id.tabLevel).setBackgroundResource(
					R.drawable.lb_pressed);
			((Button) findViewById(R.id.tabLevel)).setTextColor(Color
					.parseColor(getString(R.string.black)));
		} else if (statType == StatType.FightsWon) {
			findViewById(R.id.tabFights).setBackgroundResource(
					R.drawable.lb_pressed);
			((Button) findViewById(R.id.tabFights)).setTextColor(Color
					.parseColor(getString(R.string.black)));
		} else if (statType == StatType.JobsDone) {
			findViewById(R.id.tabJobs).setBackgroundResource(
					R.drawable.lb_pressed);
			((Button) findViewById(R.id.tabJobs)).setTextColor(Color
					.parseColor(getString(R.string.black)));
		} else if (statType == StatType.BountyKills) {
			findViewById(R.id.tabKills).setBackgroundResource(
					R.drawable.lb_pressed);
			((Button) findViewById(R.id.tabKills)).setTextColor(Color
					.parseColor(getString(R.string.black)));
		} else if (statType == StatType.BankBalance) {
			findViewById(R.id.tabBalance).setBackgroundResource(
					R.drawable.lb_pressed);
			((Button) findViewById(R.id.tabBalance)).setTextColor(Color
					.parseColor(getString(R.string.black)));
		} else if (statType == StatType.GangSize) {
			findViewById(R.id.tabGangSize).setBackgroundResource(
					R.drawable.lb_pressed);
			((Button) findViewById(R.id.tabGangSize)).setTextColor(Color
					.parseColor(getString(R.string.black)));
		}
		else if (statType == StatType.GangGroupWars_wins) {
			findViewById(R.id.tabGangWarWinsCount).setBackgroundResource(
					R.drawable.lb_pressed);
			((Button) findViewById(R.id.tabGangWarWinsCount)).setTextColor(Color
					.parseColor(getString(R.string.black)));
		}
		else if (statType == StatType.GangGroupWars_wins_cash) {
			findViewById(R.id.tabGangWarWinsGainedCash).setBackgroundResource(
					R.drawable.lb_pressed);
			((Button) findViewById(R.id.tabGangWarWinsGainedCash)).setTextColor(Color
					.parseColor(getString(R.string.black)));
		}
	}

	/**
	 * Draws the list for the current statType and period fields. It reads those fields rather than
	 * the values a fetch was started with, so a tab changed while a fetch is running changes which
	 * saved list is shown. It touches views and so must run on the main thread.
	 */
	final void populateList() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {

		}
		List<Fighter> fighters = GameUtils.getSavedList(period.toString(),
				statType.toString());

		updateCountdowns();
		// Clears the rows from the previous list before the new ones are added.
		resetPlayersList();

		TextView errTextView = (TextView) findViewById(R.id.textErr);
		// hasServerData holds the result of the most recent fetch, which may belong to another
		// category when the list came from the cache. If a fetch parsed to an empty list, the
		// screen reads "NO records found for this type". If the fetch failed or returned an error,
		// an alert appears and the same failure text is shown.
		if (fighters == null || fighters.size() == 0) {
			errTextView.setVisibility(View.VISIBLE);
			if (hasServerData) {
				errTextView.setText("NO records found for this type");
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_action_fail))
						.setPositiveButton(getString(R.string.txt_ok), null)
						.show();
				errTextView.setText(getString(R.string.msg_action_fail));
			}
		} else {
			errTextView.setVisibility(View.INVISIBLE);

			for (int i = 0; i < fighters.size(); i++) {
				RelativeLayout row;
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The player's own row uses its own layout and shows the server rank position when
				// it is above 0, and its list position otherwise. At index 11 with a rank position
				// of 0 it shows 12; with a rank position of 57 it shows 57. Other rows always show
				// their index plus one.
				if (fighters.get(i).getId() == GameState.player.getId()) {
					row = (RelativeLayout) inflater.inflate(
							R.layout.leaderborad_row_mine, null);
					styleRow(GameState.player.getRank(), row);
					if (fighters.get(i).getRankPosition() > 0) {
						((TextView) row.findViewById(R.id.lblRank))
								.setText(""
										+ fighters.get(i).getRankPosition());
					} else {
						((TextView) row.findViewById(R.id.lblRank))
								.setText(""
										+ (i + 1));
					}
				} else {
					styleRow(fighters.get(i).getRank(), null);
					row = (RelativeLayout) inflater.inflate(
							R.layout.leaderborad_row, null);
					((TextView) row.findViewById(R.id.lblRank))
							.setText(""
									+ (i + 1));
				}

				((TextView) row.findViewById(R.id.txtPlayerName)).setText(
						fighters.get(i).getName());

				((TextView) row.findViewById(R.id.txtStats)).setText(formatStatValue(fighters.get(i), statType));

				// Each row fills the width and is 40 dp tall, converted to pixels for this screen.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, UiUtils.dipToPx(40,
								this));
				playersList.addView(row, lp);
			}
		}

		// Runs after every render, so the claim dialog reappears on each list load for as long as
		// pending rewards remain.
		showPendingNotice();
		updatePlayerHud();
	}

	/**
	 * On the first call playersList is still null, so no removal happens and the container is
	 * simply looked up by id.
	 */
	private void resetPlayersList() {
		if (playersList != null) {
			playersList.removeAllViews();
			playersList = null;
		}
		playersList = (LinearLayout) findViewById(R.id.PlayersList);
	}

	/**
	 * Shows the claim dialog with request code 3333 when leaderboard rewards are pending;
	 * handleOfferResult checks for the same code.
	 */
	private void showPendingNotice() {
		if (GameState.leaderboardRewards != null && GameState.leaderboardRewards.size() > 0) {
			new ClaimRewardsDialog(this, true, 3333).show();
		}
	}

	/**
	 * Cancels both timers before restarting them, so that countdowns do not pile up across
	 * reloads. Errors from either step are ignored.
	 */
	private void updateCountdowns() {
		try {
			weeklyCountdown.cancelTimer();
			monthlyCountdown.cancelTimer();
		} catch (Exception e) {

		}
		try {
			showCountdown(GameState.weeklyLeaderboardRemaining,
					(TextView) findViewById(R.id.weeklyTimer), Period.WEEKLY);

			showCountdown(GameState.monthlyLeaderboardRemaining,
					(TextView) findViewById(R.id.monthlyTimer), Period.MONTHLY);
		} catch (Exception e) {

		}
	}

	/**
	 * Clears GameState's leaderboard cache reference and every remembered category, so that the
	 * next period selection falls back to its default category.
	 */
	private void clearStatCache() {
		GameState.leaderboardCache = null;
		this.statType = null;
		weeklyStatType = null;
		monthlyStatType = null;
		allTimeStatType = null;
	}

	/**
	 * Refreshes the cash and the current energy, health and stamina after a list is drawn. Unlike
	 * refreshPlayerStats, it does not check for a null player.
	 */
	private void updatePlayerHud() {
		String cash_balance = GameUtils.formatCurrency(GameState.player.getCash());
		((TextView) findViewById(R.id.txtCash)).setText(cash_balance);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setText(new StringBuilder().append(
						GameState.player.getEnergy())
						.toString());
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setText(new StringBuilder().append(
						GameState.player.getHealth())
						.toString());
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setText(new StringBuilder().append(
						GameState.player.getStamina())
						.toString());
	}

	/**
	 * A successful result for request code 3333 closes this screen, returning RESULT_OK with
	 * fromClaim set to true. The parent handler is called in every case.
	 */
	@Override
	public void handleOfferResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3333
				&& resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("fromClaim", true);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		super.handleOfferResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the auto-refresh task only when none is running, which is why onResume can call this
	 * again safely.
	 */
	public void startRefreshThread() {
		if (refreshThread == null) {
			refreshThread = new Thread(new AutoRefreshTask(this));
			refreshThread.start();
		}
	}

	/**
	 * Interrupts the running thread and drops the reference, so a later start creates a new
	 * thread.
	 */
	public void stopRefreshThread() {
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}
	}

	/**
	 * Cancels both countdowns, clears the remembered categories, resets the tab styles and reloads
	 * the current period with its default category. Weekly and monthly use FightsWon, and every
	 * other period goes to the all-time tab. Any exception is swallowed.
	 */
	@Override
	public void onOfferLoaded() {
		try {
			Log.w("refreshLeaderboard()", "refreshLeaderboard");
			weeklyCountdown.cancelTimer();
			monthlyCountdown.cancelTimer();
			clearStatCache();
			highlightTabs(true);
			if (period == Period.WEEKLY) {
				loadLeaderboard(Period.WEEKLY, StatType.FightsWon);

			} else if (period == Period.MONTHLY) {
				loadLeaderboard(Period.MONTHLY, StatType.FightsWon);
			} else {
				selectAllTimeTab(null);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		// The parent's click handling runs before this screen's own dispatch.
		super.onClick(v);
		HashMap<String, String> params = null;
		switch (v.getId()) {
		case R.id.txtCash:
			Intent bank = new Intent(this,
					Bank.class);
			startActivity(bank);
			finish();
			break;

		case R.id.btnBack:
			finish();
			break;

		case R.id.ll_weeklyBtn:
			selectPeriodTab(Period.WEEKLY, v);
			highlightTabs(true);
			if (weeklyStatType != null) {
				loadLeaderboard(Period.WEEKLY, weeklyStatType);
			} else {
				loadLeaderboard(Period.WEEKLY, StatType.FightsWon);
			}
			break;

		case R.id.ll_monthlyBtn:
			selectPeriodTab(Period.MONTHLY, v);
			highlightTabs(true);
			if (monthlyStatType != null) {
				loadLeaderboard(Period.MONTHLY, monthlyStatType);
			} else {
				loadLeaderboard(Period.MONTHLY, StatType.FightsWon);
			}
			break;

		case R.id.allTimeBtn:
			selectAllTimeTab(v);
			break;

		case R.id.rewardInfoBtn:
			// Looks up the saved reward tasks for the category and period currently on screen.
			List<Quest> tasks = GameUtils.getSavedTasks(period.toString(),
					statType.toString());

			showRewardDialog(tasks);
			break;

		// Each category tab follows the same steps: log a tracking event, reset every tab, mark
		// the clicked one as pressed, then load that category for the current period.
		case R.id.tabLevel:
			params = new HashMap<String, String>();
			params.put("Tabs", "Level");
			UiUtils.logEventWithParams(TrackingEvents.leaderboardTabs, params);
			highlightTabs(true);
			v.setBackgroundResource(R.drawable.lb_pressed);
			loadLeaderboard(period, StatType.GameLevel);
			break;

		case R.id.tabFights:
			params = new HashMap<String, String>();
			params.put("Tabs", "FightsWon");
			UiUtils.logEventWithParams(TrackingEvents.leaderboardTabs, params);
			highlightTabs(true);
			v.setBackgroundResource(R.drawable.lb_pressed);
			loadLeaderboard(period, StatType.FightsWon);
			break;

		case R.id.tabJobs:
			params = new HashMap<String, String>();
			params.put("Tabs", "JobDone");
			UiUtils.logEventWithParams(TrackingEvents.leaderboardTabs, params);
			highlightTabs(true);
			v.setBackgroundResource(R.drawable.lb_pressed);
			loadLeaderboard(period, StatType.JobsDone);
			break;

		case R.id.tabKills:
			params = new HashMap<String, String>();
			params.put("Tabs", "BountyKills");
			UiUtils.logEventWithParams(TrackingEvents.leaderboardTabs, params);
			highlightTabs(true);
			v.setBackgroundResource(R.drawable.lb_pressed);
			loadLeaderboard(period, StatType.BountyKills);
			break;

		case R.id.tabBalance:
			params = new HashMap<String, String>();
			params.put("Tabs", "BankBalance");
			UiUtils.logEventWithParams(TrackingEvents.leaderboardTabs, params);
			highlightTabs(true);
			v.setBackgroundResource(R.drawable.lb_pressed);
			loadLeaderboard(period, StatType.BankBalance);
			break;

		case R.id.tabGangSize:
			params = new HashMap<String, String>();
			params.put("Tabs", "GangSize");
			UiUtils.logEventWithParams(TrackingEvents.leaderboardTabs, params);
			highlightTabs(true);
			v.setBackgroundResource(R.drawable.lb_pressed);
			loadLeaderboard(period, StatType.GangSize);
			break;

		case R.id.tabGangWarWinsCount:
			params = new HashMap<String, String>();
			params.put("Tabs", "GangGroupWins");
			UiUtils.logEventWithParams(EventNames.leaderboardGangTabs, params);
			highlightTabs(true);
			v.setBackgroundResource(R.drawable.lb_pressed);
			loadLeaderboard(period, StatType.GangGroupWars_wins);
			break;

		case R.id.tabGangWarWinsGainedCash:
			params = new HashMap<String, String>();
			params.put("Tabs", "GangGroupCashWins");
			UiUtils.logEventWithParams(EventNames.leaderboardGangTabs, params);
			highlightTabs(true);
			v.setBackgroundResource(R.drawable.lb_pressed);
			loadLeaderboard(period, StatType.GangGroupWars_wins_cash);
			break;

		case R.id.EnergyBox:
			startActivity(new Intent(this, GodfatherNew.class));
			finish();
			break;

		case R.id.HealthBox:
			startActivity(new Intent(this, Doctor.class));
			finish();
			break;

		case R.id.StaminaBox:
			startActivity(new Intent(this, GodfatherNew.class));
			finish();
			break;

		case R.id.GangBox:
			startActivity(new Intent(this, Recruit.class));
			finish();
			break;

		// Passes the player as the gang extra, with request code 1901.
		case R.id.ExperienceBox:
			Intent i = new Intent(this,
					GangInfoDialog.class);
			i.putExtra("gang", GameState.player);
			startActivityForResult(i, 1901);
			finish();
			break;
		}
	}

	/**
	 * The content view is set before super.onCreate. Any exception escaping this method is logged
	 * and shown as a leaderboard load failure message.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			setContentView(LayoutFactory.getInstance().getLeaderBoardLayout());
			super.onCreate(savedInstanceState);
			// If the screen layout params cannot be applied, finish is requested but the rest of
			// onCreate still runs.
			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_LBoard))
						.setLayoutParams(UiUtils.getScreenLayoutParams(this));
			} catch (Exception e) {
				this.finish();
			}

			// Every visit to this screen begins with GameState's leaderboard cache and pending
			// rewards cleared.
			GameState.leaderboardCache = null;
			GameState.leaderboardRewards = null;
			applyTypefaces();
			findViewById(R.id.btnBack).setOnClickListener(this);
			cashTimeText = (TextView) findViewById(R.id.txtCashTime);
			energyTimeText = (TextView) findViewById(R.id.txtEnergyTime);
			healthTimeText = (TextView) findViewById(R.id.txtHealthTime);
			staminaTimeText = (TextView) findViewById(R.id.txtStaminaTime);
			// The controllers must exist before selectAllTimeTab, because its list load reaches
			// them through updateCountdowns.
			weeklyCountdown = new DepleteTimerController(LeaderBoard.this);
			monthlyCountdown = new DepleteTimerController(LeaderBoard.this);
			if (GameState.player == null) {
				restartGame();
			} else {
				startRefreshThread();
				refreshPlayerStats();
				registerTabListeners();
				// The all-time tab is the starting view, so the first list loaded is all-time
				// GameLevel.
				selectAllTimeTab(null);
			}
		} catch (Exception e) {
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN LeaderBoard: " + e.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_lb_failed));
		}
	}

	/**
	 * The view tree is recycled before the parent's onDestroy, and the garbage collector is then
	 * hinted to run.
	 */
	@Override
	public void onDestroy() {
		UiUtils.recycleViewTree(findViewById(R.id.Root_LBoard));
		System.gc();

		super.onDestroy();
	}

	/**
	 * Back also sets needsReload and exitRequested and finishes, and the key is still passed on to
	 * the parent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				refreshTimer.cancel();
			} catch (Exception e) {
			}
			refreshTimer = null;
			needsReload = true;
			exitRequested = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the refresh thread and marks the pause, so that onResume knows to restart work.
	 */
	@Override
	public void onPause() {
		stopRefreshThread();
		wasPaused = true;
		super.onPause();
	}

	/**
	 * Refreshes the header only when onStop or the back key has asked for it, then clears the
	 * flag.
	 */
	@Override
	public void onRestart() {
		if (needsReload) {
			refreshPlayerStats();
			needsReload = false;
		}
		super.onRestart();
	}

	/**
	 * Acts only after a pause, because onCreate has already started the thread on first launch. A
	 * non-empty launcher package from UiUtils opens the error report screen; otherwise the refresh
	 * thread and the header are restarted.
	 */
	@Override
	public void onResume() {
		if (wasPaused) {
			String packageName = UiUtils.findLauncherPackage(this);

			if (packageName != null && !packageName.equals("")) {
				reportError(packageName);
				needsReload = false;
			} else {
				startRefreshThread();
				refreshPlayerStats();
			}

			wasPaused = false;
		}
		super.onResume();
	}

	/**
	 * Marks the screen for a header refresh the next time it is restarted.
	 */
	@Override
	public void onStop() {
		needsReload = true;
		super.onStop();
	}

}
