/*
 * Shows a league's shout-out board under a header of the player's cash, energy, health, stamina,
 * level and experience. onCreate builds the screen, starts a polling thread and a load thread, and
 * shows a progress dialog. The list is fetched by loadArmyList into armyMembers and drawn by
 * showArmyData, which also dismisses the shared progress dialog. Leaving the league works the same
 * way: requestLeaveArmy stores the server answer in leaveResult, which showLeaveResult reads, so
 * the request must finish first. The polling thread starts on create and resume and stops on
 * pause, and shoutThread keeps startShoutThread from running two at once.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.ArmyMember;
import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.EventNames;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.adapters.ShoutoutList;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class ArmyShoutOut extends RPGParentActivity implements View.OnClickListener {
    /**
     * Copy of the last parsed shout-out list. It stays null until a load succeeds, and
     * showArmyData reports null as a load failure.
     */
    private List<ArmyMember> armyMembers;
    private ProgressBar levelProgressBar;
    private TextView cashTimeView;
    private TextView energyTimeView;
    private TextView healthTimeView;
    private TextView staminaTimeView;

    /**
     * Shared by the initial load, refresh and leave flows. confirmLeaveLeague replaces it with a
     * new dialog, and the refresh button checks whether it is showing.
     */
    private ProgressDialog progressDialog;
    private Timer timer;
    private int counter = 0;
    private String[] textPair;
    private double ratio = 0;
    private String lastMessage = "";
    private String leaveResult = "";

    /**
     * wasPaused makes onResume redo its work only after a pause. needsRefresh is set by onStop or
     * the back key and makes onRestart reload the header.
     */
    boolean wasPaused = false;
    boolean needsRefresh = false;
    boolean exitRequested = false;

    /**
     * Held so stopShoutThread can interrupt it; null means no polling thread is held.
     */
    private Thread shoutThread = null;

    /**
     * Handlers made with the no-argument constructor bind to the looper of the thread that creates
     * the activity, so runnables posted to them run on the UI thread.
     */
    final Handler uiHandler = new Handler();
    final Handler listHandler = new Handler();
    /**
     * Each task is given this activity so it can call back into its package-private methods.
     */
    final Runnable updateTask = new ArmyShoutOutUpdateTask(this);
    final Runnable pollTask = new PollTask(this);
    final Handler delayHandler = new Handler();
    Runnable reloadTask = new ArmyShoutOutReloadTask(this);

    /**
     * Fetches the shout-out list for the player's gang and army and replaces armyMembers with a
     * fresh copy. A network error leaves data empty, and a null parse result or parse error
     * returns early, so on any failure armyMembers keeps its previous value.
     */
    void loadArmyList(boolean game) {
        String data = "";
        try {
            final HashMap<String, String> params = new HashMap<>();
            params.put("gangId", String.valueOf(GameState.player.getGangId()));
            params
                    .put("armyId", String.valueOf(GameState.player.getArmy().getId()));
            data = ServerApi.request("getArmyShoutOut.aspx", params);
        } catch (ServerException e) {
        }

        try {
            // An empty response means the request failed or returned nothing, so parsing is
            // skipped.
            if (!data.equals("")) {
                List<ArmyMember> list = new ArrayList<>();
                list = ResponseParser.parseArmyList(data, game);
                if (list == null)
                    return;
                // Copies element by element into a new list, so armyMembers never shares the list
                // object the parser returned.
                armyMembers = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    armyMembers.add(list.get(i));
                }
            }
        } catch (ServerException ex) {
            return;
        }

    }

    /**
     * Opens the error report screen with the given package name and closes this screen; onResume
     * uses it.
     */
    private void openReport(String package_name) {
        Intent i = new Intent(this, ReportErr.class);
        i.putExtra("packageName", package_name);
        startActivity(i);
        finish();
    }

    /**
     * Draws the loaded list and reports failures in txt_MessageResult. With message false, an
     * empty list is drawn as an empty list view rather than the no-shout-out text, and the list
     * area is redrawn.
     */
    void showArmyData(boolean message) {
        try {
            // The dialog is dismissed before anything else, so a failure below still clears the
            // loading state; dismiss errors are ignored.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        updateTopBar();

        String errorMsg = "";
        try {
            // An empty army name shows a dialog whose OK button closes the screen. Any exception
            // here, such as a missing army, is swallowed and the list is still drawn.
            if (!GameState.player.getArmy().getName().toString().equals("")) {
                Log.i("ArmyName", GameState.player.getArmy().getName()
                        .toString());
                ((TextView) findViewById(R.id.labelListArmy)).setText(GameState
                        .player.getArmy().getName().toString().toUpperCase());
            } else {
                new AlertDialog.Builder(ArmyShoutOut.this)
                        .setMessage("Unable to load Shoutout").setTitle(
                        R.string.dialog_title).setPositiveButton("OK",
                        new ArmyShoutOutFinishListener(ArmyShoutOut.this)).show();
            }
        } catch (Exception ex) {
        }

        // Null means no load has succeeded yet, for example because the first request failed.
        if (armyMembers == null) {
            errorMsg = getString(R.string.msg_load_army_shoutout_failed);
        } else {
            // Example: with zero members and message true, the no-shout-out text is shown. With
            // message false, the list area is cleared and an empty list view is added.
            if (armyMembers.size() == 0 && message) {
                errorMsg = getString(R.string.txt_no_shoutout);
            } else {
                ShoutoutList adapter;
                try {
                    // If the list view cannot be built, the player is sent back to the start
                    // screen and this screen closes.
                    adapter = new ShoutoutList(this, armyMembers);
                } catch (ClassNotFoundException e) {

                    returnToStart();
                    return;
                } catch (Resources.NotFoundException e) {

                    returnToStart();
                    return;
                }

                ((LinearLayout) findViewById(R.id.Msg_List))
                        .removeAllViews();
                ((LinearLayout) findViewById(R.id.Msg_List))
                        .addView(adapter);
                if (!message) {
                    findViewById(R.id.Msg_List).postInvalidate();
                    findViewById(R.id.Msg_List).refreshDrawableState();
                }
            }
        }

        // Only this code makes the message label visible; the refresh button hides it again before
        // reloading.
        if (!errorMsg.equals("")) {
            ((TextView) findViewById(R.id.txt_MessageResult))
                    .setText(errorMsg);
            findViewById(R.id.txt_MessageResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the shared fonts and the level progress drawable to the header views. It needs the
     * layout to be set, so onCreate calls it after setContentView.
     */
    private void applyTypefaces() {
        ((TextView) findViewById(R.id.txtCash))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.txtCashTime))
                .setTypeface(Fonts.labelTypeface);
        ((TextView) findViewById(R.id.labelExperience))
                .setTypeface(Fonts.labelTypeface);
        ((TextView) findViewById(R.id.txtExpPoints))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.labelLevel))
                .setTypeface(Fonts.labelTypeface);
        ((TextView) findViewById(R.id.txtLevel))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.txtCurrentEnergy))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.txtCurrentHealth))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.txtCurrentStamina))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.txtGangSize))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.txtMaxEnergy))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.txtMaxHealth))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.txtMaxStamina))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.labelListArmy))
                .setTypeface(Fonts.valueTypeface);
        ((TextView) findViewById(R.id.txtEnergyTime))
                .setTypeface(Fonts.labelTypeface);
        ((TextView) findViewById(R.id.txtHealthTime))
                .setTypeface(Fonts.labelTypeface);
        ((TextView) findViewById(R.id.txtStaminaTime))
                .setTypeface(Fonts.labelTypeface);
        ((TextView) findViewById(R.id.labelGang))
                .setTypeface(Fonts.labelTypeface);
        ((ProgressBar) findViewById(R.id.levelProgress))
                .setProgressDrawable(Globals.levelProgressDrawable);
    }

    /**
     * Fills the whole header from GameState.player. Any exception shows a failure dialog and
     * leaves the fields already set as they are.
     */
    private void updateHeaderStats() {
        try {
            String cash = GameUtils.formatCurrency(GameState.player.getCash());
            ((TextView) findViewById(R.id.txtCash)).setText(cash);
            ((TextView) findViewById(R.id.txtLevel)).setText("0");
            ((TextView) findViewById(R.id.txtCurrentEnergy))
                    .setText(String.valueOf(GameState.player.getEnergy()));
            ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
                    + String.valueOf(GameState.player.getMaxEnergy()));
            ((TextView) findViewById(R.id.txtCurrentHealth))
                    .setText(String.valueOf(GameState.player.getHealth()));
            ((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
                    + String.valueOf(GameState.player.getMaxHealth()));
            ((TextView) findViewById(R.id.txtCurrentStamina))
                    .setText(String.valueOf(GameState.player.getStamina()));
            ((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
                    + String.valueOf(GameState.player.getMaxStamina()));
            ((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(GameState.player.getGangSize()));
            ((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(GameState.player.getLevel()));

            levelProgressBar = (ProgressBar) findViewById(R.id.levelProgress);
            // setProgress clamps to the current max, so the max is set first. Example: exp 30 with
            // max 120 fills a quarter of the bar and the label reads "(30/120)".
            levelProgressBar.setMax(GameState.player.getExpMax());
            levelProgressBar.setProgress(GameState.player.getExp());
            ((TextView) findViewById(R.id.txtExpPoints))
                    .setText("(" + GameState.player.getExp() + "/"
                            + GameState.player.getExpMax() + ")");

        } catch (Exception ex) {
            UiUtils.showMessageDialog(ArmyShoutOut.this, getString(R.string.msg_load_army_shoutout_failed));
        }
    }

    /**
     * Copies four countdown strings into the cached labels in the order cash, energy, health,
     * stamina. Errors are ignored, such as a shorter array or labels not yet looked up.
     */
    final void updateTimeLabels() {
        try {
            String[] times = GameUtils.getTimerLabels();
            cashTimeView.setText(times[0]);
            energyTimeView.setText(times[1]);
            healthTimeView.setText(times[2]);
            staminaTimeView.setText(times[3]);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes current energy, health and stamina, in that order, from a three-value array; errors
     * are ignored.
     */
    final void updateVitalsLabels() {
        try {
            int[] vitals = GameUtils.getStatValues();
            ((TextView) findViewById(R.id.txtCurrentEnergy))
                    .setText(String.valueOf(vitals[0]));
            ((TextView) findViewById(R.id.txtCurrentHealth))
                    .setText(String.valueOf(vitals[1]));
            ((TextView) findViewById(R.id.txtCurrentStamina))
                    .setText(String.valueOf(vitals[2]));
        } catch (Exception ex) {
        }
    }

    /**
     * Goes to the start screen and closes both this screen and the dashboard held in Globals. A
     * failure closing the dashboard is only printed.
     */
    private void returnToStart() {
        Intent i = new Intent(this, StartGame.class);
        startActivity(i);
        finish();
        try {
            Globals.dashBoardScreen.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes only cash and the current vitals. Unlike updateHeaderStats it catches nothing, so
     * errors reach the caller.
     */
    private void updateTopBar() {
        String cash = GameUtils.formatCurrency(GameState.player.getCash());
        ((TextView) findViewById(R.id.txtCash)).setText(cash);
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
                .valueOf(GameState.player.getEnergy()));
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
                .valueOf(GameState.player.getHealth()));
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
                .valueOf(GameState.player.getStamina()));
    }

    /**
     * Reuses the progress dialog made earlier, so a dialog must already exist. The refresh thread
     * does its work off the UI thread.
     */
    private void startRefresh() {
        progressDialog.setMessage(getString(R.string.msg_refresh_hitlist));
        progressDialog.show();
        new ArmyShoutOutRefreshThread(this).start();
    }

    /**
     * Starts leaving at once, without asking the player. The new dialog replaces the shared one,
     * which the refresh check then uses.
     */
    private void confirmLeaveLeague() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Leaving league...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        new LeaveLeagueThread(this).start();
    }

    /**
     * Reads leaveResult, so requestLeaveArmy must have filled it. Only the exact text "success"
     * clears the player's army and closes the screen on OK. An empty result gets a default
     * message, and any other text is shown as the server sent it.
     */
    final void showLeaveResult() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        } catch (Exception ex) {
        }

        if (!leaveResult.equals("success")) {
            if (leaveResult.equals("")) {
                leaveResult = "Could not leave league. Try again";
            }
            new AlertDialog.Builder(ArmyShoutOut.this).setTitle(
                    R.string.dialog_title).setMessage(leaveResult)
                    .setPositiveButton("OK", null).show();
        } else {
            GameState.player.setArmy(null);
            new AlertDialog.Builder(ArmyShoutOut.this).setTitle(
                    R.string.dialog_title).setMessage(
                    "you have sucessfully leaved League.").setPositiveButton(
                    "OK", new ArmyShoutOutFinishListener(ArmyShoutOut.this)).show();
        }
    }

    /* Network functions */

    final void requestLeaveArmy() {
        // leaveResult is cleared first so a result from an earlier attempt is never reused. Any
        // error, such as the player having no army, leaves it empty, and showLeaveResult then
        // shows the default failure text.
        try {
            String data = "";
            leaveResult = "";

            try {
                final HashMap<String, String> params = new HashMap<>();
                params.put("gangId", String.valueOf(GameState.player
                        .getGangId()));
                params.put("armyId", String.valueOf(GameState.player.getArmy()
                        .getId()));
                data = ServerApi.request("leaveArmy.aspx", params);
            } catch (ServerException e) {
            }

            if (!data.equals("")) {
                leaveResult = ResponseParser.parseLeaveResult(data);

            }

        } catch (Exception ex) {
        }
    }

    /**
     * Starts the polling thread only if none is held, so repeated resumes do not start duplicates.
     */
    public void startShoutThread() {
        if (shoutThread == null) {
            shoutThread = new Thread(new PollingThread(this));
            shoutThread.start();
        }
    }

    /**
     * interrupt only sets the thread's interrupt flag or wakes a blocking call. The field is
     * cleared at once so a later start creates a new thread.
     */
    public void stopShoutThread() {
        if (shoutThread != null) {
            shoutThread.interrupt();
            shoutThread = null;
        }
    }

    /* Events */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and data are ignored; this request code only clears the global screen
        // refresh flag.
        if (requestCode == 2001) {
            Globals.screenRefreshFlag = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch handles one view id. The navigation branches finish this screen after
        // starting the next one.
        super.onClick(v);

        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnLeaveArmy) {
            confirmLeaveLeague();
        } else if (v.getId() == R.id.btnShoutArmy) {
            UiUtils.logScreen(
                    EventNames.shoutArmyEvent);
            startActivityForResult(new Intent(this, PostShoutOutArmy.class),
                    2005);
        } else if (v.getId() == R.id.btnRefreshArmy) {
            UiUtils.logScreen(
                    EventNames.refreshArmyEvent);
            findViewById(R.id.txt_MessageResult).setVisibility(View.GONE);
            // Blocks a second refresh while the shared dialog is still showing.
            if (!progressDialog.isShowing())
                startRefresh();
        } else if (v.getId() == 6060) {
            try {
                // Views with this id carry a gang id as their tag. The player's own id opens
                // nothing, and a missing or non-numeric tag is ignored.
                long id = Long.parseLong(v.getTag().toString());
                if (id != GameState.player.getGangId()) {
                    Intent i = new Intent(this, PostMessage.class);
                    i.putExtra("GANGMEMBER_ID", id);
                    startActivityForResult(i, 2004);
                }
            } catch (Exception ex) {
            }
        } else if (v.getId() == R.id.txtCash) {
            startActivity(new Intent(ArmyShoutOut.this, Bank.class));
            finish();
        } else if (v.getId() == R.id.EnergyBox) {

            startActivity(new Intent(ArmyShoutOut.this, GodfatherNew.class));
            finish();
        } else if (v.getId() == R.id.StaminaBox) {
            startActivity(new Intent(ArmyShoutOut.this, GodfatherNew.class));
            finish();
        } else if (v.getId() == R.id.HealthBox) {
            startActivity(new Intent(ArmyShoutOut.this, Doctor.class));
            finish();
        } else if (v.getId() == R.id.GangBox) {
            startActivity(new Intent(ArmyShoutOut.this, Recruit.class));
            finish();
        } else if (v.getId() == R.id.ExperienceBox) {
            Intent i = new Intent(this, GangInfoDialog.class);
            i.putExtra("gang", GameState.player);
            startActivityForResult(i, 1901);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        Log.i("dalvikvm", "ArmieShoutOut.java");
        System.gc();
        // Any failure during setup is logged and shown as a load-failure dialog instead of
        // crashing the screen.
        try {
            // The layout is set before super.onCreate runs, and every findViewById call below
            // depends on it.
            setContentView(LayoutFactory.getInstance().getShoutoutArmyLayout());

            super.onCreate(icicle);
            findViewById(R.id.BG_Screen_Army).setLayoutParams(
                    UiUtils.getScreenLayoutParams(this));
            applyTypefaces();

            /* Attach event handlers */
            findViewById(R.id.btnBack).setOnClickListener(this);
            findViewById(R.id.btnShoutArmy).setOnClickListener(this);
            findViewById(R.id.btnRefreshArmy).setOnClickListener(this);
            findViewById(R.id.txtCash).setOnClickListener(this);
            findViewById(R.id.EnergyBox).setOnClickListener(this);
            findViewById(R.id.StaminaBox).setOnClickListener(this);
            findViewById(R.id.HealthBox).setOnClickListener(this);
            findViewById(R.id.GangBox).setOnClickListener(this);
            findViewById(R.id.ExperienceBox).setOnClickListener(this);
            findViewById(R.id.btnLeaveArmy).setOnClickListener(this);
            /* Misc Init */
            cashTimeView = (TextView) findViewById(R.id.txtCashTime);
            energyTimeView = (TextView) findViewById(R.id.txtEnergyTime);
            healthTimeView = (TextView) findViewById(R.id.txtHealthTime);
            staminaTimeView = (TextView) findViewById(R.id.txtStaminaTime);
            textPair = new String[2];

            // The polling thread starts before the list load, and the header is filled from
            // GameState before the progress dialog appears.
            startShoutThread();
            updateHeaderStats();

            // showArmyData dismisses this dialog and startRefresh reuses it.
            progressDialog = new ProgressDialog(this);
            progressDialog
                    .setMessage(getString(R.string.msg_load_army_shoutout)
                            + "...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            new ArmyShoutOutLoadThread(ArmyShoutOut.this).start();

        } catch (Exception ex) {
            Log.e(getString(R.string.tag_exception_oncreate),
                    "ERROR IN ArmyShoutOut: " + ex.toString());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            UiUtils.showMessageDialog(this, getString(R.string.msg_load_army_shoutout_failed));
        }
    }

    @Override
    protected void onDestroy() {
        // The view tree is recycled before the superclass teardown, while the root view can still
        // be found.
        UiUtils.recycleViewTree(findViewById(R.id.Root_ListArmy));
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // The try absorbs the exception thrown when timer is null.
                timer.cancel();
            } catch (Exception ex) {
            }
            timer = null;
            // Both flags are set before finish, and the key event is still passed to the
            // superclass afterwards.
            needsRefresh = true;
            exitRequested = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {

        // Polling stops while the screen is hidden, and wasPaused tells onResume to restart it.
        stopShoutThread();
        wasPaused = true;
        super.onPause();
    }

    @Override
    public void onRestart() {
        // needsRefresh is set by onStop or the back key, so the header reloads once when the
        // screen comes back.
        if (needsRefresh) {
            updateHeaderStats();
            needsRefresh = false;
        }

        super.onRestart();
    }

    @Override
    public void onResume() {
        if (wasPaused) {
            // A non-empty launcher package name sends the player to the report screen, which
            // finishes this one. Otherwise polling restarts and the header reloads.
            String packageName = UiUtils.findLauncherPackage(this);
            if (packageName != null && !packageName.equals("")) {
                openReport(packageName);
                needsRefresh = false;
            } else {
                startShoutThread();
                updateHeaderStats();
            }
            wasPaused = false;
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Set after the superclass stop so the next onRestart reloads the header.
        needsRefresh = true;
    }
}
