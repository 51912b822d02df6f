package com.zenlenix.soccer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.RetryInfo;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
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
        tutorialScreen = Globals.tutorialMode ? "job" : "";
        updateProfile();
        progressDialog = ProgressDialog.show(this, "", getString(R.string.txt_load) + "...", true);
        refreshDashboard();
        new DashBoardLoadThread(this).start();
        scheduleOffer(0);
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
        ((TextView) findViewById(R.id.txtCash)).setText("$" + (long) p.getCash());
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
        showCountdown(R.id.txtEnergyTime, p.getEnergy(), p.getMaxEnergy(), p.getEnergyTime());
        showCountdown(R.id.txtHealthTime, p.getHealth(), p.getMaxHealth(), p.getHealthTime());
        showCountdown(R.id.txtStaminaTime, p.getStamina(), p.getMaxStamina(), p.getStaminaTime());
    }

    private void showCountdown(int id, int value, int max, int seconds) {
        ((TextView) findViewById(id)).setText(value < max ? GameUtils.formatDuration(seconds) : "");
    }

    /** One second passed: each stat below its max counts down to its next point. */
    void updateTimers() {
        Fighter p = GameState.player;
        if (p == null) {
            return;
        }
        if (p.getEnergy() < p.getMaxEnergy()) {
            p.setEnergyTime(p.getEnergyTime() - 1);
            if (p.getEnergyTime() <= 0) {
                p.setEnergy(p.getEnergy() + 1);
                p.setEnergyTime(GameState.energyInterval);
            }
        }
        if (p.getHealth() < p.getMaxHealth()) {
            p.setHealthTime(p.getHealthTime() - 1);
            if (p.getHealthTime() <= 0) {
                p.setHealth(p.getHealth() + 1);
                p.setHealthTime(GameState.healthInterval);
            }
        }
        if (p.getStamina() < p.getMaxStamina()) {
            p.setStaminaTime(p.getStaminaTime() - 1);
            if (p.getStaminaTime() <= 0) {
                p.setStamina(p.getStamina() + 1);
                p.setStaminaTime(GameState.staminaInterval);
            }
        }
        refreshTopBar();
    }

    void showTutorialHint(String title, String message) {
        startActivity(new Intent(this, CustomAlertDialog.class).putExtra("title", title).putExtra("msg", message));
    }

    /** The screen each tutorial stage goes on at; a screen joins when it is in the build. */
    static final HashMap<String, Class<?>> tutorialScreens = new HashMap<String, Class<?>>();

    /** The hint's Start button: the tutorial goes on at the screen of its stage. */
    public void startTutorial() {
        if (tutorialScreen.equals("")) {
            Globals.godfatherHintShown = true;
        }
        Class<?> screen = tutorialScreens.get(tutorialScreen);
        if (screen != null) {
            startActivity(new Intent(this, screen));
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
        }
        tickThread = new Thread(new DashBoardTickRunnable(this));
        tickThread.start();
    }
}
