/*
 * Runs the item shop screen, where the player buys and sells items grouped into category tabs.
 * onCreate wires the views, starts a once-a-second status refresh thread, and either splits the
 * player's own items into GameState.itemsByCategory or fetches the list from the server;
 * loadWeaponsAsync then posts onSyncComplete to the UI thread, which shows the tabs and the first
 * category. A row click opens ItemDialog, whose result comes back through handleOfferResult into
 * attemptTransaction, and then into performTransaction on a worker thread, which edits
 * GameState.syncData and the player before finishTransaction updates the screen. Leaving through a
 * status box goes through syncThenExit, which waits for the last transaction thread, sends the
 * sync and opens the screen chosen by exitTarget. Several dialogs share the single progressDialog
 * field.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemRecord;
import com.geniteam.roleplayinggame.model.ItemRow;
import com.geniteam.roleplayinggame.model.Job;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.network.ApiClient;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.ExitDialog;
import com.zenlenix.soccer.adapters.WeaponListAdapter;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.storage.SaveManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class Weapons extends RPGParentActivity implements DialogInterface.OnCancelListener, View.OnClickListener{

	/**
	 * Set true by checkAppInstalled when a launcher activity of packageName is found; onClick and
	 * openMarket read it. The shown code only ever sets it to true.
	 */
	private boolean appInstalled=false;

	/**
	 * App package of the last item passed to checkAppInstalled; openMarket appends it to the
	 * market URL prefix.
	 */
	String packageName="";
	/**
	 * Becomes true once onSyncComplete sees an empty weaponsResponse; until then showLoadingDialog
	 * shows its dialog and onCancel offers to close the screen.
	 */
	private boolean weaponsLoaded;
	/**
	 * Only used in onKeyDown, where cancel is wrapped in a catch so a null timer does no harm.
	 */
	private Timer refreshTimer;
	/** Error message of loading the weapons, empty on success */
	private String weaponsResponse="";
	/**
	 * performTransaction sets this to "success"; finishTransaction shows a buy or sell failure
	 * message for any other value.
	 */
	private String purchaseStatus="";
	/**
	 * Chunk size for buildRows, computed once in onCreate by calculateItemsPerRow.
	 */
	private int itemsPerRow;
	/** Buy (1) or sell (2) */
	private int transactionType;
	/** Has the activity been paused? */
	boolean paused=false;
	/** Should the player stats be refreshed on restart? */
	boolean needsRefresh=false;
	/** Are we exiting? */
	boolean exiting=false;
	/** Are we in middle of a purchase or sale?*/
	private boolean purchaseInProgress=false;
	/** Status bar thread */
	private Thread updateThread=null;
	/** Last clicked item row */
	private LinearLayout selectedRow=null;

	/**
	 * These four labels receive the countdown strings from GameUtils.getTimerLabels in
	 * refreshTimers.
	 */
	private TextView cashTimeText;
	private TextView energyTimeText;
	private TextView healthTimeText;
	private TextView staminaTimeText;
	/**
	 * Reassigned on each refreshPlayerStats; its max is the experience needed for the next level.
	 */
	private ProgressBar levelBar;
	/**
	 * A Handler created without a Looper binds to the thread that builds the activity, the main
	 * thread, so every Runnable posted to these handlers runs on the UI thread.
	 */
	final Handler uiHandler = new Handler();
	final Handler dialogHandler = new Handler();
	/** Result of the last sync request */
	private String syncStatus="";
	/** Screen to open after syncing */
	private int exitTarget=0;
	/**
	 * True while syncStats sends changes; syncThenExit starts no second sync thread while it is
	 * set. In the restart branch of syncStats it is left true.
	 */
	private boolean syncing=false;
	/**
	 * Latest transaction thread; the sync thread in syncThenExit joins it so a running purchase
	 * finishes writing syncData before the sync is sent.
	 */
	private Thread purchasingThread = null;
	/** Listview and its adapter*/
	ListView weaponsList;
	WeaponListAdapter weaponAdapter;
	ProgressDialog progressDialog;
	Item2 pendingItem=null;
	
	/**
	 * refreshHandler receives the stat refresh from the update thread; loadHandler receives the
	 * category restore and dismiss from loadCategory.
	 */
	final Handler refreshHandler = new Handler();
	final Handler loadHandler = new Handler();
	/**
	 * Receives the load completion, the exit after a sync and each transaction result.
	 */
	private final Handler syncHandler = new Handler();
	/**
	 * Time of the last handled click, used by onClick to drop clicks that come within 600 ms.
	 */
	private long lastClickTime = 0;
	/**
	 * Counts buy and sell results from ItemDialog; reaching GameState.maxPurchasesPerVisit syncs
	 * and closes the screen.
	 */
	private int purchaseCount = 0;
	/** Selected button */
	private Button selectedCategoryButton=null;
	/** Selected category */
	private int currentCategory=0;

	/**
	 * Posted every second by the update thread to refresh the countdown labels.
	 */
	final Runnable refreshTimersRunnable = new Runnable() {
		public void run() {
			refreshTimers();
		}
	};

	/**
	 * Posted every second with refreshTimersRunnable to refresh the current energy, health and
	 * stamina values.
	 */
	final Runnable refreshStatsRunnable = new Runnable() {
		public void run() {
			refreshEnergyHealthStamina();
		}
	};

	/**
	 * Posted by loadWeaponsAsync when loading ends, fetched from the server or not.
	 */
	final Runnable loadCompleteRunnable = new Runnable() {
		public void run() {
			onSyncComplete();
		}
	};

	/** Sync is done, leave to the chosen screen */
	final Runnable exitRunnable = new Runnable() {
		public void run() {
			exitByTarget();
		}
	};

	/**
	 * Posted by loadCategory, before dismissProgressRunnable, so the list is rebuilt before the
	 * dialog closes.
	 */
	final Runnable restoreCategoryRunnable = new Runnable() {
		public void run() {
			restoreSelectedCategory();
		}
	};

	final Runnable dismissProgressRunnable = new Runnable() {
		public void run() {
			dismissProgress();
		}
	};

	final Runnable resetCategoriesRunnable = new Runnable() {
		public void run() {
			resetAllCategoryButtons();
		}
	};

	/**
	 * Refresh cash, energy, health and stamina from the player stats
	 */
	private void refreshStatusBar()
	{
		// Any failure, such as a null player or a missing view, is swallowed and the labels keep
		// their old text.
		try
		{
			String cashStr = GameUtils.formatCurrency(GameState.player.getCash());
			((TextView)findViewById(R.id.txtCash)).setText(cashStr);

			((TextView)findViewById(R.id.txtCurrentEnergy)).setText(GameState.player.getEnergy()+"");
			((TextView)findViewById(R.id.txtCurrentHealth)).setText(GameState.player.getHealth()+"");
			((TextView)findViewById(R.id.txtCurrentStamina)).setText(GameState.player.getStamina()+"");
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Prompt the user to download the app the item needs.
	 */
	final void showDownloadDialog()
	{
		// The message is kept in Globals.pendingText and read back for the dialog; Download calls
		// openMarket, and Cancel only closes the dialog.
		Globals.pendingText=GameState.downloadMessage;
		DialogInterface.OnClickListener downloadListener=new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {

				openMarket();
			}
		};

		(new AlertDialog.Builder(this)).setTitle(getString(R.string.dialog_title)).setMessage(Globals.pendingText).
		setPositiveButton(getString(R.string.txt_download), downloadListener).
		setNegativeButton(getString(R.string.txt_zoo_cancel),null).
		show();
	}

	/**
	 * Tell the user that there is not enough memory
	 */
	final void showInsufficientMemoryDialog()
	{
		// Shows a plain OK dialog; nothing in the shown code calls it.
		String pText=getString(R.string.msg_insufficient_memory);
		(new AlertDialog.Builder(this)).setTitle(getString(R.string.dialog_title)).setMessage(pText).
		setPositiveButton(getString(R.string.txt_ok), null).
		show();
	}

	/**
	 * Sync pending changes, if any, and then leave to the chosen screen
	 */
    private void syncThenExit(){

     // Without pending changes the screen is left at once, with no dialog and no network call.
     if (GameState.syncData.hasChanges())
     {
		// The dialog cannot be cancelled; exitByTarget dismisses it after the sync.
		progressDialog=new ProgressDialog(this);
    	progressDialog.setMessage(getString(R.string.msg_syncing_stats)+"...");
    	progressDialog.setIndeterminate(true);
    	progressDialog.setCancelable(false);
    	progressDialog.show();
 		// While a sync is already running no second thread is started, and the dialog above
 		// remains shown.
 		if(!syncing ){
			new Thread(){
				@Override
				public void run() {
					// The field is copied to a local first, so a new transaction assigning
					// purchasingThread cannot change which thread is joined.
					Thread purchase = purchasingThread;
					if (purchase != null) {
						try {
							purchase.join();
						} catch (InterruptedException e) {}
					}
					// Runs off the UI thread because syncStats makes a blocking network request.
					syncStats();
					// exitByTarget starts activities and dismisses the dialog, so it is posted
					// back to the UI thread.
					syncHandler.post(exitRunnable);
				}
			}.start();
		}
     }
     else
     {
    	 exitByTarget();
     }
    }

	/**Exit from Activity to the screen chosen by exitTarget*/
	final void exitByTarget()
	{
		// The dialog may already be gone, so failures of dismiss are ignored.
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
		}
		catch(Exception e){}
		
		// When a restart is required nothing is opened here; if syncStats ran, it has already
		// started StartGame and finished this screen.
		if (!GameState.restartRequired)
		{
			// Codes come from onClick: cash box 1, energy and stamina 2, health 3, gang 4,
			// experience 5, and 6 from the purchase limit in handleOfferResult. The save button
			// leaves exitTarget as it was, so with the starting 0 it syncs and stays on this
			// screen.
			switch (exitTarget)
			{
				case 1:
					startActivity(new Intent(this, Bank.class)); finish();
					break;
				case 2:
					startActivity(new Intent(this, GodfatherNew.class)); finish();
					break;
				case 3:
					startActivity(new Intent(this, Doctor.class)); finish(); break;
				case 4:
					startActivity(new Intent(this, Recruit.class)); finish(); break;
				case 5:
					Intent intent=new Intent(this, GangInfoDialog.class);
					intent.putExtra("gang", GameState.player);
					// Request code 1901 is also handled in onActivityResult, but finish is called
					// here straight away.
					startActivityForResult(intent,1901);
					finish(); break;
				case 6:
					finish(); break;
				default:
					break;
			}
		}
	}

	/**
	 * Sync data to server
	 */
	final synchronized void syncStats()
	{
		// Synchronized on the activity, the same lock onSyncComplete takes around
		// refreshStatusBar, and does nothing when there are no pending changes.
		if (GameState.syncData.hasChanges())
	 	{
			syncing=true;
			// Copies the player's current stats into the pending sync so the server receives the
			// values as they stand now.
			GameState.syncData.setEnergy(GameState.player.getEnergy());
			GameState.syncData.setStamina(GameState.player.getStamina());
			GameState.syncData.setHealth(GameState.player.getHealth());
			GameState.syncData.setUpkeep(GameState.player.getUpkeep());
			GameState.syncData.setIncome(GameState.player.getIncome());

			// A fresh SyncData replaces the sent one only on success; on failure the changes stay
			// queued for a later sync.
			if(ApiClient.sendRequest("sw_syncRequest.aspx", Globals.appName))
		 	{
				syncStatus="success";
				Log.d("Status",syncStatus);
				GameState.syncData=new SyncData();
			}
			// On a required restart the queue is cleared and saved, the dashboard is closed if
			// present and the game starts over from StartGame.
			if (GameState.restartRequired) {
				GameState.syncData=new SyncData();
			    SaveManager.save(this, GameState.syncData);
				try
				{
					// Globals.dashBoardScreen may be null; the catch covers that.
					Globals.dashBoardScreen.finish();
				}
				catch(Exception e){}
				Globals.dashBoardScreen=null;
				startActivity(new Intent(getApplicationContext(),StartGame.class));
				finish();
			}
			else{
				syncing=false;
			}
		}
	}

	/**
	 * Exit to StartGame activity
	 */
	private void exitToStart()
	{
		// The dashboard is closed as well, so the whole flow restarts from StartGame.
		startActivity(new Intent(this, StartGame.class)); finish();
		try{Globals.dashBoardScreen.finish();}catch(Exception e){}
	}
	
	/**
	 * Show waiting dialog while items load
	 */
	final void showLoadingDialog()
	{
		try
		{
	    	// Once items are loaded nothing is shown. This dialog, unlike the others, can be
	    	// cancelled, and a cancel goes to onCancel.
	    	if(!weaponsLoaded)
	    	{	progressDialog=new ProgressDialog(this);
	    		progressDialog.setMessage(getString(R.string.msg_load_weapons)+"...");
	    		progressDialog.setIndeterminate(true);
	    		progressDialog.setOnCancelListener(this);
	    		progressDialog.show();
	    	}
		}
		catch(Exception e){}
	}

	/**
	 * Split item list into rows with 'itemsPerRow' items in each row
	 */
	private List<ItemRow> buildRows (List<Item2> theItems)
	{
		// Example: with itemsPerRow 3 and 7 items the rows hold 3, 3 and 1 items. A null list
		// throws inside the try, so an empty row list is returned. Each pass relies on itemsPerRow
		// being at least 1 so that itemIdx advances.
		List<ItemRow> itemRows=new ArrayList<ItemRow>();
		try
		{
			int itemIdx=0;
			while(itemIdx<theItems.size())
			{
				ItemRow oneRow=new ItemRow();
				List<Item2> someItems=new ArrayList<Item2>();
				
				//Loop and add 'itemsPerRow' items
				for(int j=0;j<itemsPerRow&&itemIdx<theItems.size();j++)
				{
					someItems.add(theItems.get(itemIdx));
					itemIdx++;
				}

				oneRow.setItems(someItems);
				itemRows.add(oneRow);
			}
		}
		catch(Exception e){}
		return itemRows;
	}

	/**
	 * Load the items of a category and select its button
	 * @param	category	Category to be loaded
	 * @param	categoryButton	Clicked category button
	 */
	private void loadCategory(final int category, final Button categoryButton)
	{
		// The dialog cannot be cancelled; dismissProgressRunnable closes it once the category is
		// shown.
		showProgress(getString(R.string.msg_load_weapons)+"...");
		new Thread(){
			
			public void run() {
				// The thread only stores the choice; the UI work is posted back through
				// loadHandler, in the order restore then dismiss.
				currentCategory=category;
				selectedCategoryButton=categoryButton;
				loadHandler.post(restoreCategoryRunnable);
				loadHandler.post(dismissProgressRunnable);
			}
		}.start();
	}
    
	/**
	 * Resets the style of all category buttons
	 */
	final void resetAllCategoryButtons()
	{
		// resetCategoryButton swallows its own errors, so one missing button does not stop the
		// rest from being reset.
		try
		{
			resetCategoryButton((Button)findViewById(R.id.btnCategory_weapons));
			resetCategoryButton((Button)findViewById(R.id.btnCategory_armor));
			resetCategoryButton((Button)findViewById(R.id.btnCategory_vehicles));
			resetCategoryButton((Button)findViewById(R.id.btnCategory_mecrenaries));
			resetCategoryButton((Button)findViewById(R.id.btnCategory_consumableAttackers));
			resetCategoryButton((Button)findViewById(R.id.btnCategory_BlackMarketWeapons));
			resetCategoryButton((Button)findViewById(R.id.btnCategory_special));
		}
		catch(Exception e){}
	}
    
	/**
	 * Selects last clicked category button
	 */
	final void restoreSelectedCategory()
	{
		// Requires selectedCategoryButton to have been set by loadCategory or loadCategoryAsync;
		// it is cleared at the end, so each call needs a new selection.
		resetAllCategoryButtons();
		showCategory(currentCategory);
		selectedCategoryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_button_selected));
		selectedCategoryButton.setTypeface(null, Typeface.BOLD);
		selectedCategoryButton=null;
	}

	/**
	 * Handle resetting category button
	 */
	private void resetCategoryButton(Button tmpB)
	{
		try
		{
			// Returns one tab to the unselected background and normal weight; a null button is
			// ignored.
			tmpB.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_categories));
			tmpB.setTypeface(null, Typeface.NORMAL);
		}
		catch(Exception e){}
	}

	public void startUpdateThread()
	{
		// At most one update thread runs; a second call while it exists does nothing.
		if(updateThread==null)
		{
			updateThread= new Thread(new Runnable(){

				public void run(){
					// Posts both refreshes about once a second until interrupted; an interrupt
					// during sleep ends the loop through the return.
					while(!Thread.currentThread().isInterrupted()){
						// refresh times and labels
						uiHandler.post(refreshTimersRunnable);
						refreshHandler.post(refreshStatsRunnable);
					    try {
					        Thread.sleep(1000);
					    } catch (InterruptedException e) {
					        return;
					    }
					}
				}
			});
			updateThread.start();
		}
	}

	public void stopUpdateThread()
	{
		// The reference is cleared so the next startUpdateThread, from onResume, creates a new
		// thread.
		if(updateThread!=null)
		{	
			updateThread.interrupt();
			updateThread=null;
		}
	}
	
	/**
	 * Fetch list of weapons from the server
	 */
	 final void fetchWeaponsRemote()
	 {  
        // Runs on the worker thread from loadWeaponsAsync. Request fields are the player id, type
        // "1" and, for the Google or Amazon market only, a market name.
        String response="";
        try
        {
            HashMap<String, String> postData = new HashMap<String, String>();
            
            postData.put("gangId", GameState.player.getId()+"");
            postData.put("type", "1");
            if(Globals.currentMarket==Globals.marketGoogle){
            	postData.put("market", "google");
            }
            else if(Globals.currentMarket==Globals.marketAmazon){
            	postData.put("market", "amazon");
            }
            response=ServerApi.request("getWeaponsList.aspx", postData);
        }
        catch(ServerException se)
        {
        	// On a request failure response stays empty, so the parse below is skipped and this
        	// message marks the load as failed.
        	weaponsResponse=getString(R.string.msg_load_weapons_unable);
        }
        
        if (!response.equals(""))
        {
        	try
        	{
            	// The parser returns an error message, empty on success. If it throws,
            	// weaponsResponse keeps its earlier value.
            	weaponsResponse = ResponseParser.parseWeapons(response);
            	weaponsResponse.equals("");
        	}
        	catch(ServerException se)
        	{
        	}
        }
	}

	/**
	 * Complete 'loading' dialog after asynchronous fetch of remote items.
	 */
	final void onSyncComplete()
	{
		// Runs on the UI thread through syncHandler after loadWeaponsAsync, whether or not a fetch
		// took place.
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			
		}
		catch(Exception e){}
		
		synchronized (this)
		{
			refreshStatusBar();
		}
		
		// Empty means success: when no fetch ran, weaponsResponse is still its initial empty
		// string, so the local items are shown.
		if (weaponsResponse.equals(""))
		{
			weaponsLoaded=true;
			
			try
			{
				LinearLayout bodyLayout=(LinearLayout)findViewById(R.id.Body);
				bodyLayout.setVisibility(View.VISIBLE);
				
				// Tabs are shown only for categories with items, then all are reset and the
				// weapons tab (category 0) is marked and listed.
				updateCategoryButtons();
				
				resetAllCategoryButtons();
				
				// select the weapons tab
				((Button)findViewById(R.id.btnCategory_weapons)).setBackgroundDrawable(getResources().getDrawable(R.drawable.left_button_selected));
				((Button)findViewById(R.id.btnCategory_weapons)).setTypeface(null, Typeface.BOLD);
				showCategory(0);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			showLoadError();
		}
	}
	
	/**
	 * Show only the category tabs that have items
	 */
	private void updateCategoryButtons()
	{
		try
		{
			// Each tab is visible only if its list exists and is not empty, otherwise GONE. Lists
			// with no tab, such as "animals" and "consumableDefencers", are not checked. A null
			// itemsByCategory throws into the catch and leaves the tabs as they were.
			Log.e("showAndHideCatgoriesButtons", "showAndHideCatgoriesButtons start");
			if( (GameState.itemsByCategory.get("weapons")!=null) && GameState.itemsByCategory.get("weapons").size()>0){(findViewById(R.id.btnCategory_weapons)).setVisibility(View.VISIBLE);}
			else (findViewById(R.id.btnCategory_weapons)).setVisibility(View.GONE);
			if( (GameState.itemsByCategory.get("armor")!=null) && (GameState.itemsByCategory.get("armor").size()>0)){(findViewById(R.id.btnCategory_armor)).setVisibility(View.VISIBLE);}
			else (findViewById(R.id.btnCategory_armor)).setVisibility(View.GONE);
			if( (GameState.itemsByCategory.get("vehicles")!=null) && (GameState.itemsByCategory.get("vehicles").size()>0)){(findViewById(R.id.btnCategory_vehicles)).setVisibility(View.VISIBLE);}
			else (findViewById(R.id.btnCategory_vehicles)).setVisibility(View.GONE);
			if( (GameState.itemsByCategory.get("mecrenaries")!=null) && (GameState.itemsByCategory.get("mecrenaries").size()>0)){(findViewById(R.id.btnCategory_mecrenaries)).setVisibility(View.VISIBLE);}
			else (findViewById(R.id.btnCategory_mecrenaries)).setVisibility(View.GONE);
			if( (GameState.itemsByCategory.get("consumableAttackers")!=null) && (GameState.itemsByCategory.get("consumableAttackers").size()>0)){(findViewById(R.id.btnCategory_consumableAttackers)).setVisibility(View.VISIBLE);}
			else (findViewById(R.id.btnCategory_consumableAttackers)).setVisibility(View.GONE);
			if( (GameState.itemsByCategory.get("BlackMarketWeapons")!=null) && (GameState.itemsByCategory.get("BlackMarketWeapons").size()>0)){(findViewById(R.id.btnCategory_BlackMarketWeapons)).setVisibility(View.VISIBLE);}
			else (findViewById(R.id.btnCategory_BlackMarketWeapons)).setVisibility(View.GONE);
			if( (GameState.itemsByCategory.get("special")!=null) && GameState.itemsByCategory.get("special").size()>0)
			{
				(findViewById(R.id.btnCategory_special)).setVisibility(View.VISIBLE);
			}
			else
			{
			 (findViewById(R.id.btnCategory_special)).setVisibility(View.GONE);
			}
			Log.e("showAndHideCatgoriesButtons", "showAndHideCatgoriesButtons end");
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Build weapons shown to user
	 * @param category
	 */
	public void showCategory(int category)
	{
		List<ItemRow> itemRows;
		try
		{
			// An empty category makes getCategory return null, which buildRows turns into an empty
			// list. A missing map key instead throws NullPointerException inside getCategory,
			// which ends in showLoadError.
			itemRows=buildRows(getCategory(category));
		    showRows(itemRows,category);
		}
		catch(Resources.NotFoundException rnfe)
		{
			exitToStart();
		}
		catch(NullPointerException npe)
		{
			showLoadError();
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Get the items of a category, or null if it has none
	 */
	private List<Item2> getCategory(int category)
	{
		// Category codes: 0 weapons, 1 armor, 2 vehicles, 3 special, 10 consumableAttackers, 12
		// BlackMarketWeapons, 16 mecrenaries. Null is returned for an unknown code, an empty list,
		// a null map, or special during the tutorial.
		List<Item2> categoryItems=null;
		
		if (GameState.itemsByCategory!=null)
		{
			switch(category)
			{
				case 0:
					if(GameState.itemsByCategory.get("weapons").size()>0)
					{
						categoryItems=GameState.itemsByCategory.get("weapons");
					}
					break;
				case 1:
					if(GameState.itemsByCategory.get("armor").size()>0)
					{
						categoryItems=GameState.itemsByCategory.get("armor");
					}
					break;
				case 2:
					if(GameState.itemsByCategory.get("vehicles").size()>0)
					{
						categoryItems=GameState.itemsByCategory.get("vehicles");
					}
					break;
				case 3:
					// Only this case checks for a missing list; in the others a missing key throws
					// NullPointerException to the caller.
					if(!Globals.tutorialMode && GameState.itemsByCategory.get("special")!=null && GameState.itemsByCategory.get("special").size()>0)
					{
						categoryItems=GameState.itemsByCategory.get("special");
					}
					break;
				case 10:
					if(GameState.itemsByCategory.get("consumableAttackers").size()>0)
					{
						categoryItems=GameState.itemsByCategory.get("consumableAttackers");
					}
					break;
				case 12:
					if(GameState.itemsByCategory.get("BlackMarketWeapons").size()>0)
					{
						categoryItems=GameState.itemsByCategory.get("BlackMarketWeapons");
					}
					break;
				case 16:
					if(GameState.itemsByCategory.get("mecrenaries").size()>0)
					{
						categoryItems=GameState.itemsByCategory.get("mecrenaries");
					}
					break;
				default:
					break;
			}
		}
		return(categoryItems);
	}
	
	/**
	 * Show the rows in the list view
	 */
	private void showRows(List<ItemRow> itemRows,int indexPosition)
	{
		try
		{
			// A new adapter is built for every category; indexPosition passes the category code on
			// to it.
			weaponAdapter = new WeaponListAdapter(this, R.layout.weapon_row_layout, itemRows,indexPosition);
			weaponsList.setAdapter(weaponAdapter);
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Handle attempt to buy or sell
	 * @param theItem
	 * @param quantity
	 * @param transactionType 1 to buy, else sell
	 */
	private void attemptTransaction(Item2 theItem, int quantity, int transactionType)
	{
		// purchaseInProgress is cleared here only when the transaction is rejected; otherwise
		// performTransaction clears it. onKeyDown ignores Back while it is set.
		boolean doTransaction=true;
		purchaseInProgress=true;
		
		if (transactionType==1)
		{
			String status="";
			// Example: price 200 and quantity 3 give 600, so cash of 500 is not enough. With
			// income 1000, upkeep 900 and item upkeep 50, the total upkeep becomes 1050, income
			// minus upkeep is -50, and the buy is refused.
			double purchasePrice=theItem.getPrice()*quantity;
			double totalUpkeep = GameState.player.getUpkeep() + theItem.getUpkeep()*quantity;
			if(GameState.player.getCash() < purchasePrice)
			{
				status=getString(R.string.msg_insufficient_cash_weapons);
			}
			else {
				if((GameState.player.getIncome()-totalUpkeep) < 0){
					status=getString(R.string.msg_insufficient_income, GameUtils.formatCurrency(theItem.getUpkeep()*quantity));
				}
			}
			if (!status.equals(""))
			{
				doTransaction=false;
				
				purchaseInProgress=false;
				
				(new AlertDialog.Builder(this)).setTitle(getString(R.string.dialog_title)).setMessage(status).
				setPositiveButton(getString(R.string.txt_ok), null).
				show();
			}
		}
		else // Sell
		{
			// Selling more than is owned is refused, with a separate message when none is owned.
			if (theItem.getOwnedCount() < quantity)
			{
				doTransaction=false;
				purchaseInProgress=false;

				String status;
				if(theItem.getOwnedCount()==0)
					status=getString(R.string.msg_not_own_weapons);
				else
					status=getString(R.string.msg_cant_sell_weapons, theItem.getOwnedCount(),theItem.getName());
					
				(new AlertDialog.Builder(this)).setTitle(getString(R.string.dialog_title)).setMessage(status).
				setPositiveButton(getString(R.string.txt_ok), null).
				show();
			}
		}

		if(doTransaction)
		{
			// Kept for finishTransaction, which picks "buy" or "sell" from it for a failure
			// message.
			this.transactionType=transactionType;

			beginTransaction(theItem,quantity,transactionType);
		}
	}

	/**
	 * Run the transaction in the background and show its result afterwards
	 */
	private void beginTransaction(final Item2 theItem, final int quantity, final int transactionType)
	{
		// The worker thread does the bookkeeping, and the result is posted to the UI thread
		// through syncHandler.
		pendingItem=theItem;

		purchasingThread=new Thread(){

			public void run() {
				performTransaction(theItem,quantity, transactionType);
				syncHandler.post(new Runnable() {
					public void run() {
						finishTransaction(theItem);
					}
				});
			}
		};
		
		purchasingThread.start();
	}

	/**
	 * Apply a purchase or sale to the pending sync data and the player stats.
	 * A sale returns half of the price.
	 */
	final void performTransaction( Item2 theItem, int quantity, int transactionType)
	{	
		// Compared against GameUtils.getLevelCap in onClick; onClick resets it to 0 when it opens
		// AddsDialog.
		Globals.purchaseCounter =Globals.purchaseCounter+1;
		
	    GameState.syncData.setChanged(true);  	

		ItemRecord theItemRecord=new ItemRecord();
		theItemRecord.setItemId(theItem.getId());
		// Example: price 100 and quantity 4 give 400. A buy takes 400 from syncData cash, cash
		// balance and player cash; a sale adds 200, half the price. Upkeep rises or falls by item
		// upkeep times quantity.
		double aPrice=quantity*theItem.getPrice();
		double newUpkeep = GameState.player.getUpkeep();
		if(transactionType == 1)
		{
			newUpkeep = GameState.player.getUpkeep() + theItem.getUpkeep()*quantity;
		}
		else
		{
			newUpkeep = GameState.player.getUpkeep() - theItem.getUpkeep()*quantity;
		}

		if (transactionType == 1)
		{
			// Buying
			theItemRecord.setQuantity(quantity);
			// The owned count is recorded before updateStockCounts changes it, so the record
			// carries the count from before this transaction.
			theItemRecord.setOwnedCount(theItem.getOwnedCount());
			GameState.syncData.setCash(GameState.syncData.getCash()-aPrice);
			GameState.syncData.setCashBalance(GameState.syncData.getCashBalance()-aPrice);
			GameState.syncData.setUpkeep(newUpkeep);
			GameState.syncData.addItemRecord(theItemRecord);
			GameState.syncData.setIncome(GameState.player.getIncome());
			GameState.syncData.setEnergy(GameState.player.getEnergy());
			GameState.syncData.setStamina(GameState.player.getStamina());
			GameState.syncData.setHealth(GameState.player.getHealth());
		}
		else
		{
			// Selling
			theItemRecord.setQuantity(quantity*-1);
			theItemRecord.setOwnedCount(theItem.getOwnedCount());
			GameState.syncData.setCash(GameState.syncData.getCash()+(aPrice/2));
			GameState.syncData.setCashBalance(GameState.syncData.getCashBalance()+(aPrice/2));
			GameState.syncData.setUpkeep(newUpkeep);
			GameState.syncData.addItemRecord(theItemRecord);
			GameState.syncData.setIncome(GameState.player.getIncome());
			GameState.syncData.setEnergy(GameState.player.getEnergy());
			GameState.syncData.setStamina(GameState.player.getStamina());
			GameState.syncData.setHealth(GameState.player.getHealth());
		}
		// Update member info stats
		if (transactionType==1)
		{
			GameState.player.setCash(GameState.player.getCash() - aPrice);
		}
		else
		{
			GameState.player.setCash((aPrice/2)+GameState.player.getCash());
		}
		// This method always reports success; finishTransaction's failure branch depends on
		// purchaseStatus being set to something else beforehand.
		purchaseStatus="success";
		Globals.tutorialBuyPending=false;
		Globals.itemsUpdated=true;
		GameState.player.setUpkeep(newUpkeep);

		// update weapon counts
		updateStockCounts(theItem,quantity, transactionType);

		purchaseInProgress=false;
	}
	
	private void reportError(String clientPackage)
	{
		// Opens ReportErr with the launcher package name and closes this screen; onResume calls
		// it.
		Intent newInbox = new Intent(this, ReportErr.class);
		newInbox.putExtra("packageName", clientPackage);
		
		this.startActivity(newInbox);
		finish();
	}
	
	/**
	 * Update the owned count of the item and of the same item in the jobs
	 * @param theItem
	 * @param quantity
	 * @param transactionType
	 */
	private void updateStockCounts(Item2 theItem, int quantity, int transactionType)
	{
		if (transactionType==1)
		{
			// The item's owned count changes by +quantity for a buy and by -quantity for a sale
			// before the jobs are checked.
			theItem.changeOwnedCount(quantity);
		}
		else
		{
			theItem.changeOwnedCount(quantity*-1);
		}

		// Now update jobs for this weapon with a new number of weapons
		List theJobs=GameState.jobs;
		
		// Each job item with the same id gets the new owned count. For a sale it is copied only
		// when the job's required count is at least the quantity sold: required 5 and selling 2
		// updates it, selling 6 leaves the job's count unchanged.
		if(theJobs!=null && theJobs.size() != 0)
		{
			int jobIdx=0;
			while(jobIdx<theJobs.size())
			{
				int currWeaponIdx=0;
				
				List jobItems=((Job)theJobs.get(jobIdx)).getItems();
				
				while(currWeaponIdx<jobItems.size())
				{
					Item2 currWeapon=(Item2)jobItems.get(currWeaponIdx);
					if(currWeapon.getId()==theItem.getId())
					{
						if(transactionType==1)
						{
							// Buying, so simply update stock
							currWeapon.setOwnedCount(theItem.getOwnedCount());
						}
						else
						{
							if(currWeapon.getRequiredCount() >= quantity)
							{
								currWeapon.setOwnedCount(theItem.getOwnedCount());
							}
						}
					}
					currWeaponIdx++;
				}
				jobIdx++;
			}
		}

		// Saves the game state after the counts change, on the transaction thread.
		GameUtils.saveState();
	}

	/**
	 * Show action progress
	 * @param messageText
	 */
	private void showProgress(String messageText)
	{
		try
		{
	    	// Replaces the shared progressDialog field, so an earlier dialog is no longer
	    	// reachable through it.
	    	progressDialog=new ProgressDialog(this);
	    	progressDialog.setMessage(messageText);
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setCancelable(false);
	    	progressDialog.show();
		}
		catch(Exception e){}
	}

	/**
	 * Close progress dialog
	 */
	final void dismissProgress()
	{
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
		}
		catch(Exception e){}
	}

	/**
	 * Complete transaction process by dismissing dialog and showing the result
	 */
	private void finishTransaction(Item2 theItem)
	{
		// Runs on the UI thread after performTransaction. Any shown progress dialog is closed
		// first.
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
		}
		catch(Exception e)
		{

		}
		
		refreshStatusBar();
		
		if (!purchaseStatus.equals("success"))
		{
			String outStatus="";

			if (transactionType==1)
			{
				outStatus="buy";
			}
			else
			{
				outStatus="sell";
			}

			 outStatus="Unable to "+  outStatus +" item. Please try again!";
			(new AlertDialog.Builder(this)).setTitle(getString(R.string.dialog_title)).setMessage(outStatus).
			setPositiveButton("OK", null).
			show();
		}
		else
		{
			// In the tutorial, the back button gets its listener here, because onCreate registers
			// none in tutorial mode. The back arrow starts moving, and the buy arrow on the
			// clicked row is removed, which needs selectedRow to have been set by onClick.
			if(Globals.tutorialMode)
			{
				// Tutorial: point to the back button
				Globals.showFightHintNext = true;
				findViewById(R.id.btnBack).setOnClickListener(this);
				 
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_right_left);
				// A 10-second shake, repeated without end, until onClick clears it when Back is
				// pressed.
				anim.setDuration(10000);
				anim.setRepeatCount(Animation.INFINITE);
				
				ImageView arrowBack = ((ImageView)findViewById(R.id.ArrowBack));
				arrowBack.setVisibility(View.VISIBLE);
				arrowBack.setAlpha(Globals.arrowAlpha);
				arrowBack.startAnimation(anim);
				
				selectedRow.clearAnimation();
				
				selectedRow.findViewById(R.id.ArrowBuyWeapon).clearAnimation();
				selectedRow.findViewById(R.id.ArrowBuyWeapon).setVisibility(View.GONE);
				Animation blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.tutorial_scapupdown);
				findViewById(R.id.btnBack).startAnimation(blinkAnimation);
			}
			
			((TextView)findViewById((int)(1050L+theItem.getId()))).setText(""+theItem.getOwnedCount());

			// Expects a TextView whose id is 1050 plus the item id, for example 1057 for item 7,
			// to show the owned count.
			String cashStr = GameUtils.formatCurrency(GameState.player.getCash());
			((TextView)findViewById(R.id.txtCash)).setText(cashStr);
		}
	}


	/**
	 * Put the items of one category into the game state
	 * @param responseText
	 * @param categoryName
	 */
	private void filterCategory(List<Item2> responseText, String categoryName, int typeId)
	{
		// Collects items whose type id equals typeId. For "special" the typeId argument is ignored
		// and types 3 and 4 are taken. The list replaces any earlier one for that name.
		List<Item2> catItems=new ArrayList<Item2>();

		for(int i=0;i<responseText.size();i++)
		{
			if(categoryName.equalsIgnoreCase("special"))
			{
				if(responseText.get(i).getTypeId()==3 || responseText.get(i).getTypeId()==4 ){
					catItems.add(responseText.get(i));
				}
			}
			else if(responseText.get(i).getTypeId()==typeId){
				
				catItems.add(responseText.get(i));
			}
		}

		GameState.itemsByCategory.put(categoryName, catItems);
	}
	
	/**
	 * Load weapons from server if needed, then show them
	 */
	private void loadWeaponsAsync(final boolean isLocalWeaponsEmpty)
	{
		// The dialog is shown only while weaponsLoaded is false.
		showLoadingDialog();
		
		Thread fetchWeaponsThread = new Thread()
		{
			public void run()
			{
				// The server is asked only when the player had no items; either way onSyncComplete
				// is posted at the end.
				if(isLocalWeaponsEmpty)
				{
					fetchWeaponsRemote();
				}
				syncHandler.post(loadCompleteRunnable);
			}
		};

		fetchWeaponsThread.start();
	}

	/**
	 * Does the same as loadCategory through an AsyncTask: the fields are set in the background,
	 * then the category is restored and the dialog dismissed on the UI thread.
	 */
	final void loadCategoryAsync(final int category, final Button categoryButton)
	{
		try
		{
			new AsyncTask<Void, Void, Void>(){
			
				@Override
				protected Void doInBackground(Void... params) {
					currentCategory=category;
					selectedCategoryButton=categoryButton;
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					restoreSelectedCategory();
					dismissProgress();
				}
			}.execute(new Void[]{null, null, null});
		}
		catch(Exception e){}
	}

	/**
	 * On failure to load weapons
	 */
	private void showLoadError()
	{
		try
		{
			(new AlertDialog.Builder(this)).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_load_weapons_failed)).
			setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the load error closes the screen.
					finish();
				}
			}).
			show();
		}
		catch(Exception e){}
	}
	
	@Override
	public void handleOfferResult(int requestCode, int resultCode, Intent data) 
	{
		// 1801 is the request code showItemDialog gives ItemDialog. An action of 0 returns before
		// super.handleOfferResult is called.
		if(requestCode == 1801 && data!=null){
			
			try
			{
				ItemDialog.dialogOpen = false;
				if (resultCode == RESULT_OK && data !=null)
				{ 
					Bundle extras = data.getExtras(); 

					List<Item2> items = null;
					int action = extras.getInt("action");

					if(action == 0) return;
					int count = extras.getInt("count");
					long itemId = extras.getLong("itemId");
					Item2 item = null;

					// These type ids (1 weapons, 2 armor, 3 vehicles, 11, 12) are not the category
					// codes getCategory uses for the same lists; any other id gives an empty list,
					// so no item is found.
					switch(extras.getInt("typeId")) 
					{
						case 1:
							items =GameState.itemsByCategory.get("weapons");
							break;
						case 2:
							items =GameState.itemsByCategory.get("armor");
							break;
						case 3:
							items =GameState.itemsByCategory.get("vehicles");
							break;
						case 11:
							items =GameState.itemsByCategory.get("consumableAttackers");
							break;
						case 12:
							items =GameState.itemsByCategory.get("consumableDefencers");
							break;
						default:
							items =new ArrayList<Item2>();
							break;
					}

					for(int i = 0 ; i<items.size(); i++)
					{
						if(items.get(i).getId() == itemId)
						{
							item =items.get(i);
							break;
						}
					}

					if(action == 1)
					{
						attemptTransaction(item,count,1);
						// The count rises even when attemptTransaction refuses the trade. Example:
						// with a limit of 5, the fifth result sets exitTarget 6, syncs and closes
						// the screen; the equality test fires only once.
						purchaseCount++;
			    		if(purchaseCount == GameState.maxPurchasesPerVisit){
			    			exitTarget=6;
			    			syncThenExit();
			    		}
					}
					else if(action == 2)
					{
						attemptTransaction(item,count,2);
						purchaseCount++;
			    		if(purchaseCount == GameState.maxPurchasesPerVisit){
			    			exitTarget=6;
			    			syncThenExit();
			    		}
					}
				}
			}
			catch(Exception e){}
		}
		// The parent also receives the result, except on the early return above.
		super.handleOfferResult(requestCode, resultCode, data);
	}

	/**
	 * Check whether the app the item needs is installed
	 */
	public void checkAppInstalled(Item2 theItem)
	{
		try
		{
			// The item's package is compared against every app with a launcher activity.
			packageName= theItem.getAppPackage();
			
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
			for(ResolveInfo info : list)
			{
				if (info.activityInfo.packageName.equals(packageName))
				{ appInstalled = true; }
			}
		}
		catch(Exception e){}
	}

	/**
	 * Open market if item not already installed
	 */
	public void openMarket()
	{
		try
		{
			if(!appInstalled)
			{
				// Only acts when checkAppInstalled found no launcher activity for packageName.
				String url=Globals.marketUrlPrefix+packageName;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
			}
		}
		catch(Exception e){}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1901 is the code used when exitByTarget opens GangInfoDialog.
		if(requestCode==1901)
			finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog before items load asks whether to close the screen; after
		// loading nothing happens.
		if(!weaponsLoaded){
			Log.e("onCancel", "showExitDialog");
			confirmExit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			setContentView(LayoutFactory.getInstance().getWeaponsLayout());
			super.onCreate(savedInstanceState);
			weaponsList=(ListView)findViewById(R.id.weaponsListView);
			try
			{
				((RelativeLayout)findViewById(R.id.BG_Screen_Weapons)).setLayoutParams(UiUtils.getScreenLayoutParams(this));
			}
			catch (Exception e) {
				// On failure the screen is finished, but setup below still runs.
				finish();}
			
			applyFonts();
			this.calculateItemsPerRow();
	    
			// In the tutorial no listeners are attached here; finishTransaction later attaches the
			// back button, and onClick restricts what is allowed.
			if(!Globals.tutorialMode){
			    findViewById(R.id.btnBack).setOnClickListener(this);
			    findViewById(R.id.txtCash).setOnClickListener(this);
			    findViewById(R.id.EnergyBox).setOnClickListener(this);
			    findViewById(R.id.StaminaBox).setOnClickListener(this);
			    findViewById(R.id.HealthBox).setOnClickListener(this);
			    findViewById(R.id.GangBox).setOnClickListener(this);
			    findViewById(R.id.ExperienceBox).setOnClickListener(this);
			    findViewById(R.id.btnSave).setOnClickListener(this);
			    findViewById(R.id.btnCategory_weapons).setOnClickListener(this);
			    findViewById(R.id.btnCategory_armor).setOnClickListener(this);
			    findViewById(R.id.btnCategory_vehicles).setOnClickListener(this);
			    findViewById(R.id.btnCategory_mecrenaries).setOnClickListener(this);
			    findViewById(R.id.btnCategory_consumableAttackers).setOnClickListener(this);
		        findViewById(R.id.btnCategory_BlackMarketWeapons).setOnClickListener(this);
		        findViewById(R.id.btnCategory_special).setOnClickListener(this);
			}
		
			cashTimeText=(TextView)findViewById(R.id.txtCashTime);
	    	energyTimeText=(TextView)findViewById(R.id.txtEnergyTime);
			healthTimeText=(TextView)findViewById(R.id.txtHealthTime);
			staminaTimeText=(TextView)findViewById(R.id.txtStaminaTime);
			
			// Without a player the screen gives way to StartGame.
			if(GameState.player == null )
			{
				exitToStart();
			}
			else
			{
				// Registered globally until onDestroy clears it.
				Globals.weaponsScreen=this;
				startUpdateThread();
				refreshPlayerStats();
				loadCategoriesFromGame();
			}
		}
		catch(Exception e)
        {
        	Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Weapons: "+e.toString());
        	UiUtils.showMessageDialog(this,getString(R.string.msg_load_weapons_failed));
        }
	}
	
	@Override
	protected void onDestroy() 
	{
		// The global reference is dropped and the view tree recycled before the parent is
		// destroyed.
		Globals.weaponsScreen = null;
		UiUtils.recycleViewTree(findViewById(R.id.Root_Weapons));
		System.gc();
		super.onDestroy();
	}

	@Override
    public void onResume()
    {
    	// Only a resume after onPause does work. If a launcher package is found, the error screen
    	// opens; otherwise the update thread that onPause stopped is restarted and the stats are
    	// refreshed.
    	if(paused)
        {
    		String currentLauncher=UiUtils.findLauncherPackage(this);
    		if(currentLauncher!=null && !currentLauncher.equals(""))
    		{
    			reportError(currentLauncher);
    			needsRefresh=false;
    		}
	        else
	        {	
	        	startUpdateThread();
		        refreshPlayerStats();
	        }
	        paused=false;
        }
        
    	super.onResume();
    }

    @Override
    public void onRestart()
    {
        // needsRefresh is set in onStop, so stats are redrawn after the screen comes back from
        // being hidden.
        if(needsRefresh)
        {	
        	refreshPlayerStats();
        	needsRefresh=false;
        }
    	super.onRestart();
    }

    @Override
    public void onPause()
    {
		// Stops the once-a-second refresh while the screen is not in front.
		stopUpdateThread();
		paused=true;
        super.onPause();
    }

	@Override
	public void onStop() {
		needsRefresh=true; // refresh on restart
		super.onStop();
	}
	
	/**
	 * Refresh UI with values reflecting player stats
	 */
	private void refreshPlayerStats()
	{
		try
		{
			if(GameState.player == null )
			{
				exitToStart();
			}
			else
			{
				// The level label is first set to "0" and then overwritten with the real level
				// further down.
				String cashStr = GameUtils.formatCurrency(GameState.player.getCash());

				((TextView)findViewById(R.id.txtCash)).setText(cashStr);
				
				// Level
				((TextView)findViewById(R.id.txtLevel)).setText("0");

				// Energy
				((TextView)findViewById(R.id.txtCurrentEnergy)).setText(GameState.player.getEnergy()+"");
				((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+GameState.player.getMaxEnergy());

				//Health
				((TextView)findViewById(R.id.txtCurrentHealth)).setText(GameState.player.getHealth()+"");
				((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+GameState.player.getMaxHealth());

				//Stamina
				((TextView)findViewById(R.id.txtCurrentStamina)).setText(GameState.player.getStamina()+"");
				((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+GameState.player.getMaxStamina());

				((TextView)findViewById(R.id.txtGangSize)).setText(GameState.player.getGangSize()+"");
				((TextView)findViewById(R.id.txtLevel)).setText(GameState.player.getLevel()+"");
				
				levelBar=(ProgressBar)findViewById(R.id.levelProgress);
				
				// Example: 300 experience out of 500 needed fills the bar to 60%.
				levelBar.setMax(GameState.player.getNextLevelExperience());
				levelBar.setProgress(GameState.player.getExperience());

				//Experience Points
				((TextView)findViewById(R.id.txtExpPoints)).setText("("+GameState.player.getExperience()+"/"+GameState.player.getNextLevelExperience()+")");
			}
		}
		catch(Exception e)
		{
			UiUtils.showMessageDialog(this,getString(R.string.msg_load_failure));	
		}
	}

	/**
	 * Refresh time-based values
	 */
	final void refreshTimers()
	{
		try
		{
			// The indexes are 0 cash, 1 energy, 2 health, 3 stamina; a short array throws into the
			// catch.
			String[] timeStrings=GameUtils.getTimerLabels();

			cashTimeText.setText(timeStrings[0]);
			energyTimeText.setText(timeStrings[1]);
			healthTimeText.setText(timeStrings[2]);
			staminaTimeText.setText(timeStrings[3]);
		}
		catch(Exception e){}
	}

	/**
	 * Refresh Energy, Health and Stamina
	 */
	final void refreshEnergyHealthStamina()
	{
		try
		{
			// The indexes are 0 energy, 1 health, 2 stamina.
			int[] currentData=GameUtils.getStatValues();
			
			// Energy
			((TextView)findViewById(R.id.txtCurrentEnergy)).setText(currentData[0]+"");

			//Health
			((TextView)findViewById(R.id.txtCurrentHealth)).setText(currentData[1]+"");

			//Stamina
			((TextView)findViewById(R.id.txtCurrentStamina)).setText(currentData[2]+"");
		}
		catch(Exception e){}
	}

	/**
	 * Handle clicks
	 */
	@Override
	public void onClick(View view)
	{
		// The parent handles the click first, then this screen applies its own rules.
		super.onClick(view);
		if(Globals.tutorialMode)
		{
			// While a tutorial buy is pending, only the cheapest active weapon with zero upkeep is
			// accepted. Example: prices 50 (upkeep 0), 30 (upkeep 5) and 40 (upkeep 0) select 40.
			// A missing tag, a mismatched id, or no eligible weapon ends the click.
			if(Globals.tutorialBuyPending)
			{
				// Only the cheapest active weapon without upkeep may be bought
				List<Item2> weaponList=GameState.itemsByCategory.get("weapons");
				Item2 item = null;
				double priceMin=1000000000; 
				
				for(int j=0;j<weaponList.size();j++){
					if(weaponList.get(j).isActive() && (weaponList.get(j).getPrice()<priceMin && weaponList.get(j).getUpkeep()==0)){

						priceMin=weaponList.get(j).getPrice();
						item=weaponList.get(j);
					}
				}
				try
				{
					long itemId = Long.parseLong(view.getTag().toString());
					
					if(item.getId()!= itemId)return;
				}
				catch(Exception e)
				{
					return;
				}
			}
			else
			{
				// Otherwise in the tutorial only Back is handled, and it hides the guiding arrow.
				if(view.getId() != R.id.btnBack)
				{
					return;
				}
				findViewById(R.id.ArrowBack).clearAnimation();
				findViewById(R.id.ArrowBack).setVisibility(View.GONE);
			}
		}
		// Example: a click handled at 1000 ms makes one at 1400 ms ignored and one at 1700 ms
		// handled. Ignored clicks do not move lastClickTime.
		if (System.currentTimeMillis() < lastClickTime + 600) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
		if(view.getId()==R.id.btnBack)
		{
			finish();
		}
		else if(view.getId()>= 1000)
		{
			if(view.getId()== R.id.txtCash)
       	 	{
				exitTarget=1;
	            syncThenExit();
       	 	}
       	 	else if(view.getId()== R.id.EnergyBox)
       	 	{
       	 		exitTarget=2;
	            syncThenExit();
       	 	}
       	 	else if(view.getId()== R.id.StaminaBox)
       	 	{
       	 		exitTarget=2;
	            syncThenExit();
       	 	}
       	 	else if(view.getId()== R.id.HealthBox)
       	 	{
       	 		exitTarget=3;
	            syncThenExit();
       	 	}
       	 	else if(view.getId() == R.id.GangBox)
       	 	{ 
       	 		exitTarget=4;
	            syncThenExit();
       	 	}
       	 	else if(view.getId() == R.id.ExperienceBox)
       	 	{ 
       	 		exitTarget=5;
	            syncThenExit();
       	 	}
			else if(view.getId() == R.id.btnSave)
			{
			 	UiUtils.logScreen(TrackingEvents.weaponSave);
				
				syncThenExit();
			}
			else
			{
	       	 	// After a category button is handled, the code still falls into the row handling
	       	 	// below. The casts fail, or Level lands in the default case, so no item is found
	       	 	// and nothing more happens.
	       	 	if(view.getId() == R.id.btnCategory_weapons)
	       	 	{
					loadCategory(0,(Button)findViewById(R.id.btnCategory_weapons));
	       	 	}
	       	 	else if(view.getId() == R.id.btnCategory_armor)
	       	 	{
	       	 		loadCategory(1,(Button)findViewById(R.id.btnCategory_armor));
	       	 	}
	       	 	else if(view.getId() == R.id.btnCategory_vehicles)
	       	 	{
	       	 		loadCategory(2,(Button)findViewById(R.id.btnCategory_vehicles));
	       	 	}
	       	 	else if(view.getId() == R.id.btnCategory_mecrenaries)
	       	 	{
	       	 		loadCategory(16,(Button)findViewById(R.id.btnCategory_mecrenaries));
	       	 	}
				else if(view.getId() == R.id.btnCategory_consumableAttackers)
	       	 	{
	       	 		loadCategory(10,(Button)findViewById(R.id.btnCategory_consumableAttackers));
	       	 	}
				else if(view.getId() == R.id.btnCategory_BlackMarketWeapons)
	       	 	{
	       	 		loadCategory(12,(Button)findViewById(R.id.btnCategory_BlackMarketWeapons));
	       	 	}
	       	 	else if(view.getId() == R.id.btnCategory_special)
	       	 	{
	       	 		loadCategory(3,(Button)findViewById(R.id.btnCategory_special));
	       	 	}

				// An item row was clicked
				try
				{
					selectedRow=(LinearLayout)view;
					// A new Drawable is built from the row image's constant state and kept in
					// Globals.panelDrawable.
					Globals.panelDrawable =((ImageView)view.findViewById(R.id.imgWeapon)).getDrawable().getConstantState().newDrawable();
				}
				catch (Exception e) {

				}
				try
				{
					// Example: a row with id 1002 gives Level 2, the armor list. Level 4 shows the
					// special items message without searching.
					int Level = view.getId()-1000;
					if(Level==4)
					{
						Toast.makeText(this, "Special Items are acquired through club activities only ", Toast.LENGTH_SHORT).show();
					}
					else
					{
						List<Item2> items;
						switch(Level)
						{
							case 1 :
								items =GameState.itemsByCategory.get("weapons");
								break;
							case 2 :
								items =GameState.itemsByCategory.get("armor");
								break;
							case 3 :
								items =GameState.itemsByCategory.get("vehicles");
								break;
							case 4 :
								Toast.makeText(this, "Special Items are acquired through jobs only", Toast.LENGTH_LONG).show();
								items =new ArrayList<Item2>();
								break;
							case 6:
								items =GameState.itemsByCategory.get("animals");
								break;
							case 11 :
								{
									items =new ArrayList<Item2>();
									Toast toast =	Toast.makeText(this,getString(R.string.msg_power_ups_weapon_purchase),Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
									toast.show();
									break;
								}
							case 13 :
								items =GameState.itemsByCategory.get("BlackMarketWeapons");
								break;
							case 17:
								Toast.makeText(this, "MVPs can be purchased from Federation", Toast.LENGTH_LONG).show();
								items =new ArrayList<Item2>();
								break;
							default:
								items =new ArrayList<Item2>();
								break;
						}
						// The row's tag holds the item id, which is searched for in the chosen
						// list.
						long itemId =Long.parseLong(view.getTag().toString());
						Item2 item =null;
						if(items!=null && items.size()>0){
							for(int j = 0 ; j<items.size() ;j++){
								if(items.get(j).getId() == itemId)
								{
									item =items.get(j);
									break;			
								}
							}
						}

						if(item!=null){
							// Below the level cap, black market items (type 12) only show a
							// message. Items that need another app check for it first, and all
							// other items open the buy or sell dialog. At the cap, AddsDialog
							// opens and the counter goes back to 0.
							if (Globals.purchaseCounter < GameUtils.getLevelCap(GameState.player.getLevel()))
							{
								if(item.getTypeId()==12)
								{
									Toast toast =	Toast.makeText(this,getString(R.string.msg_black_market_weapon_purchase),Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
									toast.show();
								}
								else if(!item.requiresApp())
								{
									showItemDialog(item, Level);
								}
								else
								{
									checkAppInstalled(item);
									if(!appInstalled){
										// The download dialog is posted through dialogHandler so
										// it is built on the UI thread.
										Thread thread = new Thread(){
										
											public void run() {
												dialogHandler.post(new Runnable() {
													public void run() {
														showDownloadDialog();
													}
												});
											}  	
										};
										thread.start();
									}
									else
									{
										showItemDialog(item, Level);
									}
								}
							}
							else
							{
								Intent adDialog =new Intent(this,AddsDialog.class);
								startActivity(adDialog);
								Globals.purchaseCounter=0;
							}
						}
					}
				}
				catch(Exception e)
				{
				}
			}
		}
	}
	
	/**show dialog to confirm closing the screen*/
	private void confirmExit(){
		
		try{ 
			 // Yes closes the screen; No only dismisses the dialog.
			 DialogInterface.OnClickListener yListener = new DialogInterface.OnClickListener(){ 
				 public void onClick(DialogInterface dialog, int which){
					 finish(); 
				 }  
			 };  
			 DialogInterface.OnClickListener nListener = new DialogInterface.OnClickListener(){
				 public void onClick(DialogInterface dialog, int which){
				 }  
			 }; 
			 String mes= "Are you sure to close this screen?";
			 (new AlertDialog.Builder(this)).setTitle(getString(R.string.dialog_title)).setMessage(mes).setPositiveButton("YES", yListener).setNegativeButton("NO", nListener).show();
		}
		catch(Exception e){ }  
	}

	/**
	 * Show buy / sell dialog for the item
	 * @param itm
	 * @param type
	 */
	private void showItemDialog(Item2 itm,int type)
	{
		if(Globals.tutorialMode){
			UiUtils.logScreen(TrackingEvents.step2TapWeapon);
		}
		try
		{
	        // Passed to ItemDialog with request code 1801; the chosen action comes back in
	        // handleOfferResult. typeId carries the Level from onClick.
	        HashMap<String,String> intentextras = new HashMap<String,String>();
	        intentextras.put("itemId", itm.getId()+"");
	        intentextras.put("itemName", itm.getName());
	        intentextras.put("typeId", type+"");
	        intentextras.put("builtOn", "");
	        intentextras.put("upkeep", GameUtils.formatCurrency(itm.getUpkeep()));
	        intentextras.put("page", "weapons");
	        intentextras.put("isActive", itm.isActive()+"");
	        new ItemDialog(this, null, intentextras, 1801,Globals.tutorialMode).show();
		}
		catch(Exception e){}
	}

	/**
	 * Split the player's items into categories, or load them from the server if there are none
	 */
	private void loadCategoriesFromGame()
	{
		// With no player items the list comes from the server. Otherwise the map is rebuilt from
		// them with the type codes below, and loadWeaponsAsync(false) only posts the completion.
		List<Item2> weaponsFromClub = GameState.player.getItems();
		if(weaponsFromClub==null || weaponsFromClub.size()==0)
		{
			loadWeaponsAsync(true);
			
			return;
		}
		
		GameState.itemsByCategory = new HashMap<String, List<Item2>>();
		filterCategory(weaponsFromClub,"weapons",0);
		filterCategory(weaponsFromClub,"armor",1);
		filterCategory(weaponsFromClub,"vehicles",2);
		filterCategory(weaponsFromClub,"special",3);
		filterCategory(weaponsFromClub,"animals",5);
		filterCategory(weaponsFromClub,"consumableAttackers",10);
		filterCategory(weaponsFromClub,"consumableDefencers",11);
		filterCategory(weaponsFromClub,"BlackMarketWeapons",12);
		filterCategory(weaponsFromClub,"mecrenaries",16);
		
		loadWeaponsAsync(false);
	}

	/**
	 * Calculate how many items fit in one row
	 */
	private void calculateItemsPerRow()
	{
		// Integer division: if 110 dp converts to 220 px and cellHeight is 700, each row holds 3
		// items.
		int perceivedWidth=UiUtils.dipToPx(110, this);

		itemsPerRow=UiUtils.cellHeight()/perceivedWidth;
	}

	/** Standard Functions */
	private void applyFonts()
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
		
		((TextView)findViewById(R.id.labelWeapons)).setTypeface(Fonts.valueFont);
		((TextView)findViewById(R.id.txtWeaponsExtraInfo)).setTypeface(Fonts.labelFont);
		
		((ProgressBar)findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
		((TextView)findViewById(R.id.txtExpPoints)).setTypeface(Fonts.valueFont);
		
		// Energy, health and stamina each take a quarter of the width; the gang box takes the
		// remainder. Example: width 1081 gives 270 each and 271 for the gang box, all 38 dp tall.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.screenWidth)/4,UiUtils.dipToPx(38, this)));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.screenWidth)/4,UiUtils.dipToPx(38, this)));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.screenWidth)/4,UiUtils.dipToPx(38, this)));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.screenWidth-(((ScreenSize.screenWidth)/4)*3)),UiUtils.dipToPx(38, this)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Back is consumed while a purchase or sale is running.
			if(purchaseInProgress)
			{
				return true;
			}
			else
			{
				try
				{
					// In the tutorial, show the exit dialog instead
					if(Globals.tutorialMode)
					{
						// In the tutorial, Back opens ExitDialog and is consumed.
						new ExitDialog(this, KeyEvent.KEYCODE_BACK).show();
						return true;
					}
					
					// A null timer throws here and is ignored by the catch.
					refreshTimer.cancel();
				}
				catch(Exception e)
				{
					
				}
				refreshTimer=null;
				needsRefresh=true;
				exiting=true;
				// After finishing, the key is still passed to the parent handler.
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
