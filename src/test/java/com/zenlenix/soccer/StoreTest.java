/*
 * Drives the store screens against the test server's game and checks two things after each action:
 * the texts on screen and the server-side Player fields. login seeds a device player on the server
 * before the app starts. open registers each controller so that closeScreens tears it down after
 * the test. find, with offer, product and oldOffer built on it, locates rows by their view tags.
 * nextAlert waits for the next result alert, and dialogResult plays through a dialog activity the
 * store started, then delivers its result. Server state is changed under
 * synchronized(server.game()) because the server reads it on its own threads.
 */
package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.model.InAppProduct;
import com.geniteam.roleplayinggame.model.Listing;
import com.geniteam.roleplayinggame.model.Offer;
import com.geniteam.roleplayinggame.model.OfferCatalog;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.GangFriendCodeDialog;
import com.zenlenix.soccer.activities.GangNameDialog;
import com.zenlenix.soccer.activities.Godfather;
import com.zenlenix.soccer.activities.GodfatherNew;
import com.zenlenix.soccer.activities.InAppProducts;
import com.zenlenix.soccer.activities.OfferDialog;
import com.zenlenix.soccer.activities.Offers;
import com.zenlenix.soccer.support.Globals;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.view.q;
import com.zenlenix.soccer.lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import standin.Player;

/** The stores: GodfatherNew with its controller, its dialogs, InAppProducts, the old Godfather, the offer wall. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends GameTestSupport {

    /**
     * Controllers started through open, in start order. closeScreens walks this list after each
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Keeps a started screen, so that it is closed (its threads stopped) after the test. */
    private <T extends Activity> T open(ActivityController<T> screen) {
        opened.add(screen);
        return screen.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            try {
                // Pausing, stopping and destroying each screen ends its threads before the next
                // test. A RuntimeException means that screen was already finished; catching it
                // keeps the loop going for the screens after it.
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        // Runs whatever the destroy calls posted, so nothing leaks into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the device's player on the server, lets the test change it, then starts the program. */
    private Player login(Consumer<Player> change) {
        // The app logs in with the deviceId in "soccer_userdata". The server logs in the same id
        // next, so both sides name one Player. commit writes synchronously, before startup reads
        // the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("soccer_userdata", 0).edit()
                .putString("deviceId", "store-device").commit();
        Player p = server.game().login("store-device");
        // Player edits are made under the game's lock. tutorial is cleared before the test's
        // change runs, so a test could still turn it back on.
        synchronized (server.game()) {
            p.tutorial = false;
            change.accept(p);
        }
        // The app starts only after the server player is set, so the first login reply already
        // carries the test's values.
        startToDashboard();
        return p;
    }

    /** The first view under root whose tag passes the test. */
    private static View find(View root, Predicate<Object> tag) {
        // Pre-order search that checks the root before its children and returns the first match,
        // or null. The predicate is called only for non-null tags.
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
        // Offer rows carry their Stage as the tag, matched by id. For example, kind 4 is the
        // energy refill, and 2 and 3 are cash and gangsters.
        return find(a.findViewById(R.id.OffersList), t -> t instanceof Stage && ((Stage) t).getId() == kind);
    }

    private GodfatherNew openStore() {
        GodfatherNew store = open(Robolectric.buildActivity(GodfatherNew.class).setup());
        // The row for offer 4 exists only once the server's offer list has loaded and been
        // rendered.
        idleUntil(() -> offer(store, 4) != null);
        return store;
    }

    /** Waits for an alert other than the given one and returns its message. */
    private static String nextAlert(AlertDialog before) {
        // Keeps waiting while the latest alert is still the one passed in (null when none has been
        // seen yet), or is a ProgressDialog (an AlertDialog subclass), or is not showing. Passing
        // the previous alert keeps an earlier, still-open result from being read twice.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void storeListsServerOffersAndRefillsForRespectPoints() {
        // The offer lasts 3600 seconds, which the store shows as 60:00. After its timer has ticked
        // once, the display reads "59:".
        server.game().setInappOffer("Energy refill", "5 RP", 3600); // a time-limited offer runs meanwhile
        Player p = login(g -> { g.energy = 2; g.respectPoints = 70; });
        GodfatherNew store = openStore();
        assertEquals("70", text(store, R.id.rp_value));
        idleUntil(() -> text(store, R.id.txtInappTimeBaseOffer).startsWith("59:")); // its timer ticks in the store
        assertEquals("Refill your energy", ((TextView) offer(store, 4).findViewById(R.id.txtMsg)).getText().toString());
        offer(store, 4).performClick();
        // The confirmation dialog's view with id 1 is clicked to accept. before is captured
        // beforehand, so nextAlert waits for the result alert rather than an older one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(1).performClick();
        assertEquals(store.getString(R.string.msg_avail_gf_offer_energy_success), nextAlert(before));
        // Energy goes from 2 to 10 and respect points from 70 to 60, so the refill cost 10 points.
        assertEquals(10, p.energy);
        assertEquals(60, p.respectPoints);
        // Dismissing the result alert lets the store refresh its header, which then shows 60
        // points.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(store, R.id.rp_value).equals("60"));
        assertEquals("10", text(store, R.id.txtCurrentEnergy));
        // bought cash and gangsters: the server's new cash and gang size show
        String[] done = {store.getString(R.string.msg_avail_gf_offer_cash_success),
                store.getString(R.string.msg_avail_gf_offer_newgangsters_success)};
        // Kinds 2 and 3 map to done[0] and done[1]. The points then go from 60 to 15, so cash and
        // gangsters cost 45 together.
        for (int kind = 2; kind <= 3; kind++) {
            before = ShadowAlertDialog.getLatestAlertDialog();
            offer(store, kind).performClick();
            ShadowDialog.getLatestDialog().findViewById(1).performClick();
            assertEquals(done[kind - 2], nextAlert(before));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idleUntil(() -> text(store, R.id.rp_value).equals("15"));
        assertEquals("$5,500", text(store, R.id.txtCash));
        assertEquals("2", text(store, R.id.txtGangSize));
        assertEquals(5500, p.cash);
    }

    /** Opens the category of that id in the store's category list. */
    private static void category(GodfatherNew store, int id) {
        // Category rows are tagged with a boxed Integer id. Once a category is open, the check
        // expects offer 9 (the gang name) for category 4, and offer 4 for any other category.
        find(store.findViewById(R.id.categoriesList), t -> t.equals(id)).performClick();
        assertNotNull(offer(store, id == 4 ? 9 : 4));
    }

    /** Runs the dialog screen the store started, lets the test fill it, and hands its result back. */
    private static <T extends Activity> T dialogResult(Activity from, Class<T> type, Consumer<T> fill) {
        // getNextStartedActivity consumes the start. fill must leave the dialog finishing, and
        // receiveResult then runs the store's onActivityResult with the dialog's result code and
        // intent.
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
        // Each change costs 30 points. The gang name takes 70 down to 40, and the friend code
        // takes 40 down to 10.
        category(store, 4);
        offer(store, 9).performClick();
        dialogResult(store, GangNameDialog.class, d -> {
            assertEquals(p.name, ((EditText) d.findViewById(R.id.editGangName)).getText().toString());
            ((EditText) d.findViewById(R.id.editGangName)).setText("Red'Lions");
            d.findViewById(R.id.btnOk).performClick();
        });
        assertEquals(store.getString(R.string.msg_avail_gf_offer_changegangname_success), nextAlert(null));
        assertEquals("Red'Lions", p.name);
        // The client's own GameState.player is updated as well as the server's record.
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
        category(store, 4);
        // The profile offer, kind 1000, opens a plain Dialog inside the store rather than a new
        // activity. The server records female as gender 2 and the picture as 3.
        offer(store, 1000).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        ((RadioButton) profile.findViewById(R.id.rbFemale)).setChecked(true);
        ((RadioButton) profile.findViewById(R.id.rbProfile3)).setChecked(true);
        profile.findViewById(R.id.btnProfileSave).performClick();
        assertEquals(store.getString(R.string.msg_profile_updated), nextAlert(null));
        assertEquals(2, p.gender);
        assertEquals(3, p.profileImage);
        assertEquals(20, p.respectPoints);
    }

    @Test
    public void tooFewPointsOrAFullStatAreRefused() {
        Player p = login(g -> { g.stamina = 1; g.respectPoints = 25; });
        GodfatherNew store = openStore();
        // Health is full here, so the store answers with a maximum-health alert and shows no
        // confirmation.
        offer(store, 5).performClick(); // health is full
        assertEquals(store.getString(R.string.msg_health_maximum), nextAlert(null));
        // The server's points drop to 5 while the client still believes 25. The client lets the
        // purchase through, and the server refuses it.
        synchronized (server.game()) {
            p.respectPoints = 5; // spent elsewhere since the client heard
        }
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        offer(store, 6).performClick();
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        assertEquals("Not enough respect points", nextAlert(before));
        // After the refusal, stamina stays at 1 on the server and the client keeps its 25 points.
        assertEquals(1, p.stamina);
        assertEquals(25, GameState.player.getRespectPoints());

        // With only 5 points on the client, the client's own check fails. It shows a toast, and
        // the dialog's button 1 opens InAppProducts. The server still holds 5 points.
        GameState.player.setRespectPoints(5); // the client's check: the store offers to buy points
        offer(store, 6).performClick();
        assertEquals(store.getString(R.string.msg_insufficient_respectpoints), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        assertEquals(InAppProducts.class.getName(),
                shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, p.respectPoints);
    }

    private static View product(Activity shop, String id) {
        // Product rows live under LinearLayout04 and are tagged with their InAppProduct, matched
        // by product id. "-100" is the video row.
        return find(shop.findViewById(R.id.LinearLayout04),
                t -> t instanceof InAppProduct && ((InAppProduct) t).getProductId().equals(id));
    }

    @Test
    public void inAppProductsListVideoRewardAndUnpaidPurchase() {
        Player p = login(g -> g.respectPoints = 3);
        GodfatherNew store = openStore();
        store.findViewById(R.id.BuyRPLayout).performClick();
        InAppProducts shop = open(next(store, InAppProducts.class));
        idleUntil(() -> product(shop, "rp_120") != null);
        assertEquals("3", text(shop, R.id.rp_value));
        int ads = GameState.adId;
        product(shop, "-100").performClick();
        // With no video ad loaded, clicking the video row shows a toast.
        assertEquals(" No video ad available. Please try again. ", ShadowToast.getTextOfLatestToast());
        // Calling onVideoCompleted directly takes the server from 3 to 5 points and adsRewarded to
        // 1.
        Globals.adsHelper.onVideoCompleted("video", false); // the ad network reports a watched video
        idleUntil(() -> text(shop, R.id.rp_value).equals("5"));
        assertEquals(5, p.respectPoints);
        assertEquals(1, p.adsRewarded);
        // With one reward already granted, a daily limit of 1 makes the server refuse the second
        // video.
        synchronized (server.game()) {
            server.game().adRewardsPerDay = 1;
        }
        Globals.adsHelper.onVideoCompleted("video", false);
        // Waiting for adId to reach ads + 2 marks that both reported videos have been handled,
        // even though the second one credits nothing.
        idleUntil(() -> GameState.adId == ads + 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, p.respectPoints); // the day's rewards are used up
        // a product goes to the store (PlayHaven), which answers unpaid: nothing is credited
        product(shop, "rp_120").performClick();
        assertEquals("rp_120", Globals.purchaseCode);
        assertTrue(shop.isFinishing());
        assertTrue(store.isFinishing());
        assertEquals(5, p.respectPoints);
    }

    @Test
    public void aPlayHavenPurchaseResultIsKeptAndClosesTheStore() {
        login(g -> { });
        GodfatherNew store = openStore();
        Intent request = new Intent(store, InAppProducts.class);
        // Request code 9898 is the one the store's result handling answers to. The paid result is
        // then delivered straight through receiveResult.
        store.startActivityForResult(request, 9898);
        Bundle result = new Bundle();
        // The purchase list travels under "data.purchase" inside the "data" bundle, next to the
        // "dismissType" extra.
        result.putParcelableArrayList("data.purchase", new ArrayList<>(List.of(new Purchase("rp_50", "50 RP"))));
        Intent paid = new Intent().putExtra("dismissType", q.Purchase).putExtra("data", result);
        shadowOf(store).receiveResult(request, Activity.RESULT_OK, paid); // test-only paid answer
        assertEquals("rp_50", Globals.purchaseCode);
        assertEquals("rp_50", Globals.lastPurchase.c());
        assertTrue(store.isFinishing());
    }

    @Test
    public void oldGodfatherStoreListsAndAvailsAnOffer() {
        // The points run 94 to 84 (health, 10), then to 78 (scarf, 6), then to 58 (cash, 20). The
        // energy refill, two consumables and the weapon take the remaining 56, ending at 2.
        Player p = login(g -> { g.health = 40; g.energy = 5; g.respectPoints = 94; g.storeItems.put(101, 1); });
        synchronized (server.game()) { // a consumable attacker and defender, filed under two groups
            // Two consumableWeapons listings that the client can find by name. The second one has
            // id 504, which is checked further down.
            server.game().listings.add(new standin.Game.Listing("consumableWeapons", 33, 503, 10, "Smoke bomb", 1, 3));
            server.game().listings.add(new standin.Game.Listing("consumableWeapons", 34, 504, 11, "Shin guard", 1, 3));
        }
        GameState.specialItems = null;
        assertEquals("Golden Boot", GameState.player.getInventory().get(0).getName()); // the items the stores gave
        Godfather old = open(Robolectric.buildActivity(Godfather.class).setup());
        idleUntil(() -> oldOffer(old, 5) != null);
        assertEquals("Golden Boot", text(old, R.id.txtWeaponName));
        assertEquals("94", text(old, R.id.txtRewardPoints));
        // each offer shows the respect points it charges
        assertEquals("10", ((TextView) oldOffer(old, 5).findViewById(R.id.txtPoints)).getText().toString());
        assertEquals("20", ((TextView) oldOffer(old, 2).findViewById(R.id.txtPoints)).getText().toString());
        View scarf = find(old.findViewById(R.id.Promotions_List), t -> t instanceof Listing); // Lucky Scarf, 6 RP
        assertEquals("6", ((TextView) scarf.findViewById(R.id.txtPoints)).getText().toString());
        oldOffer(old, 5).performClick();
        assertEquals(old.getString(R.string.msg_avail_gf_offer_health_success), nextAlert(null));
        // The health offer fills health from 40 to 100 and charges 10 points, leaving 84.
        assertEquals(100, p.health);
        assertEquals(84, p.respectPoints);
        assertEquals(84, GameState.player.getRespectPoints());
        assertEquals(null, oldOffer(old, 1000)); // the profile, which only the new store sells, is not listed
        // an offer the server no longer sells, after the bought one: refused, nothing charged
        synchronized (server.game()) {
            // Offer 3 is removed on the server while the client still lists it. The click then
            // gets the failure alert, and the client's points stay at 84.
            server.game().gfOffers.removeIf(o -> o.id == 3);
        }
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        oldOffer(old, 3).performClick();
        assertEquals(old.getString(R.string.msg_avail_gf_offer_fail), nextAlert(before));
        assertEquals(84, GameState.player.getRespectPoints());
        before = ShadowAlertDialog.getLatestAlertDialog();
        scarf.performClick();
        nextAlert(before);
        // The scarf is filed under item 501, and its count on the server reaches 2.
        assertEquals(Integer.valueOf(2), p.storeItems.get(501));
        assertEquals(78, p.respectPoints);
        assertEquals(78, GameState.player.getRespectPoints());
        before = ShadowAlertDialog.getLatestAlertDialog();
        oldOffer(old, 2).performClick();
        assertEquals(old.getString(R.string.msg_avail_gf_offer_cash_success), nextAlert(before));
        assertEquals(5500, p.cash);
        assertEquals("$5,500", text(old, R.id.txtCash));
        assertEquals(58, GameState.player.getRespectPoints());
        // the energy refill fills the bar
        before = ShadowAlertDialog.getLatestAlertDialog();
        oldOffer(old, 4).performClick();
        assertEquals(old.getString(R.string.msg_avail_gf_offer_energy_success), nextAlert(before));
        assertEquals(GameState.player.getMaxEnergy(), GameState.player.getEnergy());
        assertEquals(String.valueOf(p.maxEnergy), text(old, R.id.txtCurrentEnergy));
        // a consumable of a second group after one of the first
        for (String name : new String[] {"Smoke bomb", "Shin guard"}) {
            before = ShadowAlertDialog.getLatestAlertDialog();
            // The consumable is matched by its Listing name inside ConsumableWeapons_List.
            // nextAlert is used only to wait for each result.
            find(old.findViewById(R.id.ConsumableWeapons_List), t -> t instanceof Listing && ((Listing) t).getName().equals(name)).performClick();
            nextAlert(before);
        }
        assertEquals(Integer.valueOf(1), p.storeItems.get(504));
        // then the special weapon, a third group
        before = ShadowAlertDialog.getLatestAlertDialog();
        oldOffer(old, 1).performClick();
        assertEquals(old.getString(R.string.msg_avail_gf_offer_weapon_success), nextAlert(before));
        assertEquals(2, GameState.player.getRespectPoints());
    }

    private static View oldOffer(Activity old, long kind) {
        // Old-store rows are tagged with their GodfatherOffer and matched by id. Kind 1000 has no
        // row here.
        return find(old.findViewById(R.id.Godfather_List), t -> t instanceof GodfatherOffer
                && ((GodfatherOffer) t).getId() == kind);
    }

    @Test
    public void offerWallAndFirstPurchaseOffer() {
        login(g -> { });
        Offers wall = open(Robolectric.buildActivity(Offers.class).setup());
        // Waits for the wall's rows to arrive before searching them.
        idleUntil(() -> ((ViewGroup) wall.findViewById(R.id.Offers_List)).getChildCount() > 0);
        find(wall.findViewById(R.id.Offers_List), t -> t instanceof Offer
                && ((Offer) t).getName().equals("Goal Rush")).performClick();
        // The intent is held in a one-element array because a lambda can only capture effectively
        // final locals. The wait fills the array as it goes.
        Intent[] link = new Intent[1];
        idleUntil(() -> (link[0] = shadowOf(wall).getNextStartedActivity()) != null);
        assertEquals("market://details?id=goal.rush", link[0].getDataString());
        assertTrue(wall.isFinishing());

        synchronized (server.game()) {
            // A bundle offer of 3600 seconds with two items. InAppProducts loads it into
            // GameState.firstTimeOffer.
            server.game().setBundleOffer("Starter pack", "4.99", 3600);
            server.game().addBundleItem("Energy drink", 3);
            server.game().addBundleItem("Golden Boot", 1);
        }
        GodfatherNew store = openStore();
        store.findViewById(R.id.BuyRPLayout).performClick();
        InAppProducts shop = open(next(store, InAppProducts.class));
        idleUntil(() -> GameState.firstTimeOffer != null);
        // A one-stage catalog is built from the loaded offer's items, and OfferDialog is shown
        // with it directly.
        OfferCatalog catalog = new OfferCatalog();
        Stage packs = new Stage();
        packs.getChildren().addAll(GameState.firstTimeOffer.getItems());
        catalog.getStages().add(packs);
        OfferDialog dialog = new OfferDialog(shop, null, catalog, 7, true);
        dialog.show();
        assertEquals("Energy drink", text(dialog, R.id.txt_off1));
        assertEquals("Golden Boot", text(dialog, R.id.txt_off2));
        // Two items fill the first two slots, so the third slot stays INVISIBLE.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.offer3).getVisibility());
        dialog.findViewById(R.id.btn_getfree).performClick();
        // Getting the offer both closes the dialog and clears GameState.firstTimeOffer.
        assertTrue(!dialog.isShowing() && GameState.firstTimeOffer == null);
    }
}
