/*
 * Runs a screen where the player writes a message to the gang member whose id arrives in the
 * launching intent, while showing the player's cash, energy, health, stamina, gang size, level and
 * experience from GameState.player. A Post click goes to validateAndSend, which rejects blank
 * text, then sendMessage, which shows a progress dialog and starts a worker thread. That thread
 * runs postToServer, which URL-encodes the text, calls the server and stores the parsed reply in
 * sendResult; showSendResult then reads that field. A background poller is started in onCreate and
 * onResume and stopped in onPause, and the paused and needsRefresh flags decide which lifecycle
 * callbacks reload the stats. Tapping a stat box opens a related screen and finishes this one.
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
import com.zenlenix.soccer.support.UiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;

public class PostMessage extends RPGParentActivity implements View.OnClickListener {

	/**
	 * Written by postToServer on the worker thread and read by showSendResult: null means no
	 * parsed reply, "success" means sent, and any other non-empty text is shown to the player as
	 * the failure reason.
	 */
	private String sendResult;
	private ProgressDialog progressDialog;
	/**
	 * Set in onPause; onResume only restarts the poller and reloads stats after a pause, because
	 * onCreate has already done both on first launch.
	 */
	boolean paused = false;
	/**
	 * Set by onStop and the back key, and consumed by onRestart to reload the stats.
	 */
	boolean needsRefresh = false;
	boolean exiting = false;

	private TextView cashTimeView;
	private TextView energyTimeView;
	private TextView healthTimeView;
	private TextView staminaTimeView;

	private Timer countdownTimer;
	private ProgressBar levelProgressBar;
	/**
	 * Id of the receiving gang member, read from the "GANGMEMBER_ID" extra and sent as the
	 * "targetId" parameter.
	 */
	private long targetId;


	/**
	 * Input such as "   " trims to empty and gets an alert with msg_enter_message, so nothing is
	 * sent; otherwise the trimmed text goes on to sendMessage.
	 */
	private void validateAndSend(String message) {
		String error = "";

		String m = message.trim();

		if (m.equals("")) {
			error = getString(R.string.msg_enter_message);
		}

		if (!error.equals("")) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title))
			.setMessage(error)
			.setPositiveButton(getString(R.string.txt_ok), null)
			.show();
		}
		else {
			sendMessage(m);
		}
	}

	private void sendMessage(String message) {
		// Kept in a field so showSendResult can dismiss it once the worker thread finishes; the
		// network call runs off the UI thread.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_sending) + "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		(new PostMessageThread(this, message)).start();
	}


	/**
	 * Runs on the worker thread. The text is trimmed and UTF-8 URL-encoded, so "hi there!" is sent
	 * as "hi+there%21", along with the current player's gang id and targetId.
	 */
	final void postToServer(String message)
	{
		String m = message;

		// Encode message text
		String encoded = m.trim();

		try {
			// Java always supports UTF-8, so the catch cannot fire; if it did, the trimmed raw
			// text would be sent unencoded.
			encoded = URLEncoder.encode(encoded, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// should not happen
		}

		// Send message to server
		String serverResponse = "";
		// Reset before the request so a reply from an earlier attempt cannot be shown as this
		// attempt's result.
		sendResult = null;

		try {
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("gangId", String.valueOf(GameState.player.getGangId()));
			params.put("targetId", String.valueOf(targetId));
			params.put("message", encoded);

			// If the request throws a ServerException, serverResponse stays empty, parsing is
			// skipped and sendResult stays null.
			serverResponse = ServerApi.request("sendMessage.aspx", params);
		} catch (ServerException ex) {
		}

		// An empty response skips parsing, and a ServerException from the parser also leaves
		// sendResult null; showSendResult turns both cases into the generic msg_sent_failed text.
		if (!serverResponse.equals("")) {
			try {
				sendResult = ResponseParser.parse(serverResponse, (byte) 0);
			} catch (ServerException ex) {
			}
		}
	}


	/**
	 * Passes the package name to ReportErr under "packageName" and closes this screen.
	 */
	private void openReportError(String packageName) {
		Intent imagePopup = new Intent(this, ReportErr.class);

		imagePopup.putExtra("packageName", packageName);
		startActivity(imagePopup);
		this.finish();
	}

	private void restartGame() {
		Intent inStartGame = new Intent(this, StartGame.class);
		startActivity(inStartGame);
		this.finish();
		// Any exception from finishing the dashboard is ignored, so the restart still goes ahead.
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Looks views up by id, so it must run after setContentView.
	 */
	private void applyTypefaces() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelExperience)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelGang)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelPostMessage)).setTypeface(Fonts.bold);

		// level progress bar
		ProgressBar pb = (ProgressBar)findViewById(R.id.levelProgress);
		pb.setProgressDrawable(Globals.levelProgressDrawable);
		
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.bold);
		
		ButtonStyler.applyStyle((Button)findViewById(R.id.btnPost));
	}

	private void loadGangStats() {
		try {
			// Without a loaded player there is nothing to show, so the game restarts instead.
			if (GameState.player == null) {
				this.restartGame();
			} else {
				String formattedCash = GameUtils.formatCurrency(GameState.player.getCash());

				((TextView) findViewById(R.id.txtCash)).setText(formattedCash);
				((TextView) findViewById(R.id.txtLevel)).setText("0");
				((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(GameState.player.getEnergy()));
				((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + GameState.player.getMaxEnergy());
				((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(GameState.player.getHealth()));
				((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + GameState.player.getMaxHealth());
				((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(GameState.player.getStamina()));
				((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + GameState.player.getMaxStamina());
				((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(GameState.player.getGangSize()));
				((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(GameState.player.getLevel()));

				// update experience progress bar
				levelProgressBar = (ProgressBar)findViewById(R.id.levelProgress);
				// Max is set before progress because ProgressBar clamps progress to the current
				// max: with an old max of 100, setting 250 of a new 400 first would store 100.
				levelProgressBar.setMax(GameState.player.getMaxExperience());
				levelProgressBar.setProgress(GameState.player.getExperience());

				// update experience points label
				((TextView) findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExperience() + "/" + GameState.player.getMaxExperience() + ")");
			}
		} catch (Exception ex) {
			// Any failure while filling the views shows msg_load_failure instead of crashing the
			// screen.
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
		}
	}

	final void loadTimeLabels() {
		try {
			// Entries are expected in the order cash, energy, health, stamina; a short array or
			// unset views throw, and the old text stays on screen.
			String[] labels = GameUtils.getTimerLabels();

			this.cashTimeView.setText(labels[0]);
			this.energyTimeView.setText(labels[1]);
			this.healthTimeView.setText(labels[2]);
			this.staminaTimeView.setText(labels[3]);
		} catch (Exception ex) {}
	}

	final void refreshEnergyHealthStamina() {
		try {
			// Entries are expected in the order energy, health, stamina; only the current values
			// change, not the "/max" labels.
			int values[] = GameUtils.getStatValues();

			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(values[0]));
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(values[1]));
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(values[2]));
		} catch (Exception ex) {}
	}

	/**
	 * Both handlers are created while the activity is constructed on the main thread, so runnables
	 * posted through them run there and may touch views.
	 */
	final Handler mainHandler = new Handler();

	final Runnable refreshRunnable = new PostMessageRefreshRunnable(this);

	final Handler uiHandler = new Handler();

	final Runnable timeLabelRunnable = new PostMessageSendRunnable(this);

	final void showSendResult() {
		try {
			// Dismiss errors are ignored so the result toast is still shown.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {}

		if (sendResult != null && sendResult.equals("success")) {
			Toast.makeText(this, getString(R.string.msg_sent_success), Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			String failureMessage = getString(R.string.msg_sent_failed);

			// A null or empty result keeps the generic failure text; any other non-"success" reply
			// is shown verbatim.
			if (sendResult != null && !sendResult.equals("")) {
				failureMessage = sendResult;
			}

			Toast.makeText(this, failureMessage, Toast.LENGTH_LONG).show();
		}
	}

	private Thread senderThread = null;

	/**
	 * At most one poller thread runs at a time. stopRefreshThread interrupts it and clears the
	 * field, so onPause stops it and onResume can start a fresh one.
	 */
	public void startRefreshThread() {
		// The null check keeps repeated calls from starting a second poller.
		if (senderThread == null) {
			senderThread = new Thread(new PostMessagePollRunnable(this));
			senderThread.start();
		}
	}

	public void stopRefreshThread() {
		if (senderThread != null) {
			// Interrupting only signals the thread; the field is cleared at once, so the next
			// start makes a new thread even if the old one has not yet ended.
			senderThread.interrupt();
			senderThread = null;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.btnBack) {
			this.finish();
		} else if (v.getId() == R.id.btnPost) {
			// The raw text is passed on; validateAndSend does the trimming and the blank check.
			String message = ((EditText)findViewById(R.id.Message)).getText().toString();
			validateAndSend(message);
		} else if (v.getId() == R.id.txtCash) {
			startActivity(new Intent(this, Bank.class));
			this.finish();

		} else if (v.getId() == R.id.EnergyBox) {
			startActivity(new Intent(this, GodfatherNew.class));
			this.finish();

		} else if (v.getId() == R.id.StaminaBox) {
			startActivity(new Intent(this, GodfatherNew.class));
			this.finish();

		} else if (v.getId() == R.id.HealthBox) {
			startActivity(new Intent(this, Doctor.class));
			this.finish();

		} else if (v.getId() == R.id.GangBox) {
			startActivity(new Intent(this, Recruit.class));
			this.finish();

		} else if (v.getId() == R.id.ExperienceBox) {
			// show gang info dialog
			Intent intentGangInfo = new Intent(this, GangInfoDialog.class);
			// The player object itself travels as the "gang" extra.
			intentGangInfo.putExtra("gang", GameState.player);

			startActivityForResult(intentGangInfo, 1901);
			this.finish();
		}


	}

	@Override
	public void onCreate(Bundle icicle){
		try {
			setContentView(LayoutFactory.getInstance().getPostMessageLayout());

			super.onCreate(icicle); 

			try{
				((RelativeLayout)findViewById(R.id.BG_Screen_PostMessage)).setLayoutParams(UiUtils.getScreenLayoutParams(this));
			} catch (Exception ex) {
				// Finishing here does not stop the rest of onCreate from running.
				this.finish();
			}

			Bundle extras = getIntent().getExtras();
			
			// getLong returns 0 when the key is absent; a null extras bundle throws, and the outer
			// catch handles it.
			targetId=extras.getLong("GANGMEMBER_ID");

			applyTypefaces();

			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.btnPost).setOnClickListener(this);
			findViewById(R.id.txtCash).setOnClickListener(this);
			findViewById(R.id.EnergyBox).setOnClickListener(this);
			findViewById(R.id.StaminaBox).setOnClickListener(this);
			findViewById(R.id.HealthBox).setOnClickListener(this);
			findViewById(R.id.GangBox).setOnClickListener(this);
			findViewById(R.id.ExperienceBox).setOnClickListener(this);

			this.cashTimeView = (TextView) findViewById(R.id.txtCashTime);
			this.energyTimeView = (TextView) findViewById(R.id.txtEnergyTime);
			this.healthTimeView = (TextView) findViewById(R.id.txtHealthTime);
			this.staminaTimeView = (TextView) findViewById(R.id.txtStaminaTime);

			// The poller starts before the stats load so the timer values begin updating straight
			// away.
			if (GameState.player == null) {
				this.restartGame();
			} else {
				this.startRefreshThread();
				this.loadGangStats();
			}
		} catch (Exception ex) {
			// Every setup failure ends here: it is logged and the player sees msg_action_failure.
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN PostMessage: " + ex.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
		}
	}

	@Override
	public void onDestroy() {
		// The view tree is recycled before super.onDestroy so its views can still be found by id.
		UiUtils.recycleViewTree(findViewById(R.id.Root_PostMessage));
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Any cancel error, such as when no timer was ever created, is ignored so the back
				// handling continues.
				this.countdownTimer.cancel();
			} catch (Exception ex) {
			}

			countdownTimer = null;
			needsRefresh = true;
			exiting = true;
			this.finish();
		}

		// The key event still goes to the parent after the activity has been told to finish.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Stops background polling while the screen is hidden; setting paused lets onResume
		// restart it.
		this.stopRefreshThread();

		paused = true;
		super.onPause();
	}

	@Override
	public void onRestart() {
		// Reloads only when onStop or the back key marked the stats as stale, then clears the
		// flag.
		if (needsRefresh) {
			this.loadGangStats();
			needsRefresh = false;
		}

		super.onRestart();
	}

	@Override
	public void onResume() {
		if (paused) {
			String packageDropped = UiUtils.findLauncherPackage(this);

			// A non-empty package name sends the player to the error-report screen instead of
			// resuming this one.
			if (packageDropped != null && !packageDropped.equals("")) {
				this.openReportError(packageDropped);
				needsRefresh = false;
			} else {
				this.startRefreshThread();
				this.loadGangStats();
			}

			paused = false;
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		// Marks the shown stats as stale so onRestart reloads them when the screen returns.
		needsRefresh = true;
		super.onStop();
	}
}
