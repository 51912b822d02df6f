/*
 * Runs the bank screen: it loads the player's bank balance from the server, lets the player
 * deposit or withdraw the amount typed in edtAmount or deposit all cash, and keeps the stat header
 * current. onCreate starts a once-a-second poller and a loader thread. The loader's result is
 * stored in bankInfo and shown by showBankInfo on the main thread. A button press goes through
 * checkAmount and processAmount before startTransaction, whose worker fills transactionResult,
 * updates GameState.player on success, and posts onTransactionDone. The paused and stopped flags,
 * set by the lifecycle callbacks, decide when polling restarts and when the header is redrawn.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.ButtonStyler;
import com.zenlenix.soccer.support.ByteFlags;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Bank screen: deposits and withdrawals go to the server on a background thread, and the results
 * are posted back through mainHandler. The header shows cash, vitals and level from
 * GameState.player, and most methods expect that gang to be non-null.
 */
public class Bank extends RPGParentActivity implements
		android.view.View.OnClickListener {
	private Timer timer;
	/**
	 * Filled by loadBankInfo on the loader thread and read by showBankInfo on the main thread;
	 * index 0 is "success" or an error text, and index 1 is the balance.
	 */
	private List<String> bankInfo;
	private ProgressDialog progressDialog;
	/**
	 * Written by performTransaction on the transaction thread and read by onTransactionDone after
	 * reportTask is posted; null means there was neither a response nor an error.
	 */
	private List<String> transactionResult = null;
	private TextView cashTimeView;
	private TextView energyTimeView;
	private TextView healthTimeView;
	private TextView staminaTimeView;
	/**
	 * paused is set in onPause and cleared in onResume, and while it is set, queued refresh posts
	 * do nothing. stopped is set in onStop and by the back key, and it makes onRestart redraw the
	 * header.
	 */
	boolean paused = false;
	boolean stopped = false;
	boolean exiting = false;
	/**
	 * The polling thread keeps looping only while this field still points at it, so setting the
	 * field to null ends its loop.
	 */
	private Thread worker= null;
	/**
	 * Both handlers are made when the activity is constructed on the main thread, so runnables
	 * posted from worker threads run on the UI thread.
	 */
	final Handler mainHandler = new Handler();
	final Handler updateHandler = new Handler();
	private	ProgressBar levelProgress;
	
	/**
	 * Each tick restarts the poller: stopPolling ends the current thread, the header is redrawn,
	 * and startPolling starts a fresh thread, so one thread at a time posts ticks.
	 */
	final Runnable balanceRefreshTask = new Runnable() {
		public void run() {
		if (paused) return;
		try {
			stopPolling();
			refreshStats();
			startPolling();
		} catch (Exception e) 
		{			
			
		}
		}
	};
	final Runnable bankLoadTask = new Runnable() {
		public void run() {
			showBankInfo();
		}
	};
	final Runnable reportTask = new Runnable() {
		public void run() {
			onTransactionDone();
		}
	};

	/**
	 * Returns "" for an acceptable amount, "null" for an empty string and "zero" for any text that
	 * starts with 0. For example, "05" and "0.5" both give "zero", while "5" gives "". onClick
	 * shows msg_null_amount for any non-empty result.
	 */
	public String checkAmount(String amount) {

		String validType = "";

		if (amount == "" || amount.equals("")) {
			validType = "null";
		} else if (amount.startsWith("0")) {
			validType = "zero";
		}

		return validType;
	}	
	
	/**
	 * Does nothing while a worker exists, so repeated calls from onResume and the refresh task do
	 * not stack threads.
	 */
	public void startPolling() {
		if(worker == null){
			// Posts a refresh once a second while a gang is loaded
			worker = new Thread(new Runnable() {
				public void run() {
					while (worker == Thread.currentThread()) {
						if (GameState.player != null) {
							try {
								// An interrupt from stopPolling during the sleep is caught here,
								// and the loop then ends because worker no longer equals this
								// thread.
								Thread.sleep(1000);
								updateHandler.post(balanceRefreshTask);
							} catch (Exception e) {

							}
						}
					}
				}
			});
		worker.start();
		}
				
	}

	/**
	 * Interrupting wakes the thread from its sleep; setting the field to null is what makes its
	 * loop exit.
	 */
	public void stopPolling() {
		if(worker!=null){
		worker.interrupt();
		worker= null;
		}
	}

	/**
	 * Called with the player's full cash and flag 1. With less than 1 in cash it only shows the
	 * insufficient-cash dialog; otherwise the transfer starts only after the player confirms.
	 */
	private void confirmDepositAll(final double amount, final byte flag) {

		if (GameState.player.getCash() < 1) {

			AlertDialog alertDialog = new AlertDialog.Builder(Bank.this).setTitle(
					getString(R.string.dialog_title)).setMessage(
							getString(R.string.msg_insufficient_cash)).setPositiveButton(getString(R.string.txt_ok),
					null).show();

		} else {

			AlertDialog alertDialog = new AlertDialog.Builder(Bank.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(
							"Are you sure you want to transfer all of your Cash to Bank Account")
					.setNegativeButton("Confirm",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startTransaction(amount, flag);
								}
							}).setPositiveButton("Cancel", null).show();
		}
	}

	/**
	 * Checks the typed amount against the player's state before any request is sent: flag 1 is a
	 * deposit checked against cash, and flag 2 is a withdrawal checked against the bank balance.
	 * Example: with 100 in cash, a deposit of "150" shows msg_insufficient_cash and sends nothing.
	 */
	private void processAmount(String amt, byte depositOrWithdrawal) {
		String errorMessage = "";
		double amountVal = 0;

		try {
			amountVal = Double.parseDouble(amt);
		} catch (Exception e) {
			errorMessage = getString(R.string.msg_invalid_amount);
			// Setting the flag to zero skips both balance checks, so the invalid-amount message is
			// the one shown.
			depositOrWithdrawal = 0;
		}

		if (depositOrWithdrawal == 1 && GameState.player.getCash() < amountVal) {
			errorMessage = getString(R.string.msg_insufficient_cash);
		}

		if (depositOrWithdrawal == 2 && GameState.player.getBankBalance() < amountVal) {
			errorMessage = getString(R.string.msg_insufficient_balance);
		}

		if (!errorMessage.equals("")) {
			AlertDialog alertDialog = new AlertDialog.Builder(Bank.this).setTitle(
					getString(R.string.dialog_title)).setMessage(errorMessage).setPositiveButton(
							getString(R.string.txt_ok), null).show();
		} else {
			startTransaction(amountVal, depositOrWithdrawal);
		}
	}

	/**
	 * Runs on the transaction thread. Index 1 of a success result becomes the new bank balance and
	 * index 2 the cash on hand; a missing entry keeps the old value, and the state is saved either
	 * way.
	 */
	private void applyTransactionResult(final List<String> result) {

		if (result.size() > 1) {
			double max = Double.parseDouble(result.get(1));
			GameState.player.setBankBalance(max);
		}

		if (result.size() > 2) {
			double onHand = Double.parseDouble(result.get(2));
			GameState.player.setCash(onHand);
		}

		GameUtils.saveState();
	}

	/**
	 * Flag 1 shows the depositing text and any other flag the withdrawing text. The dialog is kept
	 * in progressDialog so onTransactionDone can dismiss it once reportTask runs on the main
	 * thread.
	 */
	final void startTransaction(final double amount, final byte flag) {
		final String note = (flag == 1) ? getString(R.string.txt_depositing)
				: getString(R.string.txt_withdrawing);

		progressDialog = new ProgressDialog(Bank.this);
		progressDialog.setMessage(note + "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Thread thread = new Thread() {
			public void run() {
				performTransaction(amount, flag);
				mainHandler.post(reportTask);
			}
		};

		thread.start();
	}

	/**
	 * Opens ReportErr with the package name under the "packageName" extra and closes this screen.
	 */
	private void reportError(String packagename) {
		Intent i = new Intent(this, ReportErr.class);
		i.putExtra("packageName", packagename);
		startActivity(i);
		finish();
	}	
	
	/**
	 * Returns to StartGame and also finishes the dashboard screen held in Globals; a failure
	 * there, such as no dashboard being set, is ignored.
	 */
	private void restartGame() {
		startActivity(new Intent(this, StartGame.class));
		finish();
		  try{
			  Globals.dashBoardScreen.finish();    
          }catch(Exception e){
              
          }
	}

	/**
	 * Blocks, so it runs on the thread made by startTransaction. Flag 1 sends cashToDeposit to
	 * depositCash.aspx, and any other flag sends cashToWithdraw to withdrawCash.aspx.
	 */
	final void performTransaction(double amount, byte flag) {
		String response = "";
		transactionResult = null;
		try {
			HashMap<String, String> paramsDepositCash = new HashMap<String, String>();
			paramsDepositCash.put("gangId", GameState.player.getGangId()+"");
			if (flag == 1)
				paramsDepositCash.put("cashToDeposit", amount + "");
			else
				paramsDepositCash.put("cashToWithdraw", amount + "");
		
			String method = ((flag == 1) ? "depositCash.aspx"
					: "withdrawCash.aspx");
			 response = ServerApi.request(method, paramsDepositCash);
		} catch (ServerException e) {
			// A request error leaves response empty, so parsing is skipped and this one-element
			// list carries the message as the failure text.
			transactionResult = new ArrayList<String>();
			transactionResult.add(e.getMessage() != null ? e.getMessage() : "");
		}
		// transactionResult is cleared at the start, then holds the parsed response or the error
		// message, which onTransactionDone then reads.
		if (response != null && !response.equals("")) {
			try {
				transactionResult = ResponseParser.parseTransactionResult(response, flag);
			} catch (ServerException ex) {
				transactionResult = new ArrayList<String>();
				transactionResult.add(ex.getMessage() != null ? ex.getMessage() : "");
			}
		}
		// On success GameState.player is updated here, before onTransactionDone reads it to redraw
		// the labels.
		if (transactionResult != null && transactionResult.size() != 0) {
			if (transactionResult.get(0).equals("success")) {
				applyTransactionResult(transactionResult);				
			}
		}
	}

	/**
	 * Also sizes the header boxes: energy, health and stamina each get a quarter of the screen
	 * width, and the gang box gets the rest, so leftovers from integer division land there.
	 * Example: a width of 481 gives 120 for each quarter box and 481 - 360 = 121 for the gang box.
	 */
	private void applyTypefaces() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelBank)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.labelGang)).setTypeface(Fonts.labelFont);
		((ProgressBar) findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
		((TextView) findViewById(R.id.labelExperience)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.lblBankBalance)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtBankBalance)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.edtAmount)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtRule1)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.lblEditDollar)).setTypeface(Fonts.valueFont);
		
		ButtonStyler.applyStyle((Button) findViewById(R.id.btnDeposit));
		ButtonStyler.applyStyle((Button) findViewById(R.id.btnWithdraw));
		
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(38, this)));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(38, this)));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(38, this)));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth - ((ScreenSize.screenWidth / 4) * 3), UiUtils.dipToPx(38, this)));
		
	}

	/**
	 * Redraws the header from GameState on the main thread. With no gang loaded, it leaves through
	 * restartGame instead. Any exception shows the load-failure dialog.
	 */
	private void refreshStats() {
		try {
			if(GameState.player != null){
			String cashTime = GameUtils.formatCurrency(GameState.player.getCash());
			((TextView) findViewById(R.id.txtCash)).setText(cashTime);
			((TextView) findViewById(R.id.txtLevel)).setText(0+"");
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(GameState.player.getCurrentEnergy()+"");
			((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"+GameState.player.getMaxEnergy());
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(GameState.player.getCurrentHealth()+"");
			((TextView) findViewById(R.id.txtMaxHealth)).setText("/"+GameState.player.getMaxHealth());
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(GameState.player.getCurrentStamina()+"");
			((TextView) findViewById(R.id.txtMaxStamina)).setText("/"+GameState.player.getMaxStamina());
			((TextView) findViewById(R.id.txtGangSize)).setText(GameState.player.getGangSize()+"");
			((TextView) findViewById(R.id.txtLevel)).setText(GameState.player.getLevel()+"");
			// The bar's maximum is the experience needed for the next level and its progress is
			// the current experience, matching the "(exp/needed)" label below.
			levelProgress = (ProgressBar) findViewById(R.id.levelProgress);
			levelProgress.setMax(GameState.player.getLevelUpExperience());
			levelProgress.setProgress(GameState.player.getExperience());
			((TextView) findViewById(R.id.txtExpPoints)).setText("("
					+GameState.player.getExperience()+ "/" + GameState.player.getLevelUpExperience()
					+ ")");
			
			}
			else
				restartGame();
			
		} catch (Exception e) {
			  UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
		}
	}

	/**
	 * Expects GameUtils.getTimerLabels to return at least four labels, in the order cash, energy,
	 * health, stamina; a shorter array or a missing view is swallowed.
	 */
	final void updateTimeLabels() {
		try {
			String timeArray[] = GameUtils.getTimerLabels();
			cashTimeView.setText(timeArray[0]);
			energyTimeView.setText(timeArray[1]);
			healthTimeView.setText(timeArray[2]);
			staminaTimeView.setText(timeArray[3]);
		} catch (Exception e) {

		}
	}

	/**
	 * Writes the first three values from GameUtils.getStatValues as current energy, health and
	 * stamina; any failure leaves the old text in place.
	 */
	final void refreshVitals() {
		try {
			int[] vitals = GameUtils.getStatValues();
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(vitals[0]
					+ "");
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(vitals[1]
					+ "");
			((TextView) findViewById(R.id.txtCurrentStamina))
					.setText(vitals[2] + "");
		} catch (Exception e) {

		}
	}

	private void setClickListeners() {
		findViewById(R.id.btnDeposit).setOnClickListener(this);
		findViewById(R.id.btnWithdraw).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnDepositAll).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);		
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
	}

	/**
	 * Blocks, and runs on the loader thread from onCreate. Afterwards bankInfo is always a
	 * non-null list. If the request or the parsing fails, the error text is appended to an empty
	 * list, so index 0 is not "success" and showBankInfo shows the load-failure dialog.
	 */
	final void loadBankInfo() {
		String response = "";
		String errorCode = "";
		try {			
			HashMap<String, String> timeParams = new HashMap<String, String>();
			timeParams.put("gangId", GameState.player.getGangId()+"");			
			response = ServerApi.request("getBankInfo.aspx", timeParams);
		} catch (ServerException e) {
			errorCode = e.getMessage();
		}

		bankInfo = new ArrayList<String>();
		if (response != null && !response.equals("")) {
			try {
				bankInfo = ResponseParser.parseBankInfo(response);
			} catch (ServerException ex) {
				errorCode = ex.getMessage();
			}
		}

		if (!errorCode.equals("")) {
			bankInfo.add(errorCode);
		}
	}

	/**
	 * Runs on the main thread through bankLoadTask. It closes the loading dialog, redraws cash and
	 * vitals, then shows either the failure dialog or the balance from index 1.
	 */
	final void showBankInfo() {
		
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
			
		}
		
		updateCashAndVitals();
		
		if (bankInfo == null || bankInfo.size() == 0
				|| !bankInfo.get(0).equals("success")) {
			AlertDialog alertDialog = new AlertDialog.Builder(Bank.this).setTitle(
					getString(R.string.dialog_title)).setMessage(getString(R.string.msg_load_bank_failed)).setPositiveButton(
							getString(R.string.txt_ok), null).show();
		} else {
			if (bankInfo.size() > 1) {
				double onBank = 0;
				try {
					// If index 1 is not a number, onBank stays 0 and the label ends up showing 0
					// formatted as currency, because the later setText overwrites the blank one.
					onBank = Double.parseDouble(bankInfo.get(1));
				} catch (NumberFormatException e) {
					Log.i("LOG","Numberformat");
					e.printStackTrace();
					((TextView) findViewById(R.id.txtBankBalance)).setText("");					
				}				
				((TextView) findViewById(R.id.txtBankBalance)).setText(GameUtils
						.formatCurrency(onBank));
			}
		}
	}

	private void updateCashAndVitals() {
		String cash = GameUtils.formatCurrency(GameState.player.getCash());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(GameState.player
				.getCurrentEnergy()+"");
		
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(GameState.player
				.getCurrentHealth()+"");
			
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(GameState.player
				.getCurrentStamina()+"");
	}

	private void showNullAmountError() {
		AlertDialog alertDialog = new AlertDialog.Builder(Bank.this).setTitle(
				getString(R.string.dialog_title)).setMessage(getString(R.string.msg_null_amount)).setPositiveButton(
						getString(R.string.txt_ok), null).show();
	}

	/**
	 * A non-empty result whose first entry is not "success" counts as a failure, and its first
	 * entry becomes the message, or msg_transaction_failed when that entry is empty. Every other
	 * case, including a null result, redraws balance and cash from GameState.player and clears the
	 * amount box.
	 */
	final void onTransactionDone() {
		try {
			if (progressDialog != null)
			progressDialog.dismiss();
		} catch (Exception e) {

		}
		if (transactionResult != null && transactionResult.size() != 0
				&& !transactionResult.get(0).equals("success")) {

			String defMessage = getString(R.string.msg_transaction_failed);
			String errorMessage = (transactionResult.size() != 0 && !transactionResult
					.get(0).equals("")) ? transactionResult.get(0)
					: defMessage;

			AlertDialog alertDialog = new AlertDialog.Builder(Bank.this)
					.setTitle(getString(R.string.dialog_title)).setMessage(errorMessage).setPositiveButton(
							getString(R.string.txt_ok), null).show();
		} else {

			String bankBalance = GameUtils.formatCurrency(GameState.player.getBankBalance());
			((TextView) findViewById(R.id.txtBankBalance)).setText(bankBalance);

			String cash = GameUtils.formatCurrency(GameState.player.getCash());
			((TextView) findViewById(R.id.txtCash)).setText(cash);
			((TextView) findViewById(R.id.edtAmount)).setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; then the view id picks the action.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnDeposit:
			UiUtils.logScreen(TrackingEvents.bankDeposit);
			// The trimmed text must pass checkAmount before processAmount sees it; processAmount
			// treats flag 1 as a deposit, and this case passes ByteFlags.byteOne.
			final String amountDeposit = ((EditText) findViewById(R.id.edtAmount)).getText().toString()
					.trim();
			if ((checkAmount(amountDeposit).trim()).equals(""))
				processAmount(amountDeposit, ByteFlags.byteOne.byteValue());
			else
				showNullAmountError();
			break;
		case R.id.btnWithdraw:
			UiUtils.logScreen(TrackingEvents.bankWithDraw);
			// Same checks as a deposit, but with ByteFlags.byteTwo, and processAmount compares the
			// flag with 2 for a withdrawal.
			final String amountWithdraw = ((EditText) findViewById(R.id.edtAmount))
					.getText().toString().trim();
			if ((checkAmount(amountWithdraw).trim()).equals(""))
				processAmount(amountWithdraw, ByteFlags.byteTwo.byteValue());
			else
				showNullAmountError();
			break;
		case R.id.btnDepositAll:
			UiUtils.logScreen(TrackingEvents.bankDepositAll);
			// Passes the whole cash balance with deposit flag 1; confirmDepositAll asks the player
			// before sending.
			confirmDepositAll(GameState.player.getCash(), (byte) 1);
			break;
		case R.id.ExperienceBox:
			// The current gang goes to GangInfoDialog as the "gang" extra, and this screen
			// finishes right after.
			Intent gangInfoIntent = new Intent(this,
					GangInfoDialog.class);
			gangInfoIntent.putExtra("gang", GameState.player);
			startActivityForResult(gangInfoIntent, 1901);
			finish();
			break;
		// Energy and stamina both open GodfatherNew, health opens Doctor and gang opens Recruit;
		// each closes the bank screen.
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
		case R.id.btnBack:
			Bank.this.finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		

		try
		{
			setContentView(LayoutFactory.getInstance().getBankLayout());
			super.onCreate(savedInstanceState);
			
			try {
				RelativeLayout bankRoot = (RelativeLayout) findViewById(R.id.BG_Screen_Bank);
				// If the root cannot take the full-screen params, the activity is told to finish,
				// though the setup below still runs.
				ViewGroup.LayoutParams rs = UiUtils.getScreenLayoutParams(this);
				bankRoot.setLayoutParams(rs);
			} catch (Exception ex) {				
				finish();
			} 
				
			applyTypefaces();
	
			// Cached so updateTimeLabels can write these views without looking them up again.
			cashTimeView = (TextView) findViewById(R.id.txtCashTime);
			energyTimeView = (TextView) findViewById(R.id.txtEnergyTime);
			healthTimeView = (TextView) findViewById(R.id.txtHealthTime);
			staminaTimeView = (TextView) findViewById(R.id.txtStaminaTime);
	
			// With a gang loaded, this starts the poller, draws the header, wires the buttons, and
			// loads the balance on a background thread behind a progress dialog; without one, it
			// goes back to StartGame.
			if(GameState.player != null) {			
				
				startPolling();
				refreshStats();
				setClickListeners();
				
				progressDialog = new ProgressDialog(Bank.this);
				progressDialog.setMessage(getString(R.string.msg_load_bank) + "...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
	
				// The network call stays off the main thread; bankLoadTask posts the display back
				// through mainHandler.
				Thread thread = new Thread() {
					public void run() {
						loadBankInfo();
						mainHandler.post(bankLoadTask);
					}
				};
	
				thread.start();
			} else {
				restartGame();
			}
		}
		catch(Exception ex)
		{
			// Any setup failure is logged and reported in a dialog instead of ending the activity
			// with an exception.
			Log.e(getString(R.string.tag_exception_oncreate),"ERROR IN Bank: " + ex.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_bank_failed));
		}
	}	
	
	@Override
	public void onDestroy()
	{		
		// Releases the view tree before the base teardown.
		UiUtils.recycleViewTree(findViewById(R.id.Root_Bank));
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets stopped and exiting and closes the screen, and the base handler still receives
		// the key; a failure to cancel the timer is ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			try {
				timer.cancel();
			} catch (Exception e) {
				
			}
			timer = null;
			stopped = true;
			exiting = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onPause() {
        // Setting paused first makes any refresh already posted return at once; stopPolling then
        // ends the poll thread.
        paused = true; 
        stopPolling();
        super.onPause();
    }	
	 
	@Override
    public void onRestart() {
		// Redraws the header only when the screen had been stopped, so values changed while it was
		// away appear.
		if (stopped) {
			refreshStats();
			stopped = false;
	    }
        super.onRestart();
	}	
	
	@Override 
	public void onResume() {		
		// Acts only after a pause. If UiUtils.findLauncherPackage returns a non-empty name,
		// ReportErr opens with it and this screen finishes; otherwise polling restarts and the
		// header is redrawn.
		if (paused) {
			String runningPackage = UiUtils.findLauncherPackage(this);
			if(runningPackage != null && !runningPackage.equals("")) {
				reportError(runningPackage);
				stopped = false;
			} else {
				startPolling();
				refreshStats();
			}
			paused = false;
		}
		super.onResume();        
	}
	
	@Override
    public void onStop() {
        // Marks the stop so onRestart redraws the header.
        stopped = true;
        super.onStop();
	}	
}
