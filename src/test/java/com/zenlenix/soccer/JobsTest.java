package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.Jobs;
import com.zenlenix.soccer.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobsTest extends GameTestSupport {

    private Jobs openJobs() {
        DashBoard board = startToDashboard();
        board.findViewById(R.id.btnJobs).performClick();
        Jobs jobs = next(board, Jobs.class).get();
        LinearLayout list = (LinearLayout) jobs.findViewById(R.id.Jobs_List);
        idleUntil(() -> list.getChildCount() > 0);
        return jobs;
    }

    @Test
    public void doJob() {
        Jobs jobs = openJobs();
        assertEquals(4, ((LinearLayout) jobs.findViewById(R.id.Jobs_List)).getChildCount());
        System.out.println("DBG view " + jobs.findViewById(1001) + " jobs " + GameState.jobs.get(0).isCompleted() + " w " + GameState.player.getWeapons());
        Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("DBG crash"); e.printStackTrace(System.out); });
        jobs.findViewById(1001).performClick();
        for (int i = 0; i < 30; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(100); } catch (Exception e) {} }
        System.out.println("DBG dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " cash " + GameState.player.getCash() + " idx " + com.zenlenix.soccer.support.Globals.indexAk);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) System.out.println("DBG msg " + org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage());
        idleUntil(() -> !text(jobs, R.id.txtCash).equals("$500"));
        assertEquals("$550", text(jobs, R.id.txtCash));
        assertEquals("9", text(jobs, R.id.txtCurrentEnergy));
    }
}
