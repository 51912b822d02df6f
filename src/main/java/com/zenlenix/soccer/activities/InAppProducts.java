/*
 * Activity screen that lists in-app bundles from GameState.inAppProducts and acts on taps.
 * onCreate shows the cached list at once and starts a background thread. That thread fetches the
 * first-time offer and then rebuilds the list through uiHandler. Tapping a bundle with points
 * stores it in Globals and closes this screen along with the screens named by the "inAppFrom"
 * extra. Product id "-100" shows a video ad through the ad helper shared in Globals.adsHelper.
 * onDestroy drops that helper.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.InAppProduct;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.InAppProductList;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.UnityAdsHelper;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

public class InAppProducts extends RPGParentActivity implements View.OnClickListener {
	/**
	 * Screen that opened this one, read from the "inAppFrom" extra; returnToPreviousScreen and the
	 * back button compare it to decide which other screens to close.
	 */
	private String fromScreen = "";
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread, where views may be changed.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Lazily creates the ad helper shared through Globals.adsHelper, so every caller here works
	 * on one instance until it is cleared.
	 */
	private UnityAdsHelper getAdManager(Context context) {
		if (Globals.adsHelper == null) {
			Globals.adsHelper = new UnityAdsHelper(context);
		}
		return Globals.adsHelper;
	}

	/**
	 * Replaces the shared helper; passing null makes the next getAdManager call build a new one.
	 */
	private void setAdManager(UnityAdsHelper adManager) {
		Globals.adsHelper = adManager;
	}


	public void setBusy(boolean isBusy) {
	}

	/**
	 * The first-time offer request finishes before refreshProductList starts, and both run off the
	 * UI thread because the server call blocks.
	 */
	public void loadOffersInBackground() {

		Thread thread = new Thread() {
			@Override
			public void run() {
				loadFirstTimeOffer();
				refreshProductList();
			}
		};
		thread.start();
	}


	/**
	 * Shows the offer list
	 *
	 *
	 */
	public void refreshProductList() {
		// The extra thread only posts work; every view change happens on the UI thread through
		// uiHandler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							((LinearLayout) findViewById(R.id.LinearLayout04)).removeAllViews();
							InAppProductList pList = new InAppProductList(InAppProducts.this, GameState.inAppProducts);
							((LinearLayout) findViewById(R.id.LinearLayout04)).addView(pList, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
						} catch (Throwable e) {

							Log.e(getString(R.string.tag_exception_showofferdlg), getString(R.string.msg_showofferdlg_error)
									+ e.toString());
						}
					}
				});
				setBusy(false);
			}
		};
		thread.start();
	}

	/**
	 * Refreshes the list before loading the offer, the reverse of loadOffersInBackground, so the
	 * list is built before the offer arrives.
	 */
	final Runnable firstPurchaseTask = new Runnable() {
		@Override
		public void run() {
			refreshProductList();
			loadFirstTimeOffer();
		}
	};

	final void loadFirstTimeOffer() {
		// Stays "" when the request throws, so parsing is skipped and GameState.firstTimeOffer
		// keeps its earlier value; a parse failure has the same result.
		String data = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", GameState.player.getGangId() + "");
			data = ServerApi.request("getFirstTimePurchasedBundleOffer.aspx", params);
		} catch (ServerException se) {

		}

		if (!data.equals("")) {
			try {
				GameState.firstTimeOffer = ResponseParser.parseFirstTimeOffer(data);
			} catch (Exception e) {
				// parsing error
			}

		}
	}

	/**
	 * Shows the offer list when offers are available
	 *
	 *
	 */
	private void showOfferListIfAny() {
		// A null or empty list leaves the container's current content untouched.
		if (GameState.inAppProducts != null && GameState.inAppProducts.size() != 0) {
			showOfferList();
		}
	}

	/**
	 * Builds the same view as refreshProductList, but synchronously on the caller's thread; any
	 * failure is ignored.
	 */
	private void showOfferList() {
		try {
			((LinearLayout) findViewById(R.id.LinearLayout04)).removeAllViews();
			InAppProductList pList = new InAppProductList(InAppProducts.this, GameState.inAppProducts);
			((LinearLayout) findViewById(R.id.LinearLayout04)).addView(pList, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} catch (Throwable e) {

		}
	}

	private void setupButtons() {
		Button backButton = (Button) findViewById(R.id.Button_back);
		backButton.setOnClickListener(this);
		((TextView) findViewById(R.id.rp_value)).setText(GameState.player.getRespectPoints() + "");
	}

	/**
	 * Last parsed respect points; stays "" until loadRespectPoints first succeeds.
	 */
	String respectPoints = "";
	public Handler delayHandler = new Handler();

	final Runnable respectRefreshTask = new Runnable() {
		@Override
		public void run() {
			// If the load fails, the label gets the previous respectPoints, "" the first time.
			loadRespectPoints();
			((TextView) findViewById(R.id.rp_value)).setText(respectPoints);
		}
	};

	public final Runnable billingTask = new Runnable() {
		@Override
		public void run() {
			// loadRespectPoints sends this counter as "adid", so each run of this task changes the
			// next request.
			GameState.adId++;
		}
	};

	public final void loadRespectPoints() {
		String data = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", GameState.player.getGangId() + "");
			params.put("adid", GameState.adId + "");

			data = ServerApi.request("updateRespectPoints.aspx", params);
		} catch (ServerException se) {

		}
		if (!data.equals("")) {
			try {
				respectPoints = ResponseParser.parseRespectPoints(data);
			} catch (Exception e) {
				// parsing error
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Opened from FightActions, back also closes the fight screen; a failure there (for
		// example no such screen) is ignored so this screen still finishes.
		if (v.getId() == R.id.Button_back) {
			try {
				if (fromScreen.equals("FightActions")) {
					Globals.fightActionsScreen.finish();
				}
			} catch (Exception e) {
			}
			finish();
		} else {

			// Other clickable views carry their InAppProduct in the tag; views without one do
			// nothing.
			InAppProduct p = (InAppProduct) v.getTag();
			if (p != null) {
				HashMap<String, String> eventAUParams = new HashMap<String, String>();
				// A nonzero point value marks a purchasable bundle. It is handed on through
				// Globals.purchaseCode and Globals.playerModel, and the previous screens are closed.
				if (p.getPoints() != 0) {
					eventAUParams.put("RespectPoints", p.getPoints() + "");
					Globals.purchaseCode = p.getProductId();
					if (Globals.playerModel != null)
						Globals.playerModel = null;
					Globals.playerModel = p;
					returnToPreviousScreen();
				} else if (p.getProductId().equalsIgnoreCase("-100")) {
					if (getAdManager(this).isAdReady()) {
						getAdManager(this).showAdIfReady();
					}
					else {
						Toast.makeText(InAppProducts.this, " No video ad available. Please try again. ", Toast.LENGTH_SHORT).show();
						setAdManager((UnityAdsHelper) null);
						getAdManager(this);
						getAdManager(this).setCallbackActivity(this);
					}
				}
				// Logged for every tagged tap; only bundles add "RespectPoints", so an ad tap logs
				// an empty map.
				UiUtils.logEventWithParams(TrackingEvents.inAppBuy, eventAUParams);

			}

		}
	}

	/**
	 * Each origin closes itself and the screens named for it, each in its own try so one failed
	 * close does not skip the rest. For example, "FactoryUpgrade" closes the properties, factory
	 * upgrade and weapons produce screens; an unknown or empty origin just finishes this screen.
	 */
	private void returnToPreviousScreen() {
		if (fromScreen.equals("GodfatherNew")) {
			finish();
			try {
				Globals.godfatherNewScreen.finish();
			} catch (Exception e) {
			}
		} else if (fromScreen.equals("Jobs")) {
			finish();
			try {
				Globals.jobsScreen.finish();
			} catch (Exception e) {
			}
		} else if (fromScreen.equals("Hitlist")) {
			finish();
			try {
				Globals.hitlistScreen.finish();
			} catch (Exception e) {
			}
		} else if (fromScreen.equals("WeaponsProduce")) {
			finish();
			try {
				Globals.propertiesScreen.finish();
			} catch (Exception e) {
			}
			try {
				Globals.weaponsProduceScreen.finish();
			} catch (Exception e) {
			}
		} else if (fromScreen.equals("FactoryUpgrade")) {
			finish();
			try {
				Globals.propertiesScreen.finish();
			} catch (Exception e) {
			}
			try {
				Globals.factoryUpgradeScreen.finish();
			} catch (Exception e) {
			}
			try {
				Globals.weaponsProduceScreen.finish();
			} catch (Exception e) {
			}
		} else if (fromScreen.equals("ShoutOut")) {
			finish();
			try {
				Globals.shoutOutScreen.finish();
			} catch (Exception e) {
			}
		} else if (fromScreen.equals("MyTeam")) {
			finish();
			try {
				Globals.myTeamScreen.finish();
			} catch (Exception e) {
			}
		} else if (fromScreen.equals("FightActions")) {
			try {
				// The fight branch clears fightActionsOpen and closes the fight screen before finishing this
				// one.
				Globals.fightActionsOpen = false;
				Globals.fightActionsScreen.finish();
			} catch (Exception e) {
			}
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Activity lifecycle method called when the activity is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any setup failure is logged and reported with a failure dialog instead of crashing the
		// activity.
		try {
			super.onCreate(savedInstanceState);

			setContentView(LayoutFactory.getInstance().getInAppProductsLayout());

			View layout = findViewById(R.id.BG_Screen_InAppProducts);
			layout.setLayoutParams(UiUtils.getScreenLayoutParams(this));

			try {
				// With no extras this throws, and fromScreen keeps "".
				fromScreen = getIntent().getExtras().getString("inAppFrom");
			} catch (Exception e) {
			}
			setupButtons();
			try
			{
				loadOffersInBackground();
			} catch (Exception exc) {
			}

			// Shown while Globals.countAV is below 4: a count of 3 shows the dialog, a count of 4
			// does not.
			if (Globals.countAV < 4) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_inapp_billing_not_supported))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}
						});
				alert.show();
			}
			// Shows the cached list now; the background refresh replaces it once the offer has
			// loaded.
			showOfferListIfAny();
			// A ready helper is kept and pointed at this activity; otherwise it is discarded and
			// rebuilt with this activity as its callback.
			if (getAdManager(InAppProducts.this).isAdReady()) {
				getAdManager(this).setCallbackActivity(this);
			}
			else {
				setAdManager((UnityAdsHelper) null);
				getAdManager(this);
				getAdManager(this).setCallbackActivity(this);
			}
		} catch (Exception ex) {
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN InAppProducts: " + ex.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
		}
	}

	@Override
	public void onDestroy() {
		UiUtils.recycleViewTree(findViewById(R.id.Root_InAppProducts));
		// The shared ad helper holds this activity as context and callback, so it is dropped here;
		// getAdManager builds a new one on next use.
		setAdManager((UnityAdsHelper) null);
		// Only requests a collection after the view tree and helper have been released.
		System.gc();
		super.onDestroy();
	}

}
