/*
 * Runs the recruit screen, which shows the player's stats header and sends gang invitations by
 * e-mail or by friend code. onCreate builds and styles the layout, chooses first-invite or full
 * mode from whether the player has recruited, starts a polling thread and loads social friends on
 * a worker thread. Every 8 seconds the polling thread posts label and stat refreshes to the UI
 * thread. An invite goes from onClick through validateAndInvite and sendInviteAsync to
 * inviteMember on a worker thread, which stores the answer in the shared result field.
 * parseInviteResult then shows it on the UI thread. Player data is read from and written to the
 * static GameState.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.EventNames;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.MessageDialog;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.ButtonStyler;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;
import java.util.Timer;

/**
 * Activity that handles all of its own clicks; onClick passes each click to the parent class
 * first.
 */
public class Recruit extends RPGParentActivity implements View.OnClickListener {

	/**
	 * Cancelled and cleared when Back is pressed, with the cancel wrapped in a catch so a null
	 * field does not stop the exit.
	 */
	private Timer countdownTimer;
	/**
	 * Looked up once in onCreate, before polling starts, and rewritten on each polling tick by
	 * updateTimeLabels.
	 */
	private TextView cashTimeText, energyTimeText, healthTimeText,
			staminaTimeText;
	private ProgressBar levelProgress;
	/**
	 * Shared by the social-friends load and the invite send; whichever task is running owns it and
	 * dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * True while the player has not yet recruited: only the friend-code invite is live, the arrow
	 * is shown, and the first success clears it.
	 */
	private boolean inviting;
	/**
	 * Written by worker threads in loadProvider and inviteMember, and read on the UI thread by
	 * parseInviteResult after the posted task runs.
	 */
	private String result = "";
	/**
	 * Lets onResume skip its refresh on the first resume after onCreate and run it only after an
	 * onPause.
	 */
	boolean paused = false;

	/**
	 * Set by onStop and by Back; onRestart reloads the stats once and clears it.
	 */
	boolean reloadOnRestart = false;
	boolean exitRequested = false;

	/**
	 * Non-null exactly while a polling thread is meant to run.
	 */
	private Thread pollingThread = null;
	/**
	 * Both handlers are created while the activity is built on the main thread, so the runnables
	 * posted to them run on the UI thread.
	 */
	final Handler timerHandler = new Handler();
	final Handler statsHandler = new Handler();
	/**
	 * Set by validateAndInvite and cleared by the empty-input dialog's OK or at the end of
	 * parseInviteResult; while it is true onClick ignores both invite buttons.
	 */
	boolean busy = false;

	/**
	 * The three runnables wrap UI updates so that background threads can post them through the
	 * handlers.
	 */
	final Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			updateTimeLabels();

		}
	};

	final Runnable statsTask = new Runnable() {
		@Override
		public void run() {
			updateCurrentStats();
		}
	};

	final Runnable inviteResultTask = new Runnable() {
		@Override
		public void run() {
			parseInviteResult();
		}
	};

	/**
	 * Sets fonts and styles, then sizes the stat row to the screen width.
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
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.regular);

		((TextView) findViewById(R.id.labelRecruit)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.labelGang)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.lblMyFriendCode)).setTypeface(Fonts.regular);

		((ProgressBar) findViewById(R.id.levelProgress))
				.setProgressDrawable(Globals.levelProgressDrawable);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.lblRecruitMsg)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.lblFriendCodeMsg)).setTypeface(Fonts.regular);

		ButtonStyler.applyStyle((Button) findViewById(R.id.btnInviteByEmail));
		ButtonStyler.applyStyle((Button) findViewById(R.id.btnInviteByFC));

		// Each of the three boxes gets a quarter of the width, rounded down. With 480 px all four
		// boxes are 120 px; with 481 px the three are 120 px and the gang box gets 121 px.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils
						.dipToPx(38, this)));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils
						.dipToPx(38, this)));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils
						.dipToPx(38, this)));
		// the gang box takes the width left over by the three stat boxes
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(ScreenSize.screenWidth - 3
						* (ScreenSize.screenWidth / 4), UiUtils.dipToPx(38,
						this)));

	}

	/**
	 * Fills every header field from GameState.player. A null player sends the user back to the
	 * start screen, and any exception shows the load-failure dialog.
	 */
	private void updateStats() {

		try {

			if (GameState.player == null) {
				this.returnToStartGame();
			} else {

				String formattedCash = GameUtils
						.formatCurrency(GameState.player.getCash());
				((TextView) findViewById(R.id.txtCash))
						.setText(formattedCash);
				((TextView) findViewById(R.id.txtLevel)).setText("0");
				((TextView) findViewById(R.id.txtCurrentEnergy))
						.setText(String.valueOf(GameState.player.getEnergy()));
				((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
						+ GameState.player.getMaxEnergy());
				((TextView) findViewById(R.id.txtCurrentHealth))
						.setText(String.valueOf(GameState.player.getHealth()));
				((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
						+ GameState.player.getMaxHealth());
				((TextView) findViewById(R.id.txtCurrentStamina))
						.setText(String.valueOf(GameState.player.getStamina()));
				((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
						+ GameState.player.getMaxStamina());
				((TextView) findViewById(R.id.txtGangSize)).setText(String
						.valueOf(GameState.player.getGangSize()));
				
				((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(GameState.player.getLevel()));
				((TextView) findViewById(R.id.txtMyFriendCode))
						.setText(GameState.player.getFriendCode());
				// The bar's maximum is the level-up experience and its progress is the current
				// experience. For example, 150 of 400 fills 37.5% of the bar and the label reads
				// "(150/400)".
				levelProgress = (ProgressBar) findViewById(R.id.levelProgress);
				levelProgress.setMax(GameState.player.getLevelUpExperience());
				levelProgress.setProgress(GameState.player.getExperience());
				((TextView) findViewById(R.id.txtExpPoints)).setText("("
						+ GameState.player.getExperience() + "/" + GameState.player.getLevelUpExperience()
						+ ")");

			}

		} catch (Exception e) {

			UiUtils.showMessageDialog(this,
					getString(R.string.msg_load_failure));
		}

	}

	/**
	 * getTimerLabels is read in the order cash, energy, health, stamina. Exceptions are swallowed,
	 * so a failed tick leaves the previous text.
	 */
	final void updateTimeLabels() {

		try {
			String[] times = GameUtils.getTimerLabels();
			cashTimeText.setText(times[0]);
			energyTimeText.setText(times[1]);
			healthTimeText.setText(times[2]);
			staminaTimeText.setText(times[3]);

		} catch (Exception ex) {

		}

	}

	/**
	 * Refreshes only the current energy, health and stamina values (indexes 0 to 2); the maximum
	 * values stay as updateStats set them.
	 */
	final void updateCurrentStats() {

		try {

			int[] iStats = GameUtils.getStatValues();
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(Integer
					.toString(iStats[0]));
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(Integer
					.toString(iStats[1]));
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(Integer
					.toString(iStats[2]));

		} catch (Exception ex) {
		}

	}

	/**
	 * Back always works. In full mode the stat boxes, both invite buttons, the friends button and
	 * both fields are live. In first-invite mode only the friend-code invite is wired, and both
	 * fields are disabled, so the suggested code filled in by onCreate is what gets sent.
	 */
	private void setUpControls() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		if (inviting == false) {
			findViewById(R.id.txtCash).setOnClickListener(this);
			findViewById(R.id.EnergyBox).setOnClickListener(this);
			findViewById(R.id.StaminaBox).setOnClickListener(this);
			findViewById(R.id.HealthBox).setOnClickListener(this);
			findViewById(R.id.GangBox).setOnClickListener(this);
			findViewById(R.id.ExperienceBox).setOnClickListener(this);
			findViewById(R.id.btnInviteByEmail).setOnClickListener(this);
			findViewById(R.id.btnInviteByFC).setOnClickListener(this);
			findViewById(R.id.btnFriends).setOnClickListener(this);
			((EditText) findViewById(R.id.edtEmailAddress)).setClickable(true);
			((EditText) findViewById(R.id.edtEmailAddress)).setEnabled(true);
			((EditText) findViewById(R.id.edtFriendCode)).setClickable(true);
			((EditText) findViewById(R.id.edtFriendCode)).setEnabled(true);

		} else {
			findViewById(R.id.btnInviteByFC).setOnClickListener(this);
			((EditText) findViewById(R.id.edtEmailAddress)).setClickable(false);
			((EditText) findViewById(R.id.edtEmailAddress)).setEnabled(false);
			((EditText) findViewById(R.id.edtFriendCode)).setClickable(false);
			((EditText) findViewById(R.id.edtFriendCode)).setEnabled(false);
		}
	}

	/**
	 * The dialog cannot be cancelled, so the screen stays blocked until loadProvider dismisses it.
	 */
	private void loadSocial() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading ...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				loadProvider();
			}
		}.start();
	}

	// runs on a worker thread and closes the progress dialog when done
	final void loadProvider() {

		// The request sends the player's id as gangId; a ServerException leaves the response
		// empty, which skips the parse.
		String serverResponse = "";
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("gangId", String.valueOf(GameState.player.getId()));
			serverResponse = ServerApi.request("getsocialmediafriends.aspx", data);

		} catch (ServerException ex) {
		}

		if (!serverResponse.equals("")) {
			try {

				// Only a status equal to "success", ignoring case, leads on to marking the friends
				// who were already invited.
				result = ResponseParser.parseSocialFriends(serverResponse);
				if (result.equalsIgnoreCase("success")) {
					checkSentFriends();
				}
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {
				}
			} catch (ServerException excp) {
			}
		}
		// This dismissal is reached on every path, so the dialog also closes when the request or
		// the parse fails.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}

	}

	// flags the social friends whose id is in the invited id list
	private void checkSentFriends() {

		try {

			if (GameState.invitedFriendIds == null && GameState.invitedFriendIds.size() <= 0
					|| GameState.socialFriends == null && GameState.socialFriends.size() <= 0) {
				return;
			}

			// Compares each invited id string with each friend's id as text; for example, invited
			// "42" marks the friend whose id is 42. Flags are only ever set to true here, never
			// cleared.
			for (int i = 0; i < GameState.invitedFriendIds.size(); i++) {
				for (int j = 0; j < GameState.socialFriends.size(); j++) {
					if (GameState.invitedFriendIds.get(i).equals(
							String.valueOf(GameState.socialFriends.get(j)
									.getId()))) {
						GameState.socialFriends.get(j).setInvited(true);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Also finishes the dashboard screen held in Globals; if that call throws, the exception is
	 * ignored.
	 */
	private void returnToStartGame() {
		startActivity(new Intent(this, StartGame.class));
		finish();

		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception ex) {
		}

	}

	/**
	 * The layout from LayoutFactory is set before the parent's onCreate runs; if the background
	 * cannot be sized, the activity finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			setContentView(LayoutFactory.getInstance().getRecruitLayout());
			super.onCreate(savedInstanceState);

			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_Recruit))
						.setLayoutParams(UiUtils
								.getScreenLayoutParams(Recruit.this));
			} catch (Exception e) {
				finish();
			}

			applyTypefaces();

            // Must run before setUpControls, which reads inviting to choose which controls to
            // wire; the info message is shown with request code 1991.
            if (GameState.player != null && !GameState.player.hasRecruited()) {
                inviting = true;
                showMessageAndClose(getString(R.string.txt_recruit_h).toUpperCase(), getString(R.string.msg_recruit_info));
            }
			setUpControls();

			// First-invite mode: the arrow shakes with a 10-second cycle repeated forever, and the
			// friend-code field is pre-filled with the suggested code.
			if (inviting == true) {

				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake_right_left);
				shake.setDuration(10000);
				shake.setRepeatCount(Animation.INFINITE);
				ImageView tImageView = (ImageView) findViewById(R.id.ArrowInvite);
				tImageView.setVisibility(View.VISIBLE);
				tImageView.setAlpha(Globals.arrowAlpha);
				tImageView.startAnimation(shake);
				((EditText) findViewById(R.id.edtFriendCode))
						.setText(GameState.player.getSuggestedFriendCode());
			}

			((EditText) findViewById(R.id.edtFriendCode)).requestFocus();
			// These lookups come before startRefreshThread because each polling tick writes to
			// these labels.
			cashTimeText = (TextView) findViewById(R.id.txtCashTime);
			energyTimeText = (TextView) findViewById(R.id.txtEnergyTime);
			healthTimeText = (TextView) findViewById(R.id.txtHealthTime);
			staminaTimeText = (TextView) findViewById(R.id.txtStaminaTime);

			// Polling, the header fill and the social load all read GameState.player, so a null
			// player goes to the start screen instead.
			if (GameState.player == null) {
				this.returnToStartGame();
			} else {

				startRefreshThread();

				updateStats();
				loadSocial();

			}

		} catch (Exception ex) {
			// Any failure during setup is logged and reported with the generic action-failure
			// dialog.
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN Recruit: " + ex.toString());
			UiUtils.showMessageDialog(this,
					getString(R.string.msg_action_failure));

		}

	}

	/**
	 * Releases the view tree's resources before the parent tears down the activity.
	 */
	@Override
	public void onDestroy() {
		UiUtils.recycleViewTree(findViewById(R.id.Root_Recruit));
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back cancels the timer, marks the reload and exit flags and finishes the screen, but the key
	 * is still passed to the parent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {

				countdownTimer.cancel();

			} catch (Exception ex) {
			}
			countdownTimer = null;
			reloadOnRestart = true;
			exitRequested = true;
			Recruit.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops polling while the screen is hidden and records the pause for onResume.
	 */
	@Override
	public void onPause() {
		stopRefreshThread();

		paused = true;
		super.onPause();
	}

	@Override
	public void onRestart() {

		// Refreshes the header only when onStop or Back has asked for a reload.
		if (reloadOnRestart == true) {
			updateStats();
			reloadOnRestart = false;

		}

		super.onRestart();
	}

	/**
	 * Only after a pause: a non-empty package name from findLauncherPackage opens the error report
	 * and finishes this screen; otherwise polling restarts and the header is refreshed.
	 */
	@Override
	public void onResume() {
		if (paused == true) {

			String packagename = UiUtils.findLauncherPackage(this);
			if (packagename != null && !(packagename.equals(""))) {
				openErrorReport(packagename);
				reloadOnRestart = false;
			} else {
				startRefreshThread();
				updateStats();

			}
			paused = false;
		}
		super.onResume();

	}

	/**
	 * Marks that the header must be reloaded if the activity restarts.
	 */
	@Override
	public void onStop() {
		reloadOnRestart = true;
		super.onStop();
	}

	public void startRefreshThread() {

		// Only one polling thread runs at a time; stopRefreshThread clears this field so the next
		// startRefreshThread call starts a fresh one.
		if (pollingThread == null) {
			// Posts both refreshes at once and then every 8 seconds. An interrupt during sleep
			// throws, which breaks the loop, and any other exception also ends polling.
			pollingThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						try {
							timerHandler.post(timerTask);
							statsHandler.post(statsTask);
							Thread.sleep(8000);
						} catch (Exception e) {
							break;
						}
					}

				}
			});
			pollingThread.start();
		}

	}

	public void stopRefreshThread() {
		// Called from onPause so the polling stops while the screen is hidden; onResume starts it
		// again through startRefreshThread.
		if (pollingThread != null) {
			// The old thread exits at its next sleep, and clearing the field lets
			// startRefreshThread create a new one.
			pollingThread.interrupt();
			pollingThread = null;
		}
	}

	void openFacebookFriends() {
		startActivity(new Intent(this, FacebookFriends.class));
	}

	/**
	 * Navigation cases open another screen and finish this one; the invite cases pass 2 for friend
	 * code or 1 for e-mail and do nothing while busy.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.txtCash:

			startActivity(new Intent(this, Bank.class));
			finish();
			break;

		case R.id.btnInviteByFC:

			if (busy == false) {

				if (inviting == true) {
					// The tutorial step is logged only during the first invite.
					UiUtils.logScreen(TrackingEvents.step5TapInvite);
				}
				validateAndInvite(((EditText) findViewById(R.id.edtFriendCode))
						.getText().toString(), (byte) 2);

			}

			break;

		case R.id.btnInviteByEmail:
			if (busy == false) {
				validateAndInvite(
						((EditText) findViewById(R.id.edtEmailAddress))
								.getText().toString(), (byte) 1);
			}
			break;

		case R.id.ExperienceBox:

			// Hands the player object over as "gang" with request code 1901, then closes this
			// screen.
			Intent aa = new Intent(this, GangInfoDialog.class);
			aa.putExtra("gang", GameState.player);
			startActivityForResult(aa, 1901);
			finish();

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
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnFriends:
			openFacebookFriends();
			break;

		default:
			break;
		}
	}

	/**
	 * busy is set before validation. An empty value, for example a blank e-mail, shows the
	 * enter-e-mail message, and its OK clears busy; otherwise the send starts and
	 * parseInviteResult clears busy later.
	 */
	private void validateAndInvite(String value, byte inviteBy) {
		String message = "";
		busy = true;
		if (value.equals("")) {
			if (inviteBy == 1) {
				message = getString(R.string.msg_enter_email);
			} else {
				message = getString(R.string.msg_enter_fricode);
			}
		}
		if (message.equals("")) {

			sendInviteAsync(value, inviteBy);

		} else {
			new AlertDialog.Builder(Recruit.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									busy = false;
								}
							})
					.show();
		}

	}

	/**
	 * Packs the title, the message and a close flag into extras and shows them in a MessageDialog
	 * with code 1991.
	 */
	private void showMessageAndClose(String title,
			String message) {
		Intent i = new Intent();
		i.putExtra("msg", message);
		i.putExtra("title", title);
		i.putExtra("showMessagAndClose", true);

		new MessageDialog(this, 1991,
				i.getExtras()).show();
	}

	/**
	 * Passes the detected package name to the report screen and closes this one.
	 */
	private void openErrorReport(String pkgname) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", pkgname);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows a progress dialog and sends the invitation on a worker thread;
	 * the result is shown by {@link #parseInviteResult()} on the UI thread.
	 * 
	 * @param value
	 * @param inviteBy
	 */
	private void sendInviteAsync(final String value, final byte inviteBy) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_inviting) + "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				inviteMember(value, inviteBy);
				// Posted only after inviteMember has stored result, so parseInviteResult on the UI
				// thread reads the finished value.
				timerHandler.post(inviteResultTask);
			}
		}.start();
	}

	/**
	 * Sends the invitation by e-mail (inviteBy 1) or by friend code and
	 * stores the parsed server answer in result.
	 * 
	 * @param value
	 * @param inviteBy
	 */
	final void inviteMember(String value, byte inviteBy) {

		// result is cleared first, so an answer left over from an earlier invite or load is never
		// shown.
		String response = "";
		result = "";
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("gangId", String.valueOf(GameState.player.getId()));

			// E-mail invites send targetEmail to one endpoint; friend-code invites send friendCode
			// to another.
			if (inviteBy == 1) {
				data.put("targetEmail", value);
				response = ServerApi.request("inviteUserByEmail.aspx", data);
			} else {
				data.put("friendCode", value);
				response = ServerApi.request("inviteMemberByFriendCode.aspx", data);
			}

		} catch (ServerException ex) {

		}

		// If the call or the parse fails, result stays empty, and
		// parseInviteResult reports the generic failure message.
		if (!response.equals("")) {
			try {
				// The second argument is true only for e-mail invites.
				result = ResponseParser.parseInviteResponse(response, inviteBy == 1 ? true
						: false);
			} catch (ServerException excp) {
			}
		}

	}

	/**
	 * Runs on the UI thread after each invite and always ends by clearing busy.
	 */
	final void parseInviteResult() {

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}

		if (result.equals("success")) {
			if (inviting == true) {
				// The first success switches the screen to full mode, raises the gang size by one
				// (3 becomes 4), clears the code field, removes the arrow and logs the event.
				GameState.player.setRecruited(true);
				inviting = false;
				setUpControls();
				GameState.player.setGangSize(GameState.player
						.getGangSize() + 1);
				((TextView) findViewById(R.id.txtGangSize))
						.setText(String.valueOf(GameState.player
								.getGangSize()));
				((EditText) findViewById(R.id.edtFriendCode)).setText("");
				findViewById(R.id.ArrowInvite).clearAnimation();
				findViewById(R.id.ArrowInvite).setVisibility(View.GONE);
				UiUtils.logScreen(EventNames.inviteSent);

			}

			new AlertDialog.Builder(Recruit.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_invite_success))
					.setPositiveButton(getString(R.string.txt_ok), null)
					.show();

		} else {
			// A non-empty result is the server's message and is shown as it is; an empty one falls
			// back to the generic failure text.
			String message = getString(R.string.msg_invite_failed);
			if (!result.equals("")) {
				message = result;
			}

			new AlertDialog.Builder(Recruit.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null)
					.show();

		}

		busy = false;

	}

}
