package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlenix.soccer.activities.CustomAlertDialog;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.GangInfoDialog;
import com.zenlenix.soccer.activities.MyGang;
import com.zenlenix.soccer.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.Player;

@RunWith(RobolectricTestRunner.class)
public class SocialTest extends GameTestSupport {

    /** The first view under root whose text is the given one, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The message of the newest alert dialog once one newer than before shows. */
    static String alertAfter(AlertDialog before) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The dashboard of a new guest, past the tutorial hint it opens. */
    static DashBoard board() {
        DashBoard board = startToDashboard();
        next(board, CustomAlertDialog.class);
        return board;
    }

    Player me() {
        return server.game().player(com.geniteam.roleplayinggame.utils.GameState.player.getGangId());
    }

    @Test
    public void watchListShowsAddsByFriendCodeDetailsAndRemoves() {
        DashBoard board = board();
        Player other = server.game().login("second-device");
        board.findViewById(R.id.btnMyGang).performClick();
        MyGang gang = next(board, MyGang.class).get();
        idleUntil(() -> gang.findViewById(R.id.txt_WatchListInfo).getVisibility() == View.VISIBLE);
        // an unknown friend code: the server's answer
        gang.findViewById(R.id.btnAddToWL).performClick();
        ((EditText) gang.findViewById(R.id.edtFriendCode_WL)).setText("NOPE99");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        gang.findViewById(R.id.btnAddByFC).performClick();
        assertEquals("No gang has the friend code NOPE99", alertAfter(before));
        assertTrue(me().watchList.isEmpty());
        // the own code is refused by the screen
        gang.findViewById(R.id.btnAddToWL).performClick();
        ((EditText) gang.findViewById(R.id.edtFriendCode_WL)).setText(me().friendCode.toLowerCase());
        before = ShadowAlertDialog.getLatestAlertDialog();
        gang.findViewById(R.id.btnAddByFC).performClick();
        assertEquals(gang.getString(R.string.msg_own_fricode), alertAfter(before));
        // the other player's code adds them
        ((EditText) gang.findViewById(R.id.edtFriendCode_WL)).setText(other.friendCode);
        gang.findViewById(R.id.btnAddByFC).performClick();
        idleUntil(() -> find(gang.findViewById(R.id.MyGang_List), other.name) != null);
        assertEquals(Arrays.asList(other.gangId), me().watchList);
        // details of the member
        View row = gang.findViewById(14000);
        row.performClick();
        assertEquals(View.VISIBLE, gang.findViewById(R.id.actionViewPanel).getVisibility());
        gang.findViewById(R.id.btnDetails_WL).performClick();
        GangInfoDialog info = next(gang, GangInfoDialog.class).get();
        assertTrue(find(info.getWindow().getDecorView(), other.name) != null);
        // remove the member
        gang.findViewById(R.id.btnRemove_WL).performClick();
        idleUntil(() -> gang.findViewById(R.id.txt_WatchListInfo).getVisibility() == View.VISIBLE);
        assertTrue(me().watchList.isEmpty());
        assertEquals(null, find(gang.findViewById(R.id.MyGang_List), other.name));
    }
}
