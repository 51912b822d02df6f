/*
 * Shows one gang's profile: text stats taken from a Fighter passed in the launching intent's
 * extras, plus grids of that gang's owned properties and weapons. onCreate reads the gang, starts
 * a background polling thread, fills the stats, then calls loadPropertiesAndWeapons. That method
 * builds the grids at once from lists already held, or starts worker threads and counts them in
 * pendingLoads. The populate methods called with useDelay true decrement that counter, and the
 * progress dialog closes when it reaches zero. Lifecycle callbacks stop and restart polling, and
 * finishWithResult hands a resetAccount flag back to the caller.
 */
package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.data.storage.MessageStore;
import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemCount;
import com.geniteam.roleplayinggame.model.Property;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ImageLoader;
import com.zenlenix.soccer.support.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Serves as its own click listener for the close and skill-point buttons registered in onCreate.
 */
public class GangInfoDialog extends RPGParentActivity implements android.view.View.OnClickListener
{

    final Runnable weaponsRunnable = new GangInfoRefreshTask(this);

    final Runnable propertiesRunnable = new GangInfoReloadTask(this);

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, and an
     * activity is constructed on the main thread, so work posted here runs on the UI thread.
     */
    final Handler refreshHandler = new Handler();

    final Handler mainHandler = new Handler();

    /**
     * Read from the "gang" intent extra in onCreate; it stays null if the extra is missing, which
     * showGangStats and loadPropertiesAndWeapons check for.
     */
    private Fighter gang;

    /**
     * Only touched in onKeyDown, whose try/catch absorbs the exception from cancelling a null
     * timer.
     */
    private Timer timer;

    private ProgressDialog progressDialog;

    /** Used to load the images in background. */
    private ImageLoader imageLoader;

    /** Number of pending loads; the progress dialog is dismissed when it reaches zero. */
    private byte pendingLoads = 0;

    /** Result of the account reset; shown in a dialog unless it is "success". */
    private String resultMessage = "";

    private final Handler timerHandler3 = new Handler();

    /**
     * True after onPause, so onResume knows the activity is coming back.
     */
    private boolean paused = false;

    /**
     * True once the activity has been stopped or is leaving.
     */
    private boolean stopped = false;

    /** Set to True when moving out of this view. */
    boolean finishing = false;

    /** The background polling thread. */
    private Thread loaderThread = null;

    /** Set once the weapons list has been requested; the player's list is cleared on stop. */
    private boolean weaponsLoading = false;

    final Runnable gangRunnable = new GangInfoUtilsTask(this);

    final Runnable statsRunnable = new GangInfoUpdateTask(this);

    /**
     * Loads an image into the given view, ignoring failures.
     */
    private void loadImage(String urlThumbnail, ImageView imageView) {
        // Exceptions from the loader are swallowed, so one bad URL does not stop the rest of the
        // grid from being built.
        try {
            imageLoader.displayImage(urlThumbnail, imageView);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Builds the weapons grid inside Section_Weapons, using only items with an owned count above
     * zero. It lays them out in rows of five 80x61 dip cells, each row padded 20 dip on the left.
     * Example with 7 owned weapons: the row is attached when index reaches 5, and a new row is
     * started because 5 < 7. Weapons 6 and 7 then fill the second row, which the code after the
     * loop attaches.
     */
    void populateWeapons(boolean useDelay) {

        try {

            if (gang.getWeapons().size() == 0) {

                // useDelay marks a call that finishes one of the loads counted in pendingLoads;
                // the direct calls in loadPropertiesAndWeapons pass false and leave the counter
                // unchanged.
                if (useDelay) {
                    pendingLoads--;
                }
                // Even with nothing to draw, the dialog must be closed once no counted loads
                // remain, or the spinner would stay on screen.
                if (pendingLoads == 0) {
                    progressDialog.dismiss();
                }

                return;
            }

            List<Item2> weapons = new ArrayList<Item2>();
            for (int i = 0; i < gang.getWeapons().size(); i++) {

                if (gang.getWeapons().get(i).getOwnedCount() > 0) {
                    weapons.add(gang.getWeapons().get(i));
                }
            }

            // Every listed weapon may have a zero owned count, which leaves nothing to show; that
            // takes the same early exit as an empty list.
            if (weapons.size() == 0) {

                if (useDelay) {
                    pendingLoads--;
                }
                if (pendingLoads == 0) {
                    progressDialog.dismiss();
                }

                return;
            }

            int index = 0;
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setPadding(UiUtils.dipToPx(20, this), 0, 0, 0);

            // i and index move together from 1, so index - 1 is the list position of the current
            // weapon.
            for (int i = 1; i <= weapons.size(); i++) {

                index++;
                RelativeLayout wepRelativeLayout = new RelativeLayout(this);

                // creating image view
                ImageView wepImage = new ImageView(this);
                // A freshly created view has id View.NO_ID (-1), so every weapon image ends up
                // with id 499.
                wepImage.setId(wepImage.getId() + 500);
                wepRelativeLayout.addView(wepImage,
                        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                // Owned-count badges appear only when the gang shown is the player's own, found by
                // comparing ids.
                if (gang.getId() == GameState.player.getId()) {
                    TextView wepNum = new TextView(this);
                    wepNum.setBackgroundResource(R.drawable.weapon_count_bg);
                    wepNum.setText(weapons.get(index - 1).getOwnedCount() + "");
                    wepNum.setTypeface(Fonts.valueFont);

                    wepNum.setTextSize(10);
                    wepNum.setTextColor(Color.BLACK);

                    wepNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    wepNum.setPadding(1, 0, 1, 0);
                    RelativeLayout.LayoutParams txtParams =
                            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                    txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    txtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    wepRelativeLayout.addView(wepNum, txtParams);
                }

                linearLayout.addView(wepRelativeLayout, new LinearLayout.LayoutParams(
                        UiUtils.dipToPx(80, this), UiUtils.dipToPx(61, this)));

                // load weapon image.
                String url = weapons.get(index - 1).getImageUrl();
                loadImage(url, wepImage);

                // After every fifth cell the row is attached. A fresh row is started only if more
                // weapons follow, so for exactly 5 or 10 weapons linearLayout becomes null and no
                // empty row is added after the loop.
                if (index % 5 == 0) {
                    ((LinearLayout) findViewById(R.id.Section_Weapons)).addView(linearLayout, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    if (i < weapons.size()) {
                        linearLayout = new LinearLayout(this);
                        linearLayout.setPadding(UiUtils.dipToPx(20, this), 0, 0, 0);
                    }
                    else {
                        linearLayout = null;
                    }
                }

            }

            // Attaches a partly filled last row, such as the two cells in the 7-weapon example.
            if (linearLayout != null) {
                ((LinearLayout) findViewById(R.id.Section_Weapons)).addView(linearLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // This decrement runs only on the path that built a grid; the early returns above do
            // their own.
            if (useDelay) {
                pendingLoads--;
            }
            if (pendingLoads == 0) {
                // This dismiss is wrapped, so a dialog whose window has already gone cannot break
                // out of the method.
                try {
                    progressDialog.dismiss();
                }
                catch (Exception ex) {
                }
            }

            if (finishing) {
                return;
            }

        }
        catch (Exception e) {

        }
    }

    /**
     * Opens ReportErr with the given package name and closes this screen; onResume calls it when a
     * launcher package is found.
     */
    private void reportError(String packageName) {
        Intent intent = new Intent(this, ReportErr.class);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
        finish();
    }

    /**
     * Same flow as populateWeapons, but for properties: rows of four 86x61 dip cells with a 5 px
     * right margin, 30 dip left padding and 3 px bottom padding. Example with 9 owned properties:
     * rows are attached at index 4 and index 8, and the ninth cell forms a last row that is
     * attached after the loop.
     */
    void populateProperties(boolean useDelay) {
        try {

            // A null property list skips straight to the else branch, which still settles the load
            // counter and dialog.
            if (gang.getProperties() != null) {

                // get properties that can be shown
                List<Property> properties = new ArrayList<Property>();
                for (int i = 0; i < gang.getProperties().size(); i++) {
                    if (gang.getProperties().get(i).getOwnedCount() > 0) {
                        properties.add(gang.getProperties().get(i));
                    }
                }

                if (properties.size() == 0) {

                    if (useDelay) {
                        pendingLoads--;
                    }
                    if (pendingLoads == 0) {
                        progressDialog.dismiss();
                    }
                    return;
                }

                int index = 0;
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setPadding(UiUtils.dipToPx(30, this), 0, 0, 3);

                for (int i = 1; i <= properties.size(); i++) {

                    index++;
                    RelativeLayout wepRelativeLayout = new RelativeLayout(this);

                    // creating imageview
                    ImageView wepImage = new ImageView(this);
                    // As with weapons, NO_ID plus 600 gives every property image id 599.
                    wepImage.setId(wepImage.getId() + 600);
                    // The placeholder background shows until the loader puts the real image in
                    // place.
                    wepImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.loading_properties));
                    wepRelativeLayout.addView(wepImage,
                            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    if (gang.getId() == GameState.player.getId()) {
                        // show the owned count only for the player's own gang
                        TextView wepNum = new TextView(this);
                        wepNum.setBackgroundResource(R.drawable.weapon_count_bg);
                        wepNum.setText(properties.get(index - 1).getOwnedCount() + "");
                        wepNum.setTypeface(Fonts.valueFont);

                        wepNum.setTextSize(10);
                        wepNum.setTextColor(Color.BLACK);

                        wepNum.setGravity(Gravity.CENTER_HORIZONTAL);
                        wepNum.setPadding(1, 0, 1, 0);
                        RelativeLayout.LayoutParams txtParams =
                                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        txtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        wepRelativeLayout.addView(wepNum, txtParams);

                    }

                    // load image
                    String url = properties.get(index - 1).getImageUrl();
                    loadImage(url, wepImage);

                    LinearLayout.LayoutParams llParams =
                            new LinearLayout.LayoutParams(UiUtils.dipToPx(86, this), UiUtils.dipToPx(61, this));
                    llParams.setMargins(0, 0, 5, 0);
                    linearLayout.addView(wepRelativeLayout, llParams);

                    // Row breaks come after every fourth property here, against every fifth
                    // weapon.
                    if (index % 4 == 0) {
                        ((LinearLayout) findViewById(R.id.Section_Properties)).addView(linearLayout, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        if (i < properties.size()) {
                            linearLayout = new LinearLayout(this);
                            linearLayout.setPadding(UiUtils.dipToPx(30, this), 0, 0, 3);
                        }
                        else {
                            linearLayout = null;
                        }
                    }

                }

                if (linearLayout != null) {
                    ((LinearLayout) findViewById(R.id.Section_Properties)).addView(linearLayout, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                if (useDelay) {
                    pendingLoads--;
                }
                if (pendingLoads == 0) {
                    try {
                        progressDialog.dismiss();
                    }
                    catch (Exception ex) {
                    }
                }

                if (finishing) {
                    return;
                }

            }
            else {
                if (useDelay) {
                    pendingLoads--;
                }
                if (pendingLoads == 0) {
                    progressDialog.dismiss();
                }
                return;
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Recycles the view tree under the root layout before the framework tears the activity down,
     * then asks for a garbage collection pass.
     */
    @Override
    public void onDestroy() {

        View rootView = findViewById(R.id.Root_Gang_Profile);
        UiUtils.recycleViewTree(rootView);
        System.gc();

        super.onDestroy();
    }

    /**
     * Used when GameState.player is null. It starts the game from StartGame and closes both this
     * screen and the dashboard. The dashboard close is wrapped because that reference may not be
     * set.
     */
    private void restartGame() {

        startActivity(new Intent(this, StartGame.class));
        this.finish();
        try {
            Globals.dashBoardScreen.finish();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Always returns RESULT_OK; only the boolean resetAccount extra tells the caller whether an
     * account reset succeeded.
     */
    final void finishWithResult(boolean resetSuccessful) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("resetAccount", resetSuccessful);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Back marks the screen as stopped and finishing before finishing, then still passes the
        // key on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                timer.cancel();
            }
            catch (Exception ex) {
            }

            timer = null;

            stopped = true;
            finishing = true;

            finish();
        }

        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Must run after gang is set and after showGangStats. It decides for each list whether to draw
     * from memory or start a loader thread.
     */
    private void loadPropertiesAndWeapons() {
        // The OK button of this dialog gets a GangInfoCancelListener bound to this activity.
        if (gang == null) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_load_stats_failed))
                    .setPositiveButton(getString(R.string.txt_ok), new GangInfoCancelListener(this)).show();
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_load_stats) + "...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // Only the player's own gang may need a server fetch. For another gang, populateProperties
        // uses whatever lists came with the Fighter extra.
        if (gang.getId() == GameState.player.getId()) {

            if (GameState.player.getProperties() != null && GameState.player.getProperties().size() > 0) {
                populateProperties(false);
            }
            else {
                Thread propertiesThread = new GangInfoLoadThread(this);
                // The counter is raised before start() so the thread cannot finish and decrement
                // it before it has been counted.
                pendingLoads++;
                propertiesThread.start();
            }
        }
        else {
            populateProperties(false);
        }

        if (gang.getId() == GameState.player.getId()) {

            if (GameState.player.getWeapons() != null && GameState.player.getWeapons().size() > 0) {
                populateWeapons(false);
            }

            else {

                Thread weaponsThread = new GangInfoRefreshThread(this);
                // With both threads started pendingLoads is 2, and the dialog stays up until both
                // populate calls with useDelay true have run.
                pendingLoads++;
                weaponsThread.start();

            }

        }
        else {
            populateWeapons(false);
        }

        // If no thread was started, nothing else will close the dialog, so it is closed here.
        if (pendingLoads == 0) {
            try {
                progressDialog.dismiss();
            }
            catch (Exception ex) {
            }
        }

    }

    /**
     * Fills the text stats from the gang. The extra sections, namely experience, friend code and
     * the three pack counts, are shown only for the player's own gang.
     */
    private void showGangStats() {
        // Without a gang there is nothing to fill; loadPropertiesAndWeapons reports it.
        if (gang == null) {
            return;
        }

        TextView txtGangName = (TextView) findViewById(R.id.txtGangName);
        txtGangName.setTypeface(Fonts.valueFont);
        txtGangName.setText(gang.getName());

        ((TextView) findViewById(R.id.lblLevel)).setTypeface(Fonts.labelFont);
        TextView txtLevel = (TextView) findViewById(R.id.txtLevel);
        txtLevel.setTypeface(Fonts.valueFont);
        txtLevel.setText(gang.getLevel() + "");

        // HEADINGS
        TextView lblJobsHeading = (TextView) findViewById(R.id.lblJobsHeading);
        lblJobsHeading.setTypeface(Fonts.valueFont);

        TextView lblFightsHeading = (TextView) findViewById(R.id.lblFightsHeading);
        lblFightsHeading.setTypeface(Fonts.valueFont);

        TextView lblExpPointsHeading = (TextView) findViewById(R.id.lblExpPointsHeading);
        lblExpPointsHeading.setTypeface(Fonts.valueFont);

        TextView lblMiscHeading = (TextView) findViewById(R.id.lblMiscHeading);
        lblMiscHeading.setTypeface(Fonts.valueFont);

        TextView lblFCHeading = (TextView) findViewById(R.id.lblFCHeading);
        lblFCHeading.setTypeface(Fonts.valueFont);

        TextView LblPacksHeading = (TextView) findViewById(R.id.lblPacksHeading);
        LblPacksHeading.setTypeface(Fonts.valueFont);

        TextView lblPropertiesHeading = (TextView) findViewById(R.id.lblPropertiesHeading);
        lblPropertiesHeading.setTypeface(Fonts.valueFont);

        TextView lblWeaponsHeading = (TextView) findViewById(R.id.lblWeaponsHeading);
        lblWeaponsHeading.setTypeface(Fonts.valueFont);

        // LABELS
        ((TextView) findViewById(R.id.lblJobs)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblWon)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblLost)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblLevelExp)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblTotalExp)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblKillCount)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblDeathCount)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblBountyKills)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblGangSize)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblFriendCode)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblEnergyPacks)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblHealthPacks)).setTypeface(Fonts.labelFont);
        ((TextView) findViewById(R.id.lblStaminaPacks)).setTypeface(Fonts.labelFont);

        // VALUES
        TextView txtJobs = (TextView) findViewById(R.id.txtJobs);
        txtJobs.setTypeface(Fonts.valueFont);
        txtJobs.setText(gang.getJobs() + "");

        TextView txtWon = (TextView) findViewById(R.id.txtWon);
        txtWon.setTypeface(Fonts.valueFont);
        txtWon.setText(gang.getFightsWon() + "");

        TextView txtLost = (TextView) findViewById(R.id.txtLost);
        txtLost.setTypeface(Fonts.valueFont);
        txtLost.setText(gang.getFightsLost() + "");

        TextView txtKillcount = (TextView) findViewById(R.id.txtKillCount);
        txtKillcount.setTypeface(Fonts.valueFont);
        txtKillcount.setText(gang.getKillCount() + "");

        TextView txtDeathCount = (TextView) findViewById(R.id.txtDeathCount);
        txtDeathCount.setTypeface(Fonts.valueFont);
        txtDeathCount.setText(gang.getDeathCount() + "");

        TextView txtBountyKills = (TextView) findViewById(R.id.txtBountyKills);
        txtBountyKills.setTypeface(Fonts.valueFont);
        txtBountyKills.setText(gang.getBountyKills() + "");

        TextView txtGangSize = (TextView) findViewById(R.id.txtGangSize);
        txtGangSize.setTypeface(Fonts.valueFont);
        txtGangSize.setText(gang.getGangSize() + "");

        TextView txtSuicider = (TextView) findViewById(R.id.txtSuicider);
        txtSuicider.setTypeface(Fonts.valueFont);
        txtSuicider.setText(gang.getSuiciders() + "");

        TextView txtLevelExp = (TextView) findViewById(R.id.txtLevelExp);
        txtLevelExp.setTypeface(Fonts.valueFont);
        // Level experience is shown as current/max, for example 120/300.
        txtLevelExp.setText(gang.getLevelExp() + "/" + gang.getLevelExpMax());

        TextView txtTotalExp = (TextView) findViewById(R.id.txtTotalExp);
        txtTotalExp.setTypeface(Fonts.valueFont);
        txtTotalExp.setText(gang.getTotalExp() + "");

        TextView txtFriendCode = (TextView) findViewById(R.id.txtFriendCode);
        txtFriendCode.setTypeface(Fonts.valueFont);
        txtFriendCode.setText(gang.getFriendCode() + "");

        try {
            // The pack counts come from GameState.items under fixed string keys. A missing key
            // makes getCount throw, the catch ends the block, and the later pack fields keep their
            // layout text.
            ItemCount energy = GameState.items.get("15");
            TextView txtEnergyPacks = (TextView) findViewById(R.id.txtEnergyPacks);
            txtEnergyPacks.setTypeface(Fonts.valueFont);
            txtEnergyPacks.setText(energy.getCount() + "");

            ItemCount health = GameState.items.get("14");
            TextView txtHealthPacks = (TextView) findViewById(R.id.txtHealthPacks);
            txtHealthPacks.setTypeface(Fonts.valueFont);
            txtHealthPacks.setText(health.getCount() + "");

            ItemCount stamina = GameState.items.get("13");
            TextView txtStaminaPacks = (TextView) findViewById(R.id.txtStaminaPacks);
            txtStaminaPacks.setTypeface(Fonts.valueFont);
            txtStaminaPacks.setText(stamina.getCount() + "");
        }
        catch (Exception ex) {
        }

        int visibility = View.GONE;
        if (gang.getId() == GameState.player.getId()) {
            visibility = View.VISIBLE;
        }

        findViewById(R.id.lblExpPointsHeading).setVisibility(visibility);
        findViewById(R.id.lblFCHeading).setVisibility(visibility);
        findViewById(R.id.LevelExp).setVisibility(visibility);
        findViewById(R.id.lblPacksHeading).setVisibility(visibility);
        findViewById(R.id.TotalExp).setVisibility(visibility);
        findViewById(R.id.FriendCode).setVisibility(visibility);
        findViewById(R.id.RLEnergyPacks).setVisibility(visibility);
        findViewById(R.id.RLHealthPacks).setVisibility(visibility);
        findViewById(R.id.RLStaminaPacks).setVisibility(visibility);

        // The upgrade button needs both conditions: the profile is the player's own and at least
        // one skill point is unspent.
        if (visibility == View.VISIBLE && gang.getSkillPoints() > 0) {
            findViewById(R.id.btnUpgradeSP).setVisibility(visibility);
        }
        else {
            findViewById(R.id.btnUpgradeSP).setVisibility(View.GONE);
        }

    }

    /**
     * Downloads the player's weapons list from the server and stores it on the gang.
     */
    final void loadWeapons() {
        // Set before the request so onStop knows this screen may have replaced the player's weapon
        // list and clears it.
        weaponsLoading = true;

        String result = "";
        try {
            HashMap<String, String> serverArgs = new HashMap<String, String>();
            // The request always uses the player's id, not the shown gang's, so this loader only
            // makes sense for the player's own profile.
            serverArgs.put("gangId", GameState.player.getId() + "");
            serverArgs.put("type", "1");
            serverArgs.put("myStats", "1");

            // Adds a market argument chosen from Globals.currentMarket; any other market value
            // sends none.
            if (Globals.currentMarket == Globals.marketGoogle) {
                serverArgs.put("market", "google");
            }
            else if (Globals.currentMarket == Globals.marketAmazon) {
                serverArgs.put("market", "amazon");
            }

            // A ServerException leaves result as "", and the parse below is skipped.
            result = ServerApi.request("getWeaponsList.aspx", serverArgs);
        }
        catch (ServerException sex) {
        }

        if (!result.equals("")) {
            try {
                // The combined list is rebuilt from GameState.itemsByCategory after parsing.
                // Categories that are absent are skipped, and the list follows the fixed order of
                // the lookups below.
                ResponseParser.parseWeaponsList(result);

                List<Item2> weps = new ArrayList<Item2>();

                List<Item2> w = GameState.itemsByCategory.get("weapons");
                if (w != null) {
                    weps.addAll(w);
                }

                List<Item2> arm = GameState.itemsByCategory.get("armor");
                if (arm != null) {
                    weps.addAll(arm);

                }

                List<Item2> veh = GameState.itemsByCategory.get("vehicles");
                if (veh != null) {
                    weps.addAll(veh);
                }

                List<Item2> spl = GameState.itemsByCategory.get("special");
                if (spl != null) {
                    weps.addAll(spl);
                }

                List<Item2> ani = GameState.itemsByCategory.get("animals");
                if (ani != null) {
                    weps.addAll(ani);
                }

                List<Item2> consA = GameState.itemsByCategory.get("consumableAttackers");
                if (consA != null) {
                    weps.addAll(consA);
                }

                List<Item2> consD = GameState.itemsByCategory.get("consumableDefencers");
                if (consD != null) {
                    weps.addAll(consD);
                }

                List<Item2> wBlackMarket = GameState.itemsByCategory.get("BlackMarketWeapons");
                if (wBlackMarket != null) {
                    weps.addAll(wBlackMarket);
                }

                List<Item2> wMercenaries = GameState.itemsByCategory.get("mecrenaries");
                if (wMercenaries != null) {
                    weps.addAll(wMercenaries);
                }
                // The merged list from all categories becomes the gang's weapon list, which
                // populateWeapons then filters by owned count.
                gang.setWeapons(weps);
            }
            catch (ServerException sex) {
            }
        }
    }

    /**
     * Fetches property info for the player's id and, once parsing succeeds, gives the gang the
     * list held in GameState.properties. A failed request or parse leaves the gang's properties as
     * they were.
     */
    final void loadProperties() {
        String result = "";
        try {
            HashMap<String, String> serverArgs = new HashMap<String, String>();
            serverArgs.put("gangId", GameState.player.getId() + "");
            result = ServerApi.request("getPropertyInfo.aspx", serverArgs);
        }
        catch (ServerException sex) {
        }

        if (!result.equals("")) {
            try {
                ResponseParser.parsePropertyInfo(result);
                gang.setProperties(GameState.properties);

            }
            catch (ServerException sex) {
            }
        }

    }

    /**
     * Drops the cached session state, including cached data, properties, items by category and the
     * player's property and weapon lists, and clears stored messages. It runs only after a reset
     * that succeeded.
     */
    private void clearSessionData() {
        GameState.cachedData = null;
        GameState.properties = null;
        GameState.player.setProperties((List) null);
        GameState.itemsByCategory = null;
        GameState.player.setWeapons((List) null);
        MessageStore.clear(this);
    }

    /**
     * Closes any progress dialog, then acts on resultMessage. "success" clears the session and
     * returns resetAccount true. Any other text is shown in a dialog, and an empty message is
     * replaced by the generic failure string.
     */
    final void handleResetResult() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        catch (Exception ex) {
        }

        if (resultMessage.equals("success")) {
            clearSessionData();
            finishWithResult(true);
        }
        else {
            if (resultMessage.equals("")) {
                resultMessage = getString(R.string.msg_reset_account_failed);
            }
            new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(resultMessage)
                    .setPositiveButton(getString(R.string.txt_ok), null).show();
        }

        // Cleared so the next reset result starts from an empty message.
        resultMessage = "";
    }

    @Override
    public void onRestart() {
        // Clears the flag set in onStop or on back, since the activity is visible again.
        if (stopped) {
            stopped = false;
        }
        super.onRestart();
    }

    /**
     * Keeps at most one polling thread: a new one starts only when no reference is held.
     */
    public void startPolling() {
        if (loaderThread == null) {
            loaderThread = new Thread(new GangInfoPollTask(this));
            loaderThread.start();
        }
    }

    public void stopPolling() {
        if (loaderThread != null) {
            // interrupt only signals the thread; dropping the reference lets the next startPolling
            // create a fresh thread.
            loaderThread.interrupt();
            loaderThread = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing the profile reports resetAccount false to the caller.
            case R.id.btnClose:
                finishWithResult(false);
                break;
            case R.id.btnUpgradeSP:
                // Opens the skill point upgrade screen.
                Intent spendIntent = new Intent(GangInfoDialog.this, UpgradeSP.class);
                // The upgrade screen is told not to load from the server. This screen finishes
                // with resetAccount false and the upgrade activity is then started.
                spendIntent.putExtra("loadFromServer", false);
                finishWithResult(false);
                startActivity(spendIntent);
                break;
        }

    }

    @Override
    public void onCreate(Bundle icicle) {
        try {
            super.onCreate(icicle);
            // The layout object comes from LayoutFactory rather than a resource id, but the views
            // are still looked up by R.id below.
            setContentView(LayoutFactory.getInstance().getGangProfileLayout());
            imageLoader = new ImageLoader(this.getApplicationContext());

            try {
                Bundle extras = getIntent().getExtras();
                // A missing or unreadable extra is swallowed here, leaving gang null for the later
                // null checks.
                gang = (Fighter) extras.getSerializable("gang");
            }
            catch (Exception ex) {
            }

            findViewById(R.id.btnClose).setOnClickListener(this);
            findViewById(R.id.btnUpgradeSP).setOnClickListener(this);

            // With no player state the screen cannot compare ids or fetch data, so the game is
            // restarted instead.
            if (GameState.player == null) {
                restartGame();
            }
            else {
                // Order matters: polling starts first, the stats fill the text views, and only
                // then are the grids and progress dialog set up.
                startPolling();
                showGangStats();
                loadPropertiesAndWeapons();
            }
        }
        catch (Exception ex) {
            // Any failure during setup is logged with its message and reported in a generic dialog
            // rather than crashing the activity.
            Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN GangInfoDialog: " + ex.toString());
            UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
        }
    }

    @Override
    public void onPause() {
        // Stop polling as the user is no longer playing.
        stopPolling();

        // Marks the pause so onResume can tell a return from the first resume after onCreate.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs only when returning from a pause. If UiUtils.findLauncherPackage returns a
        // non-empty name, the error report screen opens; otherwise polling restarts.
        if (paused) {
            String packageName = UiUtils.findLauncherPackage(this);

            if (packageName != null && !packageName.equals("")) {
                reportError(packageName);
                stopped = false;
            }
            else {
                startPolling();
            }

            paused = false;
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        // Marks the screen as stopped; onRestart clears the flag again.
        stopped = true;
        super.onStop();

        // Runs only if loadWeapons was called. Nulling the player's weapons makes the next
        // own-profile view load them again instead of reusing the merged list.
        if (weaponsLoading) {
            weaponsLoading = false;
            // Clear the player's weapons list so it is reloaded.
            GameState.player.setWeapons((List) null);
        }

    }

}
