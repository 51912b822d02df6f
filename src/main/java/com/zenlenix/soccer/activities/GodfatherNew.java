/*
 * Runs the godfather offer store screen: a header of player vitals, a category column and an offer
 * column. onCreate builds the header, starts the update thread and calls loadOffers, which shows a
 * progress dialog and starts LoadOffersThread with this activity. showContent dismisses that
 * dialog and adds the category and offer views, and only then enables refresh and starts the offer
 * timer. loadGodfatherOffers fetches the gang's offers into both GameState and the godfatherOffers
 * field, and onClick routes no tap until that map is non-empty. The offer choices that come back
 * from other screens are passed to the OfferController together with selectedOffer.
 */
package com.zenlenix.soccer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.playhaven.android.Placement;
import com.playhaven.android.c_2;
import com.playhaven.android.g;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.view.q;
import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.PlacementIds;
import com.geniteam.roleplayinggame.storage.Prefs;
import com.zenlenix.soccer.layouts.adapters.CategoriesAdapter;
import com.zenlenix.soccer.adapters.ExitDialog;
import com.zenlenix.soccer.layouts.adapters.OffersAdapter;
import com.zenlenix.soccer.layouts.adapters.OkClickListener;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ImageLoader;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.lite.OfferController;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

/**
 * Acts as the click listener for the header views and offer cells, and as the placement listener
 * that onStart registers through the c_2 interface.
 */
public class GodfatherNew extends RPGParentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, c_2 {
	/**
	 * The progress dialog that showProgress creates; showContent dismisses whatever dialog this
	 * field holds.
	 */
	private ProgressDialog d;
	private TextView mCashTimer;
	private TextView mEnergyTimer;
	private TextView mHealthTimer;
	private TextView mStaminaTimer;
	private ProgressBar pb;
	/**
	 * Built in onCreate; if the constructor throws, the field stays null and the screen carries
	 * on.
	 */
	private ImageLoader PlayerData_Helper;
	private Timer t;

	
	/**
	 * Filled by loadGodfatherOffers; while it is null or empty, onClick ignores every tap after
	 * the tutorial cleanup.
	 */
	LinkedHashMap<Integer,GodfatherOffer> godfatherOffers;
	/**
	 * The Stage that the latest tap or result refers to; results 1701 and 1702 pass it on to
	 * processRenamedOffer, so it must be set before those screens return.
	 */
	Stage selectedOffer;
	public OfferController mLoadoutController;
	// Background thread
	private Thread updateThread = null;
	// Handler
	// Post a message to the activity in an event loop and perform it.
	final Handler handlerInAppReload = new Handler();
	final Handler delayHandlerReload = new Handler();
	OkClickListener mOffersOkHelper;
	/**
	 * Set by onKeyDown just before the back key finishes the screen.
	 */
	boolean flagExit = false;

	String strSnackMessage = "";
	private int counter = 0;

	// for selecting the category at the start
	private int categoryId = 1;
	

	/**
	 * The layout is set before the parent's onCreate, and every later step looks its views up in
	 * it. The outer catch swallows any failure, so an exception midway leaves the screen partly
	 * set up, with no error shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Stays false until showContent has added the offer view.
			this.refreshEnabled=false;
			setContentView(LayoutFactory
					.getInstance().getGodfatherNewLayout());
			// call onCreate in Parent-class
			super.onCreate(savedInstanceState);
			try {
				PlayerData_Helper = new ImageLoader(getApplicationContext());
			} catch (Exception e) {
			}
			applyTypefaces();
			// check if we need to select a different category
			Bundle extras = getIntent().getExtras();
			Globals.godfatherNewScreen = this;
			setScreen(11);
			// Without a categoryId extra, the screen opens on category 1.
			if (extras != null && extras.containsKey("categoryId"))
				categoryId = extras.getInt("categoryId");
			// without gang information go back to the start screen
			if (GameState.player == null) {
				goToStartGame();
			} else {
				startRefreshThread();
				refreshStats();
				// Used here only to attach the header click listeners, which outside tutorial mode
				// are attached at startup as well as on expiry.
				onOfferExpired();
				// The controller exists before loading starts, because the tap and result handlers
				// call it as soon as offers can be chosen.
				mLoadoutController = new OfferController(this);
				// load the offers
				loadOffers();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Must run after setContentView, since every lookup here returns null before that. It also
	 * caches the four timer labels that updateTimers writes into.
	 */
	private void applyTypefaces() {
		((TextView) findViewById(R.id.txtCash))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtExpPoints))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(Fonts.bold);
		
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(Fonts.bold);
		
		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Fonts.bold);
		

		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Fonts.regular);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Fonts.regular);
		
		((TextView) findViewById(R.id.labelGodfather))
				.setTypeface(Fonts.bold);
		((TextView) findViewById(R.id.rp_value))
				.setTypeface(Fonts.bold);
		((ProgressBar) findViewById(R.id.levelProgress))
				.setProgressDrawable(Globals.levelProgressDrawable);
		// initialize timer labels
		mCashTimer = (TextView) findViewById(R.id.txtCashTime);
		mEnergyTimer = (TextView) findViewById(R.id.txtEnergyTime);
		mHealthTimer = (TextView) findViewById(R.id.txtHealthTime);
		mStaminaTimer = (TextView) findViewById(R.id.txtStaminaTime);
	}

	/**
	 * Registers this activity as both listener and context of the placement before the parent's
	 * onStart; a failure to register is ignored.
	 */
	@Override
	protected void onStart() {
		try {
			placement.a((c_2) this);
			placement.a((Context) this);
		} catch (Exception e) {
		}
		super.onStart();
	}

	/**
	 * Reads every value from GameState.player and falls back to the start screen when there is no
	 * player. Any failure while filling the views shows the load-failed message. For example, with
	 * 40 of 100 level experience the bar gets max 100 and progress 40, and the label reads
	 * "(40/100)".
	 */
	private void refreshStats() {
		// set values for vitals and display on screen
		if(GameState.player== null)
		{
			goToStartGame();
		}
		else
		{
			try {
				String balanceText = GameUtils
						.formatCurrency(GameState.player.getCash());
				((TextView) findViewById(R.id.txtCash))
						.setText(balanceText);
				((TextView) findViewById(R.id.txtLevel))
						.setText("0");
				((TextView) findViewById(R.id.txtCurrentEnergy))
						.setText(String.valueOf(GameState.player.getEnergy()));
				((TextView) findViewById(R.id.txtMaxEnergy))
						.setText("/" + GameState.player.getMaxEnergy());

				((TextView) findViewById(R.id.txtCurrentHealth))
						.setText(String.valueOf(GameState.player.getHealth()));
				((TextView) findViewById(R.id.txtMaxHealth))
						.setText("/" + GameState.player.getMaxHealth());

				((TextView) findViewById(R.id.txtCurrentStamina))
						.setText(String.valueOf(GameState.player.getStamina()));
				((TextView) findViewById(R.id.txtMaxStamina))
						.setText("/" + GameState.player.getMaxStamina());

				((TextView) findViewById(R.id.txtGangSize))
						.setText(String.valueOf(GameState.player.getGangSize()));
				// set level
				((TextView) findViewById(R.id.txtLevel)).setText(String
						.valueOf(GameState.player.getLevel()));
				//set experience progress bar
				pb = (ProgressBar) findViewById(R.id.levelProgress);
			// The level's experience total is the bar's maximum, so progress is shown within the
			// current level.
			pb.setMax(GameState.player.getLevelExperience());
			pb.setProgress(GameState.player.getExperience());
			((TextView) findViewById(R.id.txtExpPoints))
					.setText("("
							+ GameState.player.getExperience() + "/"
							+ GameState.player.getLevelExperience() + ")");
			}
			catch(Exception e)
			{
				UiUtils.showMessageDialog(this,
						getString(R.string.msg_load_godfather_offers_failed));
			}
		}
	}

	/**
	 * The dialog text is the loading string with "..." added; the thread receives this activity to
	 * report back to.
	 */
	private void loadOffers() {
		showProgress(getString(R.string.msg_load_godfather_offers) + "...");
		
		new LoadOffersThread(GodfatherNew.this).start();
		
	}

	/**
	 * Each call makes a new dialog and replaces d, so only the latest one can be dismissed by
	 * showContent.
	 */
	private void showProgress(String message) {
		d = new ProgressDialog(this);
		d.setMessage(message);
		d.setIndeterminate(true);
		d.show();
	}

	
	
	
    /**
     * Dismiss errors are ignored so that the content is still shown. The RP label reads
     * GameState.player, so a player must exist. Categories and offers are built in separate try
     * blocks: a failure in one column does not stop the other.
     */
    final void showContent() {
		try {
		
		if (d != null)
			d.dismiss();
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.rp_value))
				.setText(String.valueOf(GameState.player.getRp()));
		((LinearLayout) findViewById(R.id.Godfather_Body))
				.setVisibility(View.VISIBLE);
		try {
			// A failure here is swallowed and may leave mOffersOkHelper unset; onItemClick then
			// throws on it and ignores the tap.
			mOffersOkHelper = new OkClickListener(this);
			mOffersOkHelper.load();
		} catch (Exception e) {
		}
		try {
			// The categories adapter opens on categoryId, the value taken from the intent extras
			// or the default of 1.
			CategoriesAdapter Categories =null;
			((RelativeLayout) findViewById(R.id.Catagories))
			.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getCategoriesWidth(),
			LinearLayout.LayoutParams.MATCH_PARENT));
			Categories = new CategoriesAdapter(GodfatherNew.this,
					categoryId);
			// The same width is applied to both the container and the adapter view, so the column
			// matches its content.
			RelativeLayout.LayoutParams layoutParameter= new RelativeLayout.LayoutParams(
					UiUtils.getCategoriesWidth(),RelativeLayout.LayoutParams.MATCH_PARENT);
			((LinearLayout) findViewById(R.id.categoriesList)).addView(Categories, layoutParameter);
			((LinearLayout) findViewById(R.id.categoriesList)).setGravity(Gravity.CENTER_HORIZONTAL);
		} catch (ClassNotFoundException e) {
			Log.e("ClassNotFoundException", "Catagories = "+e.getMessage());
		}
		catch (Resources.NotFoundException e) {
			Log.e("NotFoundException", "Catagories = "+e.getMessage());
		}
		catch (Exception e) {
			Log.e("Exception", "Catagories = "+e.getMessage());
		}
		
		try {
			OffersAdapter Adapter = null;
			((LinearLayout) findViewById(R.id.Offers))
			.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getOffersWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
			// show offers

			Adapter = new OffersAdapter(GodfatherNew.this,
					categoryId);

			// The offers adapter gets the offer width, the same value that is applied to the
			// Offers container.
			LinearLayout.LayoutParams layoutParameter1= new LinearLayout.LayoutParams(
					UiUtils.getOffersWidth(),	LinearLayout.LayoutParams.MATCH_PARENT);
			((LinearLayout) findViewById(R.id.OffersList)).addView(Adapter, layoutParameter1);
			// Refresh, the offer timer and the badge start only after the offer view has been
			// added; if building the adapter throws, all three are skipped.
			refreshEnabled = true;
			startOfferTimer();
			updateOfferBadge();
		
		} catch (ClassNotFoundException e) {
			Log.e("ClassNotFoundException", "Offers = "+e.getMessage());
		}
		catch (Resources.NotFoundException e) {
			Log.e("NotFoundException", "Offers = "+e.getMessage());
		}
		catch (Exception e) {
			Log.e("Exception", "Offers = "+e.getMessage());
		}
		
	}

	/**
	 * Loads the Godfather offers for the current gang from the server.
	 */
	final void loadGodfatherOffers() {
		// fetch offer from server.
		HashMap<String, String> urlVariables;
		// Starts empty so that a failed request, whose ServerException is swallowed, skips parsing
		// and leaves the previous offers in place.
		String response ="";
    	
  		try {
  			urlVariables = new HashMap<String, String>();
  			urlVariables.put(
  					"gangId",
  					String.valueOf(GameState.player
  							.getGangId()));
  			 // Sends the player's gang id to the "getgfPage.aspx" endpoint.
  			 response = ServerApi.request(
  					"getgfPage.aspx", urlVariables);
  		} catch (ServerException e) {
  			
  		}

		if (!response.equals("")) {
			
			try {
				// parse response
				GameState.godfatherOffers = ResponseParser
						.parseGodfatherOffers(response);
				// The field and GameState share one map, so a later reload seen through either
				// reference is seen through the other.
				godfatherOffers =GameState.godfatherOffers;
			} catch (ServerException e) {
				
			}
		}
	}

	/**
	 * Hands the package name to ReportErr and closes this screen.
	 */
	private void reportError(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
	}
	/**
	 * Also closes the dashboard screen that Globals refers to; when there is none, the resulting
	 * exception is ignored.
	 */
	private void goToStartGame()
	{
		startActivity(new Intent(GodfatherNew.this, StartGame.class));
		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
		}
		
	}

	/**
	 * Update all timers on screen
	 */
	final void updateTimers() {
		// The labels are taken in the order cash, energy, health, stamina. A short array or a
		// missing view throws, the exception is ignored, and the old text stays on screen.
		try {
			String[] labels = GameUtils.getTimerLabels();
			mCashTimer.setText(labels[0]);
			mEnergyTimer.setText(labels[1]);
			mHealthTimer.setText(labels[2]);
			mStaminaTimer.setText(labels[3]);
		} catch (Exception e) {
		}
		
	}

	/**
	 * Update all vitals on screen
	 */
	final void updateVitals() {
		// Index 0 is energy, 1 is health and 2 is stamina; a failure leaves the previous values on
		// screen.
		try {
			int[] labels = GameUtils.getStatValues();
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(Integer
					.toString(labels[0]));
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(Integer
					.toString(labels[1]));
			((TextView) findViewById(R.id.txtCurrentStamina)).setText(Integer
					.toString(labels[2]));
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the background thread.
	 */
	final void startBackgroundTask() {
		try {
		new BackgroundThread(GodfatherNew.this).start();
		} catch (Exception e) {
		}
		
	}

	@Override
	public void handleOfferResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1711
				&& data != null) {
			try {
				// This flag is cleared for any 1711 result that carries data, cancelled results
				// included, because the reset happens before the result code is checked.
				ProfileDialog.isShowing =false;
				if (resultCode == RESULT_OK) {
					Bundle result = data.getExtras();
					int gName = result.getInt("genderValue");
					int pImage = result.getInt("profileValue");

					
						selectedOffer = null;
						selectedOffer=new Stage();
						// The new Stage always gets id 1000 before the gender and profile values
						// are applied to it.
						selectedOffer.setId(1000L);
					mLoadoutController.applyProfile(selectedOffer,
							gName, pImage);
				}
			} catch (Exception e) {
			}
		} else if (requestCode == 555
				&& data != null) {
			try {
				if (resultCode == RESULT_OK) {
					// Request 555 takes its offer from GameState.pendingOffer, not from the last
					// tapped cell.
					selectedOffer = GameState.pendingOffer;
					mLoadoutController.processOffer(selectedOffer,
							true, 0);
				}
			} catch (Exception e) {
			}
		}
		// In tutorial mode this opens Registration with request 1235. When that result arrives,
		// onActivityResult finishes this screen. The store step was the tutorial's last: it ends.
		if (requestCode == 1234) {
			if (Globals.tutorialMode) {
				startActivityForResult(new Intent(GodfatherNew.this,
						Registration.class), 1235);
				// The tutorial ends right after Registration is started, without waiting for its
				// result.
				ExitDialog.endTutorial();
			}
		}

		super.handleOfferResult(requestCode, resultCode, data);

	}

	/**
	 * Starts the update thread if it is not running.
	 */
	public void startRefreshThread() {
		// The null check keeps a second update thread from starting. stopRefreshThread sets the
		// field back to null, so a later call can start a fresh thread.
		if (updateThread == null) {
			updateThread = new Thread(new UpdateThread(this));
			updateThread.start();
		}
	}

	/**
	 * Stops the update thread.
	 */
	public void stopRefreshThread() {
		if (updateThread != null) {
			// Clearing the field after the interrupt is what lets startRefreshThread create a
			// fresh thread later.
			updateThread.interrupt();
			updateThread = null;
		}

	}

	/**
	 * For requests 1701 and 1702, an action value of 2 returns early, so the parent's
	 * onActivityResult never sees that result. Request 1701 reads the new name from "newName" and
	 * request 1702 reads it from "newFCode".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1234) {
			if (Globals.tutorialMode) {
				startActivityForResult(new Intent(GodfatherNew.this,
						Registration.class), 1235);
			}
		}
		if (requestCode == 1235) {
			// Registration's result closes the store once the tutorial flow has gone through it.
			finish();
		} else if (requestCode == 1701) {
			if (resultCode == RESULT_OK) {
				Bundle result = data.getExtras();
				int action = result.getInt("action");
				if (action == 2) {
					return;
				} else {
					String gName = result.getString("newName");
					mLoadoutController.processRenamedOffer(selectedOffer, false, gName,
							false, 0);
				}
			}
		} else if (requestCode == 1702) {
			if (resultCode == RESULT_OK) {
				Bundle result = data.getExtras();
				int action = result.getInt("action");
				if (action == 2) {
					return;
				} else {
					String nickName = result.getString("newFCode");

					mLoadoutController.processRenamedOffer(selectedOffer, false,
							nickName, false, 0);
				}
			}
		}
		if (requestCode == 9898){
			try {
				// Purchase results arrive with request code 9898; any failure while handling them
				// is ignored.
				handlePurchase(data);
			} catch (Exception e) {
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lifecycle flags: wasPaused makes onResume do its work only after a pause, and wasStopped
	 * makes onRestart refresh the stats only after a stop.
	 */
	private boolean wasPaused = false;
	private boolean wasStopped = false;

	@Override
	public void onPause() {
		// Stops the update thread while the screen is not in front; onResume starts it again.
		stopRefreshThread();
		wasPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		if (wasPaused) {
			// A non-empty package name sends the user to ReportErr, which finishes this screen
			// instead of restarting the thread. Otherwise the thread restarts and the stats are
			// redrawn.
			String launcherPackage = UiUtils.findLauncherPackage(this);
			if (launcherPackage != null && !launcherPackage.equals("")) {
				reportError(launcherPackage);
				wasStopped = false;
			} else {
				startRefreshThread();
				refreshStats();
			}
			// Cleared on both branches, so the check runs once per pause.
			wasPaused = false;
		}
		super.onResume();
	}

	@Override
	public void onRestart() {
		if (wasStopped) {
			refreshStats();
			wasStopped = false;
		}
		super.onRestart();
	}

	@Override
	public void onStop() {
		wasStopped = true;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Clears the global reference first, then recycles the whole view tree between two
		// garbage-collection requests.
		Globals.godfatherNewScreen = null;
		System.gc();
		UiUtils.recycleViewTree(findViewById(R.id.Root_Godfather));
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The tutorial arrow cleanup runs on every tap, even before any offers are loaded.
		if (Globals.tutorialMode && Globals.tutorialArrowShown) {
			v.findViewById(R.id.ArrowGF).clearAnimation();
			v.findViewById(R.id.ArrowGF).setVisibility(View.GONE);
			// Removes the tapped view's listener, so the tutorial cell reacts to only one tap.
			v.setOnClickListener(null);
			v.findViewById(R.id.PromotionalItem).clearAnimation();
			Globals.tutorialOfferCell.clearAnimation();
		}
		if (godfatherOffers != null) {
			if (godfatherOffers.size() != 0) {
				
				switch (v.getId()) {
				case R.id.txtCash:
					// Header shortcuts open another screen and finish this one; only BuyRPLayout
					// keeps the store open underneath.
					startActivity(new Intent(GodfatherNew.this, Bank.class));
					finish();
					break;
				case R.id.GangBox:
					startActivity(new Intent(GodfatherNew.this, Recruit.class));
					finish();
					break;
				case R.id.HealthBox:
					startActivity(new Intent(GodfatherNew.this, Doctor.class));
					finish();
					break;
				case R.id.ExperienceBox:
					Intent in = new Intent(GodfatherNew.this,
							GangInfoDialog.class);
					in.putExtra("gang", GameState.player);
					startActivityForResult(in, 1901);
					finish();
					break;
				case R.id.btnBack:
					finish();
					break;
				case R.id.BuyRPLayout:
					Intent inApp=new Intent(GodfatherNew.this,InAppProducts.class);
					inApp.putExtra("inAppFrom", "GodfatherNew");
					startActivity(inApp);
					break;
				default:
					try {

							// Offer cells carry their Stage as the view tag. A tag of another type
							// throws a ClassCastException, which is ignored, and a null tag does
							// nothing.
							selectedOffer = (Stage) v.getTag();
						if (selectedOffer != null) {
							mLoadoutController.processOffer(selectedOffer,
									false, 0);
						}
					} catch (Exception e) {
					}

					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The parent's tag must be the list of Stages that is shown; the offer is chosen only
			// when the tapped row matches the helper's selectedPosition.
			@SuppressWarnings("unchecked")
			List<Stage> offer = (List<Stage>)parent.getTag();
		// save selected offer locally
			if (position == mOffersOkHelper.selectedPosition) {
				Globals.selectedItem = mOffersOkHelper.items
						.get(position);
					mLoadoutController.selectOffer(offer.get(position));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In tutorial mode, back opens ExitDialog and the event is consumed. Otherwise the timer
		// is cancelled, the exit flags are set and the screen finishes, and the key is still
		// passed to the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (Globals.tutorialMode) {
					new ExitDialog(GodfatherNew.this,
							10).show();
					return true;
				} else {
					// When t is null, this call and the one below throw and are ignored, and the
					// exit steps run anyway.
					t.cancel();
				}
			} catch (Exception e) {
			}

			try {
				t.cancel();
			} catch (Exception e2) {
			}
			t = null;
			wasStopped = true;
			flagExit = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onTimerTick() {
			// The tutorial's arrow, where the store shows one (the offers' timer ticks here too).
			if (!Globals.tutorialMode || Globals.tutorialOfferCell == null) {
				return;
			}
			Prefs.save(this, "soccer_userdata", UiUtils.enabled);
			Globals.tutorialOfferCell.setOnClickListener(this);
			ImageView ArrowGF=(ImageView)Globals.tutorialOfferCell.findViewById(R.id.ArrowGF);
			Animation animationGF =AnimationUtils.loadAnimation(this,R.anim.shake_right_left);
			// A 10-second shake repeated forever, so the arrow keeps moving until onClick clears
			// it.
			animationGF.setDuration(10000L);
			animationGF.setRepeatCount(Animation.INFINITE);
			ArrowGF.setVisibility(View.VISIBLE);
			ArrowGF.setAlpha(Globals.arrowAlpha);
			ArrowGF.startAnimation(animationGF);
			Animation Scap =AnimationUtils.loadAnimation(this,R.anim.scapupdown);
			Globals.tutorialOfferCell.startAnimation(Scap);
	}
	
	/**
	 * Field initializers run before onCreate, so the placement already exists when onStart
	 * registers this activity on it.
	 */
	Placement placement = new Placement(PlacementIds.GODFATHER);
	final Runnable InApp_Run = new InAppRunnable(this);
	final Runnable InApp_Reload = new InAppReloadRunnable(this);
	/**
	 * A Handler built with no arguments is bound to the thread that constructs the activity, so
	 * posted runnables run there.
	 */
	Handler mHandler = new Handler();
	final Runnable mLoadContentRunnable = new LoadContentRunnable(this);
	
	@Override
	public void a(Placement placement) {
		try {
		if(!Globals.tutorialMode)
		mHandler.post(mLoadContentRunnable);
		} catch (Exception e) {
		}
	};

	@Override
	public void a(Placement placement, g request) {

	}

	@Override
	public void a(Placement placement, q type,
			Bundle result) {

	}

	/**
	 * Only a result whose "dismissType" is a purchase is acted on. Outside tutorial mode, a
	 * purchase URL containing "2co" opens the payment page, and any other URL is stored in Globals
	 * and finishes the screen. The loop still goes on to the remaining purchases after finish.
	 */
	private void handlePurchase(Intent data) {
		try {
			q type = (q) data
					.getSerializableExtra("dismissType");

			if (type == q.Purchase) {
				Bundle result = data.getBundleExtra("data");
				if (result != null) {
					List<Purchase> purchases = result
							.getParcelableArrayList("data.purchase");
					// Use the purchases result
					for (Purchase p : purchases) {
						if(!Globals.tutorialMode)
						{
							if(p != null)
							{
								String aUrl = p.c();

								// 2co purchases open the payment page in the browser
								if(aUrl.toLowerCase().contains("2co".toLowerCase()))
								{
									if (!GameState.paymentUrl.equals("")) {
										// For example, with user id 42 and a stripped code of
										// "ABC", the URL becomes paymentUrl + "?id=42&code=ABC";
										// an empty code drops the code parameter.
										String aURL = GameUtils.stripPrefix(aUrl);
										if (aURL != null && !aURL.equals("")) {
											aUrl = GameState.paymentUrl + "?id=" + GameState.player.getUserId()
													+ "&code=" + aURL;
										} else {
											aUrl = GameState.paymentUrl + "?id=" + GameState.player.getUserId();
										}
										Intent browserIntent = new Intent(
												android.content.Intent.ACTION_VIEW, Uri
														.parse(aUrl));
										browserIntent
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(browserIntent);
									} else {
										// When there is no payment URL, the stored purchase code
										// is cleared and no page is opened.
										Globals.purchaseCode = "";
									}
								}
								else
								{
									Globals.purchaseCode = aUrl;
									Globals.lastPurchase = p;
									finish();
								}
								
							}
						}
						// Logs every purchase, tutorial mode included; a null entry throws here,
						// and the exception ends the loop through the outer catch.
						Log.d("PH-UPSight", "Purchase: (" + p.c() + ") "
								+ p.b());
					}
				}
			}
		} catch (Exception e) {
		}
	}


	@Override
	public void onOfferExpired() {
		if (!Globals.tutorialMode) {
			findViewById(R.id.btnBack).setOnClickListener(
					GodfatherNew.this);
			findViewById(R.id.txtCash).setOnClickListener(GodfatherNew.this);
			findViewById(R.id.GangBox).setOnClickListener(GodfatherNew.this);
			findViewById(R.id.ExperienceBox).setOnClickListener(GodfatherNew.this);
			findViewById(R.id.HealthBox).setOnClickListener(GodfatherNew.this);
			findViewById(R.id.BuyRPLayout).setOnClickListener(GodfatherNew.this);
		}
	}
}
