/*
 * Shows the player's watch list of other gangs, a header with cash, energy, health, stamina and
 * experience, and a panel for choosing and saving a power-up. Server calls (loading list pages,
 * gang details, adding by friend code, removing a member, saving power-up settings) run on plain
 * worker threads. Those threads write shared fields such as status, gangInfo, addResult and
 * actionResult, then post to the UI thread, which dismisses the shared progressDialog and redraws.
 * Every bound button routes to one onClick; tapping a list row stores its Fighter in
 * selectedMember, and the action panel's buttons then act on that member, with fight-style actions
 * going to FightActions under request code 2009. A background loop posts countdown and vitals
 * updates each second; onPause stops it, and onResume or a returning message screen starts it
 * again. onCreate must run first, since it allocates actionResult, caches the countdown labels and
 * creates GameState.watchList.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.FighterList;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.WatchlistView;
import com.zenlenix.soccer.lite.PowerUpUpdater;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Acts as the click listener for every view bound in bindClickListeners; its onClick passes each
 * click to the parent class before handling it.
 */
public class MyGang extends RPGParentActivity implements View.OnClickListener {
    private Timer timer;
    /**
     * Countdown labels cached once in onCreate; updateTimeLabels fills them from
     * GameUtils.getTimerLabels in the order cash, energy, health, stamina.
     */
    private TextView cashTimeText;
    private TextView energyTimeText;
    private TextView healthTimeText;
    private TextView staminaTimeText;
    private ProgressBar levelProgressBar;
    /**
     * Written on a worker thread by loadGangDetails and read on the UI thread by showGangDetails.
     * It is replaced with an empty Fighter before each request, so a failed request leaves an
     * empty object rather than the previous gang.
     */
    private Fighter gangInfo;
    /**
     * The member whose row was last tapped (view id 14000). It stays null until then; the
     * fight-action branch in onClick checks for that, while the message, details and remove
     * branches catch the resulting exception instead.
     */
    private Fighter selectedMember;
    /**
     * Two slots for a removal: [0] is the parsed reply, "success" or a server message, and [1] is
     * the removed id as text. It is allocated in onCreate, so removeWatchListMember needs onCreate
     * to have run.
     */
    private String[] actionResult;
    /**
     * Shared by every background operation: each one replaces this reference with a new dialog,
     * and the UI-side handler dismisses whichever dialog it refers to at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Page passed to getWatchList.aspx. A click on the view with id 2003 adds one and loads that
     * page, whose members loadWatchList appends to the list already held.
     */
    private int pageNumber = 0;
    /**
     * Set by addToWatchList to the parsed reply; handleAddResult treats "success" as added and
     * shows any other non-empty text as the error.
     */
    private String addResult = "";
    /**
     * Starts as "success"; each failing request or parse in the loaders overwrites it with the
     * server's error message. refreshWatchList and showGangDetails show the load-failure dialog
     * whenever it differs from "success".
     */
    private String status = "success";
    /**
     * Set by onPause and cleared by onResume or by a result for request code 2001; onResume
     * restarts the refresh loop and redraws stats only when it is set.
     */
    boolean paused = false;
    /**
     * Set by onStop and by the back key; onRestart redraws the header when it is set.
     */
    boolean stopped = false;
    boolean finishing = false;
    /**
     * Sent as the "page" extra, but only with the hitlist action.
     */
    private String pageName = "mygang";
    /**
     * Turns true when the power-up checkbox changes or a different spinner item is picked;
     * setupPowerUpPanel copies it into the save button's enabled state.
     */
    private boolean saveEnabled = false;
    /**
     * Ids handed back by FightActions in its result for request 2009 and sent to it again on the
     * next launch, so the lists round-trip between the two screens.
     */
    private List<Long> hospitalizedIds = new ArrayList<Long>();
    private List<Long> deadIds = new ArrayList<Long>();
    private final int gangRequestCode = 2201;
    /**
     * Handlers created while the activity is constructed on the UI thread, so their posts run
     * there. uiHandler carries worker results; timeHandler and refreshHandler carry the per-second
     * updates.
     */
    final Handler uiHandler = new Handler();
    final Handler refreshHandler = new Handler();
    final Handler timeHandler = new Handler();
    /**
     * Holds the running refresh loop; null when none has been started or after stopRefreshThread
     * has cleared it.
     */
    private Thread updateThread = null;
    /**
     * saveChanges sends the power-up settings through this helper.
     */
    PowerUpUpdater gangHelper = new PowerUpUpdater(MyGang.this);
    /**
     * Shows the action panel for selectedMember and hides the empty-list note. Appending "" makes
     * a null name show as the text "null".
     */
    private void showActionPanel() {
        findViewById(R.id.actionViewPanel).setVisibility(View.VISIBLE);
        findViewById(R.id.txt_WatchListInfo).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtGangName)).setText(selectedMember
                .getName() + "");
    }

    private void saveChanges() {
        // The dialog goes into the shared field and is dismissed by the worker once the setting
        // has been sent.
        progressDialog = new ProgressDialog(MyGang.this);
        progressDialog.setMessage("Updating changes ...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        new Thread() {
            public void run() {
                // The on-screen choice is copied into the player, then saved; the dialog closes
                // afterwards.
                GameState.player.setPowerUpEnabled(((CheckBox) findViewById(R.id.pu_checkbox)).isChecked());
                // String.valueOf turns a missing selection into the text "null" rather than
                // throwing.
                GameState.player.setPowerUpOrder(String.valueOf(((Spinner) findViewById(R.id.pu_spinner_items)).getSelectedItem()));
                // The gang id, order name and enabled flag are read back from the player just set
                // above, so the server receives what the screen showed.
                gangHelper.updatePowerUpSetting(GameState.player.getGangId(), GameState.player.getPowerUpOrder(), GameState.player.isPowerUpEnabled());
                // The dismiss runs on the worker thread; any exception it throws is swallowed.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.start();
        ((Button) findViewById(R.id.btn_save)).setEnabled(false);
    }

    /**
     * Rebuilds the power-up spinner and checkbox from the player. refreshHeader calls it, so it
     * runs again on every list refresh and attaches fresh listeners each time.
     */
    private void setupPowerUpPanel() {
        int index = 0;
        try {
            // indexOf gives -1 when the selected name is not in the list; the catch falls back to
            // 0 only when one of these calls throws.
            index = GameState.player.getPowerUpNames().indexOf(
                    GameState.player.getSelectedPowerUp());
        } catch (Exception e) {
            index = 0;
        }
        // The adapter shows getPowerUpNames in list order, which createItemSelectedListener relies
        // on to index GameState.powerUps by the same position.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, GameState.player
                .getPowerUpNames());

        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A failure to set the adapter or the selection is ignored, and the rest of the panel is
        // still set up.
        try {
            ((Spinner) findViewById(R.id.pu_spinner_items))
                    .setAdapter(spinnerArrayAdapter);
            ((Spinner) findViewById(R.id.pu_spinner_items))
                    .setSelection(index);
        } catch (Exception ex) {

        }

        ((CheckBox) findViewById(R.id.pu_checkbox))
                .setChecked(GameState.player.isPowerUpEnabled());
        ((CheckBox) findViewById(R.id.pu_checkbox))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Any change of the box, whether made by the user or in code, marks the
                    // settings as changed; it does not touch the spinner or the save button. On
                    // the first call it is attached after the box is set from the player, so that
                    // initial setChecked does not mark a change.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        saveEnabled = true;
                    }
                });

        // The spinner is enabled only while the box is checked, judged once here; the "Enable"
        // button in the confirm dialog repeats the check.
        if (((CheckBox) findViewById(R.id.pu_checkbox)).isChecked()) {
            ((Spinner) findViewById(R.id.pu_spinner_items)).setEnabled(true);
        } else {
            ((Spinner) findViewById(R.id.pu_spinner_items)).setEnabled(false);
        }

        ((Spinner) findViewById(R.id.pu_spinner_items))
                .setOnItemSelectedListener(createItemSelectedListener());
        ((Button) findViewById(R.id.btn_save)).setEnabled(saveEnabled);

    }

    /**
     * Built fresh on each setupPowerUpPanel call. A pick that differs from the player's selected
     * power-up sets saveEnabled and asks for confirmation, showing the description of
     * GameState.powerUps at the same position. A pick equal to it, such as the selection set when
     * the panel is built, does nothing.
     */
    private AdapterView.OnItemSelectedListener createItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (!String.valueOf(parent.getSelectedItem()).equals(
                        GameState.player.getSelectedPowerUp())) {
                    saveEnabled = true;
                    // Setting saveEnabled here does not enable the save button; only the next
                    // setupPowerUpPanel applies it. "Cancel" closes the dialog and keeps both the
                    // flag and the pick.
                    new AlertDialog.Builder(MyGang.this)
                            .setTitle("Confirm")
                            .setMessage(
                                    GameState.powerUps.get(position).getDescription())
                            .setPositiveButton(
                                    "Enable",
                                    new DialogInterface.OnClickListener() {
                                        // "Enable" checks the power-up box, which also fires the
                                        // box's listener, then enables the spinner.
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            ((CheckBox) findViewById(R.id.pu_checkbox))
                                                    .setChecked(true);
                                            if (((CheckBox) findViewById(R.id.pu_checkbox))
                                                    .isChecked()) {
                                                ((Spinner) findViewById(R.id.pu_spinner_items))
                                                        .setEnabled(true);
                                            } else {
                                                ((Spinner) findViewById(R.id.pu_spinner_items))
                                                        .setEnabled(false);
                                            }
                                        }
                                    })
                            .setNegativeButton("Cancel", null)
                            .setCancelable(false).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    /**
     * Offered when action 5 is requested with no suiciders: "yes" opens the Suicide screen and
     * closes this one, while cancel only closes the dialog.
     */
    private void showNoSuicidersDialog() {
        String message = getString(R.string.no_suicider_exists_text);
        new AlertDialog.Builder(MyGang.this)
                .setTitle(getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.txt_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(MyGang.this,
                                        Suicide.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                .setNegativeButton(getString(R.string.txt_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).setCancelable(false).show();

    }

    /**
     * Worker-thread half of the details button: fetches one gang by id into gangInfo, and
     * showGangDetails is posted afterwards to display it.
     */
    private void loadGangDetails(long gangId) {
        String response = "";
        gangInfo = new Fighter();

        try {

            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("gangId", gangId + "");
            response = ServerApi.request("getGangDetails.aspx", urlParams);
        } catch (ServerException e) {
            status = e.getErrorMessage();
        }
        // An empty response, the value left when the request throws, skips parsing.
        if (!response.equals("")) {
            try {
                gangInfo = ResponseParser.parseGang(response);
            } catch (ServerException e) {
                status = e.getErrorMessage();
            }
        }
    }

    /**
     * UI-thread step after list loads and after a successful add or removal. It dismisses the
     * shared dialog and redraws the header and power-up panel. It then either shows the empty-list
     * note or replaces the list container's content with a new WatchlistView.
     */
    private void refreshWatchList(boolean refreshDB) {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception ex1) {
        }
        refreshHeader();
        if (status.equals("success")) {
            // Only an existing, empty list shows the note; a null list goes on to build the view.
            if (GameState.watchList != null
                    && GameState.watchList.size() == 0) {
                findViewById(R.id.txt_WatchListInfo).setVisibility(
                        View.VISIBLE);
            } else {
                try {
                    WatchlistView view = new WatchlistView(MyGang.this);
                    ((LinearLayout) findViewById(R.id.MyGang_List))
                            .removeAllViews();
                    ((LinearLayout) findViewById(R.id.MyGang_List))
                            .addView(view, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.FILL_PARENT,
                                    LinearLayout.LayoutParams.FILL_PARENT));
                    // refreshDB only decides whether the container is invalidated here; onCreate
                    // passes true, and every other caller passes false.
                    if (refreshDB == false) {
                        findViewById(R.id.MyGang_List).postInvalidate();
                        findViewById(R.id.MyGang_List).refreshDrawableState();
                    }
                    // INVISIBLE keeps the suicide button's space in the layout when no suicides
                    // are left.
                    if (GameState.suicidesLeft > 0) {
                        findViewById(R.id.btn_suicide).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_suicide).setVisibility(View.INVISIBLE);
                    }
                } catch (Resources.NotFoundException e) {
                    // A missing resource or class restarts the game from StartGame; any other
                    // failure just reports that the list could not be loaded.
                    restartGame();
                } catch (ClassNotFoundException e) {
                    restartGame();
                } catch (Exception ex) {
                    new AlertDialog.Builder(MyGang.this)
                            .setTitle(getString(R.string.dialog_title))
                            .setMessage(
                                    getString(R.string.msg_load_gm_failed))
                            .setPositiveButton(getString(R.string.txt_ok),
                                    null).show();
                }
            }
        } else {
            // status holds an error from an earlier load or parse.
            new AlertDialog.Builder(MyGang.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_load_gm_failed))
                    .setPositiveButton(getString(R.string.txt_ok), null).show();
        }
    }

    // Action codes passed to FightActions: 4 = fight, 1 = hitlist, 5 = suicide.
    private byte actionForButton(int itemId) {
        // Any other id yields 0.
        byte actionId = 0;
        if (itemId == R.id.btnFight_WL) {
            actionId = 4;
        } else if (itemId == R.id.btnAddToHitlist_WL) {
            actionId = 1;
        } else if (itemId == R.id.btn_suicide) {
            actionId = 5;
        }

        return actionId;
    }

    /**
     * Removes one member on the server. When the list is null or empty nothing happens, not even a
     * dialog. The worker's result is handled on the UI thread by handleRemoveResult.
     */
    private void removeMember(final long id) {
        if (GameState.watchList != null && GameState.watchList.size() != 0) {
            progressDialog = new ProgressDialog(MyGang.this);
            progressDialog.setMessage(getString(R.string.msg_deleting_gangmember)
                    + "...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            new Thread() {
                public void run() {
                    removeWatchListMember(id);
                    uiHandler.post(new Runnable() {
                        public void run() {
                            handleRemoveResult();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Sends a friend code on a worker thread, then posts handleAddResult; addByFriendCode
     * validates the code before calling this.
     */
    private void addMemberByCode(final String friendCode) {
        progressDialog = new ProgressDialog(MyGang.this);
        progressDialog.setMessage(getString(R.string.msg_adding));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        new Thread() {
            public void run() {
                addToWatchList(friendCode);
                uiHandler.post(new Runnable() {
                    public void run() {
                        handleAddResult();
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on a worker thread. actionResult[0] is cleared, then written only when a non-empty
     * response arrives and parses. Request errors are kept in status.
     */
    private void removeWatchListMember(long id) {
        String response = "";
        // Cleared first so that a failed request shows handleRemoveResult's generic failure
        // message instead of an old result.
        actionResult[0] = "";
        gangInfo = new Fighter();
        try {
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("gangId", GameState.player.getGangId() + "");
            urlParams.put("memberId", id + "");
            response = ServerApi.request("deleteWatchListMember.aspx",
                    urlParams);
        } catch (ServerException e) {
            status = e.getErrorMessage();
        }
        if (!response.equals("")) {
            try {
                actionResult[0] = ResponseParser.parseRemove(response);
                // The id is kept as text beside the result; handleRemoveResult parses it back only
                // after "success".
                actionResult[1] = id + "";
            } catch (ServerException e) {
                status = e.getErrorMessage();
            }
        }
    }

    /**
     * Runs on a worker thread. A failed request leaves addResult empty and status unchanged. Only a
     * parse error records its message in status.
     */
    private void addToWatchList(String friendCode) {
        String response = "";
        // Cleared first so that a failed request reads as a failure in handleAddResult.
        addResult = "";
        try {
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("gangId", GameState.player.getGangId() + "");
            urlParams.put("friendCode", friendCode + "");
            response = ServerApi.request("addToWatchList.aspx", urlParams);
        } catch (ServerException e) {
        }
        if (!response.equals("")) {
            try {
                addResult = ResponseParser.parseAdd(response);
            } catch (ServerException e) {
                status = e.getErrorMessage();
            }
        }
    }

    /**
     * Opens ReportErr with the given package name and closes this screen; onResume calls it when
     * findLauncherPackage returns a non-empty name.
     */
    private void reportError(String packageName) {
        Intent intent = new Intent(MyGang.this, ReportErr.class);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
        finish();
    }

    /**
     * Starts over at StartGame, closing this screen and the dashboard; if no dashboard is
     * registered, the exception is swallowed.
     */
    private void restartGame() {
        Intent intent = new Intent(MyGang.this, StartGame.class);
        startActivity(intent);
        finish();
        try {
            Globals.dashBoardScreen.finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Applies the shared fonts and the level bar drawable, then sizes the four header boxes.
     */
    private void applyTypefaces() {
        ((TextView) findViewById(R.id.txtCash))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtCashTime))
                .setTypeface(Fonts.regularTypeface);
        ((TextView) findViewById(R.id.labelExperience))
                .setTypeface(Fonts.regularTypeface);
        ((TextView) findViewById(R.id.labelLevel))
                .setTypeface(Fonts.regularTypeface);
        ((TextView) findViewById(R.id.txtLevel))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtCurrentEnergy))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtCurrentHealth))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtCurrentStamina))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtGangSize))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtMaxEnergy))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtMaxHealth))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtMaxStamina))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtEnergyTime))
                .setTypeface(Fonts.regularTypeface);
        ((TextView) findViewById(R.id.txtHealthTime))
                .setTypeface(Fonts.regularTypeface);
        ((TextView) findViewById(R.id.txtStaminaTime))
                .setTypeface(Fonts.regularTypeface);
        ((TextView) findViewById(R.id.labelGang))
                .setTypeface(Fonts.regularTypeface);
        ((TextView) findViewById(R.id.labelMyGang))
                .setTypeface(Fonts.boldTypeface);
        ((TextView) findViewById(R.id.txtMyGangExtraInfo))
                .setTypeface(Fonts.regularTypeface);
        ((ProgressBar) findViewById(R.id.levelProgress))
                .setProgressDrawable(Globals.levelProgressDrawable);
        ((TextView) findViewById(R.id.txtExpPoints))
                .setTypeface(Fonts.boldTypeface);
        // The energy, health and stamina boxes each get a quarter of the screen width and are 38
        // dp high.
        findViewById(R.id.EnergyBox).setLayoutParams(
                new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(
                        38, MyGang.this)));
        findViewById(R.id.HealthBox).setLayoutParams(
                new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(
                        38, MyGang.this)));
        findViewById(R.id.StaminaBox).setLayoutParams(
                new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(
                        38, MyGang.this)));
        // The gang box takes what the other three leave, so integer rounding falls to it: at a
        // width of 481, 481 / 4 = 120, the three boxes take 360 and the gang box gets 121.
        findViewById(R.id.GangBox).setLayoutParams(
                new LinearLayout.LayoutParams(ScreenSize.screenWidth - ScreenSize.screenWidth
                        / 4 * 3, UiUtils.dipToPx(38, MyGang.this)));
    }

    /**
     * Every one of these views goes to onClick.
     */
    private void bindClickListeners() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnAddByFC).setOnClickListener(this);
        findViewById(R.id.addViewCloseButton).setOnClickListener(this);
        findViewById(R.id.btnAddToWL).setOnClickListener(this);
        findViewById(R.id.btnFight_WL).setOnClickListener(this);
        findViewById(R.id.btnAddToHitlist_WL).setOnClickListener(this);
        findViewById(R.id.btnMessage_WL).setOnClickListener(this);
        findViewById(R.id.btnRemove_WL).setOnClickListener(this);
        findViewById(R.id.btnclose_actionView).setOnClickListener(this);
        findViewById(R.id.actionViewPanel).setOnClickListener(this);
        findViewById(R.id.btnDetails_WL).setOnClickListener(this);
        findViewById(R.id.btn_suicide).setOnClickListener(this);
        findViewById(R.id.txtCash).setOnClickListener(this);
        findViewById(R.id.EnergyBox).setOnClickListener(this);
        findViewById(R.id.StaminaBox).setOnClickListener(this);
        findViewById(R.id.HealthBox).setOnClickListener(this);
        findViewById(R.id.GangBox).setOnClickListener(this);
        findViewById(R.id.ExperienceBox).setOnClickListener(this);
        findViewById(R.id.btn_pu_showhide).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    /**
     * Fills the header from GameState.player, or restarts the game if there is no player. Any
     * exception shows the load-failure message instead.
     */
    private void updateStatsDisplay() {
        try {
            if (GameState.player == null) {
                restartGame();
            } else {
                String formattedCash = GameUtils.formatCurrency(GameState.player.getCash());
                ((TextView) findViewById(R.id.txtCash)).setText(formattedCash);
                ((TextView) findViewById(R.id.txtLevel)).setText("0");
                ((TextView) findViewById(R.id.txtCurrentEnergy))
                        .setText(GameState.player.getEnergy() + "");
                ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
                        + GameState.player.getMaxEnergy());
                ((TextView) findViewById(R.id.txtCurrentHealth))
                        .setText(GameState.player.getHealth() + "");
                ((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
                        + GameState.player.getMaxHealth());
                ((TextView) findViewById(R.id.txtCurrentStamina))
                        .setText(GameState.player.getStamina() + "");
                ((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
                        + GameState.player.getMaxStamina());
                ((TextView) findViewById(R.id.txtGangSize))
                        .setText(GameState.player.getGangSize() + "");

                ((TextView) findViewById(R.id.txtLevel))
                        .setText(GameState.player.getLevel() + "");
                levelProgressBar = ((ProgressBar) findViewById(R.id.levelProgress));
                // Example: experience 150 with a maximum of 300 fills half the bar and reads
                // "(150/300)".
                levelProgressBar.setMax(GameState.player.getMaxExperience());
                levelProgressBar.setProgress(GameState.player.getExperience());
                ((TextView) findViewById(R.id.txtExpPoints)).setText("("
                        + GameState.player.getExperience() + "/"
                        + GameState.player.getMaxExperience() + ")");

            }
        } catch (Exception ex) {
            UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
        }
    }

    /**
     * Called each second through timeUpdateTask. Exceptions are ignored, so a failure leaves the
     * remaining labels as they were.
     */
    final void updateTimeLabels() {
        try {
            String[] timerLabelValues = GameUtils.getTimerLabels();
            cashTimeText.setText(timerLabelValues[0]);
            energyTimeText.setText(timerLabelValues[1]);
            healthTimeText.setText(timerLabelValues[2]);
            staminaTimeText.setText(timerLabelValues[3]);
        } catch (Exception ex) {
        }
    }

    /**
     * Called each second through statusUpdateTask; GameUtils.getStatValues gives energy, health
     * and stamina in that order.
     */
    final void updateCurrentValues() {
        try {
            int[] values = GameUtils.getStatValues();
            ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(values[0]
                    + "");
            ((TextView) findViewById(R.id.txtCurrentHealth)).setText(values[1]
                    + "");
            ((TextView) findViewById(R.id.txtCurrentStamina)).setText(values[2]
                    + "");
        } catch (Exception ex) {
        }
    }

    /**
     * Worker-thread load of page pageNumber, appended to GameState.watchList. That list must
     * already exist, which onCreate ensures before the first load.
     */
    final void loadWatchList() {
        String response = "";
        try {
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("gangId", GameState.player.getGangId() + "");
            urlParams.put("pageNumber", pageNumber + "");
            response = ServerApi.request("getWatchList.aspx", urlParams);
        } catch (ServerException e) {
            status = e.getErrorMessage();
        }
        if (!response.equals("")) {
            try {
                List<Fighter> temp = new ArrayList<Fighter>();
                temp = ResponseParser.parseWatchList(response);
                // Appends rather than replaces, so each page adds to the members already held.
                for (int i = 0; i < temp.size(); i++) {
                    GameState.watchList.add(temp.get(i));
                }
            } catch (ServerException e) {
                status = e.getErrorMessage();
            }
        }
    }

    /**
     * Redraws cash and the three current vitals from the player, then rebuilds the power-up panel.
     */
    private void refreshHeader() {
        String formattedCash = GameUtils.formatCurrency(GameState.player.getCash());
        ((TextView) findViewById(R.id.txtCash)).setText(formattedCash);
        ((TextView) findViewById(R.id.txtCurrentEnergy))
                .setText(GameState.player.getEnergy() + "");
        ((TextView) findViewById(R.id.txtCurrentHealth))
                .setText(GameState.player.getHealth() + "");
        ((TextView) findViewById(R.id.txtCurrentStamina))
                .setText(GameState.player.getStamina() + "");
        setupPowerUpPanel();
    }

    /**
     * Used for the next-page request. The inner thread only posts to uiHandler, so
     * refreshWatchList still runs on the UI thread once loadWatchList has returned.
     */
    private void loadWatchListInBackground() {
        progressDialog = new ProgressDialog(MyGang.this);
        progressDialog.setMessage(getString(R.string.msg_load_gm) + "...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        new Thread() {
            public void run() {
                loadWatchList();
                Thread thread = new Thread() {
                    public void run() {
                        uiHandler.post(new Runnable() {
                            public void run() {
                                refreshWatchList(false);
                            }
                        });
                    }
                };
                thread.start();
            }
        }.start();
    }

    /**
     * UI-thread half of the details button. On success it opens GangInfoDialog with the fetched
     * gang under request code 1901, for which onActivityResult takes no action.
     */
    final void showGangDetails() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception ex) {
        }
        if (status.equals("success")) {
            try {
                if (gangInfo != null) {
                    Intent intent = new Intent(MyGang.this,
                            GangInfoDialog.class);
                    intent.putExtra("gang", gangInfo);
                    startActivityForResult(intent, 1901);
                }
            } catch (Exception ex) {
                new AlertDialog.Builder(MyGang.this)
                        .setTitle(getString(R.string.dialog_title))
                        .setMessage(getString(R.string.msg_load_gm_failed))
                        .setPositiveButton(getString(R.string.txt_ok), null)
                        .show();
            }
        } else {
            new AlertDialog.Builder(MyGang.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_load_gm_failed))
                    .setPositiveButton(getString(R.string.txt_ok), null)
                    .show();
        }
    }

    /**
     * UI-thread half of a removal: on success it updates the local list and redraws; otherwise it
     * shows an error dialog.
     */
    final void handleRemoveResult() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception ex) {
        }
        if (actionResult[0].equals("success")) {
            findViewById(R.id.actionViewPanel).setVisibility(View.GONE);
            long id = Long.parseLong(actionResult[1]);
            // An id of 0 clears the whole local list. Any other id drops only the first matching
            // entry, so with ids [17, 42, 42] and id 42, only index 1 is removed.
            if (id != 0) {
                for (int i = 0; i < GameState.watchList.size(); i++) {
                    if (GameState.watchList.get(i).getId() == id) {
                        GameState.watchList.remove(i);
                        break;
                    }
                }
            } else {
                GameState.watchList.clear();
            }
            // The container is emptied before refreshWatchList, which shows the note instead of a
            // new view when the list is now empty.
            try {
                ((LinearLayout) findViewById(R.id.MyGang_List))
                        .removeAllViews();
                refreshWatchList(false);
            } catch (Exception ex) {
            }
        } else {
            // A server message in actionResult[0] replaces the generic failure text.
            String message = getString(R.string.msg_action_failure);
            String temp = actionResult[0];
            if (!temp.equals("")) {
                message = temp;
            }
            new AlertDialog.Builder(MyGang.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.txt_ok), null)
                    .show();
        }
    }

    /**
     * Reads the friend code as typed, with no trimming. It sends the code only if it is non-empty
     * and is not the player's own code, compared ignoring case.
     */
    private void addByFriendCode() {
        String friendCode = ((EditText) findViewById(R.id.edtFriendCode_WL))
                .getText().toString();
        String message = "";
        if (friendCode.equalsIgnoreCase(GameState.player.getFriendCode())) {
            message = getString(R.string.msg_own_fricode);
        }
        // Checked second, so its message wins when both checks match.
        if (friendCode.equals("")) {
            message = getString(R.string.msg_enter_fricode_wl);
        }
        if (!message.equals("")) {
            new AlertDialog.Builder(MyGang.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.txt_ok), null).show();
        } else {
            addMemberByCode(friendCode);
        }
    }

    /**
     * UI-thread half of an add: closes the add form and shows the list again before looking at the
     * result.
     */
    final void handleAddResult() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception ex) {
        }
        findViewById(R.id.AddView).setVisibility(View.GONE);
        findViewById(R.id.scrollMyGang).setVisibility(View.VISIBLE);
        // On success, refreshWatchList rebuilds the view from GameState.watchList as it stands.
        if (addResult.equals("success")) {
            try {
                findViewById(R.id.txt_WatchListInfo).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.MyGang_List))
                        .removeAllViews();
                refreshWatchList(false);
            } catch (Exception ex) {
            }
        } else {
            String message = getString(R.string.msg_action_failure);
            String temp = addResult;
            if (!temp.equals("")) {
                message = temp;
            }
            new AlertDialog.Builder(MyGang.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.txt_ok), null).show();
        }
    }

    private boolean isWatchListFull() {
        return false;
    }

    /**
     * Swaps the list area for the add form and hides the action panel and empty-list note; the
     * close button or handleAddResult swaps them back.
     */
    private void showAddView() {
        if (!isWatchListFull()) {
            findViewById(R.id.AddView).setVisibility(View.VISIBLE);
            findViewById(R.id.scrollMyGang).setVisibility(View.GONE);
            findViewById(R.id.actionViewPanel).setVisibility(View.GONE);
            findViewById(R.id.txt_WatchListInfo).setVisibility(View.GONE);
        } else {
            new AlertDialog.Builder(MyGang.this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_max_limit))
                    .setPositiveButton(getString(R.string.txt_ok), null).show();
        }
    }

    /**
     * At most one update thread runs at a time. stopRefreshThread clears it on pause, so the next
     * resume can start a new one.
     */
    public void startRefreshThread() {
        if (updateThread == null) {
            updateThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Posts the countdown and vitals updates about once a second until the thread
                    // is interrupted (stopRefreshThread).
                    while (!Thread.currentThread().isInterrupted()) {
                        // Posted to handlers made on the UI thread, so the label and vitals
                        // updates run there, not on this thread.
                        timeHandler.post(timeUpdateTask);
                        refreshHandler.post(statusUpdateTask);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // Thread.sleep clears the interrupt flag when it throws, so it is set
                            // again here; otherwise the loop condition would miss the stop request
                            // and keep running.
                            Thread.currentThread().interrupt();
                        }
                    }
                }

            });
            updateThread.start();
        }
    }

    /**
     * Interrupts the thread and clears it so startRefreshThread starts a fresh one later.
     */
    public void stopRefreshThread() {
        if (updateThread != null) {
            // Interrupting wakes the thread from its sleep; updates it has already posted may
            // still run once.
            updateThread.interrupt();
            updateThread = null;
        }
    }

    /**
     * Request codes: 2009 is FightActions, 2001 is PostMessage and 1901 is GangInfoDialog.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every FightActions result, whatever its result code, so the next fight
        // launch is allowed.
        if (requestCode == 2009) {
            Globals.fightActionsOpen = false;
        }
        if (requestCode == 2001) {
            // This result arrives before onResume. Clearing paused here makes onResume skip its
            // own restart, and the refresh loop is started here instead.
            paused = false;
            startRefreshThread();
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 2009) {
                try {
                    // Takes back the lists FightActions returned. If an extra is missing, the
                    // exception is swallowed, and any list not yet assigned keeps its old
                    // contents.
                    FighterList hospitalizedList = (FighterList) data
                            .getSerializableExtra("hospitalizedList");
                    FighterList deadList = (FighterList) data
                            .getSerializableExtra("deadList");
                    hospitalizedIds = hospitalizedList.getFighters();
                    deadIds = deadList.getFighters();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Handles clicks in two passes. The first chain covers navigation and panel buttons, and most
     * of its branches return; fight and hitlist pass through it by way of an empty branch. The
     * second chain then launches fight actions and the header shortcuts.
     */
    public void onClick(View view) {
        super.onClick(view);
        // Back finishes the screen; no later branch matches its id.
        if (view.getId() == R.id.btnBack) {
            finish();
        } else if (view.getId() == R.id.btnAddToHitlist_WL
                || view.getId() == R.id.btnFight_WL) {
        } else if (view.getId() < 1000) {
            return;
        } else if (view.getId() == 2001) {
            Intent intent = new Intent(MyGang.this, GangInfoDialog.class);
            intent.putExtra("gang", GameState.player);
            startActivityForResult(intent, 1901);
            return;
        } else if (view.getId() == R.id.btnAddToWL) {
            UiUtils.logScreen(TrackingEvents.watchListAdd);
            showAddView();
            return;
        } else if (view.getId() == R.id.btnAddByFC) {
            addByFriendCode();
            return;
        } else if (view.getId() == R.id.addViewCloseButton) {
            findViewById(R.id.AddView).setVisibility(View.GONE);
            findViewById(R.id.scrollMyGang).setVisibility(View.VISIBLE);
            // With an empty list, closing the form brings the empty-list note back.
            if (GameState.watchList.size() == 0)
                findViewById(R.id.txt_WatchListInfo).setVisibility(
                        View.VISIBLE);
            return;
        } else if (view.getId() == 2003) {
            // Loads the next page and appends it to the list.
            pageNumber = pageNumber + 1;
            loadWatchListInBackground();
        } else if (view.getId() == R.id.btnMessage_WL) {
            try {
                UiUtils.logScreen(TrackingEvents.watchListActionMessage);
                long selectedMemberId = selectedMember.getId();
                Intent intent = new Intent(MyGang.this, PostMessage.class);
                intent.putExtra("GANGMEMBER_ID", selectedMemberId);
                // Request code 2001 makes onActivityResult restart the refresh loop on return.
                startActivityForResult(intent, 2001);
            } catch (Exception ex) {
            }

        } else if (view.getId() == 14000) {
            // Watch list rows carry their member in the view tag
            try {
                // If the tag is not a Fighter, the cast throws after this line and leaves
                // selectedMember as this empty Fighter; a row without a tag sets it to null.
                selectedMember = new Fighter();
                selectedMember = (Fighter) view.getTag();
            } catch (Exception ex) {

            }
            showActionPanel();
            return;
        } else if (view.getId() == R.id.btnclose_actionView) {
            findViewById(R.id.actionViewPanel).setVisibility(View.GONE);
            if (GameState.watchList.size() == 0)
                findViewById(R.id.txt_WatchListInfo).setVisibility(
                        View.VISIBLE);
            return;
        } else if (view.getId() == R.id.btnDetails_WL) {
            try {
                UiUtils.logScreen(TrackingEvents.watchListActionDetails);
                // The id is captured before the thread starts, so a later tap on another row does
                // not change which gang is fetched.
                final long selectedMemberId = selectedMember.getId();
                progressDialog = new ProgressDialog(MyGang.this);
                progressDialog.setMessage(getString(R.string.msg_load_gmdetail)
                        + "...");
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                new Thread() {
                    public void run() {
                        loadGangDetails(selectedMemberId);
                        uiHandler.post(new Runnable() {
                            public void run() {
                                showGangDetails();
                            }
                        });
                    }
                }.start();
            } catch (Exception ex) {
            }
        } else if (view.getId() == R.id.btnRemove_WL) {
            try {
                UiUtils.logScreen(TrackingEvents.watchListActionRemove);
                // A null selectedMember throws here, and the click is dropped silently.
                long selectedMemberId = selectedMember.getId();
                removeMember(selectedMemberId);
            } catch (Exception ex) {
            }
        }

        if (view.getId() == R.id.btnFight_WL
                || view.getId() == R.id.btnAddToHitlist_WL
                || view.getId() == R.id.btn_suicide) {
            byte action = actionForButton(view.getId());
            // Action 5 needs at least one suicider. With none, the player is offered the Suicide
            // screen instead; with one, a gang chosen on the watch list.
            if (action == 5 && GameState.player.getSuicideCount() == 0) {
                showNoSuicidersDialog();
            } else if (selectedMember == null) {
                new AlertDialog.Builder(MyGang.this).setTitle(getString(R.string.dialog_title))
                        .setMessage("Choose a gang on your watch list first.")
                        .setPositiveButton(getString(R.string.txt_ok), null).show();
            } else {
                final long selectedMemberId = selectedMember.getId();
                String selectedMemberName = selectedMember.getName();
                Intent intent = new Intent(MyGang.this, FightActions.class);
                intent.putExtra("targetName", selectedMemberName);
                intent.putExtra("targetId", selectedMemberId);
                intent.putExtra("action", action);
                intent.putExtra("fightFrom", "MyGang");
                // Only the hitlist action (1) carries the member's bounty and this page name. The
                // other actions put an int 0; FightActions reads the extra with getDouble, which
                // gives its default of 0 for an int.
                if (action == 1) {
                    intent.putExtra("bountyAmount",
                            selectedMember.getBountyAmount());
                    intent.putExtra("page", pageName);
                } else
                    intent.putExtra("bountyAmount", 0);
                // The id lists come from the last FightActions result and are passed back to it.
                FighterList hospitalizedList = new FighterList();
                hospitalizedList.setFighters(hospitalizedIds);
                FighterList deadList = new FighterList();
                deadList.setFighters(deadIds);
                intent.putExtra("hospitalizedList", hospitalizedList);
                intent.putExtra("deadList", deadList);
                // A fight launch is skipped while Globals.fightActionsOpen is set. onActivityResult
                // clears it for request code 2009.
                if (!Globals.fightActionsOpen) {
                    startActivityForResult(intent, 2009);
                }
            }
        } else if (view.getId() == R.id.txtCash) {
            // Each header shortcut opens another screen and closes this one.
            Intent intent = new Intent(MyGang.this, Bank.class);
            startActivity(intent);
            finish();
        } else if (view.getId() == R.id.EnergyBox) {
            // Energy and stamina both open GodfatherNew.
            Intent intent = new Intent(MyGang.this, GodfatherNew.class);
            startActivity(intent);
            finish();
        } else if (view.getId() == R.id.StaminaBox) {
            Intent intent = new Intent(MyGang.this, GodfatherNew.class);
            startActivity(intent);
            finish();
        } else if (view.getId() == R.id.HealthBox) {
            Intent intent = new Intent(MyGang.this, Doctor.class);
            startActivity(intent);
            finish();
        } else if (view.getId() == R.id.GangBox) {
            Intent intent = new Intent(MyGang.this, Recruit.class);
            startActivity(intent);
            finish();
        } else if (view.getId() == R.id.ExperienceBox) {
            Intent intent = new Intent(MyGang.this, GangInfoDialog.class);
            intent.putExtra("gang", GameState.player);
            // The activity finishes right after starting GangInfoDialog for a result.
            startActivityForResult(intent, 1901);
            finish();
        } else if (view.getId() == R.id.btn_pu_showhide) {
            // Toggles the power-up panel and swaps the arrow drawable to match.
            if (((LinearLayout) findViewById(R.id.ll_powerups)).getVisibility() == LinearLayout.VISIBLE) {
                ((LinearLayout) findViewById(R.id.ll_powerups))
                        .setVisibility(LinearLayout.GONE);
                ((Button) findViewById(R.id.btn_pu_showhide))
                        .setBackgroundResource(R.drawable.button_updown_down);
            } else {
                ((LinearLayout) findViewById(R.id.ll_powerups))
                        .setVisibility(LinearLayout.VISIBLE);
                ((Button) findViewById(R.id.btn_pu_showhide))
                        .setBackgroundResource(R.drawable.button_updown);
            }
        } else if (view.getId() == R.id.btn_save) {
            saveChanges();
        }
    }

    /**
     * Sets the layout, sizing, fonts and listeners. With a player present, it then starts the
     * per-second refresh, fills the header and loads the first watch-list page on a worker thread.
     * Any exception is logged and reported in a dialog.
     */
    public void onCreate(Bundle icicle) {
        try {
            setContentView(LayoutFactory.getInstance().getMyGangLayout());
            super.onCreate(icicle);
            try {
                ((RelativeLayout) findViewById(R.id.BG_Screen_MyGang))
                        .setLayoutParams(UiUtils.getScreenLayoutParams(this));
            } catch (Exception e) {
                // finish() only schedules closing; the setup below still runs.
                finish();
            }
            applyTypefaces();
            bindClickListeners();
            cashTimeText = ((TextView) findViewById(R.id.txtCashTime));
            energyTimeText = ((TextView) findViewById(R.id.txtEnergyTime));
            healthTimeText = ((TextView) findViewById(R.id.txtHealthTime));
            staminaTimeText = ((TextView) findViewById(R.id.txtStaminaTime));
            // Must exist before any removal runs, since removeWatchListMember writes both slots.
            actionResult = new String[2];

            if (GameState.player == null) {
                restartGame();
            } else {
                // startRefreshThread does nothing if a refresh loop is already running.
                startRefreshThread();
                updateStatsDisplay();
                // Registers this screen globally; onDestroy clears the reference.
                Globals.myGangScreen = MyGang.this;
                // A fresh shared list, so pages from an earlier visit are not kept.
                GameState.watchList = new ArrayList<Fighter>();
                progressDialog = new ProgressDialog(MyGang.this);
                progressDialog.setMessage(getString(R.string.msg_load_gm)
                        + "...");
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                new Thread() {
                    public void run() {
                        loadWatchList();
                        uiHandler.post(new Runnable() {
                            public void run() {
                                // Passing true skips the extra invalidate calls for this first
                                // load.
                                refreshWatchList(true);
                            }
                        });
                    }
                }.start();
            }
        } catch (Exception exOnCreate) {
            Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN MyGang: " + exOnCreate.toString());
            UiUtils.showMessageDialog(this, getString(R.string.msg_load_gm_failed));
        }
    }

    /**
     * Recycles the view tree, drops the global reference and requests a garbage collection before
     * the parent's teardown.
     */
    public void onDestroy() {
        UiUtils.recycleViewTree(findViewById(R.id.Root_MyGang));
        Globals.myGangScreen = null;
        System.gc();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels timer if one is set, marks the screen stopped and finishing, finishes it,
        // and still passes the key on to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                timer.cancel();
            } catch (Exception ex) {
            }
            timer = null;
            stopped = true;
            finishing = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the per-second loop so nothing is posted while paused; paused tells onResume to
     * restart it.
     */
    public void onPause() {
        stopRefreshThread();
        paused = true;
        super.onPause();
    }

    public void onRestart() {
        // After a stop, the header is redrawn on restart.
        if (stopped) {
            updateStatsDisplay();
            stopped = false;
        }
        super.onRestart();
    }

    public void onResume() {
        // paused is false on the first resume after onCreate, which has already started the loop.
        // Later, a non-empty package name from findLauncherPackage sends the user to ReportErr;
        // otherwise the loop restarts and the header is redrawn.
        if (paused) {
            String foreReground = UiUtils.findLauncherPackage(this);
            if (foreReground != null && !foreReground.equals("")) {
                reportError(foreReground);
                stopped = false;
            } else {
                startRefreshThread();
                updateStatsDisplay();
            }
            paused = false;
        }
        super.onResume();
    }

    public void onStop() {
        stopped = true;
        super.onStop();
    }

    /**
     * Posted each second by the refresh loop to redraw the countdown labels.
     */
    final Runnable timeUpdateTask = new Runnable() {
        public void run() {
            updateTimeLabels();
        }
    };

    /**
     * Posted each second by the refresh loop to redraw the current vitals.
     */
    final Runnable statusUpdateTask = new Runnable() {

        public void run() {
            updateCurrentValues();
        }
    };

    /**
     * Shows the player's energy plus one while it is below the maximum, without changing the
     * player; at the maximum, the label is left alone. Example: energy 9 of 10 shows 10.
     */
    final Runnable energyUpdateTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (GameState.player != null) {
                    int energy = GameState.player.getEnergy();
                    if (energy < GameState.player.getMaxEnergy()) {
                        energy = energy + 1;
                        ((TextView) findViewById(R.id.txtCurrentEnergy))
                                .setText(energy + "");
                    }

                }
            } catch (Exception e) {

            }
        }

    };

    /**
     * Works like energyUpdateTask, for health.
     */
    final Runnable healthUpdateTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (GameState.player != null) {
                    int health = GameState.player.getHealth();
                    if (health < GameState.player.getMaxHealth()) {
                        health = health + 1;
                        ((TextView) findViewById(R.id.txtCurrentHealth))
                                .setText(health + "");
                    }
                }
            } catch (Exception e) {

            }
        }

    };

    /**
     * Works like energyUpdateTask, for stamina.
     */
    final Runnable staminaUpdateTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (GameState.player != null) {
                    int stamina = GameState.player.getStamina();
                    if (stamina < GameState.player.getMaxStamina()) {
                        stamina = stamina + 1;
                        ((TextView) findViewById(R.id.txtCurrentStamina))
                                .setText(stamina + "");
                    }
                }
            } catch (Exception e) {

            }
        }

    };
}
