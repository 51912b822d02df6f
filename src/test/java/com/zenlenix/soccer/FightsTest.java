package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.geniteam.roleplayinggame.model.HitlistEntry;
import com.geniteam.roleplayinggame.model.Opponent;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.ConfirmDialog;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.Fight;
import com.zenlenix.soccer.activities.FightActions;
import com.zenlenix.soccer.activities.FightResult;
import com.zenlenix.soccer.adapters.RefillDialog;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Game;
import standin.Player;

@RunWith(RobolectricTestRunner.class)
public class FightsTest extends GameTestSupport {
    private Game game;
    private Player me;
    private DashBoard board;

    @Before
    public void login() {
        Globals.fightActionsOpen = false;
        RefillDialog.showing = false;
        ConfirmDialog.confirmShown = false;
        GameState.pendingNotice = null;
        GameState.syncData = null;
        game = server.game();
        RuntimeEnvironment.getApplication().getSharedPreferences("soccer_userdata", 0).edit()
                .putString("deviceId", "fighter").commit();
        me = game.login("fighter");
        me.tutorial = false;
        System.err.println("B0 " + System.currentTimeMillis());
        board = startToDashboard();
        System.err.println("B1 " + System.currentTimeMillis());
    }

    @org.junit.After
    public void done() {
        System.err.println("A " + System.currentTimeMillis());
    }

    /** Idles the main looper, moving its clock on (animations, delayed posts) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long t0 = System.currentTimeMillis();
        try { waitFor0(condition); } finally { System.err.println("WAIT " + (System.currentTimeMillis() - t0)); }
    }
    private static void waitFor0(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Fight openFight() {
        board.findViewById(R.id.btnFight).performClick();
        Fight fight = next(board, Fight.class).get();
        waitFor(() -> ((android.view.ViewGroup) fight.findViewById(R.id.Fight_List)).getChildCount() > 0);
        return fight;
    }

    /** Clicks the row button (id) of the opponent with that name and opens the FightActions it starts. */
    private static FightActions act(Activity screen, int buttonId, String name) {
        View button = findTagged(screen.getWindow().getDecorView(), buttonId, name);
        button.performClick();
        return next(screen, FightActions.class).get();
    }

    private static View findTagged(View v, int id, String name) {
        Object tag = v.getId() == id ? v.getTag() : null;
        if (tag instanceof Opponent && ((Opponent) tag).getName().equals(name)
                || tag instanceof HitlistEntry && ((HitlistEntry) tag).getFighterName().equals(name)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findTagged(g.getChildAt(i), id, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog latest(Class<?> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fightARivalFromTheFightScreen() {
        Player rival = game.addPlayer("Rival", 1, 2, 2);
        synchronized (game) {
            rival.cash = 1000;
        }
        System.err.println("T0 " + System.currentTimeMillis());
        Fight fight = openFight();
        System.err.println("T1 " + System.currentTimeMillis());
        FightActions actions = act(fight, 1030, "Rival");
        System.err.println("T2 " + System.currentTimeMillis());
        Dialog result = latest(FightResult.class);
        assertEquals("Won", text(result, R.id.txtResult));
        assertEquals("100", text(result, R.id.txtCash));
        assertEquals("+5", text(result, R.id.txtExperience));
        synchronized (game) {
            assertEquals(2, me.stamina);
            assertEquals(600, me.cash);
            assertEquals(900, rival.cash);
            assertEquals(5, me.experience);
            assertEquals(1, me.fightsWon);
            assertEquals(1, rival.fightsLost);
        }
        result.findViewById(R.id.btnOk).performClick();
        assertTrue(actions.isFinishing());
        shadowOf(fight).receiveResult(shadowOf(fight).getNextStartedActivityForResult().intent,
                shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
        waitFor(() -> text(fight, R.id.txtCurrentStamina).equals("2"));
        assertEquals(600, GameState.player.getCash(), 0);
        System.err.println("T3 " + System.currentTimeMillis());
    }
}
