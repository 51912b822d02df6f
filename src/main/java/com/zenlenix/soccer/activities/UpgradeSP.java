/*
 * Lets the player spend skill points on attack, defense, max energy, max health and max stamina,
 * and sends the chosen increases to the server. The pending totals live in fields: loadGangStats
 * seeds them from GameState.player, allocatePoint raises them on each button press, and
 * updateStatViews shows them. submitUpgrade turns them into per-stat increases and starts
 * UpgradeThread, which calls consumeSkillPoints off the main thread and then posts
 * showUpgradeResult back through mainHandler. When started with the loadFromServer extra,
 * LoadSkillsThread runs syncAndExit and then posts handleSkillResult. A refresh thread posts once
 * a second to update the regeneration timers and current stat values, and worker threads pass
 * their outcome to the UI thread through resultMessage.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.network.ApiClient;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.ButtonStyler;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.storage.DialogFont;
import com.zenlenix.soccer.storage.SaveManager;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import java.util.HashMap;
import java.util.Timer;

public class UpgradeSP extends RPGParentActivity implements View.OnClickListener {
	/**
	 * Points still unspent on this screen; each allocation takes 1, and a stamina allocation takes
	 * 2.
	 */
	private int availableSkillPoints;
	/**
	 * Pending totals, stored on GameState.player only after the server reports success; health is
	 * kept in max-health units, so one point adds 10.
	 */
	private int attackPoints;
	private int defensePoints;
	private int energyPoints;
	private int healthPoints;
	private int staminaPoints;
	/**
	 * Set by allocatePoint and cleared after a successful upgrade or on resume; it gates the
	 * discard prompt on Back and the submit in submitUpgrade.
	 */
	private boolean pointsChanged;
	private Timer refreshTimer;
	/**
	 * Written on worker threads and read, then reset to "", on the UI thread; an empty value means
	 * no usable server answer arrived.
	 */
	private String resultMessage = "";
	private String message = "";
	private String statusText = "";
	/**
	 * wasPaused is set in onPause and consumed in onResume; reloadOnRestart is set in onStop and
	 * by the Back key and consumed in onRestart.
	 */
	boolean wasPaused = false;
	boolean reloadOnRestart = false;
	boolean exiting = false;
	private TextView energyTimeText;
	private TextView staminaTimeText;
	private TextView healthTimeText;
	private TextView cashTimeText;
	private ProgressDialog progressDialog;
	private ProgressBar levelProgressBar;
	private boolean loadFromServer = false;
	/**
	 * True while syncAndExit runs; onKeyDown swallows Back while it is set.
	 */
	private boolean busy = false;
	/**
	 * Null when no refresh loop is running, so startRefreshThread never starts a second loop.
	 */
	private Thread refreshThread = null;;
	/**
	 * Created when the activity is constructed, so runnables posted here from worker threads run
	 * on the main thread and may touch views.
	 */
	final Handler mainHandler = new Handler();
	final Handler delayHandler = new Handler();
	private WebView webView = null;

	private DialogFont dialogFont = null;
	private String pendingTitle = "";
	private String pendingMessage = "";
	private String pendingPackage = "";

	/**
	 * Runs syncAndExit on whichever thread executes it.
	 */
	final Runnable syncRunnable = new SyncRunnable(this);

	/**
	 * Posted by LoadSkillsThread once the sync finishes, so the result is handled on the main
	 * thread.
	 */
	final Runnable resultRunnable = new ResultRunnable(this);

	/**
	 * Posted once a second by RefreshThread to redraw the timers and the current energy, health
	 * and stamina.
	 */
	final Runnable refreshRunnable = new RefreshRunnable(this);

	/**
	 * Runs the blocking sync away from the main thread, then hands the outcome to
	 * handleSkillResult on the main thread through mainHandler.
	 */
	private class LoadSkillsThread extends Thread {
		private UpgradeSP activity;

		public LoadSkillsThread(UpgradeSP activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.syncAndExit();
			activity.mainHandler.post(activity.resultRunnable);
		}
	}

	private class SyncRunnable implements Runnable {
		private UpgradeSP activity;

		public SyncRunnable(UpgradeSP activity) {
			this.activity = activity;
		}

		public void run() {
			activity.syncAndExit();
		}
	}

	private class ResultRunnable implements Runnable {
		private UpgradeSP activity;

		public ResultRunnable(UpgradeSP activity) {
			this.activity = activity;
		}

		public void run() {
			activity.handleSkillResult();
		}
	}

	private class RefreshRunnable implements Runnable {
		private UpgradeSP activity;

		public RefreshRunnable(UpgradeSP activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.updateTimeTexts();
			activity.updateEnergyTexts();
		}
	}

	/**
	 * Passes the result straight to the parent activity; this screen does nothing with it itself.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Ticker loop that posts refreshRunnable, then sleeps a second. Interrupting it ends the loop:
	 * during sleep the exception breaks out at once, and otherwise the interrupt flag stays set,
	 * so the next sleep throws straight away.
	 */
	private class RefreshThread implements Runnable {
		private UpgradeSP activity;

		public RefreshThread(UpgradeSP activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			while (true) {
				try {
					activity.mainHandler.post(refreshRunnable);
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					break;
				}
			}
		}
	}

	/**
	 * Confirms discarding unsent allocations: it clears the cached game state and closes the
	 * screen without submitting.
	 */
	private class DiscardListener implements DialogInterface.OnClickListener {

		private UpgradeSP activity;

		public DiscardListener(UpgradeSP activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.clearGameState();
			activity.finish();
		}
	}

	/**
	 * Carries the per-stat increases, not the new totals, into consumeSkillPoints on a worker
	 * thread.
	 */
	private class UpgradeThread extends Thread {

		private int attack;
		private int defense;
		private int energy;
		private int health;
		private int stamina;
		private UpgradeSP activity;

		public UpgradeThread(UpgradeSP activity, int attack, int defense,
				int energy, int health, int stamina) {

			this.activity = activity;
			this.attack = attack;
			this.defense = defense;
			this.energy = energy;
			this.health = health;
			this.stamina = stamina;
		}

		@Override
		public void run() {
			activity.consumeSkillPoints(this.attack, this.defense, this.energy,
					this.health, this.stamina);
			// The dialog and views must be updated on the main thread, so the result step is
			// posted to mainHandler.
			activity.mainHandler.post(new Runnable() {
				public void run() {
					activity.showUpgradeResult();
				}
			});
		}
	}

	/**
	 * Codes 1 to 5 stand for attack, defense, energy, health and stamina, matching the add buttons
	 * in onClick. With no points left the message differs depending on whether points were already
	 * spent here, and stamina needs 2 points. Example: with 3 points, a stamina press leaves 1; a
	 * second stamina press only shows the two-points-required message.
	 */
	private void allocatePoint(byte point) {
		String message = "";

		if (availableSkillPoints == 0) {
			if (pointsChanged) {
				message = getString(R.string.msg_nomore_skillpoint);
			} else {
				message = getString(R.string.msg_no_skillpoint);
			}
		} else if (availableSkillPoints == 1 && point == 5) {

			message = getString(R.string.msg_two_skillpoints_required);
		}

		// An empty message means the allocation is allowed.
		if (!message.equals("")) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		} else {
			switch (point) {
			case 1:
				attackPoints++;
				break;
			case 2:
				defensePoints++;
				break;
			case 3:
				energyPoints++;
				break;
			case 4:
				// Health rises by 10 per point; submitUpgrade divides by 10 to send the point
				// count. Example: max health 100 and two presses give 120, sent as (120-100)/10 =
				// 2.
				healthPoints += 10;
				break;
			case 5:
				staminaPoints++;
				break;
			}

			// The checks above only let stamina through with at least 2 points left, so this never
			// drops below zero when the count starts non-negative.
			if (point == 5) {
				availableSkillPoints -= 2;
			} else {
				availableSkillPoints--;
			}

			pointsChanged = true;
			updateStatViews();
		}
	}

	/**
	 * Runs on UpgradeThread. It sends the player id and the five increases, then parses the reply
	 * into resultMessage. Only the exact text "success" copies the pending totals onto
	 * GameState.player. If the request or the parse throws, resultMessage keeps its value, which
	 * is "" after the last result was shown, and showUpgradeResult then reports a generic failure.
	 */
	final void consumeSkillPoints(int attack, int defense, int energy,
			int health, int stamina) {

		String requestFile = "consumeSkillPoints.aspx";
		String queryString = requestFile + "gangId=" + GameState.player.getId()
				+ "&attack=" + attack + "&defense=" + defense + "&maxEnergy="
				+ energy + "&maxHealth=" + health + "&maxStamina=" + stamina;
		String response = "";

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", String.valueOf(GameState.player.getId()));
			params.put("attack", Integer.toString(attack));
			params.put("defense", Integer.toString(defense));
			params.put("maxEnergy", Integer.toString(energy));
			params.put("maxHealth", Integer.toString(health));
			params.put("maxStamina", Integer.toString(stamina));
			response = ServerApi.request(requestFile, params);
		} catch (ServerException ex) {
		}

		// An empty response means the request threw, so parsing is skipped.
		if (!response.equals("")) {
			try {
				resultMessage = ResponseParser.parseResult(response);
			} catch (ServerException ex) {
			}
		}

		// Any other parsed text is left in resultMessage and shown as-is by showUpgradeResult.
		if (resultMessage.equals("success")) {
			saveUpgrades();
		}
	}

	/**
	 * Dispatches by view id. The stat boxes and the cash text open another screen, then clear the
	 * shared GameState lists and close this one. Each add button logs a tracking event keyed by
	 * the panel name before allocating.
	 */
	@Override
	public void onClick(View view) {
		final String panelName = "SKillPoints";

		// The parent activity handles the click first, then the switch below runs.
		super.onClick(view);

		switch (view.getId()) {

		case R.id.txtCash:
			Intent cash_intent = new Intent(this, Bank.class);
			startActivity(cash_intent);
			clearGameState();
			finish();
			break;

		// If they select their status icon, show this gang's
		// stats in a dialog
		case R.id.ExperienceBox:
			clearGameState();
			Intent gangInfoIntent = new Intent(this, GangInfoDialog.class);
			gangInfoIntent.putExtra("gang", GameState.player);
			startActivityForResult(gangInfoIntent, 1901);
			finish();
			break;
		// The energy box and the stamina box both open GodfatherNew.
		case R.id.EnergyBox:
			Intent intent = new Intent(this, GodfatherNew.class);
			startActivity(intent);
			clearGameState();
			this.finish();
			break;
		case R.id.HealthBox:
			Intent i = new Intent(this, Doctor.class);
			startActivity(i);
			clearGameState();
			this.finish();
			break;
		case R.id.StaminaBox:
			Intent godfatherIntent = new Intent(this, GodfatherNew.class);
			startActivity(godfatherIntent);
			clearGameState();
			this.finish();
			break;
		case R.id.GangBox:
			Intent recruitIntent = new Intent(this, Recruit.class);
			startActivity(recruitIntent);
			clearGameState();
			this.finish();
			break;
		case R.id.btnBack:
			// With unsent allocations the player must confirm; "No" leaves the screen and its
			// pending values as they are.
			if (pointsChanged) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(
								getString(R.string.msg_discared_changes))
						.setPositiveButton(getString(R.string.txt_yes),
								new DiscardListener(this))
						.setNegativeButton(getString(R.string.txt_no), null)
						.show();
			} else {
				clearGameState();
				finish();
			}
			break;
		case R.id.btnUpgrade:
			submitUpgrade();
			break;
		// Each add button logs which stat was chosen, then passes its code (1 to 5) to
		// allocatePoint.
		case R.id.btnAddAttack: {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(panelName, "Attack");
			UiUtils.logEventWithParams(TrackingEvents.levelUpUpgradeSkillPoints,
					params);
			allocatePoint((byte) 1);
			break;
		}
		case R.id.btnAddDefense: {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(panelName, "Defense");
			UiUtils.logEventWithParams(TrackingEvents.levelUpUpgradeSkillPoints,
					params);
			allocatePoint((byte) 2);
			break;
		}
		case R.id.btnAddEnergy: {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(panelName, "Energy");
			UiUtils.logEventWithParams(TrackingEvents.levelUpUpgradeSkillPoints,
					params);
			allocatePoint((byte) 3);
			break;
		}
		case R.id.btnAddHealth: {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(panelName, "Health");
			UiUtils.logEventWithParams(TrackingEvents.levelUpUpgradeSkillPoints,
					params);
			allocatePoint((byte) 4);
			break;
		}
		case R.id.btnAddStamina: {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(panelName, "Stamina");
			UiUtils.logEventWithParams(TrackingEvents.levelUpUpgradeSkillPoints,
					params);
			allocatePoint((byte) 5);
			break;
		}
		}

	}

	/**
	 * Opens ReportErr with the given package name and closes this screen.
	 */
	private void openErrorReport(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends the player to StartGame and closes both this screen and the dashboard. The exception
	 * is ignored, so a null or already-closed dashboard does not stop the exit.
	 */
	private void returnToStartGame() {
		startActivity(new Intent(this, StartGame.class));
		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Applies the shared fonts and the level bar drawable, then sizes the bottom row of stat
	 * boxes.
	 */
	private void applyTypefaces() {
		// Set fonts
		((TextView) findViewById(R.id.txtCash)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Fonts.boldFont);

		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.labelGang)).setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.labelUpgrade_SP))
				.setTypeface(Fonts.boldFont);
		((ProgressBar) findViewById(R.id.levelProgress))
				.setProgressDrawable(Globals.levelProgressDrawable);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.lblAvailable_SP))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtAvailable_SP))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.lblAttack))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtAttack)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.lblDefense))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtDefense)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.lblEnergy))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtEnergy)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.lblHealth))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtHealth)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.lblStamina))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtStamina)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.lbl2SPReq))
				.setTypeface(Fonts.regularFont);

		// Set background styles
		ButtonStyler.applyStyle((Button) findViewById(R.id.btnUpgrade));

		// Energy, health and stamina each take a quarter of the screen width at a fixed height of
		// 38dp.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(
						38, this)));

		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(
						38, this)));

		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(
						38, this)));

		// The gang box takes whatever width is left, so integer division leaves no gap. Example:
		// width 1081 gives three boxes of 270 and a gang box of 1081 - 810 = 271.
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth - (ScreenSize.screenWidth / 4)
						* 3, UiUtils.dipToPx(
						38, this)));
	}

	/**
	 * loadGangStats is responsible for loading this gang's information and
	 * putting it on the screen, update the UI with gang's information
	 */
	private void loadGangStats() {

		// Any failure while filling the views shows the load-failure dialog instead of crashing.
		try {

			// If we don't have a player object, that means we didn't get their
			// status
			// information, send them back to the start game screen
			if (GameState.player == null) {

				returnToStartGame();

			} else {

				String formattedValue = GameUtils.formatCurrency(GameState.player
						.getCash());

				((TextView) findViewById(R.id.txtCash)).setText(formattedValue);
				((TextView) findViewById(R.id.txtLevel)).setText("0");
				((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
						.valueOf(GameState.player.getEnergy()));
				((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
						+ GameState.player.getMaxEnergy());
				((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
						.valueOf(GameState.player.getHealth()));
				((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
						+ GameState.player.getMaxHealth());
				((TextView) findViewById(R.id.txtCurrentStamina))
						.setText(String.valueOf(GameState.player.getStamina()));
				((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
						+ GameState.player.getMaxStamina());
				((TextView) findViewById(R.id.txtGangSize)).setText(String
						.valueOf(GameState.player.getGangSize()));

				((TextView) findViewById(R.id.txtLevel)).setText(String
						.valueOf(GameState.player.getLevel()));
				// The bar's maximum is the experience needed for the next level and its progress
				// is the current experience; for example, 40 of 100 fills 40%.
				levelProgressBar = ((ProgressBar) findViewById(R.id.levelProgress));
				levelProgressBar.setMax(GameState.player.getExpToNextLevel());
				levelProgressBar.setProgress(GameState.player.getExp());
				((TextView) findViewById(R.id.txtExpPoints)).setText("("
						+ GameState.player.getExp() + "/"
						+ GameState.player.getExpToNextLevel() + ")");

				// Reseeding from the player drops any unsent allocations; onResume and onRestart
				// rely on this.
				availableSkillPoints = GameState.player.getSkillPoints();
				attackPoints = GameState.player.getAttack();
				defensePoints = GameState.player.getDefense();
				energyPoints = GameState.player.getMaxEnergy();
				healthPoints = GameState.player.getMaxHealth();
				staminaPoints = GameState.player.getMaxStamina();
			}

		} catch (Exception ex) {
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
		}
	}

	/**
	 * Shows the pending values, not the saved ones on GameState.player.
	 */
	private void updateStatViews() {
		((TextView) findViewById(R.id.txtAvailable_SP)).setText(String
				.valueOf(availableSkillPoints));

		((TextView) findViewById(R.id.txtAttack)).setText(String
				.valueOf(attackPoints));
		((TextView) findViewById(R.id.txtDefense)).setText(String
				.valueOf(defensePoints));
		((TextView) findViewById(R.id.txtEnergy)).setText(String
				.valueOf(energyPoints));
		((TextView) findViewById(R.id.txtHealth)).setText(String
				.valueOf(healthPoints));
		((TextView) findViewById(R.id.txtStamina)).setText(String
				.valueOf(staminaPoints));
	}

	/**
	 * UpdateTimeTexts is responsible for updating the timers that display time
	 * till the next stat point is added
	 */
	final void updateTimeTexts() {

		// Get time strings
		try {
			// Indices 0 to 3 map to the cash, energy, health and stamina timers. Any exception is
			// ignored, so a failed tick leaves the old text until the next second.
			String[] timerLabels = GameUtils.getTimerLabels();
			// Update the text
			cashTimeText.setText(timerLabels[0]);
			energyTimeText.setText(timerLabels[1]);
			healthTimeText.setText(timerLabels[2]);
			staminaTimeText.setText(timerLabels[3]);

		} catch (Exception e) {

		}
	}

	/**
	 * updateEnergyTexts is responsible for updating the current values of
	 * energy, health, and stamina points
	 */
	final void updateEnergyTexts() {

		// Get stat updates
		try {
			// Indices 0 to 2 map to current energy, health and stamina.
			int[] statValues = GameUtils.getStatValues();
			// Update views
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
					.valueOf(statValues[0]));
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
					.valueOf(statValues[1]));
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
					.valueOf(statValues[2]));

		} catch (Exception ex) {

		}
	}

	// set the click listeners to all the respective buttons
	private void setClickListeners() {
		// Every button and stat box routes to onClick above.
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnUpgrade).setOnClickListener(this);
		findViewById(R.id.btnAddAttack).setOnClickListener(this);
		findViewById(R.id.btnAddDefense).setOnClickListener(this);
		findViewById(R.id.btnAddEnergy).setOnClickListener(this);
		findViewById(R.id.btnAddHealth).setOnClickListener(this);
		findViewById(R.id.btnAddStamina).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
	}

	/**
	 * Synchronized so two sync calls never overlap. It copies the player's current values into
	 * GameState.syncData and sends the sync request. On success it marks "success" and starts a
	 * fresh SyncData. If a restart is required, it saves an empty SyncData, closes the dashboard
	 * and this screen and opens StartGame, leaving busy set so Back stays ignored.
	 */
	final synchronized void syncAndExit() {

		busy = true;

		GameState.syncData.setEnergy(GameState.player.getEnergy());
		GameState.syncData.setStamina(GameState.player.getStamina());
		GameState.syncData.setStamina(GameState.player.getSyncStamina());
		GameState.syncData.setExperience(GameState.player.getExperience());
		GameState.syncData.setHealth(GameState.player.getHealth());

		if (ApiClient.sendRequest("sw_syncRequest.aspx", Globals.appName)) {
			resultMessage = "success";
			GameState.syncData = new SyncData();
		}

		if (GameState.restartRequired) {
			GameState.syncData = new SyncData();
			SaveManager.save(this, GameState.syncData);

			try {
				Globals.dashBoardScreen.finish();
			} catch (Exception e) {
			}

			Globals.dashBoardScreen = null;
			startActivity(new Intent(getApplicationContext(), StartGame.class));
			finish();
		} else {
			busy = false;
		}
	}

	/**
	 * Drops the cached lists held in the shared GameState before leaving; GameState.player must be
	 * non-null here.
	 */
	final void clearGameState() {

		GameState.pendingSaveList = null;
		GameState.pendingTaskList = null;
		GameState.player.setTasks(null);
		GameState.pendingMap = null;
		GameState.player.setListings(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The layout is set before the parent's onCreate runs; if sizing the background fails,
			// the activity is finished.
			setContentView(LayoutFactory.getInstance().getUpgradeSkillPointsLayout());
			super.onCreate(savedInstanceState);
			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_Upgrade_SP)).setLayoutParams(UiUtils
						.getScreenLayoutParams(this));
			} catch (Exception ex) {
				finish();
			}

			Bundle extras = getIntent().getExtras();

			try {
				// With no extras the lookup throws, the exception is ignored, and loadFromServer
				// stays false.
				loadFromServer = extras.getBoolean("loadFromServer");
			} catch (Exception ex) {

			}

			applyTypefaces();

			cashTimeText = ((TextView) findViewById(R.id.txtCashTime));
			energyTimeText = ((TextView) findViewById(R.id.txtEnergyTime));
			healthTimeText = ((TextView) findViewById(R.id.txtHealthTime));
			staminaTimeText = ((TextView) findViewById(R.id.txtStaminaTime));

			// Without a player there is nothing to show, so the player returns to StartGame.
			if (GameState.player == null) {
				returnToStartGame();
			} else {
				startRefreshThread();
				loadGangStats();
				updateStatViews();
				setClickListeners();
				// The progress dialog stays up until handleSkillResult dismisses it on the main
				// thread.
				if (loadFromServer) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.msg_load_skillpoints)
							+ "...");
					progressDialog.setIndeterminate(true);
					progressDialog.show();

					LoadSkillsThread thread = new LoadSkillsThread(this);
					thread.start();
				}
			}
		} catch (Exception ex) {
			// Any setup failure is logged and shown as a load-failure dialog instead of crashing.
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN UpgradeSP: " + ex.toString());
			UiUtils.showMessageDialog(this,
					getString(R.string.msg_load_skills_failed));
		}
	}

	@Override
	public void onDestroy() {

		// Releases the view tree's resources before the activity is torn down.
		UiUtils.recycleViewTree(this.findViewById(R.id.Root_Upgrade_SP));
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Catch keyboard events
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If the user is using the back key while the client is busy,
			// don't do anything.
			if (busy) {
				// Back does nothing while a sync is running.
				return true;
			}

			// cancel the refresh timer
			try {
				// Any exception from cancelling is ignored, and the field is cleared either way.
				refreshTimer.cancel();
			} catch (Exception e) {
			}
			// Back leaves the screen without submitting and still passes the key on to the parent.
			refreshTimer = null;
			reloadOnRestart = true;
			exiting = true;
			clearGameState();
			finish();
		}
		// Continue with event processing
		return super.onKeyDown(keyCode, event);
	}

	public void onPause() {

		// Stops the ticker so it does not post while the screen is hidden; wasPaused tells
		// onResume to restart it.
		stopRefreshThread();
		wasPaused = true;
		super.onPause();
	}

	public void onRestart() {

		// Reloads the stats only when onStop or Back flagged it, which drops unsent allocations.
		if (reloadOnRestart) {
			loadGangStats();
			reloadOnRestart = false;
		}
		super.onRestart();
	}

	// resume the upgrade screen
	public void onResume() {

		// The first resume after onCreate skips this block because wasPaused is still false. After
		// a pause, a non-empty launcher package opens the error report and closes the screen.
		// Otherwise the ticker restarts and the stats reload, discarding unsent allocations.
		String packageName;

		if (wasPaused) {
			packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				openErrorReport(packageName);
				reloadOnRestart = false;
			} else {
				startRefreshThread();
				loadGangStats();
				updateStatViews();
				pointsChanged = false;
			}

			wasPaused = false;
		}
		super.onResume();
	}

	public void onStop() {
		// Marks the screen for a stats reload in onRestart.
		reloadOnRestart = true;
		super.onStop();
	}

	/**
	 * Runs on the main thread after LoadSkillsThread. When a restart is required it does nothing
	 * more, since syncAndExit already closed the screen. On success it shows the player's skill
	 * points and cash; otherwise it shows the load-failure dialog. It resets resultMessage so the
	 * next operation starts from "".
	 */
	final void handleSkillResult() {

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}

		if (!GameState.restartRequired) {
			if (resultMessage.equals("success")) {

				availableSkillPoints = GameState.player.getSkillPoints();
				((TextView) findViewById(R.id.txtAvailable_SP))
						.setText(String.valueOf(availableSkillPoints));
				String formattedValue = GameUtils.formatCurrency(GameState.player
						.getCash());
				((TextView) findViewById(R.id.txtCash)).setText(formattedValue);
			} else {
				resultMessage = getString(R.string.msg_load_skills_failed);
				new AlertDialog.Builder(this)
						.setTitle(
								getString(R.string.msg_upgrade_skillpoints_title))
						.setMessage(resultMessage)
						.setPositiveButton(getString(R.string.txt_ok), null)
						.show();
			}

			resultMessage = "";
		}
	}

	/**
	 * Runs on the main thread after UpgradeThread. On success, saveUpgrades has already updated
	 * the player, so the new maxima are shown. An empty result becomes the generic failure text,
	 * and any other server text is shown as-is. The dialog is always shown and resultMessage reset
	 * to "".
	 */
	final void showUpgradeResult() {

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}

		if (resultMessage.equals("success")) {
			pointsChanged = false;
			resultMessage = getString(R.string.msg_upgrade_skills_success);
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
					+ GameState.player.getMaxEnergy());
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
					+ GameState.player.getMaxHealth());
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
					+ GameState.player.getMaxStamina());
		} else if (resultMessage.equals("")) {
			resultMessage = getString(R.string.msg_upgrade_skills_failed);
		}

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(resultMessage)
				.setPositiveButton(getString(R.string.txt_ok), null).show();

		resultMessage = "";
	}

	/**
	 * Starts the once-a-second ticker unless one is already running.
	 */
	public void startRefreshThread() {
		if (refreshThread == null) {
			refreshThread = new Thread(new RefreshThread(this));
			refreshThread.start();
		}
	}

	/**
	 * Interrupting ends the loop in RefreshThread, and clearing the field lets startRefreshThread
	 * create a new one.
	 */
	public void stopRefreshThread() {
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}
	}

	/**
	 * Runs on the upgrade worker thread, only after the server answered "success".
	 */
	private void saveUpgrades() {
		GameState.player.setAttack(attackPoints);
		GameState.player.setDefense(defensePoints);
		GameState.player.setMaxEnergy(energyPoints);
		GameState.player.setMaxHealth(healthPoints);
		GameState.player.setMaxStamina(staminaPoints);
		GameState.player.setSkillPoints(availableSkillPoints);
	}

	/**
	 * Needs at least one allocation, otherwise it only shows a reminder. Increases are measured
	 * against the player's saved stats; for example, saved attack 5 and pending 7 sends 2.
	 */
	private void submitUpgrade() {

		if (!pointsChanged) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_update_skillpoints))
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		} else {

			try {

				int attack = attackPoints - GameState.player.getAttack();
				int defense = defensePoints - GameState.player.getDefense();
				int energy = energyPoints - GameState.player.getMaxEnergy();
				// health is raised in steps of 10 per skill point
				int health = (healthPoints - GameState.player.getMaxHealth()) / 10;
				int stamina = staminaPoints - GameState.player.getMaxStamina();

				// The dialog is shown before the worker starts and is dismissed in
				// showUpgradeResult.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.msg_upgrading_skills)
						+ "...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();

				UpgradeThread thread = new UpgradeThread(this, attack, defense,
						energy, health, stamina);
				thread.start();

			} catch (Exception ex) {

			}
		}
	}
}
