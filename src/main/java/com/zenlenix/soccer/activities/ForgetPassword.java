/*
 * Lets a player request a password reset by email. onCreate builds the screen and clears the
 * cached session in GameState. The Send button validates the address and, if it passes, sets
 * requestInFlight and starts a ForgetPasswordRequestThread; onClick ignores further clicks while
 * the flag is set. requestPasswordReset posts the address to forgetPassword.aspx and stores the
 * parsed reply in resultMessage. onRequestFinished clears the flag and shows a dialog for success,
 * for a server message or for an empty reply. Returning from a pause can send the player to
 * ReportErr instead.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.EmailValidator;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;

import java.util.HashMap;

public class ForgetPassword extends RPGParentActivity implements View.OnClickListener {
	 
	boolean exitRequested = false;
	private String email;
	private boolean requestInFlight = false;
	/**
	 * An empty resultMessage is what onRequestFinished treats as no reply.
	 */
	private String resultMessage="";
	/**
	 * Set in onPause and checked, then cleared, in onResume.
	 */
	private boolean paused = false;
	final Handler progressHandler = new Handler();

	final Runnable hideProgressTask = new ForgetPasswordSubmitTask(this);


	final Runnable showProgressTask = new ForgetPasswordResetTask(this);

	/**
	 * Marks the request as in flight before the thread starts, so a second tap cannot start
	 * another.
	 */
	private void startResetRequest(String emailAddress) {
		requestInFlight = true;
		ForgetPasswordRequestThread thread = new ForgetPasswordRequestThread(ForgetPassword.this, emailAddress);
	    thread.start();
	}
	
	private void setClickListeners() {
		
        
		((TextView) findViewById(R.id.forget_txtRegisterationMessage))
		.setOnClickListener(this);
		findViewById(R.id.btn_forget)
				.setOnClickListener(this);
		findViewById(R.id.btn_close)
				.setOnClickListener(this);

	}
	
	/**
	 * Sends the email field captured by validateAndSend. requestInFlight stays set until
	 * onRequestFinished, so clicks are blocked while the request runs. A ServerException leaves
	 * the response empty, which gives an empty resultMessage.
	 */
	final void requestPasswordReset(String emailAddress) {
		requestInFlight = true;
		String responseString = "";
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			// The server receives the address under the key eid.
			map.put("eid", email + "");
			responseString = ServerApi
					.request("forgetPassword.aspx", map);

        } catch(ServerException ex) {}
		// A reply that fails to parse also leaves resultMessage empty.
		if (!responseString.equals(""))
		{
			try {
				resultMessage = ResponseParser.parseForgetPassword(responseString);
				
			}
			catch(ServerException e) {
				resultMessage = "";
			}
		}
		else resultMessage = "";
	}
	
	/**
	 * Replaces the sync data with a fresh SyncData and drops the cached session objects, so no
	 * earlier session data remains in GameState.
	 */
	private void clearSessionState() {
		
		GameState.syncData = new SyncData();
		GameState.sessionCache = null;
		GameState.sessionExtras = null;
		GameState.itemsByCategory = null;
		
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
	private void validateAndSend() {
		email = ((TextView) findViewById(R.id.editEmail_forget)).getText().toString();
		String errorString = "";
			// Only the email format is checked. An invalid address shows an alert and sends
			// nothing.
			boolean isEmailValid = EmailValidator.isValid(email);
			if (!isEmailValid) {
				errorString = getString(R.string.msg_email_error);
			} 
		if (!errorString.equals("")) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title))
			.setMessage(errorString)
			.setPositiveButton(getString(R.string.txt_ok), null)
			.show();
		} else {
			startResetRequest(email);
		}
		}
	
	
	/**
	 * Swaps the form for the message view; any failure is ignored.
	 */
	final void showSendingMessage() 
	{
		try {
		   findViewById(R.id.forget_txtRegisterationMessage).setVisibility(
				View.VISIBLE);
		   findViewById(R.id.forget_pwd_PopUp).setVisibility(
				View.INVISIBLE);
		} 
		catch (Exception e){}
	}
	
	final void onRequestFinished() {
		requestInFlight = false;
		// There are three outcomes. "success" shows the confirmation, whose OK button uses
		// ForgetPasswordExitListener. Any other text restores the form and shows that text. An
		// empty message restores the form and shows a stock string.
		if (!resultMessage.equals("")) {
			if (!resultMessage
					.equals("success")) 
			{
				findViewById(R.id.forget_txtRegisterationMessage).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.forget_pwd_PopUp).setVisibility(
						View.VISIBLE);
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(resultMessage)
				.setPositiveButton(getString(R.string.txt_ok), null)
				.show();
			}	else {
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.msg_forget_pwd))
				.setPositiveButton(getString(R.string.txt_ok),new ForgetPasswordExitListener(this))
				.show();
			}
		} else {
			findViewById(R.id.forget_txtRegisterationMessage).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.forget_pwd_PopUp).setVisibility(
					View.VISIBLE);
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title))
			.setMessage(getString(R.string.gps_data_settings))
			.setPositiveButton(getString(R.string.txt_ok),null)
			.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while a request runs. forget_txtRegisterationMessage has a listener
		// but no case here, so tapping it does nothing.
		if (!requestInFlight) {
			switch (v.getId()) 
			{
				
			case R.id.btn_forget: 
			{
				UiUtils.logScreen(TrackingEvents.forgetPwdSend);
				validateAndSend();
				}
				break; 
			case R.id.btn_close:
				finish();
				break; 
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.gc();
		try 
		{
			super.onCreate(savedInstanceState);
				 setContentView(LayoutFactory
			     .getInstance().getForgetPasswordLayout());
			 
			 // Sizes the background with the screen layout params from UiUtils.
			 findViewById(R.id.BG_Screen_forget_password).setLayoutParams(
						UiUtils.getScreenLayoutParams(this));
			
            ((TextView) findViewById(R.id.forget_txtRegisterationMessage)).setTypeface(Fonts.secondaryFont);
			((TextView) findViewById(R.id.forget_txtRegisterationMessage)).setTextSize(12.0f);
            ((EditText) findViewById(R.id.editEmail_forget)).setTypeface(Fonts.primaryFont);
			((EditText) findViewById(R.id.editEmail_forget)).setTextSize(16.0f);
            setClickListeners();
            // Runs only if the layout setup above succeeded, since an exception skips straight to
            // the failure dialog.
            clearSessionState();
		
		
		} 
		catch (Exception e)
		{
			UiUtils.showMessageDialog(this,getString(R.string.msg_action_failure));
		}	
	}
	
	@Override
	protected void onDestroy()
	{
		
		// Recycles the view tree before the base class tears down the activity.
		UiUtils.recycleViewTree(findViewById(R.id.Root_Forget_password));
		
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitRequested = true;			
			finish();
			break;			
		default:
			break;
		}
		return super.onKeyDown(keyCode, msg);
	}
	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}
	@Override
	public void onResume() {
		String packageName;		
		// After any pause, a non-empty package name from findLauncherPackage opens ReportErr and
		// finishes this screen. The flag is cleared either way.
		if (paused) {			
			packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				openErrorReport(packageName);
			}
			paused = false;
		}
		super.onResume();
	}
	
	
	
		

}
