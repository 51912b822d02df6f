/*
 * Runs the doctor screen, where the player pays from the bank to refill health. onCreate checks
 * GameState.player, starts the refresh thread, shows a progress dialog and starts
 * DoctorLoadThread. fetchHospitalInfo and fetchHealInfo make blocking server calls that store
 * their parsed map in healingInfo, and showHospitalInfo and onHealResult read that map to update
 * the views and dismiss the dialog. The refill button's tag works as its enabled flag: "1" once a
 * non-zero cost is shown, "0" after a successful heal. The lifecycle callbacks share the flags
 * pausedForResume and reloadOnRestart to decide when to restart the refresh thread and refill the
 * top bar.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameEvents;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.ButtonStyler;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;
import java.util.Timer;

/**
 * Doctor screen: a worker thread loads the healing cost from the server, the screen shows it, and
 * a confirmed refill heals the gang through the shared GameState. The top bar mirrors
 * GameState.player.
 */
public class Doctor extends RPGParentActivity implements View.OnClickListener {
  private TextView cashTimeView;
  private TextView energyTimeView;
  private TextView healthTimeView;
  private TextView staminaTimeView;
  /**
   * Holds the last parsed server map, either hospital info or a heal result; both readers treat
   * null as a failed load.
   */
  private HashMap<String, String> healingInfo;
  /**
   * Parsed from the hospital info and read by checkBalanceAndHeal, which only runs after
   * showHospitalInfo has set it and tagged the button "1".
   */
  private Long healingAmount;
  private ProgressBar levelProgressBar;
  private Timer countdownTimer;
  private ProgressDialog progressDialog;
  private MediaPlayer mediaPlayer;
  /**
   * Set in onPause and cleared in onResume, so the resume work runs only after a real pause and
   * not on the first resume after onCreate.
   */
  boolean pausedForResume = false;
  /**
   * Set by onStop and the back key, and consumed once by onRestart to refill the top bar.
   */
  boolean reloadOnRestart = false;
  boolean exitRequested = false;
  /**
   * Non-null only while a refresh thread started by startRefreshThread is live; it guards against
   * starting a second one.
   */
  private Thread workerThread = null;
  final Handler uiHandler = new Handler();
  final Handler delayHandler = new Handler();
  /**
   * Each task is built with a reference to this activity.
   */
  final Runnable reloadTask = new DoctorReloadTask(this);
  final Runnable healTask = new DoctorHealTask(this);
  final Runnable refreshTask = new DoctorRefreshTask(this);

  /**
   * Opens ReportErr with the given package name and closes this screen, so it is not left on the
   * back stack.
   */
  private void reportError(String packageName) {
    Intent errorIntent = new Intent(this, ReportErr.class);
    errorIntent.putExtra("packageName", packageName);
    startActivity(errorIntent);
    finish();
  }

  /**
   * Sends the player back to StartGame and closes both this screen and the dashboard screen
   * recorded in Globals.
   */
  private void restartGame() {
    startActivity(new Intent(this, StartGame.class));
    finish();
    try {
      // Any exception from closing the dashboard screen is swallowed, so the restart still
      // completes.
      Globals.dashBoardScreen.finish();
    } catch (Exception exception) {
    }
  }

  private void applyTypefaces() {
    ((TextView) findViewById(R.id.txtCash)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtCashTime)).setTypeface(Fonts.secondary);
    ((TextView) findViewById(R.id.labelExperience)).setTypeface(Fonts.secondary);
    ((TextView) findViewById(R.id.labelLevel)).setTypeface(Fonts.secondary);
    ((TextView) findViewById(R.id.txtLevel)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtGangSize)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(Fonts.secondary);
    ((TextView) findViewById(R.id.txtHealthTime)).setTypeface(Fonts.secondary);
    ((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.secondary);
    ((TextView) findViewById(R.id.labelGang)).setTypeface(Fonts.secondary);
    ((TextView) findViewById(R.id.labelDoctor)).setTypeface(Fonts.primary);
    ((ProgressBar) findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
    ((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.txtHealingAmount)).setTypeface(Fonts.primary);
    ((TextView) findViewById(R.id.labelFor)).setTypeface(Fonts.secondary);
    ((TextView) findViewById(R.id.txtDoctorMessage)).setTypeface(Fonts.secondary);
    // Both action buttons get the shared style before the refill button's background is swapped in
    // showHospitalInfo or onHealResult.
    ButtonStyler.applyStyle((Button) findViewById(R.id.btnNoThanks));
    ButtonStyler.applyStyle((Button) findViewById(R.id.btnRefillHealth));
    // Each of the three stat boxes is a quarter of the screen wide and 38 dp tall. With
    // screenWidth 481 they get 120 px each because of integer division, and the gang box gets 481
    // - 360 = 121, so the row fills the width exactly.
    findViewById(R.id.EnergyBox).setLayoutParams(
        new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(38, this)));
    findViewById(R.id.HealthBox).setLayoutParams(
        new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(38, this)));
    findViewById(R.id.StaminaBox).setLayoutParams(
        new LinearLayout.LayoutParams(ScreenSize.screenWidth / 4, UiUtils.dipToPx(38, this)));
    // The gang box takes whatever width the three stat boxes leave over
    findViewById(R.id.GangBox).setLayoutParams(
        new LinearLayout.LayoutParams(ScreenSize.screenWidth - ScreenSize.screenWidth / 4 * 3,
            UiUtils.dipToPx(38, this)));
  }

  /**
   * Fills the top bar from GameState.player. With no gang it leaves for StartGame. Any exception
   * shows the load-failure message instead of crashing.
   */
  private void refreshStats() {
    try {
      // Without a loaded player there is nothing to show, so the screen restarts the game instead
      // of dereferencing null below.
      if (GameState.player == null) {
        restartGame();
      } else {
        String formattedCash = GameUtils.formatCurrency(GameState.player.getCash());
        ((TextView) findViewById(R.id.txtCash)).setText(formattedCash);
        ((TextView) findViewById(R.id.txtLevel)).setText("0");
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder(String.valueOf(
            GameState.player.getCurrentEnergy())).toString());
        ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + GameState.player.getMaxEnergy());
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder(String.valueOf(
            GameState.player.getCurrentHealth())).toString());
        ((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + GameState.player.getMaxHealth());
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder(String
            .valueOf(GameState.player.getCurrentStamina())).toString());
        ((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + GameState.player.getMaxStamina());
        ((TextView) findViewById(R.id.txtGangSize)).setText(new StringBuilder(String.valueOf(
            GameState.player.getGangSize())).toString());
        ((TextView) findViewById(R.id.txtLevel)).setText(new StringBuilder(String.valueOf(
            GameState.player.getLevel())).toString());

        // The bar spans the current level's experience range; with experience 30 and maxExperience
        // 120 it is a quarter full, and the label reads "(30/120)".
        levelProgressBar = (ProgressBar) findViewById(R.id.levelProgress);
        levelProgressBar.setMax(GameState.player.getMaxExperience());
        levelProgressBar.setProgress(GameState.player.getExperience());

        ((TextView) findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExperience() + "/"
            + GameState.player.getMaxExperience() + ")");
      }
    } catch (Exception exception) {
      // This catches failures from any view or getter above, so a partly filled bar leads to a
      // dialog instead of a crash.
      UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
    }
  }

  /**
   * Copies GameUtils' four countdown labels into the time views in the order cash, energy, health,
   * stamina. Exceptions, such as views that are not yet bound, are ignored.
   */
  final void updateTimeLabels() {
    try {
      String[] timerValues = GameUtils.getTimerLabels();
      cashTimeView.setText(timerValues[0]);
      energyTimeView.setText(timerValues[1]);
      healthTimeView.setText(timerValues[2]);
      staminaTimeView.setText(timerValues[3]);
    } catch (Exception exception) {
    }
  }

  /**
   * Refreshes only the current energy, health and stamina, taken from indexes 0, 1 and 2 of
   * GameUtils.getStatValues(). It leaves the maximums and cash as they are, and errors are
   * ignored.
   */
  final void refreshVitals() {
    try {
      int[] vitals = GameUtils.getStatValues();
      ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder(String
          .valueOf(vitals[0])).toString());
      ((TextView) findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder(String
          .valueOf(vitals[1])).toString());
      ((TextView) findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder(String
          .valueOf(vitals[2])).toString());
    } catch (Exception exception) {
    }
  }

  /**
   * Makes a blocking request to getHospitalInfo.aspx for the player's gang. Unlike fetchHealInfo,
   * it does not clear healingInfo first, so a failed request or parse leaves the earlier map in
   * place, which is null on the first load.
   */
  final void fetchHospitalInfo() {
    String serverResponse = "";
    try {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("gangId", new StringBuilder(String.valueOf(GameState.player.getGangId())).toString());
      serverResponse = ServerApi.request("getHospitalInfo.aspx", params);
    } catch (ServerException serverException) {
    }
    // A null or empty reply skips parsing, and so does a ServerException from the request, since
    // the reply then stays "".
    if (serverResponse != null && !serverResponse.equals("")) {
      try {
        healingInfo = ResponseParser.parseHospitalInfo(serverResponse);
      } catch (ServerException serverException) {
      }
    }
  }

  /**
   * Shows the outcome of fetchHospitalInfo once the load finishes. It closes the loading dialog,
   * redraws the cash and vitals, and then shows either a failure text, the server's reason, or the
   * cost with the refill button enabled.
   */
  final void showHospitalInfo() {
    try {
      // The dialog may be null or already gone; any exception from dismissing it is ignored.
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    } catch (Exception exception) {
    }
    updateStatusText();
    if (healingInfo == null) {
      ((TextView) findViewById(R.id.txtDoctorMessage))
          .setText(getString(R.string.msg_load_doctor_failed));
    } else {
      String status = healingInfo.get("status");
      String reason = healingInfo.get("reason");
      // The cost is parsed before status is checked, so every reply read here needs a numeric
      // healingAmount, or Long.parseLong throws.
      healingAmount = Long.parseLong(healingInfo.get("healingAmount"));
      if (status.equals("success")) {
        // A successful reply with a zero cost shows the server's reason text, and the refill
        // button keeps its earlier tag.
        if (healingAmount.longValue() == 0L) {
          ((TextView) findViewById(R.id.txtDoctorMessage)).setText(reason);
        } else {
          // The formatted cost gets a space after any "$" sign, and tag "1" lets onClick accept a
          // refill.
          String formattedHealingAmount = GameUtils.formatCurrency(healingAmount.longValue());
          ((TextView) findViewById(R.id.txtHealingAmount)).setText(formattedHealingAmount.replace(
              "$", "$ "));
          ((Button) findViewById(R.id.btnRefillHealth)).setBackgroundResource(R.drawable.button_yellow);
          ((Button) findViewById(R.id.btnRefillHealth)).setTag("1");
        }
      } else if (!reason.equals("")) {
        ((TextView) findViewById(R.id.txtDoctorMessage)).setText(reason);
      } else {
        // A failure with an empty reason alerts, and its OK closes the screen.
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title))
            .setMessage(getString(R.string.msg_stats_load_failed))
            .setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            }).show();
      }
    }
  }

  /**
   * Redraws cash and the three current vitals from GameState.player. It assumes the player is
   * non-null.
   */
  private void updateStatusText() {
    String formattedBankBalance = GameUtils.formatCurrency(GameState.player.getCash());
    ((TextView) findViewById(R.id.txtCash)).setText(formattedBankBalance);
    ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(new StringBuilder(String.valueOf(
        GameState.player.getCurrentEnergy())).toString());
    ((TextView) findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder(String.valueOf(
        GameState.player.getCurrentHealth())).toString());
    ((TextView) findViewById(R.id.txtCurrentStamina)).setText(new StringBuilder(String
        .valueOf(GameState.player.getCurrentStamina())).toString());
  }

  /**
   * Runs three bank checks in order and shows the first warning that applies. With a balance of
   * 5000 and a cost of 3500, 1500 would remain, which is below 2000, so the low-remaining warning
   * is shown; with 6000, 2500 remains and healing starts.
   */
  private void checkBalanceAndHeal() {
    String warningMessage = "";
    // The exact-zero case is tested first so that an empty bank gets its own message instead of
    // the generic low-balance one.
    if (GameState.player.getBankBalance() == 0.0) {
      warningMessage = getString(R.string.msg_no_balance);
    } else if (GameState.player.getBankBalance() < healingAmount.longValue()) {
      warningMessage = getString(R.string.msg_low_bank_balance);
    } else if (GameState.player.getBankBalance() - healingAmount.longValue() < 2000.0) {
      // Healing must leave at least 2000 in the bank
      warningMessage = getString(R.string.msg_low_remaining_balance);
    }
    // An empty message means all three checks passed.
    if (!warningMessage.equals("")) {
      new AlertDialog.Builder(this)
          .setTitle(getString(R.string.dialog_title))
          .setMessage(warningMessage)
          .setPositiveButton(getString(R.string.txt_ok), null).show();
    } else {
      startHealingProgress();
    }
  }

  /**
   * Shows an indeterminate "Healing..." dialog before starting DoctorHealThread; onHealResult
   * dismisses it. The new dialog replaces whatever progressDialog held.
   */
  private void startHealingProgress() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(new StringBuilder(String.valueOf(getString(R.string.txt_healing)))
        .append("...").toString());
    progressDialog.setIndeterminate(true);
    progressDialog.show();
    new DoctorHealThread(this).start();
  }

  /**
   * Blocking call to healCharacter.aspx. A failed request or parse leaves healingInfo null.
   */
  final void fetchHealInfo() {
    // Clearing first ensures the stale hospital-info map is never read as a heal result when the
    // request or parse fails.
    healingInfo = null;
    String serverResponse = "";
    try {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("gangId", new StringBuilder(String.valueOf(GameState.player.getGangId())).toString());
      serverResponse = ServerApi.request("healCharacter.aspx", params);
    } catch (ServerException serverException) {
    }
    if (serverResponse != null && !serverResponse.equals("")) {
      try {
        healingInfo = ResponseParser.parseHealResult(serverResponse);
      } catch (ServerException serverException) {
      }
    }
  }

  /**
   * Applies a heal result. On success it zeroes the health countdown, clears
   * GameState.needsHealing, clamps stats and stores the bank balance from the reply. It then shows
   * full health and "$ 0", and grays the button with tag "0" so later taps do nothing.
   */
  final void onHealResult() {
    try {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    } catch (Exception exception) {
    }
    if (healingInfo == null) {
      ((TextView) findViewById(R.id.txtDoctorMessage))
          .setText(getString(R.string.msg_healing_failed));
    } else {
      String status = healingInfo.get("status");
      String reason = healingInfo.get("reason");
      // The balance key is read exactly as "bankBanlance"; when it is missing or not a number, the
      // value stays 0.0 and is still stored on success.
      double bankBalance = 0.0;
      try {
        bankBalance = Double.parseDouble(healingInfo.get("bankBanlance"));
      } catch (Exception exception) {
      }
      if (status.equals("success")) {
        GameEvents.healthCountdown.setRemaining(0);
        GameState.needsHealing = false;
        GameEvents.healthCountdown.setRemaining(0);
        // The clamp runs before the balance is written, and the health label is then set straight
        // to the maximum health.
        GameUtils.clampStatsNonNegative();
        GameState.player.setBankBalance(bankBalance);
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(new StringBuilder(String
            .valueOf(GameState.player.getMaxHealth())).toString());
        ((TextView) findViewById(R.id.txtHealingAmount)).setText("$ 0");
        ((Button) findViewById(R.id.btnRefillHealth)).setBackgroundResource(R.drawable.gray_button);
        ((Button) findViewById(R.id.btnRefillHealth)).setTag("0");
      } else {
        // A non-success result shows the server's reason in an alert and leaves the button enabled
        // for another try.
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title))
            .setMessage(reason)
            .setPositiveButton(getString(R.string.txt_ok), null).show();
      }
    }
  }

  /**
   * Every listed view routes to onClick; HealthBox is not given a listener here.
   */
  private void setClickListeners() {
    findViewById(R.id.btnRefillHealth).setOnClickListener(this);
    findViewById(R.id.btnNoThanks).setOnClickListener(this);
    findViewById(R.id.btnBack).setOnClickListener(this);
    findViewById(R.id.EnergyBox).setOnClickListener(this);
    findViewById(R.id.StaminaBox).setOnClickListener(this);
    findViewById(R.id.txtCash).setOnClickListener(this);
    findViewById(R.id.GangBox).setOnClickListener(this);
    findViewById(R.id.ExperienceBox).setOnClickListener(this);
  }

  /**
   * Called on back, pause and stop; the catch absorbs any exception from the player so shutdown
   * continues.
   */
  private void stopMusic() {
    try {
      if (mediaPlayer != null) {
        mediaPlayer.stop();
        mediaPlayer.release();
      }
    } catch (Exception exception) {
    }
  }

  public void startRefreshThread() {
    // The null check keeps a single live refresh thread even though onCreate and onResume both
    // call this.
    if (workerThread == null) {
      workerThread = new Thread(new DoctorRefreshThread(this));
      workerThread.start();
    }
  }

  public void stopRefreshThread() {
    if (workerThread != null) {
      // interrupt only signals the thread, and the field is cleared at once so the next
      // startRefreshThread creates a fresh thread.
      workerThread.interrupt();
      workerThread = null;
    }
  }

  @Override
  public void onClick(View view) {
    // The parent's click handling runs first, for every view.
    super.onClick(view);
    switch (view.getId()) {
      case R.id.btnRefillHealth:
        // The refill tap is logged as a purchase before the tag check, so taps on a disabled
        // button are logged too.
        UiUtils.logScreen(TrackingEvents.doctorRefill);
        HashMap<String, String> itemProperties = new HashMap<String, String>();
        itemProperties.put(TrackingEvents.itemCategory, "Doctor");
        itemProperties.put(TrackingEvents.itemId, "Refill Health");
        UiUtils.logEventWithParams(TrackingEvents.purchaseItem, itemProperties);
        // Tag "1" marks the button as enabled once a healing cost is known
        if (((Button) findViewById(R.id.btnRefillHealth)).getTag().equals("1")) {
          checkBalanceAndHeal();
        }
        break;
      case R.id.btnNoThanks:
        UiUtils.logScreen(TrackingEvents.doctorNoThanks);
        finish();
        break;
      case R.id.txtCash:
        // Each navigation case starts its target and then finishes, so this screen is not left on
        // the back stack.
        startActivity(new Intent(this, Bank.class));
        finish();
        break;
      case R.id.ExperienceBox:
        Intent gangInfoIntent = new Intent(this, GangInfoDialog.class);
        gangInfoIntent.putExtra("gang", GameState.player);
        // Passes GameState.player as the "gang" extra with request code 1901, then finishes this
        // screen at once.
        startActivityForResult(gangInfoIntent, 1901);
        finish();
        break;
      case R.id.EnergyBox:
        // Energy and stamina both lead to the same GodfatherNew screen.
        startActivity(new Intent(this, GodfatherNew.class));
        finish();
        break;
      case R.id.StaminaBox:
        startActivity(new Intent(this, GodfatherNew.class));
        finish();
        break;
      case R.id.GangBox:
        startActivity(new Intent(this, Recruit.class));
        finish();
        break;
      case R.id.btnBack:
        stopMusic();
        finish();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      // The layout is set before super.onCreate, so the content view already exists while the
      // parent runs its setup.
      setContentView(LayoutFactory.getInstance().getDoctorLayout());
      super.onCreate(savedInstanceState);
      try {
        ((RelativeLayout) findViewById(R.id.BG_Screen_Doctor))
            .setLayoutParams(UiUtils.getScreenLayoutParams(this));
      } catch (Exception exception) {
        // Without the root layout the screen cannot be sized, so it closes; the steps below still
        // run in this call.
        finish();
      }
      applyTypefaces();
      // updateTimeLabels writes to these views, so they must be bound before any timer tick.
      cashTimeView = (TextView) findViewById(R.id.txtCashTime);
      energyTimeView = (TextView) findViewById(R.id.txtEnergyTime);
      healthTimeView = (TextView) findViewById(R.id.txtHealthTime);
      staminaTimeView = (TextView) findViewById(R.id.txtStaminaTime);
      // A missing player restarts the game instead of loading the doctor data.
      if (GameState.player == null) {
        restartGame();
      } else {
        startRefreshThread();
        refreshStats();
        setClickListeners();
        // This dialog stays up until showHospitalInfo dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(new StringBuilder(String.valueOf(getString(R.string.msg_load_doctor)))
            .append("...").toString());
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        new DoctorLoadThread(this).start();
      }
    } catch (Exception exception) {
      // Any setup failure is logged with the screen name and shown as a load-failure dialog
      // instead of crashing.
      Log.e(getString(R.string.tag_exception_oncreate),
          (new StringBuilder("ERROR IN ")).append("Doctor").append(": ").append(
              exception.toString()).toString());
      UiUtils.showMessageDialog(this, getString(R.string.msg_load_doctor_failed));
    }
  }

  @Override
  public void onDestroy() {
    // Recycles the view tree under Root_Doctor before the activity is destroyed.
    UiUtils.recycleViewTree(findViewById(R.id.Root_Doctor));
    System.gc();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back cancels the countdown timer (a null timer only triggers the ignored exception), sets
    // the flags, stops music and finishes. The key is still passed on to super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      try {
        countdownTimer.cancel();
      } catch (Exception exception) {
      }
      countdownTimer = null;
      reloadOnRestart = true;
      exitRequested = true;
      stopMusic();
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    // The refresh thread is stopped on every pause, and pausedForResume tells onResume to start it
    // again.
    stopRefreshThread();
    pausedForResume = true;
    stopMusic();
    super.onPause();
  }

  @Override
  public void onRestart() {
    // Redraws the top bar only when onStop or the back key set the flag, and then clears it.
    if (reloadOnRestart) {
      refreshStats();
      reloadOnRestart = false;
    }
    super.onRestart();
  }

  @Override
  public void onResume() {
    // Runs only after a pause. If UiUtils.findLauncherPackage returns a non-empty name, the screen
    // hands it to ReportErr and closes; otherwise it restarts the refresh thread and refills the
    // stats.
    if (pausedForResume) {
      String launcherPackage = UiUtils.findLauncherPackage(this);
      if (launcherPackage != null && !launcherPackage.equals("")) {
        reportError(launcherPackage);
        reloadOnRestart = false;
      } else {
        startRefreshThread();
        refreshStats();
      }
      pausedForResume = false;
    }
    super.onResume();
  }

  @Override
  public void onStop() {
    // Marks the top bar for a refill on the next onRestart, because stats may change while the
    // screen is hidden.
    reloadOnRestart = true;
    stopMusic();
    super.onStop();
  }
}
