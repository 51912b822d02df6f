/*
 * Tests MyTeam and its Players picker against the test server. Before each test, a fresh player is
 * logged in on the server for this device. Each test opens MyTeam from the dashboard and picks
 * replacements in Players, whose result is handed back to MyTeam by hand. It then saves with
 * btnUpdateTeam and checks the server Player's team map and cash alongside the client's texts.
 * Cell ids 1001 to 1011 map to team map keys 1 to 11; for example, 1009 is key 9 and 1001 is key
 * 1. Server state is changed under the game's lock.
 */
package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.PlayerPosition;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.Bank;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.InAppProducts;
import com.zenlenix.soccer.activities.MyTeam;
import com.zenlenix.soccer.activities.Players;
import com.zenlenix.soccer.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamTest extends GameTestSupport {

    /** A new player of this device: the club's income, $200, carries the starters' salaries ($131). */
    @Before
    public void newPlayer() {
        // The app logs in with this deviceId, and the server logs in the same id, so both sides
        // name one Player.
        RuntimeEnvironment.getApplication().getSharedPreferences("soccer_userdata", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "team-test").commit();
        server.game().login("team-test");
    }

    /** Starts to the dashboard and waits for its own reload (whose tutorial hint is not ours to follow). */
    private DashBoard login() {
        DashBoard board = startToDashboard();
        // Right after startup, the latest dialog is the dashboard's loading dialog. Waiting for it
        // to close means the reload is done.
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
        // Consumes each start the dashboard queued, so a later next(board, ...) sees only starts
        // the test triggers.
        while (shadowOf(board).getNextStartedActivity() != null) {
            // drops the dashboard's starts
        }
        return board;
    }

    /** Logs in (again after a test changed the server's player), opens MyTeam from the dashboard, waits for the line-up. */
    private MyTeam openMyTeam() {
        DashBoard board = login();
        board.findViewById(R.id.btnMyTeam).performClick();
        MyTeam team = next(board, MyTeam.class).get();
        // The line-up cells are created with ids 1001 to 1011. Waiting for 1001 means the line-up
        // has been built.
        idleUntil(() -> team.findViewById(1001) != null);
        return team;
    }

    /** The name shown in a line-up cell (1001 keeper ... 1011 last forward). */
    private static String cell(MyTeam team, int id) {
        // Each cell is a LinearLayout whose second child is the name TextView.
        return ((TextView) ((LinearLayout) team.findViewById(id)).getChildAt(1)).getText().toString();
    }

    @Test
    public void myTeamShowsTheLineupByPositionFromTheServer() {
        MyTeam team = openMyTeam();
        assertEquals("Tom Keel", cell(team, 1001));
        assertEquals("Sam Ward", cell(team, 1002));
        assertEquals("Ali Demir", cell(team, 1006));
        assertEquals("Jan Vos", cell(team, 1011));
        assertEquals("$ 131", text(team, R.id.txtTotalSalaries));
    }

    /** Clicks a line-up cell, then Replace, and opens the Players screen MyTeam started. */
    private Players pickFor(MyTeam team, int cell) {
        // Clicking a filled cell shows the details panel. Replace then starts Players for that
        // slot's position.
        team.findViewById(cell).performClick();
        assertEquals(View.VISIBLE, team.findViewById(R.id.PlayerDetailsView).getVisibility());
        team.findViewById(R.id.btnReplace).performClick();
        Players players = next(team, Players.class).get();
        idleUntil(() -> ((ViewGroup) players.findViewById(R.id.Players_List)).getChildCount() > 0);
        return players;
    }

    /** The market row that shows this player's name, or null. */
    private static View row(Players players, String name) {
        // The rows are children of the list's first child. Returns null while the list is empty or
        // when no name matches.
        ViewGroup list = players.findViewById(R.id.Players_List);
        if (list.getChildCount() == 0) return null;
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.playerName)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    /** Selects the named player in Players and hands the screen's result back to MyTeam. */
    private void choose(MyTeam team, Players players, String name) {
        // Each row's select control has id 1001. Players should finish with its result at once.
        row(players, name).findViewById(1001).performClick();
        assertTrue(players.isFinishing());
        // Pairs MyTeam's pending for-result intent with Players' result code and intent, which
        // runs MyTeam's onActivityResult.
        shadowOf(team).receiveResult(shadowOf(team).getNextStartedActivityForResult().intent,
                shadowOf(players).getResultCode(), shadowOf(players).getResultIntent());
    }

    @Test
    public void pickedPlayerReplacesTheSlotAndSavingSendsTheTeam() {
        MyTeam team = openMyTeam();
        Players players = pickFor(team, 1009);
        // Slot 1009 is a forward slot, so Players opens on the FORWARDS category.
        assertEquals("FORWARDS", text(players, R.id.lblPlayersCategory));
        choose(team, players, "Diego Ramos");
        assertEquals("Diego Ramos", cell(team, 1009));
        assertEquals("$ 250", text(team, R.id.txtAvailableBudget));
        team.findViewById(R.id.btnUpdateTeam).performClick();
        idleUntil(() -> "Updated successfully.".equals(dialogMessage()));
        standin.Player p = server.game().players.values().iterator().next();
        assertEquals(250, p.cash);
        // Slot 1009 maps to key 9, which now holds Diego Ramos, id 19. All 11 keys are still
        // filled.
        assertEquals(Long.valueOf(19), p.team.get(9));
        assertEquals(11, p.team.size());
        assertEquals(250, GameState.player.getCash(), 0);
        // a second save that fails on the server is reported as failed, not as the first one's success
        choose(team, pickFor(team, 1002), "Carlos Duarte");
        // From here on, the server answers with a failure. The save must report failure, and key 2
        // keeps id 4.
        server.game().failure = "down";
        team.findViewById(R.id.btnUpdateTeam).performClick();
        Dialog busy = ShadowDialog.getLatestDialog();
        idleUntil(() -> !busy.isShowing());
        assertEquals("The update failed.", dialogMessage());
        assertEquals(Long.valueOf(4), p.team.get(2));
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert has been shown yet.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** The one player of the stand-in game (after the first login). */
    private standin.Player gang() {
        return server.game().players.values().iterator().next();
    }

    /** Presses Players' back button and hands its cancelled result back to MyTeam. */
    private void back(MyTeam team, Players players) {
        players.findViewById(R.id.btnBack).performClick();
        shadowOf(team).receiveResult(shadowOf(team).getNextStartedActivityForResult().intent,
                shadowOf(players).getResultCode(), shadowOf(players).getResultIntent());
    }

    @Test
    public void sellingADearPlayerRaisesCashAndABuyTheCashCannotPayIsRefused() {
        login();
        synchronized (server.game()) {
            // Key 9 now holds Kofi Mensah, and cash is 100.
            gang().team.put(9, 20L); // Kofi Mensah, cost 1500
            gang().cash = 100;
        }
        MyTeam team = openMyTeam();
        assertEquals("Kofi Mensah", cell(team, 1009));
        Players players = pickFor(team, 1010); // Omar Haddad, 200
        // Diego costs 450, and replacing Omar returns 200. That leaves 250 to find, more than the
        // 100 in cash, so the buy is refused.
        row(players, "Diego Ramos").findViewById(1001).performClick(); // 450 - 200 > 100
        assertEquals("Your budget is too low.", dialogMessage());
        assertTrue(!players.isFinishing());
        back(team, players);
        choose(team, pickFor(team, 1009), "Diego Ramos");
        team.findViewById(R.id.btnUpdateTeam).performClick();
        idleUntil(() -> "Updated successfully.".equals(dialogMessage()));
        // Selling Kofi adds 1500 and buying Diego takes 450, so the cash is 100 + 1500 - 450 =
        // 1150, shown as "$ 1,150".
        assertEquals(100 + 1500 - 450, gang().cash);
        assertTrue(!gang().team.containsValue(20L));
        assertEquals(Long.valueOf(19), gang().team.get(9));
        assertEquals("$ 1,150", text(team, R.id.txtAvailableBudget));
    }

    @Test
    public void playersRefusesAPlayerInTheSquadTooHighASalaryAndAnMvpWithoutTheRespectPoints() {
        login();
        synchronized (server.game()) {
            gang().cash = 2000;
            // The income is 165 against the starters' salaries of 131, leaving 34 for salary
            // increases.
            gang().income = 165; // 34 left over the starters' salaries
        }
        MyTeam team = openMyTeam();
        Players players = pickFor(team, 1009); // Nick Rowe, salary 15
        row(players, "Omar Haddad").findViewById(1001).performClick();
        assertEquals("This player is already in your squad.", dialogMessage());
        row(players, "Kofi Mensah").findViewById(1001).performClick(); // salary 60
        // Swapping Nick (salary 15) for Kofi (salary 60) adds 45, which is more than the 34 left,
        // so the pick is refused.
        assertEquals("The salaries are too high for your budget.", dialogMessage());
        assertTrue(!players.isFinishing());
        back(team, players);
        players = pickFor(team, 1001); // Tom Keel, salary 10
        players.findViewById(R.id.tabMVPS).performClick();
        // Ivan Brosk is not listed on the MVP tab.
        assertEquals(null, row(players, "Ivan Brosk"));
        row(players, "Gianni Muro").findViewById(1001).performClick(); // 25 RP, the player has 10
        // Without the 25 points the MVP needs, Players sends the player to InAppProducts, marked
        // with inAppFrom "MyTeam", and finishes.
        Intent store = shadowOf(players).getNextStartedActivity();
        assertEquals(InAppProducts.class.getName(), store.getComponent().getClassName());
        assertEquals("MyTeam", store.getStringExtra("inAppFrom"));
        assertTrue(players.isFinishing());
    }

    @Test
    public void anMvpCostsRespectPointsAndAPickReplacedBeforeSavingCancelsOut() {
        login();
        synchronized (server.game()) {
            gang().cash = 2000;
            gang().respectPoints = 60;
        }
        MyTeam team = openMyTeam();
        choose(team, pickFor(team, 1009), "Diego Ramos");
        // Kofi replaces the unsaved Diego pick in the same slot, so Diego's 450 appears nowhere in
        // the final cash.
        choose(team, pickFor(team, 1009), "Kofi Mensah");
        Players players = pickFor(team, 1001);
        players.findViewById(R.id.tabMVPS).performClick();
        choose(team, players, "Gianni Muro");
        assertEquals("$ 800", text(team, R.id.txtAvailableBudget));
        team.findViewById(R.id.btnUpdateTeam).performClick();
        idleUntil(() -> "Updated successfully.".equals(dialogMessage()));
        // The cash settles at 800, which is also the available budget shown. The MVP charges 25
        // points, taking 60 down to 35.
        assertEquals(2000 + 200 - 1500 + 100, gang().cash);
        assertEquals(35, gang().respectPoints);
        assertEquals(35, GameState.player.getRespectPoints());
        assertEquals(Long.valueOf(20), gang().team.get(9));
        assertEquals(Long.valueOf(3), gang().team.get(1));
        assertTrue(!gang().team.containsValue(19L));
    }

    @Test
    public void savingNeedsAChangeAndTheServersRefusalIsShownAndChangesNothing() {
        MyTeam team = openMyTeam();
        // With nothing changed, the client refuses to save without contacting the server.
        team.findViewById(R.id.btnUpdateTeam).performClick();
        assertEquals("There are no changes to save.", dialogMessage());
        choose(team, pickFor(team, 1009), "Diego Ramos");
        synchronized (server.game()) {
            gang().cash = 0; // spent elsewhere since MyTeam opened
        }
        team.findViewById(R.id.btnUpdateTeam).performClick();
        // The server refuses for lack of cash, so key 9 keeps its original id 16 and the cash
        // stays 0.
        idleUntil(() -> "Not enough cash".equals(dialogMessage()));
        assertEquals(0, gang().cash);
        assertEquals(Long.valueOf(16), gang().team.get(9));
        team.findViewById(R.id.txtCash).performClick();
        assertEquals("Discard your changes?", dialogMessage());
        // With unsaved changes, tapping the cash asks whether to discard them. Pressing the
        // negative button starts Bank and finishes MyTeam.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Bank.class.getName(), shadowOf(team).getNextStartedActivity().getComponent().getClassName());
        assertTrue(team.isFinishing());
    }

    @Test
    public void failedLoadsAreReported() {
        login();
        // The failure is set after login, so only the team load and the players load fail.
        server.game().failure = "down";
        MyTeam team = Robolectric.buildActivity(MyTeam.class).setup().get();
        idleUntil(() -> team.findViewById(R.id.txtTeamResult).getVisibility() == View.VISIBLE);
        assertEquals("The team could not be loaded.", text(team, R.id.txtTeamResult));
        // Players is built directly, with the playerType extra that MyTeam would normally pass.
        Intent pick = new Intent(team, Players.class).putExtra("playerType", PlayerPosition.FORWARD);
        Robolectric.buildActivity(Players.class, pick).setup();
        idleUntil(() -> "Players could not be loaded.".equals(dialogMessage()));
    }

    @Test
    public void anEmptySlotOpensPlayersForItsPositionAndAnIncompleteSquadIsNotSaved() {
        login();
        synchronized (server.game()) {
            // With an empty team map, MyTeam reports an empty squad and shows blank cells.
            gang().team.clear();
        }
        MyTeam team = openMyTeam();
        assertEquals("Your squad is empty.", dialogMessage());
        assertEquals("", cell(team, 1011));
        // A placeholder cell skips the details panel and starts Players directly for its position.
        team.findViewById(1009).performClick(); // a placeholder: no details panel, the picker at once
        Players players = next(team, Players.class).get();
        assertEquals("FORWARDS", text(players, R.id.lblPlayersCategory));
        idleUntil(() -> row(players, "Diego Ramos") != null);
        choose(team, players, "Diego Ramos");
        assertEquals("Diego Ramos", cell(team, 1009));
        assertEquals("$ 50", text(team, R.id.txtAvailableBudget));
        team.findViewById(R.id.btnUpdateTeam).performClick();
        // With only one slot filled, the client refuses to save, and the server's team stays
        // empty.
        assertEquals("Your squad is not complete.", dialogMessage());
        assertTrue(gang().team.isEmpty());
    }
}
