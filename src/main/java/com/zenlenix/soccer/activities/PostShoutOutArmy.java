/*
 * Screen where the player writes a message to their army: the text is trimmed and checked for
 * being empty or holding a forbidden character, then a progress dialog opens and a new thread is
 * started with the message. postShout does a blocking server request and touches no view; it
 * leaves its parsed answer in sendResponse, which showSendResult reads on the screen to dismiss
 * the dialog and show a toast. Around the form the screen shows cash, level, experience and vitals
 * from GameState.player, redrawing them after a stop and restart or after a resume. Each stat box
 * opens another screen, and a refresh thread runs from create or resume until pause.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;

/**
 * Extends RPGParentActivity, so it also gets the offer badge, the analytics session and the key
 * and back logging.
 */
public class PostShoutOutArmy extends RPGParentActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private String sendResponse;
    /**
     * Set in onPause and cleared in onResume, so the launcher check and the stats redraw in
     * onResume run only when coming back from a pause, not on the first resume after onCreate.
     */
    boolean wasPaused = false;
    /**
     * Set by onStop and by the back key; onRestart redraws the stats only while it is true, then
     * clears it.
     */
    boolean needsRefresh = false;
    boolean exited = false;
    /**
     * Holds the one running refresh thread, or null when none runs, which lets startRefreshThread
     * start at most one.
     */
    private Thread refreshThread = null;
    private Timer timer;
    /**
     * Both handlers are built while the activity is constructed on the main thread, so anything
     * posted to them runs on the UI thread.
     */
    final Handler uiHandler = new Handler();
    final Handler delayHandler = new Handler();
    final Runnable refreshRunnable = new PostShoutOutArmyRefreshRunnable(this);
    final Runnable statsRunnable = new PostShoutOutArmySendRunnable(this);
    private ProgressBar levelProgressBar;
    private TextView cashTimeText;
    private TextView energyTimeText;
    private TextView healthTimeText;
    private TextView staminaTimeText;

    // Characters the server does not accept in a shout-out message
    private boolean hasForbiddenChars(String input) {
        // One match is enough: for example "a<b" returns true at the second entry without checking
        // the rest.
        String[] forbidden = {">", "<", "&", "\"", "%", "[", "]"};
        for (String ch : forbidden) {
            if (input.contains(ch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The empty error and the forbidden-character error cannot both apply, since an empty string
     * holds none of the characters; any error shows an OK dialog and nothing is sent.
     */
    private void validateAndSend(String input) {
        String errorMsg = "";
        // Trimming first means a message of only spaces counts as empty, and the trimmed text is
        // what gets sent.
        String message = input.trim();
        if (message.equals("")) {
            errorMsg = getString(R.string.msg_enter_message);
        }
        if (hasForbiddenChars(message)) {
            errorMsg = getString(R.string.msg_invalid_message);
        }
        if (!errorMsg.equals("")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(errorMsg)
                    .setPositiveButton(getString(R.string.txt_ok), null).show();
        } else {
            sendMessageAsync(message);
        }
    }

    private void sendMessageAsync(String message) {
        // A new dialog is made for each send; the field keeps it so showSendResult can dismiss it
        // later.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(new StringBuilder(String.valueOf(getString(R.string.msg_shouting))).append("...")
                .toString());
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The message goes to a new thread, so the click handler returns at once while the dialog
        // stays up.
        new PostShoutOutArmyThread(this, message).start();
    }

    final void postShout(String message) {
        // The message is trimmed again, then URL-encoded as UTF-8; if encoding threw, the plain
        // trimmed text would be sent.
        String encodedMessage = message.trim();
        try {
            encodedMessage = URLEncoder.encode(encodedMessage, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String jsonString = "";
        // Cleared before each request so an answer from an earlier send is never reported for this
        // one.
        sendResponse = null;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            // Both ids are sent as decimal strings; gangId carries the player's own id.
            params.put("gangId", new StringBuilder(String.valueOf(GameState.player.getId())).toString());
            params.put("message", encodedMessage);
            params.put("armyId", new StringBuilder(String.valueOf(GameState.player.getArmy().getId())).toString());

            // A ServerException leaves jsonString empty, so parsing is skipped and sendResponse
            // stays null, which showSendResult reports as the generic failure.
            jsonString = ServerApi.request("sendArmyShoutOut.aspx", params);
        } catch (ServerException e) {
        }
        if (!jsonString.equals("")) {
            try {
                // A parse error also leaves sendResponse null; otherwise it holds the text that
                // showSendResult compares with "success".
                sendResponse = ResponseParser.parseResult(jsonString, (byte) 1);
            } catch (ServerException e) {
            }
        }
    }

    /**
     * Used when GameState.player is null: opens StartGame and closes this screen and the
     * dashboard; any exception from finishing the dashboard, such as when Globals.dashBoardScreen
     * is null, is ignored.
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
     * Opens ReportErr with the package name found in onResume as its "packageName" extra, then
     * closes this screen.
     */
    private void reportError(String pid) {
        Intent intent = new Intent(this, ReportErr.class);
        intent.putExtra("packageName", pid);
        startActivity(intent);
        finish();
    }

    /**
     * Values and the title get the bold face, labels and timer texts the regular one, and the
     * level bar takes the shared drawable from Globals.
     */
    private void applyFonts() {
        TextView cashText = (TextView) findViewById(R.id.txtCash);
        cashText.setTypeface(Fonts.bold);
        TextView cashTimeLabel = (TextView) findViewById(R.id.txtCashTime);
        cashTimeLabel.setTypeface(Fonts.regular);
        TextView expLabel = (TextView) findViewById(R.id.labelExperience);
        expLabel.setTypeface(Fonts.regular);
        TextView expPoints = (TextView) findViewById(R.id.txtExpPoints);
        expPoints.setTypeface(Fonts.bold);
        TextView levelLabel = (TextView) findViewById(R.id.labelLevel);
        levelLabel.setTypeface(Fonts.regular);
        TextView levelText = (TextView) findViewById(R.id.txtLevel);
        levelText.setTypeface(Fonts.bold);
        TextView curEnergy = (TextView) findViewById(R.id.txtCurrentEnergy);
        curEnergy.setTypeface(Fonts.bold);
        TextView curHealth = (TextView) findViewById(R.id.txtCurrentHealth);
        curHealth.setTypeface(Fonts.bold);
        TextView curStamina = (TextView) findViewById(R.id.txtCurrentStamina);
        curStamina.setTypeface(Fonts.bold);
        TextView gangSize = (TextView) findViewById(R.id.txtGangSize);
        gangSize.setTypeface(Fonts.bold);
        TextView maxEnergy = (TextView) findViewById(R.id.txtMaxEnergy);
        maxEnergy.setTypeface(Fonts.bold);
        TextView maxHealth = (TextView) findViewById(R.id.txtMaxHealth);
        maxHealth.setTypeface(Fonts.bold);
        TextView maxStamina = (TextView) findViewById(R.id.txtMaxStamina);
        maxStamina.setTypeface(Fonts.bold);
        TextView energyTimer = (TextView) findViewById(R.id.txtEnergyTime);
        energyTimer.setTypeface(Fonts.regular);
        TextView healthTimer = (TextView) findViewById(R.id.txtHealthTime);
        healthTimer.setTypeface(Fonts.regular);
        TextView staminaTimer = (TextView) findViewById(R.id.txtStaminaTime);
        staminaTimer.setTypeface(Fonts.regular);
        TextView gangTitle = (TextView) findViewById(R.id.labelGang);
        gangTitle.setTypeface(Fonts.regular);
        TextView postTitle = (TextView) findViewById(R.id.labelPostSoutOutArmy);
        postTitle.setTypeface(Fonts.bold);
        ProgressBar expBar = (ProgressBar) findViewById(R.id.levelProgress);
        expBar.setProgressDrawable(Globals.levelProgressDrawable);
    }

    /**
     * Without a player the game restarts instead of drawing; any exception while filling the views
     * shows one failure dialog and keeps the labels already set.
     */
    private void refreshStats() {
        if (GameState.player == null) {
            restartGame();
        } else {
            try {
                String cashStr = GameUtils.formatCurrency(GameState.player.getCash());
                ((TextView) findViewById(R.id.txtCash)).setText(cashStr);
                ((TextView) findViewById(R.id.txtLevel)).setText("0");
                ((TextView) findViewById(R.id.txtCurrentEnergy))
                        .setText(new StringBuilder(String.valueOf(GameState.player.getEnergy())).toString());
                ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + GameState.player.getMaxEnergy());
                ((TextView) findViewById(R.id.txtCurrentHealth))
                        .setText(new StringBuilder(String.valueOf(GameState.player.getHealth())).toString());
                ((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + GameState.player.getMaxHealth());
                ((TextView) findViewById(R.id.txtCurrentStamina))
                        .setText(new StringBuilder(String.valueOf(GameState.player.getStamina())).toString());
                ((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + GameState.player.getMaxStamina());
                ((TextView) findViewById(R.id.txtGangSize))
                        .setText(new StringBuilder(String.valueOf(GameState.player.getGangSize())).toString());
                ((TextView) findViewById(R.id.txtLevel))
                        .setText(new StringBuilder(String.valueOf(GameState.player.getLevel())).toString());
                levelProgressBar = (ProgressBar) findViewById(R.id.levelProgress);
                // The max is set before the progress so the bar scales against the level range;
                // with 40 of 100 experience it is 40% full and the label reads "(40/100)".
                levelProgressBar.setMax(GameState.player.getMaxExperience());
                levelProgressBar.setProgress(GameState.player.getExperience());
                ((TextView) findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExperience() + "/"
                        + GameState.player.getMaxExperience() + ")");
            } catch (Exception e) {
                UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
            }
        }
    }

    /**
     * Fills the four timer texts in the order cash, energy, health, stamina; the views are found
     * only in onCreate, and any error, including a shorter array, is ignored and leaves the texts
     * as they were.
     */
    final void updateTimeLabels() {
        try {
            String[] timers = GameUtils.getTimerLabels();
            cashTimeText.setText(timers[0]);
            energyTimeText.setText(timers[1]);
            healthTimeText.setText(timers[2]);
            staminaTimeText.setText(timers[3]);
        } catch (Exception e) {
        }
    }

    /**
     * Redraws only current energy, health and stamina from indices 0, 1 and 2; the maximums stay
     * as refreshStats set them, and errors are ignored.
     */
    final void updateVitalsLabels() {
        try {
            int[] stats = GameUtils.getStatValues();
            ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder(String.valueOf(stats[0]))
                    .toString());
            ((TextView) findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder(String.valueOf(stats[1]))
                    .toString());
            ((TextView) findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder(String.valueOf(stats[2]))
                    .toString());
        } catch (Exception e) {
        }
    }

    /**
     * "success" shows the success toast and closes the screen; any other non-empty answer is shown
     * as the error text itself; null or empty shows the generic failure and keeps the form open
     * for another try.
     */
    final void showSendResult() {
        try {
            // Errors from dismissing are ignored so the result is still reported.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        try {
            if (sendResponse != null && sendResponse.equals("success")) {
                Toast.makeText(this, getString(R.string.msg_sent_success), Toast.LENGTH_LONG).show();
                finish();
            } else {
                String errorText = getString(R.string.msg_sent_failed);
                if (sendResponse != null && !sendResponse.equals("")) {
                    errorText = sendResponse;
                }
                Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.msg_sent_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts at most one tick thread; stopRefreshThread must clear the field before another can
     * start.
     */
    public void startRefreshThread() {
        if (refreshThread == null) {
            refreshThread = new Thread(new PostShoutOutArmyTickRunnable(this));
            refreshThread.start();
        }
    }

    public void stopRefreshThread() {
        if (refreshThread != null) {
            // Interrupt only signals the thread; the field is cleared at once so a later start
            // makes a fresh one.
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The parent runs first so the offer badge and the back-button logging also work on this
        // screen.
        super.onClick(v);
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btn_PostShoutOutArmy) {
            EditText input = (EditText) findViewById(R.id.txtPostShoutOutArmy);
            validateAndSend(input.getText().toString());
        } else if (v.getId() == R.id.txtCash) {
            // Each navigation branch closes this screen after starting the next one.
            startActivity(new Intent(this, Bank.class));
            finish();
        } else if (v.getId() == R.id.EnergyBox) {
            // The energy box and the stamina box both open GodfatherNew.
            startActivity(new Intent(this, GodfatherNew.class));
            finish();
        } else if (v.getId() == R.id.StaminaBox) {
            startActivity(new Intent(this, GodfatherNew.class));
            finish();
        } else if (v.getId() == R.id.HealthBox) {
            startActivity(new Intent(this, Doctor.class));
            finish();
        } else if (v.getId() == R.id.GangBox) {
            startActivity(new Intent(this, Recruit.class));
            finish();
        } else if (v.getId() == R.id.ExperienceBox) {
            Intent intent = new Intent(this, GangInfoDialog.class);
            intent.putExtra("gang", GameState.player);
            startActivityForResult(intent, 1901);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("dalvikvm", "PostShoutOutArmy.java");
        System.gc();
        try {
            // The layout is set before super.onCreate because the parent's onCreate looks up the
            // offer badge views at once; with no layout that lookup would fail and be skipped
            // silently.
            setContentView(LayoutFactory.getInstance().getPostShoutoutArmyLayout());
            super.onCreate(savedInstanceState);
            View root = findViewById(R.id.BG_PostSoutOut_Army);
            root.setLayoutParams(UiUtils.getScreenLayoutParams(this));
            applyFonts();
            findViewById(R.id.btnBack).setOnClickListener(this);
            findViewById(R.id.btn_PostShoutOutArmy).setOnClickListener(this);
            findViewById(R.id.txtCash).setOnClickListener(this);
            findViewById(R.id.EnergyBox).setOnClickListener(this);
            findViewById(R.id.StaminaBox).setOnClickListener(this);
            findViewById(R.id.HealthBox).setOnClickListener(this);
            findViewById(R.id.GangBox).setOnClickListener(this);
            findViewById(R.id.ExperienceBox).setOnClickListener(this);
            cashTimeText = (TextView) findViewById(R.id.txtCashTime);
            energyTimeText = (TextView) findViewById(R.id.txtEnergyTime);
            healthTimeText = (TextView) findViewById(R.id.txtHealthTime);
            staminaTimeText = (TextView) findViewById(R.id.txtStaminaTime);
            // Without a player the stats cannot be drawn, so the game restarts instead.
            if (GameState.player == null) {
                restartGame();
            } else {
                // The refresh thread is started before the first stats draw.
                startRefreshThread();
                refreshStats();
                try {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.FILL_PARENT,
                            android.view.ViewGroup.LayoutParams.FILL_PARENT);
                    params.setMargins(0, 5, 0, 0);
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            // Any setup failure is logged and the player sees the generic failure dialog; the
            // screen stays open with whatever was set up.
            Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN PostShoutOutArmy: " + e2.toString());
            StringWriter errors = new StringWriter();
            e2.printStackTrace(new PrintWriter(errors));
            UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
        }
    }

    @Override
    protected void onDestroy() {
        // Views are recycled before super.onDestroy, while the tree can still be found.
        UiUtils.recycleViewTree(findViewById(R.id.Root_PostSoutOutArmy));
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen and marks the stats stale; the parent's onKeyDown still
        // runs afterwards and logs the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
            timer = null;
            needsRefresh = true;
            exited = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The thread stopped here is started again in onResume; the parent then ends the analytics
        // session and the offer countdown.
        stopRefreshThread();
        wasPaused = true;
        super.onPause();
    }

    @Override
    public void onRestart() {
        // needsRefresh comes from onStop, so coming back to a stopped screen redraws the stats
        // once.
        if (needsRefresh) {
            refreshStats();
            needsRefresh = false;
        }
        super.onRestart();
    }

    @Override
    public void onResume() {
        String pid;
        if (wasPaused) {
            // A found launcher package sends the player to the error report instead of resuming;
            // with none, the refresh thread and the stats come back.
            pid = UiUtils.findLauncherPackage(this);
            if (pid == null || pid.equals("")) {
                startRefreshThread();
                refreshStats();
            } else {
                reportError(pid);
                needsRefresh = false;
            }
            wasPaused = false;
        }
        // super.onResume runs last: it starts the analytics session and the offer countdown, and
        // may close this screen when Globals.returnToDashboard is set.
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
        // Marks the stats stale so onRestart redraws them.
        needsRefresh = true;
    }
}
