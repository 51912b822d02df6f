/*
 * Runs the game's fight screen. It shows the player's stats header, fetches a list of fights or
 * rivals from the server on a background thread, and builds that list on the UI thread by posting
 * to uiHandler. A tab click first pushes pending stat changes through syncStats when
 * GameState.syncData has changes, and then loads the chosen tab. A row button starts FightActions
 * for result with request code 2002. When that result comes back, onActivityResult updates a hit
 * rival's row, keeps the hospitalized and dead id lists for the next fight, and closes the screen
 * if the player's level went up. A worker thread refreshes the timer labels once a second until it
 * is interrupted or the screen is finishing.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.FighterList;
import com.geniteam.roleplayinggame.model.Opponent;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.network.ApiClient;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameEvents;
import com.zenlenix.soccer.support.Globals;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.PowerUpUpdater;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.storage.SaveManager;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.ExitDialog;
import com.zenlenix.soccer.adapters.FightListAdapter;
import com.zenlenix.soccer.adapters.RivalListAdapter;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Listeners registered in setClickListeners and onActivityResult send their clicks to onClick,
 * which tells header views, tabs, power-up controls and row buttons apart by view id.
 */
public class Fight
  extends RPGParentActivity
  implements View.OnClickListener
{
  /**
   * The back key cancels and clears this timer. Any exception from cancel, including one on a null
   * timer, is ignored.
   */
  private Timer fightTimer;
  /**
   * These four labels are cached in onCreate and filled by refreshTimers from
   * GameUtils.getTimerLabels entries 0 to 3: cash, energy, health and stamina.
   */
  private TextView cashTimeLabel;
  private TextView energyTimeLabel;
  private TextView healthTimeLabel;
  private TextView staminaTimeLabel;
  /**
   * In refreshStats the bar's max is set to the player's experience needed to level and its
   * progress to the current experience.
   */
  private ProgressBar levelProgressBar;
  /**
   * All loads share this field, and each new dialog replaces the reference. loadSelectedTab,
   * populateFightList and populateRivalList dismiss whichever dialog it holds at that moment.
   */
  ProgressDialog progressDialog;
  
  /**
   * loadFights writes this list on a worker thread, and populateFightList reads it on the UI
   * thread after the post. In tutorial mode, onClick also reads its first entry.
   */
  private List<Opponent> fights;
  private List<Opponent> rivals;
  /**
   * Set, together with selectedRivalId, when a rival's hit button (1040) is clicked, and cleared
   * for every other row button. removeRivalAfterFight acts on the rival rows only while it is
   * true.
   */
  private boolean rivalSelected;
  private long selectedRivalId;
  /**
   * Taken when FightActions is launched and compared with the level after the fight in
   * onActivityResult.
   */
  private int levelBeforeFight;
  /**
   * Set to true only after a response has been parsed without error, so a failed load leaves these
   * false.
   */
  private boolean hasFights = false;
  private boolean hasRivals = false;
  /**
   * Sent to FightActions wrapped in FighterList, then replaced by the lists it returns. Both are
   * reset to empty lists when the player levels up.
   */
  private List<Long> hospitalizedIds = new ArrayList();
  private List<Long> deadIds = new ArrayList();
  
  /**
   * paused is set in onPause and tells onResume to refresh. stopped is set in onStop or by the
   * back key and tells onRestart to refresh. finishing, set by the back key in this code, ends the
   * update loop.
   */
  boolean paused = false;
  boolean stopped = false;
  boolean finishing = false;
  /**
   * Becomes true when the power-up checkbox or spinner changes, and drives whether the Save button
   * is enabled.
   */
  private boolean saveEnabled = false;
  /**
   * Null means no update thread is running. startUpdates checks this so it does not start a second
   * one.
   */
  private Thread updateThread = null;
  /**
   * Both handlers are built with the activity on the main thread, so their posted tasks run there:
   * uiHandler builds the lists and secondaryHandler runs the timer refresh.
   */
  final Handler uiHandler = new Handler();
  final Handler secondaryHandler = new Handler();
  
  PowerUpUpdater activityHelper = new PowerUpUpdater(this);
  
  /**
   * Tab ids 1 and 2 match the selectedTab values handled in loadSelectedTab.
   */
  int tabFighters = 1;
  private int tabRivals = 2;
  private int tabOther = 3;
  
 /*=========================================================================*/
 private void removeRivalAfterFight() {
     // Called after a completed fight. It acts only when GameState.hitPerformed is set and the
     // fight came from a rival's hit button. Any exception, such as a missing view, is ignored,
     // and the rows are left as they were.
     try {
         if (GameState.hitPerformed && this.rivalSelected) {
             LinearLayout rivalListLayout = (LinearLayout) findViewById(R.id.Rival_List);
             // The list view that populateRivalList adds is the first child of Rival_List, and
             // each of its children is one rival row.
             LinearLayout rivalListView = (LinearLayout) rivalListLayout.getChildAt(0);
             int rCount = rivalListView.getChildCount();

             RelativeLayout rivalRow = null;
             Opponent rival = null;
             
             // find row of selected rival; the hit button (id 1040) carries the rival as tag
             int i = 0;
             // Scans the rows in order until a row's hit-button tag has selectedRivalId. If
             // nothing matches, rivalRow ends up null, and that skips the update below.
             while (true) {
                 if (i >= rCount) {
                     rivalRow = null;
                     break;
                 }
                 rivalRow = (RelativeLayout) rivalListView.getChildAt(i);
                 rival = (Opponent) rivalRow.findViewById(1040).getTag();
                 if (selectedRivalId == rival.getId()) {
                     break;
                 }
                 i++;
             }
             
             // now remove
             if (rivalRow != null && rival != null) {
                 // Example: a hit count of 2 drops to 1 and the row's label shows 1. A count of 1
                 // drops to 0 and the row is removed.
                 rival.setHitCount(rival.getHitCount() - 1);
                 if (rival.getHitCount() == 0) {
                     rivalListView.removeView(rivalRow);
                 } else {
                     ((TextView)rivalRow.findViewById(R.id.txtHitCountValue)).setText(new StringBuilder().append(rival.getHitCount()) + "");
                 }
             }

             // Once the last row has been removed, the user is told that the rival list is empty.
             if (rivalListView.getChildCount() == 0) {
                 showErrorDialog(getString(R.string.msg_load_rival_empty_list));
                 Log.e("updateRivalList", "There is no Rival in the list");
             }
         }
     } catch (Exception e) {
         // ignore
     }
 }
 /*=========================================================================*/
 private void showFightList() {
     // Clears the previous fight views and shows the fight list in place of the rival list.
     // Exceptions from missing views are ignored so that the load below still runs.
     try {
          ((LinearLayout) findViewById(R.id.Fight_List)).removeAllViews();
          findViewById(R.id.Fight_List).postInvalidate();
          findViewById(R.id.Fight_List).refreshDrawableState();
          
          ((LinearLayout) findViewById(R.id.Rival_List)).setVisibility(View.GONE);
          ((LinearLayout) findViewById(R.id.Fight_List)).setVisibility(View.VISIBLE);
     } catch (Exception e) {
         // ignore
     }
     // populateFightList dismisses this dialog once the posted task runs.
     progressDialog = new ProgressDialog(this);
     progressDialog.setMessage(this.getString(R.string.msg_load_fight) + "...");
     progressDialog.setIndeterminate(true);
     progressDialog.show();
     // The server call runs off the UI thread. The list is built on the UI thread by posting to
     // uiHandler, which was created with the activity.
     new Thread() {
         public void run() {            
             loadFights();
             // The post happens after loadFights returns, so populateFightList reads the fields
             // that this load set.
             uiHandler.post(fillFightAreaTask);
         }
     }.start();
 }
 /*=========================================================================*/
 final Runnable refreshTimersTask = new Runnable() {
     // The update thread posts this once a second, so both refreshes run on the main thread.
     public void run() {
         refreshTimers();
         refreshCurrentStats();
     }
 };
 /*=========================================================================*/
 private void showRivalList()
 {
   // Works like showFightList, but for rivals: it clears and shows Rival_List, hides Fight_List,
   // and fills the list through fillRivalAreaTask after loadRivals.
   try
   {
     ((LinearLayout)findViewById(R.id.Rival_List)).removeAllViews();
     findViewById(R.id.Rival_List).postInvalidate();
     findViewById(R.id.Rival_List).refreshDrawableState();
     
     ((LinearLayout)findViewById(R.id.Rival_List)).setVisibility(View.VISIBLE);
     ((LinearLayout)findViewById(R.id.Fight_List)).setVisibility(View.GONE);
   }
   catch (Exception e) {}
   progressDialog = new ProgressDialog(this);
   progressDialog.setMessage(this.getString(R.string.msg_load_fight) + "...");
   progressDialog.setIndeterminate(true);
   progressDialog.show();
   new Thread()
   {
     public void run()
     {
       loadRivals();
       uiHandler.post(fillRivalAreaTask);
     }
   }.start();
 }
 /*=========================================================================*/
 final Handler syncHandler = new Handler();
 /**
  * True while syncStats is sending. It stays true when the server asks for a restart, because this
  * screen then closes.
  */
 private boolean syncing = false;
 private String syncStatus = "";
 /**
  * 0 means no tab, 1 the fighters tab and 2 the rivals tab. onClick sets it before it calls
  * syncThenLoad.
  */
 private int selectedTab = 0;
 /**
  * The sync thread posts this to syncHandler, so the tab is loaded on the main thread once the
  * sync has finished.
  */
 final Runnable loadSelectedTabTask = new Runnable() {
     public void run() {
         loadSelectedTab();
     }
 };
 /*=========================================================================*/
 final void syncThenLoad() {
     // Entry point for tab clicks. With pending changes, it shows a dialog and syncs on a worker
     // thread that then posts loadSelectedTabTask. While a sync is already running, no second sync
     // thread is started. Exceptions are ignored.
     try {
         if (GameState.syncData.hasChanges()) {
             // syncing ...
             progressDialog = new ProgressDialog(this);
             progressDialog.setMessage(this.getString(R.string.msg_syncing_stats) + "...");
             progressDialog.setIndeterminate(true);
             // Not cancelable, so the user can't dismiss it before loadSelectedTab does.
             progressDialog.setCancelable(false);
             progressDialog.show();
             
             if (!this.syncing) {
                 new Thread() {
                     public void run() {
                         syncStats();
                         syncHandler.post(loadSelectedTabTask);
                     }
                 }.start();
             }
         } else {
             // With nothing to send, the tab is loaded at once on the calling thread.
             loadSelectedTab();
         }
     } catch (Exception ex) { }
 }
 /*=========================================================================*/
 final synchronized void syncStats() {
     // Synchronized on the activity, so two calls do not interleave. It copies the player's
     // current energy, stamina and health into the pending sync data before sending it.
     if (GameState.syncData.hasChanges()) {
         this.syncing = true;
         GameState.syncData.setEnergy(GameState.player.getEnergy());
         GameState.syncData.setStamina(GameState.player.getStamina());
         GameState.syncData.setHealth(GameState.player.getHealth());
         GameState.syncData.setStamina(GameState.player.getStaminaRecovery());
         GameState.syncData.setSyncTime(GameState.player.getSyncTime());
         
         // On a successful request, the pending data is replaced by a new SyncData object.
         if (ApiClient.sendRequest("sw_syncRequest.aspx", Globals.appName)) {
             syncStatus = "success";
             Log.d("Status", syncStatus);
             GameState.syncData = new SyncData();
         }
         
         // When the server requires a restart, the pending data is cleared and saved, the
         // dashboard and this screen are closed, and the game starts again from StartGame.
         if (GameState.restartRequired) {
             GameState.syncData = new SyncData();
             SaveManager.save(this, GameState.syncData);
             if (Globals.dashBoardScreen != null) {
                 Globals.dashBoardScreen.finish();
             }
             Globals.dashBoardScreen = null;
             startActivity(new Intent(getApplicationContext(), StartGame.class));
             finish();
         } else {
             this.syncing = false;
         }
     }
 }
 /*=========================================================================*/
 final void loadSelectedTab() {
     // Runs on the main thread, either posted after a sync or called directly. It dismisses the
     // sync dialog first, ignoring any exception.
     try {
         if (progressDialog != null) {
             progressDialog.dismiss();
         }
     } catch (Exception ex) { }
     
     // Nothing is shown when a restart is required. A failed sync shows a dialog with a retry
     // option in place of the list.
     if (!GameState.restartRequired) {
         if (!GameState.syncFailed) {
             // With selectedTab still 0, nothing is loaded.
             switch(selectedTab) {
                 case 1:
                     updateTabButtons(tabFighters);
                     showFightList();
                     break;
                 case 2:
                     updateTabButtons(tabRivals);
                     showRivalList();
                     break;
                 default:
                     break;
             }
         } else {
             showSyncFailDialog();
         }
     }
 }
 /*=========================================================================*/
 private void showSyncFailDialog()
 {
   // Retry calls syncThenLoad again, and Cancel closes the screen. The button labels are literal
   // strings.
   if (GameState.syncFailed) {
     new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_sync_fail))
       .setPositiveButton("Retry", new DialogInterface.OnClickListener()
       {
         public void onClick(DialogInterface dialog, int which)
         {
           syncThenLoad();
         }
       })
       .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
       {
         public void onClick(DialogInterface dialog, int which)
         {
           closeActivity();
         }
       })
       .show();
   }
 }
 /*=========================================================================*/
 final void closeActivity()
 {
   // Gives the dialog's inner listener a way to finish this activity.
   finish();
 }
 /*=========================================================================*/
 private void startFight(String targetName, long targetId, byte action, double bountyAmount)
 {
   // Builds the FightActions request. Row button 1010 sends action 1 with the rival's bounty, 1020
   // sends action 2, and 1030 and 1040 send action 3 with a bounty of 0.
   Intent intent = new Intent(this, FightActions.class);
   intent.putExtra("targetName", targetName);
   intent.putExtra("targetId", targetId);
   intent.putExtra("action", action);
   
   intent.putExtra("bountyAmount", bountyAmount);
   intent.putExtra("fightFrom", "Fight");
   // Action 1 also adds the page extra "fightpage".
   if (action == 1) {
     intent.putExtra("page", "fightpage");
   }
   // The id lists travel as FighterList extras, and onActivityResult reads them back with
   // getSerializableExtra.
   FighterList hospitalizedRivals = new FighterList();
   hospitalizedRivals.setIds(hospitalizedIds);
   
   FighterList deadRivals = new FighterList();
   deadRivals.setIds(deadIds);
   
   intent.putExtra("hospitalizedList", hospitalizedRivals);
   intent.putExtra("deadList", deadRivals);
   // When Globals.fightActionsOpen is set, no fight is started. onActivityResult clears the flag
   // for request 2002.
   if (!Globals.fightActionsOpen) {
     levelBeforeFight = GameState.player.getLevel();
     startActivityForResult(intent, 2002);
   }
 }
 /*=========================================================================*/
 void updateTabButtons(int tabId) {
     ((Button) findViewById(R.id.tabFighters)).setBackgroundResource(R.drawable.btn_inprocess_tab_pressed);
     ((Button) findViewById(R.id.tabRivals)).setBackgroundResource(R.drawable.btn_inprocess_tab_pressed);
     
     // Both tabs first get the pressed drawable, and then the tab that matches tabId gets the
     // normal one. Example: tabId 2 leaves fighters pressed and rivals normal. Any other id leaves
     // both pressed.
     if (tabFighters == tabId) {
         ((Button) findViewById(R.id.tabFighters)).setBackgroundResource(R.drawable.btn_inprocess_tab);
     } else if (tabRivals == tabId) {
         ((Button) findViewById(R.id.tabRivals)).setBackgroundResource(R.drawable.btn_inprocess_tab);
     }
 }
 /*=========================================================================*/
 private void showErrorDialog(String content)
 {
   // A plain dialog whose single OK button dismisses it.
   new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(content).setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener()
     {
       public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();
       }
     }).show();
 }
 /*=========================================================================*/
 private void setClickListeners()
 {
   // Outside tutorial mode, this activity is registered as click listener on the header boxes, the
   // back button, the power-up buttons and the tabs. In tutorial mode none of these are registered
   // here, and the power-up checkbox and spinner are made non-clickable. The back button's
   // listener is added later by onActivityResult.
   if (!Globals.tutorialMode)
   {
     findViewById(R.id.btnBack).setOnClickListener(this);
     findViewById(R.id.txtCash).setOnClickListener(this);
     findViewById(R.id.EnergyBox).setOnClickListener(this);
     findViewById(R.id.StaminaBox).setOnClickListener(this);
     findViewById(R.id.HealthBox).setOnClickListener(this);
     findViewById(R.id.GangBox).setOnClickListener(this);
     findViewById(R.id.ExperienceBox).setOnClickListener(this);
     findViewById(R.id.btn_pu_showhide).setOnClickListener(this);
     findViewById(R.id.btn_save).setOnClickListener(this);
     findViewById(R.id.tabFighters).setOnClickListener(this);
     findViewById(R.id.tabRivals).setOnClickListener(this);
     return;
   }
   ((CheckBox)findViewById(R.id.pu_checkbox)).setClickable(false);
   ((Spinner)findViewById(R.id.pu_spinner_items)).setClickable(false);
 }
 
 /*=========================================================================*/
 private void openReportErrorScreen(String packageName)
 {
   // Opened from onResume with the launcher package name as an extra. This screen closes after it.
   Intent intent = new Intent(this, ReportErr.class);
   intent.putExtra("packageName", packageName);
   startActivity(intent);
   finish();
 }
 /*=========================================================================*/
 private void restartGame() {
     // This restarts from StartGame and closes this screen and the main menu. Globals.dashBoardScreen
     // may be null, and the resulting exception is ignored.
     startActivity(new Intent(this, StartGame.class));
     finish();
     try {
         Globals.dashBoardScreen.finish();
     } catch (Exception ex) { }
 }
 /*=========================================================================*/
 private void applyTypefaces()
 {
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
   ((TextView)findViewById(R.id.lblAttack)).setTypeface(Fonts.labelFont);
   ((TextView)findViewById(R.id.txtAttack)).setTypeface(Fonts.labelFont);
   ((TextView)findViewById(R.id.lblDefence)).setTypeface(Fonts.labelFont);
   ((TextView)findViewById(R.id.txtDefence)).setTypeface(Fonts.labelFont);
   ((ProgressBar)findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
   ((TextView)findViewById(R.id.txtExpPoints)).setTypeface(Fonts.valueFont);
   
   // The energy, health and stamina boxes each get a quarter of the screen width, and the gang box
   // takes what remains, so the rounding of the integer division goes to it. Example: a width of
   // 1081 gives 270 per quarter box and 1081 - 810 = 271 for the gang box. All four boxes are 38
   // dip high.
   findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(
   ScreenSize.screenWidth / 4, UiUtils.dipToPx(38, this)));
   findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(
   ScreenSize.screenWidth / 4, UiUtils.dipToPx(38, this)));
   findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(
   ScreenSize.screenWidth / 4, UiUtils.dipToPx(38, this)));
   findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(
   ScreenSize.screenWidth - ScreenSize.screenWidth / 4 * 3, UiUtils.dipToPx(38, this)));
 }
 
 /*=========================================================================*/
 private void refreshStats()
 {
   // Fills the whole header from GameState.player. A null player restarts the game, and any
   // exception shows the load-failure message.
   try
   {
     if (GameState.player == null) {
       restartGame();
     } else {
       String cashText = GameUtils.formatCurrency(GameState.player.getCash());
       
       ((TextView)findViewById(R.id.txtCash)).setText(cashText);
       ((TextView)findViewById(R.id.txtLevel)).setText("0");
       ((TextView)findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder().append(GameState.player.getEnergy()).toString());
       ((TextView)findViewById(R.id.txtMaxEnergy)).setText("/" + GameState.player.getMaxEnergy());
       
       ((TextView)findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder().append(GameState.player.getHealth()).toString());
       ((TextView)findViewById(R.id.txtMaxHealth)).setText("/" + GameState.player.getMaxHealth());
       
       ((TextView)findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder().append(GameState.player.getStamina()).toString());
       ((TextView)findViewById(R.id.txtMaxStamina)).setText("/" + GameState.player.getMaxStamina());
       
       ((TextView)findViewById(R.id.txtGangSize)).setText(new StringBuilder().append(GameState.player.getGangSize()).toString());
       ((TextView)findViewById(R.id.txtLevel)).setText(new StringBuilder().append(GameState.player.getLevel()).toString());
       
       ((TextView)findViewById(R.id.txtAttack)).setText(new StringBuilder().append(GameState.player.getAttack()).toString());
       ((TextView)findViewById(R.id.txtDefence)).setText(new StringBuilder().append(GameState.player.getDefence()).toString());

       // Example: 40 experience with 100 needed to level gives a bar at 40 of 100 and the label
       // "(40/100)".
       levelProgressBar = (ProgressBar)findViewById(R.id.levelProgress);
       levelProgressBar.setMax(GameState.player.getExpToLevel());
       levelProgressBar.setProgress(GameState.player.getExperience());
       ((TextView)findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExperience() + "/" + GameState.player.getExpToLevel() + ")");
     }
   }
   catch (Exception e) {
     UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
   }
 }
 /*=========================================================================*/
 final void refreshTimers()
 {
   // Any exception is ignored, so a failed tick leaves the labels as they were.
   try
   {
     String[] timerLabels = GameUtils.getTimerLabels();
     
     cashTimeLabel.setText(timerLabels[0]);
     energyTimeLabel.setText(timerLabels[1]);
     healthTimeLabel.setText(timerLabels[2]);
     staminaTimeLabel.setText(timerLabels[3]);
   }
   catch (Exception e) {}
 }
 /*=========================================================================*/
 final void refreshCurrentStats()
 {
   try
   {
     // Entries 0, 1 and 2 are current energy, health and stamina, in that order.
     int[] statValues = GameUtils.getStatValues();
     
     ((TextView)findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder().append(statValues[0]).toString());
     ((TextView)findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder().append(statValues[1]).toString());
     ((TextView)findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder().append(statValues[2]).toString());
   }
   catch (Exception e) {}
 }
 /*=========================================================================*/
 final void loadFights()
 {
   // Runs on a worker thread. hasFights is cleared first, so a failed request or parse leaves it
   // false. fights keeps its earlier contents, but the false flag stops them from being shown.
   String str = "";
   
   this.hasFights = false;
   try {
     HashMap<String, String> map = new HashMap<String, String>();
     map.put("gangId", new StringBuilder().append(GameState.player.getId()).toString());
     str = ServerApi.request("getFights.aspx", map);
   } catch (ServerException e) {}
   
   // A null or empty response skips parsing.
   if ((str != null) && (!str.equals(""))) {
     try {
       // Cleared before parsing, so populateFightList does not show a message left over from
       // before this load unless it is set again.
       GameState.player.setServerMessage("");
       this.fights = ResponseParser.parseFights(str);
       this.hasFights = true;
     } catch (ServerException e) {}
   }
   // Once the fights are loaded, a weapon fetch starts if the player has no weapons.
   loadWeaponsIfMissing();
 }
 /*=========================================================================*/
 final void loadRivals() {
     // Resets both the list and the flag before the request, so a failed load leaves no old rivals
     // to show.
     rivals = null;
     String getStringMsg = "";
     this.hasRivals = false;
     try {
         HashMap<String, String> arguments = new HashMap<String, String>();
         arguments.put("gangId", GameState.player.getId() + "");
         getStringMsg = ServerApi.request("getRivals.aspx", arguments);
     } catch (ServerException ex) { }
     
     if (!getStringMsg.equals("")) {
         try {
             GameState.player.setServerMessage("");
             rivals = ResponseParser.parseRivals(getStringMsg);
             hasRivals = true;
         } catch (ServerException ex) { }
     }
 }
 
 /*=========================================================================*/
 private void loadWeaponsIfMissing()
 {
   // A null or empty weapon list triggers a fetch on another thread. Exceptions from reading the
   // list are ignored.
   try
   {
     List<Item2> gangWeaponList = GameState.player.getWeapons();
     if ((gangWeaponList == null) || (gangWeaponList.size() == 0)) {
       startWeaponsLoad();
     }
   }
   catch (Exception ex) {}
 }
 /*=========================================================================*/
 private void startWeaponsLoad() {
     // Nothing waits for this thread, and the fight list is shown whether or not it has finished.
     new Thread() {
         public void run() {
             loadWeaponList();
         }
     }.start();
 }
 /*=========================================================================*/
 final void loadWeaponList() {
     // Asks for the player's weapons with type "1". A non-empty response goes to
     // ResponseParser.parseWeapons, and parse errors are ignored.
     String strGetMessage = "";
     try {
         HashMap<String, String> arguments = new HashMap<String, String>();
         arguments.put("gangId", new StringBuilder().append(GameState.player.getId()).toString());
         arguments.put("type", "1");
         strGetMessage = ServerApi.request("getWeaponsList.aspx", arguments);
         
     } catch (ServerException ex) {
         getString(R.string.msg_load_weapons_unable);
     }
     if (!strGetMessage.equals("")) {
         try {
             ResponseParser.parseWeapons(strGetMessage);
         } catch (ServerException ex) { }
     }
 }
 /*=========================================================================*/
 final Runnable fillFightAreaTask = new Runnable() {
         // Runs on the UI thread after loadFights. It marks the fighters tab and then builds the
         // list.
         public void run() {
         updateTabButtons(tabFighters);
         populateFightList();
     }
 };
 /*=========================================================================*/
 final void populateFightList() {
     // Dismisses the load dialog and refreshes the header, then takes one of three outcomes: the
     // list, a server-message dialog, or a generic failure dialog.
     try {
         if (progressDialog != null){
             progressDialog.dismiss();
         }
     } catch (Exception ex) { }
         
     refreshGangHeader();
     
     if (this.hasFights && this.fights != null && this.fights.size() > 0) {
         try {
             // The adapter is itself a view that fills Fight_List. A missing resource or class
             // restarts the game.
             FightListAdapter listView = new FightListAdapter(this, this.fights);
             ((LinearLayout)findViewById(R.id.Fight_List)).addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
             onDataRefresh();
         } catch (Resources.NotFoundException ex) {
             restartGame();
         } catch (ClassNotFoundException ex) {
             restartGame();
         }
     } else if (this.hasFights && GameState.player.getServerMessage() != null && !GameState.player.getServerMessage().equals("")) {
         this.showErrorDialog(GameState.player.getServerMessage());
     } else {
         showErrorDialog(getString(R.string.msg_load_fight_failed));
    }
 }
 /*=========================================================================*/
 final Runnable fillRivalAreaTask = new Runnable()
 {
   // Unlike fillFightAreaTask, this does not update the tab buttons, because loadSelectedTab has
   // already marked the rivals tab before showRivalList.
   public void run()
   {
     populateRivalList();
   }
 };
 /*=========================================================================*/
 final void populateRivalList()
 {
   // Follows the same three outcomes as populateFightList. It also returns right after a restart,
   // so nothing is added to Rival_List.
   try
   {
     if (progressDialog != null) {
       progressDialog.dismiss();
     }
   }
   catch (Exception e) {}
   refreshGangHeader();
   
   if ((this.hasRivals) && (this.rivals != null) && (this.rivals.size() > 0)) {
     RivalListAdapter rivalListAdapter;
     try {
       rivalListAdapter = new RivalListAdapter(this, this.rivals);
     } catch (Resources.NotFoundException e) {
       restartGame();
       return;
     } catch (ClassNotFoundException e) {
       restartGame();
       return;
     }
     ((LinearLayout)findViewById(R.id.Rival_List)).addView(rivalListAdapter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
   } else if ((this.hasRivals) && (GameState.player.getServerMessage() != null) && (!GameState.player.getServerMessage().equals(""))) {
     showErrorDialog(GameState.player.getServerMessage());
   } else {
     showErrorDialog(getString(R.string.msg_load_rival_failed));
   }
 }
 
 /*=========================================================================*/
 private void refreshGangHeader() {
     // Called on each list fill. It updates cash and current stats from the player and then
     // rebuilds the power-up controls.
     String cashText = GameUtils.formatCurrency(GameState.player.getCash());
     
     ((TextView)findViewById(R.id.txtCash)).setText(cashText);
     ((TextView)findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder().append(GameState.player.getEnergy()).toString());
     ((TextView)findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder().append(GameState.player.getHealth()).toString());
     ((TextView)findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder().append(GameState.player.getStamina()).toString());
     setupPowerUpSpinner();
 }
 /*=========================================================================*/
 private void setupPowerUpSpinner()
 {
   // Stays 0 when the lookup throws, for example when the player has no power-up list.
   int selectedIndex = 0;
   try {
     selectedIndex = GameState.player.getPowerUps().indexOf(GameState.player.getSelectedPowerUp());    
   } catch(Exception ex) { }
   
   // The spinner shows the player's power-up list directly through the standard spinner layouts.
   // Errors while setting the adapter or the selection are ignored.
   ArrayAdapter powerupListAdapter = new ArrayAdapter<>(this, 
       android.R.layout.simple_spinner_item, GameState.player.getPowerUps());
   powerupListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   
   try {
       ((Spinner)findViewById(R.id.pu_spinner_items)).setAdapter(powerupListAdapter);
       ((Spinner)findViewById(R.id.pu_spinner_items)).setSelection(selectedIndex);
   } catch (Exception ex) {}
     
   ((CheckBox)findViewById(R.id.pu_checkbox)).setChecked(GameState.player.isPowerUpEnabled());
   ((CheckBox)findViewById(R.id.pu_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
   {
     // Registered after setChecked, so restoring the saved state above does not trigger it. Each
     // later toggle marks the changes unsaved, enables Save, and enables the spinner only while
     // the box is checked.
     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
     {
       saveEnabled = true;
       if (isChecked) {
         ((Spinner)findViewById(R.id.pu_spinner_items)).setEnabled(true);
       } else {
         ((Spinner)findViewById(R.id.pu_spinner_items)).setEnabled(false);
       }
       findViewById(R.id.btn_save).setEnabled(saveEnabled);
     }
   });
   // The spinner's initial enabled state follows the restored checkbox state.
   if (((CheckBox)findViewById(R.id.pu_checkbox)).isChecked()) {
     ((Spinner)findViewById(R.id.pu_spinner_items)).setEnabled(true);
   }
   else {
     ((Spinner)findViewById(R.id.pu_spinner_items)).setEnabled(false);
   }
   ((Button)findViewById(R.id.btn_save)).setEnabled(saveEnabled);
   
   ((Spinner)findViewById(R.id.pu_spinner_items)).setOnItemSelectedListener(createSpinnerListener());
 }
 /*=========================================================================*/
 private AdapterView.OnItemSelectedListener createSpinnerListener()
 {
   // Any selection enables Save, as long as the player has a power-up list.
   return new AdapterView.OnItemSelectedListener()
   {
     public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
     {
       if (GameState.player.getPowerUps() != null) {
         saveEnabled = true;
         findViewById(R.id.btn_save).setEnabled(saveEnabled);
       }
     }
     
     public void onNothingSelected(AdapterView<?> parent) {}
   };
 }
 /*=========================================================================*/
 private void saveChanges() {
     // Shows a progress dialog, starts SaveChangesThread with this activity, and disables Save
     // until the next change re-enables it.
     this.progressDialog = new ProgressDialog(this);
     this.progressDialog.setMessage("Updating changes ...");
     this.progressDialog.setIndeterminate(true);
     this.progressDialog.show();
     // stores the power-up settings in the background
     new SaveChangesThread(this).start();
     ((Button)findViewById(R.id.btn_save)).setEnabled(false);
 }
 
 /*=========================================================================*/
 public void startUpdates()
 {
   // Does nothing when a thread is already running. The loop sleeps one second and then posts
   // refreshTimersTask.
   if (this.updateThread == null) {
     this.updateThread = new Thread(new Runnable()
     {
       public void run()
       {
         try
         {
           // The loop ends when finishing is set or when an interrupt makes sleep throw. That
           // exception is caught and the thread exits.
           while (!finishing)
           {
             Thread.sleep(1000L);
             secondaryHandler.post(refreshTimersTask);
           }
         }
         catch (Exception e) {}
       }
     });
     this.updateThread.start();
   }
 }
 /*=========================================================================*/
 public void stopUpdates()
 {
   // Interrupts the thread and drops the reference so the next startUpdates creates a new one. An
   // interrupt that arrives between sleeps stays flagged, and the next sleep throws at once.
   if (this.updateThread != null)
   {
     this.updateThread.interrupt();
     this.updateThread = null;
   }
 }
 /*=========================================================================*/
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   super.onActivityResult(requestCode, resultCode, data);
   if (requestCode == 2002)
   {
     // Cleared for every result code of request 2002, including a cancel, so the next fight can
     // start.
     Globals.fightActionsOpen = false;
   }
   try {
       // Only a completed fight updates the rival row and the id lists.
       if ((resultCode == RESULT_OK) && (requestCode == 2002)) {
           removeRivalAfterFight();
           // In the tutorial, once the fight is done, the back button is enabled, the fight arrow
           // is hidden, a shaking back arrow is shown, the animation of the first view with id
           // 1030 is stopped, and the back button is animated.
           if (Globals.tutorialMode && GameState.tutorialFightDone) {
               findViewById(R.id.btnBack).setOnClickListener(this);
               findViewById(R.id.ArrowDoFight).clearAnimation();
               findViewById(R.id.ArrowDoFight).setVisibility(View.GONE);
               Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_right_left);
               
               // Each shake cycle lasts 10 seconds.
               shakeAnimation.setDuration(10000L);
               // The back arrow keeps shaking until it is tapped.
               shakeAnimation.setRepeatCount(Animation.INFINITE);
               
               ImageView arrowView = (ImageView)findViewById(R.id.ArrowBack);
               arrowView.setVisibility(View.VISIBLE);
               arrowView.setAlpha(Globals.arrowAlpha);
               arrowView.startAnimation(shakeAnimation);
               
               findViewById(1030).clearAnimation();
               Animation animation = AnimationUtils.loadAnimation(this, R.anim.tutorial_scapupdown);
               findViewById(R.id.btnBack).startAnimation(animation);
           }
           // Example: a fight started at level 5 that ends at level 6 resets both lists and closes
           // the screen.
           if (GameState.player.getLevel() > levelBeforeFight) {
               hospitalizedIds = new ArrayList<Long>();
               deadIds = new ArrayList<Long>();
               finish();
           } else {
               // If data is null, an exception is thrown here before either list changes, and the
               // outer catch ignores it.
               FighterList hospitalizedRivals = (FighterList)data.getSerializableExtra("hospitalizedList");
               FighterList deadRivals = (FighterList)data.getSerializableExtra("deadList");
            
               hospitalizedIds = hospitalizedRivals.getIds();
               deadIds = deadRivals.getIds();
           }
       }
   }
   catch (Exception ex) { }
 } 
 /*=========================================================================*/
 @Override
 /*=========================================================================*/
 public void onClick(View v) {
     // In tutorial mode the fight button is made non-clickable. During the tutorial fight step, a
     // click goes on only when the view's tag is the same object as the first fight. Otherwise
     // only the back button goes on, and it also hides the shaking arrow.
     super.onClick(v);
     if (Globals.tutorialMode) {
         try {
             findViewById(R.id.btnFight).setClickable(false);
         } catch (Exception ex) { }
         
         if (GameState.tutorialFightStep) {
             Opponent tempRival = fights.get(0);
             try {
                 if (tempRival != v.getTag()) {
                     return;
                 }
             } catch (Exception ex) {
                 return;
             }
         }
         else {
             if (v.getId() != R.id.btnBack) {
                 return;
             }
             findViewById(R.id.ArrowBack).clearAnimation();
             findViewById(R.id.ArrowBack).setVisibility(View.GONE);
         }
     }
     if (v.getId() == R.id.btnBack) {
         finish();
     } else if (v.getId() == R.id.tabFighters) {
         selectedTab = 1;
         syncThenLoad();
     } else if (v.getId() == R.id.tabRivals) {
         selectedTab = 2;
         syncThenLoad();
     } else if (v.getId() >= 1000) {
         if (v.getId() == R.id.txtCash) {
             startActivity(new Intent(this, Bank.class));
             finish();
         } else if (v.getId() == R.id.EnergyBox) {
             startActivity(new Intent(this, GodfatherNew.class));
             finish();
         } else if (v.getId() == R.id.StaminaBox) {
             startActivity(new Intent(this, GodfatherNew.class));
             finish();
         } else if (v.getId() == R.id.HealthBox) {
             startActivity(new Intent(this, Doctor.class));
             finish();
         } else if (v.getId() == R.id.GangBox) {
             startActivity(new Intent(this, Recruit.class));
             finish();
         } else if (v.getId() == R.id.ExperienceBox) {
             
             // Passes the player as the "gang" extra.
             Intent intent = new Intent(this, GangInfoDialog.class);
             intent.putExtra("gang", GameState.player);
             startActivityForResult(intent, 1901);
             finish();
         } else if (v.getId() == R.id.btn_pu_showhide) {
             // Toggles the power-up panel and swaps the arrow drawable to match.
             UiUtils.logScreen(TrackingEvents.fightPowerUpHide);
             if (((LinearLayout)findViewById(R.id.ll_powerups)).getVisibility() == View.VISIBLE) {
                 ((LinearLayout)findViewById(R.id.ll_powerups)).setVisibility(View.GONE);
                 ((Button)findViewById(R.id.btn_pu_showhide)).setBackgroundResource(R.drawable.button_updown_down);
             } else {
                 ((LinearLayout)findViewById(R.id.ll_powerups)).setVisibility(View.VISIBLE);
                 ((Button)findViewById(R.id.btn_pu_showhide)).setBackgroundResource(R.drawable.button_updown);
             }
         } else if (v.getId() == R.id.btn_save) {
             UiUtils.logScreen(TrackingEvents.fightSave);
             saveChanges();
         } else {
             try {
                 // Row buttons carry their Opponent as a tag. A view without one throws, and the
                 // catch below ignores the click.
                 Opponent tempRival = (Opponent)v.getTag();
                 long rivalId = tempRival.getId();
                 String rivalName = tempRival.getName();
                 // Cleared here, so only the hit branch sets it again and leads
                 // removeRivalAfterFight to change the rival rows.
                 rivalSelected = false;
                 // ids given to the buttons of the fight and rival rows
                 switch(v.getId()) {
                     case 1010:
                         startFight(rivalName, rivalId, (byte) 1, tempRival.getBounty());
                         break;
                     case 1020:
                         UiUtils.logScreen(TrackingEvents.fightPunch);
                         startFight(rivalName, rivalId, (byte) 2, 0.0D);
                         break;
                     case 1030:
                         if (Globals.tutorialMode) {
                             UiUtils.logScreen(GameEvents.tutorialAttack);
                         } else {
                             UiUtils.logScreen(TrackingEvents.fightFight);
                         }
                         startFight(rivalName, rivalId, (byte) 3, 0.0D);
                         break;
                     case 1040:
                         try {
                             UiUtils.logScreen(GameEvents.hitAttack);
                             // hitPerformed is cleared before the fight, so removeRivalAfterFight
                             // acts only if it is set again during the fight.
                             GameState.hitPerformed = false;
                             this.rivalSelected = true;
                             this.selectedRivalId = rivalId;
                             startFight(rivalName, rivalId, (byte)3, 0);
                         } catch (Exception ex) {
                             ex.printStackTrace();
                         }
                        break;
                     default:
                        break;
                }
            } catch (Exception ex) { }
        }
    }
}
 /*=========================================================================*/
 @Override
 /*=========================================================================*/
public void onCreate(Bundle savedInstanceBundle) {
    // If the screen layout params fail, finish is called, but the rest of the setup still runs.
    // Any other exception is logged and shows the fight-load failure message.
    try {
        this.setContentView(LayoutFactory.getInstance().getFightLayout());
        super.onCreate(savedInstanceBundle);

        try {
            ((RelativeLayout) findViewById(R.id.BG_Screen_Fight)).setLayoutParams(UiUtils.getScreenLayoutParams(this));
        } catch (Exception ex) {
            finish();
        }
        setScreen(6);
        applyTypefaces();

        // These labels must be cached before startUpdates, because its first refresh is posted one
        // second later and writes to them.
        cashTimeLabel = ((TextView) findViewById(R.id.txtCashTime));
        energyTimeLabel = ((TextView) findViewById(R.id.txtEnergyTime));
        healthTimeLabel = ((TextView) findViewById(R.id.txtHealthTime));
        staminaTimeLabel = ((TextView) findViewById(R.id.txtStaminaTime));

        if (GameState.player == null) {
            restartGame();
        } else {
            // Registers this screen in Globals.fightScreen, which onDestroy clears.
            Globals.fightScreen = this;
            startUpdates();
            refreshStats();

            // The first load works like showFightList but without clearing the list.
            // fillFightAreaTask then marks the fighters tab.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.msg_load_fight) + "...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            new Thread() {

                public void run() {
                    loadFights();
                    uiHandler.post(fillFightAreaTask);
                }
            }.start();
            setClickListeners();
        }
    } catch (Exception ex) {
        Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Fight: " + ex.toString());
        UiUtils.showMessageDialog(this, getString(R.string.msg_load_fight_failed));
    }
}
 /*=========================================================================*/
 @Override
 /*=========================================================================*/
public void onDestroy() {
    // Clears the global reference and recycles the view tree before the parent teardown.
    Globals.fightScreen = null;
    UiUtils.recycleViewTree(findViewById(R.id.Root_Fight));
    System.gc();
    super.onDestroy();
}
 /*=========================================================================*/
 @Override
 /*=========================================================================*/
 public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Outside the tutorial, back cancels the timer and sets stopped and finishing, which ends the
     // update loop, before it finishes the screen. The key still goes to the parent. In tutorial
     // mode it opens ExitDialog and is consumed. Other keys go straight to the parent.
     boolean handled = true;
     // In the tutorial the back key opens ExitDialog and is consumed.
     if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (Globals.tutorialMode) {
             new ExitDialog(this, 6).show();
             return handled;
         }
         try {
             fightTimer.cancel();
         } catch (Exception ex) { }
         fightTimer = null;
         this.stopped = true;
         this.finishing = true;
         finish();
     }
     handled = super.onKeyDown(keyCode, event);
     return handled;
 }
 /*=========================================================================*/
 @Override
 /*=========================================================================*/
 public void onPause() {
     // Marks the pause for onResume and stops the update thread.
     this.paused = true;
     stopUpdates();
     super.onPause();
 }
 /*=========================================================================*/
 @Override
 /*=========================================================================*/
 public void onRestart() {
     // Refreshes the header when the screen comes back after a stop.
     if (this.stopped) {
         refreshStats();
         this.stopped = false;
     }
     super.onRestart();
 }
 /*=========================================================================*/
 @Override
 /*=========================================================================*/
 public void onResume() {
     // Acts only after a pause, so the first resume after onCreate, which has already started the
     // updates, does nothing here. A non-empty launcher package name opens the error report
     // screen. Otherwise updates restart and the stats refresh.
     if (this.paused) {
         String packageName = UiUtils.findLauncherPackage(this);
         
         if (packageName != null && !packageName.equals("")) {
             openReportErrorScreen(packageName);
             this.stopped = false;
         } else {
            this.startUpdates();
            refreshStats();
         }
         this.paused = false;
     }
     super.onResume();
 }
 /*=========================================================================*/
 @Override
 /*=========================================================================*/
 public void onStop() {
     // Tells onRestart that the header needs a refresh.
     this.stopped = true;
     super.onStop();
 }
}
