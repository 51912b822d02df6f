/*
 * Runs the screen where a player creates a league: it shows the player's stats from
 * GameState.player, checks a name and a four-character secret code, and sends them with the gang
 * id and a respect cost to the server's createArmy.aspx. startCreation shows a progress dialog and
 * starts a CreateArmyRefreshThread. sendCreateRequest fills resultMessage, and onCreationResult
 * reads it to show a failure, or to deduct respect and confirm. A background thread from
 * CreateArmyUpdateRunnable is started in onCreate and onResume and interrupted in onPause, and
 * updateTimeTexts and updateVitalStats are package-visible for refreshing the labels. Lifecycle
 * flags decide when stats are reloaded and when a found launcher package sends the user to
 * ReportErr.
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
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import java.util.HashMap;

/**
 * This class represent the Create Army Activity.
 * 
 *
 */

public class CreateArmy extends RPGParentActivity implements View.OnClickListener {

	
	/**
	 * Timer labels for cash, energy, health and stamina, which updateTimeTexts fills from
	 * GameUtils.getTimerLabels indexes 0 to 3 in that order.
	 */
	private TextView cashTimeView, energyTimeView, healthTimeView, staminaTimeView;
	private ProgressBar levelProgress;
	private CheckBox termsCheckBox;
	private EditText armyNameInput;
	private EditText secretCodeInput;
	/**
	 * Set by validateInput to the text of the first failing rule, or left empty when all rules
	 * pass; showValidationError displays it.
	 */
	private String errorMessage;
	private ProgressDialog progressDialog;
	/**
	 * Outcome of the create request: sendCreateRequest resets it to empty, then stores the parsed
	 * server reply. onCreationResult treats exactly "success" as success and anything else,
	 * including empty, as failure.
	 */
	private String resultMessage;
	private WebView webView = null;
	
	/**
	 * Both handlers are built while the activity is constructed on the main thread, so runnables
	 * posted to them run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * paused is set in onPause and consumed in onResume; wasStopped is set by onStop and by the
	 * back key, and makes onRestart reload the stats.
	 */
	boolean paused = false,wasStopped=false,exitRequested=false;
	
	final Handler uiHandler=new Handler();
	/**
	 * Respect cost read from the "reqdRP" extra, and 0 when the extra or the bundle is missing. It
	 * is sent to the server and subtracted locally on success.
	 */
	private int requiredRespectPoints=0;
	/**
	 * Only one update thread is kept: startUpdates creates one only while this is null, and
	 * stopUpdates clears it after interrupting.
	 */
	private Thread updateThread=null;
	Runnable timerRunnable = new CreateArmyTimerRunnable(this);
	final Runnable resultRunnable = new CreateArmyResultRunnable(this);
	
	
	
	/**
	 * This method checks for special character in the input.
	 * 
	 * @param aString
	 * @return true if there is a invalid character false otherwise
	 */
	private boolean hasSpecialCharacters(String aString)
	{
	    // Any character outside ASCII digits, upper and lower case letters and space counts as
	    // special, so "Team 1" gives false and "Team-1" gives true at the '-'. An empty string
	    // gives false.
	    for(char c : aString.toCharArray())
	    {
	        if((c<'0'||c>'9')&&(c<'A'||c>'Z')&&c!=' '&&(c<'a'||c>'z')) return true;   
	    }
	    return false;
	}

	/**
	 * This method takes the user to main screen
	 */
	private void returnToStartGame() {
		
		// Also finishes the activity held in Globals.dashBoardScreen, so neither this screen nor
		// the dashboard stays beneath StartGame.
		startActivity(new Intent(CreateArmy.this,StartGame.class));
		finish();
		Globals.dashBoardScreen.finish();
		
	}
	
	/**
	 * This method takes the user to error report screen.
	 * @param packageName
	 */
	private void reportError(String packageName) {
		
		// Passes the found launcher package to ReportErr and closes this screen.
		Intent intent=new Intent(this,ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
		
	}
	
	/**
	 * This method binds the click listeners to UI components.
	 */
	private void bindClickListeners() {
		

		// The stat boxes and the buttons all route to onClick, which switches on the view id.
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		findViewById(R.id.btnViewArmy).setOnClickListener(this);
		findViewById(R.id.btnCreateArmy).setOnClickListener(this);
		findViewById(R.id.btnCancelArmy).setOnClickListener(this);
		
	}
	
	/**
	 * This method initializes and populates the user statistics.
	 */
	private void populateStats() {
		
		
		// Without a loaded player there is nothing to show, so the user is sent back to the start
		// screen.
		if (GameState.player==null){
	
			returnToStartGame();
		}
		else
		{			
			try
			{					
				if(GameState.player!=null)
				{				
					String currentCash = GameUtils.formatCurrency(GameState.player.getCash());
					TextView cash=(TextView)findViewById(R.id.txtCash);
					// Each view is null-checked, so a layout without one of these ids skips that
					// label instead of throwing.
					if(cash!=null) cash.setText(currentCash);
	
							
					TextView txtLevel = (TextView)findViewById(R.id.txtLevel);
					if(txtLevel!=null)	txtLevel.setText("0");
					
					
					TextView currentEnergy = (TextView)findViewById(R.id.txtCurrentEnergy);
					if(currentEnergy!=null) currentEnergy.setText(Integer.toString(GameState.player.getEnergy()));
					
					TextView maxEnergy=(TextView)findViewById(R.id.txtMaxEnergy);
					if(maxEnergy!=null) maxEnergy.setText("/" + Integer.toString(GameState.player.getMaxEnergy()));
					
					TextView currentStamina = (TextView)findViewById(R.id.txtCurrentStamina);
					if(currentStamina!=null) currentStamina.setText(Integer.toString(GameState.player.getStamina()));
					
					TextView maxStamina=(TextView)findViewById(R.id.txtMaxStamina);
					if(maxStamina!=null) maxStamina.setText("/" + Integer.toString(GameState.player.getMaxStamina()));
					
					
					TextView currentHealth = (TextView)findViewById(R.id.txtCurrentHealth);
					if(currentHealth!=null) currentHealth.setText(Integer.toString(GameState.player.getHealth()));
					
					TextView maxHealth=(TextView)findViewById(R.id.txtMaxHealth);
					if(maxHealth!=null) maxHealth.setText("/" + Integer.toString(GameState.player.getMaxHealth()));
					
					
					TextView gangSize =  (TextView)findViewById(R.id.txtGangSize);
					if(gangSize!=null) gangSize.setText(Integer.toString(GameState.player.getGangSize()));
					
					TextView gangName = (TextView)findViewById(R.id.txtGangName);
					if(gangName!=null) gangName.setText(GameState.player.getGangName());
					
					
					TextView level = (TextView)findViewById(R.id.txtLevel);
					if(level!=null) level.setText(Integer.toString(GameState.player.getLevel()));
				
					
					levelProgress = (ProgressBar) findViewById(R.id.levelProgress);
					if(levelProgress!=null)
					{
						// The bar's maximum is the experience needed for the next level and its
						// progress is the current experience: with 40 of 100 the bar is 40 percent
						// full and the label reads "(40/100)".
						levelProgress.setMax(GameState.player.getExpForNextLevel());
						levelProgress.setProgress(GameState.player.getExp());
						TextView expState = (TextView)findViewById(R.id.txtExpPoints);
						expState.setText("(" + GameState.player.getExp() + "/" + GameState.player.getExpForNextLevel() + ")" );
					}				
					
				
				}
		
			}
			catch(Exception ex){
				// A failure while filling the labels is printed and otherwise ignored, so labels
				// after the failing one keep their previous text.
				ex.printStackTrace();
			}
			
		}
		
			
	}
	
	

	/**
	 * This method sets the custom font for the labels and buttons.
	 */
	private void applyTypefaces()
	{
		
		((TextView)findViewById(R.id.txtCash)).setTypeface(Fonts.boldFont);
		((TextView)findViewById(R.id.txtCashTime)).setTypeface(Fonts.regularFont);
		((TextView)findViewById(R.id.labelExperience)).setTypeface(Fonts.regularFont);
		((TextView)findViewById(R.id.txtExpPoints)).setTypeface(Fonts.boldFont);
		((TextView)findViewById(R.id.labelLevel)).setTypeface(Fonts.regularFont);
		((TextView)findViewById(R.id.txtLevel)).setTypeface(Fonts.boldFont);
		((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(Fonts.boldFont);
		((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(Fonts.boldFont);		
		((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(Fonts.boldFont);		
		((TextView)findViewById(R.id.txtGangSize)).setTypeface(Fonts.boldFont);
		((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.boldFont);
		((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.boldFont);			
		((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.boldFont);	
		((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(Fonts.regularFont);
		((TextView)findViewById(R.id.txtHealthTime)).setTypeface(Fonts.regularFont);	
		((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.regularFont);
		((TextView)findViewById(R.id.labelGang)).setTypeface(Fonts.regularFont);	
		
	}
	
	
	/**
	 * This method is responsible for form validations and returns the outcome.
	 * 
	 * @return true if all the fields are valid, false otherwise
	 */
	private boolean validateInput()
	{
		// Rules run in order and only the first failing one sets errorMessage; isValid becomes
		// true only when every rule passes.
		boolean isValid=false;
		errorMessage="";
		
		// The name is trimmed before it is checked, while the secret code keeps its spaces so that
		// the length and space rules see them.
		String armyName=armyNameInput.getText().toString().trim();
		String secretCode=secretCodeInput.getText().toString();
		
		if(!termsCheckBox.isChecked())
		{
			errorMessage="Please accept Terms and Conditions before creating an League";
		}
		else if(armyName.equals(""))
		{
			errorMessage="Please enter League name";
		}
		else if(hasSpecialCharacters(armyName))
		{
			errorMessage=getString(R.string.msg_invalid_army_name_error);
		}
		else if(armyName.length()>20)
		{
			// Length is measured after trimming, so a 20-character name passes and a 21-character
			// name fails.
			errorMessage=getString(R.string.msg_name_larger);
		}
		else if(secretCode.trim().equals(""))
		{
			errorMessage="Please enter Secret Code";
		}
		else if(secretCode.length()!=4)
		{
			errorMessage="Secret code should be 4 characters";
		}
		else if(hasSpecialCharacters(secretCode))
		{
			errorMessage="special characters are not allowed";
		}
		else if(secretCode.contains(" "))
		{
			errorMessage="Space is not allowed in Secret code";
		}
		else
		{
			// Doubles each apostrophe and writes the result back into the field, which
			// sendCreateRequest reads again.
			secretCode=secretCode.replace("'", "''");
			secretCodeInput.setText(secretCode);			
			isValid=true;
		}
		
		return isValid;
	}


	/**
	 * This method sends create request to server.
	 */
	final void sendCreateRequest() 
	{
		// Cleared first, so a thrown exception or an empty reply leaves resultMessage empty, and
		// onCreationResult turns that into a generic failure message.
		resultMessage="";

		try 
		{
			HashMap<String, String> data = new HashMap<String, String>();
			// Request fields are the player's gang id, the trimmed name and code, and the respect
			// cost.
			data.put("gangId", String.valueOf(GameState.player.getGangId()));
			data.put("armyName", armyNameInput.getText().toString().trim());
			data.put("secretCode", secretCodeInput.getText().toString().trim());
			data.put("requiredRespectPoints", Integer.toString(requiredRespectPoints));
			
			String response = ServerApi.request("createArmy.aspx", data);

			// An empty reply is not parsed and leaves resultMessage empty.
			if(!response.equals(""))
			{
				resultMessage = ResponseParser.parseResponse(response);
			}
			
			
		} catch (Exception ex) 
		{
			 
		}
		
	}

	/**
	 * This method starts the create army request flow.
	 */
	private void startCreation() 
	{
		// The indeterminate dialog stays up until onCreationResult dismisses it.
		progressDialog = new ProgressDialog(CreateArmy.this);
		progressDialog.setMessage("Creating league...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// CreateArmyRefreshThread receives this activity and runs on its own thread, so the UI
		// thread stays free while the dialog shows.
		new CreateArmyRefreshThread(this).start();		
	}

	/**
	 * This method shows the terms and conditions
	 */
	private void showTerms() 
	{
		// Shows GameState.termsText, and TermsOkListener handles the Ok button.
		new AlertDialog.Builder(this)
			.setMessage(GameState.termsText)
			.setTitle("Create League Terms and Conditions")
			.setPositiveButton("Ok", new TermsOkListener(this))
			.show();
		
	}

	/**
	 * This method shows the error details to user.
	 */
	private void showValidationError() 
	{
		// A null listener means OK only closes the dialog.
		new AlertDialog.Builder(this)
			.setMessage(errorMessage)
			.setTitle(R.string.dialog_title)
			.setPositiveButton("OK", null)
			.show();
	}

	/**
	 * This method get the outcome of create request and takes the
	 * further action accordingly.
	 */
	final void onCreationResult() 
	{

		try
		{
			// Errors while dismissing are ignored so the result is still shown.
			if(progressDialog!=null) progressDialog.dismiss();
		}
		catch(Exception ex)
		{
			 
		}		
		
		
		// Only the exact text "success" counts; any other parsed message is shown to the user as
		// it is.
		if (!resultMessage.equals("success"))
		{
			if (resultMessage.equals("")) resultMessage = "Could not create League. Try again";
						
			AlertDialog.Builder builder = new AlertDialog.Builder(CreateArmy.this);	
			
			builder.setTitle(R.string.dialog_title)
					.setMessage(resultMessage)
				    .setPositiveButton("OK", null)
				    .show();		
		
			
		}
		else
		{
			// Respect is deducted locally by requiredRespectPoints, so a player with 50 respect
			// and a cost of 20 keeps 30.
			GameState.player.setRespect(GameState.player.getRespect() - requiredRespectPoints);
			AlertDialog.Builder builder = new AlertDialog.Builder(CreateArmy.this);
			// CreateArmyCancelListener handles OK on the success dialog.
			builder.setTitle(R.string.dialog_title)
	               .setMessage("You have successfully created '" + armyNameInput.getText().toString() + "' League")
	               .setPositiveButton("OK", new CreateArmyCancelListener(this))
	               .show();
			
		}

		
		
	}

	/**
	 * This method updates the time texts.
	 */
	final void updateTimeTexts() 
	{
		try
		{
		        	
			// If fewer than four labels come back or a view is missing, the exception is swallowed
			// and the labels already set keep their new text.
			String[] timerLabels = GameUtils.getTimerLabels();
			
			cashTimeView.setText(timerLabels[0]);
			energyTimeView.setText(timerLabels[1]);
			healthTimeView.setText(timerLabels[2]);
			staminaTimeView.setText(timerLabels[3]);				
			
		}
		catch(Exception ex)
		{
			 
		}

	}

	/**
	 * This method updates the user statistics.
	 */
	final void updateVitalStats() 
	{

		try
		{
		        	
			// Indexes 0, 1 and 2 are energy, health and stamina; failures are swallowed as in
			// updateTimeTexts.
			int[] allStats = GameUtils.getStatValues();
			((TextView)findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder().append(allStats[0]).toString());
			((TextView)findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder().append(allStats[1]).toString());
			((TextView)findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder().append(allStats[2]).toString());
		}
		catch(Exception ex)
		{
			 
		}
		
	}
	
	public void startUpdates()
	{
		// The null check keeps calls from both onCreate and onResume from starting a second
		// thread.
		if(updateThread==null){		
		updateThread=new Thread(new CreateArmyUpdateRunnable(this));
		updateThread.start();
		}
	}
	public void stopUpdates()
	{
		if(updateThread!=null)
		{
			// Interrupting only signals the thread; clearing the reference lets the next
			// startUpdates create a new one.
			updateThread.interrupt();
			updateThread=null;	
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		
		
		switch(v.getId())
		{
		
		// Energy, stamina, back and cancel only close this screen; the other boxes open their
		// screen first and then close this one.
		case R.id.EnergyBox:
			finish();
			break;
			
		case R.id.HealthBox:
			
			startActivity(new Intent(CreateArmy.this,Doctor.class));
			finish();
			
			break;
			
		case R.id.StaminaBox:
			finish();
		
			break;
			
		case R.id.txtCash:
			
			startActivity(new Intent(CreateArmy.this,Bank.class));
			finish();
			
			break;
			
		case R.id.GangBox:
			
			startActivity(new Intent(CreateArmy.this,Recruit.class));
			finish();
			
			break;
			
		case R.id.ExperienceBox:
			
			Intent i = new Intent(CreateArmy.this,GangInfoDialog.class);
			i.putExtra("gang", GameState.player);
			// Opens the gang info screen with the player as the "gang" extra and request code
			// 1901.
			startActivityForResult(i,1901);
			finish();			
			break;
			
		case R.id.btnBack:
			
			finish();
				
			break;
			
		case R.id.btnViewArmy:
			
			showTerms();
			break;
			
		// Invalid input shows errorMessage and sends nothing.
		case R.id.btnCreateArmy:
			
			// validate
			if(validateInput())	startCreation();			
			else showValidationError();
			break;
			
		case R.id.btnCancelArmy:
			
			finish();			
			break;
			
		}		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			
			// applyTypefaces casts each view without a null check, so a missing id throws into the
			// catch below, which finishes the screen.
			setContentView(LayoutFactory.getInstance().getCreateArmyLayout());
			
			applyTypefaces();
			
		
			cashTimeView = (TextView)findViewById(R.id.txtCashTime);
			energyTimeView = (TextView)findViewById(R.id.txtEnergyTime);
			healthTimeView = (TextView)findViewById(R.id.txtHealthTime);
			staminaTimeView = (TextView)findViewById(R.id.txtStaminaTime);
			
			termsCheckBox  = (CheckBox) findViewById(R.id.chkTerms);
			armyNameInput = (EditText) findViewById(R.id.edtArmyName);
			secretCodeInput = (EditText) findViewById(R.id.edtArmySecretCode);
			
			// A missing player returns to StartGame before updates start or listeners are bound.
			if (GameState.player == null){
				
				returnToStartGame();
				
			}
			else
			{
				
				// Updates start before the stats are filled; both run again from onResume after a
				// pause.
				startUpdates();
			
				populateStats();
				bindClickListeners();
				
				Bundle bundle = getIntent().getExtras(); 
				try
				{
				// getInt gives 0 for a missing key, and a missing bundle throws and is ignored,
				// which also leaves 0.
				requiredRespectPoints = bundle.getInt("reqdRP");
				}
				catch(Exception ex) {
				}
				
				
			}
		}
		catch (Exception ex) 
		{
			// Any setup failure is logged and closes the screen.
			Log.e(getString(R.string.tag_exception_oncreate),"ERROR IN CreateArmy: " + ex.toString());
			 
			finish();
		}

	}

	@Override
	protected void onDestroy() 
	{
		
		// Releases the views under the root before the activity is destroyed.
		UiUtils.recycleViewTree(findViewById(R.id.Root_CreateArmy));
		System.gc();
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back marks the screen as stopped and exiting, finishes it, and still passes the key on
		// to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			wasStopped=true;	
			exitRequested=true;
			finish();
		}			
		
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		
		super.onPause();
		paused=true;
		// Stopping the update thread here pairs with restarting it in onResume.
		stopUpdates();
	}

	@Override
	public void onRestart() {
		// Reloads the stats when the screen comes back after onStop or the back key.
		if(wasStopped)
		{
			populateStats();
			wasStopped=false;
		}
		super.onRestart();
	}

	@Override
	public void onResume() {
		
		// Only a resume that follows a pause runs the launcher check; the first resume skips it.
		if(paused)
		{			
			String packageName=UiUtils.findLauncherPackage(this);
			
			// When no launcher package is found, normal play resumes; any package sends the user
			// to ReportErr instead.
			if(packageName==null||packageName.equals(""))
			{
				startUpdates();	
				populateStats();				
				
			}
			else
			{
				reportError(packageName);	
				wasStopped=false;				
			}
			
			paused=false;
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
		// Makes the next onRestart reload the stats.
		wasStopped=true;
	}

}
