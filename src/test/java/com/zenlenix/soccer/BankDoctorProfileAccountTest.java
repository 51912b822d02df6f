/*
 * Drives the bank, doctor, gang profile, leaderboard, reward, options, registration and
 * password-reset screens under Robolectric against the server held by GameTestSupport. Each test
 * checks both the screens and the server's Player. Most tests begin with start, which stores a
 * fixed device id in the app's preferences, logs that device in on the server and adjusts the
 * player under the Game's lock. It then reaches the dashboard. Screens reached through follow are
 * kept and paused after the test. clearSettings resets the static UI fields before each test, so
 * waits on those fields only see values written during that test.
 */
package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.Bank;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.Doctor;
import com.zenlenix.soccer.activities.ForgetPassword;
import com.zenlenix.soccer.activities.GangInfoDialog;
import com.zenlenix.soccer.activities.GodfatherNew;
import com.zenlenix.soccer.activities.Recruit;
import com.zenlenix.soccer.activities.LeaderBoard;
import com.zenlenix.soccer.activities.Options;
import com.zenlenix.soccer.activities.Registration;
import com.zenlenix.soccer.activities.RewardInfoDialog;
import com.zenlenix.soccer.activities.UpgradeSP;
import com.zenlenix.soccer.layouts.dialogs.ClaimRewardsDialog;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.Game;
import standin.Player;

/** Bank, Doctor, the gang profile, the leaderboards and their rewards, Options, Registration, ForgetPassword. */
@RunWith(RobolectricTestRunner.class)
public class BankDoctorProfileAccountTest extends GameTestSupport {

    @Before
    public void clearSettings() {
        UiUtils.pendingMessage = "";
        UiUtils.pendingTitle = "";
        UiUtils.lastError = "";
        RewardInfoDialog.shown = false;
        // null means the dashboard has not fetched rewards yet.
        // pendingRewardsOpenTheDialogAndClaimingReturnsToTheDashboard waits for it to turn
        // non-null.
        GameState.leaderboardRewards = null;
    }

    private Player me() {
        // The first player the server's players map yields, taken to be the device's own player.
        return server.game().players.values().iterator().next();
    }

    /** The device's player (past its tutorial, so no hint opens), set up on the server, then the start. */
    private DashBoard start(Consumer<Player> setup) {
        // Stores the device id the app reads from its soccer_userdata preferences, the same id
        // passed to login below.
        RuntimeEnvironment.getApplication().getSharedPreferences("soccer_userdata", 0).edit()
                .putString("deviceId", "test-device").commit();
        synchronized (server.game()) {
            Player p = server.game().login("test-device");
            // Past the tutorial, so no hint screen opens over the dashboard.
            p.tutorial = false;
            // The caller's setup runs under the Game's lock, before the app logs in and reads the
            // player.
            setup.accept(p);
        }
        return startToDashboard();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Follows a started screen, kept so that its refresh threads stop (onPause) after the test. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // Collects the screen the click started and registers it for pausing.
        ActivityController<T> c = next(from, type);
        screens.add(c);
        return c.get();
    }

    private <T extends Activity> T open(DashBoard board, int button, Class<T> type) {
        board.findViewById(button).performClick();
        return follow(board, type);
    }

    @After
    public void pauseScreens() {
        for (ActivityController<?> c : screens) {
            // pause can throw for a screen that has already finished. The exception is ignored so
            // the remaining screens are still paused.
            try {
                c.pause();
            } catch (RuntimeException e) {
                // a screen that already left
            }
        }
    }

    private static String message() {
        // Returns "" rather than null when there is no dialog or no message, so callers can use
        // equals inside waits.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence m = d == null ? null : shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Every text shown under a view, depth first. */
    private static List<String> texts(View v) {
        List<String> all = new ArrayList<>();
        if (v instanceof TextView) all.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            // Recurses into every child in order, so the texts of nested rows come out flattened,
            // depth first.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }

    // ---- Bank ----

    private void bankClick(Bank bank, String amount, int button) {
        type(bank, R.id.edtAmount, amount);
        bank.findViewById(button).performClick();
    }

    @Test
    public void bankDepositAndWithdrawMoveCashAndBalance() {
        // Starts with 1000 cash and 200 in the bank. The wait on the balance text marks the end of
        // the screen's load.
        Bank bank = open(start(p -> { p.cash = 1000; p.bankBalance = 200; }), R.id.btnBank, Bank.class);
        idleUntil(() -> text(bank, R.id.txtBankBalance).equals("$200"));
        // Depositing 500 leaves cash at 1000 - 500 = 500 and the balance at 200 + 500 - 50 (the
        // 10% fee) = 650.
        bankClick(bank, "500", R.id.btnDeposit);
        idleUntil(() -> text(bank, R.id.txtCash).equals("$500"));
        assertEquals("$650", text(bank, R.id.txtBankBalance)); // the bank keeps its 10% fee
        assertEquals(500, me().cash);
        assertEquals(650, me().bankBalance);
        // a withdrawal the server fails: its error is shown, not the deposit's result again
        server.game().failure = "Server is down";
        bankClick(bank, "150", R.id.btnWithdraw);
        // The latest dialog right after the click is the busy indicator, and its closing marks the
        // end of the request.
        Dialog busy = ShadowDialog.getLatestDialog();
        idleUntil(() -> !busy.isShowing());
        assertEquals("Server is down", message());
        // The failed withdrawal leaves the shown balance at 650.
        assertEquals("$650", text(bank, R.id.txtBankBalance));
        server.game().failure = null;
        // The withdrawal of 150 takes no fee: cash becomes 500 + 150 = 650 and the balance 650 -
        // 150 = 500.
        bankClick(bank, "150", R.id.btnWithdraw);
        idleUntil(() -> text(bank, R.id.txtCash).equals("$650"));
        assertEquals("$500", text(bank, R.id.txtBankBalance));
        assertEquals(650, me().cash);
        assertEquals(500, me().bankBalance);
        assertEquals(500, GameState.player.getBankBalance(), 0);
    }

    @Test
    public void bankRefusesBadAmountsAndWhatIsNotHeld() {
        Bank bank = open(start(p -> { p.cash = 1000; p.bankBalance = 200; }), R.id.btnBank, Bank.class);
        idleUntil(() -> text(bank, R.id.txtBankBalance).equals("$200"));
        // Each of these is refused on the screen: empty, zero, non-numeric, more than the 1000
        // cash, and more than the 200 balance.
        bankClick(bank, "", R.id.btnDeposit);
        assertEquals(bank.getString(R.string.msg_null_amount), message());
        bankClick(bank, "0", R.id.btnWithdraw);
        assertEquals(bank.getString(R.string.msg_null_amount), message());
        bankClick(bank, "12a", R.id.btnDeposit);
        assertEquals(bank.getString(R.string.msg_invalid_amount), message());
        bankClick(bank, "1001", R.id.btnDeposit);
        assertEquals(bank.getString(R.string.msg_insufficient_cash), message());
        bankClick(bank, "201", R.id.btnWithdraw);
        assertEquals(bank.getString(R.string.msg_insufficient_balance), message());
        // the client thinks the cash is there, the server knows better: its refusal is shown
        synchronized (server.game()) {
            // Only the server's cash drops to 100. The screen still shows $1,000, so the 500
            // deposit passes the screen's checks and the server refuses it.
            me().cash = 100;
        }
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        bankClick(bank, "500", R.id.btnDeposit);
        // Waits for a new dialog with the server's message, not the earlier refusal left on
        // screen.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && message().equals("Not enough cash"));
        assertEquals(100, me().cash);
        assertEquals(200, me().bankBalance);
        assertEquals("$1,000", text(bank, R.id.txtCash));
    }

    // ---- Doctor ----

    private Doctor doctor(long bank) {
        // Health starts at 40. The heal later restores it to 100, so 60 points are missing and the
        // awaited price is 600.
        Doctor doctor = open(start(p -> {
            p.health = 40;
            p.healthClock = server.game().now();
            p.bankBalance = bank;
        }), R.id.btnDoctor, Doctor.class);
        idleUntil(() -> text(doctor, R.id.txtHealingAmount).equals("$ 600")); // 60 points * 10 * level 1
        return doctor;
    }

    @Test
    public void doctorHealsForTheHospitalsPricePaidFromTheBank() {
        Doctor doctor = doctor(5000);
        // a heal the server fails: the screen says so and the bank keeps its balance
        server.game().failure = "Server is down";
        doctor.findViewById(R.id.btnRefillHealth).performClick();
        Dialog busy = ShadowDialog.getLatestDialog();
        idleUntil(() -> !busy.isShowing());
        // The failed heal leaves the client's balance at 5000.
        assertEquals(doctor.getString(R.string.msg_healing_failed), text(doctor, R.id.txtDoctorMessage));
        assertEquals(5000, GameState.player.getBankBalance(), 0);
        server.game().failure = null;
        doctor.findViewById(R.id.btnRefillHealth).performClick();
        // The heal pays 600 out of 5000, leaving 4400, and the shown cost drops to $ 0.
        idleUntil(() -> text(doctor, R.id.txtCurrentHealth).equals("100"));
        assertEquals("$ 0", text(doctor, R.id.txtHealingAmount));
        assertEquals(100, me().health);
        assertEquals(4400, me().bankBalance);
        assertEquals(4400, GameState.player.getBankBalance(), 0);
        assertEquals(100, GameState.player.getHealth());
        // a second tap does nothing: the button is off until a new cost is known
        doctor.findViewById(R.id.btnRefillHealth).performClick();
        assertEquals(4400, me().bankBalance);
    }

    @Test
    public void doctorRefusesTooLowABankBalance() {
        // 2500 in the bank gives msg_low_remaining_balance, 500 gives msg_low_bank_balance and 0
        // gives msg_no_balance. The balance is changed directly in GameState between taps, and no
        // tap heals.
        Doctor doctor = doctor(2500);
        doctor.findViewById(R.id.btnRefillHealth).performClick();
        assertEquals(doctor.getString(R.string.msg_low_remaining_balance), message());
        GameState.player.setBankBalance(500);
        doctor.findViewById(R.id.btnRefillHealth).performClick();
        assertEquals(doctor.getString(R.string.msg_low_bank_balance), message());
        GameState.player.setBankBalance(0);
        doctor.findViewById(R.id.btnRefillHealth).performClick();
        assertEquals(doctor.getString(R.string.msg_no_balance), message());
        assertEquals(40, me().health);
        // the client believes in a balance the server does not hold: the server's reason is shown
        synchronized (server.game()) {
            // The server holds 100 while the client is told 9000, so the client's checks pass and
            // the server's own refusal is shown.
            me().bankBalance = 100;
        }
        GameState.player.setBankBalance(9000);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        doctor.findViewById(R.id.btnRefillHealth).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && message().equals("Your bank balance is too low."));
        assertEquals(100, me().bankBalance);
        // at full health there is nothing to pay: the hospital's reason is shown
        Doctor full = open(start(p -> p.health = p.maxHealth), R.id.btnDoctor, Doctor.class);
        idleUntil(() -> text(full, R.id.txtDoctorMessage).equals("Your health is already at its maximum."));
        full.findViewById(R.id.btnRefillHealth).performClick(); // nothing to heal: the tap does nothing
        assertFalse(full.isFinishing());
    }

    private static String opened(Activity from, int box) {
        // Returns the class name of the screen the click started, without starting it.
        from.findViewById(box).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void topBarsOpenBankDoctorAndProfile() {
        // The dashboard's top-bar boxes each start a different screen.
        DashBoard board = start(p -> { });
        assertEquals(Bank.class.getName(), opened(board, R.id.txtCash));
        assertEquals(Doctor.class.getName(), opened(board, R.id.HealthBox));
        assertEquals(GangInfoDialog.class.getName(), opened(board, R.id.ExperienceBox));
        assertEquals(GodfatherNew.class.getName(), opened(board, R.id.EnergyBox));
        assertEquals(Recruit.class.getName(), opened(board, R.id.GangBox));
        Doctor doctor = open(board, R.id.btnDoctor, Doctor.class);
        assertEquals(Bank.class.getName(), opened(doctor, R.id.txtCash));
        // Opening the bank from the doctor's top bar also finishes the doctor.
        assertTrue(doctor.isFinishing());
        Bank bank = open(board, R.id.btnBank, Bank.class);
        assertEquals(Doctor.class.getName(), opened(bank, R.id.HealthBox));
    }

    // ---- Gang profile ----

    @Test
    public void gangProfileShowsStatsWeaponsAndPropertiesAndOpensUpgradeSP() {
        // 7 fights won, 3 bounty kills and 2 skill points; items 1 and 2 held 3 and 1 times;
        // property 12 held 4 times. The profile is opened from the bank's top bar.
        Bank bank = open(start(p -> {
            p.fightsWon = 7;
            p.bountyKills = 3;
            p.skillPoints = 2;
            p.ownedItems.put(1L, 3);
            p.ownedItems.put(2L, 1);
            p.properties.put(12L, 4);
        }), R.id.btnBank, Bank.class);
        bank.findViewById(R.id.ExperienceBox).performClick(); // the top bar's experience box
        GangInfoDialog info = follow(bank, GangInfoDialog.class);
        // Both sections fill in after a load. The counts 3 and 4 show that the weapons and the
        // properties have arrived.
        idleUntil(() -> texts(info.findViewById(R.id.Section_Weapons)).contains("3")
                && texts(info.findViewById(R.id.Section_Properties)).contains("4"));
        assertTrue(texts(info.findViewById(R.id.Section_Weapons)).contains("1"));
        assertEquals(me().name, text(info, R.id.txtGangName));
        assertEquals("7", text(info, R.id.txtWon));
        assertEquals("3", text(info, R.id.txtBountyKills));
        assertEquals(me().friendCode, text(info, R.id.txtFriendCode));
        // With 2 skill points the upgrade button is visible. It opens UpgradeSP with
        // loadFromServer false and finishes the profile.
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnUpgradeSP).getVisibility());
        info.findViewById(R.id.btnUpgradeSP).performClick();
        Intent upgrade = shadowOf(info).getNextStartedActivity();
        assertEquals(UpgradeSP.class.getName(), upgrade.getComponent().getClassName());
        assertFalse(upgrade.getBooleanExtra("loadFromServer", true));
        assertTrue(info.isFinishing());
    }

    // ---- LeaderBoard ----

    private static List<String> rows(LeaderBoard board) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = (ViewGroup) board.findViewById(R.id.PlayersList);
        // Joins each row's texts with spaces, so a row reads as rank, name, value.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" ", texts(list.getChildAt(i))));
        return rows;
    }

    @Test
    public void leaderboardsRankPerPeriodAndStatAndMarkTheOwnRow() {
        Game game = server.game();
        // The device's player logs in first and is Guest1, then rival is Guest2 and other is
        // Guest3. The all-time board ranks them by level: 9, 4, then the default 1.
        LeaderBoard board = open(start(p -> {
            Player rival = game.login("rival-device");
            game.login("other-device");
            p.level = 4;
            rival.level = 9;
            rival.fightsWon = 5; // gained this week
            p.fightsWon = 2;
        }), R.id.btnLeaderBoard, LeaderBoard.class);
        idleUntil(() -> rows(board).size() == 3);
        assertEquals(List.of("1 Guest2 9", "2 Guest1 4", "3 Guest3 1"), rows(board));
        // the own row is the marked layout
        View mine = ((ViewGroup) board.findViewById(R.id.PlayersList)).getChildAt(1);
        assertEquals(board.getResources().getColor(R.color.row_mine),
                ((android.graphics.drawable.ColorDrawable) mine.getBackground()).getColor());
        // The weekly board counts fights won this week: 5, 2 and 0.
        board.findViewById(R.id.ll_weeklyBtn).performClick();
        idleUntil(() -> rows(board).get(0).equals("1 Guest2 5"));
        assertEquals(List.of("1 Guest2 5", "2 Guest1 2", "3 Guest3 0"), rows(board));
        assertTrue(text(board, R.id.weeklyTimer).endsWith(" left"));
        board.findViewById(R.id.rewardInfoBtn).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof RewardInfoDialog);
        assertTrue(texts(info.findViewById(R.id.llRewards)).get(0).contains("50000"));
        info.dismiss();
        // The jobs tab ranks by a stat that all three players have at 0.
        board.findViewById(R.id.tabJobs).performClick();
        idleUntil(() -> !rows(board).get(0).equals("1 Guest2 5"));
        assertEquals(List.of("1 Guest1 0", "2 Guest2 0", "3 Guest3 0"), rows(board));
    }

    @Test
    public void pendingRewardsOpenTheDialogAndClaimingReturnsToTheDashboard() {
        DashBoard dash = start(p -> { });
        // The reward is added only after the dashboard's fetch, so it is the leaderboard screen
        // that finds it.
        idleUntil(() -> GameState.leaderboardRewards != null); // the dashboard found none to claim
        // A weekly rank-1 reward worth 50 respect points and 50000 cash.
        server.game().addReward(me().gangId, "WEEKLY", 1, 50, 50000);
        LeaderBoard board = open(dash, R.id.btnLeaderBoard, LeaderBoard.class);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ClaimRewardsDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog claim = ShadowDialog.getLatestDialog();
        assertTrue(texts(claim.findViewById(R.id.llRewards)).get(0).contains("50000"));
        claim.findViewById(R.id.btnClaimReward).performClick();
        // Claiming finishes the board with fromClaim true in its result, empties the server's
        // rewards, and pays 500 + 50000 = 50500 cash and 20 + 50 = 70 respect points.
        idleUntil(board::isFinishing);
        assertTrue(shadowOf(board).getResultIntent().getBooleanExtra("fromClaim", false));
        assertTrue(me().rewards.isEmpty());
        assertEquals(50500, me().cash);
        assertEquals(70, me().respectPoints);
        assertEquals(50500, GameState.player.getCash(), 0);
    }

    @Test
    public void periodsRollOverIntoRewardsAndTheOwnRowFollowsTheTopTen() {
        Game game = server.game();
        // Eleven more players get fights and levels from 20 down to 10, all above the own player.
        // The week's end is set in the past, so the week is over when the board loads.
        LeaderBoard board = open(start(me -> {
            for (int i = 0; i < 11; i++) {
                Player p = game.login("device-" + i);
                p.fightsWon = 20 - i;
                p.level = 20 - i;
            }
            me.fightsWon = 1;
            game.weekEnds = game.now() - 1; // the week is over
        }), R.id.btnLeaderBoard, LeaderBoard.class);
        // The top ten plus the own row. Eleven players above it put the own row at rank 12.
        idleUntil(() -> rows(board).size() == 11);
        assertEquals("12 Guest1 1", rows(board).get(10)); // own row after the top ten, at its place
        assertEquals(12, GameState.player.getRank());
        // the week's fights board paid its top three; nothing else was gained this week
        for (int gang = 2; gang <= 4; gang++) {
            assertEquals(1, game.player(gang).rewards.size());
            assertEquals(gang - 1, game.player(gang).rewards.get(0).rank);
        }
        assertEquals(50, game.player(2).rewards.get(0).respectPoints);
        assertTrue(me().rewards.isEmpty());
        // The week's end has moved into the future, so a new week has started.
        assertTrue(game.weekEnds > game.now());
        board.findViewById(R.id.ll_weeklyBtn).performClick();
        // In the new week everyone has 0 and the own row falls within the top ten, so only ten
        // rows show.
        idleUntil(() -> rows(board).get(0).equals("1 Guest1 0")); // all start again from 0 this week
        assertEquals(10, rows(board).size());
    }

    // ---- Options ----

    private Options options() {
        Options options = open(start(p -> { }), R.id.btnOptions, Options.class);
        // a guest has no email or password yet: the screen asks for them and stays open
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message().equals(options.getString(R.string.msg_enter_eid_pw)));
        // OK dismisses the prompt while the screen stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(options.isFinishing());
        return options;
    }

    private static void enter(Options o, int field, int box, String value) {
        // Types the value and then ticks its box. Ticking is what checks the value, as
        // optionsRefuseAnInvalidEmailAndShowATakenOne shows.
        type(o, field, value);
        o.findViewById(box).performClick();
    }

    @Test
    public void optionsLoadAndSaveNoticesEmailAndPassword() {
        Options options = options();
        enter(options, R.id.txtEmail, R.id.chkEmail, "coach@club.com");
        enter(options, R.id.txtPasssword, R.id.chkPassword, "secret1");
        // the load drew it unticked (notices on): a tick turns the notices off
        assertEquals("Disable notifications", text(options, R.id.chkNotification));
        options.findViewById(R.id.chkNotification).performClick();
        // Saving sends the email, the password and the notice setting. The wait is on
        // UiUtils.lastError, which the save leaves holding the email.
        options.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "coach@club.com".equals(UiUtils.lastError));
        assertEquals("coach@club.com", me().email);
        assertEquals("secret1", me().password);
        assertTrue(me().noticesOff);
        // The save also leaves the password in pendingTitle and "Disable" in pendingMessage.
        assertEquals("secret1", UiUtils.pendingTitle);
        assertEquals("Disable", UiUtils.pendingMessage);
        // sounds off, kept over a restart of the program (the process's setting starts on again)
        options.findViewById(R.id.chkSounds).performClick();
        UiUtils.adsEnabled = true;
        RuntimeEnvironment.getApplication().onCreate();
        // a fresh screen loads what the server holds
        clearSettings();
        Options again = open(Globals.dashBoardScreen, R.id.btnOptions, Options.class);
        idleUntil(() -> text(again, R.id.txtEmail).equals("coach@club.com"));
        assertEquals("secret1", text(again, R.id.txtPasssword));
        assertFalse(((android.widget.CheckBox) again.findViewById(R.id.chkSounds)).isChecked());
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.chkNotification)).isChecked());
        // the game-wake box: unticked keeps the screen on, ticked lets it time out
        assertEquals("Let the screen time out", text(again, R.id.chkGameWake));
        again.findViewById(R.id.chkGameWake).performClick();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        again.findViewById(R.id.chkGameWake).performClick();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void optionsRefuseAnInvalidEmailAndShowATakenOne() {
        Options options = options();
        // An address without a domain is refused and its box stays unticked. A 3-character
        // password is refused too, and saving with those fields unchecked shows msg_checked_pw.
        enter(options, R.id.txtEmail, R.id.chkEmail, "coach@");
        assertEquals(options.getString(R.string.msg_email_error), message());
        assertFalse(((android.widget.CheckBox) options.findViewById(R.id.chkEmail)).isChecked());
        enter(options, R.id.txtPasssword, R.id.chkPassword, "abc");
        assertEquals(options.getString(R.string.msg_password_error), message());
        options.findViewById(R.id.btnSave).performClick();
        assertEquals(options.getString(R.string.msg_checked_pw), message());
        Player rival = server.game().login("rival-device");
        synchronized (server.game()) {
            rival.email = "taken@club.com";
        }
        enter(options, R.id.txtEmail, R.id.chkEmail, "taken@club.com");
        enter(options, R.id.txtPasssword, R.id.chkPassword, "secret1");
        options.findViewById(R.id.btnSave).performClick();
        // The server refuses the taken address, and the own player's email stays empty.
        idleUntil(() -> message().equals(options.getString(R.string.msg_eid_taken)));
        assertEquals("", me().email);
    }

    // ---- Registration ----

    private Registration register(String name, String email, String password) {
        // Each call builds a new Registration. Spinner position 2 is stored as club 3, as
        // registrationNamesTheGuestAccount shows.
        Registration r = Robolectric.buildActivity(Registration.class).setup().get();
        type(r, R.id.edtGangName, name);
        type(r, R.id.editEmail, email);
        type(r, R.id.editPassword, password);
        ((Spinner) r.findViewById(R.id.spnFavClub)).setSelection(2);
        r.findViewById(R.id.btnNext).performClick();
        return r;
    }

    @Test
    public void registrationNamesTheGuestAccount() {
        start(p -> { });
        Globals.confirmExit = true; // a guest who registers is a new user: registration lets him leave unasked
        Registration r = register("Lions", "coach@club.com", "secret1");
        idleUntil(r::isFinishing);
        assertFalse(Globals.confirmExit);
        assertEquals("Lions", me().name);
        assertEquals("coach@club.com", me().email);
        assertEquals("secret1", me().password);
        assertEquals(3, me().club);
        // lastError ends up holding the email, as it does after the Options save.
        assertEquals("coach@club.com", UiUtils.lastError);
    }

    @Test
    public void registrationRefusesBadInputsATakenEmailAndATakenName() {
        start(p -> { });
        // Checked on the screen: a space in the name, a 3-character password, and an email without
        // @.
        Registration r = register("Li ons", "coach@club.com", "secret1");
        assertEquals(r.getString(R.string.msg_name_alpha_numeric_error), message());
        register("Lions", "coach@club.com", "123");
        assertEquals(r.getString(R.string.msg_password_error), message());
        register("Lions", "coach.club.com", "secret1");
        assertEquals(r.getString(R.string.msg_email_error), message());
        Player rival = server.game().login("rival-device");
        synchronized (server.game()) {
            rival.email = "taken@club.com";
        }
        Registration taken = register("Lions", "taken@club.com", "secret1");
        idleUntil(() -> message().equals("The email is already taken"));
        // After the server's refusal the registration popup stays visible.
        assertEquals(View.VISIBLE, taken.findViewById(R.id.Registration_PopUp).getVisibility());
        // A name the rival already holds is refused, with that name in the message. The own email
        // stays empty and the screen stays open.
        Registration named = register(rival.name, "coach@club.com", "secret1");
        idleUntil(() -> message().equals(named.getString(R.string.msg_already_registered, rival.name)));
        assertEquals("", me().email);
        assertFalse(named.isFinishing());
    }

    // ---- ForgetPassword ----

    @Test
    public void forgetPasswordRequestsAResetForAKnownEmail() {
        // The email is set on the server so the reset request can find the player.
        start(p -> p.email = "coach@club.com");
        ForgetPassword f = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(f, R.id.editEmail_forget, "coach@");
        // A malformed address is refused on the screen, an unknown one by the server, and a known
        // one is recorded in passwordResets.
        f.findViewById(R.id.btn_forget).performClick();
        assertEquals(f.getString(R.string.msg_email_error), message());
        type(f, R.id.editEmail_forget, "nobody@club.com");
        f.findViewById(R.id.btn_forget).performClick();
        idleUntil(() -> message().equals("No player has this email"));
        type(f, R.id.editEmail_forget, "coach@club.com");
        f.findViewById(R.id.btn_forget).performClick();
        idleUntil(() -> message().equals(f.getString(R.string.msg_forget_pwd)));
        assertEquals(List.of("coach@club.com"), server.game().passwordResets);
        // OK on the success dialog finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(f::isFinishing);
    }
}
