/*
 * Lets the player join the Army passed in the launching Intent: it shows a header of the player's
 * stats, takes a secret code, checks it against the army's own code, and on a match sends a join
 * request to the server. The join runs on a JoinThread while a progress dialog shows; requestJoin
 * stores the parsed reply in joinResult, and showJoinResult turns it into a dialog and, on
 * "success", records the army on GameState.player. A single background PollingTask thread is
 * started in onCreate and onResume and interrupted in onPause. The paused and refreshPending flags
 * decide when stats are redrawn, and a null GameState.player sends the user back to StartGame.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Army;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class JoinArmy extends RPGParentActivity implements View.OnClickListener {
	
	
	/** Screen widgets **/
	
	private ProgressBar levelProgressBar;

	/**
	 * Filled from index 0 of GameUtils.getTimerLabels in refreshTimers; the other three timer
	 * labels take indices 1 to 3.
	 */
	private TextView cashTimeLabel; // Cash Timer

	private TextView energyTimeLabel; // Energy Timer

	private TextView healthTimeLabel; // Health Timer

	private TextView staminaTimeLabel; // Stamina Timer
	
	private TextView armyNameLabel;
	private EditText secretCodeField;
	/**
	 * Set from the "Army" extra in onCreate; if the extras are missing or the value is not an
	 * Army, the exception is swallowed and this stays null.
	 */
	private Army army;
	
	/***********************************/
	
	
	
	boolean paused = false; // Have we been paused

	/**
	 * Set by onStop and by the back key, and cleared in onRestart after the stats are redrawn, so
	 * a return from a stopped state repaints the header.
	 */
	boolean refreshPending = false; // Need to do a refresh

	boolean exiting = false; // Are we leaving the app

	private ProgressDialog progressDialog; // Display while joining

	/**
	 * Holds "success" when the server accepted the join, any other parser text to show as is, or
	 * "" when no usable reply arrived.
	 */
	private String joinResult = ""; // Result or error message to show user

	/** UI Refresh stuff **/
	final Handler joinHandler = new Handler();

	/**
	 * Null means no polling thread is running; startRefreshThread and stopRefreshThread keep at
	 * most one alive.
	 */
	private Thread pollThread = null;

	// Need handler for callbacks to the UI thread
	final Handler pollHandler = new Handler();

	// Create runnable for posting
	final Runnable refreshTask = new RefreshTask2(this);

	final Runnable joinResultTask = new JoinResultTask(this);

	/**
	 * Opens ReportErr with the package name as an extra and closes this screen, so the user does
	 * not come back here with the back key.
	 */
	private void reportError(String packageName) {
		final Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
	}
	/**
	 * Returns to StartGame and also closes the dashboard kept in Globals; any exception there,
	 * such as a null dashboard, is ignored.
	 */
	private void restartGame() {
		final Intent intent = new Intent(this, StartGame.class);
		startActivity(intent);
		finish();
		
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
			// Ignore
		}
	}
	/**
	 * Only these seven views get this activity as their listener; onClick routes on the clicked
	 * view's id.
	 */
	private void setClickListeners() {
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
	}
	/**
	 * Redraws every header value from GameState.player; the null check first restarts the game,
	 * since every later line dereferences the player.
	 */
	private void refreshStats() {

		if (GameState.player == null) {
			restartGame();
			return;
		}
		try {
			if (GameState.player != null) {
				// Display the player's cash
				String cashString = GameUtils.formatCurrency(GameState.player
						.getCash());
				// Each lookup is null-checked so a layout missing a view skips that value instead
				// of throwing.
				TextView cashLabel = (TextView) findViewById(R.id.txtCash);

				if (cashLabel != null) {
					cashLabel.setText(cashString);
				}

				TextView levelText = ((TextView) findViewById(R.id.txtLevel));
				if (levelText != null) {
					levelText.setText("0");

				}

				TextView energyAmount = (TextView) findViewById(R.id.txtCurrentEnergy);
				if (energyAmount != null) {
					energyAmount.setText(Integer.toString(GameState.player
							.getEnergy()));
				}
				TextView maxEnergyAmount = (TextView) findViewById(R.id.txtMaxEnergy);
				if (maxEnergyAmount != null) {
					maxEnergyAmount.setText("/"
							+ Integer.toString(GameState.player
									.getMaxEnergy()));
				}
				TextView staminaAmount = (TextView) findViewById(R.id.txtCurrentStamina);
				if (staminaAmount != null) {
					staminaAmount.setText(Integer.toString(GameState.player
							.getStamina()));
				}
				TextView maxStaminaAmount = (TextView) findViewById(R.id.txtMaxStamina);
				if (maxStaminaAmount != null) {
					maxStaminaAmount.setText("/"
							+ Integer.toString(GameState.player
									.getMaxStamina()));
				}
				{
					TextView healthAmount = (TextView) findViewById(R.id.txtCurrentHealth);
					if (healthAmount != null) {
						healthAmount.setText(Integer.toString(GameState.player
								.getHealth()));
					}
					TextView maxHealthAmount = (TextView) findViewById(R.id.txtMaxHealth);
					if (maxHealthAmount != null) {

						maxHealthAmount.setText("/"
								+ Integer.toString(GameState.player
										.getMaxHealth()));
					}
				}
				TextView gangSize = (TextView) findViewById(R.id.txtGangSize);
				if (gangSize != null) {
					gangSize.setText(Integer.toString(GameState.player.getGangSize()));
				}
				TextView gangNameText = (TextView) findViewById(R.id.txtGangName);
				if (gangNameText != null) {
					gangNameText.setText(GameState.player.getName());
				}
				levelText = (TextView) findViewById(R.id.txtLevel);
				if (levelText != null) {
					levelText.setText(Integer.toString(GameState.player
							.getLevel()));
				}
				// The bar's maximum is the experience needed for the next level, so with 40 of 100
				// points the bar is 40 percent full and the label reads "(40/100)".
				levelProgressBar = ((ProgressBar) findViewById(R.id.levelProgress));
				if (levelProgressBar != null) {
					levelProgressBar.setMax(GameState.player.getNextLevelExperience());
					levelProgressBar.setProgress(GameState.player.getExperience());
					((TextView) findViewById(R.id.txtExpPoints))
							.setText("(" + GameState.player.getExperience() + "/"
									+ GameState.player.getNextLevelExperience() + ")");

				}

			}

		} catch (Exception ex) {
			// Any failure while drawing shows one generic failure dialog instead of crashing the
			// screen.
			UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
		}

	}
	/**
	 * Value views get Fonts.valueFont and label views get Fonts.labelFont; a missing view throws
	 * here, which onCreate's catch turns into the failure dialog.
	 */
	private void applyTypefaces() {
		((TextView) findViewById(R.id.txtCash))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtExpPoints))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(Fonts.labelFont);

		((ProgressBar) findViewById(R.id.levelProgress))
				.setProgressDrawable(Globals.levelProgressDrawable);
	}
	private void showInvalidCodeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(
				R.string.dialog_title);
		// Shown when the typed code does not equal the army's stored code, so no server call is
		// made for a known wrong code.
		alert.setMessage("Invalid secret code for " + army.getName())
				.setPositiveButton("OK", null);
		alert.show();
	}
	/**
	 * Shows an indeterminate progress dialog and then starts the join thread; showJoinResult
	 * dismisses this same dialog, so it must exist before the thread can finish.
	 */
	private void startJoin() {
		progressDialog = new ProgressDialog(JoinArmy.this);
		progressDialog.setMessage("Joining ");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		(new JoinThread(this)).start();
	}

	final void requestJoin() {
		try {
			// Cleared first so a failed or empty request leaves "" behind, which showJoinResult
			// reports as a generic failure.
			joinResult = "";

			// Call the server to join Army
			HashMap<String, String> params = new HashMap<String,String>();
			// Ids go to the server as decimal strings, so a player id of 42 is sent as "42".
			params.put("gangId",new StringBuilder().append(GameState.player.getId()).toString());
			params.put("armyId", new StringBuilder().append(army.getId()).toString());
			params.put("secretCode", secretCodeField.getText().toString());
			String response = ServerApi.request("joinArmy.aspx", params);

			// An empty response skips parsing and keeps joinResult as "".
			if (!response.equals("")) {
				joinResult = ResponseParser.parseJoinArmy(response);
			}
		} catch (Exception ex) {
			// Could not join
		}
	}

	/**
	 * Touches dialogs and views, so it has to run on the UI thread, not on the thread that ran
	 * requestJoin.
	 */
	final void showJoinResult() {

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			// Ignore
		}

		// Only the exact text "success" counts as joined; any other non-empty text from the parser
		// is shown to the user as the error.
		if (!joinResult.equals("success")) {

			if (joinResult.equals("")) {
				joinResult = "Could not join League. Try again";
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(
					R.string.dialog_title);
			alert.setMessage(joinResult).setPositiveButton("OK", null);
			alert.show();

		} else {

			// Update the local gang object
			GameState.player.setArmy(army);

			// The OK button's JoinSuccessListener decides what happens after a successful join;
			// the failure dialogs just close.
			AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(
					R.string.dialog_title);
			alert.setMessage(
					"You have sucessfully joined " + army.getName()
							+ " League")
					.setPositiveButton("OK", new JoinSuccessListener(this));
			alert.show();

		}

	}
	/**
	 * Exceptions, for example from fewer than four labels or a view not yet found, are ignored so
	 * one bad tick leaves the old text in place.
	 */
	final void refreshTimers() {
		try {
			String[] timerLabels = GameUtils.getTimerLabels();
			cashTimeLabel.setText(timerLabels[0]);
			energyTimeLabel.setText(timerLabels[1]);
			healthTimeLabel.setText(timerLabels[2]);
			staminaTimeLabel.setText(timerLabels[3]);

		} catch (Exception e) {
			// Ignore
		}

	}
	final void refreshEnergyStats() {

		try {
			// Values come in the order energy, health, stamina at indices 0 to 2, unlike the timer
			// labels, whose index 0 is cash.
			int[] energyStats = GameUtils.getStatValues();

			TextView energyStat = (TextView) findViewById(R.id.txtCurrentEnergy);
			energyStat.setText((new StringBuilder()).append(energyStats[0])
					.toString());

			TextView healthStat = (TextView) findViewById(R.id.txtCurrentHealth);
			healthStat.setText((new StringBuilder()).append(energyStats[1])
					.toString());

			TextView staminaStat = (TextView) findViewById(R.id.txtCurrentStamina);
			staminaStat.setText((new StringBuilder()).append(energyStats[2])
					.toString());

		} catch (Exception ex) {
			// Ignore
		}

	}

	public void startRefreshThread() {

		// The null check stops a second thread from starting when onCreate and onResume both call
		// this.
		if (pollThread == null) {
			// Start lengthy operation in a background thread
			pollThread = new Thread(new PollingTask(this));
			pollThread.start();
		}

	}

	public void stopRefreshThread() {

		if (pollThread != null) {
			// Interrupt only asks PollingTask to stop; clearing the field lets the next onResume
			// start a new thread.
			pollThread.interrupt();
			pollThread = null;
		}

	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		
		// Health goes to Doctor and the gang box goes to Recruit; every branch that leaves this
		// screen also finishes it.
		case R.id.HealthBox :
			final Intent doctorIntent = new Intent(this, Doctor.class);
			startActivity(doctorIntent);
			finish();
			break;
		
		case R.id.StaminaBox :
			finish();
			break;
		
		case R.id.EnergyBox :
			finish();
			break;
	
		case R.id.GangBox :
			final Intent recruitActivity = new Intent(this, Recruit.class);
			startActivity(recruitActivity);
			finish();
			break;
		
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnConfirm:
			// The code is checked on the device against the army's own secret code before any
			// network call; the server gets the same code again in requestJoin.
			if (secretCodeField.getText().toString().equals(army.getSecretCode().toString()))
			{
				startJoin();
			}
			else
			{
				showInvalidCodeDialog();
			}
			break;
			
		case R.id.ExperienceBox :
			// Display info about the gang
			final Intent gangInfoIntent = new Intent(this,
					GangInfoDialog.class);
			gangInfoIntent.putExtra("gang", GameState.player);
			// Request code 1901 is passed, but this activity finishes straight after, so it does
			// not wait for that result here.
			this.startActivityForResult(gangInfoIntent, 1901);
			finish();
			break;

		case R.id.txtCash :
			
			// Go to the bank
			final Intent bankIntent = new Intent(this, Bank.class);
			startActivity(bankIntent);
			finish();
			break;
		
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i("dalvikvm", "JoinArmy.java");
		// The garbage collector is asked to run before the new layout is inflated.
		System.gc();
		try {
			
			/** Standard game initialisation **/
			super.onCreate(savedInstanceState);
			setContentView(LayoutFactory.getInstance().getJoinArmyLayout());
			
			/** Apply the fonts **/
			applyTypefaces();
			cashTimeLabel = (TextView) findViewById(R.id.txtCashTime); // Cash
			// Timer

			energyTimeLabel = (TextView) findViewById(R.id.txtEnergyTime); // Energy
			// Timer

			healthTimeLabel = (TextView) findViewById(R.id.txtHealthTime); // Health
			// Timer

			staminaTimeLabel = (TextView) findViewById(R.id.txtStaminaTime); // Stamina
			// Timer

			armyNameLabel = (TextView) findViewById(R.id.lblArmyName);
			secretCodeField = (EditText) findViewById(R.id.edtArmySecretCode);
			
			Bundle extras = this.getIntent().getExtras();
			try{
				army = (Army) extras.get("Army");
				armyNameLabel.setText(army.getName().toString());
			}
			catch (Exception e) {
				
			}
			
			// Checked after the army extra is read but before the polling thread starts, so a
			// missing player never leaves a poller running.
			if (GameState.player == null) {
				restartGame();
				
				return;
			}

			startRefreshThread();

			refreshStats();
			setClickListeners();

		} catch (Exception ex) {
			// Any setup failure is logged with its message and shown as the generic failure
			// dialog; the stack trace is written into a local StringWriter.
			Log.e(getString(R.string.tag_exception_oncreate),"ERROR IN JoinArmy: " + ex.toString());
			final StringWriter result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);

			UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
		}
	}


	@Override
	protected void onDestroy() {
		// The view tree is recycled before super.onDestroy so its resources are released while the
		// views can still be found.
		UiUtils.recycleViewTree(findViewById(R.id.Root_JoinArmy));
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back marks a pending refresh and finishes; the key is still passed to super, which
		// handles back as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			refreshPending = true;
			exiting = true;
			this.finish();
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onPause() {

		super.onPause();
		// Setting paused makes the next onResume re-check the launcher and restart polling.
		paused = true;
		stopRefreshThread();

	}

	@Override
	public void onRestart() {

		// Returning from onStop runs this before onResume, so the stats may be redrawn here and
		// again in onResume.
		if (refreshPending) {

			// Refresh the player's stats
			refreshStats();

			refreshPending = false;

		}

		super.onRestart();
	}

	@Override
	public void onResume() {
		if (paused) {
			// If a launcher package name is found, the screen hands off to ReportErr instead of
			// resuming polling; null or empty resumes normally.
			String launcherPackage = UiUtils.findLauncherPackage(this);
			if (launcherPackage != null && !launcherPackage.equals("")) {
				reportError(launcherPackage);
				refreshPending = false;
			} else {
				startRefreshThread();
				refreshStats();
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
		
		// Any stop, including going to the background, marks the header for a redraw on the next
		// restart.
		refreshPending = true;
	}

}
