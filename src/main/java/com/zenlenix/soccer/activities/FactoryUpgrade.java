/*
 * Shows the upgrade parts for one property, loads them from the server and lets the player buy a
 * single part or every remaining part with respect points. onCreate reads the title and property
 * id from the intent extras and clears GameState.upgradeParts. If a player exists, it shows a
 * progress dialog and starts a loader thread. fetchUpgradeTools sends the request and records any
 * failure in loadError, and showTools dismisses the dialog and either builds the parts list or
 * shows an error. Purchases go through confirmPurchase or buyAllParts, then submitPurchase,
 * commitPurchase and refreshAfterPurchase, which share respectPoints, singleItemMode,
 * pendingItems, result and progressDialog. Closing returns whether all parts are owned as the
 * "finish" extra.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.UpgradePart;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.PartsListView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own clicks. onCreate wires the close, finish and buy-remaining buttons, and any
 * other clicked view is treated as a part row that must carry an UpgradePart tag.
 */
public class FactoryUpgrade extends RPGParentActivity implements
		View.OnClickListener {

	private PartsListView partsView;

	private long propertyId;
	private String itemName;

	/**
	 * Empty means the tools loaded. fetchUpgradeTools sets it to the parser's return or to a
	 * failure text, and showTools builds the list only while it stays empty.
	 */
	private String loadError = "";

	/**
	 * Set in onPause so that onResume runs its launcher check only after a pause.
	 */
	boolean wasPaused = false;
	boolean stopped = false;
	boolean exiting = false;
	private boolean backBlocked = false;
	/**
	 * Outcome of the last purchase: empty on failure, "success", or any other text, which
	 * refreshAfterPurchase shows as the alert message.
	 */
	String result = "";

	/**
	 * Collects each unowned part that buyAllParts adds to the total cost.
	 */
	ArrayList<UpgradePart> boughtItems = new ArrayList<UpgradePart>();
	/**
	 * Filled by onClick with every part other than the clicked one. submitPurchase sends their
	 * current counts along with the single purchase and clears the list only after the request
	 * returns without an exception.
	 */
	private ArrayList<UpgradePart> pendingItems = new ArrayList<UpgradePart>();
	/**
	 * Cost of the purchase being prepared. confirmPurchase sets it and buyAllParts sums it. It is
	 * sent as "respectpoint" and reset to 0 after a request that returns.
	 */
	private int respectPoints = 0;
	/**
	 * True once every part in GameState.upgradeParts has its current count equal to its max. It
	 * enables the finish button and goes back to the caller as the "finish" extra.
	 */
	private boolean allPurchased = false;
	private Thread loadThread = null;
	final Handler uiHandler = new Handler();
	final Handler updateHandler = new Handler();
	/**
	 * onClick ignores clicks that come within 600 ms of the previous accepted click.
	 */
	private long lastClickTime = 0;
	ProgressDialog progressDialog;
	/**
	 * True for a one-part purchase and false for buy-all. submitPurchase and commitPurchase branch
	 * on it, and refreshAfterPurchase sets it back to true.
	 */
	boolean singleItemMode = true;
	/**
	 * Set true by getRemainingPartsText when the unowned parts cost nothing in total. While it is
	 * true, the buy-remaining button is hidden.
	 */
	boolean noRemainingParts = false;

	final Runnable dialogRunnable = new DialogRunnable(this);

	/**
	 * The part chosen in confirmPurchase, set before its purchase thread starts.
	 */
	UpgradePart selectedItem;

	final Runnable purchaseRunnable = new PurchaseRunnable(this);

	final Runnable loadRunnable = new LoadRunnable(this);

	/**
	 * Checks one part before buying it. A part already at its max count gets an OK alert. A player
	 * with 0 points, or with fewer points than the cost, gets an offer to buy points. Otherwise a
	 * progress dialog opens and a purchase thread starts for the part. respectPoints takes the
	 * part's cost first, whichever path follows.
	 */
	private void confirmPurchase(final UpgradePart item) {
		String message = "";
		respectPoints = item.getCost();

		int points = GameState.player.getRespectPoints();

		int itemMax = item.getMaxCount();
		int itemCurrent = item.getCurrentCount();
		if (itemCurrent == itemMax) {
			message = getString(R.string.msg_min_equalto_max);
		}

		if (!message.equals("")) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok),
							(DialogInterface.OnClickListener) null).show();
		} else {
			// For example, a cost of 30 with 20 points picks the insufficient message. The message
			// only decides that the offer dialog appears, and that dialog always shows
			// msg_buy_respectpoints.
			if (points == 0) {
				message = getString(R.string.msg_no_respectpoint);
			} else if (points < respectPoints) {
				message = getString(R.string.msg_insufficient_respectpoints);
			}

			if (!message.equals("")) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_buy_respectpoints))
						.setPositiveButton(getString(R.string.txt_yes),
								new BuyRespectPointsListener(this))
						.setNegativeButton(getString(R.string.txt_no),
								new CancelBuyListener(this)).show();
			} else {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.msg_action_perform)
						+ "...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				// selectedItem is stored before the thread starts, so it is already set when the
				// thread runs.
				selectedItem = item;
				new SinglePurchaseThread(this, item).start();
			}
		}
	}

	/**
	 * Sends the purchase and leaves its outcome in result; it touches no views. Buy-all sends each
	 * given part at its max count. Single mode sends every pending part at its current count, then
	 * the selected part at its max. Keys are the part name plus "count", so the selected part's
	 * entry replaces any pending part with the same name. commitPurchase is called only when the
	 * parsed result is "success".
	 */
	final void submitPurchase(ArrayList<UpgradePart> items,
			UpgradePart selectedItem) {
		String resultMessage = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();

			if (!singleItemMode) {
				for (int i = 0; i < items.size(); i++) {
					params.put(items.get(i).getName() + "count",
							items.get(i).getMaxCount() + "");
				}
			} else {

				for (int i = 0; i < pendingItems.size(); i++) {
					params.put(pendingItems.get(i).getName() + "count",
							pendingItems.get(i).getCurrentCount() + "");
				}

				params.put(selectedItem.getName() + "count",
						selectedItem.getMaxCount() + "");
			}

			params.put("respectpoint", respectPoints + "");
			params.put("gangId", GameState.player.getGangId() + "");
			params.put("propertyid", propertyId + "");
			resultMessage = ServerApi.request("BuyWeaponsFactorytools.aspx",
					params);
			// Reached only when the request returns. On a ServerException the pending items and
			// respectPoints are kept.
			pendingItems.clear();
			respectPoints = 0;
			result = "";
		} catch (ServerException e) {
			result = "";
		}
		// An empty response, whether caused by an exception or returned by the server, counts as a
		// failure and leaves result empty.
		if (!resultMessage.equals("")) {
			try {
				result = ResponseParser.parseBuyParts(resultMessage);
			} catch (ServerException e) {
				// result stays empty
			}

		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TrackingEvents.itemId, "Buy Parts");
			UiUtils.logEventWithParams(
					TrackingEvents.purchasePaidItemFailure, params);

		}

		// A response that cannot be parsed leaves result empty, so only an exact "success" from
		// the parser leads to the success event and commitPurchase.
		if (result.equals("success")) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TrackingEvents.itemId, "Buy Parts");
			UiUtils.logEventWithParams(
					TrackingEvents.purchasePaidItemSuccess, params);
			commitPurchase(items, selectedItem);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TrackingEvents.itemId, "Buy Parts");
			UiUtils.logEventWithParams(
					TrackingEvents.purchasePaidItemFailure, params);
		}
	}

	/**
	 * Sums the cost of every part not yet owned (count 0) in respectPoints. For example, costs of
	 * 10 unowned, 20 owned and 5 unowned give 15. All parts, owned ones too, go to the bulk thread.
	 */
	private void buyAllParts(List<UpgradePart> items) {
		boolean availParts = false;
		// a part clicked before (confirmPurchase) left its cost here
		respectPoints = 0;
		ArrayList<UpgradePart> parts = new ArrayList<UpgradePart>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getCurrentCount() == 0) {
				availParts = true;
			}
		}

		// When no part is unowned, nothing is sent and the buy-remaining button is disabled.
		if (availParts) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getCurrentCount() == 0) {
					UpgradePart part = items.get(i);
					parts.add(part);
					respectPoints = respectPoints + items.get(i).getCost();
					boughtItems.add(items.get(i));
				} else {
					parts.add(items.get(i));
				}
			}

			// Same point check as confirmPurchase. For example, unowned costs summing to 15 with
			// 10 points on hand show the offer to buy points.
			String message = "";

			if (GameState.player.getRespectPoints() == 0) {
				message = getString(R.string.msg_no_respectpoint);
			} else if (GameState.player.getRespectPoints() < respectPoints) {
				message = getString(R.string.msg_insufficient_respectpoints);
			}

			if (!message.equals("")) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_buy_respectpoints))
						.setPositiveButton(getString(R.string.txt_yes),
								new BuyAllRespectPointsListener(this))
						.setNegativeButton(getString(R.string.txt_no),
								new CancelBuyAllListener(this)).show();
			} else {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.msg_action_perform)
						+ "...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				new BuyAllThread(this, parts).start();
			}
		} else {
			findViewById(R.id.btnBuyRemRP).setEnabled(false);
		}
	}

	/**
	 * Updates the screen from the shared result after a purchase. It first dismisses the progress
	 * dialog and ignores any error from that. An empty result shows an OK alert. "success"
	 * refreshes the buy-remaining button, the part's row count and the finish state. Any other
	 * text is shown as the alert message.
	 */
	void refreshAfterPurchase(UpgradePart part) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				singleItemMode = true;
			}
		} catch (Exception ex) {

		}
		if (result.equals("")) {
			new AlertDialog.Builder(FactoryUpgrade.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.gps_data_settings))
					.setPositiveButton(getString(R.string.txt_ok),
							(DialogInterface.OnClickListener) null).show();
		} else if (result.equals("success")) {
			String adText = getRemainingPartsText();
			if (!noRemainingParts) {
				Button btnViewAd = (Button) findViewById(R.id.btnBuyRemRP);
				btnViewAd.setText(adText);
			} else {
				findViewById(R.id.btnBuyRemRP).setVisibility(View.GONE);
			}
			// each part's row view id is the part id offset by 500
			RelativeLayout imageRow = (RelativeLayout) findViewById(part.getId() + 500);
			// Sets the row's count text to the part's max count.
			TextView tv = (TextView) imageRow
					.findViewById(R.id.txtCurrentCount);

			tv.setText(part.getMaxCount() + "");

			List<UpgradePart> parts = GameState.upgradeParts;

			// i reaches parts.size() only when no part differs from its max. For example, counts
			// of 3/3 and 1/2 stop at the second part and leave allPurchased false.
			int i = 0;
			for (i = 0; i < parts.size(); i++) {
				if (parts.get(i).getCurrentCount() != parts.get(i).getMaxCount()) {
					allPurchased = false;
					break;
				}
			}
			if (i == parts.size()) {
				allPurchased = true;
			}
			TextView viewAd = (TextView) findViewById(R.id.btnBuyRemRP);
			ImageView btnFinish = (ImageView) findViewById(R.id.btnFinish);
			if (allPurchased) {
				viewAd.setEnabled(false);
				btnFinish.setEnabled(true);
				btnFinish.setAlpha(500);
			} else {
				viewAd.setEnabled(true);
				btnFinish.setEnabled(false);
				btnFinish.setAlpha(40);
			}

		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(result)
					.setPositiveButton(getString(R.string.txt_ok),
							(DialogInterface.OnClickListener) null).show();
		}
	}

	/**
	 * Opens ReportErr with the given name as the "packageName" extra and closes this screen.
	 */
	private void openErrorReport(String className) {
		Intent errorIntent = new Intent(this, ReportErr.class);
		errorIntent.putExtra("packageName", className);
		startActivity(errorIntent);
		this.finish();
	}

	/**
	 * Marks the purchased parts as owned in memory. Buy-all sets every given part to its max
	 * count, and single mode sets only the selected part.
	 */
	private void commitPurchase(ArrayList<UpgradePart> parts,
			UpgradePart selectedItem) {

		if (!singleItemMode) {
			for (int i = 0; i < parts.size(); i++) {
				UpgradePart upgradePart = parts.get(i);
				upgradePart.setCurrentCount(parts.get(i).getMaxCount());
			}
		} else {
			selectedItem.setCurrentCount(selectedItem.getMaxCount());
		}
	}

	/**
	 * Builds the buy-remaining button label from the summed cost of the unowned parts, and sets
	 * noRemainingParts when that sum is 0.
	 */
	private String getRemainingPartsText() {
		int adRespectPoints = 0;
		String message = "";
		try {
			List<UpgradePart> parts = GameState.upgradeParts;
			// If GameState.upgradeParts is null, the exception is swallowed, the button shows 0 and
			// noRemainingParts is left as it was. For example, unowned parts costing 10 and 25
			// give 35.
			for (int i = 0; i < parts.size(); i++) {
				if (parts.get(i).getCurrentCount() == 0) {
					adRespectPoints = adRespectPoints + parts.get(i).getCost();
				}
			}
			if (adRespectPoints == 0) {
				noRemainingParts = true;
			}
		} catch (Exception e) {
		}
		message = getString(R.string.txt_buy_remaing_parts, adRespectPoints);
		return message;
	}

	/**
	 * Starts StartGame, closes this screen and then closes the dashboard held in Globals. Any
	 * exception from that last call, including one from a null dashboard, is ignored.
	 */
	private void restartGame() {
		startActivity(new Intent(this, StartGame.class));
		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
		}

	}

	/**
	 * Shows a progress dialog that names the item, then starts the loader thread. showTools
	 * dismisses the same dialog.
	 */
	private void loadTools() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_load_tools, itemName)
				+ "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		new LoadToolsThread(this).start();
	}

	/**
	 * Requests the parts for this gang and property and stores the outcome in loadError: the
	 * parser's return when there is a response, or the failure text when the request throws or the
	 * response cannot be parsed. An empty response leaves loadError as it was. It touches no
	 * views.
	 */
	final void fetchUpgradeTools() {
		String resultMessage = "";

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", GameState.player.getGangId() + "");
			params.put("propertyid", propertyId + "");
			resultMessage = ServerApi.request(
					"getUpgradeFactoryTools.aspx", params);
		} catch (Exception e2) {
			loadError = getString(R.string.msg_load_tools_failed, itemName);
		}
		if (!resultMessage.equals("")) {
			try {
				loadError = ResponseParser.parseUpgradeTools(resultMessage);
			} catch (ServerException e) {
				Log.e("errorMsgFactory", e.getMessage());
				loadError = getString(R.string.msg_load_tools_failed, itemName);
			}
		}
	}

	/**
	 * The buy-remaining button is set up before the error check, so it can appear even when
	 * loading failed. A missing class or resource while building the list restarts the game.
	 */
	final void showTools() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}
		String adText = getRemainingPartsText();
		if (!noRemainingParts) {
			findViewById(R.id.btnBuyRemRP).setVisibility(View.VISIBLE);
			Button btnViewAd = (Button) findViewById(R.id.btnBuyRemRP);
			btnViewAd.setText(adText);
		} else {
			findViewById(R.id.btnBuyRemRP).setVisibility(View.GONE);
		}
		if (loadError.equals("")) {
			try {

				partsView = new PartsListView(this);

				LinearLayout l = (LinearLayout) findViewById(R.id.weapons_list);
				l.addView(partsView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
			} catch (ClassNotFoundException cnf) {
				restartGame();
			} catch (Resources.NotFoundException rnf) {
				restartGame();
			}
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(
							getString(R.string.msg_load_tools_failed, itemName))
					.setPositiveButton(getString(R.string.txt_ok),
							new ErrorOkListener(this)).show();
		}
	}

	/**
	 * Shows an OK-only alert with the insufficient-memory message.
	 */
	final void showMemoryError() {
		String message = getString(R.string.msg_insufficient_memory);
		new AlertDialog.Builder(FactoryUpgrade.this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(message)
				.setPositiveButton(getString(R.string.txt_ok),
						(DialogInterface.OnClickListener) null).show();

	}

	/**
	 * Interrupts loadThread and clears it if one is set; onPause calls it.
	 */
	public void stopLoading() {
		if (loadThread != null) {
			loadThread.interrupt();
			loadThread = null;
		}
	}

	/**
	 * Routes clicks after the 600 ms debounce. Close always returns allPurchased. Finish returns
	 * it only once all parts are owned. Buy-remaining switches to buy-all mode. Any other view is
	 * handled as a part row.
	 */
	@Override
	public void onClick(View v) {
		UpgradePart upgradePart = null;
		Intent backIntent = new Intent();
		// For example, with lastClickTime at 1000, a click at 1500 is ignored and a click at 1600
		// is accepted.
		if (System.currentTimeMillis() >= (lastClickTime + 600)) {
			lastClickTime = System.currentTimeMillis();
			if (v.getId() == R.id.imageViewClose) {
				UiUtils.logScreen(TrackingEvents.factoryDialogGetMoreFinish);
				backIntent.putExtra("finish", allPurchased);
				setResult(RESULT_OK, backIntent);
				finish();
			} else if (v.getId() == R.id.btnFinish) {
				if (allPurchased) {
					backIntent.putExtra("finish", allPurchased);
					setResult(RESULT_OK, backIntent);
					finish();
				}
			} else if (v.getId() == R.id.btnBuyRemRP) {
				UiUtils.logScreen(TrackingEvents.factoryDialogGetMoreRemaining);
				singleItemMode = false;
				buyAllParts(GameState.upgradeParts);
			} else {

				try {
					List<UpgradePart> list = GameState.upgradeParts;
					// Each part row carries its UpgradePart as the view tag. It is matched by id
					// against GameState.upgradeParts, and every other part is queued as pending.
					UpgradePart clickedPart = (UpgradePart) v.getTag();

					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getId() == clickedPart.getId()) {
							upgradePart = list.get(i);
						} else {
							pendingItems.add(list.get(i));
						}
					}

					if (upgradePart != null) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("WeaponName", upgradePart.getTitle() + "");
						UiUtils.logEventWithParams(
								TrackingEvents.factoryDialogGetMoreBuy, params);
						confirmPurchase(upgradePart);
					}

				} catch (Exception ex) {
					// A view without an UpgradePart tag, or a parts list that is not loaded, ends
					// here with only a log line.
					Log.d("Loc1", "ClickEvent");
				}
			}
		}
	}

	/**
	 * Reads "itemName" and "itemId" from the extras, wires the three buttons and starts loading.
	 * GameState.upgradeParts is cleared first so no earlier list shows before the load. With no
	 * player, the game restarts instead. Any exception shows a failure dialog rather than closing
	 * the screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("dalvikvm", "FactoryUpgrade.java");
		System.gc();
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutFactory.getInstance().getFactoryUpgradeLayout());
			Globals.factoryUpgradeScreen = this;
			Bundle extras = getIntent().getExtras();
			itemName = extras.getString("itemName");
			propertyId = extras.getLong("itemId");

			TextView factoryViewTitle = (TextView) findViewById(R.id.txtTitle);
			factoryViewTitle.setText(itemName);

			ImageView btnFinish = (ImageView) findViewById(R.id.btnFinish);
			btnFinish.setEnabled(true);
			btnFinish.setAlpha(100);

			findViewById(R.id.imageViewClose).setOnClickListener(this);
			findViewById(R.id.btnBuyRemRP).setOnClickListener(this);
			findViewById(R.id.btnFinish).setOnClickListener(this);
			GameState.upgradeParts = null;
			if (GameState.player == null) {
				restartGame();
			} else {
				loadTools();
			}
		} catch (Exception e) {
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN FactoryUpgrade: " + e.toString());
			StringWriter exceptionWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(exceptionWriter));
			UiUtils.showMessageDialog(FactoryUpgrade.this,
					getString(R.string.msg_load_tools_failed, itemName));
		}
	}

	/**
	 * Drops the Globals reference and recycles the root view tree before calling the superclass.
	 */
	@Override
	protected void onDestroy() {
		Globals.factoryUpgradeScreen = null;
		System.gc();
		UiUtils.recycleViewTree(findViewById(R.id.Root_FactoryUpgrade));
		System.gc();
		super.onDestroy();
	}

	/**
	 * While backBlocked is set, Back is consumed and nothing else happens. Otherwise Back finishes
	 * the screen and the event still reaches the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backBlocked) {
				return true;
			}
			stopped = true;
			exiting = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops any load in progress and marks the pause for onResume.
	 */
	@Override
	public void onPause() {
		stopLoading();
		wasPaused = true;
		super.onPause();
	}

	@Override
	public void onRestart() {
		if (stopped) {
			stopped = false;
		}
		super.onRestart();
	}

	/**
	 * After a pause, opens the error report screen when UiUtils.findLauncherPackage returns a
	 * non-empty name, which also finishes this screen.
	 */
	@Override
	public void onResume() {
		if (wasPaused) {
			String pkgName = UiUtils.findLauncherPackage(FactoryUpgrade.this);
			if (pkgName != null && !pkgName.equals("")) {
				openErrorReport(pkgName);
				stopped = false;
			}
			wasPaused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		stopped = true;
		super.onStop();
	}

}
