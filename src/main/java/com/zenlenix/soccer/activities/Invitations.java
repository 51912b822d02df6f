/*
 * Runs the screen that lists the current player's gang invitations and lets the player accept or
 * reject one invitation or all of them, above a header of player stats. On create it requires
 * GameState.player, starts the refresh thread, fills the stats, shows a progress dialog and starts
 * a load thread. loadInvitations fetches and parses the list into the invitations field, and
 * showInvitations dismisses the dialog and renders either the list or a message. A click reaches
 * startAction, which shows a dialog and starts an action thread; submitInvitationAction writes its
 * outcome into actionResult, and onActionResult reads that outcome, updates the local list and
 * redraws it. The paused and stopped flags decide when lifecycle callbacks restart the refresh
 * thread and the stats.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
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
import com.geniteam.roleplayinggame.model.Invitation;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.InvitationList;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * The activity is its own click listener, so every registered header view and button arrives in
 * onClick, as do views with the ids 1020 and 1010, whose tag is read there.
 */
public class Invitations extends RPGParentActivity implements View.OnClickListener {
	
	private TextView healthTimeView;
	private TextView staminaTimeView;
	private TextView energyTimeView;
	private TextView cashTimeView;

	/**
	 * Set by onPause and cleared by onResume after it acts, so the first onResume after onCreate
	 * skips the work onCreate has already done.
	 */
	boolean paused = false;
	/**
	 * Set by onStop and by the back key; onRestart refreshes the stats once when it finds it set.
	 */
	boolean stopped = false;
	boolean exiting = false;
	
	private Timer timer;
	
	/**
	 * Stays null until a parse succeeds; while null, showInvitations reports failure and onClick
	 * ignores every view except back.
	 */
	private List<Invitation> invitations;
	private ProgressBar levelProgress;
	private ProgressDialog progressDialog;
	/**
	 * Allocated in onCreate before any action can start; it carries an action's outcome from
	 * submitInvitationAction to onActionResult.
	 */
	private String[] actionResult;
	
	/**
	 * Non-null from startRefreshThread until stopRefreshThread, and is the only guard against
	 * starting a second refresh thread.
	 */
	private Thread refreshThread = null;

	/**
	 * Handlers made with the no-argument constructor bind to the looper of the thread that builds
	 * the activity, the main thread, so anything posted through them runs on the UI thread.
	 */
	final Handler listHandler = new Handler();
    final Handler secondaryHandler = new Handler() ;
    /**
     * Each runnable is built with this activity, so any of them still queued on a handler keeps
     * the activity reachable.
     */
    final Runnable reloadTask = new ReloadRunnable(this);
    
	final Runnable refreshTask = new InvitationsRefreshRunnable(this);
	
	final Runnable timerTask = new TimerRunnable(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try{
			// The layout comes from LayoutFactory rather than a resource id and is set before
			// super.onCreate, so the views already exist when the parent's onCreate runs.
			setContentView(LayoutFactory.getInstance().getInvitationsLayout());
			super.onCreate(savedInstanceState);
			
			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_Invitations)).setLayoutParams(UiUtils.getScreenLayoutParams(this));
			} catch (Exception e) {
				// finish only schedules the close; the rest of onCreate still runs after it.
				finish();
			}
			
			applyTypefaces();
			
			//button listeners
			findViewById(R.id.btnBack).setOnClickListener(this);
			// Apart from btnBack, all of these act only once invitations is non-null.
			findViewById(R.id.btnAcceptAll).setOnClickListener(this);
			findViewById(R.id.btnRejectAll).setOnClickListener(this);
			findViewById(R.id.txtCash).setOnClickListener(this);
			findViewById(R.id.EnergyBox).setOnClickListener(this);
			findViewById(R.id.StaminaBox).setOnClickListener(this);
			findViewById(R.id.HealthBox).setOnClickListener(this);
			findViewById(R.id.GangBox).setOnClickListener(this);
			findViewById(R.id.ExperienceBox).setOnClickListener(this);
			
			cashTimeView = (TextView) findViewById(R.id.txtCashTime);
			energyTimeView = (TextView) findViewById(R.id.txtEnergyTime);
			healthTimeView = (TextView) findViewById(R.id.txtHealthTime);	
			staminaTimeView = (TextView) findViewById (R.id.txtStaminaTime);
			
			actionResult = new String[3];
			// Without a player there is nothing to show or request, so control goes back to
			// StartGame and neither the dialog nor the load thread is started.
			if (GameState.player == null) restartGame();
			else {
				startRefreshThread();
				refreshStats();
				// The dialog stays up until showInvitations dismisses it.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.msg_load_invitation) + "...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				new InvitationsLoadThread(this).start();
			}
		}catch(Exception e){
			
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Invitations: "+e.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_invitation_failed));
		}
	}
	
	/**
	 * Failures in the request and in the parser are both swallowed. A failed request leaves the
	 * response empty and skips parsing; a failed parse leaves invitations as it was, which on the
	 * first load is null and makes showInvitations report failure.
	 */
	final void loadInvitations() {
		String response = "";
		try {
			HashMap<String, String> postData = new HashMap<String, String>();
			// The request is keyed by the player's id, so GameState.player must be non-null here.
			postData.put("gangId", String.valueOf(GameState.player.getId()));
			response = ServerApi.request("getInvitations.aspx", postData);
		} catch (ServerException e) {
		}
		if (!response.equals("")) {
			try { invitations = ResponseParser.parseInvitations(response);
			} catch (ServerException e) {
			}
		}
	}
	
	/**
	 * removeLoadingLine is true for the first load and false when redrawing after an action. Only
	 * the first load can show the empty message: if the last single invitation is accepted, the
	 * size is 0 and the flag is false, so the else branch adds an empty list and no text is set.
	 */
	void showInvitations(boolean removeLoadingLine) {
		try {
			// A failing dismiss is ignored so the list or message is still rendered.
			if (progressDialog != null) progressDialog.dismiss();
		} catch (Exception e) {}
		
		String errMsg = "";
		if (invitations == null) errMsg = getString(R.string.msg_load_invitation_failed);
		else if (invitations.size() == 0 && removeLoadingLine) {
			logGangId();
			errMsg = getString(R.string.msg_invitation_empty);
		} else {
			try {
				// Each call adds a new list view to the container, so a caller that redraws must
				// clear it first, as onActionResult does with removeAllViews.
				InvitationList invitationList = new InvitationList(this, invitations);
				((LinearLayout)findViewById(R.id.Invitations_List)).addView(invitationList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				if (!removeLoadingLine) {
					findViewById(R.id.Invitations_List).postInvalidate();
					findViewById(R.id.Invitations_List).refreshDrawableState();
				}
			} catch (Resources.NotFoundException e) {
				// A missing resource or class while building the list sends the player back
				// through StartGame.
				restartGame();
			} catch (ClassNotFoundException e) {
				restartGame();
			}
		}
		// The result text is only ever made visible here and is never hidden again in this class.
		if (!errMsg.equals("")) {
			((TextView)findViewById(R.id.txt_InvitationsResult)).setText(errMsg);
			findViewById(R.id.txt_InvitationsResult).setVisibility(View.VISIBLE);
		}
	}
	
	private void logGangId() {
		final String temp = String.valueOf(GameState.player.getId());
	}
	
	@Override
	public void onClick(View v) {		
		super.onClick(v);
		
		// Back closes the screen at once, even before the list has loaded.
		if (v.getId() == R.id.btnBack) finish();
		else {			
			// While the list is still loading or the load failed, every other click, including the
			// header shortcuts, does nothing.
			if (invitations != null) {
				long tag = 0;
				// A missing or non-numeric tag leaves the id at 0; the bulk actions pass 0 anyway
				// because they send "*".
				try { tag = Long.parseLong(v.getTag().toString()); } catch (Exception e) {}
				
				// The ids 1020 and 1010 are compared as literal numbers rather than resource ids;
				// accept maps to action 1 and reject to action 2.
				if (v.getId() == 1020) { //accept
					UiUtils.logScreen(TrackingEvents.invitationAccept);
					startAction(tag, (byte) 1);
				} else if (v.getId() == 1010) { //reject
					UiUtils.logScreen(TrackingEvents.invitationReject);
					startAction(tag, (byte) 2);
				} else if (v.getId() == R.id.btnAcceptAll) {
					UiUtils.logScreen(TrackingEvents.invitationAcceptAll);
					startAction(0, (byte) 3);
				} else if (v.getId() == R.id.btnRejectAll) {
					UiUtils.logScreen(TrackingEvents.invitationRejectAll);
					startAction(0, (byte) 4);
				} else if(v.getId() == R.id.txtCash) {
					startActivity(new Intent (this, Bank.class));
					finish();
				} else if(v.getId() == R.id.EnergyBox) {
					startActivity(new Intent (this, GodfatherNew.class));
					finish();
				} else if(v.getId() == R.id.StaminaBox) {
					startActivity(new Intent (this, GodfatherNew.class));
					finish();
				} else if (v.getId() == R.id.HealthBox) {
					startActivity(new Intent (this, Doctor.class));
					finish();
				} else if(v.getId() == R.id.GangBox) {
					startActivity(new Intent (this, Recruit.class));
					finish();
				} else if(v.getId() == R.id.ExperienceBox) {
					// The current player travels as the "gang" extra, and this screen finishes
					// right after starting the dialog.
					Intent intent = new Intent(this, GangInfoDialog.class);
		        	intent.putExtra("gang", GameState.player);
		        	startActivityForResult(intent, 1901);
		        	finish();
				}
			}
		}
	}
	
	
	// actionId: 1 = accept, 2 = reject, 3 = accept all, 4 = reject all
	private void startAction(long invitationId, byte actionId) {
		// An all-action on an empty list shows no dialog and sends no request; single actions are
		// always sent.
		if ((actionId == 3 || actionId == 4) && invitations.size() == 0) {
			// nothing to accept or reject
		} else {
			// This replaces the reference to the load dialog; onActionResult dismisses it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.msg_action_perform) + "...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			new InvitationActionThread(this, invitationId, actionId).start();
		}
	}

	/**
	 * This performs a blocking server request. Any failure leaves the message slot of actionResult empty.
	 */
	final void submitInvitationAction(long invitationId, byte actionId) {
		String errMsg = "";
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("gangId", String.valueOf(GameState.player.getId()));
		
		// Single actions send one id, for example "57"; the bulk actions send "*".
		if (actionId == 1 || actionId == 2) {
			data.put("invitationIds", String.valueOf(invitationId));
		} else data.put("invitationIds", "*");
		
		String apiCall;
		// Action 1 and action 3 go to acceptInvitations, action 2 to rejectInvitationById and
		// action 4 to rejectInvitations. Rejecting id 57 posts gangId and "57" to
		// rejectInvitationById.aspx.
		if (actionId == 1 || actionId == 3) apiCall = "acceptInvitations.aspx";
		else if (actionId == 2) apiCall = "rejectInvitationById.aspx";
		else apiCall = "rejectInvitations.aspx";
		
		// Clearing the message first makes a failed request or parse read as failure in
		// onActionResult instead of repeating the previous action's message.
		actionResult[0] = null;
		String response = "";
		try {
			response = ServerApi.request(apiCall, data);
		} catch (ServerException e) {
		}
		
		if (!response.equals("")) {
			try {
				// The flag is true for the odd ids, the accepts 1 and 3, and false for the rejects
				// 2 and 4.
				errMsg = ResponseParser.parseInvitationAction(response, actionId%2!=0);
				
				// Apart from the reset above, actionResult is written only when a response was parsed. The three slots hold
				// the message, the action id and the invitation id, and onActionResult reads them
				// in that order.
				actionResult[0] = errMsg;
				actionResult[1] = String.valueOf(actionId);
				actionResult[2] = String.valueOf(invitationId);
			} catch (ServerException e) {
			}
		}
	}
	
	/**
	 * Reads only actionResult, so it must run after submitInvitationAction has finished for the
	 * same action. Any message other than exactly "success" counts as failure.
	 */
	final void onActionResult() {
		try {
			if (progressDialog != null) progressDialog.dismiss();
		} catch (Exception e) {}
		
		if (actionResult[0] == null || !actionResult[0].equals("success")) {
			String errMsg = getString(R.string.msg_action_failure);
			String temp = actionResult[0];
			// A non-empty server message replaces the generic failure text; a null or empty one
			// keeps it.
			if (temp != null && !temp.equals("")) errMsg = temp;
			
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(errMsg).setPositiveButton(getString(R.string.txt_ok), null).show();
		} else {	
			byte actionId = Byte.parseByte(actionResult[1]);
			// Slots 1 and 2 can be read here because slot 0 only holds "success" when the same
			// parse also wrote them.
			int invitationId = Integer.parseInt(actionResult[2]);
			// The local list is brought in line with the server without reloading: bulk actions
			// empty it, and single ones remove the first entry with a matching id and leave it
			// unchanged if none matches.
			if (actionId == 3 || actionId == 4) invitations.clear();
			else {
				for (int i = 0; i < invitations.size(); i++) {
					if (invitations.get(i).getId() == invitationId) {
						invitations.remove(i);
						break;
					}
				}
			}
			
			//refresh list
			try {
				((LinearLayout)findViewById(R.id.Invitations_List)).removeAllViews();
				// Passing false means no empty message appears, even if the list has just become
				// empty.
				showInvitations(false);
			} catch (Exception e) {}
			
			// Bulk actions end with a confirmation dialog; single ones only update the list.
			if (actionId == 3 || actionId == 4) {
				String msg = actionId == 3?getString(R.string.msg_invitation_allaccepted):getString(R.string.msg_invitation_allrejected);
				new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(msg).setPositiveButton(getString(R.string.txt_ok), null).show();
			}
			
			((TextView)findViewById(R.id.txtGangSize)).setText(String.valueOf(GameState.player.getGangSize()));
		}		
	}
	
	public void startRefreshThread() {
		// At most one refresh thread runs. stopRefreshThread interrupts it and clears the field, so
		// a later startRefreshThread can start a new one.
		if (refreshThread == null) {
			refreshThread = new Thread(new RefreshLoopThread(this));
			refreshThread.start();
		}
	}
	
	public void stopRefreshThread() {
		if (refreshThread != null) {
			// interrupt only asks the thread to stop. The field is cleared at once, so a new
			// thread may start while the old one is still winding down.
			refreshThread.interrupt();
			refreshThread = null;
		}
	}
    
	@Override	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The timer is cancelled inside a try, so a null timer is simply skipped.
        	try { timer.cancel(); } catch (Exception e) {}
        	timer = null;
        	stopped = true;
        	exiting = true;
        	finish();
        }
        // The key event still goes to super, including the back key that has already finished the
        // screen.
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onPause() {
		// The refresh thread runs only while the screen is in the foreground.
		stopRefreshThread();
		paused = true; //set paused flag
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// onCreate already calls startRefreshThread and refreshStats. This flag keeps the first onResume after
		// creation from repeating them.
		if (paused) { //called if paused
			// A non-empty package name sends the player to ReportErr and finishes this screen,
			// leaving the refresh thread stopped.
			String packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				openReportError(packageName);
				stopped = false;
			} else {
				//normal call
				startRefreshThread();
				refreshStats();
			}
			paused = false;
		}
		super.onResume();
	}
	
	@Override
	public void onRestart() {
		if (stopped) { //called if stopped
			refreshStats();
			stopped = false;
		}
		super.onRestart();
	}
	
	@Override
	public void onStop() {
		stopped = true;
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		UiUtils.recycleViewTree(findViewById(R.id.Root_Invitations));
		// The views are recycled before super.onDestroy while they are still attached; System.gc
		// is only a hint to the runtime.
		System.gc();
		super.onDestroy();
	}
	
	private void openReportError(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Besides starting StartGame, this closes the dashboard screen held in Globals; if that is
	 * null or fails, the error is ignored.
	 */
	private void restartGame() {
		//reload game from startgame
		startActivity(new Intent(this, StartGame.class));
		finish();
		try {
			Globals.dashBoardScreen.finish();	
		}catch (Exception e) {}
	}

	private void applyTypefaces() {
		
		((TextView)findViewById(R.id.txtCash)).setTypeface(Fonts.valueFont);
		((TextView)findViewById(R.id.txtCashTime)).setTypeface(Fonts.labelFont);
		((TextView)findViewById(R.id.labelExperience)).setTypeface(Fonts.labelFont);
		((TextView)findViewById(R.id.labelLevel)).setTypeface(Fonts.labelFont);
		((TextView)findViewById(R.id.txtLevel)).setTypeface(Fonts.valueFont);
		((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(Fonts.valueFont);
		((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(Fonts.valueFont);
		((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(Fonts.valueFont);
		((TextView)findViewById(R.id.txtGangSize)).setTypeface(Fonts.valueFont);
		((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.valueFont);
		((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.valueFont);
		((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.valueFont);
		
		((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(Fonts.labelFont);
		((TextView)findViewById(R.id.txtHealthTime)).setTypeface(Fonts.labelFont);
		((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.labelFont);

		((TextView)findViewById(R.id.labelGang)).setTypeface(Fonts.labelFont);
		((TextView)findViewById(R.id.labelInvitations)).setTypeface(Fonts.valueFont);
		((ProgressBar)findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
		((TextView)findViewById(R.id.txtExpPoints)).setTypeface(Fonts.valueFont);
	}
	
	/**
	 * Any exception while filling the header, such as a missing view, shows the load-failure
	 * dialog instead of crashing.
	 */
	private void refreshStats() {
		try {
			if (GameState.player == null) restartGame();
			else {
				String cash = GameUtils.formatCurrency(GameState.player.getCash());
				
				((TextView)findViewById(R.id.txtCash)).setText(cash);
				((TextView)findViewById(R.id.txtLevel)).setText("0");
				((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(GameState.player.getEnergy()));
				((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+GameState.player.getMaxEnergy());
				((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(GameState.player.getHealth()));
				((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+GameState.player.getMaxHealth());
				((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(GameState.player.getStamina()));
				((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+GameState.player.getMaxStamina());
				((TextView)findViewById(R.id.txtGangSize)).setText(String.valueOf(GameState.player.getGangSize()));
				((TextView)findViewById(R.id.txtLevel)).setText(String.valueOf(GameState.player.getLevel()));
				
				levelProgress = (ProgressBar) findViewById(R.id.levelProgress);
				// The max is set before the progress so the value is not clamped to an old max.
				// With experience 30 and max 120, the bar is a quarter full and the label reads
				// "(30/120)".
				levelProgress.setMax(GameState.player.getMaxExperience());
				levelProgress.setProgress(GameState.player.getExperience());
				((TextView)findViewById(R.id.txtExpPoints)).setText("("+GameState.player.getExperience()+"/"+GameState.player.getMaxExperience()+")");		
			}
		} catch (Exception e) {
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
		}
	}
	
	final void refreshVitals() {
		try {
			// Only current values change, read as energy, health and stamina at indices 0, 1 and
			// 2; the maxima stay as refreshStats left them.
			int[] data = GameUtils.getStatValues();
			((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(data[0]));
			((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(data[1]));
			((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(data[2]));
		} catch (Exception e) {}
	}

	final void refreshTimers() {
		try {
			// The labels map in order to cash, energy, health and stamina. If fewer than four come
			// back, the earlier views are updated before the index error is swallowed.
			String[] temp = GameUtils.getTimerLabels();
			cashTimeView.setText(temp[0]);
			energyTimeView.setText(temp[1]);
			healthTimeView.setText(temp[2]);
			staminaTimeView.setText(temp[3]);
		} catch (Exception e) {}
	}	
}
