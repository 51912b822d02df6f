/*
 * Robolectric tests of how the game starts and of the offers the dashboard shows, run against the
 * in-process server from `GameTestSupport`. They cover a repeated login on the same device,
 * startup failures and the upgrade prompt, the beta password screen, and the reporting of a
 * blocked launcher package both at start and when the dashboard resumes. They also cover the timed
 * in-app offer and the bundle offer, which are bought through the store's `FullScreen` activity.
 * Helpers press the startup dialog's button, stand in for the store's answer, and turn the game's
 * `System.exit` into a `SecurityException` the test can check.
 */
package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.playhaven.android.view.FullScreen;
import com.zenlenix.soccer.activities.BetaStart;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.GameBossAnimation;
import com.zenlenix.soccer.activities.Properties;
import com.zenlenix.soccer.activities.ReportErr;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Player;

/**
 * Runs under Robolectric; `server`, `startToDashboard`, `splash`, `next`, `idleUntil` and `text`
 * come from `GameTestSupport`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends GameTestSupport {

    @Test
    public void launcherLogsInAndDashboardShowsTheServersPlayer() {
        DashBoard board = startToDashboard();
        // After one start the server holds a single player, which is the one taken here.
        Player p = server.game().players.values().iterator().next();
        synchronized (server.game()) {
            // These values change after the first start, so only a reload at the next start can
            // show them.
            p.cash = 1234;
            p.level = 3;
        }
        // a second start with the same device loads the same player, with what the server holds now
        board = startToDashboard();
        // The same device logs in as the same player instead of creating a second one.
        assertEquals(1, server.game().players.size());
        assertEquals(p.gangId, GameState.player.getGangId());
        assertEquals(p.name, text(board, R.id.txtGangName));
        // Cash is formatted with a dollar sign and thousands separator: 1234 becomes "$1,234".
        assertEquals("$1,234", text(board, R.id.txtCash));
        assertEquals("3", text(board, R.id.txtLevel));
        assertEquals("10", text(board, R.id.txtCurrentEnergy));
        assertEquals(View.GONE, board.findViewById(R.id.btnBack).getVisibility());
    }

    /** Starts StartGame, waits for the dialog it shows and presses its button. */
    private AlertDialog startupDialog(StartGame[] started) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // `started` is an out parameter through which the caller gets the `StartGame` activity, as
        // `upgradeDialogOpensTheUpgradeUrl` needs.
        StartGame start = started[0] = Robolectric.buildActivity(StartGame.class).setup().get();
        // The dialog arrives after the startup request, so the test waits for an alert newer than
        // `before`.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is run so the button's handler finishes the activity before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        // No player is logged in after any of these dialogs.
        assertEquals(null, GameState.player);
        return dialog;
    }

    @Test
    public void startupErrorsShowTheirDialogWhoseButtonQuits() {
        server.game().failure = "Server is down";
        StartGame[] start = new StartGame[1];
        // The server's failure text is shown as the dialog's message.
        assertEquals("Server is down", shadowOf(startupDialog(start)).getMessage().toString());
        // Port 1 on the loopback address has no listener in the test, so the connection fails
        // before the server is reached.
        ServerApi.baseUrl = "http://127.0.0.1:1/client/";
        assertEquals("Unable to reach the game server", shadowOf(startupDialog(start)).getMessage().toString());
    }

    @Test
    public void upgradeDialogOpensTheUpgradeUrl() {
        // `minVersion` 2 makes the startup dialog the upgrade prompt, whose button opens a
        // browser.
        server.game().minVersion = 2;
        StartGame[] start = new StartGame[1];
        startupDialog(start);
        Intent browser = shadowOf(start[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser is given the server's `upgradeUrl` as its data.
        assertEquals(server.game().upgradeUrl, browser.getDataString());
    }

    @Test
    public void betaStartNeedsThePassword() {
        BetaStart beta = Robolectric.buildActivity(BetaStart.class).setup().get();
        assertEquals(View.VISIBLE, beta.findViewById(R.id.edtPassword).getVisibility());
        beta.findViewById(R.id.btnStartGame).performClick();
        // Starting with no password shows "Invalid Password".
        assertEquals("Invalid Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) beta.findViewById(R.id.edtPassword)).setText("112");
        beta.findViewById(R.id.btnStartGame).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // A wrong password starts no activity.
        assertEquals(null, shadowOf(beta).getNextStartedActivity());
        ((EditText) beta.findViewById(R.id.edtPassword)).setText("111");
        beta.findViewById(R.id.btnStartGame).performClick();
        // The password "111" is accepted and starts `StartGame`.
        assertEquals(StartGame.class.getName(), shadowOf(beta).getNextStartedActivity().getComponent().getClassName());
        // the splash shares BetaStart's layout, without its password box
        GameBossAnimation splash = Robolectric.buildActivity(GameBossAnimation.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.edtPassword).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.btnStartGame).getVisibility());
    }

    @Test
    public void blacklistedLauncherIsReportedAtStartAndOnResume() {
        server.game().launcherPackages.add("com.example.badlauncher");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.badlauncher";
        info.activityInfo.name = "Home";
        // The package manager is made to list the blocked package as a home launcher, and the
        // server's list marks it as blocked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
        // installed before the game starts: the loading screen reports it, no dashboard opens
        reportedThenExits(next(splash(), StartGame.class).get());
        // Each logged entry is a pair of gang id and package name.
        assertEquals("com.example.badlauncher", server.game().loggedPackages.get(0)[1]);
        // Removing the launcher lets the next start reach the dashboard.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(launcher, "com.example.badlauncher");
        DashBoard board = startToDashboard();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
        board.onPause();
        // The launcher is added back while the dashboard runs, and pausing and resuming makes it
        // check again.
        board.onResume();
        // The gang id is read before the exit is triggered.
        long gangId = GameState.player.getGangId();
        reportedThenExits(board);
        assertEquals(String.valueOf(gangId), server.game().loggedPackages.get(0)[0]);
        assertEquals(String.valueOf(gangId), server.game().loggedPackages.get(1)[0]);
        assertEquals("com.example.badlauncher", server.game().loggedPackages.get(1)[1]);
    }

    /** The ReportErr the screen started sends its report, then ends the game (the test host stops System.exit). */
    private static void reportedThenExits(android.app.Activity from) {
        // The current manager is saved so it can be put back in `finally`.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // `checkPermission` allows everything, so installing this manager and later restoring
            // the old one are not refused.
            public void checkPermission(java.security.Permission p) { }
            // `System.exit` throws instead, with its status in the message.
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            next(from, ReportErr.class);
            // The condition is never true, so the loop can only be left by the exception from the
            // exit hook.
            idleUntil(() -> false);
        } catch (SecurityException e) {
            // The game must exit with status 10.
            assertEquals("exit 10", e.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
    }

    @Test
    public void offerBadgeCountsDownOpensItsDialogAndHides() {
        // The last argument is the countdown the badge shows in seconds, so the label reads at
        // most "0:06".
        server.game().setInappOffer("Energy refill", "5 RP", 6);
        DashBoard board = startToDashboard();
        View badge = board.findViewById(R.id.rl_timebasedoffer);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(text(board, R.id.txtInappTimeBaseOffer).matches("0:0[0-6]"));
        badge.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Energy refill", text(offer, R.id.txtOfferTitle));
        // Closing the dialog with Back leaves the offer active, so the badge makes a new dialog.
        offer.onBackPressed(); // closed with Back, the badge opens it again
        shadowOf(Looper.getMainLooper()).idle();
        badge.performClick();
        assertTrue(ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOfferBuy).performClick();
        // An unpaid purchase must not charge the player's 20 respect points or finish the
        // dashboard.
        purchase(board, null);
        assertEquals(20, GameState.player.getRespectPoints());
        assertTrue(!board.isFinishing());
        // The badge hides and the client drops the offer.
        idleUntil(() -> badge.getVisibility() != View.VISIBLE);
        assertEquals(null, GameState.inappOffer);
    }

    /** The store's purchase screen that an offer's Buy started answers: as its stand-in does (unpaid), or paid (test only). */
    private static void purchase(Activity screen, Intent paid) {
        // The next started activity must be the store's `FullScreen`; it is consumed here.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullScreen.class.getName(), started.getComponent().getClassName());
        // The store is built with the same intent and has already finished by the end of setup.
        Activity store = Robolectric.buildActivity(FullScreen.class, started).setup().get();
        assertTrue(store.isFinishing());
        if (paid == null) {
            // When unpaid, the store's own result code and intent are passed back to the screen.
            shadowOf(screen).receiveResult(started, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        } else {
            // When paid, `RESULT_OK` is passed back with the given intent.
            shadowOf(screen).receiveResult(started, Activity.RESULT_OK, paid);
        }
    }

    @Test
    public void bundleOfferIsBoughtInTheStoreAndAppliedWhenPaid() {
        synchronized (server.game()) {
            // The bundle offer: a price label, a timer, two items, and a property with id 13 and
            // count 2.
            server.game().setBundleOffer("Starter pack", "4.99", 3600);
            server.game().addBundleItem("Energy drink", 3);
            server.game().addBundleItem("Golden Boot", 1);
            server.game().addBundleProperty("Kiosk", 13, 2);
        }
        DashBoard board = startToDashboard();
        View badge = board.findViewById(R.id.rl_timebasedoffer);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        badge.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("4.99", text(offer, R.id.txtBundlePrice));
        offer.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        badge.performClick();
        assertTrue(ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBundleBuy).performClick();
        // The unpaid answer leaves the respect points unchanged on both sides and adds no item.
        purchase(board, null); // unpaid: nothing charged, nothing granted
        Player p = server.game().players.values().iterator().next();
        assertEquals(20, GameState.player.getRespectPoints());
        assertEquals(20, p.respectPoints);
        assertEquals(null, GameState.items.get("1"));

        badge.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBundleBuy).performClick();
        android.os.Bundle result = new android.os.Bundle();
        // The store's answer carries the purchase list under "data.purchase" inside a bundle.
        result.putParcelableArrayList("data.purchase", new java.util.ArrayList<>(java.util.List.of(
                new com.playhaven.android.data.Purchase("bundle_2", "Starter pack"))));
        // The `dismissType` extra and the `data` bundle make up the result that the dashboard
        // handles.
        purchase(board, new Intent().putExtra("dismissType", com.playhaven.android.view.q.Purchase).putExtra("data", result));
        // Items are keyed "1" and "2"; the counts match the items in the order they were added: 3
        // energy drinks, then 1 golden boot.
        assertEquals(3, GameState.items.get("1").getCount());
        assertEquals(1, GameState.items.get("2").getCount());
        // Paying for the bundle does not change the respect points.
        assertEquals(20, GameState.player.getRespectPoints());
        // The property reward reaches the server's record too: 2 of property 13.
        idleUntil(() -> p.properties.getOrDefault(13L, 0) == 2); // the bundle's property reward, the server's too
        board.findViewById(R.id.btnProperties).performClick();
        Properties estates = next(board, Properties.class).get();
        idleUntil(() -> estates.findViewById(513) != null);
        // In the `Properties` screen, the view with id 513 shows the count 2.
        assertEquals("2", text(estates, 513));
    }
}
