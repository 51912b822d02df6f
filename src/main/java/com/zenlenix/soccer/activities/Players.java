/*
 * Shows a selectable list of soccer players, either the full pool or the MVPs, for one position so
 * that the caller can pick a replacement for a squad member. onCreate reads the cached lists, the
 * current squad and the budget limits from the intent extras. It starts a one-second stats timer
 * and loads the players tab, fetching from the server only when no cached list was passed in. A
 * click on a player runs the affordability and duplicate checks in tryBuyPlayer, and a passing
 * player is returned through setResult. The lifecycle callbacks share the timer, wasPaused and
 * needsReload flags so that only one timer runs while the screen is visible.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Player;
import com.geniteam.roleplayinggame.model.PlayerLists;
import com.geniteam.roleplayinggame.model.PlayerPosition;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.adapters.PlayerListView;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class Players extends RPGParentActivity implements View.OnClickListener {

	/**
	 * Tab ids passed to highlightTab; the players tab is 1 and the MVPs tab is 2.
	 */
	int playersTab = 1;
	private int mvpsTab = 2;
	/**
	 * Lists keyed by "goalKeepers", "defenders", "midfielders" and "forwards"; null until passed
	 * in through the extras or filled by fetchPlayers.
	 */
	private HashMap<String, List<Player>> allPlayers;
	private HashMap<String, List<Player>> mvpPlayers;
	/**
	 * The current squad, keyed the same way; used only for the duplicate check in isPlayerInTeam.
	 */
	private HashMap<String, List<Player>> myTeam;
	private PlayerPosition playerType;
	/**
	 * The id, salary and transfer cost of the outgoing player let tryBuyPlayer count only the net
	 * change against the budget and income.
	 */
	private long playerIdToReplace;
	private Timer timer;
	private TextView cashTimeLabel;
	private TextView energyTimeLabel;
	private TextView healthTimeLabel;
	private TextView staminaTimeLabel;
	private ProgressBar levelProgress;
	private double playerSalaryToReplace;
	private double playerTransferCost;
	private int rpsRequired;
	private double availableIncome;
	private double availableBudget;
	private ProgressDialog progressDialog;

	/**
	 * onResume acts on this flag, which onPause sets.
	 */
	boolean wasPaused = false; // whether the activity was paused or not
	/**
	 * onStop and the back key set this flag; onRestart uses it to decide whether to start a fresh
	 * timer.
	 */
	boolean needsReload = false; // whether the activity needs to be reloaded
	boolean backPressed = false; // whether the activity is being exited

	/**
	 * Handler() binds to the looper of the thread that builds the activity, which is the main
	 * thread here.
	 */
	final Handler mainHandler = new Handler();
	final Handler uiHandler = new Handler();

	final Runnable fetchPlayersTask = new PlayersRefreshRunnable(this);
	final Runnable fetchMvpsTask = new PlayersUpdateRunnable(this);
	final Runnable updateStatsTask = new PlayersTaskRunnable(this);

	private void tryBuyPlayer(Player selectedPlayer) {
		String error = "";

		// An rpRequired of 0 means the player needs no RP, so the check is skipped.
		if (!(selectedPlayer.getRpRequired() == 0)
				&& selectedPlayer.getRpRequired() > GameState.player
						.getRp()) {
			error = getString(R.string.msg_insufficient_rp);

		}

		// The budget and income checks use the net cost. For example, with a cost of 800 and a
		// transfer cost of 400, only 400 is compared with the budget, so a budget of 500 passes.
		// The later checks in this chain overwrite error, so the RP message survives only if none
		// of them fails.
		if (availableBudget < (selectedPlayer.getCost() - playerTransferCost)) {
			error = getString(R.string.msg_insufficient_budget);
		} else if (availableIncome < (selectedPlayer.getSalary() - playerSalaryToReplace)) {
			error = getString(R.string.msg_too_high_salaries);
		} else if (isPlayerInTeam(selectedPlayer.getId(),
				selectedPlayer.getPosition()))
			error = getString(R.string.msg_transfer_err_insquad);

		if (error.equals("")) {
			finishWithNewPlayer(selectedPlayer);
		} else {
			// A lack of RP sends the user to the in-app purchase screen and closes this one; every
			// other error just shows an OK dialog.
			if (error.equals(getString(R.string.msg_insufficient_rp))) {
				Intent inApp = new Intent(this, InAppProducts.class);
				inApp.putExtra("inAppFrom", "MyTeam");
				startActivity(inApp);
				finish();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(error)
						.setPositiveButton(getString(R.string.txt_ok), null)
						.show();
			}

		}
	}

	private boolean isPlayerInTeam(long playerId, PlayerPosition position) {
		// With no squad passed in (myTeam is null), this returns true, so tryBuyPlayer rejects
		// every player as already in the squad.
		boolean alreadyInSquad = true;
		if (myTeam != null) {
			alreadyInSquad = false;
			List<Player> teamGroup = null;
			switch (position) {
			case GOAL_KEEPER:
				teamGroup = myTeam.get("goalKeepers");
				break;
			case DEFENDER:
				teamGroup = myTeam.get("defenders");
				break;
			case MID_FIELDER:
				teamGroup = myTeam.get("midfielders");
				break;
			case FORWARD:
				teamGroup = myTeam.get("forwards");
				break;
			}
			// A linear scan by id over the squad group that matches the player's position.
			for (int i = 0; i < teamGroup.size(); i++) {
				if (teamGroup.get(i).getId() == playerId) {
					alreadyInSquad = true;
					break;
				}
			}
		}
		return alreadyInSquad;
	}

	void highlightTab(int active) {
		((Button) findViewById(R.id.tabPLAYERS))
				.setBackgroundResource(R.drawable.btn_inprocess_tab_pressed);
		((Button) findViewById(R.id.tabMVPS))
				.setBackgroundResource(R.drawable.btn_inprocess_tab_pressed);

		// Both tabs are first set to the pressed drawable, and then only the active one is reset.
		// Any value other than 1 or 2 leaves both tabs showing as pressed.
		if (playersTab == active) {
			((Button) findViewById(R.id.tabPLAYERS))
					.setBackgroundResource(R.drawable.btn_inprocess_tab);
		} else if (mvpsTab == active) {
			((Button) findViewById(R.id.tabMVPS))
					.setBackgroundResource(R.drawable.btn_inprocess_tab);
		}
	}

	private void finishWithNewPlayer(Player player) {
		if (player != null) {
			Intent returnIntent = new Intent();
			// The cached lists go back along with the chosen player, so the caller can hand them
			// in again and avoid another fetch.
			returnIntent.putExtra("newPlayer", player);
			returnIntent.putExtra("allPlayers", allPlayers);
			returnIntent.putExtra("mvps_players", mvpPlayers);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	private void openReportErrActivity(String packageName) {
		Intent i = new Intent(this, ReportErr.class);
		i.putExtra("packageName", packageName);
		startActivity(i);
		finish();
	}

	private void showMessageDialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(message)
				.setPositiveButton(getString(R.string.txt_ok),
						new PlayersNoOpListener(this)).show();
	}

	/**
	 * Applies the fonts, then splits the screen width into four stat boxes.
	 */
	@SuppressWarnings("deprecation")
	private void setupViews() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Fonts.regular);

		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(Fonts.bold);

		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(Fonts.bold);

		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Fonts.bold);

		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(Fonts.regular);

		((TextView) findViewById(R.id.lblPlayersCategory))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.tabPLAYERS))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.tabMVPS))
				.setTypeface(Fonts.bold);

		((ProgressBar) findViewById(R.id.levelProgress))
				.setProgressDrawable(Globals.levelProgressDrawable);
		((TextView) findViewById(R.id.txtExpPoints))
				.setTypeface(Fonts.bold);

		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4,
						UiUtils.dipToPx(38, this)));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4,
						UiUtils.dipToPx(38, this)));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4,
						UiUtils.dipToPx(38, this)));

		// GangBox takes the remainder of the integer division. For example, a width of 1081 gives
		// three boxes of 270 and a GangBox of 271, so the widths add up to the full width.
		int screenPart = ScreenSize.screenWidth / 4;
		findViewById(R.id.GangBox)
				.setLayoutParams(
						new LinearLayout.LayoutParams(
								ScreenSize.screenWidth - screenPart * 3,
								UiUtils.dipToPx(38, this)));
	}

	private void loadPlayers() {
		// The dialog is shown before the branch. In the cached path, showPlayers dismisses it
		// straight away.
		showProgressDialog(getString(R.string.msg_load_players) + "...");

		if (allPlayers == null) {
			// This background path runs only when no list was passed in or fetched before.
			new PlayersLoadThread(this).start();
		} else {
			showPlayers();
		}
	}

	private void startTimer() {
		// Each call creates a new Timer, so the lifecycle callbacks check that the timer is null
		// before calling this, which keeps only one timer running. The first tick runs at once,
		// then every 1000 ms.
		timer = new Timer();
		timer.scheduleAtFixedRate(new PlayersTickTask(this), 0, 1000);
	}

	private void refreshStats() {

		try {
			if (GameState.player == null)
				goToStartGame();
			else {
				String currency = GameUtils.formatCurrency(GameState.player
						.getCash());
				((TextView) findViewById(R.id.txtCash)).setText(currency);
				((TextView) findViewById(R.id.txtLevel)).setText("0");
				((TextView) findViewById(R.id.txtCurrentEnergy))
						.setText(String
								.valueOf(GameState.player.getEnergy()));
				((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
						+ GameState.player.getMaxEnergy());

				((TextView) findViewById(R.id.txtCurrentHealth))
						.setText(String
								.valueOf(GameState.player.getHealth()));
				((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
						+ GameState.player.getMaxHealth());

				((TextView) findViewById(R.id.txtCurrentStamina))
						.setText(String
								.valueOf(GameState.player.getStamina()));
				((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
						+ GameState.player.getMaxStamina());

				((TextView) findViewById(R.id.txtGangSize)).setText(String
						.valueOf(GameState.player.getGangSize()));

				((TextView) findViewById(R.id.txtLevel)).setText(String
						.valueOf(GameState.player.getLevel()));

				String position = "";
				// A null playerType makes this switch throw; the catch below then shows the
				// load-failure dialog.
				switch (playerType) {
				case GOAL_KEEPER:
					position = getString(R.string.txt_goalkeeper);
					break;
				case DEFENDER:
					position = getString(R.string.txt_defender);
					break;
				case MID_FIELDER:
					position = getString(R.string.txt_midfielder);
					break;
				case FORWARD:
					position = getString(R.string.txt_forward);
					break;
				}
				((TextView) findViewById(R.id.lblPlayersCategory))
						.setText(position.toUpperCase() + "S");

				levelProgress = (ProgressBar) findViewById(R.id.levelProgress);
				levelProgress.setMax(GameState.player.getMaxExp());
				levelProgress.setProgress(GameState.player.getExp());

				((TextView) findViewById(R.id.txtExpPoints)).setText("("
						+ GameState.player.getExp()
						+ "/"
						+ GameState.player.getMaxExp() + ")");

			}
		} catch (Exception e) {
			UiUtils.showMessageDialog(this,
					getString(R.string.msg_load_failure));

		}
	}

	final void updateTimeLabels() {
		try {
			// The labels are expected in the order cash, energy, health, stamina. Any exception is
			// ignored, so a shorter array leaves the later labels unchanged.
			String[] labels = GameUtils.getTimerLabels();

			cashTimeLabel.setText(labels[0]);
			energyTimeLabel.setText(labels[1]);
			healthTimeLabel.setText(labels[2]);
			staminaTimeLabel.setText(labels[3]);
		} catch (Exception e) {
		}
	}

	final void updateStatValues() {
		try {
			// Indexes 0 to 2 map to energy, health and stamina; failures are ignored.
			int[] values = GameUtils.getStatValues();

			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
					.valueOf(values[0]));
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
					.valueOf(values[1]));
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
					.valueOf(values[2]));
		} catch (Exception e) {
		}
	}

	/**
	 * Touches no views. It only replaces allPlayers and mvpPlayers when the request returns a
	 * non-empty body that parses, so on a ServerException or a parse failure the previous values
	 * stay in place.
	 */
	final void fetchPlayers() {
		String output = "";
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("gangId",
					String.valueOf(GameState.player.getGangId()));

			// A ServerException leaves output as "", and that skips parsing below.
			output = ServerApi.request("getPlayersList.aspx", data);
		} catch (ServerException se) {
		}

		if (!output.equals("")) {
			try {
				PlayerLists players = ResponseParser
						.parsePlayers(output, false);

				allPlayers = players.getAllPlayers();
				mvpPlayers = players.getMvpPlayers();

			} catch (ServerException e1) {
			}

		}
	}

	private void clearPlayersList() {
		((LinearLayout) findViewById(R.id.Players_List)).removeAllViews();
	}

	final void showPlayers() {
		// The progress dialog is dismissed before any work, so it closes even if rendering fails.
		dismissProgress();
		try {

			updateHeader();
			clearPlayersList();
			List<Player> playerGroup = null;
			// A null map means the load failed; a message dialog is shown instead of an empty
			// list.
			if (allPlayers != null) {
				switch (playerType) {
				case GOAL_KEEPER:
					playerGroup = allPlayers.get("goalKeepers");
					break;
				case DEFENDER:
					playerGroup = allPlayers.get("defenders");
					break;
				case MID_FIELDER:
					playerGroup = allPlayers.get("midfielders");
					break;
				case FORWARD:
					playerGroup = allPlayers.get("forwards");
					break;
				}

				try {
					// playerIdToReplace goes to the list view together with this activity, which
					// implements View.OnClickListener.
					PlayerListView listView = new PlayerListView(this,
							playerGroup, playerIdToReplace);
					((LinearLayout) findViewById(R.id.Players_List))
							.addView(listView, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
				} catch (Resources.NotFoundException e) {
					// A missing resource while the list is built sends the user back to the start
					// screen.
					goToStartGame();
				}
			} else {
				showMessageDialog(getString(R.string.msg_load_players_failed));
			}

		} catch (Exception e) {
		}
	}

	private void updateHeader() {
		try {
			String currency = GameUtils.formatCurrency(GameState.player
					.getCash());

			((TextView) findViewById(R.id.txtCash)).setText(currency);
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
					.valueOf(GameState.player.getEnergy()));
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
					.valueOf(GameState.player.getHealth()));
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
					.valueOf(GameState.player.getStamina()));

		} catch (Exception e) {
		}
	}

	private void loadMvps() {
		showProgressDialog(getString(R.string.msg_load_mvps_players) + "...");

		if (mvpPlayers == null) {
			new PlayersSyncThread(this).start();
		} else {
			showMvps();
		}
	}

	/**
	 * Mirrors showPlayers but reads from mvpPlayers.
	 */
	final void showMvps() {
		dismissProgress();
		try {
			updateHeader();
			clearPlayersList();
			List<Player> playerGroup = null;
			if (mvpPlayers != null) {
				switch (playerType) {
				case GOAL_KEEPER:
					playerGroup = mvpPlayers.get("goalKeepers");
					break;
				case DEFENDER:
					playerGroup = mvpPlayers.get("defenders");
					break;
				case MID_FIELDER:
					playerGroup = mvpPlayers.get("midfielders");
					break;
				case FORWARD:
					playerGroup = mvpPlayers.get("forwards");
					break;
				}
				try {
					PlayerListView listView = new PlayerListView(this,
							playerGroup, playerIdToReplace);
					((LinearLayout) findViewById(R.id.Players_List))
							.addView(listView, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
				} catch (Resources.NotFoundException e) {
					goToStartGame();
				}
			} else {
				showMessageDialog(getString(R.string.msg_load_players_failed));
			}

		} catch (Exception e) {
		}
	}

	void showProgressDialog(String message) {

		try {
			// A new dialog replaces the field on every call, so dismissProgress only closes the
			// most recent one.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);

			progressDialog.show();
		} catch (Exception e) {

		}
	}

	void dismissProgress() {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View clicked) {
		// Back returns RESULT_CANCELED but still carries the cached lists, so the caller can keep
		// them.
		if (clicked.getId() == R.id.btnBack) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("allPlayers", allPlayers);
			returnIntent.putExtra("mvps_players", mvpPlayers);
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		} else if (clicked.getId() == 1001) {
			Player selectedPlayer = (Player) clicked.getTag();
			tryBuyPlayer(selectedPlayer);
		} else if (clicked.getId() == R.id.txtCash) {
			startActivity(new Intent(this, Bank.class));
			finish();
		} else if (clicked.getId() == R.id.EnergyBox) {
			startActivity(new Intent(this, GodfatherNew.class));
			finish();
		} else if (clicked.getId() == R.id.StaminaBox) {
			startActivity(new Intent(this, GodfatherNew.class));
			finish();
		} else if (clicked.getId() == R.id.HealthBox) {
			startActivity(new Intent(this, Doctor.class));
			finish();
		} else if (clicked.getId() == R.id.GangBox) {
			startActivity(new Intent(this, Recruit.class));
			finish();
		} else if (clicked.getId() == R.id.ExperienceBox) {
			Intent intent = new Intent(this, GangInfoDialog.class);
			intent.putExtra("gang", GameState.player);
			// Request code 1901 is passed with the player's GameState.player as "gang", and this
			// activity then finishes.
			startActivityForResult(intent, 1901);
			finish();
		} else if (clicked.getId() == R.id.tabPLAYERS) {
			highlightTab(playersTab);
			loadPlayers();
		} else if (clicked.getId() == R.id.tabMVPS) {
			highlightTab(mvpsTab);
			loadMvps();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutFactory.getInstance().getPlayersLayout());
			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_Players))
						.setLayoutParams(UiUtils
								.getScreenLayoutParams(Players.this));
			} catch (Exception e) {
				finish();
			}

			try {
				Bundle bundle = getIntent().getExtras();
				// The extras are read in one try block; a missing bundle leaves the maps null and
				// the numbers at 0, and onCreate still goes on.
				this.allPlayers = (HashMap<String, List<Player>>) bundle
						.get("allPlayers");
				this.mvpPlayers = (HashMap<String, List<Player>>) bundle
						.get("mvps_players");
				this.myTeam = (HashMap<String, List<Player>>) bundle
						.get("myTeam");
				this.playerType = (PlayerPosition) bundle.get("playerType");
				this.playerIdToReplace = bundle.getLong("playerIdToReplace");

				this.availableIncome = bundle.getDouble("availableIncome");
				this.playerSalaryToReplace = bundle
						.getDouble("playerSalaryToReplace");
				this.playerTransferCost = bundle.getDouble("playerTransferCost");
				this.rpsRequired = bundle.getInt("rpsRequired");
				// The key is spelled "availableBudjet"; the caller must use the same spelling.
				this.availableBudget = bundle.getDouble("availableBudjet");
			} catch (Exception e) {
			}

			setupViews();

			// The timer-label fields must be set before startTimer, since updateTimeLabels writes
			// to them.
			cashTimeLabel = (TextView) findViewById(R.id.txtCashTime);
			energyTimeLabel = (TextView) findViewById(R.id.txtEnergyTime);
			healthTimeLabel = (TextView) findViewById(R.id.txtHealthTime);
			staminaTimeLabel = (TextView) findViewById(R.id.txtStaminaTime);

			// Without a logged-in player the screen goes straight back to the start screen and
			// registers no listeners.
			if (GameState.player == null)
				goToStartGame();
			else {
				startTimer();
				refreshStats();

				findViewById(R.id.btnBack).setOnClickListener(this);
				findViewById(R.id.txtCash).setOnClickListener(this);
				findViewById(R.id.ExperienceBox).setOnClickListener(this);
				findViewById(R.id.StaminaBox).setOnClickListener(this);
				findViewById(R.id.EnergyBox).setOnClickListener(this);
				findViewById(R.id.GangBox).setOnClickListener(this);
				findViewById(R.id.HealthBox).setOnClickListener(this);

				findViewById(R.id.tabPLAYERS).setOnClickListener(this);
				findViewById(R.id.tabMVPS).setOnClickListener(this);

				// Loading comes last because showPlayers needs playerType and the views that were
				// set up above.
				loadPlayers();
			}
		} catch (Exception ex) {
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN Weapons: " + ex.toString());
			UiUtils.showMessageDialog(this,
					getString(R.string.msg_action_failure));
		}
	}

	@Override
	public void onDestroy() {
		// The view tree is recycled before super.onDestroy.
		UiUtils.recycleViewTree(findViewById(R.id.Root_Players));
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the timer and marks the screen for reload before finishing; the key event
		// still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}

			timer = null;

			needsReload = true;
			backPressed = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The timer only runs while the activity is in front.
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}

			timer = null;
		}

		// The next onResume will run its launcher-package check because of this flag.
		wasPaused = true;

		super.onPause();
	}

	@Override
	public void onRestart() {
		// After onStop, needsReload is true, so a restart starts a fresh timer here; onResume then
		// finds the timer non-null and does not start a second one.
		if (needsReload)
			if (timer == null) {
				startTimer();
				refreshStats();
				needsReload = false;
			}

		super.onRestart();
	}

	@Override
	public void onResume() {
		if (wasPaused) {
			// A non-empty package name from UiUtils.findLauncherPackage opens ReportErr, and that
			// closes this screen.
			String packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				openReportErrActivity(packageName);
				needsReload = false;
			} else {
				// The timer is restarted here only if onRestart has not already done so.
				if (timer == null) {
					startTimer();
					refreshStats();
				}
			}

			wasPaused = false;
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}

			timer = null;
		}

		// This makes onRestart rebuild the timer and refresh the stats.
		needsReload = true;

		super.onStop();
	}

	private void goToStartGame() {
		startActivity(new Intent(this, StartGame.class));
		finish();
		try {
			// Finishing the dashboard is optional; any exception, for example a null reference, is
			// ignored.
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
		}

	}
}
