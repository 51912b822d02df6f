/*
 * Collects a name, email, password and favorite-club choice, checks them, and registers the player
 * with the server on a background thread. A click on the next button runs validateAndRegister,
 * which hides the form and passes a friend code to RegistrationThread. registerUser fills the
 * shared response array, and handleRegistrationResult reads it to either store the credentials and
 * finish, or restore the form with an error dialog. The registering flag is set in registerUser
 * and cleared in handleRegistrationResult, so onClick ignores taps between the two. On resuming
 * after a pause, a non-empty result from UiUtils.findLauncherPackage is handed to ReportErr.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.geniteam.roleplayinggame.storage.Prefs;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.utils.EventNames;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.adapters.ExitDialog;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.AccountNameProvider;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.ButtonStyler;
import com.zenlenix.soccer.support.EmailValidator;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

public class Registration extends RPGParentActivity implements
		View.OnClickListener {
	/**
	 * Set when the back key closes the screen without the exit confirmation dialog.
	 */
	boolean exitRequested = false;
	private String gangName;
	private String email;
	private String suggestedEmail;
	private String suggestedName;
	private String password;
	private int favClubIndex;
	/**
	 * Index 0 holds the status ("success" or "failure") and index 1 the server's message; null
	 * means no result has been produced, and registerUser substitutes two empty strings when the
	 * reply is missing or unparsable.
	 */
	private String[] response = null;
	private boolean registering = false;
	/**
	 * Lets onResume run its package check only after a real pause, not on the first resume after
	 * onCreate.
	 */
	private boolean wasPaused = false;

	/**
	 * The code is sent to the server as the friendCode parameter; validateAndRegister always
	 * passes an empty one.
	 */
	private void startRegistration(String excode) {
		new RegistrationThread(this, excode).start();
	}

	/**
	 * Clears the shared GameState so registration starts with fresh sync data and no listings,
	 * items or tasks.
	 */
	private void resetGameData() {
		GameState.syncData = new SyncData();
		GameState.listing = null;
		GameState.items = null;
		GameState.taskList = null;
	}
	final Handler registrationHandler = new Handler();
	
	final Runnable updateRunnable = new UpdateRunnable(this);
	final Runnable progressRunnable = new ProgressRunnable(this);
	

	/**
	 * A ServerException from the request leaves str empty, so the request-failure branch below
	 * runs.
	 */
	final void registerUser(String excode) {
		registering = true;
		HashMap<String, String> httpParams;
		String str = "";
		try {
			httpParams = new HashMap();
			httpParams.put("imeiNumber", Globals.appName);
			httpParams.put("name", gangName.trim());
			// The club index is sent as a decimal string, e.g. 3 becomes "3".
			httpParams.put("gangsterType", "" + favClubIndex);
			httpParams.put("appType", "4000");
			httpParams.put("buildType", "55");
			httpParams.put("friendCode", excode);
			httpParams.put("eid", "" + email);
			httpParams.put("password", "" + password);
			// Google or Amazon
			if(Globals.currentMarket == Globals.marketGoogle){
				httpParams.put("market", "google");
			}
			else if(Globals.currentMarket == Globals.marketAmazon){
				// When the market is neither Google nor Amazon, no market parameter is sent.
				httpParams.put("market", "amazon");
			}
			
			httpParams.put("gangId", "" + GameState.player.getGangId());
			httpParams.put("Istutorial", "False");

			str = ServerApi.request("registerUser.aspx", httpParams);
			// restore the single quotes doubled for the server
			gangName = gangName.replace("''", "'");
		} catch (ServerException e) {
		}
		if (!str.equals("")) {
			try {
				// A parse failure yields two empty strings; handleRegistrationResult then finds no
				// status and no message and falls back to the unreachable-server text.
				response = ResponseParser.parse(str);
			} catch (ServerException e) {
				this.response = new String[2];
				this.response[0] = "";
				this.response[1] = "";
			}
			try {
				if (!"success".equals(response[0]))
					UiUtils.logScreen(TrackingEvents.registrationFailure);
			} catch (Exception e) {

			}

			return;
		}
		// An empty reply is logged as a failure and stored as two empty strings, so the result
		// handler still gets a two-element array.
		try {
			UiUtils.logScreen(TrackingEvents.registrationFailure);
		} catch (Exception e) {

		}
		this.response = new String[2];
		this.response[0] = "";
		this.response[1] = "";
	}

	private void validateAndRegister() {
		this.gangName = ((TextView) findViewById(R.id.edtGangName)).getText()
				.toString();
		this.email = ((TextView) findViewById(R.id.editEmail)).getText()
				.toString();
		this.password = ((TextView) findViewById(R.id.editPassword)).getText()
				.toString();
		String errorString = "";
		// The checks run name, then password, then email, and each failure overwrites errorString,
		// so only the last failing check is shown; a bad name plus a bad email shows the email
		// message.
		if (!GameUtils.isValidDisplayName(this.gangName))
			errorString = getString(R.string.msg_name_alpha_numeric_error);
		// Single quotes in the name are doubled when sending to the server
		// and restored afterwards
		this.gangName = this.gangName.replace("'", "''");

		if (!GameUtils.isValidPassword(this.password))
			errorString = getString(R.string.msg_password_error);
		if (!EmailValidator.isValid(this.email))
			errorString = getString(R.string.msg_email_error);
		// Spinner positions start at 0, so the first club is sent as 1.
		this.favClubIndex = (1 + ((Spinner) findViewById(R.id.spnFavClub))
				.getSelectedItemPosition());
		if (!errorString.equals("")) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(errorString)
					.setPositiveButton(getString(R.string.txt_ok), null)
					.show();
			return;
		}
		// The form is hidden before the thread starts; the result handler makes it visible again
		// on any error.
		findViewById(R.id.Registration_PopUp).setVisibility(View.GONE);
		startRegistration("");
	}

	/**
	 * Opens ReportErr with the package name and closes this screen.
	 */
	private void reportError(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		this.startActivity(intent);
		finish();
	}

	final void showRegisteringMessage() {
		try {
			findViewById(R.id.txtRegisterationMessage).setVisibility(
					View.VISIBLE);
			findViewById(R.id.btnNext).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Branches in order: no response at all, success, an email already taken, then any other
	 * failure, whose message comes from the server.
	 */
	final void handleRegistrationResult() {
		registering = false;
		String errorString = "";
		if (response == null) {
			UiUtils.logScreen(TrackingEvents.registrationFailure);
			errorString = getString(R.string.msg_unreachable_server);
		} else if (response[0].equals("success")) {
			UiUtils.logScreen(TrackingEvents.registrationSuccess);
			UiUtils.logScreen(EventNames.registrationComplete);

			// On success the password and email are kept in UiUtils fields and also stored under
			// "soccer_userdata" before the screen closes.
			UiUtils.retryCount = 5;
			UiUtils.pendingTitle = password;
			Prefs.storePassword(this, "soccer_userdata", UiUtils.pendingTitle);

			UiUtils.lastError = email;
			Prefs.storeEmail(this, "soccer_userdata", UiUtils.lastError);

			updateLoginFlag();
			finish();
		} else if (response[0].equals("failure")
				&& response[1].equals("The email is already taken"))
		{


			try {
				UiUtils.logScreen(TrackingEvents.registrationFailure);
			} catch (Exception e) {

			}

			try {
				// The email-taken branch shows the form and its own dialog and returns before the
				// shared error path below.
				restorePopUp();
			} catch (Exception e) {

			}

			new AlertDialog.Builder(this).setTitle(
					getString(R.string.dialog_title)).setMessage(
					"The email is already taken").setPositiveButton(
					getString(R.string.txt_ok), null).show();
			return;
		} else {
			// The code is compared case-insensitively after trimming, so " DUPLICATE_NAME " also
			// matches.
			if (response[1].toLowerCase().trim().equals("duplicate_name")) {
				errorString = getString(R.string.msg_already_registered,
						gangName);
				findViewById(R.id.Registration_PopUp).setVisibility(
						View.VISIBLE);
			} else {
				errorString = response[1];
			}
			// A null or empty server message falls back to the unreachable-server text.
			if ((errorString == null) || (errorString.equals("")))
				errorString = getString(R.string.msg_unreachable_server);
		}
		if (!errorString.equals(""))
			try {
				findViewById(R.id.txtRegisterationMessage).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
				findViewById(R.id.Registration_PopUp).setVisibility(
						View.VISIBLE);

				if (errorString.equals(""))
					errorString = getString(R.string.msg_unreachable_server);
				new AlertDialog.Builder(this).setTitle(
						getString(R.string.dialog_title)).setMessage(
						errorString).setPositiveButton(
						getString(R.string.txt_ok), null).show();
			} catch (Exception e) {
			}
	}

	/**
	 * New users leave without an exit confirmation; if GameState.player is null the exception is
	 * swallowed and the flag keeps its old value.
	 */
	private void updateLoginFlag() {
		try {
			if (GameState.player.isNewUser()) {
				Globals.confirmExit = false;
			} else {
				Globals.confirmExit = true;
			}
		} catch (Exception ex) {

		}
	}

	private void restorePopUp() {
		findViewById(R.id.Registration_PopUp).setVisibility(View.VISIBLE);
		findViewById(R.id.txtRegisterationMessage).setVisibility(
				View.INVISIBLE);
		findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while a registration request is in flight.
		if (registering)
			return;
		switch (v.getId()) {
		case R.id.btnNext:
			UiUtils.logScreen(EventNames.registrationNextClicked);
			validateAndRegister();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutFactory.getInstance().getRegistrationLayout());
			try {
				// The suggestion code only runs when Globals.sdkVersion is above 4.
				if (Globals.sdkVersion > 4) {
					AccountNameProvider accountNameProvider = new AccountNameProvider(
							this);
					
					this.suggestedEmail = accountNameProvider
							.getAccountName();
					
					this.suggestedName = suggestedEmail.substring(0, suggestedEmail.indexOf("@"));
					this.suggestedName = this.suggestedName 
							.replace(".", " ");
					this.suggestedName = this.suggestedName 
							.replace("_", " ");
					this.suggestedName = this.suggestedName 
							.replaceAll("\\s", ""); // This regexp will remove
													// all the white space
													// characters in a String
				}

			} catch (Exception ex) {
			}
			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_Register))
						.setLayoutParams(UiUtils.getScreenLayoutParams(this));
			} catch (Exception e) {
				// finish() only schedules closing, so the rest of the setup still runs.
				finish();
			}
			((TextView) findViewById(R.id.edtGangName))
					.setTypeface(Fonts.defaultTypeface);
			((TextView) findViewById(R.id.lblClubName))
					.setTypeface(Fonts.defaultTypeface);
			((TextView) findViewById(R.id.txtRegisterationMessage))
					.setTypeface(Fonts.defaultTypeface);
			((TextView) findViewById(R.id.lblFavClub))
					.setTypeface(Fonts.defaultTypeface);
			ButtonStyler.applyStyle((Button) findViewById(R.id.btnNext));
			findViewById(R.id.btnNext).setOnClickListener(this);
			// Runs on every creation, so any earlier game state is discarded before the player
			// registers.
			resetGameData();
			EditText tb = (EditText) findViewById(R.id.editEmail);
			tb.setTypeface(Fonts.defaultTypeface);
			tb.setTextSize(16.0F);
			tb = (EditText) findViewById(R.id.editPassword);
			tb.setTypeface(Fonts.defaultTypeface);
			tb.setTextSize(16.0F);
			tb = (EditText) findViewById(R.id.edtGangName);
			tb.setTypeface(Fonts.defaultTypeface);
			tb.setTextSize(16.0F);
			// The name field takes focus and gets the suggestion; both fields stay empty when no
			// account name was found.
			tb.requestFocus();
			tb.setText(suggestedName);
			((EditText) findViewById(R.id.editEmail)).setText(suggestedEmail);
		} catch (Exception ex) {
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN Registration: " + ex.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_invalid_app_type));
		}
	}

	@Override
	public void onDestroy() {
		// Views are recycled before super.onDestroy, while they can still be found by id.
		UiUtils.recycleViewTree(findViewById(R.id.Root_Registration));
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With confirmation on, the key is consumed and ExitDialog decides; otherwise the
			// screen finishes and the event still reaches super.
			if (Globals.confirmExit) {
				new ExitDialog(this, 9).show();
				return true;
			}
			this.exitRequested = true;
			finish();
		}

		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {

		this.wasPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		if (this.wasPaused) {
			String packageName = UiUtils.findLauncherPackage(this);
			if ((packageName != null) && (!packageName.equals(""))) {
				reportError(packageName);
			}
			// Cleared whether or not a package was found, so the next resume without a pause skips
			// the check.
			this.wasPaused = false;
		}
		super.onResume();
	}
	
}
