/*
 * Shows the player's cash, level, experience and stat header, takes a new friend code, checks it
 * and hands it back to the caller. OK returns the checked code with action 1 and Cancel returns
 * with action 2, both through setResult with RESULT_OK before finishing. While the screen lives, a
 * worker thread posts updateTask through updateHandler once a second to refresh the timer labels
 * and current stats; onDestroy nulls worker, which ends that loop, and removes pending posts. Taps
 * on the header boxes open other screens and close this one.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.UiUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Dialog that lets the user enter a new friend code for the gang.
 */

public class GangFriendCodeDialog extends RPGParentActivity implements OnClickListener {

	/**
	 * Looked up once in onCreate and written by updateTimeLabels on each tick.
	 */
	private TextView cashTimeView;
	private TextView energyTimeView;
	private TextView healthTimeView;
	private TextView staminaTimeView;
	private TextView oldFCodeView;
	
	private ProgressBar levelProgress;
	private EditText newFriendCodeInput;
	
	/**
	 * Read from the "oldFriendCode" intent extra and only displayed.
	 */
	private String oldFriendCode;
	/**
	 * Set from the input on each OK tap and rewritten by validateFriendCode; Cancel returns its
	 * current value, which is null if OK was never tapped.
	 */
	private String newFriendCode;
	
	/**
	 * volatile because the worker thread polls it as its loop condition while the UI thread sets
	 * it to null in onDestroy.
	 */
	private volatile Thread worker =null;
	
	 
	 final Handler updateHandler=new Handler();
	 //update the screen information
	 final Runnable updateTask =new Runnable(){
		
		public void run() {

			updateTimeLabels();
			refreshVitals();
			
			}
		};			
    
    ///SHOW DEFAULT INFORMATION
    final void updateTimeLabels(){
    	try{   	
			
    		// Indexes 0 to 3 of the timer labels go to cash, energy, health and stamina; any
    		// exception, such as a shorter array, is ignored and the labels keep their text.
    		String[] offerText=GameUtils.getTimerLabels();
    		cashTimeView.setText(offerText[0]);	
    		energyTimeView.setText(offerText[1]);
    		healthTimeView.setText(offerText[2]);
    		staminaTimeView.setText(offerText[3]);
    		
    	}catch(Exception e){}

    }
    
    //SHOW UPDATEABLE INFORMATION
  	final void refreshVitals() {
  		
  		try
		{
  			
  			// Indexes 0 to 2 are current energy, health and stamina; the maximums are set only
  			// once, in loadGangInfo.
  			int[] values=GameUtils.getStatValues();
  			
  			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(values[0] + "");
  			((TextView) findViewById(R.id.txtCurrentHealth)).setText(values[1] + "");
  			((TextView) findViewById(R.id.txtCurrentStamina)).setText(values[2] + "");
		
		}catch(Exception e){}
  	
  	}
  	
	 private void applyTypefaces(){
		
	    ((TextView)findViewById(R.id.txtCash)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.labelExperience)).setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Fonts.boldFont);			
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
		((TextView)findViewById(R.id.labelRecruit)).setTypeface(Fonts.boldFont);	
					    	
		((TextView)findViewById(R.id.labelGang)).setTypeface(Fonts.regularFont);	
	        
	    // Each of the three stat boxes is a quarter of the screen width and 38 dip high.
	    findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth/4, UiUtils.dipToPx(38, this)));
	        
	    findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth/4, UiUtils.dipToPx(38, this)));
	        
	    findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth/4, UiUtils.dipToPx(38, this)));
	        
	    // The gang box takes the rest so the four widths add up to the screen width: with 481 px
	    // the others get 120 each and this one 481 - 360 = 121.
	    findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth-(ScreenSize.screenWidth/4)*3, UiUtils.dipToPx(38, this)));

}
	 
	 //---validate the new friend code---
 	private boolean validateFriendCode()
 	{	
		//perform initial validation
		String err="";
		// Checks run in order and the first failure sets err, so "ab c" reports the space rather
		// than its length. A code passes only with 5 or 6 characters, none of space, <, >, & or
		// double quote, differing from the player's current code and containing a letter from g to
		// z in either case.
		if (newFriendCode.equals("")) err=getString(R.string.msg_enter_name);
		else if (newFriendCode.equals(GameState.player.getFriendCode())) err=getString(R.string.name_already_exits);
		else if (newFriendCode.contains(" ")) err=getString(R.string.msg_fcode_error);
		else if(newFriendCode.contains("<"))  err=getString(R.string.msg_fcode_error);
		else if(newFriendCode.contains(">"))  err=getString(R.string.msg_fcode_error);
		else if(newFriendCode.contains("&"))  err=getString(R.string.msg_fcode_error);
		else if(newFriendCode.contains("\"")) err=getString(R.string.msg_fcode_error);
		else if(newFriendCode.length()>6)	  err=getString(R.string.msg_fcode_larger);
		else if(newFriendCode.length()<5)	  err=getString(R.string.msg_fcode_smaller);
		else if(!hasLetter()){ err=getString(R.string.msg_fcode_contains_chercter_greater_than_f); }
		
		//replace quote
		newFriendCode=newFriendCode.replace("'", "''");
						
		// The quote doubling above runs whether or not the code is valid, so the value put in the
		// result intent has each ' written as ''.
		boolean valid=true;
		// Any error is shown in an alert and the method returns false, leaving the screen open for
		// another try.
		if(!err.equals(""))
		{
			Builder builder = new AlertDialog.Builder(this); 
		    builder.setTitle(getString(R.string.dialog_title));
		    builder.setMessage(err);	    
		    builder.setPositiveButton(getString(R.string.txt_ok), null);
		    AlertDialog alert = builder.create(); alert.show();			
		    
		    valid=false;
		}
		    
		return valid;
	}
 	
 	private boolean hasLetter(){
	    boolean hasLetter=false;
		//check if it contains a letter beyond 'f', i.e. a character that is not a hex digit
		String characters="GHIJKLMNOPQRSTUVWXYZghijklmnopqrstuvwxyz";
			
		// Stops at the first character found: "abg123" matches g and passes, while "abc123" and
		// "A1B2C3" match none and fail.
		for(int i=0;i<characters.length();i++){
			
			String current=String.valueOf(characters.charAt(i));
			
			if(newFriendCode.contains(current))
			{
				hasLetter=true;
				break;
			}
		}
		return hasLetter;
	}	 
 	
  //Return to start game
  	private void returnToStart(){
  		
  		//close activity
  		Intent nextRoute=new Intent(this,StartGame.class);	
  		// The start screen is opened and this activity finished before the dashboard is finished;
  		// if Globals.dashBoardScreen is null or finishing throws, the error is ignored.
  		startActivity(nextRoute);
  		finish();					
  					
  		try{
  			//finish parent activities.
  			Globals.dashBoardScreen.finish();
  	
  		}catch(Exception e){}
  		
  	}
  	
  	//LOAd SCREEN DATA
	private void loadGangInfo()	{
		// Without a player the screen goes back to the start instead of filling the header.
		if(GameState.player==null){ returnToStart();}
		else{
			try{	
					String cashText=GameUtils.formatCurrency(GameState.player.getCash());
					((TextView) findViewById(R.id.txtCash)).setText(cashText);
					((TextView) findViewById(R.id.txtLevel)).setText("0");
				
					((TextView) findViewById(R.id.txtCurrentEnergy)).setText(GameState.player.getEnergy() + "");
					((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + GameState.player.getMaxEnergy());
					((TextView) findViewById(R.id.txtCurrentHealth)).setText(GameState.player.getHealth() + "");
					((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + GameState.player.getMaxHealth());
					((TextView) findViewById(R.id.txtCurrentStamina)).setText(GameState.player.getStamina()+ "");
					((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + GameState.player.getMaxStamina());
					((TextView) findViewById(R.id.txtGangSize)).setText(GameState.player.getGangSize() + "");
					
					//load exp
					((TextView) findViewById(R.id.txtLevel)).setText(GameState.player.getLevel() + "");
					// The bar's maximum is the experience needed for the next level and its
					// progress the current experience, matching the "(exp/needed)" text below.
					levelProgress = (ProgressBar) findViewById(R.id.levelProgress);
					levelProgress.setMax(GameState.player.getLevelUpExperience());
					levelProgress.setProgress(GameState.player.getExperience());
					((TextView) findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExperience() + "/" + GameState.player.getLevelUpExperience() + ")");
								
					}catch(Exception e){
						// Any failure while filling the header shows a message dialog; fields
						// already set keep their values.
						UiUtils.showMessageDialog(this, getString(R.string.msg_load_godfather_offers_failed)); 
					}
			}

	}
	
	//TIMER UPDATE FOR SCREEN DATA (E/M/A)
	public void startUpdates(){
		
		// Only one updater is started: a second call while worker is set does nothing.
		if(worker==null){
		worker = new Thread(new Runnable() {
			   public void run() {
				   // The loop ends once onDestroy sets worker to null; interrupt only cuts the
				   // current sleep short, and the InterruptedException is ignored so the loop
				   // condition is checked again.
				   while (worker!=null) {
		      			updateHandler.post(updateTask);
		      			try {
		      				Thread.sleep(1000);
		      			} catch(InterruptedException e) {}
		      		}
		      	}
		      });
			worker.start();
		}				
	}  
	
	public void onClick(View v) {
		
        Intent data; 
		//check selection
		switch (v.getId())
		{    
		//go home
		case R.id.btnBack:{
			this.finish();
			break;
		}
		case R.id.btnOk:{
			// The code is read at tap time and only returned when validation passes.
			newFriendCode=((EditText)findViewById(R.id.newFriendCode)).getText().toString();
			if(validateFriendCode()){
				data= new Intent();
		        data.putExtra("newFCode", newFriendCode);
		        // action 1 marks a confirmed code and action 2 a cancel; both use RESULT_OK, so
		        // only this extra tells them apart.
		        data.putExtra("action", 1);
		        setResult(RESULT_OK, data);
		        finish();
			}
			break;
		}
		case R.id.btnCancel:{
			data= new Intent();
	        data.putExtra("newFCode", newFriendCode);
	        data.putExtra("action",2);
	        setResult(RESULT_OK, data);
		    finish();
			break;
		}
	    case R.id.txtCash:{			    
			startActivity(new Intent(GangFriendCodeDialog.this, Bank.class));
			this.finish();
		    break;
	    }
	    // The player object is passed to GangInfoDialog with request code 1901, and this screen
	    // finishes right after starting it.
	    case R.id.ExperienceBox:{
			Intent details = new Intent(GangFriendCodeDialog.this, GangInfoDialog.class);
			details.putExtra("gang",GameState.player);
			startActivityForResult(details,1901);
			this.finish();
		break;
		}
	    case R.id.EnergyBox:{
		   this.finish();
		break;
		}
	    case R.id.HealthBox:{
			startActivity(new Intent(GangFriendCodeDialog.this, Doctor.class));
			this.finish();
		break;
		}
		case R.id.StaminaBox:{
			this.finish();
			break;
		}
		case R.id.GangBox:{
			startActivity(new Intent(GangFriendCodeDialog.this, Recruit.class));
			this.finish();
			break;
	    }		
   }   
 }

	/**
	 * Override method to be called on activity start
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.i("dalvikvm", "FriendCodeDialog.java");
		System.gc();
		
		
		try{
		super.onCreate(savedInstanceState);
    	this.setContentView(LayoutFactory.getInstance().getGangFriendCodeDialogLayout());
    	
    	applyTypefaces();
		  findViewById(R.id.btnBack).setOnClickListener(this);
		  findViewById(R.id.btnOk).setOnClickListener(this);
		  findViewById(R.id.btnCancel).setOnClickListener(this);
		  findViewById(R.id.txtCash).setOnClickListener(this);
		  findViewById(R.id.EnergyBox).setOnClickListener(this);
	      findViewById(R.id.StaminaBox).setOnClickListener(this);
		  findViewById(R.id.HealthBox).setOnClickListener(this);
		  findViewById(R.id.GangBox).setOnClickListener(this);
		  findViewById(R.id.ExperienceBox).setOnClickListener(this);
			
	      cashTimeView=(TextView)findViewById(R.id.txtCashTime);
	      energyTimeView=(TextView) findViewById(R.id.txtEnergyTime);
	      healthTimeView=(TextView)findViewById(R.id.txtHealthTime);
	      staminaTimeView=(TextView)findViewById(R.id.txtStaminaTime); 	 
		  
	      startUpdates();
	      loadGangInfo();
	      
	      // If the intent has no extras, getString throws, and the catch below logs it and shows
	      // the failure dialog instead of closing.
	      Bundle extras = getIntent().getExtras();
	      oldFriendCode = extras.getString("oldFriendCode");
	    
	      oldFCodeView = (TextView) findViewById(R.id.oldFCode);
	      oldFCodeView.setText(oldFriendCode);

	      newFriendCodeInput = (EditText) findViewById(R.id.newFriendCode);
	      
	}catch(Exception e){
		Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN GangNameDialog: " +e.toString());
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
	}	
     }

    @Override
    protected void onDestroy() {
    
    	// worker is copied before being nulled so the old thread can still be interrupted, and
    	// nulling it is what ends its loop. Removing pending updateTask posts keeps updates from
    	// touching recycled views.
    	Thread oldWorker = worker;
    	worker = null;
    	if (oldWorker != null) oldWorker.interrupt();
    	updateHandler.removeCallbacks(updateTask);
    	UiUtils.recycleViewTree(findViewById(R.id.Root_FriendCode));
        System.gc();     
    	super.onDestroy( );

    }

}
