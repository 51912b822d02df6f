/*
 * Shows the player's property list with a header of cash and stat counters, lets the player buy
 * and sell properties, and moves to other screens from the header. A click on a view with id 499,
 * tagged with its Property, goes through onPropertyClicked to an ItemDialog or a production
 * screen. The dialog's result returns in handleOfferResult, which calls validateTransaction and
 * then startTransaction; its worker thread runs performTransaction and applyTransaction, and then
 * updateUi redraws the labels on the UI thread. State is shared through the static GameState and
 * Globals: GameState.properties holds the list, GameState.player holds cash and stats, and
 * GameState.syncData collects records until syncStats uploads them and openNextScreen acts on
 * pendingAction. A refresh thread, started in onCreate and onResume and stopped in onPause,
 * updates the timer and stat labels every second.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Property;
import com.geniteam.roleplayinggame.model.PropertyType;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.model.Transaction;
import com.geniteam.roleplayinggame.network.ApiClient;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.storage.SaveManager;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.MessageDialog;
import com.zenlenix.soccer.adapters.PropertyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Extends RPGParentActivity; the onClick and handleOfferResult overrides below also call the
 * parent's versions.
 */
public class Properties extends RPGParentActivity implements
		 View.OnClickListener {

	/**
	 * Added to the Properties_List layout by showPropertyList and recycled in onDestroy.
	 */
	private PropertyListView propertyListView = null;

	/**
	 * listStatus becomes "success" only when the list is ready; otherwise fetchPropertyInfo stores
	 * an error message in it, and its initial empty value also makes showPropertyList show the
	 * failure dialog. performTransaction sets transactionStatus to "success" and updateUi reads
	 * it.
	 */
	private String listStatus = "", transactionStatus = "";
	/**
	 * The property last bought or sold; startTransaction sets it and applyTransaction sets it
	 * again.
	 */
	Property selectedItem = null;
	private TextView cashTimeText, energyTimeText, healthTimeText,
			staminaTimeText;
	private boolean tutorialActive;
	/**
	 * Static, so every instance of this screen shares it; startLoad uses it to skip a click while
	 * another one is still inside onPropertyClicked.
	 */
	private static boolean loading = false;
	/**
	 * paused is set in onPause and read in onResume; needsRefresh is set in onStop and read in
	 * onRestart to redraw the header.
	 */
	boolean paused = false, needsRefresh = false, closing = false;

	/**
	 * The commit thread in startTransaction writes this, and updateUi reads it to pick the buy or
	 * sell wording of the failure message.
	 */
	private int transactionType;
	/**
	 * transactionBusy is true from the start of validateTransaction until the transaction is
	 * refused or performTransaction finishes, and the back key is swallowed while it is true.
	 */
	private boolean buttonPressed = false, transactionBusy = false;
	/**
	 * Non-null while the per-second label refresh runs.
	 */
	private Thread refreshThread = null;
	/**
	 * The latest transaction worker; syncStats joins it before uploading so the record it adds is
	 * included.
	 */
	private Thread commitThread = null;
	private boolean streetRacingInstalled = false;

	private ProgressBar levelBar;

	final Handler syncHandler = new Handler();
	final Handler dialogHandler = new Handler();
	/**
	 * Picks what openNextScreen does after a sync: 1 Bank, 2 GodfatherNew, 3 Doctor, 4 Recruit, 5
	 * GangInfoDialog, 6 only closes, and any other value handles the tutorial save step.
	 */
	private int pendingAction = 0;
	/**
	 * True while uploadStats works, so a second syncStats call only shows the progress dialog and
	 * starts no second upload thread.
	 */
	private boolean syncing = false;

	private Timer countdownTimer;
	ProgressDialog progressDialog;

	final Handler statsHandler = new Handler();
	final Handler timerHandler6 = new Handler();

	/**
	 * Counts buy and sell actions handled from ItemDialog results; when it equals
	 * GameState.transactionLimit the screen syncs and closes.
	 */
	private int transactionCount = 0;

	private String statusMessage = "";

	/**
	 * Reposts itself every 1000 ms on statsHandler, so once posted it keeps running until
	 * removed. The other updaters follow the same pattern with their own delays.
	 */
	final Runnable cashUpdater = new Runnable() {

		@Override
		public void run() {

			try {
				final String[] stats = GameUtils.getTimerLabels();
			
				// The label update is posted to statsHandler. Exceptions on either side are
				// swallowed, and the repost at the end still runs.
				statsHandler.post(new Runnable() {

					@Override
					public void run() {

						try {
							
							cashTimeText.setText(stats[0]);
							energyTimeText.setText(stats[1]);
							healthTimeText.setText(stats[2]);
							staminaTimeText.setText(stats[3]);
						} catch (Exception ex) {
						}
					}
				});
			} catch (Exception e) {
			}
			statsHandler.postDelayed(cashUpdater, 1000);
		}
	};
	/**
	 * Same pattern as cashUpdater: reads index 0 of GameUtils.getStatValues into the energy label
	 * and reposts every 6000 ms.
	 */
	final Runnable energyUpdater = new Runnable() {

		@Override
		public void run() {

			try {
				final int energy = GameUtils.getStatValues()[0];

				statsHandler.post(new Runnable() {

					@Override
					public void run() {

						try {

						( (TextView) Properties.this
								.findViewById(R.id.txtCurrentEnergy))
								.setText(String.valueOf(energy));
						} catch (Exception ex) {
						}
					}
				});
			} catch (Exception e) {
			}
			statsHandler.postDelayed(energyUpdater, 6000);
		}
	};
	/**
	 * Reads index 1 of getStatValues into the health label and reposts every 60000 ms.
	 */
	final Runnable healthUpdater = new Runnable() {

		@Override
		public void run() {

			try {
				final int health = GameUtils.getStatValues()[1];

				statsHandler.post(new Runnable() {

					@Override
					public void run() {

						try {

						( (TextView) Properties.this
								.findViewById(R.id.txtCurrentHealth))
								.setText(String.valueOf(health));
						} catch (Exception ex) {
						}
					}
				});
			} catch (Exception e) {
			}
			statsHandler.postDelayed(healthUpdater, 60000);
		}
	};
	/**
	 * Reads index 2 of getStatValues into the stamina label and reposts every 6600 ms.
	 */
	final Runnable staminaUpdater = new Runnable() {

		@Override
		public void run() {

			try {
				final int stamina = GameUtils.getStatValues()[2];

				statsHandler.post(new Runnable() {

					@Override
					public void run() {

						try {

						( (TextView) Properties.this
								.findViewById(R.id.txtCurrentStamina))
								.setText(String.valueOf(stamina));
						} catch (Exception ex) {
						}
					}
				});
			} catch (Exception e) {
			}
			statsHandler.postDelayed(staminaUpdater, 6600);
		}
	};
	/**
	 * Reads the gang size from the player rather than getStatValues and reposts every 6600 ms.
	 */
	final Runnable gangUpdater = new Runnable() {

		@Override
		public void run() {

			try {
				final int gangSize = GameState.player.getGangSize();

				statsHandler.post(new Runnable() {

					@Override
					public void run() {

						try {

						( (TextView) Properties.this
								.findViewById(R.id.txtGangSize))
								.setText(String.valueOf(gangSize));
						} catch (Exception ex) {
						}
					}
				});
			} catch (Exception e) {
			}
			statsHandler.postDelayed(gangUpdater, 6600);
		}
	};
	/**
	 * Reads index 4 of getStatValues into the experience label and reposts every 60000 ms.
	 */
	final Runnable experienceUpdater = new Runnable() {

		@Override
		public void run() {

			try {
				final int experience = GameUtils.getStatValues()[4];

				statsHandler.post(new Runnable() {

					@Override
					public void run() {

						try {

						( (TextView) Properties.this
								.findViewById(R.id.txtExpPoints))
								.setText(String.valueOf(experience));
						} catch (Exception ex) {
						}
					}
				});
			} catch (Exception e) {
			}
			statsHandler.postDelayed(experienceUpdater, 60000);
		}
	};
	final Handler refreshHandler = new Handler();

	/**
	 * Time of the last accepted click in milliseconds; onClick ignores clicks within 900 ms of it.
	 */
	private long lastClickTime = 0;

	/**
	 * Uploads pending stats and transactions before leaving for another screen. With nothing
	 * pending it opens the next screen at once. Otherwise it shows a non-cancelable progress
	 * dialog and, unless an upload is already running, starts a thread that waits for the
	 * transaction worker, uploads, then opens the next screen on the UI thread through
	 * syncHandler.
	 */
	final void syncStats() {
		if (GameState.syncData.hasPending()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.msg_syncing_stats)
					+ "...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			progressDialog.setCancelable(false);

			if (!syncing) {
				new Thread() {

					@Override
					public void run() {
						// Reading the field once into a local keeps the thread being joined fixed
						// even if a new transaction replaces commitThread meanwhile; join returns
						// at once if that thread has already finished.
						Thread commit = commitThread;
						if (commit != null) {
							try {
								commit.join();
							} catch (InterruptedException e) {}
						}
						uploadStats();
						syncHandler.post(new Runnable() {

							@Override
							public void run() {
								openNextScreen();
							}
						});
					}
				}.start();

			}

		} else {
			openNextScreen();
		}
	}

	/**
	 * Dismisses the sync dialog and, unless uploadStats flagged a restart, carries out
	 * pendingAction. showSyncFailDialog runs after every case, including those that call finish.
	 */
	final void openNextScreen() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {}
		if (!GameState.restartRequired) {
			switch (pendingAction) {
				case 1: {
					Intent intent = new Intent(this, Bank.class);
					startActivity(intent);
					finish();
					break;
				}
				case 2: {
					Intent intent = new Intent(this, GodfatherNew.class);
					startActivity(intent);
					finish();
					break;
				}
				case 3: {
					Intent intent = new Intent(this, Doctor.class);
					startActivity(intent);
					finish();
					break;
				}
				case 4: {
					Intent intent = new Intent(this, Recruit.class);
					startActivity(intent);
					finish();
					break;
				}
				case 5: {
					Intent intent = new Intent(this, GangInfoDialog.class);
					// Passes the player under the "gang" extra.
					intent.putExtra("gang", GameState.player);
					startActivityForResult(intent, 1901);
					finish();
					break;
				}
				case 6: {
					finish();
					break;
				}
	
				// Reached for pendingAction 0, its initial value, which a save click leaves
				// unchanged. In the tutorial it hides the save arrow, ends tutorial mode, marks
				// the player for saving and rebinds listeners so the header boxes and save button
				// start responding.
				default: {
					if (tutorialActive) {
						try {
	
							findViewById(R.id.ArrowSave).clearAnimation();
							findViewById(R.id.ArrowSave).setVisibility(
									View.GONE);
							tutorialActive = false;
							GameState.player.setNeedsSave(true);
							bindClickListeners();
						} catch (Exception ex) {}
					}
					break;
				}
			}
			showSyncFailDialog();
		}
	}

	/**
	 * Acts only when GameState.syncFailed is set. Retry marks data as pending and runs syncStats
	 * again; Cancel runs openNextScreen, which checks the flag again.
	 */
	private void showSyncFailDialog() {

		if (GameState.syncFailed) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_sync_fail))
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// the server is reached even when the refused record was dropped
							GameState.syncData.setPending(true);
							syncStats();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							openNextScreen();
						}
					}).show();
		}
	}

	/**
	 * Synchronized, so two calls on this screen never upload at the same time. It copies the
	 * player's current energy, stamina, upkeep, health and net worth into syncData, sends it, and
	 * on success replaces syncData with an empty one so the sent records are not sent again. If
	 * the server asked for a restart, it stores an empty SyncData, closes the dashboard and this
	 * screen and starts StartGame; syncing stays true in that case.
	 */
	final synchronized void uploadStats() {
		if (GameState.syncData.hasPending()) {
			syncing = true;
			GameState.syncData.setEnergy(GameState.player.getEnergy());
			GameState.syncData.setStamina(GameState.player.getStamina());
			GameState.syncData.setUpkeep(GameState.player.getUpkeep());
			GameState.syncData.setHealth(GameState.player.getHealth());
			GameState.syncData.setNetWorth(GameState.player.getNetWorth());

			if (ApiClient.sendRequest("sw_syncRequest.aspx", Globals.appName)) {
				statusMessage = "success";
				Log.d("Status", statusMessage);
				GameState.syncData = new SyncData();
			}
			if (GameState.restartRequired) {
				GameState.syncData = new SyncData();
				SaveManager.save(this, GameState.syncData);
				try {
					Globals.dashBoardScreen.finish();
				} catch (Exception e) {}
				Globals.dashBoardScreen = null;

				Intent intent = new Intent(getApplicationContext(),
						StartGame.class);
				startActivity(intent);
				finish();
			} else {
				syncing = false;
			}
		}
	}

	/**
	 * Unit price after buying quantity more: value × (1 + 0.1 × (owned + quantity)), rounded to a
	 * whole number. With value 1000, 2 owned and quantity 3 this gives 1000 × 1.5 = 1500, which
	 * applyTransaction stores as the new cost.
	 */
	private double computePrice(Property myProperty, int quantity) {
		double percent = 0.1;
		double price = Math.round(myProperty.getValue() * (1 + percent
				* (myProperty.getCount() + quantity)));
		return price;
	}

	/**
	 * Handles a click on a view whose tag is its Property. It copies the row image into
	 * Globals.panelDrawable and finds the Property with the same id in GameState.properties. While
	 * Globals.purchaseCounter is below the level's cap, it opens WeaponsProduce for factories and
	 * the buy/sell ItemDialog for other types. At the cap it shows AddsDialog and resets the
	 * counter to zero.
	 */
	private void onPropertyClicked(View view) {

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {}
		try {

			// newDrawable builds a separate Drawable instance from the same constant state, so the
			// image can be shown elsewhere without reusing this view's instance.
			Globals.panelDrawable = ((ImageView) view
					.findViewById(R.id.imgproperty)).getDrawable()
					.getConstantState().newDrawable();
		} catch (Exception e) {
		}
		long id = -1;
		try {
			Property property = (Property) view.getTag();
			id = property.getId();
		} catch (NumberFormatException e) {}
		Property myProperty = null;
		for (int i2 = 0; i2 < GameState.properties.size(); i2++) {
			if (GameState.properties.get(i2).getId() == id) {
				myProperty = GameState.properties.get(i2);
				break;
			}
		}
		if (myProperty != null) {
			if (Globals.purchaseCounter < GameUtils.getLevelCap(GameState.player.getLevel())) {
				if (myProperty.getType() == PropertyType.FACTORIES) {
					// Factory type 4 needs the other app installed. checkStreetRacingInstalled only ever
					// sets the flag to true.
					if (myProperty.getFactoryType() == 4) {
						checkStreetRacingInstalled();
						if (streetRacingInstalled) {
							Intent intent = new Intent(this,
									WeaponsProduce.class);
							intent.putExtra("itemId",
									myProperty.getId());
							intent.putExtra("itemName",
									myProperty.getName());
							intent.putExtra("factoryType",
									myProperty.getFactoryType());
							// WeaponsProduce answers under request code 1902; handleOfferResult
							// here acts only on 1901 and passes everything else to the parent.
							startActivityForResult(intent, 1902);
						} else {
							// The prompt itself is shown on the UI thread through runOnUiThread.
							new Thread() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showDownloadPrompt();
										}
									});
								}
							}.start();

						}
					} else {
						Intent intent = new Intent(this,
								WeaponsProduce.class);
						intent.putExtra("itemId", myProperty
								.getId());
						intent.putExtra("itemName", myProperty
								.getName());
						intent.putExtra("factoryType", myProperty
								.getFactoryType());
						startActivityForResult(intent, 1902);
					}
				} else {
					if (tutorialActive) {
						UiUtils.logScreen(TrackingEvents.step3TapProperty);
					}
					showItemDialog(myProperty);
				}
			} else {
				Intent intent = new Intent(Properties.this, AddsDialog.class);
				startActivity(intent);
				Globals.purchaseCounter = 0;
			}
		}

	}

	/**
	 * Passes the property to ItemDialog as a string map. typeId is "0" for undeveloped land and
	 * "1" for every other type, and page is set to "properties". ItemDialog answers under request
	 * code 1901, which handleOfferResult turns into a buy (action 1) or a sell (action 2).
	 */
	private void showItemDialog(Property property) {
		try {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("itemId", property.getId() + "");
			item.put("itemName", property.getName() + "");
			item.put("typeId",
					property.getType() == PropertyType.UNDEVELOPED ? "0" : "1"
							+ "");
			item.put("builtOn", property.getBuiltOn() + "");
			item.put("upkeep", "");
			item.put("page", "properties");
			item.put("isActive", property.isActive() + "");

			ItemDialog dialog = new ItemDialog(this, null, item, 1901,
					tutorialActive);
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Applies a committed transaction to the in-memory list; performTransaction calls it on the
	 * commit thread. The loop scans the whole list without stopping, so the last entry with a
	 * matching id wins for each lookup. A buy adds quantity and sets cost to the price
	 * computePrice gave before the change. A sell removes quantity and rescales cost from the new
	 * count, so value 1000 at new count 2 costs 1200. GameUtils.clampStatsNonNegative runs last.
	 */
	private void applyTransaction(Property property, int quantity,
			double propertyPrice, int transactionType) {
		Property requiredProperty = null, clickedProperty = null;
		for (int i2 = 0; i2 < GameState.properties.size(); i2++) {
			if (GameState.properties.get(i2).getId() == property
					.getRequiredId()) {
				requiredProperty = GameState.properties.get(i2);
			}
			clickedProperty = GameState.properties.get(i2).getId() == property
					.getId() ? GameState.properties.get(i2) : clickedProperty;
		}
		if (transactionType == 1) {
			clickedProperty.addCount(quantity);
			clickedProperty.setCost(propertyPrice);
			// Buying consumes the prerequisite property. Its count drops by the quantity and its
			// cost is rescaled by 1 + 0.1 × the new count, so value 200 at new count 4 costs
			// 280. The consumption is then recorded as a type-2 transaction without applying it
			// locally a second time.
			if (requiredProperty != null) {
				requiredProperty.setCount(requiredProperty.getCount()
						- quantity);
				requiredProperty.setCost(requiredProperty.getValue()
						* (1 + (requiredProperty.getCount() * 0.1)));
				// The cash deduction here is half the prerequisite's value, taken once whatever
				// the quantity.
				GameState.player
						.setCash(GameState.player.getCash()
								- (requiredProperty.getValue() / 2));
				GameState.syncData.setHealth(GameState.syncData
						.getStamina()
						- (requiredProperty.getValue() / 2));
				GameState.syncData.setEnergy(GameState.syncData
						.getHealth()
						- (requiredProperty.getValue() / 2));
				performTransaction(requiredProperty, quantity, 2, false);
			}
		} else {
			clickedProperty.addCount(quantity * -1);
			clickedProperty.setCost(clickedProperty.getValue()
					* (1 + (clickedProperty.getCount() * 0.1)));
		}
		selectedItem = clickedProperty;
		GameUtils.clampStatsNonNegative();

	}
	
	/**
	 * Checks a buy (type 1) or sell (type 2) against the player's state. It then either shows a
	 * refusal dialog, or counts the purchase and calls startTransaction. Each refusal path resets
	 * transactionBusy; on success it stays true until performTransaction clears it on the worker
	 * thread. Any other type passes without checks.
	 */
	private void validateTransaction(Property property, int quantity,
			int transactionType) {
		transactionBusy = true;
		boolean proceed = false;
		if (transactionType == 1) {
			// A buy needs cash of at least cost × quantity; cost 250 and quantity 4 need 1000.
			double totalCost = property.getCost() * quantity;
			if (GameState.player.getCash() < totalCost) {
				transactionBusy = false;
				new AlertDialog.Builder(Properties.this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(
								getString(R.string.msg_insufficient_cash_prop))
						.setPositiveButton(getString(R.string.txt_ok), null)
						.show();
				
			} else {

				long requiredId = property.getRequiredId();
				// A required id of 0 means there is no prerequisite. If the prerequisite is not in
				// the list the buy is allowed. If it is, the player must own at least quantity of
				// it, because applyTransaction consumes that many.
				if (requiredId != 0) {
					Property requiredProperty = null;
					for (int i = 0; i < GameState.properties.size(); i++) {
						if (GameState.properties.get(i).getId() == requiredId) {
							requiredProperty = GameState.properties.get(i);
							break;
						}
					}

					if (requiredProperty != null) {
						if (requiredProperty.getCount() < quantity) {
							transactionBusy = false;
							new AlertDialog.Builder(Properties.this)
									.setTitle(getString(R.string.dialog_title))
									.setMessage(
											getString(
													R.string.msg_no_required_prop,
													requiredProperty.getName()))
									.setPositiveButton(
											getString(R.string.txt_ok), null)
									.show();

						} else {
							proceed = true;
						}
					} else {
						proceed = true;
					}
				} else {
					proceed = true;
				}

			}
		} else if (transactionType == 2) {
			// A sell needs at least quantity owned, and net worth after losing income × quantity
			// must still cover upkeep. With net worth 500, income 100, quantity 3 and upkeep 250
			// the check gives 500 − 300 − 250 = −50, so the sale is refused.
			if (property.getCount() >= quantity) {
				if (GameState.player.getNetWorth() - (property.getIncome() * quantity)
						- GameState.player.getUpkeep() < 0) {
					transactionBusy = false;
					new AlertDialog.Builder(Properties.this)
							.setTitle(getString(R.string.dialog_title))
							.setMessage(
									getString(R.string.msg_sell_prop_failed))
							.setPositiveButton(getString(R.string.txt_ok), null)
							.show();

				} else {
					proceed = true;
				}
			} else {
				transactionBusy = false;
				String message = null;
				// Owning none gets its own message; otherwise the message names the owned count
				// and the property.
				if (property.getCount() == 0) {
					message = getString(R.string.msg_not_own_prop);
				} else {
					message = getString(R.string.msg_cant_sell_prop,
							property.getCount(), property.getName());
				}

				new AlertDialog.Builder(Properties.this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(message)
						.setPositiveButton(getString(R.string.txt_ok), null)
						.show();

			}
		} else {
			proceed = true;
		}
		if (proceed) {
			// Each accepted transaction moves toward the level cap that onPropertyClicked checks.
			Globals.purchaseCounter += 1;
			startTransaction(property, quantity, transactionType);
		}
	}

	/**
	 * Records a transaction in GameState.syncData, marks it dirty, and updates the player's cash
	 * and net worth. It runs on the worker that startTransaction starts, or inline from
	 * applyTransaction for the prerequisite. Net worth rises by income × quantity on a buy and
	 * falls by the same on a sell. A buy charges cost × quantity. A sell records a negative
	 * quantity at half the value per unit and credits round(value × quantity / 2), so value 300
	 * and quantity 3 give 450.
	 */
	private void performTransaction(Property myProperty, int quantity,
			int transactionType,boolean showResult) {
		GameState.syncData.setDirty(true);
		Transaction transaction = new Transaction();
		transaction.setItemId(myProperty.getId());
		// The owned count is read before applyTransaction changes it.
		transaction.setOwnedCount(myProperty.getCount());
		double cost = myProperty.getCost();
		double value = myProperty.getValue();
		double totalCost = cost * quantity;
		double totalValue = value * quantity;
		double newNetWorth = GameState.player.getNetWorth();
		double propertyPrice;
		if (transactionType == 1) {
			newNetWorth = (GameState.player.getNetWorth() + (myProperty
					.getIncome() * quantity));
		} else {
			newNetWorth = (GameState.player.getNetWorth() - (myProperty
					.getIncome() * quantity));
		}
		// Computed before applyTransaction changes the count, so it is the unit cost at the count
		// after a buy.
		propertyPrice = computePrice(myProperty, quantity);
		if (transactionType == 1) {
			transaction.setQuantity(quantity);
			transaction.setUnitPrice(cost);
			transaction.setOwnedCount(myProperty.getCount());
			GameState.syncData.setHealth(GameState.syncData.getStamina()
					- totalCost);
			GameState.syncData.setEnergy(GameState.syncData.getHealth()
					- totalCost);
			GameState.syncData.setNetWorth(newNetWorth);
			GameState.syncData.addTransaction(transaction);
			// The last setters leave syncData's energy, stamina and health equal to the player's
			// current values.
			GameState.syncData.setStamina(GameState.player.getUpkeep());
			GameState.syncData.setEnergy(GameState.player.getEnergy());
			GameState.syncData.setStamina(GameState.player.getStamina());
			GameState.syncData.setHealth(GameState.player.getHealth());
		} else {
			transaction.setQuantity(quantity * -1);
			transaction.setUnitPrice(value / 2);
			GameState.syncData.setHealth(GameState.syncData.getStamina()
					+ Math.round(totalValue / 2));
			GameState.syncData.setEnergy(GameState.syncData.getHealth()
					+ (totalValue / 2));
			GameState.syncData.setNetWorth(newNetWorth);
			GameState.syncData.addTransaction(transaction);
			GameState.syncData.setStamina(GameState.player.getUpkeep());
			GameState.syncData.setEnergy(GameState.player.getEnergy());
			GameState.syncData.setStamina(GameState.player.getStamina());
			GameState.syncData.setHealth(GameState.player.getHealth());
		}

		if (transactionType == 1) {
			GameState.player.setCash(GameState.player.getCash()
					- (totalCost));
		} else {
			GameState.player.setCash(GameState.player.getCash()
					+ Math.round(totalValue / 2));
		}
		GameState.player.setNetWorth(newNetWorth);
		
		transactionStatus = "success";
		Globals.dataChanged = true;
		// With showResult false, as for the prerequisite record, only the sync data, cash and net
		// worth change.
		if (showResult) {
			applyTransaction(myProperty, quantity, propertyPrice,
					transactionType);
		}
		// On the accepted path this is the only place the flag is cleared, so the back key works
		// again once the transaction is recorded.
		transactionBusy = false;

	}

	/**
	 * Shows a title and text in a MessageDialog under request code 1991, with the
	 * showMessagAndClose extra set.
	 */
	private void showMessage(String title, String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.putExtra("title", title);
		intent.putExtra("showMessagAndClose", true);
		MessageDialog dialog = new MessageDialog(this, 1991, intent.getExtras());
		dialog.show();
	}

	/**
	 * Used when ItemDialog returns a quantity outside 0–100. No transaction is made: the quantity
	 * is reported through logInvalidPurchase on a background thread, and the loading dialog is
	 * dismissed on the UI thread afterwards.
	 */
	private void retryTransaction(final int quantity) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Thread retryThread = new Thread() {

			public void run() {
				logInvalidPurchase(quantity);
				Properties.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {}
					}
				});
			}
		};
		retryThread.start();
	}

	/**
	 * Shows the loading dialog, which onPropertyClicked dismisses at its start. The static loading
	 * flag skips the call while another startLoad is inside onPropertyClicked.
	 */
	private void startLoad(final View view) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_load_properties) + "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		if (!loading) {
			loading = true;
			onPropertyClicked(view);
			loading = false;
		}
	}

	/**
	 * Runs on the UI thread after the commit thread finishes. It redraws the header and the labels
	 * with ids 731, 732 and 733 (net worth, net worth minus upkeep, and upkeep). On success it
	 * updates the count and price labels of the property and of its prerequisite; in the tutorial
	 * it also enables the save button and points the arrow at it. Without success it shows the
	 * failure message for buying or selling.
	 */
	private void updateUi(final Property property) {
		refreshHeaderStats();
		try {
			String formatted = GameUtils.formatCurrency(GameState.player.getNetWorth());
			((TextView) Properties.this.findViewById(731))
					.setText(formatted.replace("$", ""));

			formatted = GameUtils.formatCurrency(GameState.player.getNetWorth()
					- GameState.player.getUpkeep());
			((TextView) Properties.this.findViewById(732))
					.setText(formatted.replace("$", ""));

			formatted = GameUtils.formatCurrency(GameState.player
					.getUpkeep());
			((TextView) Properties.this.findViewById(733))
					.setText(formatted.replace("$", "$ "));
		} catch (Exception e) {}
		if (transactionStatus.equals("success")) {
			if (tutorialActive) {
				findViewById(R.id.btnSave)
						.setOnClickListener(this);
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.shake_right_left);
				anim.setDuration(10000);
				anim.setRepeatCount(Animation.INFINITE);
				ImageView arrowView = (ImageView) findViewById(R.id.ArrowSave);
				arrowView.setVisibility(View.VISIBLE);
				arrowView.setAlpha(Globals.arrowAlpha);
				arrowView.startAnimation(anim);
				findViewById(R.id.ArrowBuyProperty).clearAnimation();
				findViewById(R.id.ArrowBuyProperty).setVisibility(
						View.GONE);
				GameState.player.setNeedsSave(true);
			}
			// Count and price labels of a property row use ids offset by 500 and 1500
			((TextView) findViewById(
					(int) (500 + property.getId())))
					.setText(property.getCount()+"");
			String formatted = GameUtils.formatCurrency(GameState.player
					.getCash());
			((TextView) findViewById(R.id.txtCash))
					.setText(formatted);

			formatted = GameUtils.formatCurrency(property.getCost());
			((TextView) findViewById(1500
					+ (int) property.getId())).setText(formatted
					.replace("$", ""));
			// Property id 12 uses label ids 512 and 1512. The prerequisite's labels are refreshed
			// too, because a buy lowered its count and cost.
			Property requiredProperty = null;
			for (int i2 = 0; i2 < GameState.properties.size(); i2++) {
				if (GameState.properties.get(i2).getId() == property
						.getRequiredId()) {
					requiredProperty = GameState.properties.get(i2);
					break;
				}
			}
			if (requiredProperty != null) {
				( (TextView) findViewById(
						500 + (int) requiredProperty.getId()))
						.setText(requiredProperty.getCount()+"");
				formatted = GameUtils.formatCurrency(requiredProperty
						.getCost());
				((TextView) findViewById(1500
						+ (int) requiredProperty.getId())).setText(formatted
						.replace("$", ""));
			}
		} else {
			String text = getString(R.string.msg_unable,(transactionType == 1 ? getString(R.string.txt_buy)
					: getString(R.string.txt_sell)));
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(text)
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		}
	}

	/**
	 * Offers to open the market page for the app that factory type 4 needs; the cancel button only
	 * dismisses.
	 */
	final void showDownloadPrompt() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.msg_download_game))
				.setPositiveButton(getString(R.string.txt_download),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								openStreetRacingMarket();
							}
						})
				.setNegativeButton(getString(R.string.txt_zoo_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	final void showLowMemory() {
		String text = getString(R.string.msg_insufficient_memory);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(text)
				.setPositiveButton(getString(R.string.txt_ok), null).show();
	}

	/**
	 * Runs performTransaction with showResult true on a new worker kept in commitThread, so
	 * syncStats can wait for it, then calls updateUi on the UI thread.
	 */
	private void startTransaction(final Property property, final int quantity,
			final int type) {
		
		String verb = "";
		verb = type == 1 ? getString(R.string.txt_buying)
				: getString(R.string.txt_selling);
		selectedItem = property;
		commitThread = new Thread() {

			public void run() {
				transactionType = type;
				performTransaction(property, quantity, type, true);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateUi(property);
					}
				});
			}
		};
		commitThread.start();
	}

	/**
	 * Opens ReportErr with the package name found in onResume and closes this screen.
	 */
	private void reportError(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends the gang id and the rejected quantity, under the weaponCount key, to the server; a
	 * ServerException is only printed.
	 */
	final void logInvalidPurchase(int invalidQuantity) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("gangId", String.valueOf(GameState.player.getGangId()));
			map.put("weaponCount", String.valueOf(invalidQuantity));
			map.put("page", "Property");
			ServerApi.request("logInvalidPurchase.aspx", map);
		} catch (ServerException sex) {
			sex.printStackTrace();
		}
	}

	/**
	 * The back button is bound in every case. Cash, the stat boxes and the save button are bound
	 * only outside the tutorial; openNextScreen calls this again after the tutorial's save to bind
	 * them.
	 */
	private void bindClickListeners() {
		findViewById(R.id.btnBack).setOnClickListener(
				this);

		if (!tutorialActive) {
			
			findViewById(R.id.txtCash).setOnClickListener(
					this);
			findViewById(R.id.EnergyBox).setOnClickListener(
					this);
			findViewById(R.id.StaminaBox).setOnClickListener(
					this);
			findViewById(R.id.HealthBox).setOnClickListener(
					this);
			findViewById(R.id.GangBox).setOnClickListener(
					this);
			findViewById(R.id.ExperienceBox).setOnClickListener(
					this);
			
			findViewById(R.id.btnSave).setOnClickListener(
					 this);
		}

	}

	private void exitToStartGame() {
		Intent intent = new Intent(Properties.this, StartGame.class);
		startActivity(intent);
		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {}
	}

	private void applyFonts() {
		
		( (TextView) Properties.this.findViewById(R.id.txtCash))
				.setTypeface(Fonts.bold);
		( (TextView) Properties.this.findViewById(R.id.txtCashTime))
				.setTypeface(Fonts.regular);
		( (TextView) Properties.this
				.findViewById(R.id.labelExperience))
				.setTypeface(Fonts.regular);
		( (TextView) Properties.this
				.findViewById(R.id.labelLevel))
				.setTypeface(Fonts.regular);
		( (TextView) Properties.this.findViewById(R.id.txtLevel))
				.setTypeface(Fonts.bold);
		( (TextView) Properties.this
				.findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Fonts.bold);
		( (TextView) Properties.this
				.findViewById(R.id.txtCurrentHealth))
				.setTypeface(Fonts.bold);
		( (TextView) Properties.this
				.findViewById(R.id.txtCurrentStamina))
				.setTypeface(Fonts.bold);
		( (TextView) Properties.this
				.findViewById(R.id.txtGangSize))
				.setTypeface(Fonts.bold);
		( (TextView) Properties.this
				.findViewById(R.id.txtMaxEnergy))
				.setTypeface(Fonts.bold);
		( (TextView) Properties.this
				.findViewById(R.id.txtMaxHealth))
				.setTypeface(Fonts.bold);
		( (TextView) Properties.this
				.findViewById(R.id.txtMaxStamina))
				.setTypeface(Fonts.bold);
		((TextView) Properties.this
				.findViewById(R.id.txtEnergyTime))
				.setTypeface(Fonts.regular);
		( (TextView) Properties.this
				.findViewById(R.id.txtHealthTime))
				.setTypeface(Fonts.regular);
		( (TextView) Properties.this
				.findViewById(R.id.txtStaminaTime))
				.setTypeface(Fonts.regular);
		( (TextView) Properties.this
				.findViewById(R.id.labelProperties))
				.setTypeface(Fonts.bold);
		((TextView) Properties.this.findViewById(R.id.labelGang))
				.setTypeface(Fonts.regular);		
		((ProgressBar) findViewById(R.id.levelProgress))
				.setProgressDrawable(Globals.levelProgressDrawable);
		( (TextView) Properties.this
				.findViewById(R.id.txtExpPoints))
				.setTypeface(Fonts.bold);
		// Three boxes take a quarter of the screen width each and GangBox takes the rest, so
		// integer rounding goes to GangBox: at width 1081 the boxes are 270 wide and GangBox is
		// 271. All are 38 dip high.
		findViewById(R.id.EnergyBox)
				.setLayoutParams(new LinearLayout.LayoutParams(
						ScreenSize.screenWidth / 4, UiUtils.dipToPx(38,
								this)));
		findViewById(R.id.HealthBox)
				.setLayoutParams(new LinearLayout.LayoutParams(
						ScreenSize.screenWidth / 4, UiUtils.dipToPx(38,
								this)));
		findViewById(R.id.StaminaBox)
				.setLayoutParams(new LinearLayout.LayoutParams(
						ScreenSize.screenWidth / 4, UiUtils.dipToPx(38,
								this)));
		findViewById(R.id.GangBox)
				.setLayoutParams(new LinearLayout.LayoutParams(
						ScreenSize.screenWidth - ScreenSize.screenWidth / 4 * 3,
						UiUtils.dipToPx(38, this)));
	}

	/**
	 * Fills the header from GameState.player, or returns to StartGame when there is no player. Any
	 * exception, such as a missing view, shows the load-failure dialog.
	 */
	private void refreshStats() {
		try {

			if (GameState.player == null) {
				exitToStartGame();
			} else {

				String formatted = GameUtils.formatCurrency(GameState.player.getCash());
				((TextView) findViewById(R.id.txtCash))
						.setText(formatted);
				( (TextView) Properties.this.findViewById(R.id.txtLevel))
						.setText("0");
				( (TextView) findViewById(R.id.txtCurrentEnergy))
						.setText(String.valueOf(GameState.player
								.getEnergy()));
				( (TextView) findViewById(R.id.txtMaxEnergy))
						.setText("/"+String.valueOf(GameState.player
								.getMaxEnergy()));

				( (TextView) findViewById(R.id.txtCurrentHealth))
						.setText(String.valueOf(GameState.player
								.getHealth()));
				( (TextView) findViewById(R.id.txtMaxHealth))
						.setText("/"+String.valueOf(GameState.player
								.getMaxHealth()));
				( (TextView) findViewById(R.id.txtCurrentStamina))
						.setText(String.valueOf(GameState.player.getStamina()));
				( (TextView) findViewById(R.id.txtMaxStamina))
						.setText( "/"+String.valueOf(GameState.player.getMaxStamina()));
				( (TextView) findViewById(R.id.txtGangSize))
						.setText(String.valueOf(GameState.player.getGangSize()));
				( (TextView) findViewById(R.id.txtLevel))
						.setText(String.valueOf(GameState.player.getLevel()));
				// The level bar runs from 0 to the experience the level requires.
				levelBar = ((ProgressBar) findViewById(R.id.levelProgress));
				levelBar.setMax((GameState.player.getMaxExperience()));
				levelBar.setProgress((GameState.player.getExperience()));
				( (TextView) findViewById(R.id.txtExpPoints))
						.setText("("+GameState.player.getExperience() + "/"
						+ GameState.player.getMaxExperience()+")");

			}

		} catch (Exception ex) {
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
		}
	}

	/**
	 * Called every second by the refresh thread. getTimerLabels gives the cash, energy, health and
	 * stamina countdown texts in that order; errors are ignored.
	 */
	final void refreshCashTimers() {
		try {
			final String[] stats = GameUtils.getTimerLabels();
			cashTimeText.setText(stats[0]);
			energyTimeText.setText(stats[1]);
			healthTimeText.setText(stats[2]);
			staminaTimeText.setText(stats[3]);
		} catch (Exception e) {}

	}

	/**
	 * Uses indexes 0–2 of getStatValues for energy, health and stamina.
	 */
	final void refreshEnergyLabels() {
		try {
			final int[] stats = GameUtils.getStatValues();
			((TextView) this.findViewById(R.id.txtCurrentEnergy))
					.setText(String.valueOf(stats[0]));
			((TextView) this.findViewById(R.id.txtCurrentHealth))
					.setText(String.valueOf(stats[1]));
			((TextView) this.findViewById(R.id.txtCurrentStamina))
					.setText(String.valueOf(stats[2]));
		} catch (Exception e) {}
	}

	/**
	 * Reuses the list the player already holds when it has entries; a null or empty list is
	 * fetched from the server instead.
	 */
	private void loadProperties() {
		List<Property> properties = GameState.player.getProperties();
		if (properties == null || properties.size() == 0) {
			fetchProperties();
		} else {
			GameState.properties = properties;
			listStatus = "success";
			showPropertyList();
		}
	}

	/**
	 * Shows a loading dialog, runs fetchPropertyInfo on a background thread, then calls
	 * showPropertyList on the UI thread, which dismisses the dialog.
	 */
	private void fetchProperties() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_load_properties)+ "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		Thread loadThread = new Thread() {

			public void run() {
				fetchPropertyInfo();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPropertyList();
					}
				});
			}
		};
		loadThread.start();
	}

	/**
	 * Runs on the loader thread. It requests property info with myStats set to 1 and stores the
	 * outcome in listStatus: the exception message on a server error, or the status the parser
	 * returns. A null or empty response leaves listStatus unchanged, so a first load then ends in
	 * the failure dialog.
	 */
	final void fetchPropertyInfo() {
		String response = "";
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("gangId", String.valueOf(GameState.player.getGangId()));
			map.put("myStats", "1");
			response = ServerApi.request("getPropertyInfo.aspx", map);
		} catch (ServerException sex) {
			listStatus = sex.getMessage();
			return;
		}
		if (response != null && !response.equals("")) {
			try {
				listStatus = ResponseParser.parsePropertyInfo(response);
				if (!listStatus.equals("success")) {
					return;
				}
			} catch (ServerException ex) {
				listStatus = ex.getMessage();
				return;
			}
		}

	}

	/**
	 * When listStatus is "success" it adds a new PropertyListView filling Properties_List; a
	 * missing resource or class at that step sends the player back to StartGame. Otherwise it
	 * shows the load-failure dialog.
	 */
	final void showPropertyList() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {}
		
		refreshHeaderStats();
		if (this.listStatus.equals("success")) {
			try {
				propertyListView = new PropertyListView(Properties.this);
				((LinearLayout) this.findViewById(R.id.Properties_List))
						.addView(propertyListView,
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT));
				resetAdState();
			} catch (Resources.NotFoundException e) {
				exitToStartGame();
			} catch (ClassNotFoundException e) {
				exitToStartGame();
			}

		} else {
			new AlertDialog.Builder(Properties.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_load_properties_failed))
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		}
	}

	
	/**
	 * Redraws only cash, energy, health and stamina, without the level, maximums or experience
	 * that refreshStats also sets.
	 */
	private void refreshHeaderStats(){
		String formatted = GameUtils.formatCurrency(GameState.player
				.getCash());
		((TextView) findViewById(R.id.txtCash))
				.setText(formatted);

		( (TextView) findViewById(R.id.txtCurrentEnergy))
				.setText(String.valueOf(GameState.player
						.getEnergy()));

		( (TextView) findViewById(R.id.txtCurrentHealth))
				.setText(String.valueOf(GameState.player
						.getHealth()));
		( (TextView) findViewById(R.id.txtCurrentStamina))
				.setText(String.valueOf(GameState.player.getStamina()));
	}
	/**
	 * Handles the ItemDialog result (request code 1901), which carries the extras action, count
	 * and itemId. Action 0 returns early and skips the parent call. Quantities above 100 or below
	 * 0 go to retryTransaction; otherwise actions 1 and 2 are validated as a buy and a sell.
	 * Exceptions are swallowed.
	 */
	@Override
	public void handleOfferResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1901 && data != null) {
			try {
				ItemDialog.dialogOpen = false;
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					int action = bundle.getInt("action");
					if (action == 0) {
						return;
					}

					final int quantity = bundle.getInt("count");
					final long itemId = bundle.getLong("itemId");
					
					if (quantity > 100 || quantity < 0) {
						retryTransaction(quantity);
					} else {
						Property myProperty = null;
						for (int i2 = 0; i2 < GameState.properties.size(); i2++) {
							if (GameState.properties.get(i2).getId() == itemId) {
								myProperty = GameState.properties.get(i2);
								break;
							}
						}
						if (action == 1 || action == 2) {
							validateTransaction(myProperty, quantity, action);
							transactionCount += 1;

							// Equality means this fires once, when the count reaches the limit:
							// with a limit of 5, the fifth handled action syncs and then closes
							// the screen through pendingAction 6.
							if (transactionCount == GameState.transactionLimit) {
								pendingAction = 6;
								syncStats();
							}
						}

					}

				}
			} catch (Exception ex) {}
		}
		super.handleOfferResult(requestCode, resultCode, data);
	}

	/**
	 * Starts at most one refresh thread. Every second it posts timer and stat refreshes to the UI
	 * thread until stopRefreshThread interrupts it and clears the field.
	 */
	public void startRefreshThread() {

		if (refreshThread == null) {
			refreshThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The field and the interrupt flag are both checked on each pass; an
						// interrupt during sleep ends the loop through the exception.
						while (refreshThread != null && !refreshThread.isInterrupted()) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									refreshCashTimers();
									refreshEnergyLabels();
								}
							});
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {}
				
				}
			});
			refreshThread.start();
		}
		
	}

	/**
	 * Called from onPause. Clearing the field lets startRefreshThread start a new thread on resume.
	 */
	public void stopRefreshThread() {
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}
	}
	
	/**
	 * Lists every launcher activity through the package manager and sets the flag when one belongs
	 * to the checked package.
	 */
	public void checkStreetRacingInstalled() {
		try {
			List<ResolveInfo> list = null;
			Intent intento = new Intent(Intent.ACTION_MAIN, null);
			intento.addCategory(Intent.CATEGORY_LAUNCHER);
			list = getPackageManager().queryIntentActivities(intento, 0);
			for (ResolveInfo res : list) {
				String packageName = res.activityInfo.packageName;
				if (packageName.equals("com.zenlenix.streetracing.lite5pp")) {
					streetRacingInstalled = true;
				}
			}
		} catch (Exception ex) {}
	}

	/**
	 * Opens Globals.streetRacingMarketUrl with ACTION_VIEW unless the app was found; a failure to
	 * start it, such as no app handling the URL, is ignored.
	 */
	public void openStreetRacingMarket() {
		try {
			if (!streetRacingInstalled) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(Globals.streetRacingMarketUrl)));
			}
		} catch (Exception e) {}
	}

	/**
	 * Calls the parent's onClick first. In the tutorial, a Property view other than the cheapest
	 * active undeveloped one is ignored. Accepted clicks then dispatch by view id: 499 opens a
	 * property, header items set pendingAction and sync, save syncs without changing it, and back
	 * finishes.
	 */
	@Override
	public void onClick(View v) {
	
		
		super.onClick(v);
		// During the tutorial only the cheapest active undeveloped property accepts clicks
		if(tutorialActive){
			Property cheapest = null;
			double price = 1E15;
			for (int i = 0; i < GameState.properties.size(); i++) {
				if (GameState.properties.get(i).isActive()
						&& GameState.properties.get(i).getCost() < price 
						&& GameState.properties.get(i).getType() == PropertyType.UNDEVELOPED) {
					price = GameState.properties.get(i).getCost();
					cheapest = GameState.properties.get(i);
				}
			}
			// Views without a Property tag throw here; for them only the back button acts. Like a
			// click on the cheapest property, they then continue to the handling below.
			try {
				Property property = (Property) v.getTag();
				long id = property.getId();
				if(cheapest.getId()!=id){
					return;
				}
			} catch (Exception e) {
				if (v.getId() == R.id.btnBack) {
					finish();
				}
			}
			
		}
		// After an accepted click at t = 1000 ms, a click at 1800 ms is dropped and one at 1900 ms
		// is accepted.
		if (System.currentTimeMillis() >= lastClickTime + 900) {
			lastClickTime = System.currentTimeMillis();

			buttonPressed = true;
			if (v.getId() == R.id.btnBack) {
				finish();
			} 
			else if(v.getId() == 499){
				startLoad(v);
			}
			else if (v.getId() == R.id.txtCash) {
				pendingAction = 1;
				syncStats();
			} else if (v.getId() == R.id.EnergyBox) {
				pendingAction = 2;
				syncStats();
			} else if (v.getId() == R.id.StaminaBox) {
				pendingAction = 2;
				syncStats();
			} else if (v.getId() == R.id.HealthBox) {
				pendingAction = 3;
				syncStats();
			} else if (v.getId() == R.id.GangBox) {
				pendingAction = 4;
				syncStats();
			} else if (v.getId() == R.id.ExperienceBox) {
				pendingAction = 5;
				syncStats();
			} else if (v.getId() == R.id.btnSave) {
				UiUtils.logScreen(TrackingEvents.propertiesSave);
				syncStats();
			} 
		}
	}

	/**
	 * Sets the layout, stretches the background to the screen (closing if that fails), and enters
	 * tutorial mode with a message when the player has not finished it. The time labels are looked
	 * up before startRefreshThread, whose passes write to them. Without a player it returns to
	 * StartGame; otherwise it registers in Globals.propertiesScreen, starts the refresh and loads
	 * the list. Any exception is logged and a failure dialog is shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			setContentView(LayoutFactory.getInstance().getPropertiesLayout());
			super.onCreate(savedInstanceState);
	
			try{
				
				( (RelativeLayout) findViewById(
						R.id.BG_Screen_Properties))
						.setLayoutParams(UiUtils.getScreenLayoutParams(this));
			}catch(Exception e){this.finish();}
	
			if (GameState.player != null && !GameState.player.isTutorialDone()) {
				tutorialActive = true;
				showMessage(getString(R.string.txt_properties_h).toUpperCase(), getString(R.string.msg_tut_properties));
			}
			scheduleOffer(9);
			applyFonts();
			bindClickListeners();
	
			cashTimeText = ((TextView) this
					.findViewById(R.id.txtCashTime));
			energyTimeText = ((TextView) findViewById(R.id.txtEnergyTime));
			healthTimeText = ((TextView) findViewById(R.id.txtHealthTime));
			staminaTimeText = ((TextView) findViewById(R.id.txtStaminaTime));
	
			if (GameState.player == null) {
				exitToStartGame();
			} else {
				Globals.propertiesScreen = this;
				startRefreshThread();
				refreshStats();
				loadProperties();
			}
	
		} catch (Exception ex) {
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Properties: " + ex.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_properties_failed));
		}
	}

	/**
	 * Unregisters from Globals.propertiesScreen and releases the view tree and list view before
	 * the parent's onDestroy.
	 */
	@Override
	public void onDestroy() {
		Globals.propertiesScreen = null;
		UiUtils.recycleViewTree(findViewById(R.id.Root_Properties));
		System.gc();
		if (propertyListView != null) {
			propertyListView.recycle();
		}
		super.onDestroy();
	}

	/**
	 * While a transaction is in progress the back key is consumed and nothing happens. Otherwise
	 * the countdown timer is cancelled if present, the screen is marked for refresh and finished,
	 * and the parent still receives the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (transactionBusy) {
				return true;
			}
			try {
				countdownTimer.cancel();
			} catch (Exception e) {}
			countdownTimer = null;
			needsRefresh = true;
			closing = true;
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the refresh thread and sets paused, so onResume knows to restart it.
	 */
	@Override
	public void onPause() {
		stopRefreshThread();
		paused = true;
		super.onPause();
	}

	/**
	 * needsRefresh, set in onStop, makes this redraw the header once.
	 */
	@Override
	public void onRestart() {
		if (needsRefresh) {
			refreshStats();
			needsRefresh = false;
		}
		super.onRestart();
	}

	/**
	 * Acts only after a pause; the first resume after onCreate skips this because paused is still
	 * false. If UiUtils.findLauncherPackage returns a non-empty package name, the screen reports
	 * it through ReportErr and closes; otherwise the refresh thread restarts and the header is
	 * redrawn.
	 */
	@Override
	public void onResume() {
		if (paused) {
			String packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				reportError(packageName);
				needsRefresh = false;
			} else {
				startRefreshThread();
				refreshStats();
			}

			paused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		needsRefresh = true;
		super.onStop();
	}
}
