package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.GangFriendCodeDialog;
import com.zenlenix.soccer.activities.GangNameDialog;
import com.zenlenix.soccer.activities.GodfatherNew;
import com.zenlenix.soccer.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;
import java.util.function.Predicate;

import standin.Player;

/** The stores: GodfatherNew with its controller, its dialogs, InAppProducts, the old Godfather, the offer wall. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends GameTestSupport {

    /** Logs in, lets the test change the server's player, and logs in again so the client holds it. */
    private Player login(Consumer<Player> change) {
        startToDashboard();
        Player p = server.game().players.values().iterator().next();
        synchronized (server.game()) {
            p.tutorial = false;
            change.accept(p);
        }
        startToDashboard();
        return p;
    }

    /** The first view under root whose tag passes the test. */
    private static View find(View root, Predicate<Object> tag) {
        if (root.getTag() != null && tag.test(root.getTag())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), tag);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static View offer(Activity a, long kind) {
        return find(a.findViewById(R.id.OffersList), t -> t instanceof Stage && ((Stage) t).getId() == kind);
    }

    private static GodfatherNew openStore() {
        GodfatherNew store = Robolectric.buildActivity(GodfatherNew.class).setup().get();
        idleUntil(() -> offer(store, 4) != null);
        return store;
    }

    /** Waits for an alert other than the given one and returns its message. */
    private static String nextAlert(AlertDialog before) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void storeListsServerOffersAndRefillsForRespectPoints() {
        Player p = login(g -> { g.energy = 2; g.respectPoints = 25; });
        GodfatherNew store = openStore();
        assertEquals("25", text(store, R.id.rp_value));
        assertEquals("Refill your energy", ((TextView) offer(store, 4).findViewById(R.id.txtMsg)).getText().toString());
        offer(store, 4).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(1).performClick();
        assertEquals(store.getString(R.string.msg_avail_gf_offer_energy_success), nextAlert(before));
        assertEquals(10, p.energy);
        assertEquals(15, p.respectPoints);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(store, R.id.rp_value).equals("15"));
        assertEquals("10", text(store, R.id.txtCurrentEnergy));
    }

    /** Opens the category of that id in the store's category list. */
    private static void category(GodfatherNew store, int id) {
        find(store.findViewById(R.id.categoriesList), t -> t.equals(id)).performClick();
        assertNotNull(offer(store, id == 3 ? 9 : 4));
    }

    /** Runs the dialog screen the store started, lets the test fill it, and hands its result back. */
    private static <T extends Activity> T dialogResult(Activity from, Class<T> type, Consumer<T> fill) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T dialog = Robolectric.buildActivity(type, started).setup().get();
        fill.accept(dialog);
        assertTrue(dialog.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return dialog;
    }

    @Test
    public void gangNameAndFriendCodeChangeThroughTheirDialogs() {
        Player p = login(g -> g.respectPoints = 70);
        GodfatherNew store = openStore();
        category(store, 3);
        offer(store, 9).performClick();
        dialogResult(store, GangNameDialog.class, d -> {
            assertEquals(p.name, ((EditText) d.findViewById(R.id.editGangName)).getText().toString());
            ((EditText) d.findViewById(R.id.editGangName)).setText("Red'Lions");
            d.findViewById(R.id.btnOk).performClick();
        });
        assertEquals(store.getString(R.string.msg_avail_gf_offer_changegangname_success), nextAlert(null));
        assertEquals("Red'Lions", p.name);
        assertEquals("Red'Lions", GameState.player.getGangName());
        assertEquals(40, p.respectPoints);

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        offer(store, 173).performClick();
        dialogResult(store, GangFriendCodeDialog.class, d -> {
            assertEquals(p.friendCode, text(d, R.id.oldFCode));
            ((EditText) d.findViewById(R.id.newFriendCode)).setText("LIONS7");
            d.findViewById(R.id.btnOk).performClick();
        });
        assertEquals(store.getString(R.string.msg_avail_gf_offer_changefriendcode_success), nextAlert(before));
        assertEquals("LIONS7", p.friendCode);
        assertEquals("LIONS7", GameState.player.getFriendCode());
        assertEquals(10, p.respectPoints);
    }

    @Test
    public void profileDialogSendsTheChosenGenderAndPicture() {
        Player p = login(g -> { });
        GodfatherNew store = openStore();
        category(store, 3);
        offer(store, 1000).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        ((RadioButton) profile.findViewById(R.id.rbFemale)).setChecked(true);
        ((RadioButton) profile.findViewById(R.id.rbProfile3)).setChecked(true);
        profile.findViewById(R.id.btnProfileSave).performClick();
        assertEquals(store.getString(R.string.msg_profile_updated), nextAlert(null));
        assertEquals(2, p.gender);
        assertEquals(3, p.profileImage);
        assertEquals(10, p.respectPoints);
    }
}
