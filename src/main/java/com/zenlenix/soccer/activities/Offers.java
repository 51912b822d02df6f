/*
 * Shows the player's stats bar and a list of offers fetched from the game server, and hands a
 * chosen offer's link to an ACTION_VIEW intent. onCreate fills the stats, shows a progress dialog
 * and starts a background thread. fetchOffers stores the parsed list in the offers field, and
 * showOffers dismisses the dialog and renders that list or an error text. Tapping a list entry
 * runs purchaseOffer, which records the offer and starts another thread; openOfferLink later reads
 * that record. Lifecycle callbacks start and stop a single polling thread and redraw the stats
 * when the screen comes back.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.geniteam.roleplayinggame.model.Offer;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.adapters.OfferListView;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class Offers extends RPGParentActivity implements View.OnClickListener {

    /**
     * Stays null until a parse succeeds; showOffers treats null as a load failure and an empty
     * list as no offers available.
     */
    private List<Offer> offers = null;
    /**
     * Shared by the loading and purchase flows; showOffers and openOfferLink each dismiss
     * whichever dialog this currently holds.
     */
    private ProgressDialog progressDialog;
    private Offer selectedOffer;
    /**
     * Set true only by purchaseOffer; openOfferLink shows a failure dialog while it is still
     * false.
     */
    private boolean offerRequested = false;

    /**
     * Package-visible lifecycle flags: paused records that onPause ran, so onResume knows to
     * restart polling, and needsReload asks onRestart to redraw the stats.
     */
    boolean paused = false, needsReload = false, exiting = false;
    private Timer refreshTimer;
    private TextView cashTimeView;
    private TextView energyTimeView;
    private TextView healthTimeView;
    private TextView staminaTimeView;
    private ProgressBar levelProgressBar;
    /**
     * Null means no polling thread is tracked, which lets startRefreshThread create one.
     */
    private Thread updateThread = null;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so anything posted to it may touch views.
     */
    final Handler uiHandler = new Handler();
    final Handler resultHandler = new Handler();
    /**
     * Each helper is built once per activity instance with a reference to this activity.
     */
    final Runnable statsUpdater = new OffersRefreshRunnable(this);
    final Runnable timeUpdater = new OffersTaskRunnable(this);
    final Runnable offersUpdater = new OffersSyncRunnable(this);

    /*
     * onDestroy() override
     */
    @Override
    public void onDestroy() {

	UiUtils.recycleViewTree(findViewById(R.id.Root_Offers));
	System.gc();
	super.onDestroy();
    }

    /**
     * Both fields are set before the thread starts, so openOfferLink, which reads them, sees the
     * chosen offer. The new progress dialog replaces the reference held in progressDialog.
     */
    private void purchaseOffer(final Offer offer) {

	offerRequested = true;
	selectedOffer = offer;

	progressDialog = new ProgressDialog(this);
	progressDialog.setMessage(getString(R.string.msg_avail_offer) + "...");
	progressDialog.setIndeterminate(true);
	progressDialog.show();

	final Thread thread = new OffersTimerThread(this);
	thread.start();

    }

    /**
     * Rewrites every stats-bar field from GameState.player. If no player is loaded it restarts the
     * game instead, and any exception, such as a missing view, shows the load-failure dialog.
     */
    private void updateStats() {
	try {
	    if (GameState.player == null) {
		restartGame();
		return;
	    }

	    String str;
	    final TextView cashView = (TextView) findViewById(R.id.txtCash);
	    str = GameUtils.formatCurrency(GameState.player.getCash());
	    cashView.setText(str);
	    final TextView levelView = (TextView)findViewById(R.id.txtLevel);
	    levelView.setText("0");

	    final TextView currentEnergyView = (TextView) findViewById(R.id.txtCurrentEnergy);
	    currentEnergyView.setText(GameState.player.getEnergy() + "");

	    final TextView maxEnergyView = (TextView) findViewById(R.id.txtMaxEnergy);
	    maxEnergyView.setText("/" + GameState.player.getMaxEnergy());

	    final TextView currentHealthView = (TextView) findViewById(R.id.txtCurrentHealth);
	    currentHealthView.setText(GameState.player.getHealth() + "");

	    final TextView maxHealthView = (TextView) findViewById(R.id.txtMaxHealth);
	    maxHealthView.setText("/" + GameState.player.getMaxHealth());

	    final TextView currentStaminaView = (TextView) findViewById(R.id.txtCurrentStamina);
	    currentStaminaView.setText(GameState.player.getStamina() + "");

	    final TextView maxStaminaView = (TextView) findViewById(R.id.txtMaxStamina);
	    maxStaminaView.setText("/" + GameState.player.getMaxStamina());

	    final TextView gangSizeView = (TextView) findViewById(R.id.txtGangSize);
	    gangSizeView.setText(GameState.player.getGangSize() + "");

	    final TextView levelView1 = (TextView) findViewById(R.id.txtLevel);
	    levelView1.setText(GameState.player.getLevel() + "");

	    levelProgressBar = (ProgressBar) findViewById(R.id.levelProgress);
	    // The max is set before the progress so that setProgress is not clamped to an older max;
	    // for example, 30 experience out of 120 fills a quarter of the bar.
	    levelProgressBar.setMax(GameState.player.getMaxExperience());
	    levelProgressBar.setProgress(GameState.player.getExperience());

	    final TextView pointsView = (TextView) findViewById(R.id.txtExpPoints);
	    pointsView.setText("(" + GameState.player.getExperience() + "/"
		    + GameState.player.getMaxExperience() + ")");
	} catch (final Exception ex) {
	    UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
	}

    }

    /**
     * Labels are read by position: 0 cash, 1 energy, 2 health, 3 stamina. Exceptions are
     * swallowed, so a two-element array sets cash and energy, then throws at index 2 and leaves
     * the health and stamina labels unchanged.
     */
    final void updateTimes() {
	try {
	    final String[] times = GameUtils.getTimerLabels();

	    cashTimeView.setText(times[0]);
	    energyTimeView.setText(times[1]);
	    healthTimeView.setText(times[2]);
	    staminaTimeView.setText(times[3]);
	} catch (final Exception ex) {

	}
    }

    /**
     * Indices are 0 energy, 1 health, 2 stamina. Only the current values change; the max labels
     * keep what updateStats wrote.
     */
    final void updateVitals() {
	try {
	    final int[] vitals = GameUtils.getStatValues();

	    final TextView currentEnergyView = (TextView) findViewById(R.id.txtCurrentEnergy);
	    currentEnergyView.setText(vitals[0] + "");

	    final TextView currentHealthView = (TextView) findViewById(R.id.txtCurrentHealth);
	    currentHealthView.setText(vitals[1] + "");

	    final TextView currentStaminaView = (TextView) findViewById(R.id.txtCurrentStamina);
	    currentStaminaView.setText(vitals[2] + "");
	} catch (final Exception ex) {

	}
    }

    /**
     * Requests offers.aspx with two headers and parses the body into offers. A ServerException
     * leaves response empty, so parsing is skipped, and a parse failure is ignored. In both cases
     * offers keeps its previous value, which is null on the first load. This does network I/O, so
     * it has to run off the main thread.
     */
    final void fetchOffers() {

	String response = "";
	try {
	    final String urlString = ServerApi.baseUrl + "offers.aspx";
	    String content = "";
	    final Map<String, String> headers = new HashMap<String, String>();
	    headers.put("phoneId", Globals.appName);
	    headers.put("applicationID", "51");

	    response = ServerApi.request(urlString, headers);
	} catch (final ServerException ex) {

	}

	if (!response.equals("")) {
	    try {
		offers = ResponseParser.parseOffers(response);
	    } catch (final ServerException ex) {

	    }
	}

    }

    /**
     * Touches views, so it must run on the main thread. Example: offers null gives
     * msg_load_offers_failed, an empty list gives msg_no_offers_avail, and three offers build one
     * list view holding three entries.
     */
    final void showOffers() {

	try {
	    // dismiss can throw once the dialog's window is gone; that is ignored so the result is
	    // still shown.
	    if (progressDialog != null)
		progressDialog.dismiss();
	} catch (final Exception ex) {
	}

	String error = "";
	if (offers == null)
	    error = getString(R.string.msg_load_offers_failed);
	else if (offers.size() == 0)
	    error = getString(R.string.msg_no_offers_avail);

	if (!error.equals("")) {
	    final TextView resultViews = (TextView) findViewById(R.id.txtOffersResult);
	    resultViews.setText(error);
	    findViewById(R.id.txtOffersResult).setVisibility(View.VISIBLE);
	}

	else {
	    // A new list view is appended on each call, so a second call adds a second list under the
	    // first.
	    final OfferListView offerListView = new OfferListView(this, offers);
	    final LinearLayout containerView = (LinearLayout) findViewById(R.id.Offers_List);
	    containerView.addView(offerListView, new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

	}
    }

    /**
     * Dismisses the purchase dialog and then either reports failure or opens selectedOffer's URL.
     */
    final void openOfferLink() {
	try {
	    if (progressDialog != null)
		progressDialog.dismiss();
	} catch (final Exception ex) {
	}

	if (!offerRequested) {
	    new AlertDialog.Builder(this)
		    .setTitle(getString(R.string.dialog_title))
		    .setMessage(getString(R.string.msg_avail_offer_failed))
		    .setPositiveButton("OK", null).show();
	} else {
	    try {
		final Uri url = Uri.parse(selectedOffer.getUrl());
		startActivity(new Intent(Intent.ACTION_VIEW, url));
		// The activity finishes only after the intent is started. A null URL, or no app able to
		// view it, lands in the catch and shows the failure message.
		finish();
	    } catch (final Exception ex) {
		UiUtils.showMessageDialog(this, getString(R.string.msg_avail_offer_failed));
	    }
	}

    }

    @Override
    public void onClick(final View view) {
	// Every stats-bar tap except the back button starts another screen and then finishes this one.
	switch (view.getId()) {
	case R.id.btnBack:
	    finish();
	    break;

	case R.id.txtCash:
	    startActivity(new Intent(Offers.this, Bank.class));
	    finish();
	    break;

	case R.id.EnergyBox:
	    startActivity(new Intent(Offers.this, GodfatherNew.class));
	    finish();
	    break;

	case R.id.HealthBox:
	    startActivity(new Intent(Offers.this, Doctor.class));
	    finish();
	    break;

	case R.id.StaminaBox:
	    startActivity(new Intent(Offers.this, GodfatherNew.class));
	    finish();
	    break;

	case R.id.GangBox:
	    startActivity(new Intent(Offers.this, Recruit.class));
	    finish();
	    break;
	case R.id.ExperienceBox:
		Intent intent = new Intent(Offers.this, GangInfoDialog.class);
		// GameState.player travels as the "gang" extra.
		intent.putExtra("gang", GameState.player);
		startActivityForResult(intent, 1901);
		finish();
		break;
	case 1400: // an entry of the offer list, tagged with its offer
		final Offer offerTemp = (Offer)view.getTag();
		purchaseOffer(offerTemp);
		break;
	}
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
	// Any exception during setup is logged and shown as the offers-load failure.
	try {
	    super.onCreate(savedInstanceState);

	    setContentView(LayoutFactory.getInstance().getOffersLayout());
	    try {
		final RelativeLayout relativelay = (RelativeLayout) findViewById(R.id.BG_Screen_Offers);
		relativelay.setLayoutParams(UiUtils.getScreenLayoutParams(this));
	    } catch (final Exception ex) {
		// finish() does not return early, so the rest of the setup below still runs.
		Offers.this.finish();
	    }
	    applyTypefaces();

	    findViewById(R.id.btnBack).setOnClickListener(this);
	    findViewById(R.id.txtCash).setOnClickListener(this);
	    findViewById(R.id.EnergyBox).setOnClickListener(this);
	    findViewById(R.id.StaminaBox).setOnClickListener(this);
	    findViewById(R.id.HealthBox).setOnClickListener(this);
	    findViewById(R.id.GangBox).setOnClickListener(this);
	    findViewById(R.id.ExperienceBox).setOnClickListener(this);

	    cashTimeView = (TextView) findViewById(R.id.txtCashTime);
	    energyTimeView = (TextView) findViewById(R.id.txtEnergyTime);
	    healthTimeView = (TextView) findViewById(R.id.txtHealthTime);
	    staminaTimeView = (TextView) findViewById(R.id.txtStaminaTime);

	    // Without a loaded player the stats cannot be drawn, so the game restarts and neither
	    // polling nor loading starts.
	    if (GameState.player == null) {

		restartGame();
		return;
	    } else {

		// Polling and the stats come first. The dialog is shown before the loader thread starts,
		// so showOffers always finds a dialog to dismiss.
		startRefreshThread();

		updateStats();

		progressDialog = new ProgressDialog(Offers.this);
		progressDialog.setMessage(getString(R.string.msg_load_offers)
			+ "...");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		final Thread thread = new OffersLoadThread(this);
		thread.start();

	    }
	} catch (final Exception ex) {
	    Log.e(getString(R.string.tag_exception_oncreate),
		    "ERROR IN Offers: " + ex.toString());
	    UiUtils.showMessageDialog(this, getString(R.string.msg_load_offers_failed));
	}
    }

    /**
     * The new StartGame screen is launched before this one finishes, and then the dashboard is
     * finished too.
     */
    private void restartGame() {
	startActivity(new Intent(Offers.this, StartGame.class));
	finish();
	try {
	    // The dashboard reference may be null or already finished; a failure here is ignored.
	    Globals.dashBoardScreen.finish();
	} catch (final Exception ex) {
	}

    }

    /**
     * Bold is used for values and regular for labels and timers. Every lookup is cast without a
     * null check, so this must run after setContentView.
     */
    private void applyTypefaces() {
	final Typeface tFaceBold = Fonts.bold;
	final Typeface tFaceRegular = Fonts.regular;

	((TextView) findViewById(R.id.txtCash)).setTypeface(tFaceBold);
	((TextView) findViewById(R.id.txtCashTime)).setTypeface(tFaceRegular);

	((TextView) findViewById(R.id.labelExperience)).setTypeface(tFaceRegular);
	((TextView) findViewById(R.id.labelLevel)).setTypeface(tFaceRegular);
	((TextView) findViewById(R.id.txtLevel)).setTypeface(tFaceBold);

	((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(tFaceBold);
	((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(tFaceBold);
	((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(tFaceBold);

	((TextView) findViewById(R.id.txtGangSize)).setTypeface(tFaceBold);

	((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(tFaceBold);
	((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(tFaceBold);
	((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(tFaceBold);

	((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(tFaceRegular);
	((TextView) findViewById(R.id.txtHealthTime)).setTypeface(tFaceRegular);
	((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(tFaceRegular);

	((TextView) findViewById(R.id.labelGang)).setTypeface(tFaceRegular);

	((TextView) findViewById(R.id.labelOffers)).setTypeface(tFaceBold);
	((ProgressBar) findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
	((TextView) findViewById(R.id.txtExpPoints)).setTypeface(tFaceBold);

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	// On back, any exception from cancelling the timer is ignored so the activity still finishes;
	// the key is then still passed to the superclass.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    try {
		refreshTimer.cancel();
	    } catch (final Exception ex) {
	    }
	    refreshTimer = null;
	    needsReload = true;
	    exiting = true;
	    finish();
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
	// Polling stops before paused is set, and onResume restarts it only when paused is true.
	stopRefreshThread();

	paused = true;
	super.onPause();
    }

    @Override
    public void onRestart() {
	// Set by onStop or a back press; cleared here so the stats are redrawn once per return.
	if (needsReload) {
	    updateStats();
	    needsReload = false;
	}

	super.onRestart();
    }

    @Override
    public void onResume() {
	// If UiUtils reports a non-empty launcher package name, the error screen replaces this one.
	// Otherwise polling restarts and the stats are redrawn.
	if (paused) {
	    final String pn = UiUtils.findLauncherPackage(this);
	    if ((pn != null) && !pn.equals("")) {
		reportError(pn);
		needsReload = false;
	    } else {
		startRefreshThread();
		updateStats();
	    }
	    paused = false;
	}

	super.onResume();
    }

    @Override
    public void onStop() {
	// Marks that the stats must be redrawn if the activity is restarted.
	needsReload = true;
	super.onStop();
    }

    public void startRefreshThread() {
	// The null check keeps a second call from starting another thread while one is tracked.
	if (updateThread == null) {
	    updateThread = new Thread(new OffersPollRunnable(this));
	    updateThread.start();
	}
    }

    public void stopRefreshThread() {

	// interrupt() only asks the thread to stop. Clearing the field lets startRefreshThread start a fresh one.
	if (updateThread != null) {
	    updateThread.interrupt();
	    updateThread = null;
	}
    }

    /**
     * Opens ReportErr with the package name as an extra and closes this screen.
     */
    private void reportError(final String pn) {
	final Intent intent = new Intent(Offers.this, ReportErr.class);
	intent.putExtra("packageName", pn);
	startActivity(intent);
	finish();
    }




}
