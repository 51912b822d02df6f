package com.zenlenix.soccer.lite;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.RPGParentActivity;
import com.zenlenix.soccer.activities.ReportErr;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.util.UUID;

/**
 * The loading screen: sets the app up, logs in with this device's guest account, then opens the
 * dashboard, or shows why it can't (no server, an error, a required upgrade).
 */
public class StartGame extends RPGParentActivity {
    final Runnable splashRunnable = new StartGameRunnable(this);
    /** The login reply's status: {"success"}, {"upgrade"}, or null before it came. */
    String[] result;
    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutFactory.getInstance().getMainLayout());
        super.onCreate(savedInstanceState);
        new StartGameLoader(this).start();
    }

    /** The device id the server keys the guest account by, kept in the user data preferences. */
    void initAppConfig() {
        SharedPreferences prefs = getSharedPreferences("soccer_userdata", MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        Globals.appName = deviceId;
    }

    void sendLoginRequest() throws ServerException {
        try {
            result = ResponseParser.parseLogin(ServerApi.login());
        } catch (ServerException e) {
            errorMessage = e.getErrorMessage();
            throw e;
        }
    }

    void onLoginFinished() {
        if (result[0].equals("upgrade")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_upgrade_required)).setCancelable(false)
                    .setPositiveButton(getString(R.string.txt_upgrade), new UpgradeClickListener(this))
                    .setNegativeButton(getString(R.string.txt_exit), new FinishClickListener(this)).show();
            return;
        }
        String launcher = UiUtils.findLauncherPackage(this);
        if (!launcher.equals("")) {
            startActivity(new Intent(this, ReportErr.class).putExtra("packageName", launcher));
        } else {
            Globals.tutorialMode = GameState.player.isTutorial();
            startActivity(new Intent(this, DashBoard.class));
        }
        finish();
    }

    /** Tells why the game can't start; its button quits. Safe to call from any thread. */
    void showStartupError() {
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(StartGame.this).setTitle(getString(R.string.dialog_title))
                        .setMessage(errorMessage != null ? errorMessage : getString(R.string.msg_start_failed))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.txt_exit), new StartDialogListener(StartGame.this))
                        .show();
            }
        });
    }

    /** The game plays no music yet, so there is nothing to release before closing. */
    void releaseMusicAndFinish() {
        finish();
    }
}
