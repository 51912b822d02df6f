package com.zenlenix.soccer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.RetryInfo;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.adapters.ShoutOutList;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

/**
 * The hub: the player's stats with their refill countdowns, a button for each screen, the
 * tutorial's hints and the leaderboard rewards waiting to be claimed.
 */
public class DashBoard extends RPGParentActivity {
    ProgressDialog progressDialog;
    ProgressDialog loadingDialog;
    /** The tutorial's current stage: "job", "weapon", "fight", or "" for the godfather. */
    String tutorialScreen = "";
    /** 1 rewards loaded, 0 nothing asked, -1 the request failed. */
    int rewardStatus;
    final Runnable dataLoadedRunnable = new DashBoardDialogRunnable(this);
    final Runnable timerRunnable = new DashBoardYRunnable(this);
    private Thread tickThread;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutFactory.getInstance().getDashboardLayout());
        super.onCreate(savedInstanceState);
        if (GameState.player == null) {
            startActivity(new Intent(this, StartGame.class));
            finish();
            return;
        }
        Globals.dashBoardScreen = this;
        Globals.levelProgressDrawable = getResources().getDrawable(android.R.drawable.progress_horizontal);
        for (int i = 0; i < SCREEN_BUTTONS.length; i++) {
            findViewById(SCREEN_BUTTONS[i]).setOnClickListener(this);
        }
        for (int id : TOP_BAR_BOXES) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[] {R.id.btnMyTeam, R.id.btnLeagues, R.id.btnFreeGifts}) {
            findViewById(id).setOnClickListener(this);
        }
        // the hub has nowhere to go back to
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        updateProfile();
        progressDialog = ProgressDialog.show(this, "", getString(R.string.txt_load) + "...", true);
        refreshDashboard();
        new DashBoardLoadThread(this).start();
        scheduleOffer(0);
    }

    /** The screen buttons and the screens they open, as a shout-out link opens them. */
    private static final int[] SCREEN_BUTTONS = {R.id.btnJobs, R.id.btnWeapons, R.id.btnProperties,
            R.id.btnFight, R.id.btnHitlist, R.id.btnMyGang, R.id.btnNews, R.id.btnInvitations, R.id.btnBank,
            R.id.btnDoctor, R.id.btnGodfather, R.id.btnRecruit, R.id.btnUpgradeSP, R.id.btnMyWall,
            R.id.btnInAppProducts, R.id.btnOptions, R.id.btnLeaderBoard};
    private static final String[] SCREEN_NAMES = {"Jobs", "Weapons", "Properties", "Fight", "Hitlist",
            "MyGang", "News", "Invitations", "Bank", "Doctor", "GodfatherNew", "Recruit", "UpgradeSP", "MyWall",
            "InAppProducts", "Options", "LeaderBoard"};

    /**
     * The top bar opens what it opens on every screen: cash the bank, health the doctor, experience
     * the profile, energy and stamina the store, the gang the recruiting.
     */
    private static final int[] TOP_BAR_BOXES = {R.id.txtCash, R.id.HealthBox, R.id.ExperienceBox,
            R.id.EnergyBox, R.id.StaminaBox, R.id.GangBox};

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtCash) {
            startActivity(new Intent(this, Bank.class));
            return;
        } else if (v.getId() == R.id.HealthBox) {
            startActivity(new Intent(this, Doctor.class));
            return;
        } else if (v.getId() == R.id.ExperienceBox) {
            startActivityForResult(new Intent(this, GangInfoDialog.class).putExtra("gang", GameState.player), 1901);
            return;
        } else if (v.getId() == R.id.EnergyBox || v.getId() == R.id.StaminaBox) {
            startActivity(new Intent(this, GodfatherNew.class));
            return;
        } else if (v.getId() == R.id.GangBox) {
            startActivity(new Intent(this, Recruit.class));
            return;
        } else if (v.getId() == R.id.btnMyTeam) {
            startActivity(new Intent(this, MyTeam.class));
            return;
        } else if (v.getId() == R.id.btnLeagues) {
            // the player's league board, or the list to join or create one
            startActivity(new Intent(this, GameState.player.getArmy() != null ? ArmyShoutOut.class : ArmiesList.class));
            return;
        } else if (v.getId() == R.id.btnFreeGifts) {
            startActivity(new Intent(this, FreeGifts.class));
            return;
        }
        for (int i = 0; i < SCREEN_BUTTONS.length; i++) {
            if (v.getId() == SCREEN_BUTTONS[i]) {
                ShoutOutList.launchScreen(this, SCREEN_NAMES[i]);
                return;
            }
        }
        super.onClick(v);
    }

    /** Reloads the player from the server on a worker thread; dataLoadedRunnable follows. */
    void refreshDashboard() {
        new DashBoardRefreshThread(this).start();
    }

    void loadDashboardData() {
        try {
            ResponseParser.parseLogin(ServerApi.login());
        } catch (ServerException e) {
            GameState.player.setReloadNeeded(true);
            handler.post(new AlertDialogRunnable(this, e.getErrorMessage(),
                    new RetryInfo("login.aspx", GameState.player.getGangId(), "", 0, "")));
        }
    }

    void onDataLoaded() {
        updateProfile();
        followTutorial();
    }

    /**
     * The tutorial's stage follows the player's progress: the first job, then a weapon (once bought
     * this session, the fight) until the first fight is fought (the tutorial's, however it ended),
     * then the store ("").
     */
    void followTutorial() {
        Fighter p = GameState.player;
        tutorialScreen = p.getJobCount() == 0 ? "job"
                : p.getFightsWon() + p.getFightsLost() > 0 || GameState.tutorialFightDone ? ""
                : Globals.showFightHintNext ? "fight" : "weapon";
    }

    void reloadDashboard() {
        GameState.player.setReloadNeeded(false);
        loadingDialog = ProgressDialog.show(this, "", getString(R.string.txt_load) + "...", true);
        handler.post(new DashBoardCRunnable(this));
    }

    /** Sends a failed request again; a login reply reloads the player. */
    void retryRequest(final String action, final long targetId, final String value, final int mode, final String extra) {
        new Thread() {
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("gangId", String.valueOf(GameState.player.getGangId()));
                params.put("targetId", String.valueOf(targetId));
                params.put("value", value);
                params.put("mode", String.valueOf(mode));
                params.put("extra", extra);
                try {
                    if (action.equals("login.aspx")) {
                        ResponseParser.parseLogin(ServerApi.login());
                    } else {
                        ServerApi.request(action, params);
                    }
                    GameState.player.setReloadNeeded(false);
                    handler.post(new DashBoardAfRunnable(DashBoard.this));
                } catch (ServerException e) {
                    handler.post(new AlertDialogRunnable(DashBoard.this, e.getErrorMessage(),
                            new RetryInfo(action, targetId, value, mode, extra)));
                }
            }
        }.start();
    }

    void updateProfile() {
        ((TextView) findViewById(R.id.txtGangName)).setText(GameState.player.getName());
        refreshTopBar();
    }

    void refreshTopBar() {
        Fighter p = GameState.player;
        ((TextView) findViewById(R.id.txtCash)).setText(GameUtils.formatCurrency(p.getCash()));
        ((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(p.getLevel()));
        ((TextView) findViewById(R.id.txtExpPoints)).setText(p.getExperience() + "/" + p.getMaxExperience());
        ProgressBar progress = (ProgressBar) findViewById(R.id.levelProgress);
        progress.setMax(Math.max(1, p.getMaxExperience()));
        progress.setProgress(p.getExperience());
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(p.getEnergy()));
        ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + p.getMaxEnergy());
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(p.getHealth()));
        ((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + p.getMaxHealth());
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(p.getStamina()));
        ((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + p.getMaxStamina());
        ((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(p.getGangSize()));
        String[] countdowns = GameUtils.getTimerLabels();
        ((TextView) findViewById(R.id.txtCashTime)).setText(countdowns[0]);
        ((TextView) findViewById(R.id.txtEnergyTime)).setText(countdowns[1]);
        ((TextView) findViewById(R.id.txtHealthTime)).setText(countdowns[2]);
        ((TextView) findViewById(R.id.txtStaminaTime)).setText(countdowns[3]);
    }

    /** One second passed: the countdowns move on (GameUtils keeps them for every screen). */
    void updateTimers() {
        if (GameState.player != null) {
            GameUtils.updateTimers();
            refreshTopBar();
        }
    }

    void showTutorialHint(String title, String message) {
        startActivity(new Intent(this, CustomAlertDialog.class).putExtra("title", title).putExtra("msg", message));
    }

    /** The hint's Start button: the tutorial goes on at the screen of its stage. */
    public void startTutorial() {
        if (tutorialScreen.equals("job")) {
            ShoutOutList.launchScreen(this, "Jobs");
        } else if (tutorialScreen.equals("weapon")) {
            // Weapons lets the tutorial buy its weapon, then points back here
            Globals.tutorialBuyPending = true;
            ShoutOutList.launchScreen(this, "Weapons");
        } else if (tutorialScreen.equals("fight")) {
            // Fight lets the tutorial fight its first fighter, then its Back leads on
            GameState.tutorialFightStep = true;
            ShoutOutList.launchScreen(this, "Fight");
        } else {
            Globals.godfatherHintShown = true;
            ShoutOutList.launchScreen(this, "GodfatherNew");
        }
    }

    /** Asks the server for the leaderboard rewards waiting to be claimed (worker thread). */
    void fetchLeaderboardReward() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("gangId", String.valueOf(GameState.player.getGangId()));
            GameState.leaderboardRewards = ResponseParser.parseRewards(
                    ServerApi.request("getLeaderBoardRewards.aspx", params));
            rewardStatus = 1;
        } catch (Exception e) {
            rewardStatus = -1;
        }
    }

    /** Asks again after a failed request. */
    void claimLeaderboardReward() {
        new DashBoardLoadThread(this).start();
    }

    @Override
    public void handleOfferResult(int requestCode, int resultCode, Intent data) {
        super.handleOfferResult(requestCode, resultCode, data);
        if (requestCode == 3333 && resultCode == RESULT_OK) {
            handler.post(new DashBoardURunnable(this));
        }
    }

    @Override
    public void onPause() {
        paused = true;
        if (tickThread != null) {
            tickThread.interrupt();
            tickThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            String launcher = UiUtils.findLauncherPackage(this);
            if (!launcher.equals("")) {
                startActivity(new Intent(this, ReportErr.class).putExtra("packageName", launcher));
                finish();
                return;
            }
            if (Globals.tutorialMode) {
                // back from a tutorial step (the player as the screens left it): the next hint
                handler.post(dataLoadedRunnable);
            }
        }
        tickThread = new Thread(new DashBoardTickRunnable(this));
        tickThread.start();
    }
}
