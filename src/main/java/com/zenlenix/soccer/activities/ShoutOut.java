/*
 * Shows a paged list of shout-out messages under the player's stats header, and opens follow-up
 * screens from taps on messages and header boxes. onCreate starts a background request, and its
 * parsed list is handed back through handler to updateMessageList on the UI thread. Refreshes and
 * bounty lookups follow the same pattern of a worker thread followed by a post, and they share the
 * single progressDialog field. A separate refresh thread posts timer and vital updates once a
 * second through timerHandler; onPause stops it and onResume restarts it. The paused and stopped
 * flags, set by the lifecycle callbacks, decide whether onResume and onRestart reload the stats.
 */
package com.zenlenix.soccer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.ArmyMember;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.adapters.ShoutOutList;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class ShoutOut extends RPGParentActivity implements View.OnClickListener {

	//Components
	private TextView cashTimeView;
	private TextView energyTimeView;
	private TextView healthTimeView;
	private TextView staminaTimeView;
	private ProgressBar levelProgressBar;
	
	// Task related vars
	private ProgressDialog progressDialog;
	/**
	 * A successful parse replaces this with a new list. It stays null until the first success, and
	 * updateMessageList reports null as a load failure.
	 */
	private List<ArmyMember> shoutOutMessages;
	private Timer timer;
	private String textBuffer[];
	/**
	 * Sent as pageNumber with each message request. Only the view with id 2003 increments it, and
	 * nothing resets it.
	 */
	private int pageNumber = 0;
	/**
	 * Set from the tapped message's ArmyMember before loadBountyAmount runs; startFight forwards
	 * it together with targetName and bountyAmount.
	 */
	private long targetId;
	private double bountyAmount = 0;
	private String targetName = "";
	
	/**
	 * Set by onPause and consumed by onResume, so the first onResume after onCreate does not
	 * repeat the setup onCreate already did.
	 */
	boolean paused = false;
	/**
	 * Set by onStop and by the back key; onRestart reloads the stats once when it is true and then
	 * clears it.
	 */
	boolean stopped = false;
	boolean finished = false;
	private Thread refreshThread = null;
	
	/**
	 * Both handlers are created on the thread that constructs the activity, so the runnables
	 * posted to them run on the UI thread; background threads use them to hand results to the
	 * views.
	 */
	final Handler handler = new Handler();
	final Handler timerHandler = new Handler();
	
	// shows the messages after the first load
	final Runnable showMessagesTask = new Runnable() {
		public void run() {
			// true lets an empty first page show the no-shout-outs text.
			updateMessageList(true);
		}
	};
	
	// shows the messages after a refresh
	final Runnable showRefreshedMessagesTask = new Runnable() {
		public void run() {
			// false keeps an empty refreshed page from showing the no-shout-outs text and makes
			// the list redraw.
			updateMessageList(false);
		}
	};
	
	// opens the fight screen once the bounty amount is loaded
	final Runnable startFightTask = new Runnable() {
		public void run() {
			startFight();
		}
	};
	
	/**
	 * Load clickable shout-out messages
	 */
	private void loadMessages(boolean isFirstTime) {
		// Stays empty when the request throws, which skips parsing and leaves shoutOutMessages as
		// it was.
		String rawData = "";
		
		//build the request
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", String.valueOf(GameState.player.getGangId()));
			params.put("imeiNumber", String.valueOf(Globals.appName));
			params.put("pageNumber", String.valueOf(pageNumber));
					
			//send the request
			rawData = ServerApi.request("getShoutOutMessages.aspx", params);
		}
		catch (ServerException e) {
		}
		
		//parse the raw data
		try {
			if (!rawData.equals("")) {
				List<ArmyMember> tempShoutOutMessages = new ArrayList<ArmyMember>();
				// The empty list created above is discarded; the parser's result, which may be
				// null, replaces it.
				tempShoutOutMessages = ResponseParser.parseMessages(rawData,
						isFirstTime);
				// A null parse result keeps the previous list, so a failed refresh still shows the
				// old messages.
				if (tempShoutOutMessages != null) {
					shoutOutMessages = new ArrayList<ArmyMember>();
					for (int i = 0; i < tempShoutOutMessages.size(); i++) {
						shoutOutMessages.add(tempShoutOutMessages.get(i));
					}
				}
				tempShoutOutMessages = null;
			}
		} catch (ServerException e) {
			// we do not throw an exception
		}
	}

	/**
	 * Report an error to the developers
	 */
	private void reportError(String errPackage) {
		// Hands the package name found by UiUtils.findLauncherPackage to ReportErr and closes this
		// screen.
		Intent in = new Intent(ShoutOut.this, ReportErr.class);
		in.putExtra("packageName", errPackage);
		startActivity(in);
		finish();
	}
	
	/**
	 * Display shout-out messages to the user
	 */
	private void updateMessageList(boolean canShowMsg) {
		//hide the progress dialog before looping through the messages
		try {
			// Failures to dismiss are swallowed so that the list still updates.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
		}
		catch (Exception e) {
			//who cares if it fails to close
		}

		//update gang stats
		updateHeader();
		
		//load no messages text or not loaded text
		String msg = "";
		// There are three outcomes: a null list shows the load-failure text, an empty list on the
		// first load shows the no-shout-outs text, and anything else rebuilds the list view. For
		// example, a refresh that returns zero messages with canShowMsg false builds an empty
		// ShoutOutList and shows no text.
		if (shoutOutMessages == null) msg = getString(R.string.msg_load_shoutout_failed);
		else if (shoutOutMessages.size() == 0 && canShowMsg) msg = getString(R.string.txt_no_shoutout);
		else {
			try {
				// The container is cleared before the new ShoutOutList is added, so repeated
				// refreshes never stack lists.
				ShoutOutList adapter = new ShoutOutList(this, shoutOutMessages);
				((LinearLayout)findViewById(R.id.Msg_List)).removeAllViews();
				((LinearLayout)findViewById(R.id.Msg_List)).addView(adapter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				
				// After a refresh the container is invalidated here so that the replaced content
				// is redrawn.
				if(!canShowMsg){
					findViewById(R.id.Msg_List).postInvalidate();
					findViewById(R.id.Msg_List).refreshDrawableState();
				}				
			} catch (Resources.NotFoundException e) {
				// A missing resource while building the list sends the user back to the start
				// screen instead of leaving a partial list.
				restartGame();
				return;
			}
		}
		
		
		//check if we have a message to display
		if (!msg.equals("")) {
			((TextView)findViewById(R.id.txt_MessageResult)).setText(msg);
			// The text is only made visible here; the refresh button hides it again before the
			// next load.
			findViewById(R.id.txt_MessageResult).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Go back to the start screen and close the dashboard
	 */
	private void restartGame() {
		// Opens the start screen, closes this one, then closes the dashboard registered in
		// Globals. Any exception from that last finish, including a null reference, is ignored.
		startActivity(new Intent(this, StartGame.class));
		finish();
		
		try {
			Globals.dashBoardScreen.finish();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Apply the fonts and the level progress drawable to the header
	 */
	private void applyTypefaces() {
		((TextView)findViewById(R.id.txtCash)).setTypeface(Fonts.bold);
		((TextView)findViewById(R.id.txtCashTime)).setTypeface(Fonts.regular);
		((TextView)findViewById(R.id.labelExperience)).setTypeface(Fonts.regular);
		((TextView)findViewById(R.id.labelLevel)).setTypeface(Fonts.regular);
		((TextView)findViewById(R.id.txtLevel)).setTypeface(Fonts.bold);
		
		((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(Fonts.bold);
		((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(Fonts.bold);
		((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(Fonts.bold);
		((TextView)findViewById(R.id.txtGangSize)).setTypeface(Fonts.bold);

		((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.bold);
		((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.bold);
		((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.bold);
				
		((TextView)findViewById(R.id.labelShoutOut)).setTypeface(Fonts.bold);
		
		((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(Fonts.regular);
		((TextView)findViewById(R.id.txtHealthTime)).setTypeface(Fonts.regular);
		((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.regular);
		
		((TextView)findViewById(R.id.labelGang)).setTypeface(Fonts.regular);
		
		((ProgressBar)findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
		((TextView)findViewById(R.id.txtExpPoints)).setTypeface(Fonts.bold);		
	}
	
	/**
	 * Display the user's current stats or if we have no gangster loaded forwards to the start screen
	 */
	private void updateStats() {						
		// Any exception while filling the header shows a load-failure dialog rather than closing
		// the screen.
		try {			
			if (GameState.player == null) {
				//we do not have a gangster loaded
				restartGame();
			}
			else {
				//update gangster individual stats
				String cashValue = GameUtils.formatCurrency(GameState.player.getCash());		
				
				((TextView)findViewById(R.id.txtCash)).setText(cashValue);
 				((TextView)findViewById(R.id.txtLevel)).setText("0");
 				((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(GameState.player.getEnergy()));
 				((TextView)findViewById(R.id.txtMaxEnergy)).setText("/" + GameState.player.getMaxEnergy());
 				((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(GameState.player.getHealth()));
 				((TextView)findViewById(R.id.txtMaxHealth)).setText("/" + GameState.player.getMaxHealth());
 				((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(GameState.player.getStamina()));
 				((TextView)findViewById(R.id.txtMaxStamina)).setText("/" + GameState.player.getMaxStamina());
 				((TextView)findViewById(R.id.txtGangSize)).setText(String.valueOf(GameState.player.getGangSize()));		
 				((TextView)findViewById(R.id.txtLevel)).setText(String.valueOf(GameState.player.getLevel())); 				
 				
 				// Experience appears both as the bar, with getExpMax as its maximum, and as text.
 				// For example, exp 40 of 100 fills the bar to 40 percent and reads (40/100).
 				levelProgressBar = (ProgressBar) findViewById(R.id.levelProgress);
 				levelProgressBar.setMax(GameState.player.getExpMax()); 				
 				levelProgressBar.setProgress(GameState.player.getExp());
 			    				
 				((TextView)findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExp() + "/" + GameState.player.getExpMax() + ")");
			}
		}
		catch (Exception e) {
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
		}
	}
	
	/**
	 * Updates the countdown timers
	 */
	final void updateTimeLabels() {
		// Called once a second from the refresh thread through timerHandler. Exceptions are
		// swallowed so that one bad tick never stops later updates.
		try {
			String[] texts = GameUtils.getTimerLabels();

			// The labels are read by position: indexes 0 to 3 are cash, energy, health and
			// stamina.
			cashTimeView.setText(texts[0]);
			energyTimeView.setText(texts[1]);
			healthTimeView.setText(texts[2]);
			staminaTimeView.setText(texts[3]);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Update the current energy, health and stamina values
	 */
	final void updateVitals() {
		try {
			// Indexes 0 to 2 map to energy, health and stamina; the maximum values are not touched
			// here.
			int[] values = GameUtils.getStatValues();
			((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(values[0]));
			((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(values[1]));
			((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(values[2]));
		}
		catch (Exception e) {}
	}
	
	/**
	 * Update gang statistics from the existing state of the application
	 */
	private void updateHeader() {
		//update basic gang stats
		String cashValue = GameUtils.formatCurrency(GameState.player.getCash());		
		
		((TextView)findViewById(R.id.txtCash)).setText(cashValue);
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(GameState.player.getEnergy()));
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(GameState.player.getHealth()));
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(GameState.player.getStamina()));
	}
	
	/**
	 * Refresh the messages
	 */
	private void startRefresh() {
		// Reuses the existing progressDialog, which onCreate or loadBountyAmount must already have
		// created.
		progressDialog.setMessage(getString(R.string.msg_refresh_hitlist));
		progressDialog.show();
		
		//send request to the server
		new Thread() {
			@Override
			public void run() {
				// Runs on a worker thread and passes isFirstTime false through to
				// ResponseParser.parseMessages.
				loadMessages(false);
				
				// Posted even when the request failed, so the dialog is dismissed and the list is
				// redrawn from whatever shoutOutMessages holds.
				handler.post(showRefreshedMessagesTask);
			}
		}.start();
	}
	
	private void loadBountyAmount(){
		// Replaces the shared progressDialog field; later refreshes reuse this instance.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.txt_loading_bountyamount)+"...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread. startFight is posted afterwards whether or not the
				// lookup succeeded, so a failed lookup opens the fight with a bountyAmount of 0.
				fetchBountyAmount();
				
				handler.post(startFightTask);
			}
		}.start();
	}
	
	final void fetchBountyAmount() {
		String rawData = "";		
		
		//Build the request
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// Asks for the bounty on the tapped target, not on the player.
			params.put("gangId", String.valueOf(targetId));
				
			//send the request
			rawData = ServerApi.request("getBountyAmount.aspx", params);
		}
		catch (ServerException e) {
		}
		
		//parse the raw data
		try {
			// On a failed request or parse, bountyAmount stays 0.
			bountyAmount = 0;
			if (!rawData.equals("")) {
				bountyAmount = ResponseParser.parseBountyAmount(rawData);
			}
		}
		catch (ServerException e) {
			//we do not throw an exception
		}
	}
	
	final void startFight() {
		//dismiss the progress dialog
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		catch (Exception e) {}
		Intent in = new Intent(this, FightActions.class);
		// The fight screen receives the target id, its name, a byte action code and the bounty
		// that fetchBountyAmount looked up.
		in.putExtra("targetId", targetId);
		in.putExtra("targetName", targetName);
		in.putExtra("action", (byte) 1);
		in.putExtra("bountyAmount",bountyAmount);
		// Request code 2001 is matched in onActivityResult to clear Globals.fightActionsOpen.
		startActivityForResult(in, 2001);
	}
	
	public void startRefreshThread() {
		// start the background thread only if it is not already running
		if (refreshThread == null) {
			// A non-null refreshThread marks a running ticker, so this check keeps onCreate and
			// onResume from starting a second one.
			refreshThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// keep the timers and stats up to date until interrupted
					try {
						// An interrupt that arrives during sleep throws InterruptedException and
						// ends the loop; an interrupt between ticks is caught by this check
						// instead.
						while (!Thread.currentThread().isInterrupted()) {
							timerHandler.post(new Runnable() {
								public void run() {
									updateTimeLabels();
									updateVitals();
								}
							});
							// One tick per second; each tick posts a UI update rather than
							// touching views from this thread.
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
					}
				}
			});
			refreshThread.start();
		}
	}

	public void stopRefreshThread() {
		if (refreshThread != null) {
			// The field is cleared after interrupting so the next startRefreshThread creates a new
			// thread, since a finished Thread cannot be started again.
			refreshThread.interrupt();
			refreshThread = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2001){
			Globals.fightActionsOpen = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The parent activity's onClick sees every click first; the branches below handle this
		// screen's own views.
		super.onClick(v);
		if (v.getId() == R.id.btnBack) finish();
		else if (v.getId() == R.id.btnShout) {
			UiUtils.logScreen(TrackingEvents.shoutOutShout);
			startActivityForResult(new Intent(this, PostShoutOut.class), 2005);
		}
		else if (v.getId() == R.id.btnRefresh) {
			UiUtils.logScreen(TrackingEvents.shoutOutRefresh);
			findViewById(R.id.txt_MessageResult).setVisibility(View.GONE);
			
			// A refresh starts only when no dialog is showing, so repeated taps do not launch
			// overlapping requests.
			if (!progressDialog.isShowing()) {
				startRefresh();
			}
		}
		else if (v.getId() == 2003) {
			// Moves to the next page before refreshing; loadMessages reads the new pageNumber on
			// the worker thread.
			pageNumber++;
			startRefresh();
		}
		else if(v.getId() == 1950) {
			try{
				// Views with id 1950 carry the ArmyMember they display in their tag. A missing or
				// different tag throws, and the exception is only printed.
				ArmyMember person = (ArmyMember)v.getTag();
				targetId = person.getId();
				targetName=person.getName();
				// Tapping one's own message does nothing; any other target starts the bounty
				// lookup.
				if(targetId != GameState.player.getGangId())					
					loadBountyAmount();
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}
		else if (v.getId() == 6060) {
			try {
				UiUtils.logScreen(TrackingEvents.shoutOutAdminMessageClick);
				// Views with id 6060 carry a gang id as their tag text. A tag that does not parse
				// as a long is silently ignored.
				String tag = v.getTag().toString();
				long member = Long.parseLong(tag);
				
				//show the post message page
				if (member != GameState.player.getGangId()) {
					// Opens the post-message screen for that member; the player's own id is
					// skipped by the check above.
					Intent in = new Intent(ShoutOut.this, PostMessage.class);
					in.putExtra("GANGMEMBER_ID", member);
					startActivityForResult(in, 2004);
				}
			}
			catch (Exception e) {}
		}
		else if (v.getId() == R.id.txtCash) {
			// Each header box opens its related screen and closes this one.
			startActivity(new Intent(this, Bank.class));
			finish();
		}
		else if (v.getId() == R.id.EnergyBox) {
			startActivity(new Intent(this, GodfatherNew.class));
			finish();
		}
		else if (v.getId() == R.id.StaminaBox) {
			startActivity(new Intent(this, GodfatherNew.class));
			finish();
		}
		else if (v.getId() == R.id.HealthBox) {
			startActivity(new Intent(this, Doctor.class));
			finish();       
		}
		else if (v.getId() == R.id.GangBox) {
			startActivity(new Intent(this, Recruit.class));
			finish();
		}
		else if (v.getId() == R.id.ExperienceBox) {			
			// Passes the whole player object as the gang extra.
			Intent in = new Intent(this, GangInfoDialog.class);
	        in.putExtra("gang", GameState.player);
	        startActivityForResult(in,  1901);

	        finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The layout comes from LayoutFactory and is set before super.onCreate runs.
			setContentView(LayoutFactory.getInstance().getShoutoutLayout());
			super.onCreate(savedInstanceState);
			
			try {
				((RelativeLayout)findViewById(R.id.BG_Screen_ShoutOut)).setLayoutParams(UiUtils.getScreenLayoutParams(ShoutOut.this));
			}
			catch (Exception e) {
				// If the screen layout params cannot be applied, the activity is finished, but the
				// rest of onCreate still runs.
				finish();
			}
			applyTypefaces();					
			//set on click listeners
			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.btnShout).setOnClickListener(this);
			findViewById(R.id.btnRefresh).setOnClickListener(this);
			findViewById(R.id.txtCash).setOnClickListener(this);
			findViewById(R.id.EnergyBox).setOnClickListener(this);
			findViewById(R.id.StaminaBox).setOnClickListener(this);
			findViewById(R.id.HealthBox).setOnClickListener(this);
			findViewById(R.id.GangBox).setOnClickListener(this);
			findViewById(R.id.ExperienceBox).setOnClickListener(this);
			//get object pointers
			cashTimeView = (TextView)findViewById(R.id.txtCashTime);
			energyTimeView = (TextView)findViewById(R.id.txtEnergyTime);
			healthTimeView = (TextView)findViewById(R.id.txtHealthTime);
			staminaTimeView = (TextView)findViewById(R.id.txtStaminaTime);
			
			textBuffer =  new String [2];
			
			//register this screen globally
			Globals.shoutOutScreen = this;
			
			//make sure the player has loaded, else forward to the start screen
			if (GameState.player == null) {			
				// Without a loaded player, nothing else is started and the user is sent back to
				// the start screen.
				restartGame();
			}
			else {
				// The once-a-second ticker starts before the first stats fill and message load.
				startRefreshThread();
				
				//display basic gang stats
				updateStats();
				
				//load shoutout messages
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.msg_load_shoutout) + "...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				
				// The first page is fetched off the UI thread; showMessagesTask then dismisses the
				// dialog and fills the list.
				new Thread() {
					public void run() {
						loadMessages(true);
						
						//update the message list in the UI thread
						handler.post(showMessagesTask);
					}
				}.start();
			}
		}
		catch (Exception e) {
			// Any failure during setup is logged under the oncreate tag and reported with the
			// load-failure dialog.
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN ShoutOut: " + e.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_shoutout_failed));
		}
    }
	
	@Override
	public void onDestroy() {
		// Clears the global registration made in onCreate before the view tree is recycled.
		Globals.shoutOutScreen = null;
		UiUtils.recycleViewTree(findViewById(R.id.Root_ShoutOut));
		
		//ask the gc to clean up
		System.gc();
		
		//call super
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		//back key pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// timer is cancelled inside a try, so a null timer is tolerated.
				timer.cancel();
			} catch (Exception e) {}
			timer = null;
			stopped = true;
			finished = true;
			finish();
		}
		// The key still reaches the superclass after finish has been requested.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		// Stops the ticker so that no timer updates are posted while the screen is in the
		// background.
		stopRefreshThread();
		paused = true;
		super.onPause();
	}
	
	@Override
	public void onRestart() {
		//refresh the stats after being stopped
		if (stopped) {
			// Reloads the stats once after a stop, then clears the flag so that later restarts
			// need a new onStop.
			updateStats();
			
			stopped = false;
		}
		
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		if (paused) {
			//check if loading the application failed or not
			String packageName = UiUtils.findLauncherPackage(this);			
			// A non-empty launcher package is routed to reportError, which also closes this
			// screen. Otherwise the ticker and stats are restored.
			if (packageName != null && !packageName.equals("")) {
				//there was a problem loading the app
				reportError(packageName);
				stopped = false;
			}
			else {
				startRefreshThread();
				
				//display basic gang stats		
				updateStats();				
			}			
			
			//clear the flag
			paused = false;
		}		
		
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Read by onRestart to decide whether the stats need reloading.
		stopped = true;
		super.onStop();
	}
}
