package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenlenix.soccer.activities.AddsDialog;
import com.zenlenix.soccer.activities.CustomAlertDialog;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.GameBossAnimation;
import com.zenlenix.soccer.activities.Jobs;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens no other issue drives: the tutorial hint and the download box. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends GameTestSupport {

    @Test
    public void tutorialHintOpensAndItsStartGoesOnAtTheJobsScreen() {
        GameBossAnimation splash = Robolectric.buildActivity(GameBossAnimation.class).setup().get();
        DashBoard board = next(next(splash, StartGame.class).get(), DashBoard.class).get();
        CustomAlertDialog hint = next(board, CustomAlertDialog.class).get();
        assertEquals(hint.getString(R.string.txt_jobs_h), text(hint, R.id.lblStartJob));
        assertEquals(hint.getString(R.string.msg_jobs_info), text(hint, R.id.txtStartJob));
        hint.findViewById(R.id.btnStartJob).performClick();
        next(board, Jobs.class);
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
        assertEquals(4, text(adds, R.id.txtWord).length());
        adds.findViewById(ok == R.id.btnOk ? R.id.btnCancel : R.id.btnOk).performClick();
        assertTrue(adds.isFinishing());
        // typed back, the word opens the ad's link, which the server's config gives
        AddsDialog again = Robolectric.buildActivity(AddsDialog.class).setup().get();
        again.findViewById(text(again, R.id.btnOk).equals("Ok") ? R.id.btnOk : R.id.btnCancel).performClick();
        idleUntil(() -> again.findViewById(R.id.RandomWordLayout).getVisibility() == View.VISIBLE);
        ((EditText) again.findViewById(R.id.editRandomWord)).setText(text(again, R.id.txtWord));
        again.findViewById(R.id.btnOkDownload).performClick();
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), server.game().adUrls.containsValue(view.getDataString()));
    }
}
