/*
 * Runs one player-versus-target action, chosen by the byte "action" extra: add to hitlist (1),
 * punch (2), fight (3), fight back (4) or suicide attack (5). onCreate reads the target and the
 * hospitalized/dead id lists from the intent, and checkAction then vets stamina, health and target
 * state. It either opens a refill dialog or a message, or calls startAction, which for fights also
 * plays the versus animation and starts a FightActionThread. sendAction posts the request and
 * applies a successful result to GameState through applyActionResult, and onActionFinished shows
 * the outcome. finishWithResult hands the updated id lists back, and handleOfferResult routes
 * results from the fight-result, refill and confirm screens.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.FighterList;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameEvents;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.StatKeys;
import com.zenlenix.soccer.support.TrainingTypeLabels;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.RefillDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Screen for a single action against one target; it also listens for the end of the fight
 * animation so the back key is released when the sequence ends.
 */
public class FightActions extends RPGParentActivity implements
		Animation.AnimationListener {

	// VARIABLES
	private ProgressDialog progressDialog;
	/**
	 * Stays null until a request either fails or both returns text and parses. onActionFinished shows nothing but
	 * closes the progress dialog when it is still null.
	 */
	private HashMap<String, String> response = null;

	/**
	 * Shown in dialogs and the versus panel; onActionFinished clears it to empty once the result
	 * has been handled.
	 */
	private String targetName = "";
	/**
	 * Only used for the add-to-hitlist confirmation text, formatted as currency.
	 */
	private double bountyAmount = 0;
	/**
	 * Action code 1 to 5 (hitlist, punch, fight, fight back, suicide); nearly every branch in this
	 * screen switches on it.
	 */
	private byte action;
	private long targetId;
	/**
	 * Set to "death" or "kill" by applyActionResult by comparing the server's counts with the
	 * local ones; showFightResult reads "death" to replace the status text.
	 */
	private String fightStatus = "";
	/**
	 * Ids of targets known to be hospitalized; read from the intent, extended after successful
	 * actions and handed back by finishWithResult.
	 */
	private List<Long> hospitalizedIds = new ArrayList<Long>();
	/**
	 * Dead target ids; checkAction scans this after the hospitalized list, so a dead target's
	 * message wins over a hospitalized one.
	 */
	private List<Long> deadIds = new ArrayList<Long>();

	/**
	 * Set when the server reports a different level; it makes the punch path and the 1901 result
	 * path open UpgradeSP.
	 */
	private boolean levelUpPending = false;

	AudioManager audioManager;

	/**
	 * Request code given to every RefillDialog here; handleOfferResult matches it to act on the
	 * refill choice.
	 */
	private final int actionRequestCode = 2201;
	/**
	 * Set when a hitlist request is sent and checked by onKeyDown to block back; only
	 * applyActionResult for action 1 clears it.
	 */
	private boolean addingToHitlist = false;
	/**
	 * Set by onPause so the next onResume runs the launcher-package check once per pause.
	 */
	boolean pausedForResume = false;
	/**
	 * Once true, result and error dialogs are skipped because the screen is already leaving.
	 */
	boolean finishing = false;
	private boolean actionsEnabled = true;
	boolean reloadNeeded = false;

	/**
	 * Page the hitlist request came from; "news" makes sendAction send isBack=Yes.
	 */
	private String fromPage = "";
	/**
	 * offerStatus and offerType drive showOfferResult: "success" or a failure text, and 5 or 6 to
	 * pick which countdown to clear.
	 */
	private String offerStatus = "";
	private byte offerType = 0;
	private String fightFrom = "";

	// Soundeffect
	 MediaPlayer mediaPlayer;
	 Timer timer;

	// ANIMATION
	boolean animating = false;
	final Handler uiHandler = new Handler();
	private final Handler secondaryHandler = new Handler();
	/**
	 * Posts the message dialog for a hospitalized or dead target from checkAction.
	 */
	private final Handler dismissHandler = new Handler();

	final Runnable refreshRunnable = new FightActionsStarter(this);
	final Runnable dismissRunnable = new FightActionsUpdateTask(
			FightActions.this);

	/**
	 * Reason checkAction refuses the action; empty means go ahead. For action 1 it holds a fixed
	 * marker string so the later checks open no dialog.
	 */
	String errorMessage = "";
	private String failureMessage = "";
	/**
	 * Outcome text for non-fight actions, built in onActionFinished.
	 */
	private String resultMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutFactory.getInstance().getFightActionLayout());
			// A second instance ends itself here, but finish() does not return early, so the rest
			// of onCreate still runs.
			if(Globals.fightActionsOpen == true)
			{
				finish();
			}
			Globals.fightActionsOpen = true;
			try {
				// If the animation panel cannot be sized to the screen, the screen closes.
				RelativeLayout animLayout = (RelativeLayout) this
						.findViewById(R.id.AnimationPanel);
				animLayout.setLayoutParams(UiUtils
						.getScreenLayoutParams(this));
			} catch (Exception e) {
				finish();
			}

			// A missing extras bundle throws here and the outer catch logs it and finishes the
			// screen.
			Bundle extras = getIntent().getExtras();
			targetName = extras.getString("targetName");
			action = extras.getByte("action");
			targetId = extras.getLong("targetId");
			bountyAmount = extras.getDouble("bountyAmount");
			if (extras.getString("fightFrom") != null) {
				fightFrom = extras.getString("fightFrom");
			}
			// Only the hitlist action reads the source page.
			if (action == 1) {
				fromPage = extras.getString("page");
			}

			// If the hospitalized list is absent, the call on it throws and both fields keep their
			// empty lists; if only the dead list is absent, the hospitalized ids are kept and the
			// dead list stays empty.
			try {
				FighterList hosp = (FighterList) extras
						.getSerializable("hospitalizedList");
				FighterList dead = (FighterList) extras
						.getSerializable("deadList");

				hospitalizedIds = hosp.getFighters();
				deadIds = dead.getFighters();
			} catch (Exception e) {
				// ignore
			}

			// Publishes this screen globally; onDestroy clears it.
			Globals.fightActionsScreen = this;

			// Names are set before checkAction so the fight animation has text to slide in.
			setupNames();
			checkAction(targetId, action, bountyAmount);
		} catch (Exception e) {
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN FightAction: " + e.toString());
			finish();
		}
	}

	@Override
	public void onDestroy() {
		Globals.fightActionsScreen = null;
		// Releases the view tree's resources before the activity goes.
		UiUtils.recycleViewTree(this.findViewById(R.id.Root_FightActions));
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		pausedForResume = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// After any pause, a non-empty package name from UiUtils.findLauncherPackage sends the
		// user to ReportErr and closes this screen.
		if (pausedForResume) {
			String packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				openReportErrorScreen(packageName);
			}
			pausedForResume = false;
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Validates the action, then shows a dialog or starts it. Later checks overwrite errorMessage,
	 * so for actions 2-4 the health check beats the stamina and target-state messages. Example: a
	 * level 25 player with health 28 fails the minimum of 30 for levels 21-40 and gets the fitness
	 * refill dialog.
	 */
	private void checkAction(long targetId, byte action, double bounty) {

		this.action = action;

		try {
			if (action == 1) { // add to hitlist
				errorMessage = "cancelled add to hitlist";
				String message = getString(R.string.msg_add_to_hitlist, targetName, GameUtils.formatCurrency(bounty));

				// Yes sits on the negative button and Cancel on the positive one, so
				// FightActionRetryListener handles the confirmation; checkAction never starts
				// action 1 itself, because errorMessage holds the marker.
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(message)
						.setNegativeButton(getString(R.string.txt_yes),
								new FightActionRetryListener(this, targetId, action))
						.setPositiveButton(getString(R.string.txt_cancel),
								new FightActionsCancelListener(this))
						.setCancelable(false).show();
			} else if (action == 2 || action == 3 || action == 4 || action == 5) { // Punch,
																				// Fight,
																				// FightBack,
																				// Suicide

				if(GameState.player.getStamina() != 0  || action ==5)
				{
					// Suicide skips the stamina check; the token names the action inside the
					// hospitalized and dead messages.
					String token = "";

					if (action == 2) { // Punching
						token = getString(R.string.txt_punch);
					} else if (action == 3 || action == 4) { // Fight, Fight Back
						token = getString(R.string.txt_fight);
					} else if (action == 5) { // Suicide
						token = getString(R.string.txt_suicide);
					}

					if (action == 3 || action == 4 || action == 5) { // Fight,
																		// Fight
																		// Back,
																		// Suicide
						for (int i = 0; i < hospitalizedIds.size(); i++) {
							// A hospitalized target blocks fights and suicide but not a punch.
							if (targetId == hospitalizedIds.get(i)) {
								errorMessage = getString(R.string.msg_fighter_hospitalized, token, targetName);
								break;
							}
						}
					}
					// A dead target blocks every action from 2 to 5.
					for (int i = 0; i < deadIds.size(); i++) {
						if (targetId == deadIds.get(i)) {
							errorMessage = getString(R.string.msg_fighter_dead, token, targetName);
							break;
						}
					}

				} else {
					errorMessage = getString(R.string.msg_insufficient_stamina);
				}
			}

			if (action == 2 || action == 3 || action == 4) { // Punching,
																// Fight Back,
																// Fight
				if(GameState.player.getHealth()==0){
					// Health of exactly zero means the player is dead; otherwise the minimum
					// health rises with level: 20 up to level 20, 30 for 21-40 and 40 above 40.
					errorMessage = getString(R.string.msg_user_dead);
				} else if (GameState.player.getLevel() <= 20
						&& GameState.player.getHealth() < 20) {
					errorMessage = getString(R.string.msg_insufficient_health);
				} else if (GameState.player.getLevel() > 20
						&& GameState.player.getLevel() <= 40
						&& GameState.player.getHealth() < 30) {
					errorMessage = getString(R.string.msg_insufficient_health);
				} else if (GameState.player.getLevel() > 40
						&& GameState.player.getHealth() < 40) {
					errorMessage = getString(R.string.msg_insufficient_health);
				}
				
			}

			// Messages are matched by their resource text to pick the refill type: health problems
			// offer fitness, no stamina offers practice.
			if (!errorMessage.equals("")) {
				if (errorMessage.equals(getString(R.string.msg_insufficient_health))) {
					new RefillDialog(this, actionRequestCode,
							TrainingTypeLabels.fitnessLabel, -1).show();
				} else if (errorMessage.equals(getString(R.string.msg_user_dead))) {
					new RefillDialog(this, actionRequestCode,
							TrainingTypeLabels.fitnessLabel, -1).show();
				} else if (errorMessage.equals(getString(R.string.msg_insufficient_stamina))) {
					new RefillDialog(this, actionRequestCode,
							TrainingTypeLabels.practiceLabel, -1).show();
				} else if (!errorMessage.equals("cancelled add to hitlist")) {
					// Any other message (target hospitalized or dead) goes to a dialog posted on
					// dismissHandler; for fights the animating flag is cleared so back works
					// again.
					if (!finishing) {
						dismissHandler.post(new FightMessageDialogRunnable(this));
					}
					if (action == 3 || action == 4) {
						animating = false;
					}
				}
			} else if (action != 1) {
				// Fights show the animation instead; punch and suicide get an indeterminate,
				// non-cancellable progress dialog that onActionFinished dismisses.
				if (action != 3 && action != 4) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("Performing Action...");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
				startAction(targetId, action);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	final void startAction(final long targetId, final byte action) {

		String actionMsg = "";
		switch (action) {
		case 1:
			actionMsg = getString(R.string.txt_adding_to_hitlist);
			break;
		case 2:
			actionMsg = getString(R.string.txt_punching);
			break;
		case 3:
		case 4:
			actionMsg = getString(R.string.txt_fighting);
			break;
		}

		if (action == 3 || action == 4) {
			// Marks fights as animating, which blocks the back key until the cup animation ends;
			// the request thread starts right after the animation does.
			animating = true;
			playAnimations();
		}
		new FightActionThread(this, targetId, action).start();
	}

	private void setupNames() {
		// Hides the versus panel; onActionFinished calls this again after a fight to close the
		// animation.
		findViewById(R.id.AnimationPanel).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtName1)).setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtName2)).setTypeface(Fonts.regular);

		((TextView) findViewById(R.id.txtName1)).setText(GameState.player
				.getName());
		((TextView) findViewById(R.id.txtName2)).setText(targetName);
	}

	/**
	 * Closes the progress dialog and turns response into a dialog or the next screen; nothing is
	 * shown while response is null. On success, fights go to showFightResult and other actions get
	 * a message, with the punch text chosen by targetStatus ("1" hospitalized, "2" killed). On
	 * failure a non-empty server result replaces the default failure text.
	 */
	final void onActionFinished() {
		if (action == 3 || action == 4) {
			setupNames();
		}
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// ignore
		}
		
		if (response != null) {
			if (response.get("status").equals("success")) {
				if (action == 3 || action == 4) {
					// Fight result
					showFightResult(response);
				}
				if (action != 3 && action != 4) {

					if (action == 2) {
						// With ads enabled, a successful punch fetches the audio service and
						// creates a FightVolumeSoundThread.
						if (UiUtils.adsEnabled) {
							audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							new FightVolumeSoundThread(FightActions.this);
						}
					}

					// The server result is the default text; hitlist, punch and suicide each
					// replace it below.
					resultMessage = response.get("result");

					if (action == 1) {
						resultMessage = getString(R.string.msg_added_to_hitlist, targetName);
					} else if (action == 2) {
						String status = response.get("targetStatus");
						if (status.equals("1")) {
							resultMessage = getString(R.string.msg_punched_and_hospitalized,
									targetName);
						} else if (status.equals("2")) {
							resultMessage = getString(R.string.msg_punched_and_killed, targetName);
							// A punch kill adds one to the local kill count; fights instead copy
							// the counts from the server in applyActionResult.
							GameState.player.setKillCount(GameState.player
									.getKillCount() + 1);
						} else {
							resultMessage = getString(R.string.msg_punched, targetName);
						}
						// A level-up after a punch opens UpgradeSP and returns the lists;
						// finishing then suppresses the outcome dialog below.
						if (levelUpPending) {
							try {
								levelUpPending = false;
								finishing = true;
								startActivity(new Intent(FightActions.this,
										UpgradeSP.class));
								finishWithResult();
							} catch (Exception e) {
								// ignore
							}
						}
					}

					// Suicide shows its message in CustomDialog and closes this screen at once.
					if (action == 5) {
						resultMessage = GameState.player.getName() + " "
								+ getString(R.string.msg_Suicide_and_killed, targetName);
						showMessageDialog(resultMessage);
					} else {
						if (!finishing) {
							new AlertDialog.Builder(this)
									.setTitle(getString(R.string.dialog_title))
									.setMessage(resultMessage)
									.setPositiveButton(getString(R.string.txt_ok),
											new FightActionsConfirmListener(this))
									.setCancelable(false).show();
						}
					}
				}
			} else {
				// Failure stops any sound already playing.
				if(mediaPlayer!=null)
					mediaPlayer.stop();
				failureMessage = getString(R.string.msg_action_failure);
				String serverMessage = response.get("result");
				if (!serverMessage.equals("")) {
					failureMessage = serverMessage;
				}
				if (!finishing) {
					try {
						new AlertDialog.Builder(this)
								.setTitle(getString(R.string.dialog_title))
								.setMessage(failureMessage)
								.setPositiveButton(getString(R.string.txt_ok),
										new FightActionsDismissListener(this))
								.setCancelable(false).show();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		// Cleared once the result has been handled.
		targetName = "";
	}

	private void showMessageDialog(String message) {

		// Shows the text in CustomDialog, then returns the id lists and closes this screen.
		Intent intent = new Intent(this, CustomDialog.class);
		intent.putExtra("message", message);
		startActivity(intent);
		finishWithResult();
	}

	/**
	 * Copies the fight response into the map FightResult displays, under its own keys: "myHealth"
	 * takes damageToUser and "enemyHealth" takes damageToTarget. Missing or unparsable goal fields
	 * leave both goal counts at 0.
	 */
	private void showFightResult(HashMap<String, String> result) {

		HashMap<String, String> resultMap = new HashMap<String, String>();

		// These four fields must parse; a missing or non-numeric one throws out of this method.
		int myHealth = Integer.parseInt(result.get("damageToUser"));
		int enemyHealth = Integer.parseInt(result.get("damageToTarget"));
		int gainedExperience = Integer.parseInt(result.get("experienceGained"));
		long cash = Long.parseLong(result.get("cashGained"));
		int myGoals = 0;
		int enemyGoals = 0;
		
		try{
			myGoals = Integer.parseInt(result.get("myGoals"));
			enemyGoals = Integer.parseInt(result.get("opponentGoals"));
		}catch (Exception e) {
			// ignore
		}

		String status = "";
		String targetStatus = result.get("targetStatus");
		if (targetStatus.equals("1")) {
			status = getString(R.string.msg_fight_and_hospitalized, targetName);
		} else if (targetStatus.equals("2")) {
			status = getString(R.string.msg_fight_and_killed);
		}
		// Checked last so the player's own death replaces the target's status text.
		if (fightStatus.equals("death")) {
			status = getString(R.string.msg_user_died);
		}
		
		String powerboostattck = result.get("powerboostattck");


		resultMap.put("myHealth", myHealth + "");
		resultMap.put("enemyHealth", enemyHealth + "");
		resultMap.put("experience", gainedExperience + "");
		resultMap.put("extraInfo", status);
		resultMap.put("myGoals", myGoals+"");
		resultMap.put("opponentGoals", enemyGoals+"");
		resultMap.put("powerboostattck", powerboostattck);

		try {
			resultMap.put("cash", cash + "");
		} catch (NumberFormatException e) {
			resultMap.put("cash", "0");
		}

		resultMap.put("result", result.get("result"));
		try {
			// Only a "won" result sets Globals.fightWon; a missing result is ignored.
			if (result.get("result").equals("won")){
				Globals.fightWon = true;
			}
		} catch (Exception e) {
			
		}

		// Adding power up weapon to result_map
		try {
			// If powerupstatus is missing, the map keeps a null powerupstatus, equalsIgnoreCase
			// throws, and no weapon or reason fields are added.
			String powerupstatus = result.get("powerupstatus");
			resultMap.put("powerupstatus", result.get("powerupstatus"));

			if (powerupstatus.equalsIgnoreCase("Yes")) {
				resultMap.put("powerupweaponname",
						result.get("powerupweaponname"));

				int powerupcount = Integer.parseInt(result
						.get("powerupweaponcount"));
				resultMap.put("powerupweaponcount", powerupcount + "");

				resultMap.put("powerupweaponurl", result.get("powerupweaponurl"));

			} else {
				resultMap.put("powerupreason", result.get("powerupreason"));
			}

		} catch (Exception e) {

		}

		// Request code 1901 is the one handleOfferResult waits for to move on from the result
		// screen.
		FightResult resultFragment = new FightResult(this, null, resultMap,
				1901);
		resultFragment.show();
	}

	private void openGodfatherScreen() {
		Intent intent = new Intent(this, GodfatherNew.class);
		startActivity(intent);
		finish();
	}

	private void openDoctorScreen() {
		Intent intent = new Intent(this, Doctor.class);
		startActivity(intent);
		finish();
	}

	private void openReportErrorScreen(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
	}

	/**
	 * Wraps the current hospitalized and dead ids in FighterList objects under the same keys
	 * onCreate reads, returns them with RESULT_OK, sets finishing so later dialogs are skipped,
	 * and closes.
	 */
	final void finishWithResult() {

		Intent result = new Intent(this, Fight.class);
		FighterList hospitalized = new FighterList();
		hospitalized.setFighters(hospitalizedIds);
		FighterList dead = new FighterList();
		dead.setFighters(deadIds);

		result.putExtra("hospitalizedList", hospitalized);
		result.putExtra("deadList", dead);

		setResult(RESULT_OK, result);
		finishing = true;
		finish();
	}

	/**
	 * Sends the action and applies a successful result. A ServerException leaves serverResponse
	 * empty, so nothing is parsed and response becomes a failure with no server message.
	 */
	final void sendAction(long targetId, byte action) {
		String url = "";
		String serverResponse = "";
		HashMap<String, String> requestData = new HashMap<String, String>();
		// Every action sends gang, target, pending health change and current stamina; fights also
		// send the next ad counter value as mercSuggest.
		requestData.put("gangId", GameState.player.getGangId() + "");
		requestData.put("targetId", targetId + "");

		if (action == 3 || action == 4) {
			requestData.put("mercSuggest", UiUtils.nextAdCounter() + "");
		}
		requestData.put("healthDelta", GameState.statChanges.getHealthDelta() + "");
		requestData.put("currentStamina", GameState.player.getStamina() + "");

		switch (action) {
		case 1:
			addingToHitlist = true;
			url = "addToHitlist.aspx";
			// With the constant on the left, a null fromPage cannot throw.
			if ("news".equals(fromPage)) {
				requestData.put("isBack", "Yes");
			} else {
				requestData.put("isBack", "No");
			}
			break;
		case 2:
			url = "punchOnFace.aspx";
			break;
		case 3:
			url = "doFights.aspx";
			break;
		case 4:
			url = "fightBack.aspx";
			break;
		case 5:
			url = "suicideAttack.aspx";
			break;
		}
		try {
			// Runs synchronously, so the calling thread waits for the server's answer.
			serverResponse = ServerApi.request(url, requestData);
		} catch (ServerException se) {
			response = new HashMap<String, String>();
			response.put("status", "failure");
			response.put("result", "");
		}
		// A parser's ServerException is ignored and leaves response unchanged, which is null
		// unless something set it earlier.
		if (!serverResponse.equals("")) {
			switch (action) {
			case 1:
				try {
					response = ResponseParser
							.parseAddToHitlist(serverResponse);
				} catch (ServerException se) {
					// ignore
				}
				break;
			case 2:
				try {
					response = ResponseParser
							.parsePunch(serverResponse);
				} catch (ServerException se) {
					// ignore
				}
				break;
			case 3:
				try {
					response = ResponseParser.parseFightResponse(serverResponse,true);
				} catch (ServerException se) {
					// ignore
				}
				break;
			case 4:
				try {
					response = ResponseParser.parseFightResponse(serverResponse,true);
				} catch (ServerException se) {
					// ignore
				}
				break;
			case 5:
				try {
					response = ResponseParser
							.parseSuicide(serverResponse);
				} catch (ServerException se) {
					// ignore
				}
				break;
			}

			// Only a success resets healthDelta, since the server now has that change, and applies
			// the result.
			if (response != null && response.get("status").equals("success")) {
				GameState.statChanges.setHealthDelta(0);
				applyActionResult(targetId, action);
				Globals.flagQ = false;
			}
		}
	}

	/**
	 * Writes a successful response into GameState.player. Hitlist takes the new rating from result
	 * and keeps the old one if it does not parse. Fights add experienceGained to total experience
	 * and copy the death and kill counts. Suicide lowers the suicide count, not below 0. Every
	 * path ends by clamping stats.
	 */
	private void applyActionResult(long enemyId, byte action) {
		if (action == 1) {
			double rating = GameState.player.getRating();
			try {
				rating = Double.parseDouble(response.get("result"));
			} catch (NumberFormatException e) {
				// ignore
			}
			GameState.player.setRating(rating);
			addingToHitlist = false;
		} else if (action == 3 || action == 4) {
			GameState.hitPerformed = true;
			int experienceGained = Integer.parseInt(response
					.get("experienceGained"));
			GameState.player.setTotalExperience(GameState.player
					.getTotalExperience() + experienceGained);

			int deathCount = Integer.parseInt(response.get("deathCount"));
			int killCount = Integer.parseInt(response.get("killCount"));

			// Compared before the counts are overwritten; example: 4 local deaths and 5 from the
			// server give "death", even if kills rose too.
			if (deathCount > GameState.player.getDeathCount()) {
				fightStatus = "death";
			} else if (killCount > GameState.player.getKillCount()) {
				fightStatus = "kill";
			}

			GameState.player.setDeathCount(deathCount);
			GameState.player.setKillCount(killCount);
		} else if (action == 5) {
			// the suicide attacker is used up
			GameState.player.setSuicideCount(Math.max(0, GameState.player.getSuicideCount() - 1));
		}
		// Level Up
		if (action == 2 || action == 3 || action == 4) {
			int level = Integer.parseInt(response.get("level"));
			// Same level: experience grows by experienceGained, capped at the maximum, so 90 + 20
			// with a maximum of 100 stores 100. A new level takes experience, maximum and skill
			// points from the server.
			if (GameState.player.getLevel() == level) {
				int exp = Integer.parseInt(response.get("experienceGained"))
						+ GameState.player.getExperience();
				if (exp > GameState.player.getMaxExperience()) {
					exp = GameState.player.getMaxExperience();
				}
				GameState.player.setExperience(exp);
			} else {
				int experience = Integer.parseInt(response.get("myExperience"));
				int maxExperience = Integer.parseInt(response
						.get("maxExperience"));
				int skillPoints = Integer.parseInt(response.get("skillPoints"));

				GameState.player.setLevel(level);
				GameState.player.setExperience(experience);
				GameState.player.setMaxExperience(maxExperience);
				GameState.player.setSkillPoints(skillPoints);
				levelUpPending = true;
			}

			// "1" adds the target to the hospitalized ids and "2" to the dead ids, so checkAction
			// can refuse later actions on it.
			String target = response.get("targetStatus");
			if (target.equals("1")) {
				hospitalizedIds.add(enemyId);
			} else if (target.equals("2")) {
				deadIds.add(enemyId);
			}
		}
		GameUtils.clampStatsNonNegative();
	}

	/**
	 * Dismisses the progress dialog and reports offerStatus. Any value other than "success" is
	 * shown as the error, with an empty one replaced by the default failure message. On success,
	 * offerType 5 zeros the health countdown and 6 the stamina countdown and clears the matching
	 * offer flag; any other type gets an empty message.
	 */
	final void showOfferResult() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// ignore
		}

		if (!offerStatus.equals("success")) {
			if (offerStatus.equals("")) {
				offerStatus = getString(R.string.msg_avail_gf_offer_fail);
			}
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(offerStatus)
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		} else {
			String message = "";
			if (offerType == 5) {
				GameEvents.healthCountdown.setRemaining(0);
				GameState.healthOfferActive = false;
				message = getString(R.string.msg_avail_gf_offer_health_success);
			} else if (offerType == 6) {
				GameEvents.staminaCountdown.setRemaining(0);
				GameState.staminaOfferActive = false;
				message = getString(R.string.msg_avail_gf_offer_stamina_success);
			}

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message).setCancelable(false)
					.setPositiveButton(getString(R.string.txt_ok), new FightActionsFinishListener(this)).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is blocked while the fight animation runs or a hitlist request is pending
		if (keyCode == KeyEvent.KEYCODE_BACK && (animating || addingToHitlist)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the versus intro as staggered offsets: name 1 slides in from one width left at 500-1000
	 * ms and name 2 from the right at 1000-1500 ms. The VS image grows from 0.7 to 1 and then
	 * shrinks to 0.8 over 900-2500 ms, while fading in and back out over 1000-2200 ms. The medal
	 * turns from -180 degrees at 2100-3600 ms, and the cup slides in at 3600-4400 ms.
	 */
	private void playAnimations() {

		try {

			findViewById(R.id.AnimationPanel).setVisibility(View.VISIBLE);

			// Name1 Translate Animation
			TranslateAnimation translator1 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			translator1.setDuration(500);
			translator1.setFillAfter(true);
			translator1.setStartOffset(500);

			((TextView) findViewById(R.id.txtName1))
					.startAnimation(translator1);

			// Name2 Translate Animation
			TranslateAnimation translator2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			translator2.setDuration(500);
			translator2.setFillAfter(true);
			translator2.setStartOffset(1000);

			((TextView) findViewById(R.id.txtName2))
					.startAnimation(translator2);

			// VS Animation
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 1f, 0.7f,
					1f, 109, 44);
			// The scale pivot 109, 44 is given in absolute pixels of the image, not as a fraction.
			scaleAnimation.setDuration(800);
			scaleAnimation.setStartOffset(900);
			ScaleAnimation scaleAnimation1 = new ScaleAnimation(1f, 0.8f, 1f,
					0.8f, 109, 44);
			scaleAnimation1.setDuration(800);
			scaleAnimation1.setStartOffset(900 + 800);

			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(600);
			animation.setStartOffset(1000);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(1);

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(scaleAnimation);
			set.addAnimation(scaleAnimation1);
			set.addAnimation(animation);
			set.setFillBefore(true);
			set.setFillAfter(true);

			((ImageView) findViewById(R.id.imgVs)).startAnimation(set);

			// Medal Animation
			RotateAnimation rotator = new RotateAnimation(-180, 0);
			// With no pivot given, the rotation turns about the view's top-left corner.
			rotator.setDuration(1500);
			rotator.setStartOffset(2100);

			((ImageView) findViewById(R.id.imgMedal)).startAnimation(rotator);

			// Cup Animation
			TranslateAnimation cupAnimator = new TranslateAnimation(-150, 0,
					250, 0);
			// Offsets are absolute pixels: the cup starts 150 left of and 250 below its resting
			// place.
			cupAnimator.setDuration(800);
			cupAnimator.setStartOffset(3600);
			// Only the cup, which ends last at 4400 ms, reports back, so onAnimationEnd clears
			// animating once the whole sequence is done.
			cupAnimator.setAnimationListener(this);

			((ImageView) findViewById(R.id.imgCup)).startAnimation(cupAnimator);

		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Routes results from the fight result screen (1901), the refill dialog (actionRequestCode)
	 * and the confirm dialog (559), then always passes them on to the parent.
	 */
	@Override
	public void handleOfferResult(int requestCode, int resultCode, Intent data) {
		/*Look for request code from result screen*/

		if (resultCode == RESULT_OK && requestCode == 1901) {
			try {
				// On a level-up the lists go back first and UpgradeSP opens with loadFromServer
				// false; a pending notice opens a ConfirmDialog whose 559 result closes the screen
				// later.
				if (levelUpPending) {
					finishWithResult();
					Intent upgradeIntent = new Intent(this, UpgradeSP.class);
					upgradeIntent.putExtra("loadFromServer", false);
					startActivity(upgradeIntent);
				} else if (GameState.pendingNotice != null) {
					ConfirmDialog.confirmShown = true;
					ConfirmDialog confirmDialog = new ConfirmDialog(this, null,
							559,
							GameState.pendingNotice);
					confirmDialog.show();
				} else {
					finishWithResult();
				}
			} catch (Exception e) {
				// ignore
			}
		} else if (requestCode == actionRequestCode && resultCode == RESULT_OK) {
			try {
				/* REFILL DIALOG */
				Bundle bundle = data.getExtras();

				// Refill data carries the stat key in status and the pressed button in action; a
				// missing bundle or key throws, is ignored, and leaves the screen open.
				String result = bundle.getString("status");
				String action = bundle.getString("action");
				/*
				 * When user select "Godfather" button from Refill Dialog
				 */
				if (action.equalsIgnoreCase("btnRefillGodfather")) {
					// Godfather and hospital leave through finish() without setting a result, so
					// the id lists are not returned.
					openGodfatherScreen();
				}
				/*
				 * When user select "Hospital" button from Refill Dialog
				 */
				else if (action.equalsIgnoreCase("btnRefillHospital")) {
					openDoctorScreen();
				} else if (action.equalsIgnoreCase("Cancel")) {
					// Cancel returns the lists; the two pack branches below spend the stock item
					// keyed "14" for fitness or "13" for practice before returning.
					finishWithResult();
				}

				else if (result.equalsIgnoreCase(StatKeys.fitnessKey)&& action.equalsIgnoreCase("btnRefillPack")) {
					// When User select "Pack" button from Refill Dialog
					GameUtils                                                                                                                        .useStockForStatOne(GameState.items.get("14"));
					finishWithResult();
				}

				else if (result.equalsIgnoreCase(StatKeys.practiceKey)&& action.equalsIgnoreCase("btnRefillPack")) {
					// When User select "Pack" button from Refill Dialog
					GameUtils.useStockForStatOne(GameState.items.get("13"));
					finishWithResult();
				}
			} catch (Exception e) {
				// ignore
			}

		} else if (requestCode == 559) {
			try {
				// Clears the flag set before the ConfirmDialog opened, then returns the lists.
				ConfirmDialog.confirmShown = false;
				finishWithResult();
			} catch (Exception e) {
				// ignore
			}
		}

		super.handleOfferResult(requestCode, resultCode, data);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the cup animation has this listener, so its end is what releases the back key.
		if (animating) {
			animating = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
