/*
 * Base screen that runs the time-limited offers kept in GameState. scheduleOffer posts a fetch,
 * and bundleOfferRunnable then updates the badge, opens the bundle dialog once per fetch and
 * starts a one-second countdown thread. Each tick runs on the UI thread through timerHandler: it
 * lowers the remaining seconds of every offer, redraws the badge time or hides the badge when all
 * offers have run out, then calls onTimerTick. Dialog answers come back through onActivityResult
 * under request codes 556 and 557. The screen also starts and stops the analytics session on
 * resume and pause and logs back-button and key events.
 */
package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gameanalytics.android.GameAnalytics;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.utils.EventNames;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.BundleOfferFetcher;
import com.zenlenix.soccer.lite.PurchaseApplier;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;
import com.unity3d.ads.android.UnityAds;

public class RPGParentActivity extends Activity implements View.OnClickListener {
    /**
     * When false, onResume does not start the offer countdown.
     */
    boolean refreshEnabled = true;
    public Handler handler = new Handler();
    /**
     * Set once a fetch has started; resetAdState consumes it, so the bundle dialog opens at most
     * once per fetch.
     */
    private boolean adShown;
    final Runnable offerRunnable = new RPGParentOfferRunnable(this);
    public final Runnable timerTickRunnable = new RPGParentTimerTickRunnable(this);
    /**
     * Holds the one countdown thread, or null when none runs.
     */
    private Thread offerThread = null;
    /**
     * Built on the main thread, so tickRunnable posted from the countdown thread runs on the UI
     * thread, where the badge views are changed.
     */
    final Handler timerHandler = new Handler();
    final Runnable tickRunnable = new RPGParentTimerUpdateRunnable(this);
    /** Runs on the UI thread once an offer fetch has finished. */
    public final Runnable bundleOfferRunnable = new RPGParentOfferLoadedRunnable(this);

    /**
     * The flag is set only if starting the fetch did not throw; a failed start leaves no dialog
     * pending.
     */
    private void showAd() {
        try {
            new BundleOfferFetcher(this).fetchOfferAsync(false);
            adShown = true;
        } catch (Exception e) {
        }
    }

    private void showOfferDialog() {
        // BundleOfferDialog.isShowing is a static flag shared by all screens and keeps a second
        // bundle dialog from opening on top of the first.
        if (GameState.bundleOffer != null && !BundleOfferDialog.isShowing) {
            BundleOfferDialog.isShowing = true;
            try {
                // Request code 557 routes the dialog's answer to handleOfferDialogResult.
                new BundleOfferDialog(this, null, 557, false).show();
            } catch (Exception e2) {
                // Cleared when showing fails, so the flag does not block later attempts.
                BundleOfferDialog.isShowing = false;
            }
        }
    }

    private void refreshOfferTimer() {
        try {
            // The badge is hidden once neither offer has time left; the bundle is judged by its
            // first item only.
            if ((GameState.inappOffer == null || GameState.inappOffer.getRemainingSeconds() <= 0)
                    && (GameState.bundleOffer == null
                    || ((Stage) GameState.bundleOffer.getItems().get(0)).getRemainingSeconds() <= 0)) {
                hideOffer();
                return;
            }
            // The in-app offer's time is shown first; the bundle's time appears only when the
            // in-app offer is absent or expired.
            if (GameState.inappOffer != null && GameState.inappOffer.getRemainingSeconds() > 0) {
                ((TextView) findViewById(R.id.txtInappTimeBaseOffer)).setText(""
                        + GameUtils.formatDuration((int) GameState.inappOffer.getRemainingSeconds()));
            } else if (GameState.bundleOffer != null) {
                ((TextView) findViewById(R.id.txtInappTimeBaseOffer)).setText(""
                        + GameUtils.formatDuration(
                        (int) ((Stage) GameState.bundleOffer.getItems().get(0)).getRemainingSeconds()));
            }
            // 0 is View.VISIBLE; the badge is made visible here, and an empty bundle item list
            // throws and is ignored, leaving the badge as it was.
            if (((RelativeLayout) findViewById(R.id.rl_timebasedoffer)).getVisibility() != 0) {
                ((RelativeLayout) findViewById(R.id.rl_timebasedoffer)).setVisibility(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Visibility 4 (View.INVISIBLE) keeps the badge's space; clearing both offers also lets
     * scheduleOffer fetch again, since it needs bundleOffer to be null.
     */
    private void hideOffer() {
        ((RelativeLayout) findViewById(R.id.rl_timebasedoffer)).setVisibility(4);
        stopOfferTimer();
        GameState.inappOffer = null;
        GameState.bundleOffer = null;
    }

    public void scheduleOffer(int delay) {
        try {
            // Globals.offerDelay above zero marks a fetch in flight: scheduleOffer(5) stores 5, a
            // second call sees 5 and returns, until bundleOfferRunnable sets it back to 0; a delay
            // of 0 or less blocks nothing.
            if (GameState.offersEnabled
                    && GameState.bundleOffer == null
                    && Globals.offerDelay <= 0) {
                Globals.offerDelay = delay;
                // The fetch is posted at once; the delay value is only stored here.
                handler.post(offerRunnable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * An in-app offer answer closes every screen but the dashboard; the result code and data are
     * not read.
     */
    public void handleOfferResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 556
                && !getClass().getName().equalsIgnoreCase(Globals.dashBoardScreen.getClass().getName())) {
            finish();
        }
    }

    /**
     * Tells the offer requests which screen the player is on (their screenBundle parameter).
     */
    public void setScreen(int screen) {
        Globals.offerScreen = screen;
    }

    public void onOfferExpired() {
    }

    public void onMessageShown(String message) {
    }

    public void handleOfferDialogResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 557) {
            try {
                BundleOfferDialog.isShowing = false;
                // -1 is Activity.RESULT_OK; the dialog flag was cleared above whatever the answer
                // was.
                if (resultCode == -1 && data != null) {
                    // The bundle's items are applied one by one.
                    Stage bundle = new Stage();
                    bundle.getBundleItems().addAll(GameState.bundleOffer.getItems());
                    new PurchaseApplier(this).applyPurchase(bundle, true, 0);
                }
            } catch (Exception e) {
            }
        }
    }

    public void onTimerTick() {
    }

    /** The store's purchase screen answers the offer dialogs here (556 in-app, 557 bundle). */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 556 reaches handleOfferResult, while every code reaches
        // handleOfferDialogResult, which acts on 557 alone.
        if (requestCode == 556) {
            handleOfferResult(requestCode, resultCode, data);
        }
        handleOfferDialogResult(requestCode, resultCode, data);
    }

    public void onOfferLoaded() {
    }

    public void onOfferReset() {
    }

    public void onDataRefresh() {
    }

    /**
     * Makes the badge clickable and plays the scale animation but does not make it visible;
     * refreshOfferTimer does that on the next tick.
     */
    public void updateOfferBadge() {
        try {
            if (GameState.inappOffer == null && GameState.bundleOffer == null) {
                ((RelativeLayout) findViewById(R.id.rl_timebasedoffer)).setVisibility(4);
            } else {
                findViewById(R.id.rl_timebasedoffer).setOnClickListener(this);
                Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scapupdown);
                ((RelativeLayout) findViewById(R.id.timerbg_badge)).startAnimation(scaleAnim);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the bundle dialog only for a fetch this screen started, then clears the flag.
     */
    public void resetAdState() {
        if (adShown) {
            adShown = false;
            try {
                showOfferDialog();
            } catch (Exception e) {
            }
        }
    }

    public void startOfferTimer() {
        try {
            // Starts nothing without an offer or while a countdown thread already runs.
            if ((GameState.inappOffer != null || GameState.bundleOffer != null)
                    && offerThread == null) {
                offerThread = new Thread(new RPGParentOfferTimerRunnable(this));
                offerThread.start();
            }
        } catch (Exception e) {
        }
    }

    public void stopOfferTimer() {
        try {
            // Ticks already posted may still run once after the interrupt.
            if (offerThread != null) {
                offerThread.interrupt();
                offerThread = null;
            }
        } catch (Exception e) {
        }
    }

    public void onClick(View v) {
        try {
            if (v.getId() == R.id.rl_timebasedoffer) {
                // An in-app offer wins over a bundle offer; each dialog type has its own static
                // showing flag.
                if (GameState.inappOffer != null && !InappOfferDialog.isShowing) {
                    InappOfferDialog.isShowing = true;
                    new InappOfferDialog(this,
                            556).show();
                } else if (GameState.bundleOffer != null && !BundleOfferDialog.isShowing) {
                    BundleOfferDialog.isShowing = true;
                    new BundleOfferDialog(this, null, 557, false).show();
                }
            }
        } catch (Exception e) {
        }
        try {
            if (v.getId() == R.id.btnBack) {
                // Two events are logged: the screen's class name with the back suffix, then the
                // generic back event.
                UiUtils.logScreen(new StringBuilder(String.valueOf(getClass().getSimpleName()))
                        .append(EventNames.backButtonSuffix).toString());
                UiUtils.logScreen(EventNames.backButtonEvent);
            }
        } catch (Exception e2) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so subclasses must set their layout first for the badge
        // to be found.
        updateOfferBadge();
        try {
            new com.playhaven.android.c.i().e(this);
        } catch (Exception e) {
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // The countdown thread is stopped so it does not keep posting ticks for a destroyed
        // screen.
        stopOfferTimer();
        try {
            BundleOfferDialog.isShowing = false;
        } catch (Exception e) {
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Every key press is logged with the screen's class name before normal key handling.
            UiUtils.logScreen(new StringBuilder(String.valueOf(getClass().getSimpleName())).append(", ")
                    .append(EventNames.keyPressSuffix).toString());
            UiUtils.logScreen(EventNames.keyPressEvent);
        } catch (Exception e) {
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onPause() {
        super.onPause();
        try {
            // Each pause ends the analytics session; onResume starts a new one.
            GameAnalytics.stopSession();
        } catch (Exception e) {
        }
        stopOfferTimer();
    }

    public void onResume() {
        super.onResume();
        try {
            GameAnalytics.startSession(this);
        } catch (Exception e) {
        }
        if (Globals.returnToDashboard) {
            try {
                // Any exception here, such as a null dashboard, is ignored and the screen stays
                // open.
                if (!getClass().getName().equalsIgnoreCase(Globals.dashBoardScreen.getClass().getName())) {
                    finish();
                }
            } catch (Exception e2) {
            }
        }
        if (refreshEnabled) {
            // The countdown restarts on each resume because onPause stopped it.
            startOfferTimer();
        }
        try {
            // Errors from the ads library are ignored.
            UnityAds.changeActivity(this);
        } catch (Exception e3) {
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        try {
            // Cleared so a dialog flag left by this screen does not block bundle dialogs on other
            // screens.
            BundleOfferDialog.isShowing = false;
        } catch (Exception e) {
        }
    }

    /** Fetches the current offers (posted by scheduleOffer). */
    static class RPGParentOfferRunnable implements Runnable {
        final RPGParentActivity activity;

        RPGParentOfferRunnable(RPGParentActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.showAd();
        }
    }

    /** The offers came: the badge shows them, a new bundle offer opens its dialog, the countdown starts. */
    static class RPGParentOfferLoadedRunnable implements Runnable {
        final RPGParentActivity activity;

        RPGParentOfferLoadedRunnable(RPGParentActivity activity) {
            this.activity = activity;
        }

        public void run() {
            Globals.offerDelay = 0;
            activity.updateOfferBadge();
            activity.resetAdState();
            activity.startOfferTimer();
            activity.onOfferLoaded();
        }
    }

    /** The offer thread: asks the UI thread for a tick every second until interrupted. */
    static class RPGParentOfferTimerRunnable implements Runnable {
        final RPGParentActivity activity;

        RPGParentOfferTimerRunnable(RPGParentActivity activity) {
            this.activity = activity;
        }

        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // Sleeping first puts the first tick one second after start; an interrupt
                    // during the sleep ends the loop through the exception, and one between sleeps
                    // ends it at the loop check.
                    Thread.sleep(1000);
                    activity.timerHandler.post(activity.tickRunnable);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /** One second passed: the offers count down, then the badge is refreshed. */
    static class RPGParentTimerUpdateRunnable implements Runnable {
        final RPGParentActivity activity;

        RPGParentTimerUpdateRunnable(RPGParentActivity activity) {
            this.activity = activity;
        }

        public void run() {
            if (GameState.inappOffer != null) {
                // Seconds keep going down past zero; refreshOfferTimer treats zero or less as
                // expired. With 2 left, one tick shows 1 and the next hides the badge if the
                // bundle has also run out.
                GameState.inappOffer.setRemainingSeconds(GameState.inappOffer.getRemainingSeconds() - 1);
            }
            if (GameState.bundleOffer != null) {
                for (Stage item : GameState.bundleOffer.getItems()) {
                    item.setRemainingSeconds(item.getRemainingSeconds() - 1);
                }
            }
            // Run directly on this same UI-thread pass rather than posted again.
            activity.timerTickRunnable.run();
        }
    }

    /** Shows the offers' time left (hiding the badge when none is left) and tells the screen. */
    static class RPGParentTimerTickRunnable implements Runnable {
        final RPGParentActivity activity;

        RPGParentTimerTickRunnable(RPGParentActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.refreshOfferTimer();
            activity.onTimerTick();
        }
    }
}
