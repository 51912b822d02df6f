/*
 * Runs a factory screen where the player orders one item at a time to be produced, waits out a
 * countdown, collects the result, raises the factory's item count with respect points, or buys
 * upgrade parts. Each user action shows an indeterminate progress dialog and starts a worker
 * thread. The methods that call the server write their outcome into errorMessage or
 * purchaseResult. Result methods such as updateUi, onProductionStarted and onCountChecked then
 * dismiss the dialog and act on that text. Most game data lives in static GameState fields, and
 * factoryState follows the item states 0 (free), 1 (producing) and 2 (ready to collect). A click
 * that arrives while sync data is pending starts a sync instead of being handled at once.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemRecord;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.model.UpgradePart;
import com.geniteam.roleplayinggame.network.ApiClient;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.storage.Prefs;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.WeaponProduceView;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.storage.SaveManager;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeaponsProduce extends RPGParentActivity implements
		android.view.View.OnClickListener {
	/**
	 * Comes from the factoryType extra. Values 1 to 4 choose the labels in onCreate; any other
	 * value leaves factoryLabel and itemPlural empty and keeps itemName from the extra.
	 */
	private int factoryType;
	/**
	 * The item most recently handed to the collect or produce thread, set just before that thread
	 * starts.
	 */
	Item2 pendingItem;
	/**
	 * The last view accepted by onClick. handleClickedView branches on its id and, for item rows,
	 * on its Item2 tag.
	 */
	private View clickedView;

	/**
	 * Outcome text shared by the server methods and the result methods; an empty string means
	 * success. The server methods do not clear it first, so a value left from an earlier step
	 * stays unless a later branch replaces it.
	 */
	String errorMessage = "";
	/**
	 * Either the parser's reply or the generic failure text, set by requestBuyParts and read by
	 * handleBuyPartsResult.
	 */
	private String purchaseResult;
	private WeaponProduceView weaponsAdapter;

	private String itemName;
	private long propertyId;
	/**
	 * Set in onPause and cleared in onResume, which checks the launcher package only when resuming
	 * after a pause.
	 */
	boolean paused = false;
	boolean stopped = false;
	boolean exiting = false;
	private boolean backBlocked = false;
	ProgressDialog progressDialog;
	/**
	 * The pause handler interrupts this thread and drops the reference.
	 */
	private Thread workerThread = null;
	// Thread to run seconds
	private Thread timerThread = null;

	/**
	 * Handlers created with no looper argument bind to the thread that builds the activity, so
	 * runnables posted to them run there.
	 */
	final Handler mainHandler = new Handler();
	final Handler collectHandler = new Handler();
	final Handler tickHandler = new Handler();
	private long lastClickTime = 0; // Uses milli-sec
	/**
	 * Countdown in seconds. startTimer loads it from GameState.productionTimeLeft, and each
	 * getTimeText call lowers it by one.
	 */
	private int timeLeftSeconds = 0;
	/**
	 * 0 when nothing is in production, 1 while an item is producing, and 2 when an item waits to
	 * be collected. handleClickedView uses it to decide what a click may do.
	 */
	private int factoryState = 0;
	private boolean unusedFlagH = false;
	/**
	 * True while syncWithServer is running. onClick drops every click while it is set.
	 */
	private boolean syncing = false;
	private TextView timeLeftView;
	private String syncStatus = "";
	/**
	 * The weapon count as of the last UI refresh, compared against later counts to detect an
	 * increase.
	 */
	private int lastWeaponCount;
	private String factoryLabel = "";
	private String itemPlural = "";
	private String visitFlagKey = "firstVisit";
	private boolean unusedFlagQ = false;

	final Runnable syncRunnable = new SyncRunnable(this);

	/**
	 * Runs only when sync data is pending. It copies the player's current stats into
	 * GameState.syncData and sends it. Being synchronized keeps two sync threads from sending the
	 * same data at once.
	 */
	final synchronized void syncWithServer() {
		if (GameState.syncData.isPending()) {
			syncing = true;
			GameState.syncData.setGuid(GameState.player.getGuid());
			GameState.syncData.setEnergy(GameState.player.getEnergy());
			GameState.syncData.setStamina(GameState.player.getStamina());
			GameState.syncData.setCash(GameState.syncData.getCash());
			GameState.syncData.setExperience(GameState.player.getExperience());
			// A true return counts as delivered. On false the pending data is kept in
			// GameState.syncData.
			if (ApiClient.sendRequest("sw_syncRequest.aspx",
					Globals.appName)) {
				syncStatus = "success";
				Log.d("Status", syncStatus);
				// Replacing the object discards the data that was just sent.
				GameState.syncData = new SyncData();
			}

			// A restart request resets and saves the sync data, closes the dashboard and starts
			// StartGame. This screen then finishes.
			if (GameState.restartRequired) {
				GameState.syncData = new SyncData();
				SaveManager.save(this, GameState.syncData);

				try {
					// dashBoardScreen may be null; the resulting exception is swallowed so the
					// restart still goes ahead.
					Globals.dashBoardScreen.finish();
				} catch (Exception e) {
				}

				Globals.dashBoardScreen = null;

				Intent mainIntent = new Intent(
						getApplicationContext(),
						StartGame.class);
				startActivity(mainIntent);
				finish();
			} else {
				// syncing is cleared only on this path. On the restart path the activity finishes
				// instead.
				syncing = false;
			}
		}
	}

	final Runnable collectRunnable = new CollectRunnable(this);
	final Runnable produceRunnable = new ProduceRunnable(this);
	final Runnable countRunnable = new CountRunnable(this);

	/**
	 * Shows a progress dialog naming the factory, then starts the thread that loads the upgrade
	 * tools.
	 */
	private void loadTools() {
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage(getString(
						R.string.msg_load_tools,
						itemName)
						+ "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Thread thread = new LoadUpgradeToolsThread(this);
		thread.start();
	}

	/**
	 * Posts the gang and property ids and stores the parser's reply in errorMessage. Unlike the
	 * other server methods, an empty reply leaves errorMessage as it was.
	 */
	final void fetchUpgradeTools() {
		String urlReturnValue = "";

		try {
			HashMap<String, String> extraPostData = new HashMap<String, String>();
			extraPostData.put("gangId", GameState.player.getGangId() + "");
			extraPostData.put("propertyid", propertyId + "");

			urlReturnValue = ServerApi.request(
					"getUpgradeFactoryTools.aspx",
					extraPostData);
		} catch (Exception exx) {
			// On a request failure this text is kept, because the empty reply skips the parsing
			// branch below.
			errorMessage = getString(
					R.string.msg_load_tools_failed,
					itemName);
		}

		if (!urlReturnValue.equals("")) {
			try {
				errorMessage = ResponseParser.parseUpgradeTools(urlReturnValue);
			} catch (ServerException e) {
				Log.e("errorMsgFactory", e.getMessage());
			}
		}
	}

	final Runnable upgradeRunnable = new UpgradeRunnable(this);

	String alertMessage;

	/**
	 * Builds the yes/no dialog from alertMessage, which must be set before the call. Any progress
	 * dialog still open is closed after the confirm dialog appears.
	 */
	final void showConfirmDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(alertMessage)
				.setPositiveButton(
						getString(R.string.txt_yes),
						new ConfirmYesListener(this))
				.setNegativeButton(getString(R.string.txt_no),
						new ConfirmNoListener(this)).show();

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/** Opens the parts one by one in FactoryUpgrade; its "finish" result comes back as request 1801. */
	final void openFactoryUpgrade() {
		Intent upgradeIntent = new Intent(this, FactoryUpgrade.class);
		upgradeIntent.putExtra("itemId", propertyId);
		upgradeIntent.putExtra("itemName", itemName);
		startActivityForResult(upgradeIntent, 1801);
	}

	/**
	 * Adds up the respect prices of the parts still missing (status 0). Example: statuses 0, 1, 0
	 * with prices 5, 9, 3 give 8. An exception, such as a null list, stops the sum and the total
	 * reached so far is formatted.
	 */
	final String getRemainingPartsText() {
		int remainingPartsPrice = 0;
		try {
			List<UpgradePart> values = GameState.upgradeParts;

			for (int i = 0; i < values.size(); i++) {
				if (values.get(i).getStatus() == 0)
					remainingPartsPrice += values.get(i).getRespectPrice();
			}
		} catch (Exception e) {
		}
		return getString(R.string.txt_buy_remaing_parts,
				remainingPartsPrice);
	}

	/**
	 * Only the literal "success" counts as a purchase. Any other text is shown as a toast.
	 */
	final void handleBuyPartsResult() {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();

			// A null purchaseResult throws here and the catch swallows it, so nothing is shown.
			if (purchaseResult.equals("success")) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TrackingEvents.itemId,
						"Buy Parts");
				UiUtils.logEventWithParams(
						TrackingEvents.purchasePaidItemSuccess,
						params);

				((TextView) findViewById(R.id.textView1))
						.setText(getString(
								R.string.txt_factory_level,
								factoryLabel,
								GameState.factoryLevel));

				// The reload shows the factory's new state after the parts are bought.
				loadProduceWeapons();
			} else {
				Toast.makeText(this, purchaseResult, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
		}
	}

	final Runnable finishRunnable = new FinishRunnable(this);

	/**
	 * Remembers the item, shows the collecting dialog and starts the collect thread for it.
	 */
	private void startCollecting(Item2 collectingItem) {
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage(getString(
						R.string.msg_load_collecting,
						itemPlural));
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		pendingItem = collectingItem;
		Thread thread = new CollectThread(this, collectingItem);
		thread.start();
	}

	/**
	 * Each part is posted under the key "<partId>count". If the post fails or returns an empty
	 * response, purchaseResult holds the generic failure text.
	 */
	final void requestBuyParts(ArrayList<UpgradePart> selectedParts,
			UpgradePart selectedPart) {
		String urlReturnValue = "";
		purchaseResult = getString(R.string.msg_action_failure);

		try {
			HashMap<String, String> extraPostData = new HashMap<String, String>();

			// Every part the caller passes is posted with its own count. purchaseItems passes all
			// parts, owned or not.
			for (int i = 0; i < selectedParts.size(); i++) {
				extraPostData.put(selectedParts.get(i).getPartId()
						+ "count", selectedParts.get(i).getCount() + "");
			}

			// respectPoints is the total summed by purchaseItems just before the purchase thread
			// starts, so that method must run first.
			extraPostData.put("respectpoint", respectPoints + "");
			extraPostData.put("gangId", GameState.player.getGangId() + "");
			extraPostData.put("propertyid", propertyId + "");

			urlReturnValue = ServerApi.request(
					"BuyWeaponsFactorytools.aspx",
					extraPostData);
		} catch (ServerException exxx) {
		}

		if (!urlReturnValue.equals("")) {
			try {
				purchaseResult = ResponseParser.parseBuyParts(urlReturnValue);
			} catch (ServerException exxx) {
			}
		}
	}

	/**
	 * The respect price of the missing parts, rebuilt from zero on each purchaseItems call.
	 */
	private int respectPoints = 0;

	final Handler delayHandler = new Handler();
	final Runnable delayedRunnable = new DelayedRunnable(this);

	/**
	 * Does nothing unless at least one part is still missing. Otherwise it checks the player's
	 * respect points against the missing parts' total, and either offers to buy points or starts
	 * the purchase thread.
	 */
	void purchaseItems(final List<UpgradePart> resourceParts) {
		respectPoints = 0;

		ArrayList<UpgradePart> selectedParts = new ArrayList<UpgradePart>();
		boolean check = false;

		for (int i = 0; i < resourceParts.size(); i++) {
			if (resourceParts.get(i).getStatus() == 0)
				check = true;
		}

		if (check) {
			// Every part goes into selectedParts, but only missing ones add their price. Example:
			// statuses 0, 1, 0 with prices 5, 9, 3 give respectPoints 8 and three selected parts.
			for (int i = 0; i < resourceParts.size(); i++) {
				if (resourceParts.get(i).getStatus() == 0) {
					selectedParts.add(resourceParts.get(i));
					respectPoints += resourceParts.get(i)
							.getRespectPrice();
				} else {
					selectedParts.add(resourceParts.get(i));
				}
			}

			// The message text itself is never shown. Any non-empty value only selects the
			// buy-respect-points dialog. Example: a player with 6 points against a total of 8 gets
			// the insufficient case.
			String message = "";
			if (GameState.player.getRespectPoints() == 0)
				message = getString(R.string.msg_no_respectpoint);
			else if (GameState.player.getRespectPoints() < respectPoints)
				message = getString(R.string.msg_insufficient_respectpoints);

			if (!message.equals("")) {
				new AlertDialog.Builder(this)
						.setTitle(
								getString(R.string.dialog_title))
						.setMessage(
								getString(R.string.msg_buy_respectpoints))
						.setPositiveButton(
								getString(R.string.txt_yes),
								new RespectYesListener(this))
						.setNegativeButton(
								getString(R.string.txt_no),
								new RespectNoListener(this))
						.show();
			} else {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(
						R.string.msg_action_perform)
						+ "...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();

				Thread thread = new PurchaseThread(this,
						selectedParts);
				thread.start();
			}
		}
	}

	// Reads the stat of the entry after the one matching the current weapon count
	private int getFactoryStat(String statName) {
		// Finds the factoryStats entry whose count equals the current weaponCount, then reads the
		// next entry. Example: counts 10, 20, 30 with weaponCount 20 stop at index 1, so "count"
		// yields 30 and any other statName yields the third entry's respect points. The current
		// count must match an entry that has another after it; otherwise get(i + 1) throws
		// IndexOutOfBoundsException.
		int count = 0;
		int i;
		for (i = 0; i < GameState.factoryStats.size(); i++) {
			if (GameState.weaponCount == GameState.factoryStats.get(i).getCount()) {
				break;
			}
		}

		if (statName.equals("count")) {
			count = GameState.factoryStats.get(i + 1).getCount();
		} else {
			count = GameState.factoryStats.get(i + 1).getRespectPoints();
		}

		return count;
	}

	/**
	 * Marks sync data pending with type 1, for the next click to send. The collected count is added
	 * to the owned count of the player's item, or the item is appended with it. When the player's
	 * item list is null or empty, nothing is added locally.
	 */
	void addCollectedItem(Item2 producingItem) {
		GameState.syncData.setPending(true);
		GameState.syncData.setSyncType(1);
		GameState.syncData.setItemId(producingItem.getId());
		GameState.syncData.setItemCount(GameState.weaponCount);
		GameState.syncData.setPropertyId(propertyId);
		ItemRecord item = new ItemRecord();
		item.setItemId(producingItem.getId());
		item.setCount(GameState.weaponCount);
		// The record carries the item id and the whole current weaponCount as the amount
		// collected.
		GameState.syncData.addItemRecord(item);
		GameState.syncData.setCash(GameState.syncData.getCash());
		GameState.syncData.setGuid(GameState.player.getGuid());
		GameState.syncData.setEnergy(GameState.player.getEnergy());
		GameState.syncData.setExperience(GameState.player.getExperience());
		List<Item2> vals = GameState.player.getItems();
		boolean flag = false;

		if (vals != null && vals.size() != 0) {
			for (int i = 0; i < vals.size(); i++) {
				if (vals.get(i).getId() == producingItem.getId()) {
					vals.get(i).changeOwnedCount(GameState.weaponCount);
					flag = true;
					break;
				}
			}

			if (!flag) {
				// After its owned count is raised, the caller's own Item2 object is appended to
				// the player's list.
				producingItem.changeOwnedCount(GameState.weaponCount);
				vals.add(producingItem);
			}
		}

	}
	
	/**
	 * Does the same search as getFactoryStat but reads the matched entry itself, so "count"
	 * returns the current weaponCount whenever a match exists. If nothing matches, i equals the
	 * list size and get throws.
	 */
	private int getFactoryCount(String statName) {
		int count = 0;
		int i;
		for (i = 0; i < GameState.factoryStats.size(); i++) {
			if (GameState.weaponCount == GameState.factoryStats.get(i).getCount()) {
				break;
			}
		}

		if (statName.equals("count")) {
			count = GameState.factoryStats.get(i).getCount();
		} else {
			count = GameState.factoryStats.get(i).getRespectPoints();
		}

		return count;
	}

	/**
	 * Puts the item and the screen back in state 0 and swaps the row back to the available button.
	 * The row is found by the view id item id plus 1000.
	 */
	void markCollected(Item2 collectedItem) {

		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e1) {
		}

		collectedItem.setState(0);
		factoryState = 0;
		RelativeLayout WeaponsLync = (RelativeLayout) findViewById((int) collectedItem
				.getId() + 1000);
		Button btnAvilable = (Button) WeaponsLync
				.findViewById(R.id.btnAvilable);
		Button btnInProcess = (Button) WeaponsLync
				.findViewById(R.id.btnInProcess);
		Button btnCollect = (Button) WeaponsLync
				.findViewById(R.id.btnCollect);

		btnAvilable.setVisibility(View.VISIBLE);
		btnInProcess.setVisibility(View.GONE);
		btnCollect.setVisibility(View.GONE);

		UiUtils.showMessageDialog(this, getString(
				R.string.msg_success_collecting, itemPlural));
	}

	/**
	 * Remembers the item, shows the producing dialog and starts the produce thread for it.
	 */
	void startProducing(Item2 producingItem) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_producing,
				itemPlural));
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		pendingItem = producingItem;
		Thread thread = new ProduceThread(this, producingItem);
		thread.start();
	}

	private void openReportError(String launcherPackage) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", launcherPackage);
		startActivity(intent);
		finish();
	}

	/**
	 * Posts the item, factory level and current weapon count, and stores the parser's reply in
	 * errorMessage.
	 */
	final void requestWeaponProduction(Item2 producingItem) {
		String urlReturnValue = "";

		try {
			HashMap<String, String> extraPostData = new HashMap<String, String>();
			extraPostData.put("gangId", GameState.player.getGangId() + "");
			extraPostData.put("propertyid", propertyId + "");
			extraPostData.put("itemid", producingItem.getId() + "");
			extraPostData.put("level", GameState.factoryLevel + "");
			extraPostData.put("wepon_count", GameState.weaponCount + "");

			urlReturnValue = ServerApi.request(
					"producerfactoryWeapon.aspx",
					extraPostData);
		} catch (Exception exxx) {
			// When the request throws, urlReturnValue stays empty, so the last branch below
			// replaces this text with the gps_data_settings message.
			errorMessage = getString(R.string.msg_load_weapons_unable);
		}

		if (!urlReturnValue.equals("")) {
			try {
				errorMessage = ResponseParser.parseProduceWeapon(urlReturnValue);
			} catch (ServerException exx) {
			}
		} else if (urlReturnValue.equals("")) {
			errorMessage = getString(R.string.gps_data_settings);
		}
	}

	/**
	 * The timer is stopped before it is restarted because startTimer does nothing while a
	 * timer thread exists. Restarting makes the countdown start again from productionTimeLeft.
	 */
	final void onProductionStarted(Item2 producingItem) {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e1) {
		}

		// An empty errorMessage means the production request succeeded. Only then do the item and
		// the factory move to state 1.
		if (errorMessage.equals("")) {
			producingItem.setState(1);
			factoryState = 1;

			RelativeLayout WeaponsLync = (RelativeLayout) findViewById((int) producingItem
					.getId() + 1000);
			Button btnAvilable = (Button) WeaponsLync
					.findViewById(R.id.btnAvilable);
			Button btnInProcess = (Button) WeaponsLync
					.findViewById(R.id.btnInProcess);
			Button btnCollect = (Button) WeaponsLync
					.findViewById(R.id.btnCollect);

			btnCollect.setVisibility(View.GONE);
			btnAvilable.setVisibility(View.GONE);
			btnInProcess.setVisibility(View.VISIBLE);
			stopTimer();
			startTimer();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(errorMessage)
					.setPositiveButton(getString(R.string.txt_ok),
							new MessageOkListener(this)).show();
		}
	}

	/**
	 * Returns to StartGame and closes this screen, the properties screen and the dashboard.
	 */
	private void leaveToStartGame() {
		Intent mainIntent = new Intent(this, StartGame.class);
		startActivity(mainIntent);
		finish();

		// Both finish calls share one try, so if propertiesScreen is null the dashboard is not
		// finished either. The exception is swallowed.
		try {
			Globals.propertiesScreen.finish();
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Reuses an existing progress dialog, so its message is replaced and no second dialog is
	 * stacked.
	 */
	private void loadProduceWeapons() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		
		progressDialog.setMessage(getString(R.string.msg_load_produce_weapons, itemPlural));
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Thread thread = new LoadProduceThread(this);
		thread.start();
	}
	
	/**
	 * Interrupts the thread and clears the reference, so a second call does nothing.
	 */
	public void stopWorkerThread() {
		if (workerThread != null) {
			workerThread.interrupt();
			workerThread = null;
		}
	}

	/**
	 * Posts the gang and property ids and stores the parser's reply in errorMessage. An empty
	 * reply, which also follows a failed request, sets the gps_data_settings message.
	 */
	final void fetchFactoryWeapons() {
		String urlReturnValue = "";

		try {
			HashMap<String, String> extraPostData = new HashMap<String, String>();
			extraPostData.put("gangId", GameState.player.getGangId() + "");
			extraPostData.put("propertyid", propertyId + "");

			urlReturnValue = ServerApi.request(
					"getFactoryWepons.aspx",
					extraPostData);
		} catch (Exception sx) {
			errorMessage = getString(R.string.msg_load_producing_weapons_unable,
					itemPlural);
		}

		if (!urlReturnValue.equals("")) {
			try {
				errorMessage = ResponseParser.parseFactoryWeapons(urlReturnValue);
			} catch (ServerException exxx) {
			}
		} else if (urlReturnValue.equals("")) {
			errorMessage = getString(R.string.gps_data_settings);
		}
	}

	/**
	 * Closes the progress dialog, writes the count, time and level texts, updates factoryState
	 * from the items, and starts the countdown if one is due. It then rebuilds the item list, or
	 * shows an error dialog when errorMessage is set.
	 */
	final void updateUi() {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
		}

		// This snapshot lets onCountChecked and refreshCountText tell whether the count has grown
		// since this refresh.
		lastWeaponCount = GameState.weaponCount;

		((TextView) findViewById(R.id.textView2)).setText(getString(R.string.txt_no_of_weapons_and_time,
			GameState.weaponCount, itemPlural, GameState.productionTime));

		((TextView) findViewById(R.id.textView1))
				.setText(getString(R.string.txt_factory_level, factoryLabel,
						GameState.factoryLevel));
		// Here factoryState is only raised, never lowered. Example: item states 0, 2, 1 with
		// factoryState 0 end at 2.
		if (GameState.factoryItems != null) {
			List<Item2> WeaponsList = GameState.factoryItems;
			for (int i = 0; i < WeaponsList.size(); i++) {
				int currentState = WeaponsList.get(i).getState();
				if (currentState > factoryState)
					factoryState = currentState;
			}
		}

		// A value of -1 or 0 means there is no countdown. startTimer does nothing if a timer
		// thread already exists.
		if ((GameState.productionTimeLeft != -1)
				&& (GameState.productionTimeLeft != 0)) {
			startTimer();
		}

		if (errorMessage.equals("")) {
			try {
				((LinearLayout) findViewById(R.id.weapons_list))
						.removeAllViews();

				// Old rows are removed first so that the view ids built from item ids stay unique
				// in the layout.
				weaponsAdapter = new WeaponProduceView(
						WeaponsProduce.this);
				((LinearLayout) findViewById(R.id.weapons_list))
						.addView(weaponsAdapter, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
			} catch (Throwable ex) {
				// Any failure while building the list, including an Error, sends the player back
				// to StartGame.
				leaveToStartGame();
				return;
			}

			// While UiUtils.musicEnabled is false, the info dialog opens. The flag is then
			// reloaded from the FactoryTools preference just saved as true, so later refreshes
			// skip the dialog.
			if (!UiUtils.musicEnabled) {
				UiUtils.logScreen(
						TrackingEvents.factoryDialogFirstTimeOk);
				Prefs.saveBoolean(this, "FactoryTools",
						true);
				UiUtils.musicEnabled = Prefs.loadBoolean(
						this, "FactoryTools");

				Intent customDialog = new Intent(this,
						CustomAlertDialog.class);
				customDialog.putExtra("msg", getString(R.string.msg_tools_info));
				customDialog.putExtra("title", getString(R.string.msg_factories_h));
				customDialog.putExtra("isFactories", true);
				startActivity(customDialog);
			}
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(
							getString(
									R.string.msg_load_producing_weapons_unable,
									itemPlural))
					.setPositiveButton(getString(R.string.txt_ok),
							new ErrorOkListener(this)).show();
		}
	}

	/**
	 * Compares the player's points with the next tier's respect price from getFactoryStat. It then
	 * either offers to buy respect points or starts the count update.
	 */
	final void onBuyClicked() {
		int playerRP = GameState.player.getRespectPoints();
		int weaponsRespectpoint = getFactoryStat("rp");

		String msg = "";
		if (playerRP == 0)
			msg = getString(R.string.msg_no_respectpoint);
		else if (playerRP < weaponsRespectpoint)
			msg = getString(R.string.msg_insufficient_respectpoints);

		if (!msg.equalsIgnoreCase("")) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_buy_respectpoints))
					.setPositiveButton(getString(R.string.txt_yes),
							new CheckYesListener(this))
					.setNegativeButton(getString(R.string.txt_no),
							new CheckNoListener(this)).show();
		} else {
			startCountUpdate();
		}
	}

	/**
	 * Shows the updating dialog and starts the thread that raises the factory's item count.
	 */
	private void startCountUpdate() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(
				R.string.msg_count_updating, itemPlural));
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Thread thread = new CountUpdateThread(this);
		thread.start();
	}

	final void requestCountUpdate() {
		String urlReturnValue = "";

		try {
			HashMap<String, String> extraPostData = new HashMap<String, String>();

			extraPostData.put("gangId", GameState.player.getGangId() + "");
			extraPostData.put("propertyid", propertyId + "");
			extraPostData.put("level", GameState.factoryLevel + "");
			// The next tier's count and price are posted, so factoryStats must hold an entry after
			// the current count.
			extraPostData.put("weaponcount", getFactoryStat("count") + "");
			extraPostData.put("respectpoint", getFactoryStat("rp") + "");

			urlReturnValue = ServerApi.request(
					"updateFactoryWeaponCount.aspx",
					extraPostData);
		} catch (Exception exxx) {
			errorMessage = getString(R.string.msg_load_weapons_unable);
		}

		if (!urlReturnValue.equals("")) {
			try {
				errorMessage = ResponseParser.parseWeaponCountUpdate(urlReturnValue);
			} catch (ServerException e) {
			}
		} else if (urlReturnValue.equals("")) {
			// An empty reply is logged as a failed paid purchase before the generic message is
			// set.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TrackingEvents.itemId,
					"Factory Upgrade");
			UiUtils.logEventWithParams(TrackingEvents.purchasePaidItemFailure, params);

			errorMessage = getString(R.string.gps_data_settings);
		}
	}

	/**
	 * GameState.requestFailed decides the outcome. On success the stored click is replayed through
	 * handleClickedView.
	 */
	final void onUpgradeResult() {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e1) {
		}

		if (!GameState.requestFailed) {
			handleClickedView();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(
							getString(R.string.gps_data_settings))
					.setPositiveButton(getString(R.string.txt_ok),
							new SettingsOkListener(this)).show();
		}
	}

	final void onCountChecked() {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e1) {
		}

		// Succeeds only if the count grew since the last refresh. Example: lastWeaponCount 10 and
		// a new weaponCount of 20 matching an entry give 10 < 20, so the text is refreshed and the
		// click replayed.
		if (!GameState.requestFailed
				&& lastWeaponCount < getFactoryCount("count")) {
			refreshCountText();
			handleClickedView();
		} else {
			// A failure with no message from the server shows the generic gps_data_settings text.
			if (errorMessage.equals(""))
				errorMessage = getString(R.string.gps_data_settings);

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(errorMessage)
					.setPositiveButton(getString(R.string.txt_ok),
							new ErrorDialogOkListener(this)).show();
		}
	}

	private void refreshCountText() {
		// Skips the update while lastWeaponCount is still 0, that is, before updateUi stored a
		// non-zero count.
		if (lastWeaponCount != 0
				&& lastWeaponCount < getFactoryCount("count")) {
			((TextView) findViewById(R.id.textView2)).setText(getString(R.string.txt_no_of_weapons_and_time,
							GameState.weaponCount, itemPlural,
							GameState.productionTime));

			lastWeaponCount = GameState.weaponCount;
		}
	}

	final Runnable refreshRunnable = new ProduceTimeRefreshRunnable(this);

	final void updateTimeLeftText() {
		try {
			// getTimeText has side effects: each call lowers the countdown and may end production.
			// Exceptions, such as timeLeftView being null, are ignored.
			timeLeftView.setText(getTimeText());
		} catch (Exception e) {
		}
	}

	/**
	 * Moves the first item in state 1 to state 2 and sets factoryState to 2, then switches that
	 * item's row to show only the collect button.
	 */
	private void completeProduction() {
		List<Item2> tmp = GameState.factoryItems;
		long val = 0;

		for (int i = 0; i < tmp.size(); i++) {
			if (tmp.get(i).getState() == 1) {
				factoryState = 2;
				tmp.get(i).setState(2);
				val = tmp.get(i).getId();
				break;
			}
		}

		// An id of 0 is read as no item being in production.
		if (val != 0) {
			RelativeLayout WeaponsLync = (RelativeLayout) findViewById((int) val + 1000);
			Button btnAvilable = (Button) WeaponsLync
					.findViewById(R.id.btnAvilable);
			Button btnInProcess = (Button) WeaponsLync
					.findViewById(R.id.btnInProcess);
			Button btnCollect = (Button) WeaponsLync
					.findViewById(R.id.btnCollect);

			btnAvilable.setVisibility(View.GONE);
			btnInProcess.setVisibility(View.GONE);
			btnCollect.setVisibility(View.VISIBLE);
		}
	}

	// Starts the background countdown thread if it is not running.
	public void startTimer() {
		// The guard keeps a second countdown thread from starting. onProductionStarted stops the
		// timer first so that it restarts.
		if (timerThread == null) {
			try {
				timeLeftSeconds = GameState.productionTimeLeft;
			} catch (NumberFormatException e) {
				timeLeftSeconds = 86400;
				e.printStackTrace();
			} catch (Exception e) {
				timeLeftSeconds = 86400;
				e.printStackTrace();
			}

			// The countdown runs on a separate thread, and timerThread marks it as running until
			// stopTimer clears it.
			timerThread = new Thread(new TimerWorker(this));
			timerThread.start();
		}
	}

	// Get a string representing time left
	public String getTimeText() {
		// The check comes before the decrement. Starting from 2, the first three calls show 1, 0
		// and -1, and the fourth call stops the timer and completes production.
		String timeText = "";
		if (timeLeftSeconds >= 0) {
			timeLeftSeconds = timeLeftSeconds - 1;
			timeText = "Time Left: " + GameUtils.formatDuration(timeLeftSeconds);
		} else {
			timeText = "";
			stopTimer();
			completeProduction();
		}
		return timeText;
	}

	// Stop the timer
	public void stopTimer() {
		// Interrupts the countdown thread and clears the reference so startTimer can start a new
		// one.
		if (timerThread != null) {
			timerThread.interrupt();
			timerThread = null;
		}
	}

	/**
	 * Acts on clickedView, which must already be set by onClick. Close finishes the screen, the
	 * upgrade button raises the item count, and any other view is an item row.
	 */
	public void handleClickedView() {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e1) {
		}

		if (clickedView.getId() == R.id.imageViewClose) {
			finish();
		} else if (clickedView.getId() == R.id.btnUpgrade) {
			// Only an idle factory can raise its count. In this dialog Yes sits on the negative
			// button and No on the positive one.
			if (factoryState == 0) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.txt_upgrade_weapons_count,
										itemPlural,
										getFactoryStat("count"),
										getFactoryStat("rp")))
						.setNegativeButton(
								getString(R.string.txt_yes),
								new UpgradeYesListener(this))
						.setPositiveButton(
								getString(R.string.txt_no),
								new UpgradeNoListener(this)).show();
			} else if (factoryState == 1) {
				UiUtils.showMessageDialog(
						this,
						getString(R.string.msg_load_update_count_progress_unable,
								itemPlural, itemPlural));
			} else if (factoryState == 2) {
				UiUtils.showMessageDialog(
						this,
						"You can not update weapon count, until you collect it");
			}
		} else {
			try {

				List<Item2> factoryListItems = GameState.factoryItems;

				// Item rows carry their Item2 as the view tag. An id of -1 marks a row that is not
				// a producible item, and it opens the upgrade tools when the factory is idle.
				long currentId = ((Item2) clickedView
						.getTag()).getId();
				if (currentId != -1) {
					Item2 tempItem = null;

					// If no factory item has this id, tempItem stays null and the later
					// dereference throws into the catch, which only logs.
					for (int i = 0; i < factoryListItems.size(); i++) {
						if (factoryListItems.get(i).getId() == currentId) {
							tempItem = factoryListItems.get(i);
							break;
						}
					}

					// When idle, placing an order asks for confirmation because an order blocks
					// factory upgrades.
					if (factoryState == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(
								"WeasponName",
								tempItem.getName() + "");
						UiUtils.logEventWithParams(
								TrackingEvents.factoryDialogPlaceOrder,
								params);

						new AlertDialog.Builder(this)
								.setTitle(
										getString(R.string.dialog_title))
								.setMessage(
										"Are you sure you want to place this order? Once you place order, you can NOT upgrade your factory!")
								.setNegativeButton(
										"Yes, Place Order",
										new PlaceOrderYesListener(this,
												tempItem))
								.setPositiveButton(
										"No, Not Now",
										new PlaceOrderNoListener(this))
								.show();
					} else if (factoryState == 1) {
						if (tempItem.getState() == 1)
							UiUtils.showMessageDialog(
									this,
									getString(R.string.msg_load_already_build));
						else
							UiUtils.showMessageDialog(
									this,
									getString(R.string.msg_load_producing_one_item));
					} else if (factoryState == 2) {
						// Only the item that is actually ready can be collected. Clicking any
						// other item tells the player to collect first.
						if (tempItem.getState() == 2) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put(
									"WeasponName",
									tempItem.getName() + "");
							UiUtils.logEventWithParams(
									TrackingEvents.factoryDialogOrderComplete,
									params);
							startCollecting(tempItem);

						} else
							UiUtils.showMessageDialog(
									this,
									getString(R.string.msg_load_collect_item));
					}
				} else {
					if (factoryState == 0)
						loadTools();
					else if (factoryState == 1)
						UiUtils.showMessageDialog(
								this,
								getString(
										R.string.msg_load_upgrade_factory_progress_unable,
										factoryLabel, itemPlural));
					else if (factoryState == 2)
						UiUtils.showMessageDialog(
								this,
								getString(
										R.string.msg_load_update_count_collect_unable,
										itemPlural, itemPlural));
				}
			} catch (Exception e) {
				Log.d("Loc1", "ClickEvent");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 1801) {
				// A null data intent, as when the child screen closes without a result, throws
				// here and the catch swallows it.
				Bundle bundle = data.getExtras();
				if (bundle.getBoolean("finish")) {
					((TextView) findViewById(R.id.textView1))
							.setText(getString(
									R.string.txt_factory_level,
									factoryLabel,
									GameState.factoryLevel));
					
					loadProduceWeapons();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() >= (lastClickTime + 600)) { // Ignore clicks
																	// within 600 ms
																	// of the
																	// previous one
		} else {
			return;
		}

		// The time is taken only for accepted clicks, so a rapid series is measured from the last
		// accepted one.
		lastClickTime = System.currentTimeMillis();
		this.clickedView = v;

		// While syncing is true the click is dropped in both branches. With pending data the sync
		// thread starts in place of handling the click.
		if (GameState.syncData.isPending()) {
			if (!syncing) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(
						R.string.msg_syncing_stats)
						+ "...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();

				Thread thread = new SyncThread(this);
				thread.start();
			}
		} else {
			if (!syncing) {
				handleClickedView();
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("dalvikvm", "Weapons.java");
		System.gc();
		try {
			super.onCreate(savedInstanceState);

			setContentView(LayoutFactory
					.getInstance()
					.getWeaponProduceLayout());

			Globals.weaponsProduceScreen = this;

			findViewById(R.id.imageViewClose)
					.setOnClickListener(this);
			findViewById(R.id.btnUpgrade)
					.setOnClickListener(this);

			// Reads the item name, property id and factory type from the starting intent's extras.
			// Missing extras throw into the catch below.
			Bundle b = getIntent().getExtras();
			itemName = b.getString("itemName");
			propertyId = b.getLong("itemId");
			factoryType = b.getInt("factoryType");

			// For a known factory type, itemName from the extra is replaced with the factory's own
			// label.
			if (factoryType == 3) {
				factoryLabel = getString(R.string.msg_armour_factory);
				itemPlural = getString(R.string.msg_armours);
				itemName = getString(R.string.msg_armour_factory);
			} else if (factoryType == 4) {
				factoryLabel = getString(R.string.msg_private_zoo);
				itemPlural = getString(R.string.msg_animals);
				itemName = getString(R.string.msg_private_zoo);
			} else if (factoryType == 2) {
				factoryLabel = getString(R.string.msg_car_factory);
				itemPlural = getString(R.string.msg_vehicles);
				itemName = getString(R.string.msg_car_factory);
			} else if (factoryType == 1) {
				factoryLabel = getString(R.string.msg_weapons_depot);
				itemPlural = getString(R.string.msg_weapons);
				itemName = getString(R.string.msg_weapons_depot);
			}

			timeLeftView = (TextView) findViewById(R.id.timeLeft);

			// With no player loaded, the screen returns to StartGame without loading anything.
			if (GameState.player == null) {
				leaveToStartGame();
				return;
			}

			loadProduceWeapons();
		} catch (Exception e) {
			// Any failure during setup is logged and shown as an error dialog instead of crashing
			// the activity.
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Weapons: " + e.toString());
	        StringWriter sw = new StringWriter();
	        e.printStackTrace(new PrintWriter(sw));
	        UiUtils.showErrorDialog(this, getString(R.string.msg_load_weapons_failed));
		}
	}

	@Override
	protected void onDestroy() {
		Globals.weaponsProduceScreen = null;
		System.gc();
		// Clears the global reference before recycling the screen's view tree, so code going
		// through Globals no longer sees this activity.
		UiUtils.recycleViewTree(findViewById(R.id.Root_WeaponProduce));
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When backBlocked is set, back is consumed. Otherwise the flags are set and the screen
		// finishes before the key reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backBlocked)
				return true;

			stopped = true;
			exiting = true;

			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	// Part of Lifecycle Management
	@Override
	public void onPause() {
		// The worker thread is interrupted on every pause.
		stopWorkerThread();

		paused = true;
		super.onPause();
	}

	// Part of Lifecycle Management
	@Override
	public void onRestart() {
		if (stopped) {
			stopped = false;
		}

		super.onRestart();
	}

	// Part of Lifecycle Management
	@Override
	public void onResume() {
		// Only a resume that follows a pause checks the launcher package. A non-empty result opens
		// ReportErr, which also finishes this screen.
		if (paused) {
			String launcherPackage = UiUtils.findLauncherPackage(this);
			if (launcherPackage != null && !launcherPackage.equals("")) {
				openReportError(launcherPackage);

				stopped = false;
			}
			paused = false;
		}
		super.onResume();
	}

	// Part of Lifecycle Management
	@Override
	public void onStop() {
		// Marks the screen stopped. onRestart clears the flag.
		stopped = true;

		super.onStop();
	}
}
