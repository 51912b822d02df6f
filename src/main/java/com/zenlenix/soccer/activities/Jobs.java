/*
 * Runs the jobs screen of the game. It lists the jobs in GameState.jobs as rows, checks whether
 * the player can do a tapped job, and applies its rewards and item use to both GameState.player
 * and the pending GameState.syncData. Slow steps run on helper threads built with this activity:
 * loading jobs, running a job, buying an item and syncing stats. Package-visible methods such as
 * runJob, showJobResult, populateJobList, purchaseWeapon, refreshWeaponStatus, syncStats and
 * navigateAfterSync form the steps of those paths. Taps on the header stat boxes store a target in
 * moveScreen, push any pending sync data, and then open the matching screen. Results from
 * ItemDialog (1810) and RefillDialog (1902) come back through handleOfferResult, and flags such as
 * jobInProgress, syncing and energyDialogShown stop actions from overlapping.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.playhaven.android.Placement;
import com.playhaven.android.c_2;
import com.playhaven.android.data.Purchase;
import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemRecord;
import com.geniteam.roleplayinggame.model.Job;
import com.geniteam.roleplayinggame.model.JobRecord;
import com.geniteam.roleplayinggame.model.JobStats;
import com.geniteam.roleplayinggame.model.SyncData;
import com.geniteam.roleplayinggame.network.ApiClient;
import com.geniteam.roleplayinggame.network.DrawableLoader;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameEvents;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.PlacementIds;
import com.zenlenix.soccer.adapters.ExitDialog;
import com.zenlenix.soccer.adapters.JobRowView;
import com.zenlenix.soccer.adapters.RefillDialog;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.storage.SaveManager;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.StatKeys;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * One click listener serves the back button, the header stat boxes, the job buttons and the item
 * rows, and onClick tells them apart by view id. The c_2 callbacks are the three a(...) methods
 * further down, and onStart registers this activity for them on placement.
 */
public class Jobs extends RPGParentActivity implements View.OnClickListener, c_2 {

    /**
     * Set by applyJobRewards when the job's reward item drops. showJobResult reads it to find the
     * matching job items, then sets it back to null.
     */
    private Item2 gainedWeapon;
    /**
     * Points only at the last row populateJobList created, so onDestroy releases only that row's
     * resources.
     */
    private JobRowView jobAdapter = null;
    /**
     * Only the value "success" lets populateJobList build rows. loadJobs sets it directly when
     * jobs are already cached, and fetchJobsFromServer sets it from the parsed server reply.
     */
    private String jobsStatus = "";
    final Runnable cashTicker = new CashTickerTask(this);
    final Runnable energyTicker = new EnergyTickerTask(this);
    final Runnable healthTicker = new HealthTickerTask(this);
    final Runnable staminaTicker = new StaminaTickerTask(this);
    final Runnable gangTicker = new GangTickerTask(this);
    final Runnable levelTicker = new LevelTickerTask(this);
    /**
     * Replaced with a new empty list on each consumeJobItems call.
     */
    private List<Item2> consumables;
    /**
     * Set to "success" when syncStats sends its data; showJobResult clears it.
     */
    private String statusMessage = "";
    /**
     * Set in onPause. onResume uses it so that its resume work runs only after a real pause.
     */
    boolean wasPaused = false;
    /**
     * Stops a second RefillDialog from opening while one is pending. Only a 1902 result with
     * RESULT_OK clears it.
     */
    private boolean energyDialogShown = false;
    /**
     * Set by onStop and by the back key. onRestart refreshes the stat header only when it is set.
     */
    boolean wasStopped = false;
    boolean exitRequested = false;
    /**
     * Set in applyJobRewards when the job's experience reaches the cap. showJobResult then opens
     * UpgradeSP and closes this screen.
     */
    private boolean flagLevelup = false;
    /**
     * Null whenever no refresh thread is running. startRefreshThread and stopRefreshThread rely on
     * this to keep a single thread.
     */
    private Thread refreshThread = null;
    /**
     * True once applyJobRewards has finished. It picks the success branch of showJobResult, whose
     * finally block sets it back to false.
     */
    private boolean jobCompleted = false;
    /**
     * A non-empty value means a reward item dropped and must be announced. showJobResult resets it
     * after showing the dialog.
     */
    private String weaponName = "";
    boolean flagWeapon = false;
    /**
     * Read by showGodfatherOfferResult, where an empty value is reported as a generic failure.
     */
    private String godfatherOfferStatus = "";
    private int jobIndex = -1;
    /**
     * View id of the last job button tapped. In tutorial mode showJobResult stops that button's
     * animation.
     */
    int lastClickedId;
    /**
     * Registered with this activity in onStart. Its callbacks arrive through the a(...) methods
     * below.
     */
    Placement placement = new Placement(PlacementIds.jobs);
    private boolean flagOK = false;
    private boolean syncSucceeded = false;
    /**
     * Each Handler made with the default constructor binds to the looper of the thread that
     * creates the activity, the main thread. Runnables posted to these handlers therefore run on
     * the UI thread.
     */
    final Handler handler = new Handler();
    final Handler uiHandler = new Handler();
    private final Handler delayHandler = new Handler();
    /**
     * The item chosen in selectWeaponForJob. handleOfferResult buys an item only when the itemId
     * returned by ItemDialog equals this item's id.
     */
    private Item2 selectedWeapon = null;
    private List<RelativeLayout> jobViews = new ArrayList<RelativeLayout>();
    private boolean purchasePending = false;
    /**
     * True from startJobAsync until the job result is handled. While it is true, the back button,
     * the back key and further job taps do nothing.
     */
    boolean jobInProgress = false;
    /**
     * The item last handed to BuyWeaponThread.
     */
    Item2 clickedWeapon = null;
    final Handler jobHandler = new Handler();
    /**
     * Set to "success" by purchaseWeapon. refreshWeaponStatus chooses between updating the badges
     * and showing an error based on this value.
     */
    private String buyStatus = "";
    /**
     * The item row last tapped; onClick keeps a copy of its first child's drawable in
     * Globals.panelDrawable.
     */
    private RelativeLayout currentJobRow;
    private Timer timer;
    /**
     * One progress dialog is shared by job loading, job runs and syncs. performJob reuses it when
     * it already exists, while the loading and sync paths replace it.
     */
    private ProgressDialog progress = null;
    /**
     * True while syncStats is sending. While set, job taps are ignored and syncThenNavigate starts
     * no second sync thread.
     */
    private boolean syncing = false;
    /**
     * Target for navigateAfterSync: 1 opens Bank, 2 GodfatherNew, 3 Doctor, 4 Recruit and 5
     * GangInfoDialog. Any other value, such as the 100 used after a pack refill, only dismisses
     * the dialog.
     */
    private int moveScreen = 0;
    final Handler refreshHandler = new Handler();
    private TextView lblCashTimer;
    private TextView lblEnergyTimer;
    private TextView lblHealthTimer;
    private TextView lblStaminaTimer;
    /**
     * Assigned in refreshStats. showJobResult then updates this same bar without looking it up
     * again.
     */
    private ProgressBar progressLevel;
    private final Handler handlerStatus = new Handler();
    /**
     * -1 means GodfatherNew opens without a category. selectWeaponForJob sets it to 2 for a type-4
     * item whose flag is 1.
     */
    private int categoryIdForWeapon = -1;
    /**
     * Time of the last accepted click, used by onClick to drop taps that come within 600 ms of it.
     */
    private long lastClickTime = 0L;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2015 is the UpgradeSP screen started after a level-up, and its result also
        // closes this screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2015) {
            finish();
        }

        // Request 9898 carries a purchase result from the placement flow.
        if (requestCode == 9898) {
            handlePurchaseResult(data);
        }

    }

    /**
     * Any exception, such as a null intent or a bundle without the purchase list, is swallowed, so
     * nothing happens. In tutorial mode the purchases are logged but not acted on.
     */
    private void handlePurchaseResult(Intent data) {
        try {
            com.playhaven.android.view.q result = (com.playhaven.android.view.q) data.getSerializableExtra("dismissType");
            if (result == com.playhaven.android.view.q.Purchase) {
                Bundle b = data.getBundleExtra("data");
                if (b != null) {
                    List<Purchase> items = b.getParcelableArrayList("data.purchase");

                    // Each purchase in the list is handled in turn. For several ordinary
                    // purchases, each one overwrites Globals.purchaseCode and
                    // Globals.lastPurchase, so the last one is what remains.
                    for (Purchase item : items) {
                        if (!Globals.tutorialMode) {
                            if (item != null) {
                                String pid = item.c();
                                String value = "";
                                // Ids containing "2co" in any case open paymentUrl in a browser
                                // with the player id and the stripped code appended, for example
                                // paymentUrl followed by "?id=42&code=X1". Without a code only the
                                // id is appended. An empty paymentUrl clears Globals.purchaseCode
                                // instead.
                                if (pid.toLowerCase().contains("2co".toLowerCase())) {
                                    if (!GameState.paymentUrl.equals("")) {
                                        pid = GameUtils.stripPrefix(pid);
                                        if (pid != null && !pid.equals("")) {
                                            value = GameState.paymentUrl + "?id=" + GameState.player.getId() + "&code=" + pid;
                                        } else {
                                            value = GameState.paymentUrl + "?id=" + GameState.player.getId();
                                        }

                                        Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(value));
                                        // FLAG_ACTIVITY_CLEAR_TOP is set on the browser intent
                                        // before it starts.
                                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(myIntent);

                                    } else {
                                        Globals.purchaseCode = "";
                                    }

                                } else {
                                    // Other purchases are handed over through Globals.purchaseCode and
                                    // Globals.lastPurchase, and this screen closes.
                                    Globals.purchaseCode = pid;
                                    Globals.lastPurchase = item;
                                    finish();
                                }
                            }
                        }
                        // This log line runs even in tutorial mode. A null item throws here, and
                        // the outer catch then ends the whole loop.
                        Log.d("PH-UPSight", "Purchase: (" + item.c() + ") " + item.b());
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {

        // Example: an accepted click at t=1000 ms sets lastClickTime to 1000, so a click at t=1500
        // is dropped because 1500 < 1600, while a click at t=1700 is accepted.
        if (System.currentTimeMillis() < lastClickTime + 600) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        // The parent's click handling runs before any of this screen's own checks.
        super.onClick(v);

        // While Globals.tutorialMode is set, only the first job's button and the back button get past
        // this block. Every other view returns here.
        if (Globals.tutorialMode) {
            // A job button's id is 1000 plus the job id. The back button gets its listener only
            // here, because onCreate skips it in tutorial mode. The job button is made unclickable
            // so the tutorial job cannot be started twice.
            if ((v.getId() - 1000) == GameState.jobs.get(0).getId()) {
                findViewById(R.id.btnBack).setOnClickListener(this);
                try {
                    v.setClickable(false);
                } catch (Exception e) {
                }
            } else if (v.getId() == R.id.btnBack) {
                // Tapping back in tutorial mode removes the arrow that showJobResult put up.
                findViewById(R.id.ArrowBack).clearAnimation();
                findViewById(R.id.ArrowBack).setVisibility(View.GONE);
            } else {
                return;
            }

        }

        if (v.getId() == R.id.btnBack) {
            // In tutorial mode, back stays disabled until the player has done at least one job. It
            // is also disabled while a job runs.
            if (Globals.tutorialMode && GameState.player.getJobCount() == 0) {
                return;
            }

            if (jobInProgress) {
                return;
            }

            finish();

        } else if (v.getId() >= 1000) {
            if (v.getId() == R.id.txtCash) {
                moveScreen = 1;
                syncThenNavigate();
            } else if (v.getId() == R.id.EnergyBox) {
                moveScreen = 2;
                syncThenNavigate();
            } else if (v.getId() == R.id.StaminaBox) {
                moveScreen = 2;
                syncThenNavigate();
            } else if (v.getId() == R.id.HealthBox) {
                moveScreen = 3;
                syncThenNavigate();
            } else if (v.getId() == R.id.GangBox) {
                moveScreen = 4;
                syncThenNavigate();
            } else if (v.getId() == R.id.ExperienceBox) {
                moveScreen = 5;
                syncThenNavigate();
            } else if (v.getId() > 100000) {
                // weapon rows use 100000 + weapon id + job id + job cash reward as view id
                try {
                    currentJobRow = (RelativeLayout) v;

                    try {
                        // The drawable is stored in the first child's tag. If that fails,
                        // Globals.panelDrawable keeps its earlier value.
                        Globals.panelDrawable = ((Drawable) currentJobRow.getChildAt(0).getTag()).getConstantState().newDrawable();
                    } catch (Exception e) {
                    }

                    Job selectedJob = (Job) v.getTag();
                    // Example: a row with id 100510 for job id 3 with a cash reward of 500 gives
                    // 100510 - 100000 - 3 - 500 = 7, the item id.
                    selectWeaponForJob(selectedJob, v.getId() - 100000 - selectedJob.getId() - selectedJob.getCashReward());
                } catch (Exception e) {
                }
            } else {

                // Job taps are ignored while a sync runs, but lastClickedId is still updated.
                if (!syncing) {
                    handleJobClick(v);
                }
                lastClickedId = v.getId();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The layout is set before super.onCreate, so views the parent's onCreate may look up
            // already exist.
            setContentView(LayoutFactory.getInstance().getJobsLayout());


            super.onCreate(savedInstanceState);

            try {
                RelativeLayout bg_screen = (RelativeLayout) findViewById(R.id.BG_Screen_Jobs);
                bg_screen.setLayoutParams(UiUtils.getScreenLayoutParams(Jobs.this));
            } catch (Exception e) {
                // If the background view is missing, the screen is asked to finish, but the rest
                // of onCreate still runs.
                finish();
            }

            applyTypefaces();

            // In tutorial mode the header boxes get no listener, so they cannot be used to leave
            // the screen.
            if (!Globals.tutorialMode) {
                findViewById(R.id.btnBack).setOnClickListener(this);
                findViewById(R.id.txtCash).setOnClickListener(this);
                findViewById(R.id.EnergyBox).setOnClickListener(this);
                findViewById(R.id.StaminaBox).setOnClickListener(this);
                findViewById(R.id.HealthBox).setOnClickListener(this);
                findViewById(R.id.GangBox).setOnClickListener(this);
                findViewById(R.id.ExperienceBox).setOnClickListener(this);
            }

            lblCashTimer = (TextView) findViewById(R.id.txtCashTime);
            lblEnergyTimer = (TextView) findViewById(R.id.txtEnergyTime);
            lblHealthTimer = (TextView) findViewById(R.id.txtHealthTime);
            lblStaminaTimer = (TextView) findViewById(R.id.txtStaminaTime);


            // Without a loaded player, restartGame() sends the user back to StartGame.
            if (GameState.player == null) {
                restartGame();
            } else {
                Globals.jobsScreen = Jobs.this;
                scheduleOffer(12);
                // populateJobList calls this again. The null check in startRefreshThread keeps
                // that second call from starting another thread.
                startRefreshThread();
                refreshStats();
                loadJobs();
            }
        } catch (Exception ex) {
            Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Jobs: " + ex.toString());
            UiUtils.showMessageDialog(Jobs.this, getString(R.string.msg_load_jobs_failed));
        }

    }

    /**
     * Besides fonts, this sizes the stat boxes. Energy, health and stamina each get a quarter of
     * the screen width, and the gang box gets what is left, so rounding leftovers go to it.
     * Example: width 1081 gives 270 each and 1081 - 810 = 271 for gang.
     */
    private void applyTypefaces() {
        TextView tempTextview = (TextView) findViewById(R.id.txtCash);
        tempTextview.setTypeface(Fonts.boldFont);

        TextView tempObject = (TextView) findViewById(R.id.txtCashTime);
        tempObject.setTypeface(Fonts.regularFont);

        tempObject = (TextView) findViewById(R.id.labelExperience);
        tempObject.setTypeface(Fonts.regularFont);

        tempObject = (TextView) findViewById(R.id.labelLevel);
        tempObject.setTypeface(Fonts.regularFont);

        tempObject = (TextView) findViewById(R.id.txtLevel);
        tempObject.setTypeface(Fonts.boldFont);

        tempObject = (TextView) findViewById(R.id.txtCurrentEnergy);
        tempObject.setTypeface(Fonts.boldFont);

        tempObject = (TextView) findViewById(R.id.txtCurrentHealth);
        tempObject.setTypeface(Fonts.boldFont);

        tempObject = (TextView) findViewById(R.id.txtCurrentStamina);
        tempObject.setTypeface(Fonts.boldFont);

        tempObject = (TextView) findViewById(R.id.txtGangSize);
        tempObject.setTypeface(Fonts.boldFont);

        tempObject = (TextView) findViewById(R.id.txtMaxEnergy);
        tempObject.setTypeface(Fonts.boldFont);

        tempObject = (TextView) findViewById(R.id.txtMaxHealth);
        tempObject.setTypeface(Fonts.boldFont);

        tempObject = (TextView) findViewById(R.id.txtMaxStamina);
        tempObject.setTypeface(Fonts.boldFont);

        tempObject = (TextView) findViewById(R.id.txtEnergyTime);
        tempObject.setTypeface(Fonts.regularFont);

        tempObject = (TextView) findViewById(R.id.txtHealthTime);
        tempObject.setTypeface(Fonts.regularFont);

        tempObject = (TextView) findViewById(R.id.txtStaminaTime);
        tempObject.setTypeface(Fonts.regularFont);

        tempObject = (TextView) findViewById(R.id.labelGang);
        tempObject.setTypeface(Fonts.regularFont);

        tempObject = (TextView) findViewById(R.id.labelJobs);
        tempObject.setTypeface(Fonts.boldFont);

        tempObject = (TextView) findViewById(R.id.txtJobsExtraInfo);
        tempObject.setTypeface(Fonts.regularFont);



        ((ProgressBar) findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);

        ((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.boldFont);

        findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.screenWidth / 4), UiUtils.dipToPx(38, this)));

        findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.screenWidth / 4), UiUtils.dipToPx(38, this)));

        findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.screenWidth / 4), UiUtils.dipToPx(38, this)));

        findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams((ScreenSize.screenWidth - ((ScreenSize.screenWidth / 4) * 3)), UiUtils.dipToPx(38, this)));

    }

    /**
     * Fills every header field from GameState.player, including the maximum values and the
     * experience bar. It restarts the game when no player is loaded, and any other failure shows
     * the load-failure dialog.
     */
    private void refreshStats() {
        try {
            if (GameState.player == null) {
                restartGame();
            } else {
                String cash = GameUtils.formatCurrency(GameState.player.getCash());
                ((TextView) findViewById(R.id.txtCash)).setText(cash);

                ((TextView) findViewById(R.id.txtLevel)).setText("0");
                ((TextView) findViewById(R.id.txtCurrentEnergy)).setText("" + GameState.player.getEnergy());
                ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + GameState.player.getMaxEnergy());
                ((TextView) findViewById(R.id.txtCurrentHealth)).setText("" + GameState.player.getHealth());
                ((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + GameState.player.getMaxHealth());
                ((TextView) findViewById(R.id.txtCurrentStamina)).setText("" + GameState.player.getStamina());
                ((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + GameState.player.getMaxStamina());
                ((TextView) findViewById(R.id.txtGangSize)).setText("" + GameState.player.getGangSize());
                ((TextView) findViewById(R.id.txtLevel)).setText("" + GameState.player.getLevel());
                // Stored in the field so showJobResult can update the bar later without looking it
                // up again.
                progressLevel = (ProgressBar) findViewById(R.id.levelProgress);
                progressLevel.setMax(GameState.player.getExperienceCap());
                progressLevel.setProgress(GameState.player.getExperience());
                ((TextView) findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExperience() + "/" + GameState.player.getExperienceCap() + ")");
            }
        } catch (Exception ex) {
            UiUtils.showMessageDialog(Jobs.this, getString(R.string.msg_load_failure));
        }
    }

    /**
     * GameUtils.getTimerLabels returns labels in the order cash, energy, health, stamina. If it
     * throws or returns a shorter array, the exception is ignored and the labels set before the
     * failure keep their new text.
     */
    final void refreshTimeLabels() {
        try {
            String[] timerLabel = GameUtils.getTimerLabels();
            lblCashTimer.setText(timerLabel[0]);
            lblEnergyTimer.setText(timerLabel[1]);
            lblHealthTimer.setText(timerLabel[2]);
            lblStaminaTimer.setText(timerLabel[3]);
        } catch (Exception ex) {
        }

    }

    /**
     * Jobs already in GameState.jobs are shown at once. A null or empty list starts the loading
     * dialog and LoadJobsThread.
     */
    private void loadJobs() {
        if (GameState.jobs == null || (GameState.jobs != null && GameState.jobs.size() == 0)) {
            showLoadingDialog();
        } else {
            jobsStatus = "success";
            populateJobList();
        }
    }

    private void showLoadingDialog() {
        // The dialog is stored in progress before the thread starts, so populateJobList can
        // dismiss it when loading ends.
        progress = new ProgressDialog(Jobs.this);
        progress.setMessage(getString(R.string.msg_load_jobs) + "...");
        progress.setIndeterminate(true);
        progress.show();

        new LoadJobsThread(Jobs.this).start();

    }

    /**
     * Blocks on a server request that sends the player's gang id, so it must not run on the UI
     * thread. If the request fails or returns an empty string, jobsStatus keeps its value, which
     * is "" on first load, and populateJobList then reports the load as failed.
     */
    final void fetchJobsFromServer() {
        String result = "";

        try {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("gangId", String.valueOf(GameState.player.getGangId()));
            result = ServerApi.request("getJobs.aspx", data);
        } catch (ServerException ex) {
        }

        if (!result.equals("")) {
            try {
                jobsStatus = ResponseParser.parseStatus(result);
                jobsStatus.equals("success");
            } catch (ServerException ex) {
            }
        }
    }

    /**
     * Dismisses the loading dialog and refreshes the header. Then it adds one JobRowView per job
     * with 4-pixel top and bottom margins. A missing resource restarts the game, and any status
     * other than "success" shows an error dialog with JobsErrorListener.
     */
    final void populateJobList() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception ex) {
        }

        refreshHeader();

        if (jobsStatus.equals("success")) {
            try {
                for (int i = 0; i < GameState.jobs.size(); i++) {
                    // Rows are appended to Jobs_List without clearing it first, so each call adds
                    // a full set of rows.
                    jobAdapter = new JobRowView(Jobs.this, GameState.jobs.get(i));

                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowParams.setMargins(0, 4, 0, 4);

                    LinearLayout tempLayout = (LinearLayout) findViewById(R.id.Jobs_List);
                    tempLayout.addView(jobAdapter, rowParams);
                }

                startRefreshThread();

            } catch (Resources.NotFoundException ex) {
                restartGame();
            }
        } else {
            new AlertDialog.Builder(Jobs.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_load_jobs_failed))
                    .setPositiveButton(getString(R.string.txt_ok), new JobsErrorListener(this))
                    .show();
        }
    }

    /**
     * Starts StartGame and closes this screen. It also closes the dashboard when
     * Globals.dashBoardScreen is set, and the catch covers the case where it is not.
     */
    private void restartGame() {

        Intent intent = new Intent(Jobs.this, StartGame.class);

        startActivity(intent);
        finish();
        try {
            Globals.dashBoardScreen.finish();
        } catch (Exception e) {
        }
    }

    /**
     * Updates only cash and the three current values. The maximums, level and experience are left
     * as they are.
     */
    private void refreshHeader() {
        String cash = GameUtils.formatCurrency(GameState.player.getCash());
        ((TextView) findViewById(R.id.txtCash)).setText(cash);

        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText("" + GameState.player.getEnergy());
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText("" + GameState.player.getHealth());
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText("" + GameState.player.getStamina());
    }

    /**
     * GameUtils.getStatValues returns energy, health and stamina in that order. Any failure leaves
     * the labels unchanged.
     */
    final void refreshVitals() {
        try {
            int[] stats = GameUtils.getStatValues();
            ((TextView) findViewById(R.id.txtCurrentEnergy)).setText("" + stats[0]);
            ((TextView) findViewById(R.id.txtCurrentHealth)).setText("" + stats[1]);
            ((TextView) findViewById(R.id.txtCurrentStamina)).setText("" + stats[2]);

        } catch (Exception ex) {
        }
    }

    /**
     * Blocks for 750 ms, so it must run off the UI thread. Example: nextInt(100) gives 0 to 99, so
     * a reward chance of 25 drops the item on rolls 0 to 25, 26 of the 100 values.
     */
    final void runJob(Job job) {
        Random rand = new Random();
        int chance = rand.nextInt(100);

        if (job.getReward() != null) {
            if (chance <= job.getReward().getChance()) {
                flagWeapon = true;
                weaponName = job.getReward().getWeaponName();
            }
        }

        try {
            Thread.sleep(750);
        } catch (InterruptedException e) {
        }

        // Globals.jobsSinceAd counts jobs done. Once it reaches GameUtils.getLevelCap for the player's
        // level, handleJobClick shows AddsDialog instead of running the job.
        Globals.jobsSinceAd++;

        applyJobRewards(job, flagWeapon);
    }

    /**
     * The flag is raised before the thread starts, so a quick second tap already finds a job in
     * progress.
     */
    private void startJobAsync(Job selectedJob) {
        jobInProgress = true;
        new ExecuteJobThread(this, selectedJob).start();
    }

    /**
     * For consumable types, count is the amount the job needs and maxCount is the amount the job
     * list shows as held. Example: needing 2 while holding 5 lowers the player's owned count by 2
     * and the sync record by 2, and sets every job entry for that item to maxCount 3.
     */
    private void consumeJobItems(Job selectedJob) {
        List<Item2> jobItems = selectedJob.getWeapons();
        consumables = new ArrayList<Item2>();
        Item2 tempItem = null;

        for (int j = 0; j < jobItems.size(); j++) {
            tempItem = jobItems.get(j);
            // item types 10 and 11 are used up by the job
            if ((tempItem.getType() == 10) || (tempItem.getType() == 11)) {
                int qty = tempItem.getCount();
                int remaining = tempItem.getMaxCount() - qty;
                boolean updated = false;

                Log.i("consume", "" + qty);
                List<ItemRecord> countList = GameState.syncData.getItems();
                List<Item2> stockList = GameState.player.getWeapons();
                if (stockList != null && stockList.size() != 0) {
                    for (int k = 0; k < stockList.size(); k++) {
                        // Only the first matching entry with an owned count of zero or more is
                        // changed. setUsed records the amount taken.
                        if ((stockList.get(k).getId() == tempItem.getId()) && (stockList.get(k).getOwnedCount() >= 0)) {
                            stockList.get(k).setUsed(qty);
                            stockList.get(k).changeOwnedCount(-qty);
                            break;
                        }
                    }

                }

                for (int i = 0; i < countList.size(); i++) {
                    if (countList.get(i).getItemId() == tempItem.getId()) {
                        countList.get(i).setQuantity(countList.get(i).getQuantity() - qty);
                        updated = true;
                        break;
                    }
                }

                // With no sync record for the item yet, a new one is added whose count is minus
                // the amount used.
                if (!updated) {
                    ItemRecord tempRecord = new ItemRecord();
                    tempRecord.setCount(-qty);
                    tempRecord.setItemId(tempItem.getId());
                    GameState.syncData.addItem(tempRecord);
                }

                if (!(GameState.jobs == null) && !(GameState.jobs.size() == 0)) {
                    for (int i = 0; i < GameState.jobs.size(); i++) {
                        for (int k = 0; k < GameState.jobs.get(i).getWeapons().size(); k++) {
                            if (GameState.jobs.get(i).getWeapons().get(k).getId() == tempItem.getId()
                                    && (!(GameState.jobs.get(i).getWeapons().get(k).getMaxCount() < 0))) {
                                GameState.jobs.get(i).getWeapons().get(k).setMaxCount(remaining);
                            }

                            // This check covers every item of every job, not only the one used up,
                            // so any job left short of an item is marked not completed.
                            if (GameState.jobs.get(i).getWeapons().get(k).getCount() > GameState.jobs.get(i).getWeapons().get(k).getMaxCount()) {
                                GameState.jobs.get(i).setCompleted(false);
                                Log.i("job name", GameState.jobs.get(i).getName());
                            }
                        }
                    }
                }

            }

            // Runs once for each item the job lists, consumable or not.
            GameUtils.clampStatsNonNegative();
        }

    }

    /**
     * Dismisses the dialog and updates the header, then reports the job just run. A completed job
     * refreshes the item badges, the level display and any reward drop. A failed one shows a
     * dialog, and a level-up afterwards opens UpgradeSP.
     */
    final void showJobResult() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception ex) {
        }

        refreshHeader();

        if (jobCompleted) {
            try {

                if (Globals.tutorialMode) {

                    Animation ash = AnimationUtils.loadAnimation(this, R.anim.shake_right_left);
                    // The tutorial arrow shakes in a 10-second cycle that repeats until onClick
                    // clears it when back is tapped.
                    ash.setDuration(10000);
                    ash.setRepeatCount(Animation.INFINITE);
                    ImageView aim = (ImageView) findViewById(R.id.ArrowBack);
                    aim.setVisibility(View.VISIBLE);
                    aim.setAlpha(Globals.arrowAlpha);
                    aim.startAnimation(ash);
                    findViewById(R.id.ArrowDoJob).clearAnimation();
                    findViewById(R.id.ArrowDoJob).setVisibility(View.GONE);
                    View view = findViewById(lastClickedId);
                    view.clearAnimation();
                    Animation id = AnimationUtils.loadAnimation(this, R.anim.tutorial_scapupdown);
                    findViewById(R.id.btnBack).startAnimation(id);

                }
                Item2 tempItem = null;
                Job selectedJob = null;
                // Each job item still short, with needed count above held, gets a red badge. The
                // row is found by the same id sum onClick uses, computed in long arithmetic and
                // then cast to int.
                for (int i = 0; i < GameState.jobs.size(); i++) {
                    selectedJob = GameState.jobs.get(i);

                    for (int j = 0; j < selectedJob.getWeapons().size(); j++) {
                        tempItem = selectedJob.getWeapons().get(j);

                        if (tempItem.getCount() > tempItem.getMaxCount()) {
                            RelativeLayout jobRow = (RelativeLayout) findViewById((int) (100000L + tempItem.getId() + selectedJob.getId() + selectedJob.getCashReward()));
                            TextView buyCount = (TextView) jobRow.getChildAt(1);
                            buyCount.setBackgroundResource(R.drawable.weapon_count_red_bg);
                            buyCount.refreshDrawableState();
                        }
                    }
                }

                TextView tempView = (TextView) findViewById(R.id.txtLevel);
                tempView.setText("" + GameState.player.getLevel());
                progressLevel.setMax(GameState.player.getExperienceCap());
                progressLevel.setProgress(GameState.player.getExperience());
                ((TextView) findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExperience() + "/" + GameState.player.getExperienceCap() + ")");

                // A reward drop marks the matching item in every job with state 1. A job becomes
                // completed and its badge returns to normal only when that item is no longer
                // short.
                if (!weaponName.equals("")) {

                    try {
                        for (int i = 0; i < GameState.jobs.size(); i++) {
                            Job job = GameState.jobs.get(i);
                            for (int j = 0; j < job.getWeapons().size(); j++) {
                                tempItem = job.getWeapons().get(j);

                                if (gainedWeapon != null) {
                                    if (tempItem.getId() == gainedWeapon.getId()) {
                                        tempItem.setState(1);
                                        if (!(tempItem.getCount() > tempItem.getMaxCount())) {
                                            job.setCompleted(true);

                                            RelativeLayout jobRow1 = (RelativeLayout) findViewById((int) (100000L + tempItem.getId() + job.getId() + job.getCashReward()));
                                            TextView buyCount1 = (TextView) jobRow1.getChildAt(1);
                                            buyCount1.setBackgroundResource(R.drawable.weapon_count_bg);
                                        }
                                    }
                                }
                            }

                        }

                        gainedWeapon = null;
                    } catch (Exception ex) {
                    }

                    // The dialog cannot be cancelled. On this branch jobInProgress is not cleared
                    // here, so it stays true while the dialog is open.
                    new AlertDialog.Builder(Jobs.this)
                            .setTitle(getString(R.string.dialog_title))
                            .setCancelable(false)
                            .setMessage(getString(R.string.msg_weapon_gained, weaponName))
                            .setPositiveButton(getString(R.string.txt_ok), new WeaponGainedListener(this))
                            .show();
                    weaponName = "";
                    flagWeapon = false;
                } else {
                    jobInProgress = false;

                }

            } catch (Exception ex) {

            } finally {
                // The reset runs even if a view update above throws, so the next result does not
                // reuse a stale success flag.
                jobCompleted = false;
            }
        } else {
            String errorMessage = "";
            if (errorMessage.equals("")) {
                errorMessage = getString(R.string.msg_job_failed);
            }

            // The failure dialog cannot be cancelled, and its button goes to JobFailedListener.
            new AlertDialog.Builder(Jobs.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setCancelable(false)
                    .setMessage(errorMessage)
                    .setPositiveButton(getString(R.string.txt_ok), new JobFailedListener(this))
                    .show();
        }

        // After a level-up, UpgradeSP opens with loadFromServer set and request code 2015, and
        // this screen then finishes.
        if (flagLevelup) {
            flagLevelup = false;
            Intent intent = new Intent(Jobs.this, UpgradeSP.class);
            intent.putExtra("loadFromServer", true);

            startActivityForResult(intent, 2015);
            finish();

        }
        statusMessage = "";
    }

    /**
     * Writes the job's effects twice: into GameState.syncData for the next sync and into
     * GameState.player for the display. Cash, experience earned and energy left are added as
     * changes, while job count and energy are stored as absolute values. Example: experience 90,
     * cap 100 and reward 15 give 105 >= 100, so a level-up is flagged.
     */
    private void applyJobRewards(Job selectedJob, boolean weaponFlag) {
        // lifetimeCash is raised by the experience reward below, so it serves as a running
        // experience total. totalExp is that total after this job.
        long totalExp = GameState.player.getLifetimeCash() + selectedJob.getExperienceReward();

        if (GameState.player.getExperience() + selectedJob.getExperienceReward() >= GameState.player.getExperienceCap()) {
            flagLevelup = true;
        }

        // Marking the data dirty is what lets a later sync see that there is something to send.
        GameState.syncData.setDirty(true);

        GameState.syncData.setCash(GameState.syncData.getCash() + selectedJob.getCashReward());
        GameState.syncData.setCashEarned(GameState.syncData.getCashEarned() + selectedJob.getCashReward());

        GameState.syncData.setExperienceEarned(GameState.syncData.getExperienceEarned() + selectedJob.getExperienceReward());
        GameState.syncData.setJobCount(GameState.player.getJobCount() + 1);
        GameState.syncData.setEnergy(GameState.player.getEnergy() - selectedJob.getEnergyCost());
        GameState.syncData.setEnergyLeft(GameState.syncData.getEnergyLeft() - selectedJob.getEnergyCost());

        GameState.syncData.setAvailableIncome(GameState.player.getAvailableIncome());
        GameState.syncData.setIncome(GameState.player.getIncome());
        GameState.syncData.setStamina(GameState.player.getStamina());
        GameState.syncData.setHealth(GameState.player.getHealth());

        // Items are used up after the rewards are recorded and before the per-job stats are
        // updated.
        consumeJobItems(selectedJob);

        updateJobStats(selectedJob);

        Globals.statsUpdated = true;

        if (flagLevelup) {
            // On a level-up the prize grows by UiUtils.retryCount, and the bonus count grows by
            // one when the new level is even. Example: level 5 becoming 6 adds one bonus.
            GameState.syncData.setPrize(GameState.syncData.getPrize() + UiUtils.retryCount);
            if ((GameState.player.getLevel() + 1) % 2 == 0) {
                GameState.syncData.setBonusCount(GameState.syncData.getBonusCount() + 1);
            }
        }

        if (weaponFlag) {
            // The dropped item is recorded as one unit of the reward's item id.
            ItemRecord reward = new ItemRecord();
            reward.setItemId(selectedJob.getReward().getItemId());
            reward.setAmount(1);
            GameState.syncData.addItem(reward);
        }

        GameState.player.setCash(GameState.player.getCash() + selectedJob.getCashReward());
        GameState.player.setLifetimeCash(GameState.player.getLifetimeCash() + selectedJob.getExperienceReward());
        GameState.player.setExperience(GameState.player.getExperience() + selectedJob.getExperienceReward());
        GameState.player.setJobCount(GameState.player.getJobCount() + 1);
        GameState.player.setEnergy(GameState.player.getEnergy() - selectedJob.getEnergyCost());

        if (weaponFlag) {
            // The restored item is kept so showJobResult can find it in the job lists.
            gainedWeapon = GameUtils.restoreSave(selectedJob.getReward());
        }
        jobCompleted = true;
        flagOK = true;

        if (flagLevelup) {
            // Both values are worked out before the level goes up. Example: totalCost(5)=1000,
            // totalCost(6)=1500 and totalExp=1020 give a cap of 500 and a carried 20 experience,
            // and the level becomes 6.
            int newExperienceCap = (int) (GameUtils.totalCost(GameState.player.getLevel() + 1) - GameUtils.totalCost(GameState.player.getLevel()));

            int carriedExperience = (int) (totalExp - GameUtils.totalCost(GameState.player.getLevel()));

            GameState.player.setLevel(GameState.player.getLevel() + 1);
            GameState.player.setExperience(carriedExperience);
            GameState.player.setExperienceCap(newExperienceCap);
        }
    }

    private void updateJobStats(Job selectedJob) {
        int stockId = 0;
        boolean updated = false;
        // The first record with the job's id is updated; if there is none, a new one is added. The
        // totals on jobStats grow on every job either way.
        JobStats jobStats = GameState.syncData.getJobStats();
        List<JobRecord> statsList = jobStats.getJobRecords();

        if (statsList != null) {
            for (int i = 0; i < statsList.size(); i++) {
                if (selectedJob.getId() == statsList.get(i).getId()) {
                    stockId = i;
                    updated = true;
                    break;
                }
            }
        } else {
            // When the stats object has no record list, a new JobStats replaces it in syncData,
            // and the new record goes into that object's list.
            jobStats = new JobStats();
            GameState.syncData.setJobStats(jobStats);
            statsList = jobStats.getJobRecords();
        }

        if (updated) {
            // Example: an existing record with count 4 becomes 5, and the job's cash, energy cost
            // and experience are added to its totals.
            statsList.get(stockId).setCount(statsList.get(stockId).getCount() + 1);
            statsList.get(stockId).setCash(statsList.get(stockId).getCash()
                    + selectedJob.getCashReward());
            statsList.get(stockId).setEnergy(statsList.get(stockId).getEnergy()
                    + selectedJob.getEnergyCost());
            statsList.get(stockId).setExperience(statsList.get(stockId).getExperience()
                    + selectedJob.getExperienceReward());
        } else {
            JobRecord tempJob = new JobRecord();
            tempJob.setId(selectedJob.getId());
            tempJob.setCount(1);
            tempJob.setCash(selectedJob.getCashReward());
            tempJob.setEnergy(selectedJob.getEnergyCost());
            tempJob.setExperience(selectedJob.getExperienceReward());
            statsList.add(tempJob);
        }

        jobStats.setCash(jobStats.getCash() + selectedJob.getCashReward());
        jobStats.setCount(jobStats.getCount() + 1);
        jobStats.setEnergy(jobStats.getEnergy() + selectedJob.getEnergyCost());
        jobStats.setExperience(jobStats.getExperience() + selectedJob.getExperienceReward());

    }

    /**
     * An id of -1 adds no categoryId extra. Otherwise GodfatherNew gets the category to open.
     */
    private void openGodfather(int id) {
        Intent intent = new Intent(Jobs.this, GodfatherNew.class);
        if (id != -1) {
            intent.putExtra("categoryId", id);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Synchronized on the activity so two sync threads cannot send at once. Current energy,
     * stamina, income and health are copied as absolute values before sending. A failed send keeps
     * the same syncData so a later sync can send it again.
     */
    final synchronized void syncStats() {
        if (GameState.syncData.isSyncNeeded()) {

            syncing = true;

            GameState.syncData.setEnergy(GameState.player.getEnergy());
            GameState.syncData.setStamina(GameState.player.getStamina());
            GameState.syncData.setIncome(GameState.player.getIncome());
            GameState.syncData.setAvailableIncome(GameState.player.getAvailableIncome());
            GameState.syncData.setHealth(GameState.player.getHealth());

            if (ApiClient.sendRequest("sw_syncRequest.aspx", Globals.appName)) {
                statusMessage = "success";
                syncSucceeded = true;
                Log.d("Status", statusMessage);
                // After a successful send, a new empty SyncData replaces the one just sent, so the
                // same changes are not sent twice.
                GameState.syncData = new SyncData();
            }

            // When a restart is required, the data is reset and saved, the dashboard closes and
            // StartGame opens. syncing is not cleared on this branch.
            if (GameState.restartRequired) {

                GameState.syncData = new SyncData();
                SaveManager.save(this, GameState.syncData);

                try {
                    Globals.dashBoardScreen.finish();
                } catch (Exception e) {
                }
                Globals.dashBoardScreen = null;
                Intent intent = new Intent(getApplicationContext(), StartGame.class);
                startActivity(intent);
                finish();

            } else {
                syncing = false;

            }

        }
    }

    /**
     * Dismisses the progress dialog, then reports the offer result. Any status other than
     * "success" is shown as the message, and an empty status is replaced by the generic failure
     * text. Success resets the energy countdown and clears GameState.energyOfferActive.
     */
    final void showGodfatherOfferResult() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception e) {
        }

        if (!godfatherOfferStatus.equals("success")) {
            if (godfatherOfferStatus.equals("")) {
                godfatherOfferStatus = getString(R.string.msg_avail_gf_offer_fail);
            }

            new AlertDialog.Builder(Jobs.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(godfatherOfferStatus)
                    .setPositiveButton(getString(R.string.txt_ok), null)
                    .show();
        } else {
            ((TextView) findViewById(R.id.txtCurrentEnergy)).setText("" + GameState.player.getEnergy());
            GameEvents.energyCountdown.setRemaining(0);
            GameState.energyOfferActive = false;

            String successMessage = getString(R.string.msg_avail_gf_offer_energy_success_in_jobs);

            new AlertDialog.Builder(Jobs.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(successMessage)
                    .setPositiveButton(getString(R.string.txt_ok), null)
                    .show();

        }
    }

    @Override
    public void onDestroy() {
        // Clearing the global reference first stops other code from reaching this screen while it
        // is torn down.
        Globals.jobsScreen = null;
        UiUtils.recycleViewTree(findViewById(R.id.Root_Jobs));
        System.gc();

        // Only the last job row keeps a reference, so only its resources are released here.
        if (jobAdapter != null) {
            jobAdapter.releaseResources();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Returning true consumes the back key, so the screen stays open while a job runs.
            if (jobInProgress) {
                return true;
            }

            try {
                // In tutorial mode the back key opens ExitDialog with argument 1 instead of
                // leaving.
                if (Globals.tutorialMode) {
                    new ExitDialog(this, 1).show();
                    return true;

                } else
                    timer.cancel();

            } catch (Exception e) {
            }
            timer = null;

            // The flags are set before finish, and super.onKeyDown still gets the event
            // afterwards.
            wasStopped = true;
            exitRequested = true;

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The refresh thread is stopped here. startRefreshThread() starts a new one on resume.
        stopRefreshThread();
        wasPaused = true;
        super.onPause();
    }

    @Override
    protected void onStart() {
        try {
            // Registers this activity with placement as both listener and context. Any failure is
            // ignored, and onStart goes on.
            placement.a((c_2) this);
            placement.a((Context) this);
        } catch (Exception e) {

        }

        super.onStart();
    }

    @Override
    public void onRestart() {
        // Restarting after onStop or the back key refreshes the header from GameState.player.
        if (wasStopped) {
            refreshStats();
            wasStopped = false;
        }

        super.onRestart();
    }

    @Override
    public void onResume() {
        // After a pause, a non-empty package name from UiUtils.findLauncherPackage sends the user
        // to ReportErr, and this screen closes. Otherwise the refresh thread restarts and the
        // stats are reloaded.
        if (wasPaused) {
            final String launcherPackage = UiUtils.findLauncherPackage(this);
            if (launcherPackage != null && !launcherPackage.equals("")) {
                openReportError(launcherPackage);
                wasStopped = false;
            } else {
                startRefreshThread();
                refreshStats();
            }

            wasPaused = false;
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        wasStopped = true;
        super.onStop();
    }

    /**
     * Opens Properties and closes this screen. Any exception is ignored.
     */
    private void openProperties() {
        try {
            Intent intent = new Intent(Jobs.this, Properties.class);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Passes the package name to ReportErr under "packageName" and closes this screen.
     */
    private void openReportError(String packageName) {

        Intent intent = new Intent(Jobs.this, ReportErr.class);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
        finish();
    }

    @Override
    public void handleOfferResult(int requestCode, int resultCode, Intent data) {

        // Request 1810 comes from the ItemDialog opened in showItemDialog. Action 0 means no
        // purchase, and action 1 buys the chosen count.
        if (requestCode == 1810 && data != null) {
            try {
                // ItemDialog.dialogOpen is cleared before any check, so even a cancelled or
                // mismatched result lets the dialog open again.
                ItemDialog.dialogOpen = false;

                if (resultCode == android.app.Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    int mode = extras.getInt("action");
                    if (mode == 0) {
                        return;
                    }
                    int count = extras.getInt("count");
                    long id = extras.getLong("itemId");

                    // The returned item must be the item this screen asked about. Otherwise the
                    // result is dropped.
                    if (selectedWeapon.getId() != id) {
                        return;
                    }

                    if (mode == 1) {
                        tryBuyWeapon(selectedWeapon, count);
                    }
                }
            } catch (Exception ex) {
            }
        }

        // Request 1902 comes from RefillDialog. Its "action" extra names the button pressed, and
        // each action picks a route.
        if (requestCode == 1902 && resultCode == android.app.Activity.RESULT_OK) {

            try {
                // Cleared only on RESULT_OK, so after a cancelled RefillDialog, performJob opens
                // no new one.
                energyDialogShown = false;

                Bundle extras = data.getExtras();
                String attrib = extras.getString("status");
                String mode = extras.getString("action");

                if (mode.equalsIgnoreCase("btnRefillGodfather") || mode.equalsIgnoreCase("btnGOTOGF")) {
                    moveScreen = 2;
                    syncThenNavigate();
                } else if (mode.equalsIgnoreCase("btnGOTOSOCIAL")) {
                    moveScreen = 4;
                    syncThenNavigate();
                } else if (mode.equalsIgnoreCase("btnRefillOnlineWar") || mode.equalsIgnoreCase("btnRefillBusiness")
                        || mode.equalsIgnoreCase("btnRefillRP")) {
                    // nothing to do for these refill sources
                } else if (mode.equalsIgnoreCase("btnRefillProperties")) {
                    openProperties();
                } else if (attrib.equalsIgnoreCase(StatKeys.playKey) && mode.equalsIgnoreCase("btnRefillPack")) {
                    // Uses stock of the item keyed "15" in GameState.items. Target 100 then only
                    // syncs and dismisses, because navigateAfterSync has no case for it.
                    GameUtils.useStockForStatOne(GameState.items.get("15"));
                    moveScreen = 100;
                    syncThenNavigate();
                }
            } catch (Exception ex) {
            }
        }

        // The parent gets every result, handled here or not.
        super.handleOfferResult(requestCode, resultCode, data);
    }

    /**
     * Left empty, so this callback does nothing on this screen.
     */
    @Override
    public void a(Placement placement, com.playhaven.android.g request) {

    }

    /**
     * Left empty, so this callback does nothing on this screen.
     */
    @Override
    public void a(Placement placement, com.playhaven.android.view.q type, Bundle result) {

    }

    @Override
    public void a(Placement placement) {
        // Outside tutorial mode the callback posts runnableUpsight to tempHandler instead of
        // running it inline.
        try {
            if (!Globals.tutorialMode) {
                tempHandler.post(runnableUpsight);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Created with the activity, so it posts to the main thread.
     */
    Handler tempHandler = new Handler();
    final Runnable runnableUpsight = new UpsightNotifyTask(this);

    public void startRefreshThread() {
        // At most one refresh thread is referenced at a time. stopRefreshThread interrupts it and
        // clears the reference.
        if (refreshThread == null) {
            refreshThread = new Thread(new RefreshThread(Jobs.this));
            refreshThread.start();
        }
    }

    public void stopRefreshThread() {
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    /**
     * Works out the total cost and the income after the purchase, then checks cash first and
     * available income second. Example: available income 1000, income 800, item income 50 and
     * quantity 5 give 800 + 250 = 1050, and 1000 - 1050 < 0, so the income RefillDialog opens. If
     * both checks pass, the purchase continues on BuyWeaponThread.
     */
    private void tryBuyWeapon(Item2 selectedWeapon, int qty) {
        purchasePending = true;
        boolean buyWeapon = true;
        String upkeep = "";
        String errorMessage = "";
        double cash = selectedWeapon.getCost() * qty;
        double availableCash = GameState.player.getIncome();
        double income = availableCash + (selectedWeapon.getIncome() * qty);
        if (GameState.player.getCash() < cash) {
            errorMessage = getString(R.string.msg_insufficient_cash_weapons_goto_godfather);
        } else if ((GameState.player.getAvailableIncome() - income) < 0) {

            errorMessage = getString(R.string.msg_insufficient_income, GameUtils.formatCurrency(selectedWeapon.getIncome() * qty));
            upkeep = errorMessage;
        }

        // Any failure clears purchasePending and opens RefillDialog (request 1902). A cash
        // shortfall uses the budget key, and an income shortfall uses the income key.
        if (!errorMessage.equals("")) {
            buyWeapon = false;
            purchasePending = false;

            if (errorMessage.equalsIgnoreCase(getString(R.string.msg_insufficient_cash_weapons_goto_godfather))) {
                new RefillDialog(this, 1902, StatKeys.budgetKey).show();
                buyWeapon = false;
            } else if (errorMessage.equalsIgnoreCase(upkeep)) {
                new RefillDialog(this, 1902, StatKeys.incomeKey).show();
                buyWeapon = false;
            } else {
                new AlertDialog.Builder(Jobs.this)
                        .setTitle(getString(R.string.dialog_title))
                        .setMessage(errorMessage)
                        .setPositiveButton(getString(R.string.txt_ok), null)
                        .show();
            }

        }

        if (buyWeapon) {
            buyWeaponAsync(selectedWeapon, qty);
        }
    }

    /**
     * Keeps the item in clickedWeapon and starts BuyWeaponThread with the item and the quantity.
     */
    private void buyWeaponAsync(Item2 selectedWeapon, int qty) {
        clickedWeapon = selectedWeapon;
        int thisCount = qty;
        BuyWeaponThread downloadThread = new BuyWeaponThread(this, selectedWeapon, thisCount);
        downloadThread.start();

    }

    /**
     * Records the purchase in syncData and on the player. Every existing sync record for the item
     * has its amount set to qty, not added to it. When there is none, a new record is added.
     */
    final void purchaseWeapon(Item2 selectedWeapon, int qty) {
        GameState.syncData.setDirty(true);
        boolean updated = false;
        List<ItemRecord> stock = GameState.syncData.getItems();
        if (stock != null) {
            for (int i = 0; i < stock.size(); i++) {
                if (stock.get(i).getItemId() == selectedWeapon.getId()) {
                    updated = true;
                    stock.get(i).setAmount(qty);

                }
            }
        }

        if (!updated) {
            ItemRecord weMan = new ItemRecord();
            weMan.setItemId(selectedWeapon.getId());
            weMan.setAmount(qty);
            GameState.syncData.addItem(weMan);
        }

        // Cash is taken from both the cash and funds totals in syncData. Income is stored as an
        // absolute value: current income plus the item's income times qty.
        double cash = selectedWeapon.getCost() * qty;
        double income = GameState.player.getIncome();
        income = GameState.player.getIncome() + selectedWeapon.getIncome() * qty;

        GameState.syncData.setCash(GameState.syncData.getCash() - cash);
        GameState.syncData.setFunds(GameState.syncData.getFunds() - cash);
        GameState.syncData.setIncome(income);
        GameState.syncData.setAvailableIncome(GameState.player.getAvailableIncome());
        GameState.syncData.setEnergy(GameState.player.getEnergy());

        GameState.syncData.setStamina(GameState.player.getStamina());

        GameState.syncData.setHealth(GameState.player.getHealth());

        GameState.player.setCash(GameState.player.getCash() - cash);
        buyStatus = "success";
        GameState.player.setIncome(income);

        // The job lists and owned counts are updated only after the player's cash and income have
        // changed.
        updateWeaponCount(selectedWeapon, qty);
        purchasePending = false;
    }

    /**
     * Raises the held amount of the bought item in the player's list and in every job list, then
     * marks as completed each job with no item still short.
     */
    private void updateWeaponCount(Item2 selectedWeapon, int qty) {
        List<Item2> stock = GameState.player.getWeapons();

        if (stock != null && !(stock.size() == 0)) {
            for (int j = 0; j < stock.size(); j++) {
                if (stock.get(j).getId() == selectedWeapon.getId()) {
                    // The owned count grows by qty in the player's list and through
                    // GameUtils.updateItemCount.
                    stock.get(j).changeOwnedCount(qty);
                    break;
                }
            }
        }
        // Every job that lists the item holds the bought amount more; a job whose items are now
        // all held can be done (hasRequiredWeapons reads its completed flag).
        for (int i = 0; i < GameState.jobs.size(); i++) {
            boolean held = true;
            for (int j = 0; j < GameState.jobs.get(i).getWeapons().size(); j++) {
                Item2 jobItem = GameState.jobs.get(i).getWeapons().get(j);
                if (jobItem.getId() == selectedWeapon.getId()) {
                    jobItem.setMaxCount(jobItem.getMaxCount() + qty);
                }
                // held ends true only if no item of the job, bought or not, needs more than is
                // held.
                held = held && jobItem.getCount() <= jobItem.getMaxCount();
            }
            if (held) {
                GameState.jobs.get(i).setCompleted(true);
            }
        }
        // The same change is also passed to GameUtils.updateItemCount. Stats are then clamped to
        // zero or more.
        GameUtils.updateItemCount(selectedWeapon.getId(), qty);
        GameUtils.clampStatsNonNegative();
    }

    /**
     * Refreshes the header. After a successful purchase it resets the badge of each job entry for
     * the item that is no longer short and shows the new cash. Otherwise it shows a retry message.
     */
    void refreshWeaponStatus(Item2 selectedWeapon) {
        refreshHeader();
        if (buyStatus.equals("success")) {
            for (int i = 0; i < GameState.jobs.size(); i++) {
                Job job = GameState.jobs.get(i);
                for (int j = 0; j < job.getWeapons().size(); j++) {
                    Item2 tempItem = job.getWeapons().get(j);
                    if (tempItem.getId() == selectedWeapon.getId()) {
                        // Badges go back to normal where the item's needed amount is at most
                        // the amount on hand.
                        if (tempItem.getCount() <= tempItem.getMaxCount()) {
                            RelativeLayout jobRow = (RelativeLayout) findViewById((int) (100000L + tempItem.getId() + job.getId() + job.getCashReward()));
                            TextView buyCount = (TextView) jobRow.getChildAt(1);
                            buyCount.setBackgroundResource(R.drawable.weapon_count_bg);
                            buyCount.refreshDrawableState();

                        }
                    }
                }

            }

            String cash = GameUtils.formatCurrency(GameState.player.getCash());
            ((TextView) findViewById(R.id.txtCash)).setText(cash);

        } else {
            new AlertDialog.Builder(Jobs.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage("Unable to Buy item. Please try again!")
                    .setPositiveButton("OK", null)
                    .show();
        }

    }

    /**
     * A job already marked completed passes at once. With no owned items, the job's completed flag
     * decides. Otherwise each needed item is matched against the player's stock, and the job
     * passes only when every needed item matched with enough owned. Example: needing A(2) and B(1)
     * while owning A 3 and B 0 counts 1 of 2, so it fails. An empty item list counts 0 of 0 and
     * passes.
     */
    private boolean hasRequiredWeapons(Job selectedJob) {

        List<Item2> jobWeapons = selectedJob.getWeapons();
        List<Item2> stock = GameState.player.getWeapons();
        boolean status = false;
        int flagWeapon = 0;

        if (selectedJob.isCompleted()) {
            status = selectedJob.isCompleted();
        } else if (stock == null || (stock != null && stock.size() == 0)) {
            status = selectedJob.isCompleted();
        } else if (stock != null && stock.size() != 0) {
            if (jobWeapons == null || (jobWeapons != null && jobWeapons.size() == 0)) {
            } else {
                for (int i = 0; i < jobWeapons.size(); i++) {
                    Item2 tempItem = jobWeapons.get(i);

                    for (int j = 0; j < stock.size(); j++) {
                        if (tempItem.getId() == stock.get(j).getId() && tempItem.getCount() <= stock.get(j).getOwnedCount()) {
                            flagWeapon++;
                            continue;
                        } else if (tempItem.getId() == stock.get(j).getId() && stock.get(j).getOwnedCount() < tempItem.getCount()) {
                            // Holds the item id, which selectWeaponForJob matches against the
                            // job's items.
                            int weapCount = (int) tempItem.getId();
                            // Loads the item icon into Globals.panelDrawable before the selection
                            // dialog, toast and item flow start.
                            Globals.panelDrawable = DrawableLoader.load(tempItem.getIconUrl());

                            Toast.makeText(Jobs.this, getString(R.string.msg_insufficient_weapon), Toast.LENGTH_SHORT).show();
                            selectWeaponForJob(selectedJob, weapCount);
                            break;
                        }
                    }

                    // stop at the first required weapon while none is owned in sufficient count
                    if (flagWeapon == 0) {
                        break;
                    }
                }
            }

            if (flagWeapon == jobWeapons.size()) {
                status = true;
            }

        }

        return status;
    }

    /**
     * Finds the tapped job by view id minus 1000. If no job matches, an empty Job is used.
     * Example: with a limit of 5 from GameUtils.getLevelCap, a jobsSinceAd of 5 opens AddsDialog,
     * resets the counter and does not run the job.
     */
    private void handleJobClick(View v) {

        if (!jobInProgress) {
            Job selectedJob = new Job();
            // job buttons use 1000 + job id as view id
            int jobId = v.getId() - 1000;

            for (int i = 0; i < GameState.jobs.size(); i++) {
                if (GameState.jobs.get(i).getId() == jobId) {
                    selectedJob = GameState.jobs.get(i);
                    break;
                }
            }

            // Below the limit, the tap is logged as a tutorial step or as an event with the job
            // id, then the job is run.
            if (Globals.jobsSinceAd < GameUtils.getLevelCap(GameState.player.getLevel())) {
                if (Globals.tutorialMode) {
                    try {
                        UiUtils.logScreen(TrackingEvents.step1DoJob);
                    } catch (Exception e) {
                    }
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("JobId", String.valueOf(selectedJob.getId()));
                    UiUtils.logEventWithParams(TrackingEvents.jobPerformJob, map);
                }

                performJob(selectedJob);

            } else {
                Intent intent = new Intent(Jobs.this, AddsDialog.class);
                startActivity(intent);
                Globals.jobsSinceAd = 0;
            }
        }

    }

    /**
     * Shows the progress dialog, then checks items, gang size, energy and required level in that
     * order. The first failing check sets the message. If none fails, the job starts on
     * ExecuteJobThread.
     */
    private void performJob(Job selectedJob) {
        boolean missingWeapon = false;
        if (progress == null) {
            progress = new ProgressDialog(Jobs.this);
            progress.setMessage(getString(R.string.msg_performing_actiom) + "...");
            progress.setIndeterminate(true);
            progress.setCancelable(false);
        }
        if (!progress.isShowing()) {
            progress.show();
        }

        String message = "";
        if (!hasRequiredWeapons(selectedJob)) {
            message = getString(R.string.msg_insufficient_weapon);
            missingWeapon = true;
        } else if (GameState.player.getGangSize() < selectedJob.getRequiredGangSize()) {
            message = getString(R.string.msg_insufficient_gangmembers);
        } else if (GameState.player.getEnergy() < selectedJob.getEnergyCost()) {
            message = getString(R.string.msg_insufficient_energy);
        } else if (GameState.player.getLevel() < selectedJob.getRequiredLevel()) {
            message = getString(R.string.msg_required_level, Integer.valueOf(selectedJob.getRequiredLevel()));
        }

        // On a failed check the dialog is dismissed before any message appears.
        if (!message.equals("")) {
            try {
                if (progress != null) {
                    progress.dismiss();
                }
            } catch (Exception ex) {
            }

            // Shortfalls in energy and gang size open a RefillDialog, with the play key and the
            // fans key. energyDialogShown allows only one at a time.
            if (message.equals(getString(R.string.msg_insufficient_energy))) {
                if (!energyDialogShown) {
                    energyDialogShown = true;
                    new RefillDialog(this, 1902, StatKeys.playKey).show();
                }
            } else if (message.equals(getString(R.string.msg_insufficient_gangmembers))) {
                if (!energyDialogShown) {
                    energyDialogShown = true;
                    new RefillDialog(this, 1902, StatKeys.fansKey).show();
                }
            } else {
                try {
                    // A missing item shows only a toast, because hasRequiredWeapons has already
                    // started the item flow.
                    if (missingWeapon) {
                        Toast.makeText(Jobs.this, getString(R.string.msg_insufficient_weapon), Toast.LENGTH_SHORT).show();
                    } else {
                        new AlertDialog.Builder(Jobs.this)
                                .setTitle(getString(R.string.dialog_title))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.txt_ok), null)
                                .show();
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            startJobAsync(selectedJob);
        }
    }

    /**
     * Finds the job item with the given id. If none matches, selectedWeapon keeps whatever it held
     * before.
     */
    private void selectWeaponForJob(Job selectedJob, int selectedId) {

        for (int i = 0; i < selectedJob.getWeapons().size(); i++) {
            if (selectedJob.getWeapons().get(i).getId() == selectedId) {
                selectedWeapon = selectedJob.getWeapons().get(i);
                break;
            }
        }

        if (selectedWeapon != null) {

            // A short item is treated by type: type 3 cannot be bought; type 4 comes only from
            // jobs (flag 0) or opens GodfatherNew at category 2 (flag 1). A level too low is
            // reported, and any other item opens ItemDialog.
            if (selectedWeapon.getMaxCount() < selectedWeapon.getCount()) {
                if (selectedWeapon.getType() == 3) {

                    Toast myToast = Toast.makeText(Jobs.this, "Special Items cannot be purchased", Toast.LENGTH_SHORT);
                    myToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    myToast.show();
                } else if (selectedWeapon.getType() == 4) {
                    if (selectedWeapon.getFlag() == 0) {
                        Toast myToast = Toast.makeText(Jobs.this, "You can only recieve this item by performing Jobs", Toast.LENGTH_SHORT);
                        myToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        myToast.show();

                    } else if (selectedWeapon.getFlag() == 1) {
                        categoryIdForWeapon = 2;
                        moveScreen = 2;
                        syncThenNavigate();
                    }

                } else if (GameState.player.getLevel() < selectedWeapon.getLevelRequired()) {
                    Toast myToast = Toast.makeText(Jobs.this, "Required Level for this weapon is " + selectedWeapon.getLevelRequired(),
                            Toast.LENGTH_SHORT);
                    myToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    myToast.show();

                } else {
                    showItemDialog();
                }
            } else {

                // The item is not short, so nothing needs buying and only a toast appears.
                Toast myToast = Toast.makeText(Jobs.this, "You already have the required weapon, and can perform the job",
                        Toast.LENGTH_SHORT);
                myToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                myToast.show();

            }
        }

    }

    /**
     * Opens ItemDialog for selectedWeapon with request code 1810, which handleOfferResult handles.
     */
    private void showItemDialog() {
        try {

            HashMap<String, String> args = new HashMap<String, String>();
            args.put("itemId", String.valueOf(selectedWeapon.getId()));
            args.put("itemName", selectedWeapon.getName());
            args.put("typeId", String.valueOf(selectedWeapon.getType()));
            args.put("builtOn", "");
            args.put("upkeep", GameUtils.formatCurrency(selectedWeapon.getIncome()));
            args.put("page", "jobs");
            // The amount still missing. Example: needing 5 while holding 2 gives a reqCount of 3.
            int requiredCount = selectedWeapon.getCount() - selectedWeapon.getMaxCount();
            args.put("reqCount", String.valueOf(requiredCount));
            args.put("BuyingAmount", String.valueOf(selectedWeapon.getCost()));
            ItemDialog dialog = new ItemDialog(this, null, args, 1810);
            dialog.show();

            // The progress dialog from performJob is dismissed after the item dialog is shown.
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * With pending sync data, a sync dialog shows and SyncStatsThread2 starts, unless a sync is
     * already running. With nothing pending, the screen changes at once.
     */
    final void syncThenNavigate() {

        if (GameState.syncData.isSyncNeeded()) {
            progress = new ProgressDialog(Jobs.this);
            progress.setMessage(getString(R.string.msg_syncing_stats) + "...");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

            if (!syncing) {
                new SyncStatsThread2(this).start();
            }
        } else {
            navigateAfterSync();
        }
    }

    /**
     * Dismisses the sync dialog, then opens the screen chosen by moveScreen.
     */
    final void navigateAfterSync() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception e) {
        }

        // When a restart is required, syncStats has already started StartGame, so nothing more
        // happens here.
        if (GameState.restartRequired) {
            return;
        }

        // A failed sync shows the retry dialog instead of changing screens.
        if (GameState.syncFailed) {
            showSyncFailure();
            return;
        }
        Intent intent = null;

        switch (moveScreen) {
            case 1:
                intent = new Intent(Jobs.this, Bank.class);
                startActivity(intent);
                finish();
                break;
            case 2:
                openGodfather(categoryIdForWeapon);
                break;

            case 3:
                intent = new Intent(Jobs.this, Doctor.class);
                startActivity(intent);
                finish();

                break;
            case 4:
                intent = new Intent(Jobs.this, Recruit.class);
                startActivity(intent);
                finish();
                break;
            case 5:
                intent = new Intent(Jobs.this, GangInfoDialog.class);
                intent.putExtra("gang", GameState.player);
                // GangInfoDialog gets the player under "gang" and is started for result 1901, and
                // then this screen finishes.
                startActivityForResult(intent, 1901);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Offers Retry or Close through RetrySyncListener and CloseSyncListener. The dialog appears
     * only while GameState.syncFailed is set.
     */
    private void showSyncFailure() {

        if (GameState.syncFailed) {

            new AlertDialog.Builder(Jobs.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_sync_fail))
                    .setPositiveButton("Retry", new RetrySyncListener(this))
                    .setNegativeButton("Close", new CloseSyncListener(this)).show();

        }
    }

    final void closeScreen() {
        finish();
    }

    /**
     * Unlike syncThenNavigate, this starts a sync thread without checking syncing. Any exception
     * at start is ignored.
     */
    final void startSyncThread() {
        try {
            new SyncStatsThread2(this).start();
        } catch (Exception e) {
        }
    }

}
