/*
 * Drives the Jobs screen end to end against the test server. Each test edits the server's player
 * for device "jobs-test" under the game's lock, logs in through the launcher to the dashboard,
 * opens Jobs and waits until its list has one row per job on the server's board. Taps go through
 * tap so the screen's click guard lets them pass. Client figures are read from the views and
 * GameState; server figures are read from the Player object, usually after opening the bank has
 * synced them. Every screen opened through open is paused after the test, so its refresh thread
 * ends before the server is stopped.
 */
package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.activities.Bank;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.ItemDialog;
import com.zenlenix.soccer.activities.Jobs;
import com.zenlenix.soccer.activities.UpgradeSP;
import com.zenlenix.soccer.activities.Weapons;
import com.zenlenix.soccer.adapters.RefillDialog;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.StatKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.JobBoard;
import standin.Player;

/** The Jobs screen against the stand-in's job board (JobBoard: job 1 free, job 2 needs 2 cones, item 22, at $40). */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends GameTestSupport {
    /**
     * The server's own record for this device. Assertions read it directly, and writes to it are
     * made while holding server.game()'s lock.
     */
    private Player player;
    /**
     * Controllers of the screens started through open; pauseScreens pauses each of them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Sets up the server's player of this device as the test needs, logs in and opens Jobs from the dashboard. */
    private Jobs openJobs(Consumer<Player> setup) {
        return openJobs(login(setup));
    }

    private DashBoard login(Consumer<Player> setup) {
        // The device id stored here matches the one passed to the server's login just below, so
        // the launcher loads this very player.
        RuntimeEnvironment.getApplication().getSharedPreferences("soccer_userdata", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "jobs-test").commit();
        player = server.game().login("jobs-test");
        // The player is changed under the game's monitor because the server may be serving the
        // client at the same time. With tutorial off, these tests run outside the tutorial flow
        // that ScreensTest covers.
        synchronized (server.game()) {
            player.tutorial = false;
            setup.accept(player);
        }
        // These statics outlive a test. Resetting them keeps a cached job list, an ad counter or a
        // refill dialog flag from an earlier test out of this one.
        GameState.jobs = null;
        Globals.jobsSinceAd = 0;
        RefillDialog.showing = false;
        return startToDashboard();
    }

    private Jobs openJobs(DashBoard board) {
        board.findViewById(R.id.btnJobs).performClick();
        Jobs jobs = open(board, Jobs.class);
        board.onPause(); // its clock thread stops; Jobs is in front
        LinearLayout list = (LinearLayout) jobs.findViewById(R.id.Jobs_List);
        // The expected count comes from the server's board at this moment, so jobs added in a
        // setup must appear as rows too.
        idleUntil(() -> list.getChildCount() == server.game().jobBoard.jobs.size());
        return jobs;
    }

    /** The screen the given one started; paused after the test so that its refresh thread ends. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Recording the controller is what lets pauseScreens pause this screen later.
        ActivityController<T> c = next(from, type);
        opened.add(c);
        return c.get();
    }

    @After
    public void pauseScreens() {
        // JUnit runs this subclass @After before the base class's stopServer, so these screens are
        // paused before worker threads are interrupted and the server stops.
        for (ActivityController<?> c : opened) {
            c.pause();
        }
    }

    /** Clicks as a person would: Jobs drops clicks that come within 600 ms of the last one. */
    private static void tap(Activity a, int id) {
        try {
            // 650 ms is more than the 600 ms guard. Even the first tap after opening waits,
            // because the opening click counts as the last click.
            Thread.sleep(650);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        a.findViewById(id).performClick();
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the cash box: Jobs syncs and opens the bank. */
    private void syncByOpeningBank(Jobs jobs) {
        // The tests read the server's player right after this returns and count on the sync having
        // reached it by the time Bank is started.
        tap(jobs, R.id.txtCash);
        open(jobs, Bank.class);
    }

    @Test
    public void doingAJobSpendsEnergyPaysAndIsSynced() throws Exception {
        Jobs jobs = openJobs(p -> { });
        ResponseParser.parseLogin(ServerApi.login()); // reloaded as a loading dashboard does: energy full, its countdown 0
        GameUtils.updateTimers(); // the clock starts
        jobs.findViewById(1001).performClick(); // the job right after
        // Job 1 from a fresh player: $500 + $50 = $550, energy 10 − 1 = 9, experience 0 + 2 out of
        // a cap of 20.
        idleUntil(() -> text(jobs, R.id.txtCash).equals("$550"));
        assertEquals("9", text(jobs, R.id.txtCurrentEnergy));
        assertEquals("(2/20)", text(jobs, R.id.txtExpPoints));
        long until = System.currentTimeMillis() + 2500; // the point comes back after the 300 s interval, not at once
        idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals(9, GameState.player.getEnergy());
        // After the sync, the server's player holds the same cash, energy and experience, and job
        // 1 is recorded once.
        syncByOpeningBank(jobs);
        assertEquals(550, player.cash);
        assertEquals(9, player.energy);
        assertEquals(2, player.experience);
        assertEquals(1, player.jobCount);
        assertEquals(Map.of(1, 1), player.jobsDone);
        // A fresh launch reloads everything from the server, so the dashboard shows the synced
        // values rather than the ones Jobs kept.
        DashBoard board = startToDashboard();
        // Pausing stops its clock thread, as in openJobs.
        board.onPause();
        assertEquals("$550", text(board, R.id.txtCash));
        assertEquals("9", text(board, R.id.txtCurrentEnergy));
    }

    @Test
    public void jobsThePlayerCannotDoSayWhyAndChangeNothing() {
        Jobs jobs = openJobs(p -> p.ownedItems.put(21L, 1)); // boots: job 3 needs only level 2
        tap(jobs, 1003);
        // Job 3 is checked first: the level it requires is reported in an alert.
        assertEquals(jobs.getString(R.string.msg_required_level, 2), alertMessage());
        tap(jobs, 1002); // two cones needed, none held
        assertEquals(jobs.getString(R.string.msg_insufficient_weapon), ShadowToast.getTextOfLatestToast());
        tap(jobs, 1004); // a gang of 5 needed
        // The stats refusal comes in a custom dialog whose text sits in textMessage, not in an
        // AlertDialog message.
        assertEquals(jobs.getString(R.string.msg_insufficient_stats, StatKeys.fansKey), text(ShadowDialog.getLatestDialog(), R.id.textMessage));
        // All three refusals leave cash $500, energy 10, a job count of 0 and nothing queued for
        // sync.
        assertEquals("$500", text(jobs, R.id.txtCash));
        assertEquals("10", text(jobs, R.id.txtCurrentEnergy));
        assertEquals(0, GameState.player.getJobCount());
        assertFalse(GameState.syncData.hasChanges());
    }

    @Test
    public void tooLittleEnergyOffersTheRefillPackWhichIsSynced() {
        Jobs jobs = openJobs(p -> {
            p.energy = 0;
            p.ownedItems.put(15L, 1); // one energy pack
        });
        tap(jobs, 1001);
        // With energy 0, the tap opens the refill dialog instead of doing the job. Its pack button
        // counts the one pack held.
        Dialog refill = ShadowDialog.getLatestDialog();
        assertTrue(refill instanceof RefillDialog);
        assertEquals("REFILL BY PACK(1)", text(refill, R.id.btnRefillPack));
        assertEquals("0", text(jobs, R.id.txtCurrentEnergy));
        // Using the pack is sent to the server: energy goes back to 10, the pack count falls to 0
        // and cash stays $500.
        refill.findViewById(R.id.btnRefillPack).performClick();
        idleUntil(() -> player.energy == 10);
        assertEquals(0, (int) player.ownedItems.get(15L));
        assertEquals(500, player.cash);
        // With energy refilled, job 1 now goes through and pays $50.
        tap(jobs, 1001);
        idleUntil(() -> text(jobs, R.id.txtCash).equals("$550"));
    }

    @Test
    public void buyingTheItemsAJobNeedsFromItsRow() {
        Jobs jobs = openJobs(p -> { });
        // 100000 + 22 + 2 + 120 = 100144 is the id of the buy button in job 2's row.
        tap(jobs, 100000 + 22 + 2 + 120); // job 2's cones: 100000 + item id + job id + cash reward
        ItemDialog dialog = (ItemDialog) ShadowDialog.getLatestDialog();
        assertEquals("2", text(dialog, R.id.txtcount));
        dialog.findViewById(R.id.btnBuyFromJob).performClick();
        // Two cones at $40 each: $500 − $80 = $420. The client now holds 2 of item 22.
        idleUntil(() -> text(jobs, R.id.txtCash).equals("$420"));
        assertEquals(2, GameState.items.get("22").getCount());
        tap(jobs, 1002); // the cones are held now: the job is done
        // Job 2 pays $120: $420 + $120 = $540.
        idleUntil(() -> text(jobs, R.id.txtCash).equals("$540"));
        syncByOpeningBank(jobs);
        assertEquals(540, player.cash);
        assertEquals(2, (int) player.ownedItems.get(22L));
        assertEquals(0, player.upkeep); // cones, not the store's pistols
        assertEquals(Map.of(2, 1), player.jobsDone);
    }

    @Test
    public void aJobUsesUpTheItemsOfTypes10And11() {
        // The player holds 6 bottles (type 10) and 3 gels (type 11). Job 6 pays $40 for 2 bottles;
        // job 5 pays $60 for 2 bottles and 1 gel.
        Jobs jobs = openJobs(p -> {
            server.game().jobBoard.add(new JobBoard.ShopItem(7, "Water bottles", 10, 5, 1));
            server.game().jobBoard.add(new JobBoard.ShopItem(8, "Muscle gel", 11, 8, 1));
            server.game().jobBoard.jobs.add(new JobBoard.JobDef(5, 1, "Run a training camp", 60, 2, 1, 1, 1).needs(7, 2).needs(8, 1));
            server.game().jobBoard.jobs.add(new JobBoard.JobDef(6, 1, "Run a fitness test", 40, 1, 1, 1, 1).needs(7, 2));
            p.ownedItems.put(7L, 6);
            p.ownedItems.put(8L, 3);
        });
        tap(jobs, 1006); // the bottles it uses wait for the sync before the camp uses a gel
        idleUntil(() -> text(jobs, R.id.txtCash).equals("$540"));
        tap(jobs, 1005); // four bottles are left of the six: enough for twice
        idleUntil(() -> text(jobs, R.id.txtCash).equals("$600"));
        tap(jobs, 1005);
        idleUntil(() -> text(jobs, R.id.txtCash).equals("$660"));
        // Bottles run 6 → 4 → 2 → 0 over job 6 and two camps, so the third camp is refused, with
        // cash at $660 = $500 + $40 + $60 + $60.
        tap(jobs, 1005);
        assertEquals(jobs.getString(R.string.msg_insufficient_weapon), ShadowToast.getTextOfLatestToast());
        tap(jobs, 100000 + 7 + 5 + 60); // no bottle is left: two are needed
        assertEquals("2", text((ItemDialog) ShadowDialog.getLatestDialog(), R.id.txtcount));
        syncByOpeningBank(jobs);
        assertEquals(0, (int) player.ownedItems.get(7L));
        // Gels: 3 − 2 camps = 1.
        assertEquals(1, (int) player.ownedItems.get(8L)); // each item used up is synced
    }

    @Test
    public void aWeaponBoughtInWeaponsCountsForTheJobsThatNeedIt() {
        DashBoard board = login(p -> {
            server.game().jobBoard.add(new JobBoard.ShopItem(1, "Knife", 1, 100, 1)); // the store's knife
            server.game().jobBoard.jobs.add(new JobBoard.JobDef(5, 2, "Face the derby", 200, 8, 5, 1, 1).needs(1, 1));
        });
        board.findViewById(R.id.btnWeapons).performClick();
        Weapons w = open(board, Weapons.class);
        // Id 1051 is the owned-count view the test reads once the knife is bought; waiting for it
        // means the weapon rows are built.
        idleUntil(() -> w.findViewById(1051) != null);
        WeaponsPropertiesTest.trade(w, w.getWindow().getDecorView().findViewWithTag("1"), 0, R.id.btnBuy);
        idleUntil(() -> text(w, 1051).equals("1"));
        // Weapons is closed before Jobs is opened again from the same dashboard.
        w.finish();
        Jobs jobs = openJobs(board);
        tap(jobs, 1005); // needs one knife, the one bought
        // $500 − $100 for the knife + $200 for job 5 = $600, so the knife bought in Weapons met
        // the job's requirement.
        idleUntil(() -> text(jobs, R.id.txtCash).equals("$600"));
    }

    @Test
    public void anItemTheCashCannotPayIsRefused() {
        Jobs jobs = openJobs(p -> p.cash = 70);
        // Two cones cost $80, more than the $70 held.
        tap(jobs, 100000 + 22 + 2 + 120);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBuyFromJob).performClick();
        Dialog refill = ShadowDialog.getLatestDialog();
        assertTrue(refill instanceof RefillDialog);
        // The refusal opens the refill dialog with its RLGodfather section shown. Cash is
        // unchanged and nothing is queued for sync.
        assertEquals(View.VISIBLE, refill.findViewById(R.id.RLGodfather).getVisibility());
        assertEquals("$70", text(jobs, R.id.txtCash));
        assertFalse(GameState.syncData.hasChanges());
    }

    @Test
    public void aJobPastTheExperienceCapLevelsUpAndSkillPointsAreSpent() {
        // 18 + 2 from job 1 reaches the cap of 20, so this job levels the player up.
        Jobs jobs = openJobs(p -> p.experience = 18);
        tap(jobs, 1001);
        UpgradeSP sp = open(jobs, UpgradeSP.class);
        // Levelling up closes Jobs and starts UpgradeSP in its place.
        assertTrue(jobs.isFinishing());
        idleUntil(() -> text(sp, R.id.txtAvailable_SP).equals("3"));
        assertEquals("2", text(sp, R.id.txtLevel));
        assertEquals("(0/60)", text(sp, R.id.txtExpPoints));
        assertEquals(2, player.level);
        assertEquals("You reached level 2", player.news.get(0).title);
        assertEquals(0, player.experience);
        assertEquals(60, player.maxExperience);
        // The level-up still pays the job: $500 + $50.
        assertEquals(550, player.cash);
        sp.findViewById(R.id.btnAddAttack).performClick();
        sp.findViewById(R.id.btnAddHealth).performClick();
        // Attack and health take one point each, leaving 1 of 3.
        sp.findViewById(R.id.btnAddStamina).performClick(); // stamina costs 2, one is left
        assertEquals(sp.getString(R.string.msg_two_skillpoints_required), alertMessage());
        assertEquals("1", text(sp, R.id.txtAvailable_SP));
        sp.findViewById(R.id.btnUpgrade).performClick();
        idleUntil(() -> sp.getString(R.string.msg_upgrade_skills_success).equals(alertMessage()));
        assertEquals("/110", text(sp, R.id.txtMaxHealth));
        // The new values are attack 6 and maxHealth 110 after one point each, and the server keeps
        // the 1 point the screen left unspent.
        assertEquals(6, player.attack);
        assertEquals(110, player.maxHealth);
        assertEquals(1, player.skillPoints);
        // the server holds fewer points than the screen offers: it refuses and nothing is spent
        synchronized (server.game()) {
            player.skillPoints = 0;
        }
        sp.findViewById(R.id.btnAddDefense).performClick();
        sp.findViewById(R.id.btnUpgrade).performClick();
        idleUntil(() -> alertMessage().startsWith("Not enough skill points"));
        // After the refusal, defense stays 5 on both the server and the client.
        assertEquals(5, player.defense);
        assertEquals(5, GameState.player.getDefense());
    }
}
