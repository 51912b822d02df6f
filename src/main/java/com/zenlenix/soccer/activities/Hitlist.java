/*
 * Runs the hitlist screen, where the player loads a list of targets from the server and attacks
 * them. onCreate builds the header and decides on tutorial mode when the player has no kills. It
 * then shows a blocking dialog and starts LoadHitlistThread. loadHitlist and attackPlayer wait for
 * the server and fill the targets and attackResult fields. showHitlist and showAttackResult first
 * dismiss the shared progressDialog, then turn those fields into views and dialogs. The static
 * GameState.player is read and written throughout, and the attacking flag keeps back, refresh and
 * new attacks from running while a fight is pending.
 */
package com.zenlenix.soccer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.HitlistEntry;
import com.geniteam.roleplayinggame.utils.EventNames;
import com.geniteam.roleplayinggame.utils.GameEvents;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.PowerUpUpdater;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Registers itself as the click listener for the header boxes, the buttons and the attack
 * controls. onClick passes each click to the parent first, then dispatches on the view id.
 */
public class Hitlist extends RPGParentActivity implements android.view.View.OnClickListener
{
    /**
     * Holds the targets from the last successful parse. It stays null until a load succeeds and
     * keeps its old value when a later request or parse fails. showHitlist reports a load failure
     * only while it is null.
     */
    private List<com.geniteam.roleplayinggame.model.HitlistEntry> targets;

    /**
     * properties to hold latest attack result
     */
    private HashMap<String, String> attackResult = null;

    /**
     * identifiers of killed users
     */
    private List<Long> killedIds = new ArrayList<Long>();

    /**
     * flag to keep track of character level changes
     */
    private boolean levelChanged = false;

    /**
     * flag to indicate whether the user has paused the app
     */
    boolean paused = false;

    /**
     * flag to indicate if the stats have to be refreshed on restart
     */
    boolean restartPending = false;

    /**
     * flag set when the back button has been pressed
     */
    boolean backPressed = false;

    /**
     * flag which is set to true when an attack is in progress
     */
    boolean attacking = false;

    /**
     * TextView references to display time to the next increment
     */
    private android.widget.TextView cashTimeText, energyTimeText, healthTimeText, staminaTimeText;

    /**
     * timer cancelled when leaving the screen
     */
    private Timer refreshTimer;

    /**
     * flag to indicate that the game is in tutorial mode
     */
    private boolean showingHelp;

    /**
     * progress bar showing the experience towards the next level
     */
    private android.widget.ProgressBar levelProgress;

    /**
     * progress dialog shown while server requests run
     */
    ProgressDialog progressDialog;

    /**
     * flag set when the server could not be reached
     */
    boolean connectionFailed;

    java.util.Timer pollTimer;

    /**
     * status of the latest offer request
     */
    private String offerStatus;

    /**
     * Request code given to each RefillDialog. handleOfferResult matches it to route the refill
     * choice.
     */
    private final int actionRequestCode;

    /**
     * showOfferResult treats 5 as the health offer and 6 as the stamina offer. Any other value
     * produces a success dialog with an empty message.
     */
    private byte offerType;

    /**
     * background refresh thread
     */
    private Thread refreshThread = null;

    /**
     * Created with no Looper argument, so this handler and the two below post to the looper of the
     * thread that constructs the activity.
     */
    final android.os.Handler attackHandler;

    final android.os.Handler refreshHandler;

    final android.os.Handler updateHandler;

    /**
     * whether the save button is enabled
     */
    boolean saveEnabled;

    PowerUpUpdater hitlistHelper;

    /**
     * The four runnables are built once in the constructor, and each holds a reference to this
     * activity.
     */
    final Runnable postFightRunnable;

    final Runnable headerTickRunnable;

    final Runnable updateRunnable;

    final Runnable timeoutRunnable;

    /**
     * Activity constructor
     */
    public Hitlist()
    {
        // Sets fields only. Views do not exist until onCreate sets the content view, so nothing
        // here touches the layout.
        actionRequestCode = 2201;
        offerStatus = "";
        offerType = 0;
        attackHandler = new android.os.Handler();
        refreshHandler = new android.os.Handler();
        updateHandler = new android.os.Handler();
        saveEnabled = false;
        hitlistHelper = new PowerUpUpdater(this);

        postFightRunnable = new PostFightRunnable(this);

        headerTickRunnable = new TickRunnable(this);

        updateRunnable = new PowerUpUpdateRunnable(this);

        timeoutRunnable = new DialogTimeoutRunnable(this);

    }

    /**
     * Ends an attack. It dismisses the dialog, redraws the header from GameState.player and clears
     * attacking. It then picks the server error dialog, the fight result or the failure dialog.
     * Everything after the dismiss sits in one try, so any exception ends the method quietly with
     * no dialog shown.
     */
    final void showAttackResult()
    {
        try
        {
            // stop progress.
            if (progressDialog != null)
            {
                // dismiss can throw once the dialog's window is gone, so it has its own try and
                // does not stop the header update below.
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            // ignore
        }
        try
        {

            updateHeader();
            attacking = false;

            // Checked first because attackResult may be null, or left over from an earlier fight,
            // when the connection failed.
            if (connectionFailed)
            {
                new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(
                        getString(R.string.msg_unreachable_server)).setCancelable(false).setPositiveButton(
                        getString(R.string.txt_ok), new ServerErrorClickListener(this)).show();

            }
            else
            {

                // Only the exact status "success" counts. A missing or different status falls to
                // the failure branch.
                if (attackResult.get("status") != null && attackResult.get("status").equals("success"))
                {

                    // refresh level and experience display
                    try
                    {
                        ((TextView) findViewById(R.id.txtLevel)).setText(com.geniteam.roleplayinggame.utils.GameState.player.getLevel() + "");
                        // applyAttackResult has already written the new level and experience, so
                        // this only mirrors them. The maximum is set before the progress so the
                        // progress is not clamped against the old maximum.
                        levelProgress.setMax(com.geniteam.roleplayinggame.utils.GameState.player.getMaxExperience());
                        levelProgress.setProgress(com.geniteam.roleplayinggame.utils.GameState.player.getExperience());
                        ((TextView) findViewById(R.id.txtExpPoints)).setText("(" + com.geniteam.roleplayinggame.utils.GameState.player.getExperience() + "/" + com.geniteam.roleplayinggame.utils.GameState.player.getMaxExperience() + ")");
                    }
                    catch (Exception e)
                    {
                    }
                    // show the fight results

                    showFightResult(attackResult);
                }

                else
                {
                    // the server reported a failure
                    String message = getString(R.string.msg_action_failure);
                    // The server's result text is shown when it has any. An empty text is replaced
                    // by the generic failure message.
                    String result = attackResult.get("result");
                    if (result.equals(""))
                    {
                        result = message;
                    }
                    new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(
                            result).setPositiveButton(getString(R.string.txt_ok), new FailureClickListener(this)).show();
                }
            }
        }
        catch (Exception excp)
        {
        }

    }

    /**
     * Opens GodfatherNew and closes this screen. It is chosen from the refill dialog's Godfather
     * action.
     */
    private void goToGodfather()
    {

        startActivity(new Intent(this, GodfatherNew.class));
        finish();
    }

    /**
     * Opens Doctor and closes this screen. It is chosen from the refill dialog's Hospital action.
     */
    private void goToDoctor()
    {

        startActivity(new Intent(this, Doctor.class));
        finish();
    }

    /**
     * Runs local checks before any server call, and each failed check overwrites message, so the
     * last one wins. Example: at level 25 with stamina 0 and health 28, the stamina text is
     * replaced by the insufficient-health text, because the health chain runs afterwards.
     */
    private void tryAttack(long playerId)
    {
        //checking to see if character is already dead
        String message = "";

        // Stamina 0 is checked on its own, so a later health or killed-target message replaces it.
        if (com.geniteam.roleplayinggame.utils.GameState.player.getStamina() == 0)
        {
            message = getString(R.string.msg_insufficient_stamina_hl);
        }
        // Health 0 takes priority over the level-based thresholds in this if/else chain.
        if (com.geniteam.roleplayinggame.utils.GameState.player.getHealth() == 0)
        { 
            message = getString(R.string.msg_user_dead_hl);
        }
        //checking for health
        else if ( com.geniteam.roleplayinggame.utils.GameState.player.getLevel() <=20 && com.geniteam.roleplayinggame.utils.GameState.player.getHealth() < 20  )
		{
			message = getString(R.string.msg_insufficient_health);
		}
        else if ( com.geniteam.roleplayinggame.utils.GameState.player.getLevel() >20 && com.geniteam.roleplayinggame.utils.GameState.player.getLevel() <=40 && com.geniteam.roleplayinggame.utils.GameState.player.getHealth() < 30  )
		{
			message = getString(R.string.msg_insufficient_health);
		}
        else if ( com.geniteam.roleplayinggame.utils.GameState.player.getLevel() >40 && com.geniteam.roleplayinggame.utils.GameState.player.getHealth() < 40 )
        {
        	message = getString(R.string.msg_insufficient_health);
        }

        // advisory to avoid repeated attemps to attack a killed enemy
        for (int i = 0; i < killedIds.size(); i++)
        {
            if (playerId == killedIds.get(i))
            {
                message = getString(R.string.msg_fighter_killed);
                break;
            }
        }
        
        // Any non-empty message stops the attack.
        if (!message.equals(""))
        {

            // Messages are matched by their text, so these strings must stay distinct. A
            // fighter-killed message matches neither branch, so no dialog opens and the attack
            // simply does not start.
            if (message.equals(getString(R.string.msg_insufficient_health)) ||
            		message.equals(getString(R.string.msg_user_dead_hl)))
            {
                // offer a health refill
                (new com.zenlenix.soccer.adapters.RefillDialog(this, actionRequestCode, com.zenlenix.soccer.support.TrainingTypeLabels.fitnessLabel)).show();

            }
            else if (message.equals(getString(R.string.msg_insufficient_stamina_hl)))
            {
                // offer a stamina refill
                (new com.zenlenix.soccer.adapters.RefillDialog(this, actionRequestCode, com.zenlenix.soccer.support.TrainingTypeLabels.practiceLabel)).show();
            }
        }
        else
        {

            // nothing prevents the attack, start it
            startAttack(playerId);
        }
    }

    /**
     * Packs title and text into intent extras because MessageDialog takes a Bundle. Request code
     * 1991 is not matched by this class and goes to the parent's handleOfferResult.
     */
    private void showMessage(String title, String msg)
    {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        intent.putExtra("showMessagAndClose", true);

        new com.zenlenix.soccer.adapters.MessageDialog(this, 1991, intent
                .getExtras()).show();

    }

    /**
     * Copies the fight fields from the attackResult field, the same map showAttackResult passes
     * in, into a new map for the FightResult dialog. A missing or non-numeric damage or experience
     * value makes parseInt throw, and the outer catch then drops the whole dialog.
     */
    private void showFightResult(HashMap<String, String> attakResult)
    {

        try
        {
            int myHealth, enemyHealth, exp;
            long cash;
            String extraInfo;
            HashMap<String, String> resultMap = new HashMap<String, String>();

            String targetStatus = attackResult.get("targetStatus");

            myHealth = Integer.parseInt(attackResult.get("damageToUser"));

            enemyHealth = Integer.parseInt(attackResult.get("damageToTarget"));

            exp = Integer.parseInt(attackResult.get("experienceGained"));

            String bountyStatus = "";
            // targetStatus "2" marks a killed target. It selects the bounty-won text and the
            // fight-and-killed extra info, while every other status leaves extraInfo empty.
            if (targetStatus.equals("2"))
            {
                bountyStatus = getString(R.string.msg_bounty_won);
            }
            else
            {
                bountyStatus = getString(R.string.msg_bounty_msg);
            }

            extraInfo = "";
            if (!targetStatus.equals("1"))
            {
                if (targetStatus.equals("2"))
                {
                    extraInfo = getString(R.string.msg_fight_and_killed);
                }
            }
            if (attackResult.equals("death"))
            {
                extraInfo = getString(R.string.msg_user_died);
            }

            String powerupstatus = attackResult.get("powerboostattck");
            resultMap.put("myHealth", "" + myHealth);

            resultMap.put("enemyHealth", "" + enemyHealth);

            resultMap.put("experience", "" + exp);

            // Cash is parsed on its own so a bad value shows 0 instead of losing the dialog. In
            // that case the powerboostattck entry is left out.
            try
            {
                cash = Long.parseLong(attackResult.get("cashGained"));
                resultMap.put("cash", "" + cash);
                resultMap.put("powerboostattck", "" + powerupstatus);
            }
            catch (NumberFormatException excp)
            {
                Log.e("cashGained :", excp.getMessage());
                resultMap.put("cash", "0");
            }

            resultMap.put("result", attackResult.get("result"));

            resultMap.put("extraInfo", "" + extraInfo);

            // Power-up fields are optional: "Yes" adds the weapon name, count and url, and
            // anything else adds the reason. bountyStatus is put last in this try, so an exception
            // here, such as a missing powerupstatus, leaves it out of the map too.
            try
            {
                String puStatus = attackResult.get("powerupstatus");
                resultMap.put("powerupstatus", attackResult.get("powerupstatus"));

                if (puStatus.equalsIgnoreCase("Yes"))
                {
                    resultMap.put("powerupweaponname", attackResult.get("powerupweaponname"));
                    resultMap.put("powerupweaponcount", "" + Integer.parseInt(attackResult.get("powerupweaponcount")));
                    resultMap.put("powerupweaponurl", attackResult.get("powerupweaponurl"));
                }
                else
                {
                    resultMap.put("powerupreason", attackResult.get("powerupreason"));
                }

                resultMap.put("bountyStatus", "" + bountyStatus);



            }
            catch (Exception excp)
            {

            }

            // 1901 is the code both result handlers check for the end of a fight.
            FightResult fightResultObj = new FightResult(this, null, resultMap, 1901);
            fightResultObj.show();
        }
        catch (Exception excp)
        {

        }
    }

    /**
     * Waits on the getHitlist request for the player's gang. An empty reply or a ServerException
     * leaves targets and killedIds as they were. useCache is passed to the parser unchanged.
     */
    void loadHitlist(boolean useCache)
    {
        String serverResponse = "";
        
        try
        {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("gangId", com.geniteam.roleplayinggame.utils.GameState.player.getGangId() + "");

            serverResponse = com.geniteam.roleplayinggame.network.ServerApi.request("getHitlist.aspx", params);
        }
        catch (com.geniteam.roleplayinggame.errors.ServerException opex)
        {
            serverResponse = "";
        }
        if (!serverResponse.equals(""))
        {
            try
            {
                // A successful parse replaces the list and forgets the locally recorded kills, so
                // tryAttack no longer refuses those targets.
                targets = com.geniteam.roleplayinggame.network.ResponseParser.parseHitlist(serverResponse, useCache);
                killedIds = new ArrayList<Long>();
            }
            catch (com.geniteam.roleplayinggame.errors.ServerException exception)
            {
            }
        }
    }

    /**
     * Shows a dialog the user cannot cancel while the attack runs, then starts AttackThread with
     * the target id. showAttackResult dismisses the dialog.
     */
    private void startAttack(final long playerId)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_attacking) + "...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        new AttackThread(this, playerId).start();
    }

    /**
     * Hands the package name to ReportErr and closes this screen. onResume calls it when
     * findLauncherPackage returns a non-empty name.
     */
    private void reportError(String packageName)
    {
        Intent intent = new Intent(this, ReportErr.class);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
        finish();
    }

    /**
     * Attacks the specified target
     * 
     * @param targetId
     *            - identifier of the object to attack
     */
    final void attackPlayer(long targetId)
    {
        String serverResponse = "";
        // Set before the request so back, refresh and new attacks are refused while it runs. Only
        // showAttackResult clears it.
        attacking = true;
        try
        {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("targetId", targetId + "");
            params.put("gangId", com.geniteam.roleplayinggame.utils.GameState.player.getGangId() + "");
            // Sends the locally accumulated health change. applyAttackResult resets it to 0 once
            // the server reports success, so the same delta is not sent with the next attack.
            params.put("healthDelta", com.geniteam.roleplayinggame.utils.GameState.statChanges.getHealthDelta() + "");
            params.put("currentStamina", com.geniteam.roleplayinggame.utils.GameState.player.getStamina() + "");
            params.put("mercSuggest", com.zenlenix.soccer.support.UiUtils.nextAdCounter() + "");
            serverResponse = com.geniteam.roleplayinggame.network.ServerApi.request("attackToHitlist.aspx", params);
        }
        catch (com.geniteam.roleplayinggame.errors.ServerException opex)
        {
            serverResponse = "";
        }

        // An empty reply means the request failed. A non-empty reply that fails to parse is also
        // treated as a connection failure.
        if (!serverResponse.equals(""))
        {
            connectionFailed = false;
            try
            {
                attackResult = com.geniteam.roleplayinggame.network.ResponseParser.parseAttackResult(serverResponse, false);

            }
            catch (com.geniteam.roleplayinggame.errors.ServerException exception)
            {
                attackResult = null;
                connectionFailed = true;
            }

            // Local state changes only on a "success" status. Any other status leaves GameState as
            // it was, and showAttackResult shows the server's text.
            if (attackResult != null && attackResult.get("status") != null && attackResult.get("status").equals("success"))
            {
               applyAttackResult(targetId);
            }
        }
        else
        { // Connection Failed.
            connectionFailed = true;
        }
    }

    /**
     * Updates local data with the latest fight outcome.
     */
    private void applyAttackResult(long targetId)
    {
        // Only the update is guarded by this check; saveState below runs either way.
        if (attackResult != null)
        {
        	// The first successful attack in tutorial mode sets bounty status 1 and ends the
        	// tutorial. It then registers, on the main thread, the listeners that stay unset while
        	// the tutorial runs.
        	if(showingHelp)
        	{
        		com.geniteam.roleplayinggame.utils.GameState.player.setBountyStatus(1);
        		showingHelp = false;
        		runOnUiThread(new Runnable() { public void run() { setClickListeners(); } });
        	}

        	// The delta was sent with this attack, so it starts again from 0.
        	com.geniteam.roleplayinggame.utils.GameState.statChanges.setHealthDelta(0);

        	// Every numeric field read from here on must be present and numeric. Otherwise
        	// parseInt throws out of this method and attackPlayer, and nothing after that line
        	// runs, saveState included.
        	int expPoints = Integer.parseInt(attackResult.get("experienceGained"));
        	com.geniteam.roleplayinggame.utils.GameState.player.setTotalExperience(com.geniteam.roleplayinggame.utils.GameState.player.getTotalExperience() + expPoints);
        	com.geniteam.roleplayinggame.utils.GameState.player.setDeathCount(Integer.parseInt(attackResult.get("deathCount")));
        	com.geniteam.roleplayinggame.utils.GameState.player.setKillCount(Integer.parseInt(attackResult.get("killCount")));
        	com.geniteam.roleplayinggame.utils.GameState.player.setBountyStatus(Integer.parseInt(attackResult.get("bountyStatus")));
        	// A bounty collected (status 1) is one more bounty kill, as the server counts it.
        	com.geniteam.roleplayinggame.utils.GameState.player.setBountyKills(com.geniteam.roleplayinggame.utils.GameState.player.getBountyKills() + (attackResult.get("bountyStatus").equals("1") ? 1 : 0));

        	// Same level: the gained points are added locally and capped at the maximum. Example:
        	// experience 90 of 100 plus 25 gained gives 115, which is stored as 100.
        	int level = Integer.parseInt(attackResult.get("level"));
        	if (com.geniteam.roleplayinggame.utils.GameState.player.getLevel() == level)
        	{
        		int runningExp = com.geniteam.roleplayinggame.utils.GameState.player.getExperience() + expPoints;
        		if (runningExp > com.geniteam.roleplayinggame.utils.GameState.player.getMaxExperience())
        		{
        			runningExp = com.geniteam.roleplayinggame.utils.GameState.player.getMaxExperience();
        		}
        		com.geniteam.roleplayinggame.utils.GameState.player.setExperience(runningExp);
        	}
        	else
        	{
        		// Level changed: experience, maximum and skill points come from the server rather
        		// than being computed, and levelChanged sends the player to the level-up screen
        		// after the fight dialog.
        		int runningExp = Integer.parseInt(attackResult.get("myExperience"));
        		int maxExp = Integer.parseInt(attackResult.get("maxExperience"));
        		int skillPoints = Integer.parseInt(attackResult.get("skillPoints"));

        		com.geniteam.roleplayinggame.utils.GameState.player.setLevel(level);
        		com.geniteam.roleplayinggame.utils.GameState.player.setExperience(runningExp);
        		com.geniteam.roleplayinggame.utils.GameState.player.setMaxExperience(maxExp);
        		com.geniteam.roleplayinggame.utils.GameState.player.setSkillPoints(skillPoints);
        		levelChanged = true;
        	}

        	//remember the killed target
        	if(attackResult.get("targetStatus").equals("2"))
        	{
        		killedIds.add(targetId);
        	}

        }

    	// Persists GameState after the update.
    	com.geniteam.roleplayinggame.utils.GameUtils.saveState();
    }

    /**
     * Registers the click listeners; in tutorial mode the power-up controls are locked instead.
     */
    private void setClickListeners()
    {
        // Back works in both modes. Refresh, the header boxes and the power-up controls get
        // listeners only outside the tutorial, which is why onCreate decides showingHelp before
        // calling this.
        findViewById(R.id.btnBack).setOnClickListener(this);
        if (!showingHelp)
        {
            findViewById(R.id.btnRefreshHitList).setOnClickListener(this);
            findViewById(R.id.txtCash).setOnClickListener(this);
            findViewById(R.id.EnergyBox).setOnClickListener(this);
            findViewById(R.id.StaminaBox).setOnClickListener(this);
            findViewById(R.id.HealthBox).setOnClickListener(this);
            findViewById(R.id.GangBox).setOnClickListener(this);
            findViewById(R.id.ExperienceBox).setOnClickListener(this);
            findViewById(R.id.btn_pu_showhide).setOnClickListener(this);
            findViewById(R.id.btn_save).setOnClickListener(this);
        }
        else
        {
        	((android.widget.CheckBox) findViewById(R.id.pu_checkbox)).setClickable(false);
        	((android.widget.Spinner) findViewById(R.id.pu_spinner_items)).setClickable(false);
        }

    }

    /**
     * Used when GameState.player is gone or the list view cannot be built. It returns to StartGame
     * and also closes the dashboard screen held in Globals.
     */
    private void restartGame()
    {

        //return to index page and terminate
        startActivity(new Intent(this, StartGame.class));
        finish();
        try
        {
            // A failure here, such as no dashboard screen being stored, is ignored because this
            // screen is already finishing.
            com.zenlenix.soccer.support.Globals.dashBoardScreen.finish();
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Applies custom typefaces
     */
    private void applyTypefaces()
    {
        ((TextView) findViewById(R.id.txtCash)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((TextView) findViewById(R.id.txtCashTime)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.labelFont);
        ((TextView) findViewById(R.id.labelExperience)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.labelFont);
        ((TextView) findViewById(R.id.labelLevel)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.labelFont);
        ((TextView) findViewById(R.id.txtLevel)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((TextView) findViewById(R.id.txtGangSize)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.labelFont);
        ((TextView) findViewById(R.id.txtHealthTime)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.labelFont);
        ((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.labelFont);
        ((TextView) findViewById(R.id.labelGang)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.labelFont);
        ((TextView) findViewById(R.id.labelHitlist)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);
        ((android.widget.ProgressBar) findViewById(R.id.levelProgress)).setProgressDrawable(com.zenlenix.soccer.support.Globals.levelProgressDrawable);
        ((TextView) findViewById(R.id.txtExpPoints)).setTypeface(com.geniteam.roleplayinggame.utils.Fonts.valueFont);

        // Each of the first three boxes gets a quarter of the screen width, and GangBox takes the
        // rest, so rounding is absorbed there. Example: width 481 gives 120 for each of the three
        // and 481 - 360 = 121 for GangBox, all 38 dip high.
        findViewById(R.id.EnergyBox).setLayoutParams(new android.widget.LinearLayout.LayoutParams((com.zenlenix.soccer.support.ScreenSize.screenWidth / 4 ), UiUtils.dipToPx(38, this)));
        findViewById(R.id.HealthBox).setLayoutParams(new android.widget.LinearLayout.LayoutParams((com.zenlenix.soccer.support.ScreenSize.screenWidth / 4 ), UiUtils.dipToPx(38, this)));
        findViewById(R.id.StaminaBox).setLayoutParams(new android.widget.LinearLayout.LayoutParams((com.zenlenix.soccer.support.ScreenSize.screenWidth / 4 ), UiUtils.dipToPx(38, this)));
        findViewById(R.id.GangBox).setLayoutParams(new android.widget.LinearLayout.LayoutParams((com.zenlenix.soccer.support.ScreenSize.screenWidth - (com.zenlenix.soccer.support.ScreenSize.screenWidth / 4 * 3) ), UiUtils.dipToPx(38, this)));
    }

    /**
     * updates the main screen with stats of the currently loaded gang instance
     */
    private void refreshStats()
    {
        // Writes every header field from GameState.player and binds levelProgress. txtLevel is
        // first set to 0 and then to the real level. Any exception shows the load-failure dialog
        // instead of closing the screen.
        try
        {
            if (com.geniteam.roleplayinggame.utils.GameState.player == null)
            {
                // With no player nothing can be shown, so the game goes back to its start screen.
                restartGame();
            }
            else
            {
                String cash = com.geniteam.roleplayinggame.utils.GameUtils.formatCurrency(com.geniteam.roleplayinggame.utils.GameState.player.getCash());
                ((TextView) findViewById(R.id.txtCash)).setText(cash);

                ((TextView) findViewById(R.id.txtLevel)).setText(0 + "");

                // update stat descriptions
                ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(com.geniteam.roleplayinggame.utils.GameState.player.getEnergy() + "");
                ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + com.geniteam.roleplayinggame.utils.GameState.player.getMaxEnergy());

                ((TextView) findViewById(R.id.txtCurrentHealth)).setText(com.geniteam.roleplayinggame.utils.GameState.player.getHealth() + "");
                ((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + com.geniteam.roleplayinggame.utils.GameState.player.getMaxHealth());

                ((TextView) findViewById(R.id.txtCurrentStamina)).setText(com.geniteam.roleplayinggame.utils.GameState.player.getStamina() + "");
                ((TextView) findViewById(R.id.txtMaxStamina))
                        .setText("/" + com.geniteam.roleplayinggame.utils.GameState.player.getMaxStamina());

                ((TextView) findViewById(R.id.txtGangSize)).setText(com.geniteam.roleplayinggame.utils.GameState.player.getGangSize() + "");

                ((TextView) findViewById(R.id.txtLevel)).setText(com.geniteam.roleplayinggame.utils.GameState.player.getLevel() + "");

                // This is where levelProgress is bound. setMax runs before setProgress so the
                // progress is measured against the new maximum.
                levelProgress = (ProgressBar) findViewById(R.id.levelProgress);
                levelProgress.setMax(com.geniteam.roleplayinggame.utils.GameState.player.getMaxExperience());
                levelProgress.setProgress(com.geniteam.roleplayinggame.utils.GameState.player.getExperience());

                ((TextView) findViewById(R.id.txtExpPoints)).setText("(" + com.geniteam.roleplayinggame.utils.GameState.player.getExperience() + "/" +
                        com.geniteam.roleplayinggame.utils.GameState.player.getMaxExperience() + ")");
            }
        }
        catch (Exception excp)
        {
            com.zenlenix.soccer.support.UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
        }
    }

    /**
     * Any exception, such as a shorter label array or unbound text views, is ignored, so a failed
     * update leaves the old labels.
     */
    final void updateTimers()
    {
        try {
            String times[];
            // calculate tick displays
            times = com.geniteam.roleplayinggame.utils.GameUtils.getTimerLabels();
            //Cash
            cashTimeText.setText(times[0]);
            //Energy 
            energyTimeText.setText(times[1]);
            //Health 
            healthTimeText.setText(times[2]);
            //Stamina
            staminaTimeText.setText(times[3]);
        } catch (Exception ignore) {}
    }

    /**
     * getStatValues is read in the order energy, health, stamina. Only the current values change
     * here, not the maximums, cash or level.
     */
    final void updateCurrentStats()
    {
        try
        {
            int[] currentStats = com.geniteam.roleplayinggame.utils.GameUtils.getStatValues();
            //Energy count
            ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(currentStats[0] + "");
            //Health count
            ((TextView) findViewById(R.id.txtCurrentHealth)).setText(currentStats[1] + "");
            //Stamina count
            ((TextView) findViewById(R.id.txtCurrentStamina)).setText(currentStats[2] + "");
        } catch(Exception ignore){ }
    }

    /**
     * Renders the targets after a load. It dismisses the shared dialog, refreshes the header and
     * empties the list container, then shows either a HitlistView or a message in
     * txt_HitlistResult.
     */
    final void showHitlist()
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            // ignore
        }

        updateHeader();

        String message = "";

        // flush current contents of the list
        ((android.widget.LinearLayout) findViewById(R.id.Hitlist_List)).removeAllViews();
        // Requests a redraw of the emptied container.
        findViewById(R.id.Hitlist_List).postInvalidate();
        findViewById(R.id.Hitlist_List).refreshDrawableState();
        // null means no load has succeeded yet, which is reported as a failure rather than as an
        // empty list.
        if (targets == null)
        { // handle failure
            message = getString(R.string.msg_load_hitlist_failed);
        }
        else if (targets.size() == 0)
        {
            // there are no targets on the hitlist
            com.zenlenix.soccer.support.UiUtils.logScreen(com.zenlenix.soccer.support.TrackingEvents.hitlistEmpty);
            message = getString(R.string.msg_hitlist_empty);
            findViewById(R.id.txt_HitlistResult).setVisibility(View.VISIBLE);
            logGangId();
        }
        else
        { // display the array contents

            try{
            	 
                // The HitlistView constructor declares ClassNotFoundException, which is why it can
                // be caught below. Both caught failures send the game back to its start screen.
                com.zenlenix.soccer.adapters.HitlistView adapter = new com.zenlenix.soccer.adapters.HitlistView(this, targets);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                ((android.widget.LinearLayout) findViewById(R.id.Hitlist_List)).addView(adapter, layoutParams);

                // The arrow is only hidden in tutorial mode.
                hideArrow();
            }
            catch(Resources.NotFoundException e)
            {

                restartGame();
                
            }
            
            catch(ClassNotFoundException cnfe)
            {

                restartGame();
                
            }
        }

        // The null and empty cases reach here with text. A successful render leaves message empty
        // and the result view as it was.
        if (message.equals("") == false)
        {
            ((android.widget.TextView) findViewById(R.id.txt_HitlistResult)).setText(message);
            findViewById(R.id.txt_HitlistResult).setVisibility(View.VISIBLE);
        }

    }

    private void logGangId()
    {
        String.valueOf(com.geniteam.roleplayinggame.utils.GameState.player.getGangId());
    }

    /**
     * Unlike refreshStats, this touches only cash and the three current stats, then rebuilds the
     * power-up controls. showHitlist and showAttackResult call it.
     */
    private void updateHeader()
    {
        String cash = com.geniteam.roleplayinggame.utils.GameUtils.formatCurrency(com.geniteam.roleplayinggame.utils.GameState.player.getCash());
        ((TextView) findViewById(R.id.txtCash)).setText(cash);

        //Energy count
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(com.geniteam.roleplayinggame.utils.GameState.player.getEnergy() + "");
        //Health count
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(com.geniteam.roleplayinggame.utils.GameState.player.getHealth() + "");
        //Stamina count
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(com.geniteam.roleplayinggame.utils.GameState.player.getStamina() + "");
        setupPowerUps();

    }

    /**
     * Hides the help arrow.
     */
    private void hideArrow()
    {
        // Outside the tutorial the arrow is left as it is.
        if (showingHelp)
        {
        	findViewById(R.id.Arrow).clearAnimation();
        	findViewById(R.id.Arrow).setVisibility(View.GONE);
        }

    }

    ////////////////////////////////////////////////////////////////////////////
    // METHOD: setupPowerUps ;Sets up the power-up spinner and checkbox.
    ////////////////////////////////////////////////////////////////////////////
    private void setupPowerUps()
    {
        ArrayAdapter<String> adapter = null;
        int index = 0;
        try
        {
            // index stays 0 if the lookup throws. indexOf gives -1 when the selected name is not
            // in the list.
            index = com.geniteam.roleplayinggame.utils.GameState.player.getPowerUpNames().indexOf(com.geniteam.roleplayinggame.utils.GameState.player.getSelectedPowerUp());
        }
        catch (Exception exp)
        {

        }

        // A new adapter is built on each call, backed by the player's power-up name list.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, com.geniteam.roleplayinggame.utils.GameState.player.getPowerUpNames());

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        try
        {
            ((android.widget.Spinner) findViewById(R.id.pu_spinner_items)).setAdapter(adapter);

            ((android.widget.Spinner) findViewById(R.id.pu_spinner_items)).setSelection(index);

        }
        catch (Exception exp)
        {

        }

        ((android.widget.CheckBox) findViewById(R.id.pu_checkbox)).setChecked(com.geniteam.roleplayinggame.utils.GameState.player.isPowerUpEnabled());

        ((android.widget.CheckBox) findViewById(R.id.pu_checkbox))
                .setOnCheckedChangeListener(new PowerUpCheckedListener(this));

        // The spinner is usable only while power-ups are enabled. Later checkbox changes go to the
        // PowerUpCheckedListener attached above.
        if (((android.widget.CheckBox) findViewById(R.id.pu_checkbox)).isChecked())
        {
            ((android.widget.Spinner) findViewById(R.id.pu_spinner_items)).setEnabled(true);
        }
        else
        {
            ((android.widget.Spinner) findViewById(R.id.pu_spinner_items)).setEnabled(false);
        }

        ((android.widget.Spinner) findViewById(R.id.pu_spinner_items)
                .findViewById(R.id.pu_spinner_items)).setOnItemSelectedListener(createItemSelectedListener());

        // the save button follows saveEnabled
        ((Button) findViewById(R.id.btn_save)).setEnabled(saveEnabled);
    }

    ////////////////////////////////////////////////////////////////////////////
    // METHOD: onPowerUp items saving. 
    ////////////////////////////////////////////////////////////////////////////
    private void saveSettings()
    {
        // This dialog keeps the default cancelable setting, unlike the load and attack dialogs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating changes ...");
        progressDialog.setIndeterminate(true);

        progressDialog.show();

        // The save button is disabled right after the save thread starts, so the same changes
        // cannot be submitted again until setupPowerUps re-enables it from saveEnabled.
        new SavePowerUpsThread(this).start();
        ((Button) findViewById(R.id.btn_save)).setEnabled(false);
    }

    //////////////////////////////////////////////////////////////
    // METHOD: Setting of the listener on Spinner item selected.
    //////////////////////////////////////////////////////////////
    private android.widget.AdapterView.OnItemSelectedListener createItemSelectedListener()
    {
        // A fresh PowerUpSelectedListener is made each time setupPowerUps runs.
        return (new PowerUpSelectedListener(this));
    }

    /**
     * reloads the current hitlist.
     */
    private void reloadHitlist()
    {
        // Reuses the current progressDialog, which onCreate creates before the first load, so this
        // must not run before that point. It only changes the text and starts RefreshHitlistThread
        // with this activity.
        progressDialog.setMessage(getString(R.string.msg_refresh_hitlist));
        progressDialog.show();
        new RefreshHitlistThread(this).start();
    }

    final void showOfferResult()
    {
        // hide the dialog, if shown
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception excp)
        {
            // do nothing
        }

        // Any status other than "success" shows an error. An empty status gets the default
        // offer-failure text.
        if (!offerStatus.equals("success"))
        {
            if (offerStatus.equals(""))
            {
                offerStatus = getString(R.string.msg_avail_gf_offer_fail);
            }
            new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(
                    offerStatus).setPositiveButton(getString(R.string.txt_ok), null).show();
        }
        else
        {

            String message = "";
            // Health offer: the health countdown is zeroed and the offer flag cleared before the
            // success text is shown.
            if (offerType == 5)
            {
                GameEvents.healthCountdown.setRemaining(0);
                GameState.healthOfferActive = false;
                message = getString(R.string.msg_avail_gf_offer_health_success);
            }
            else if (offerType == 6)
            {
                // Stamina offer: the same steps on the stamina countdown and flag.
                GameEvents.staminaCountdown.setRemaining(0);
                GameState.staminaOfferActive = false;
                message = getString(R.string.msg_avail_gf_offer_stamina_success);
            }

            new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(message)
                    .setPositiveButton(getString(R.string.txt_ok), null).show();
        }
    }

    // verify validity of response from the server and proceed accordingly
    @Override
    public void handleOfferResult(int requestCode, int resultCode, Intent data)
    {
        // Fight dialog closed with OK: reload if the target died outside the tutorial, then either
        // go to the level-up screen or show a pending notice.
        if (resultCode == android.app.Activity.RESULT_OK &&
                requestCode == 1901)
        {
            try
            {
                if (attackResult != null && attackResult.get("targetStatus") != null &&
                        attackResult.get("targetStatus").equals("2") &&
                        !showingHelp)
                {
                    // After a kill the list is requested again.
                    reloadHitlist();

                }
            }
            catch (Exception excp)
            {
            }
            try
            {
                hideArrow();

                if (levelChanged)
                {
                    levelChanged = false;
                    try
                    {
                        refreshTimer.cancel();
                    }
                    catch (Exception excp)
                    {
                        // ignore
                    }
                    // character was leveled up, display level up screen
                    restartPending = true;
                    // finish only marks this activity to close, so startActivity below still runs.
                    // loadFromServer is false because applyAttackResult already wrote the new
                    // level fields to GameState.
                    finish();
                    Intent intent = new Intent(this, UpgradeSP.class);
                    intent.putExtra("loadFromServer", false);
                    startActivity(intent);
                }
                else
                {
                    // back from the FightResult dialog: show the pending dialog, if any
                    if (com.geniteam.roleplayinggame.utils.GameState.pendingNotice != null)
                    {
                        // The static confirmShown flag is set before the notice dialog opens, with
                        // 559 as its request code.
                        ConfirmDialog.confirmShown = true;
                        new ConfirmDialog(this, null, 559, com.geniteam.roleplayinggame.utils.GameState.pendingNotice).show();

                    }
                }
                

            }
            catch (Exception excp)
            {
                // ignore
            }
        }
        else if (requestCode == actionRequestCode)
        {
            if (resultCode == android.app.Activity.RESULT_OK)
            {
                try
                {
                    // A missing extras bundle or action throws here, and the catch below drops the
                    // choice.
                    Bundle bundle = data.getExtras();
                    String status = bundle.getString("status");
                    String action = bundle.getString("action");
                    
                    // Godfather and Hospital actions leave for those screens and Cancel does
                    // nothing. btnRefillPack spends item "14" for the fitness key or item "13" for
                    // the practice key.
                    if (action.equalsIgnoreCase("btnRefillGodfather"))
                    {
                        goToGodfather();
                    }
                    else if (action.equalsIgnoreCase("btnRefillHospital"))
                    {
                        goToDoctor();
                    }
                    else if (action.equalsIgnoreCase("Cancel"))
                    {
                        //Do Nothing !!
                    }
                    else
                    {
                        if ((status.equalsIgnoreCase(com.zenlenix.soccer.support.StatKeys.fitnessKey) && action.equalsIgnoreCase("btnRefillPack")))
                        {
                            GameUtils.useStockForStatOne(com.geniteam.roleplayinggame.utils.GameState.items.get("14"));
                        }
                        //For Stamina refill pack
                        else if (status.equalsIgnoreCase(com.zenlenix.soccer.support.StatKeys.practiceKey) && action.equalsIgnoreCase("btnRefillPack"))
                        {
                            GameUtils.useStockForStatOne(com.geniteam.roleplayinggame.utils.GameState.items.get("13"));
                        }
                    }
                }
                catch (Exception exp)
                {
                }
            }
        }
        // The parent handler always runs last, also for codes this class does not match, such as
        // 1991.
        super.handleOfferResult(requestCode, resultCode, data);

    }

    /**
     * Keeps at most one refresh thread per activity. A second call while one is held does nothing,
     * and stopRefreshThread clears the reference so onResume can start a new one.
     */
    public void startRefreshThread()
    {

        if (refreshThread == null)
        {
            refreshThread = new Thread(new RefreshLoop(this));

            refreshThread.start();
        }
    }

    /**
     * Interrupts the refresh thread and drops the reference, so the next startRefreshThread starts a
     * new one.
     */
    public void stopRefreshThread()
    {
        if (refreshThread != null)
        {
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the 1901 handling of handleOfferResult, but checks Globals.tutorialMode instead
        // of showingHelp and has no pending-notice branch.
        if (resultCode == android.app.Activity.RESULT_OK &&
                requestCode == 1901)
        {
            try
            {
                if (attackResult != null && attackResult.get("targetStatus") != null &&
                        attackResult.get("targetStatus").equals("2") &&
                        !Globals.tutorialMode)
                {
                    reloadHitlist();

                }
            }
            catch (Exception excp)
            {
            }

            hideArrow();

            if (levelChanged)
            {
                try
                {
                    levelChanged = false;
                    try
                    {
                        refreshTimer.cancel();
                    }
                    catch (Exception excp)
                    {
                        // ignore
                    }
                    // character was leveled up, display level up screen
                    restartPending = true;
                    finish();
                    Intent intent = new Intent(this, UpgradeSP.class);
                    intent.putExtra("loadFromServer", false);
                    startActivity(intent);

                }
                catch (Exception excp)
                {
                    // ignore
                }

            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // The parent sees every click before this class dispatches on the id.
        super.onClick(view);
        if (view.getId() == R.id.btnBack)
        {
            // Leaving during an attack is refused until showAttackResult clears the flag.
            if (!attacking)
                finish();
        }
        else if (view.getId() == 1010)
        {
            // Attack controls use id 1010 and carry their HitlistEntry as the view tag. In the
            // tutorial the tapped control is made unclickable, so further taps on it are not
            // delivered.
            if (showingHelp)
            {
                try
                {
                    // in tutorial mode, disable the button
                    view.setClickable(false);
                }
                catch (Exception excp)
                {
                }
            }

            if (!attacking)
            {
                try
                {
                    if (showingHelp)
                    {
                        try
                        {
                            UiUtils.logScreen(TrackingEvents.step6Attack);
                        }
                        catch (Exception excp)
                        {
                            // ignore errors
                        }
                    }
                    else
                    {
                        UiUtils.logScreen(TrackingEvents.hitlistAttack);
                    }

                    // A control without a tag is ignored.
                    HitlistEntry hitlistEntry = (HitlistEntry) view.getTag();
                    if (hitlistEntry != null)
                    {
                        tryAttack(Long.valueOf(hitlistEntry.getId()).longValue());
                    }

                }
                catch (Exception excp)
                {
                    // ignore
                }
            }

        }
        else if (view.getId() == R.id.btnRefreshHitList)
        {
            findViewById(R.id.txt_HitlistResult).setVisibility(View.GONE);
            // Refresh is ignored while a dialog is showing or an attack runs. It expects
            // progressDialog to exist already, which onCreate ensures.
            if (!progressDialog.isShowing() && !attacking)
            {
                reloadHitlist();
            }
        }
        else if (view.getId() == R.id.txtCash)
        {
            Intent intent = new Intent(this, Bank.class);
            startActivity(intent);
            finish();
        }

        else if (view.getId() == R.id.EnergyBox)
        {
            // The Energy and Stamina boxes both open GodfatherNew, Health opens Doctor and Gang
            // opens Recruit. Each closes this screen.
            startActivity(new Intent(this, GodfatherNew.class));
            finish();
        }

        else if (view.getId() == R.id.StaminaBox)
        {
            startActivity(new Intent(this, GodfatherNew.class));
            finish();
        }

        else if (view.getId() == R.id.HealthBox)
        {
            startActivity(new Intent(this, Doctor.class));
            finish();
        }
        else if (view.getId() == R.id.GangBox)
        {
            startActivity(new Intent(this, Recruit.class));
            finish();
        }
        
        else if (view.getId() == R.id.ExperienceBox)
        {
            Intent extraInfo = new Intent(this, GangInfoDialog.class);
            extraInfo.putExtra("gang", com.geniteam.roleplayinggame.utils.GameState.player);
            // This uses request code 1901, the same code as the fight result dialog, and this
            // screen is finished right after the start.
            startActivityForResult(extraInfo, 1901);
            finish();
        }
        else if (view.getId() == R.id.btn_pu_showhide)
        {
            // Toggles the power-up panel and swaps the arrow background to match its new state.
            if (((android.widget.LinearLayout) findViewById(R.id.ll_powerups)).getVisibility() == View.VISIBLE)
            {
                ((android.widget.LinearLayout) findViewById(R.id.ll_powerups)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_pu_showhide)).setBackgroundResource(R.drawable.button_updown_down);
            }
            else
            {
                ((android.widget.LinearLayout) findViewById(R.id.ll_powerups)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_pu_showhide)).setBackgroundResource(R.drawable.button_updown);
            }
        }
        else if (view.getId() == R.id.btn_save)
        {
            // The save is logged before saveSettings starts it.
            UiUtils.logScreen(EventNames.savePowerUps);
            saveSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        try
        {

            com.zenlenix.soccer.layouts.LayoutProvider layoutClass = LayoutFactory.getInstance();
            // The layout comes from LayoutFactory and is set before super.onCreate, so the views
            // already exist when the parent's onCreate runs.
            setContentView(layoutClass.getHitlistLayout());
            super.onCreate(savedInstanceState);

            try
            {
                ((RelativeLayout) findViewById(R.id.BG_Screen_Hitlist)).setLayoutParams(UiUtils.getScreenLayoutParams(this));
            }
            catch (Exception e)
            {
                // finish only marks the activity to close, so the rest of onCreate still runs.
                finish();
            }
            this.setScreen(7);
            applyTypefaces();
            // no kills yet: tutorial mode
            if (com.geniteam.roleplayinggame.utils.GameState.player != null && com.geniteam.roleplayinggame.utils.GameState.player.getKillCount() < 1)
            {
                // A kill count below 1 starts the tutorial. This must be decided before
                // setClickListeners, which locks the power-up controls in that mode.
                showingHelp = true;
                showMessage(getString(R.string.txt_hitlist_h).toUpperCase(), getString(R.string.msg_hitlist_info));
            }

            setClickListeners();
            cashTimeText = (android.widget.TextView) findViewById(R.id.txtCashTime);
            energyTimeText = (android.widget.TextView) findViewById(R.id.txtEnergyTime);
            healthTimeText = (android.widget.TextView) findViewById(R.id.txtHealthTime);
            staminaTimeText = (android.widget.TextView) findViewById(R.id.txtStaminaTime);

            //If gang instance is lost.
            if (com.geniteam.roleplayinggame.utils.GameState.player == null)
            {
                // With no player the screen cannot load, so the game restarts instead of fetching
                // the list.
                restartGame();
            }
            else
            {
                // The order is: refresh thread, header, global reference, then a non-cancelable
                // dialog that stays up until showHitlist dismisses it.
                startRefreshThread();
                refreshStats();

                // onDestroy clears this reference only while it still points at this instance.
                com.zenlenix.soccer.support.Globals.hitlistScreen = this;

                // display a modal dialog to enforce user wait and refresh contents
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.msg_load_hitlist) + "...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();

                new LoadHitlistThread(this).start();

            }

        }
        catch (Exception excp)
        {
            // Any failure during setup is logged and shown as the hitlist load failure.
            Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Hitlist: " +
                    excp.toString());
            com.zenlenix.soccer.support.UiUtils.showMessageDialog(this, getString(R.string.msg_load_hitlist_failed));
        }
    }


    @Override
    public void onDestroy()
    {
        com.zenlenix.soccer.support.UiUtils.recycleViewTree(findViewById(R.id.Root_Hitlist));
        // Another Hitlist instance may have replaced the reference, so only this instance's own
        // entry is cleared.
        if (com.zenlenix.soccer.support.Globals.hitlistScreen == this)
        {
            com.zenlenix.soccer.support.Globals.hitlistScreen = null;
        }
        System.gc();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {        
        // Back key: the timer is cancelled, then the key is either consumed during an attack or
        // the screen is marked for a stats refresh and finished. Other keys, and a back press that
        // finishes, go on to the parent.
        boolean finish = true;
        if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
        {
            try
            {
                refreshTimer.cancel();
            }
            catch(Exception excp)
            {
            }
            // an attack is running: consume the key
            if(attacking)
            {
                // Returns true, which consumes the back key while an attack is pending.
                return finish;
            }
            try
            {
                refreshTimer.cancel();
            }
            catch(Exception excp)
            {
            }
            refreshTimer = null;
            restartPending = true;
            backPressed = true;
            
            finish();
        }
        finish = super.onKeyDown(keyCode, event);
        return finish;
        
    }

    @Override
    public void onPause()
    {
        // The refresh thread stops while the screen is in the background, and onResume starts a
        // new one.
        stopRefreshThread();
        paused = true;
        super.onPause();
    }

    @Override
    public void onRestart()
    {
        // onStop sets restartPending, so a return from the background refreshes the stats here.
        // Because onPause also set paused, they are refreshed again in onResume.
        if (restartPending)
        {
            refreshStats();
            restartPending = false;
        }
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        // Skipped on the first start, because paused is only set in onPause.
        if (paused)
        {
            // see if there is an unreported error
            String packageName = com.zenlenix.soccer.support.UiUtils.findLauncherPackage(this);
            // A non-empty package name from findLauncherPackage sends the user to ReportErr, which
            // finishes this screen, instead of restarting the refresh thread.
            if (packageName != null && !packageName.equals(""))
            {
                reportError(packageName);
                restartPending = false;
            }
            else
            {
                startRefreshThread();
                refreshStats();
            }
            paused = false;
        }
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Marks the stats as stale so onRestart refreshes them.
        restartPending = true;
        super.onStop();
    }
}
