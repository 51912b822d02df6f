/*
 * Shows a screen where the player types a shout-out message and sends it to the game server, under
 * a header of the player's cash, energy, health, stamina, gang size and level. A click on the
 * shout-out button runs validateAndSend, which either shows an alert or opens a progress dialog
 * and starts a PostShoutOutThread. sendShoutOut does the server request and stores the outcome in
 * resultMessage. showSendResult closes the dialog and turns that outcome into a toast. The paused
 * and stopped flags, set in onPause and onStop, decide whether onResume and onRestart reload the
 * stats and restart the poll thread.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.ButtonStyler;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;

public class PostShoutOut extends RPGParentActivity implements View.OnClickListener {
	/**
	 * Set by onPause and cleared by onResume, so the resume work runs only after a real pause and
	 * not on the first resume after onCreate.
	 */
	boolean paused = false;
	/**
	 * Set by onStop and onKeyDown; onRestart reloads the stats only while it is true.
	 */
	boolean stopped = false;
	boolean exitRequested = false;
	private ProgressDialog progressDialog;
	/**
	 * Holds at most one poll thread; null means none is running, which startRefreshThread checks.
	 */
	private Thread refreshThread = null;
	/**
	 * Outcome text read by showSendResult: the parsed server reply, or an exception message.
	 */
	private String resultMessage;
	private ProgressBar levelProgressBar;
	private TextView cashTimeText;
	private TextView energyTimeText;
	private TextView healthTimeText;
	private TextView staminaTimeText;
	private Timer timer;

	/**
	 * Both handlers are built when the activity is constructed, so they post to the looper of the
	 * constructing thread.
	 */
	final Handler timeHandler = new Handler();
	final Handler sendHandler = new Handler();
	/**
	 * Each runnable is given this activity so it can call back into its package-private methods.
	 */
	final Runnable timeRefreshRunnable = new PostShoutOutRefreshRunnable(this);
	final Runnable sendResultRunnable = new PostShoutOutSendRunnable(this);
	/**
	 * Returns true at the first of the seven listed strings found anywhere in the message; for
	 * example "50% off" matches "%" and returns true.
	 */
	private boolean containsForbiddenChars(String message) {
		boolean forbidden = false;

		String[] forbiddenElements = { ">", "<", "&", "\"", "%", "[", "]" };

		for (String str : forbiddenElements) {
			if (message.contains(str)) {
				forbidden = true;
				break;
			}
		}
		return forbidden;
	}

	/**
	 * The two checks run in order, so a forbidden-character error replaces an empty-message error.
	 * A trimmed empty string contains none of the strings, so only one of the two can be set.
	 * Example: "  <hi> " trims to "<hi>", which holds "<", so the invalid-message alert shows and
	 * nothing is sent. The trimmed text is what goes on to sendInBackground.
	 */
	private void validateAndSend(String message) {
		String validationError = "";
		message = message.trim();
		if (message.equals("")) {
			validationError = getString(R.string.msg_enter_message);
		}

		if (containsForbiddenChars(message)) {
			validationError = getString(R.string.msg_invalid_message);
		}

		if (!validationError.equals("")) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(validationError)
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		} else
			sendInBackground(message);
	}

	private void sendInBackground(String message) {
		// The dialog is kept in a field so showSendResult can dismiss it after the background send
		// ends.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(getString(R.string.msg_shouting) + "...");
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.show();
		new PostShoutOutThread(this, message).start();
	}

	/**
	 * The message is URL-encoded once here and the encoded text is what goes into the request map.
	 * If postRequest throws, result stays "", parsing is skipped and resultMessage takes the
	 * error's message.
	 */
	final void sendShoutOut(String message) {
		String servlet = "sendShoutOutMessages.aspx";
		String result = "", parameters = "";
		message = message.trim();
		try {
			message = URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		parameters = servlet;
		parameters += "gangId=" + GameState.player.getId() + "&message=" + message;

		try {
			HashMap<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("gangId", GameState.player.getId() + "");
			// The "imeiNumber" parameter is filled from Globals.appName, not from a device
			// identifier.
			reqParams.put("imeiNumber", Globals.appName + "");
			reqParams.put("message", message);

			result = ServerApi.request(servlet, reqParams);

		} catch (ServerException ex) {
			resultMessage = ex.getMessage();
		}

		// A non-empty reply is passed through ResponseParser with flag byte 1; a parse failure
		// also leaves its message in resultMessage.
		if (!result.equals("")) {
			try {
				resultMessage = ResponseParser.parseResponse(result, (byte) 1);
			} catch (ServerException e) {
				resultMessage = e.getMessage();
			}
		}
	}

	/**
	 * Starts StartGame and closes this screen. It then tries to close the dashboard screen and
	 * ignores any exception, such as the one thrown when that reference is null.
	 */
	private void restartGame() {
		Intent intent = new Intent(this, StartGame.class);
		startActivity(intent);
		this.finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {

		}
	}

	/**
	 * Passes the package name to ReportErr under the "packageName" extra and closes this screen.
	 */
	private void openReportError(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Numbers use Fonts.valueFont and labels and timer texts use Fonts.labelFont. The level bar
	 * also gets the shared drawable from Globals and the shout-out button gets ButtonStyler's
	 * style.
	 */
	private void applyTypefaces() {
		TextView txt = (TextView) findViewById(R.id.txtCash);
		txt.setTypeface(Fonts.valueFont);

		txt = (TextView) findViewById(R.id.txtCashTime);
		txt.setTypeface(Fonts.labelFont);

		txt = (TextView) findViewById(R.id.labelExperience);
		txt.setTypeface(Fonts.labelFont);

		txt = (TextView) findViewById(R.id.labelLevel);
		txt.setTypeface(Fonts.labelFont);

		txt = (TextView) findViewById(R.id.txtLevel);
		txt.setTypeface(Fonts.valueFont);

		txt = (TextView) findViewById(R.id.txtCurrentEnergy);
		txt.setTypeface(Fonts.valueFont);

		txt = (TextView) findViewById(R.id.txtCurrentHealth);
		txt.setTypeface(Fonts.valueFont);

		txt = (TextView) findViewById(R.id.txtCurrentStamina);
		txt.setTypeface(Fonts.valueFont);

		txt = (TextView) findViewById(R.id.txtGangSize);
		txt.setTypeface(Fonts.valueFont);

		txt = (TextView) findViewById(R.id.txtMaxEnergy);
		txt.setTypeface(Fonts.valueFont);

		txt = (TextView) findViewById(R.id.txtMaxHealth);
		txt.setTypeface(Fonts.valueFont);

		txt = (TextView) findViewById(R.id.txtMaxStamina);
		txt.setTypeface(Fonts.valueFont);

		txt = (TextView) findViewById(R.id.txtEnergyTime);
		txt.setTypeface(Fonts.labelFont);

		txt = (TextView) findViewById(R.id.txtHealthTime);
		txt.setTypeface(Fonts.labelFont);

		txt = (TextView) findViewById(R.id.txtStaminaTime);
		txt.setTypeface(Fonts.labelFont);

		txt = (TextView) findViewById(R.id.labelGang);
		txt.setTypeface(Fonts.labelFont);

		txt = (TextView) findViewById(R.id.labelShoutOut);
		txt.setTypeface(Fonts.valueFont);

		((ProgressBar) findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);

		txt = (TextView) findViewById(R.id.txtExpPoints);
		txt.setTypeface(Fonts.valueFont);

		Button btn1 = (Button) findViewById(R.id.btn_ShoutOut);
		ButtonStyler.applyStyle(btn1);
	}

	/**
	 * A missing player sends the user back to StartGame instead of filling the header. Any other
	 * exception while filling it shows the load-failure dialog.
	 */
	private void loadPlayerStats() {
		try {
			String str;
			if (GameState.player == null) {
				restartGame();
				return;
			}

			str = GameUtils.formatCurrency(GameState.player.getCash());
			((TextView) findViewById(R.id.txtCash)).setText(str);
			str = "0";
			((TextView) findViewById(R.id.txtLevel)).setText(str);
			str = GameState.player.getEnergy() + "";
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(str);
			str = "/" + GameState.player.getMaxEnergy();
			((TextView) findViewById(R.id.txtMaxEnergy)).setText(str);
			str = GameState.player.getHealth() + "";
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(str);
			str = "/" + GameState.player.getMaxHealth();
			((TextView) findViewById(R.id.txtMaxHealth)).setText(str);
			str = GameState.player.getStamina() + "";
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(str);
			str = "/" + GameState.player.getMaxStamina();
			((TextView) findViewById(R.id.txtMaxStamina)).setText(str);
			str = GameState.player.getGangSize() + "";
			((TextView) findViewById(R.id.txtGangSize)).setText(str);
			str = GameState.player.getLevel() + "";
			((TextView) findViewById(R.id.txtLevel)).setText(str);
			levelProgressBar = (ProgressBar) findViewById(R.id.levelProgress);
			// The bar's maximum is the experience needed to level up, and its progress is the
			// current experience. For example, 150 of 400 fills the bar to 150/400 and the label
			// reads "(150/400)".
			levelProgressBar.setMax(GameState.player.getLevelUpExperience());
			levelProgressBar.setProgress(GameState.player.getExperience());
			str = "(" + GameState.player.getExperience() + "/" + GameState.player.getLevelUpExperience() + ")";
			((TextView) findViewById(R.id.txtExpPoints)).setText(str);
		} catch (Exception e) {
			UiUtils.showMessageDialog(this,
					getString(R.string.msg_load_failure));
		}

	}

	/**
	 * Expects at least four labels in the order cash, energy, health, stamina. Exceptions are
	 * swallowed, so a short array updates the earlier texts and leaves the rest as they were.
	 */
	final void updateTimeTexts() {
		try {
			String[] texts = GameUtils.getTimerLabels();
			cashTimeText.setText(texts[0]);
			energyTimeText.setText(texts[1]);
			healthTimeText.setText(texts[2]);
			staminaTimeText.setText(texts[3]);
		} catch (Exception e) {
		}
	}

	final void updateStatsText() {
		try {
			// 0-energy, 1-health, 2-stamina
			int[] stats = GameUtils.getStatValues();
			((TextView) this.findViewById(R.id.txtCurrentEnergy))
					.setText(stats[0] + "");
			((TextView) this.findViewById(R.id.txtCurrentHealth))
					.setText(stats[1] + "");
			((TextView) this.findViewById(R.id.txtCurrentStamina))
					.setText(stats[2] + "");
		} catch (Exception e) {
		}
	}

	/**
	 * Dismiss failures are ignored, so the result toast still shows.
	 */
	final void showSendResult() {
		try {
			if (this.progressDialog != null)
				this.progressDialog.dismiss();
		} catch (Exception e) {
		}

		// Only the exact text "success" counts as sent; it shows the success toast and closes the
		// screen. Otherwise a non-empty resultMessage is shown as the toast, and null or "" falls
		// back to the generic failure string.
		if (this.resultMessage != null && this.resultMessage.equals("success")) {
			Toast.makeText(this,
					this.getString(R.string.msg_sent_success),
					Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			String toastMessage = getString(R.string.msg_sent_failed);
			if (this.resultMessage != null && !this.resultMessage.equals(""))
				toastMessage = this.resultMessage;
			Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the poll thread only when none is held, so repeated calls never run two.
	 * stopRefreshThread interrupts it and clears the field so the next call starts a fresh one.
	 */
	public void startRefreshThread() {
		if (refreshThread == null) {
			refreshThread = new Thread(new PostShoutOutPollRunnable(this));
			refreshThread.start();
		}
	}

	public void stopRefreshThread() {
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}
	}

	@Override
	public void onClick(View view) {
		// The parent's click handling runs first, then the view id picks a branch. Each navigation
		// branch starts its target screen and then finishes this one.
		super.onClick(view);
		int id = view.getId();

		if (id == R.id.btnBack) {
			this.finish();
		} else if (id == R.id.btn_ShoutOut) {

			UiUtils.logScreen(TrackingEvents.shoutOutShoutOut);
			EditText txt = (EditText) this.findViewById(R.id.Message_ShoutOut);
			String message = txt.getText().toString();
			validateAndSend(message);
		} else if (id == R.id.txtCash) {
			Intent bankIntent = new Intent(this, Bank.class);
			startActivity(bankIntent);
			this.finish();
		} else if (id == R.id.EnergyBox) {
			Intent godfatherIntent = new Intent(this, GodfatherNew.class);
			startActivity(godfatherIntent);
			this.finish();
		} else if (id == R.id.StaminaBox) {
			Intent godfatherIntent = new Intent(this, GodfatherNew.class);
			startActivity(godfatherIntent);
			this.finish();
		} else if (id == R.id.HealthBox) {
			Intent doctorIntent = new Intent(this, Doctor.class);
			startActivity(doctorIntent);
			this.finish();
		} else if (id == R.id.GangBox) {
			Intent recruitIntent = new Intent(this, Recruit.class);
			startActivity(recruitIntent);
			this.finish();
		} else if (id == R.id.ExperienceBox) {
			Intent intent = new Intent(this, GangInfoDialog.class);
			intent.putExtra("gang", GameState.player);
			this.startActivityForResult(intent, 1901);
			this.finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			// The layout id comes from LayoutFactory, and the content view is set before
			// super.onCreate runs.
			int view = LayoutFactory.getInstance().getPostShoutLayout();
			this.setContentView(view);
			super.onCreate(savedInstanceState);
			View bgLayout = findViewById(R.id.BG_Screen_PostMessage);
			bgLayout.setLayoutParams(UiUtils.getScreenLayoutParams(this));
			// Sets the same screen layout params a second time through a RelativeLayout cast; if
			// that fails, the screen closes.
			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_PostMessage))
						.setLayoutParams(UiUtils
								.getScreenLayoutParams(this));
			} catch (Exception ex) {
				this.finish();
			}

			applyTypefaces();

			View backButton = this.findViewById(R.id.btnBack);
			backButton.setOnClickListener(this);

			View shoutOutButton = this.findViewById(R.id.btn_ShoutOut);
			shoutOutButton.setOnClickListener(this);

			View cashButton = this.findViewById(R.id.txtCash);
			cashButton.setOnClickListener(this);

			View energyButton = this.findViewById(R.id.EnergyBox);
			energyButton.setOnClickListener(this);

			View staminaButton = this.findViewById(R.id.StaminaBox);
			staminaButton.setOnClickListener(this);

			View healthButton = this.findViewById(R.id.HealthBox);
			healthButton.setOnClickListener(this);

			View gangButton = this.findViewById(R.id.GangBox);
			gangButton.setOnClickListener(this);

			View experienceButton = this.findViewById(R.id.ExperienceBox);
			experienceButton.setOnClickListener(this);

			cashTimeText = (TextView) this.findViewById(R.id.txtCashTime);
			energyTimeText = (TextView) this.findViewById(R.id.txtEnergyTime);
			healthTimeText = (TextView) this.findViewById(R.id.txtHealthTime);
			staminaTimeText = (TextView) this.findViewById(R.id.txtStaminaTime);

			// The player check comes after the listeners are wired, so a missing player still
			// restarts the game before the poll thread starts or the stats load.
			if (GameState.player == null) {
				restartGame();
				return;
			}
			this.startRefreshThread();

			loadPlayerStats();

		} catch (Exception e) {
			// Any failure during setup is logged and shown as the action-failure dialog, and the
			// activity stays open.
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN PostShoutOut: " + e.toString());
			UiUtils.showMessageDialog(this,
					getString(R.string.msg_action_failure));
		}
	}

	@Override
	public void onDestroy() {
		// Recycles the view tree under the root layout and requests garbage collection before the
		// parent's teardown.
		UiUtils.recycleViewTree(this.findViewById(R.id.Root_PostMessage));
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Cancel failures, including a null timer, are ignored so the back handling always
				// finishes the screen.
				timer.cancel();
			} catch (Exception e) {
			}
			timer = null;
			stopped = true;
			exitRequested = true;

			finish();
		}

		// The key event still goes to the parent after finish, including for the back key.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Stops polling while the screen is hidden; onResume restarts it only if no report screen
		// is opened.
		this.stopRefreshThread();
		paused = true;
		super.onPause();
	}

	@Override
	public void onRestart() {
		// stopped is only true after onStop, so a plain pause and resume does not reload the stats
		// here.
		if (stopped) {
			loadPlayerStats();
			stopped = false;
		}
		super.onRestart();

	}

	@Override
	public void onResume() {
		if (paused) {
			// After a pause, a non-empty launcher package name sends the user to ReportErr and
			// closes this screen. Otherwise polling restarts and the stats reload.
			String packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				openReportError(packageName);
				stopped = false;
			} else {
				this.startRefreshThread();
				loadPlayerStats();
			}
			paused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Marks the stop so the next onRestart refreshes the header.
		stopped = true;
		super.onStop();
	}

}
