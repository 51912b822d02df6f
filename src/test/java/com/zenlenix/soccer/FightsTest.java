/*
 * Robolectric tests of the app's fight features, run against an in-process game whose player
 * records the test reads and changes directly. Each test logs in as "fighter", reaches the
 * dashboard, then drives screens by clicking views and checks both the on-screen text and the
 * game's records. FightActions is started either from the Fight or Hitlist screen or directly with
 * extras, as other screens do; its result is handed back to Fight by hand. waitFor pumps the main
 * looper until asynchronous work has landed, and every read or write of game state is done under
 * the game's monitor.
 */
package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.geniteam.roleplayinggame.model.HitlistEntry;
import com.geniteam.roleplayinggame.model.Opponent;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.ConfirmDialog;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.Doctor;
import com.zenlenix.soccer.activities.Hitlist;
import com.zenlenix.soccer.activities.Fight;
import com.zenlenix.soccer.activities.FightActions;
import com.zenlenix.soccer.activities.FightResult;
import com.zenlenix.soccer.activities.GangInfoDialog;
import com.zenlenix.soccer.activities.GodfatherNew;
import com.zenlenix.soccer.adapters.RefillDialog;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import standin.Game;
import standin.Player;

@RunWith(RobolectricTestRunner.class)
public class FightsTest extends GameTestSupport {
    /**
     * The game model the test server answers from; the test changes its players before a request
     * and checks them afterwards.
     */
    private Game game;
    /**
     * The logged-in player's record on the game side, distinct from GameState.player, which is the
     * app's own copy.
     */
    private Player me;
    private DashBoard board;

    /**
     * Runs before each test, so every test starts on a freshly reached dashboard with the same
     * player setup.
     */
    @Before
    public void login() {
        // These static flags survive between tests in one JVM, so they are cleared here to keep
        // one test's dialogs or pending notices from leaking into the next.
        Globals.fightActionsOpen = false;
        RefillDialog.showing = false;
        ConfirmDialog.confirmShown = false;
        GameState.pendingNotice = null;
        GameState.syncData = null;
        game = server.game();
        // The stored device id is written before the app starts, with the same id the game logs in
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("soccer_userdata", 0).edit()
                .putString("deviceId", "fighter").commit();
        me = game.login("fighter");
        me.tutorial = false;
        // A kill count above zero keeps the hit list from showing its help; the hit-list test sets
        // it back to zero to show that case.
        me.killCount = 1;
        game.staminaInterval = game.healthInterval = 3600; // no regeneration while the looper's clock runs on
        board = startToDashboard();
        // the dashboard's own reload of the player has landed (it would replace what a fight sets)
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Idles the main looper, moving its clock on (animations, delayed posts) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The timeout is wall-clock time, not looper time, because the looper clock is moved on
        // artificially below.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each turn advances the looper clock by 200 ms, so delayed posts and animations fire
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                // The short real sleep gives work on other threads time to post its result back to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens Fight from the dashboard and returns only once its opponent list has at least one row,
     * so callers can search the rows at once.
     */
    private Fight openFight() {
        board.findViewById(R.id.btnFight).performClick();
        Fight fight = next(board, Fight.class).get();
        waitFor(() -> ((ViewGroup) fight.findViewById(R.id.Fight_List)).getChildCount() > 0);
        return fight;
    }

    /** Clicks the row button (id) of the entry with that name; the FightActions it starts is opened. */
    private static FightActions act(Activity screen, int buttonId, String name) {
        findTagged(screen.getWindow().getDecorView(), buttonId, name).performClick();
        // The row button starts FightActions, so the next started activity of the screen is built
        // and returned.
        return next(screen, FightActions.class).get();
    }

    /**
     * Depth-first search returning the first match in child order, or null if no view matches.
     */
    private static View findTagged(View v, int id, String name) {
        // The tag is only considered on views whose id is the row button id, so other tagged views
        // in the row are skipped.
        Object tag = v.getId() == id ? v.getTag() : null;
        if (tag instanceof Opponent && ((Opponent) tag).getName().equals(name)
                || tag instanceof HitlistEntry && ((HitlistEntry) tag).getFighterName().equals(name)) return v;
        // The loop condition also covers leaves: for a plain View it never runs, and the method
        // falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findTagged(((ViewGroup) v).getChildAt(i), id, name);
            if (found != null) return found;
        }
        return null;
    }

    /** FightActions as another screen (News, MyGang) starts it. */
    private static FightActions actOn(Player target, byte action) {
        // Cleared before each start, so a FightActions left over from an earlier action in the
        // same test does not count as open.
        Globals.fightActionsOpen = false;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FightActions.class)
                .putExtra("targetName", target.name).putExtra("targetId", target.gangId)
                .putExtra("action", action).putExtra("bountyAmount", 100.0 * target.level).putExtra("page", "news");
        return Robolectric.buildActivity(FightActions.class, i).setup().get();
    }

    /** Hands FightActions' result back to Fight, as the host does when it finishes. */
    private static void back(Fight fight, FightActions actions) {
        // The result is only complete once FightActions is finishing, so it is read after that.
        waitFor(actions::isFinishing);
        // The request code comes from the intent Fight started for result; this consumes that
        // pending entry, so each call needs its own started activity.
        shadowOf(fight).receiveResult(shadowOf(fight).getNextStartedActivityForResult().intent,
                shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        // Both conditions are needed: an earlier dialog of the same type may still be the latest
        // but already dismissed.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The message of the alert the screen shows now; its button is pressed. */
    private static String alert(int button) {
        // ProgressDialog extends AlertDialog, so it is excluded here or a loading spinner would be
        // taken for the message alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click because pressing the button dismisses the dialog.
        String message = shadowOf(d).getMessage().toString();
        d.getButton(button).performClick();
        // Idling runs what the click posted, so the next alert or state change is in place when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static boolean shown(Dialog d, int id) {
        // True only for VISIBLE; both INVISIBLE and GONE count as not shown.
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fightARivalFromTheFightScreen() throws Exception {
        // The rival starts with 1000 in cash so the cash won is a tenth of it: 100.
        Player rival = game.addPlayer("Rival", 1, 2, 2);
        synchronized (game) {
            rival.cash = 1000;
        }
        // another player puts a bounty on the player: the next fight's result brings the notice
        Player payer = game.addPlayer("Payer", 1, 1, 1);
        ServerApi.request("addToHitlist.aspx", Map.of("gangId", "" + payer.gangId, "targetId", "" + me.gangId));
        Fight fight = openFight();
        // Fighting takes one stamina and gives five experience; the game records a rival entry and
        // news for both sides.
        FightActions actions = act(fight, 1030, "Rival");
        FightResult result = latest(FightResult.class);
        assertEquals("Won", text(result, R.id.txtResult));
        assertEquals("100", text(result, R.id.txtCash));
        assertEquals("+5", text(result, R.id.txtExperience));
        assertEquals("Power-ups are switched off.", text(result, R.id.pu_reason));
        synchronized (game) {
            // Worked numbers: stamina 3 becomes 2, cash 500 plus the 100 taken from the rival
            // gives 600, and the rival's 1000 drops to 900.
            assertEquals(2, me.stamina);
            assertEquals(600, me.cash);
            assertEquals(900, rival.cash);
            assertEquals(5, me.experience);
            assertEquals(1, me.fightsWon);
            assertEquals(1, rival.fightsLost);
            assertEquals(1, (int) rival.rivals.get(me.gangId));
            assertEquals(me.name + " fought you", rival.news.get(0).title);
            assertEquals(6, me.news.get(0).type);
        }
        result.findViewById(R.id.btnOk).performClick();
        // The bounty notice only appears after the result dialog is closed, so the OK click must
        // come first.
        ConfirmDialog notice = latest(ConfirmDialog.class);
        assertEquals("Payer put a bounty of $100 on you.", text(notice, R.id.txtDialogMessage));
        notice.findViewById(R.id.btnDialogOk).performClick();
        // Fight's stamina label only updates once the FightActions result is passed back.
        back(fight, actions);
        waitFor(() -> text(fight, R.id.txtCurrentStamina).equals("2"));
        // The app's copy of the player agrees with the game record after the fight.
        assertEquals(600, GameState.player.getCash(), 0);
    }

    @Test
    public void aLostFightHandsATenthOfTheCashToTheWinner() {
        // A higher-level opponent with more defence, so the player loses.
        Player rival = game.addPlayer("Tank", 4, 1, 30);
        Fight fight = openFight();
        act(fight, 1030, "Tank");
        FightResult result = latest(FightResult.class);
        assertEquals("Lost", text(result, R.id.txtResult));
        assertEquals("Cash lost", text(result, R.id.lblCashReceived));
        assertEquals("50", text(result, R.id.txtCash));
        // Losing costs 35 health and a tenth of the player's 500, i.e. 50, which the winner gains:
        // 450 and 550.
        assertEquals("-35", text(result, R.id.txtMyHealth));
        synchronized (game) {
            assertEquals(450, me.cash);
            assertEquals(550, rival.cash);
            assertEquals(65, me.health);
            assertEquals(95, rival.health);
            // A loss brings no experience; only the winner's fight count goes up.
            assertEquals(0, me.experience);
            assertEquals(1, rival.fightsWon);
        }
        assertEquals(65, GameState.player.getHealth());
    }

    @Test
    public void tooLittleStaminaOffersTheRefillAndTooLittleHealthTheDoctor() {
        game.addPlayer("Rival", 1, 2, 2);
        Fight fight = openFight();
        // Stamina is cut in the app's copy only; the game record keeps 3, as asserted at the end.
        GameState.player.setStamina(0);
        FightActions actions = act(fight, 1030, "Rival");
        RefillDialog refill = latest(RefillDialog.class);
        assertTrue(shown(refill, R.id.RLRefillPack));
        assertFalse(shown(refill, R.id.RLHospital));
        // Dismissing the refill dialog still finishes FightActions, so its result must be passed
        // back before the next action.
        refill.findViewById(R.id.btn_dismiss).performClick();
        back(fight, actions);
        GameState.player.setStamina(3);
        // With stamina restored but health at 19, the dialog offers the hospital instead.
        GameState.player.setHealth(19);
        actions = act(fight, 1030, "Rival");
        refill = latest(RefillDialog.class);
        assertTrue(shown(refill, R.id.RLHospital));
        refill.findViewById(R.id.btnRefillHospital).performClick();
        // The hospital button leads to the Doctor screen rather than starting a fight.
        assertEquals(Doctor.class.getName(), shadowOf(actions).getNextStartedActivity().getComponent().getClassName());
        synchronized (game) {
            assertEquals(3, me.stamina);
            // Neither attempt reached the game: stamina is unchanged and no fight was recorded.
            assertEquals(0, me.fightsWon + me.fightsLost);
        }
    }

    @Test
    public void rivalsTabListsWhoHitThePlayerAndAHitUsesOneUp() {
        Player rival = game.addPlayer("Bully", 2, 1, 1);
        synchronized (game) {
            // Gives the player two recorded hits from Bully, so Bully appears on the Rivals tab
            // with a count of 2.
            me.rivals.put(rival.gangId, 2);
        }
        Fight fight = openFight();
        fight.findViewById(R.id.tabRivals).performClick();
        ViewGroup list = fight.findViewById(R.id.Rival_List);
        waitFor(() -> list.getChildCount() > 0);
        // After one hit back the count falls from 2 to 1, both on screen and in the game's rival
        // map.
        assertEquals("2", text(fight, R.id.txtHitCountValue));
        FightActions actions = act(fight, 1040, "Bully");
        latest(FightResult.class).findViewById(R.id.btnOk).performClick();
        back(fight, actions);
        assertEquals("1", text(fight, R.id.txtHitCountValue));
        synchronized (game) {
            assertEquals(1, (int) me.rivals.get(rival.gangId));
        }
    }

    @Test
    public void hitlistPunchFightBackAndSuicideOnOneTarget() {
        Player rival = game.addPlayer("Target", 2, 1, 1);
        synchronized (game) {
            me.suiciders = 1;
            me.rivals.put(rival.gangId, 2); // the punch answers one hit, fight back the other
        }
        // Actions 1, 2, 4 and 5 are started as another screen would start them, each with its own
        // confirmation or result.
        actOn(rival, (byte) 1);
        // The first alert asks for confirmation; the negative button is the one that confirms
        // here, and the second alert reports the outcome.
        assertEquals("Add Target to the hit list with a bounty of $200?", alert(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Target was added to the hit list.", alert(AlertDialog.BUTTON_POSITIVE));
        actOn(rival, (byte) 2);
        assertEquals("You punched Target.", alert(AlertDialog.BUTTON_POSITIVE));
        synchronized (game) {
            // Worked numbers: the $200 bounty takes cash from 500 to 300, the punch costs one
            // stamina (3 to 2) and five of the target's health.
            assertEquals(300, me.cash);
            assertEquals(200, game.hitlist.get(0).amount);
            assertEquals(2, me.stamina);
            assertEquals(95, rival.health);
        }
        actOn(rival, (byte) 4);
        assertEquals("Won", text(latest(FightResult.class), R.id.txtResult));
        // A suicide attack shows its outcome by starting another screen with the message as an
        // extra.
        FightActions suicide = actOn(rival, (byte) 5);
        Intent shown = shadowOf(suicide).getNextStartedActivity();
        assertEquals(me.name + " made a suicide attack on Target and knocked them out.", shown.getStringExtra("message"));
        synchronized (game) {
            assertEquals(0, rival.health);
            assertEquals(0, me.suiciders);
            assertEquals(2, me.killCount);
            // Both the punch and the fight back used up one of the two recorded hits, so the rival
            // count ends at 0.
            assertEquals(0, (int) me.rivals.get(rival.gangId));
            // each action left the target a news item of its kind: bounty, punch, fight back, suicide
            assertEquals(List.of(6, 15, 3, 8), rival.news.stream().map(n -> n.type).collect(Collectors.toList()));
        }
    }

    @Test
    public void serverRefusalsAreShown() {
        Player rival = game.addPlayer("Target", 6, 1, 1);
        // Level 6 makes the bounty $600, more than the player's 500 in cash.
        actOn(rival, (byte) 1);
        alert(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("You need $600 in cash for this bounty.", alert(AlertDialog.BUTTON_POSITIVE));
        actOn(rival, (byte) 4);
        // No rival entry exists for Target, so fight back is refused; no suicide bombers are set,
        // so the suicide attack is refused too.
        assertEquals("Target has not attacked you.", alert(AlertDialog.BUTTON_POSITIVE));
        actOn(rival, (byte) 5);
        assertEquals("You have no suicide bombers left.", alert(AlertDialog.BUTTON_POSITIVE));
        synchronized (game) {
            // Every refusal left the game unchanged: cash, stamina, the target's health and the
            // hit list.
            assertEquals(500, me.cash);
            assertEquals(3, me.stamina);
            assertEquals(100, rival.health);
            assertTrue(game.hitlist.isEmpty());
        }
    }

    @Test
    public void hitlistAttackThatKnocksTheTargetOutCollectsTheBounty() {
        Player rival = game.addPlayer("Wanted", 3, 1, 1);
        Player payer = game.addPlayer("Payer", 3, 1, 1);
        synchronized (game) {
            // The target's health is set to 8 so one hit-list attack knocks it out.
            me.hitlistFights = 1;
            me.killCount = 0;
            rival.health = 8;
            // A $300 bounty on the target, paid by Payer and timed by the game's own clock.
            game.hitlist.add(new Game.Bounty(rival.gangId, payer.gangId, 300, game.now()));
        }
        // Only the app's copy is changed, because that is what decides whether the hit list shows
        // its help.
        GameState.player.setKillCount(0); // no kills yet: the hit list shows its help until the first attack
        board.findViewById(R.id.btnHitlist).performClick();
        Hitlist hitlist = next(board, Hitlist.class).get();
        waitFor(() -> ((ViewGroup) hitlist.findViewById(R.id.Hitlist_List)).getChildCount() > 0);
        assertEquals("Payer", text(hitlist, R.id.txtPayerName));
        assertEquals("$ 300", text(hitlist, R.id.txtBountyAmount));
        findTagged(hitlist.getWindow().getDecorView(), 1010, "Wanted").performClick();
        FightResult result = latest(FightResult.class);
        assertEquals("You won the bounty!", text(result, R.id.txtbounty));
        // Worked numbers: the 300 bounty plus the 50 the fight takes from the target's 500 gives
        // 350, so cash goes from 500 to 850.
        assertEquals("350", text(result, R.id.txtCash));
        synchronized (game) {
            assertEquals(850, me.cash);
            assertEquals(0, rival.health);
            assertEquals(2, me.hitlistFights);
            assertEquals(1, me.bountyKills); // what the profile shows at the next login
            assertTrue(game.hitlist.isEmpty());
        }
        result.findViewById(R.id.btnOk).performClick();
        // Once the bounty is collected the hit list reloads empty.
        waitFor(() -> text(hitlist, R.id.txt_HitlistResult).equals("The hit list is empty."));
        hitlist.findViewById(R.id.ExperienceBox).performClick(); // the profile counts the bounty kill
        GangInfoDialog profile = next(hitlist, GangInfoDialog.class).get();
        // The profile shows the bounty kill both as a kill and as a bounty kill.
        assertEquals("1", text(profile, R.id.txtKillCount));
        assertEquals("1", text(profile, R.id.txtBountyKills));
    }

    /** The store row of the offer of that kind, or null. */
    private static View offerRow(View v, long kind) {
        // Matches on the Stage tag's id alone, searching depth-first like findTagged.
        if (v.getTag() instanceof Stage && ((Stage) v.getTag()).getId() == kind) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = offerRow(((ViewGroup) v).getChildAt(i), kind);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void powerUpsBoughtFromTheFightResultAreUsedByTheNextFight() {
        game.addPlayer("Strong", 1, 1, 10);
        game.addPlayer("Stronger", 1, 1, 10);
        Fight fight = openFight();
        // Opens the power-up panel, turns power-ups on with the first item and saves; the game
        // records the change on its own thread.
        fight.findViewById(R.id.btn_pu_showhide).performClick();
        ((CheckBox) fight.findViewById(R.id.pu_checkbox)).setChecked(true);
        ((Spinner) fight.findViewById(R.id.pu_spinner_items)).setSelection(0);
        fight.findViewById(R.id.btn_save).performClick();
        // Saving reaches the game asynchronously, so the flag is polled under the game's lock.
        waitFor(() -> {
            synchronized (game) {
                return me.powerUpEnabled;
            }
        });
        assertEquals("Golden Boots", me.selectedPowerUp);
        FightActions actions = act(fight, 1030, "Strong");
        FightResult result = latest(FightResult.class);
        // Golden Boots are selected but none are held, so the first fight goes without and says
        // why.
        assertEquals("You have no Golden Boots left.", text(result, R.id.pu_reason));
        // Get More opens the store's power-ups: four Golden Boots for 10 RP
        result.findViewById(R.id.btnGetMore).performClick();
        GodfatherNew store = next(actions, GodfatherNew.class).get();
        waitFor(() -> offerRow(store.findViewById(R.id.OffersList), 175) != null);
        offerRow(store.findViewById(R.id.OffersList), 175).performClick();
        // Confirms the purchase in the dialog the row opens, by clicking the view with id 1 in it.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        assertEquals(store.getString(R.string.msg_avail_gf_offer_powerboostattackfour_success), alert(AlertDialog.BUTTON_POSITIVE));
        synchronized (game) {
            // Four Golden Boots are held and 10 respect points remain.
            assertEquals(4, (int) me.powerUps.get("Golden Boots"));
            assertEquals(10, me.respectPoints);
        }
        // The store is finished before the result is closed, so FightActions comes back to the
        // front.
        store.finish();
        result.findViewById(R.id.btnOk).performClick();
        // FightActions started the store for result after Fight started it, so this entry is
        // removed before back reads Fight's.
        shadowOf(actions).getNextStartedActivityForResult(); // the store's, started after the fight's
        back(fight, actions);
        actions = act(fight, 1030, "Stronger");
        result = latest(FightResult.class);
        assertEquals("Won", text(result, R.id.txtResult));
        assertEquals("Golden Boots", text(result, R.id.tv_weaponName));
        // The second fight uses one of the four, leaving 3.
        assertEquals("3", text(result, R.id.txt_remaingcount));
        assertTrue(shown(result, R.id.tv_boost));
        // four more from Get More: back on the result, the count is what the player holds
        result.findViewById(R.id.btnGetMore).performClick();
        GodfatherNew more = next(actions, GodfatherNew.class).get();
        waitFor(() -> offerRow(more.findViewById(R.id.OffersList), 175) != null);
        offerRow(more.findViewById(R.id.OffersList), 175).performClick();
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        alert(AlertDialog.BUTTON_POSITIVE);
        more.finish();
        // Buying four more brings the count to 3 + 4 = 7; the result only refreshes the count when
        // its window regains focus.
        result.onWindowFocusChanged(true); // the result's window has the focus again
        assertEquals("7", text(result, R.id.txt_remaingcount));
        synchronized (game) {
            assertEquals(7, (int) me.powerUps.get("Golden Boots"));
        }
    }
}
