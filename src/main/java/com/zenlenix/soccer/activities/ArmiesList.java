/*
 * Shows the player's stats header and loads the list of armies to join. onCreate inflates the
 * layout, sets fonts, caches the four timer labels and starts a RefreshWorker thread. If there is
 * no player it restarts the game. Otherwise it fills the header, clears GameState.armyData and
 * starts ArmiesListLoadThread behind a progress dialog. fetchArmies does the server request and
 * stores the parsed result in GameState.armyData. Tapping a view with id 500 or 550 logs an event
 * and opens JoinArmy with that view's Army tag. The worker thread is stopped on pause and
 * recreated on resume.
 */
package com.zenlenix.soccer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Army;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.EventNames;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class ArmiesList extends RPGParentActivity implements View.OnClickListener {
	boolean paused = false;
	/**
	 * Set by onStop and the Back key, and consumed by onRestart, which redraws the header when the
	 * screen comes back into view.
	 */
	boolean needsRefresh = false;
	boolean exitRequested = false;

	private TextView cashTimeText;

	private TextView energyTimeText;

	private TextView healthTimeText;

	private TextView staminaTimeText;
	ProgressDialog loadingDialog;

	final Handler uiHandler = new Handler();

	private void reportError(String packageName) {
		Intent reportJob = new Intent(this, ReportErr.class);
		reportJob.putExtra("packageName", packageName);
		startActivity(reportJob);
		finish();
	}

	private ProgressBar levelBar;

	/**
	 * Goes back to StartGame and also closes the dashboard. Globals.dashBoardScreen may not exist,
	 * so a failure there is ignored.
	 */
	final void restartGame() {
		startActivity(new Intent(this, StartGame.class));
		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
		}
	}

	private void loadArmies() {
		// Shows the indeterminate dialog before the loading thread starts, so it is already
		// visible when loading begins.
		loadingDialog = new ProgressDialog(ArmiesList.this);
		loadingDialog
				.setMessage("Loading Under World Armies...");
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
		try {
			new ArmiesListLoadThread(ArmiesList.this).start();
		} catch (Exception er) {
		}

	}

	final void refreshStats() {
		String cashStr = GameUtils.formatCurrency(GameState.player.getCash());
		TextView textCash = (TextView) findViewById(R.id.txtCash);
		textCash.setText(cashStr);

		TextView energyText = (TextView) findViewById(R.id.txtCurrentEnergy);
		energyText.setText(GameState.player.getEnergy() + "");
		TextView healthText = (TextView) findViewById(R.id.txtCurrentHealth);
		healthText.setText(GameState.player.getHealth() + "");
		TextView staminaText = (TextView) findViewById(R.id.txtCurrentStamina);
		staminaText.setText(GameState.player.getStamina() + "");

	}

	/**
	 * Unlike the other methods here, fetchArmies is not private, so classes in this package can
	 * call it. An empty response leaves GameState.armyData unchanged, which is null after
	 * onCreate. Errors are only logged.
	 */
	final void fetchArmies() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", GameState.player.getGangId() + "");
			String response = "";
			response = ServerApi.request("getArmies.aspx", params);
			if (!response.equals("")) {
				GameState.armyData = ResponseParser.parseArmies(response);
			}
		} catch (Exception ex) {
			Log.i("ExceptionArmies", ex.getMessage());
		}

	}

	/**
	 * Each view is null-checked because this also runs from onRestart and onResume. Any other
	 * exception, such as a missing txtExpPoints, is printed and the remaining fields are left as
	 * they were.
	 */
	private void refreshViews() {

		if (GameState.player == null) {
			restartGame();
		} else {
			try {

				if (GameState.player != null) {

					String cashStr = GameUtils
							.formatCurrency(GameState.player.getCash());
					TextView textCash = (TextView) findViewById(R.id.txtCash);
					if (textCash != null) {
						textCash.setText(cashStr);
					}

					TextView textLevel = (TextView) findViewById(R.id.txtLevel);
					if (textLevel != null) {
						// txtLevel is written again further down with getLevel(), and that later
						// value is what stays on screen.
						textLevel.setText("0");
					}

					TextView currentEnergyText = (TextView) findViewById(R.id.txtCurrentEnergy);
					if (currentEnergyText != null) {

						currentEnergyText.setText(Integer
								.toString(GameState.player.getEnergy()));
					}

					TextView maxEnergyText = (TextView) findViewById(R.id.txtMaxEnergy);
					if (maxEnergyText != null) {
						maxEnergyText.setText("/"
								+ Integer.toString(GameState.player
										.getMaxEnergy()));
					}

					TextView currentStaminaText = (TextView) findViewById(R.id.txtCurrentStamina);
					if (currentStaminaText != null) {
						currentStaminaText.setText(Integer
								.toString(GameState.player.getStamina()));
					}
					TextView maxStaminaText = (TextView) findViewById(R.id.txtMaxStamina);
					if (maxStaminaText != null) {
						maxStaminaText.setText("/"
								+ Integer.toString(GameState.player
										.getMaxStamina()));
					}
					TextView currentHealthText = (TextView) findViewById(R.id.txtCurrentHealth);
					if (currentHealthText != null) {
						currentHealthText.setText(Integer
								.toString(GameState.player.getHealth()));
					}
					TextView maxHealthText = (TextView) findViewById(R.id.txtMaxHealth);
					if (maxHealthText != null) {
						maxHealthText.setText("/"
								+ Integer
										.toString(GameState.player.getMaxHealth()));
					}
					TextView gangSizeText = (TextView) findViewById(R.id.txtGangSize);
					if (gangSizeText != null) {
						gangSizeText.setText(Integer.toString(GameState.player
								.getGangSize()));
					}
					TextView gangNameText = (TextView) findViewById(R.id.txtGangName);
					if (gangNameText != null) {
						gangNameText.setText(GameState.player.getGangName());
					}
					TextView levelText = (TextView) findViewById(R.id.txtLevel);
					if (levelText != null) {
						levelText.setText(Integer.toString(GameState.player
								.getLevel()));
					}

					levelBar = ((ProgressBar) findViewById(R.id.levelProgress));
					if (levelBar != null) {

						// The max is set before the progress so that progress is measured against
						// the current experience cap, for example 40 of 100.
						levelBar.setMax(GameState.player.getMaxExperience());
						levelBar.setProgress(GameState.player.getExperience());
						TextView expText = ((TextView) findViewById(R.id.txtExpPoints));
						expText.setText("("
								+ GameState.player.getExperience() + "/"
								+ GameState.player.getMaxExperience() + ")");
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	private void applyTypefaces() {

		((TextView) findViewById(R.id.txtCash))
				.setTypeface(Fonts.boldTypeface);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Fonts.regularTypeface);

		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Fonts.regularTypeface);
		((TextView) findViewById(R.id.txtExpPoints))
				.setTypeface(Fonts.boldTypeface);

		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(Fonts.regularTypeface);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(Fonts.boldTypeface);

		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Fonts.boldTypeface);

		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Fonts.boldTypeface);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Fonts.boldTypeface);
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(Fonts.boldTypeface);
		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(Fonts.boldTypeface);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(Fonts.boldTypeface);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Fonts.boldTypeface);
		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Fonts.regularTypeface);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Fonts.regularTypeface);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Fonts.regularTypeface);

		((TextView) findViewById(R.id.labelGang))
				.setTypeface(Fonts.regularTypeface);
		((ProgressBar) findViewById(R.id.levelProgress))
				.setProgressDrawable(Globals.levelProgressDrawable);

	}

	private void registerClickListeners() {
		// The stat boxes reach onClick, which handles only btnBack and army rows itself. Every
		// click is passed to super.onClick first.
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	final void updateLabels() {
		try {
			// Timer label indices map as 0 cash, 1 energy, 2 health, 3 stamina. The fields are
			// null until onCreate caches them, and the resulting exception is swallowed.
			String[] timers = GameUtils.getTimerLabels();

			cashTimeText.setText(timers[0]);

			energyTimeText.setText(timers[1]);
			healthTimeText.setText(timers[2]);
			staminaTimeText.setText(timers[3]);
		} catch (Exception e) {

		}

	}

	final void updateCurrentValues() {
		try {

			// Stat value indices map as 0 energy, 1 health, 2 stamina. Cash has no entry here.
			int[] currentValues = GameUtils.getStatValues();
			TextView energy = (TextView) findViewById(R.id.txtCurrentEnergy);
			energy.setText(currentValues[0] + "");
			TextView health = (TextView) findViewById(R.id.txtCurrentHealth);
			health.setText(currentValues[1] + "");
			TextView stamina = (TextView) findViewById(R.id.txtCurrentStamina);
			stamina.setText(currentValues[2] + "");

		} catch (Exception e) {

		}

	}

	/**
	 * These runnables and handlers are built during construction, before onCreate sets the layout,
	 * so they receive the activity before any view exists.
	 */
	Runnable updateRunnable = new ArmiesListRefreshTask(ArmiesList.this);

	private Thread refreshThread = null;
	final Handler refreshHandler = new Handler();

	final Runnable refreshRunnable = new CashRefresher(ArmiesList.this);

	/**
	 * The null check keeps at most one worker thread running. stopTimer clears the field, so
	 * onResume can start a fresh thread.
	 */
	public void startTimer() {
		if (refreshThread == null) {
			refreshThread = new Thread(new RefreshWorker(ArmiesList.this));
			refreshThread.start();
		}

	}

	public void stopTimer() {
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnBack) {
			finish();
		}

		// Ids 500 and 550 identify army rows, and their tag must be an Army, or the cast throws.
		// The chosen Army goes to JoinArmy as an extra, and this list closes.
		if (v.getId() == 500 || v.getId() == 550) {
			Army item = (Army) v.getTag();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Join", item.getId());
			UiUtils.logEventWithParams(EventNames.joinArmyEvent, params);
			Intent i = new Intent(ArmiesList.this, JoinArmy.class);
			i.putExtra("Army", item);
			this.startActivity(i);
			finish();

		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("dalvikvm", "ArmiesList.java");
		System.gc();

		try {
			// Any failure during setup is caught below and shown in a message dialog. The activity
			// stays open rather than finishing.
			setContentView(LayoutFactory.getInstance().getListArmyLayout());
			super.onCreate(savedInstanceState);
			applyTypefaces();
			cashTimeText = (TextView) findViewById(R.id.txtCashTime);
			energyTimeText = (TextView) findViewById(R.id.txtEnergyTime);
			healthTimeText = (TextView) findViewById(R.id.txtHealthTime);
			staminaTimeText = (TextView) findViewById(R.id.txtStaminaTime);
			startTimer();
			// Without a player there is nothing to show, so restartGame sends the user back to
			// StartGame.
			if (GameState.player == null) {
				restartGame();
			} else {
				refreshViews();
				registerClickListeners();
				// Clearing the cached armies first means the load thread starts from an empty
				// list, not data left from an earlier visit.
				GameState.armyData = null;
				loadArmies();
			}
		} catch (Exception e) {
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN ArmiesList: " + e.toString());
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			UiUtils.showMessageDialog(ArmiesList.this,
					getString(R.string.msg_load_armylist_failed));
		}
	}

	@Override
	protected void onDestroy() {

		UiUtils.recycleViewTree(findViewById(R.id.Root_ListArmy));
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back marks the screen for a refresh and finishes it, then still passes the key on to
			// the superclass.
			needsRefresh = true;
			exitRequested = true;
			ArmiesList.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// Stopping the worker thread keeps it from running while the screen is hidden.
		stopTimer();

	}

	@Override
	public void onRestart() {
		// onRestart runs before onStart and onResume, so a refresh triggered by onStop happens
		// before the resume checks.
		if (needsRefresh) {
			refreshViews();
			needsRefresh = false;
		}
		super.onRestart();

	}

	@Override
	public void onResume() {
		// This only runs after a pause. A non-empty launcher package sends the user to ReportErr
		// and closes the list. Otherwise the timer restarts and the header is redrawn.
		if (paused) {
			String packageName = UiUtils.findLauncherPackage(this);

			if (packageName != null && !packageName.equals("")) {
				reportError(packageName);
				this.needsRefresh = false;
			} else {

				startTimer();
				refreshViews();
			}

			paused = false;

		}
		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
		// Marking the screen stale here makes the next onRestart redraw the stats header.
		needsRefresh = true;
	}

}
