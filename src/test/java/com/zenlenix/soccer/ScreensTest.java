/*
 * Takes a brand-new player through the dashboard's tutorial hints and checks AddsDialog's
 * typed-word box. hint waits for the CustomAlertDialog screen, checks its title and message,
 * presses Start and waits for the step's screen. launch follows splash → StartGame → DashBoard
 * without draining started screens, so the first hint stays queued for hint to find. After each
 * step, the dashboard is paused and resumed, and the tests expect it then to start the next hint.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.AddsDialog;
import com.zenlenix.soccer.activities.CustomAlertDialog;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.Fight;
import com.zenlenix.soccer.activities.FightActions;
import com.zenlenix.soccer.activities.FightResult;
import com.zenlenix.soccer.activities.GodfatherNew;
import com.zenlenix.soccer.activities.Jobs;
import com.zenlenix.soccer.activities.Registration;
import com.zenlenix.soccer.activities.Weapons;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Player;

/** The screens no other test drives: the tutorial hint and the download box. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends GameTestSupport {

    /** Waits for the dashboard's tutorial hint, checks its texts and presses Start, which opens the step's screen. */
    private static <T extends Activity> T hint(DashBoard board, int title, int message, Class<T> screen) {
        // The hint is a separate activity, so it is found among started intents rather than among
        // dialogs.
        CustomAlertDialog hint = next(board, CustomAlertDialog.class).get();
        assertEquals(hint.getString(title), text(hint, R.id.lblStartJob));
        assertEquals(hint.getString(message), text(hint, R.id.txtStartJob));
        hint.findViewById(R.id.btnStartJob).performClick();
        return next(board, screen).get();
    }

    private static ActivityController<DashBoard> launch() {
        // No player is prepared here, so the server's new player is in the tutorial when the
        // dashboard loads.
        return next(next(splash(), StartGame.class).get(), DashBoard.class);
    }

    @Test
    public void tutorialHintsFollowThePlayersProgressThroughTheStoreToRegistration() {
        ActivityController<DashBoard> board = launch();
        Jobs jobs = hint(board.get(), R.string.txt_jobs_h, R.string.msg_jobs_info, Jobs.class);
        idleUntil(() -> jobs.findViewById(1001) != null);
        WeaponsPropertiesTest.click(jobs.findViewById(1001)); // the tutorial job
        // The job's completion is seen through GameState's job count, which worker threads update.
        idleUntil(() -> GameState.player.getJobCount() == 1);
        board.pause().resume(); // back from the job
        Weapons weapons = hint(board.get(), R.string.txt_weapons_h, R.string.msg_weapons_info, Weapons.class);
        idleUntil(() -> weapons.findViewById(1051) != null);
        WeaponsPropertiesTest.trade(weapons, weapons.getWindow().getDecorView().findViewWithTag("1"), 0, R.id.btnBuy);
        idleUntil(() -> text(weapons, 1051).equals("1"));
        board.pause().resume(); // back from the weapon
        server.game().login("rival-device"); // a second new player: the tutorial's fight is a draw, which counts too
        Fight fight = hint(board.get(), R.string.txt_fight_h, R.string.msg_fight_info, Fight.class);
        // 1030 is the id of the entry the test taps; the tap starts FightActions.
        idleUntil(() -> fight.findViewById(1030) != null);
        fight.findViewById(1030).performClick();
        FightActions actions = next(fight, FightActions.class).get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FightResult);
        assertEquals("Draw", text(ShadowDialog.getLatestDialog(), R.id.txtResult));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idleUntil(actions::isFinishing);
        // Robolectric does not deliver results between screens on its own. FightActions' result
        // code and intent are handed to Fight as the reply to the request Fight started.
        shadowOf(fight).receiveResult(shadowOf(fight).getNextStartedActivityForResult().intent,
                shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
        fight.findViewById(R.id.btnBack).performClick(); // Back leads on after the fight
        assertTrue(fight.isFinishing());
        board.pause().resume();
        Player p = server.game().players.values().iterator().next();
        GodfatherNew store = hint(board.get(), R.string.txt_godfather_h, R.string.msg_godfather_info, GodfatherNew.class);
        // the store step: the arrow points at the health refill twice (at full health too), then Registration
        idleUntil(() -> Globals.tutorialOfferCell != null);
        // The refill is bought twice. Each round taps the arrowed cell, presses the button with id
        // 1 in the dialog that opens, waits for a new alert that is not the progress dialog,
        // checks the success message and dismisses it.
        for (int i = 0; i < 2; i++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Globals.tutorialOfferCell.performClick();
            ShadowDialog.getLatestDialog().findViewById(1).performClick();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            assertEquals(store.getString(R.string.msg_avail_gf_offer_health_success),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, p.respectPoints);
        Dialog done = ShadowDialog.getLatestDialog();
        // The completion text is set after the dialog is shown, so the test waits for it before
        // pressing OK, which leads on to Registration.
        idleUntil(() -> text(done, R.id.txtDialogMessage).equals(store.getString(R.string.tutorial_completed)));
        done.findViewById(R.id.btnDialogOk).performClick();
        next(store, Registration.class);
        // the tutorial ended with its store step, on the client and on the server
        assertFalse(Globals.tutorialMode);
        // The server's flag is cleared by a request from a worker thread, hence the wait.
        idleUntil(() -> !p.tutorial);
    }

    @Test
    public void quittingTheTutorialLastsPastTheNextStart() {
        ActivityController<DashBoard> board = launch();
        CustomAlertDialog hint = next(board.get(), CustomAlertDialog.class).get();
        hint.findViewById(R.id.btnskipfortutorial).performClick(); // asks first; No keeps the hint
        assertEquals(hint.getString(R.string.msg_exit_tutorial), text(ShadowDialog.getLatestDialog(), R.id.txtExitMessage));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExitNo).performClick();
        assertFalse(hint.isFinishing());
        hint.findViewById(R.id.btnStartJob).performClick();
        Jobs jobs = next(board.get(), Jobs.class).get();
        // Back on Jobs asks whether to quit the tutorial; Yes closes Jobs and has the server clear
        // the player's tutorial flag.
        jobs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExitYes).performClick();
        assertTrue(jobs.isFinishing());
        Player p = server.game().players.values().iterator().next();
        idleUntil(() -> !p.tutorial);
        // A fresh start loads the player with the tutorial already off, so tutorial mode stays
        // off.
        startToDashboard();
        assertFalse(Globals.tutorialMode);
    }

    @Test
    public void addsDialogShowsAWordToType() {
        startToDashboard();
        AddsDialog adds = Robolectric.buildActivity(AddsDialog.class).setup().get();
        assertFalse(adds.isFinishing());
        // the buttons' labels are swapped at random: "Ok" asks for the word, "Cancel" closes
        int ok = text(adds, R.id.btnOk).equals("Ok") ? R.id.btnOk : R.id.btnCancel;
        adds.findViewById(ok).performClick();
        idleUntil(() -> adds.findViewById(R.id.RandomWordLayout).getVisibility() == View.VISIBLE);
        // The word shown for typing has four characters.
        assertEquals(4, text(adds, R.id.txtWord).length());
        // The other button closes the box without going on.
        adds.findViewById(ok == R.id.btnOk ? R.id.btnCancel : R.id.btnOk).performClick();
        assertTrue(adds.isFinishing());
        // typed back, the word opens the ad's link, which the server's config gives
        AddsDialog again = Robolectric.buildActivity(AddsDialog.class).setup().get();
        again.findViewById(text(again, R.id.btnOk).equals("Ok") ? R.id.btnOk : R.id.btnCancel).performClick();
        idleUntil(() -> again.findViewById(R.id.RandomWordLayout).getVisibility() == View.VISIBLE);
        ((EditText) again.findViewById(R.id.editRandomWord)).setText(text(again, R.id.txtWord));
        again.findViewById(R.id.btnOkDownload).performClick();
        // The accepted word starts an ACTION_VIEW intent whose data is one of the ad URLs in the
        // server's config.
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), server.game().adUrls.containsValue(view.getDataString()));
    }
}
