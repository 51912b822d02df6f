/*
 * Exercises the Weapons, Properties, WeaponsProduce and FactoryUpgrade screens under Robolectric,
 * checking both what the screens show and what the game server records for the player. Each test
 * reaches a dashboard past the tutorial, opens a screen, trades through its item dialogs with
 * click, trade and press, and waits with idleUntil for the app's background work. It then saves
 * and waits until GameState.syncData has no changes before reading the server. The server's game
 * object is read and changed under its own lock in most places. The cash and respect point figures
 * below follow from a player who starts with $500 and 20 respect points.
 */
package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.model.Property;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.FactoryUpgrade;
import com.zenlenix.soccer.activities.Properties;
import com.zenlenix.soccer.activities.Weapons;
import com.zenlenix.soccer.activities.WeaponsProduce;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Player;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class WeaponsPropertiesTest extends GameTestSupport {

    /** Clicks a view after the screens' 600-900 ms double-tap guard has passed. */
    static void click(View v) {
        try {
            // A real sleep, not a shadow clock advance, so a guard that measures elapsed wall time
            // lets the tap through.
            Thread.sleep(950);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        // Runs whatever the click posted to the main looper, so the caller sees its effects on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the item dialog of a box, picks a count and presses buy or sell; returns the dialog. */
    static Dialog trade(Activity a, View box, int countPosition, int button) {
        // Remembered so that an earlier dialog still reported as the latest cannot pass for the
        // one this tap opens.
        Dialog before = ShadowDialog.getLatestDialog();
        click(box);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != before && d.isShowing());
        ((Spinner) d.findViewById(R.id.spnItemsCount)).setSelection(countPosition);
        // The looper is not idled here: callers either read an alert at once or wait for the
        // result with idleUntil.
        d.findViewById(button).performClick();
        return d;
    }

    /**
     * Finds the view by id in the activity or in a row, and reads its text as a String, so views
     * with numeric ids can be compared directly.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the most recent alert dialog, which the tests use to check each
     * refusal's wording.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The dashboard of a player past the tutorial (the server's record says so too). */
    DashBoard board() {
        DashBoard board = startToDashboard();
        // The tutorial flag is cleared on the server record, in GameState and in Globals, so both
        // sides agree the tutorial is over.
        synchronized (server.game()) {
            player().tutorial = false;
        }
        GameState.player.setTutorial(false);
        Globals.tutorialMode = false;
        Globals.purchaseCounter = 0; // the earlier tests' trades do not bring this one's ad
        return board;
    }

    Player player() {
        // Takes the first player in the server's map; with an empty map the iterator throws
        // NoSuchElementException.
        return server.game().players.values().iterator().next();
    }

    @Test
    public void buyAndSellWeapons() {
        DashBoard board = board();
        board.findViewById(R.id.btnWeapons).performClick();
        Weapons w = next(board, Weapons.class).get();
        // Judging by views 1051 and 1055 later on, an item's count box has the id 1050 plus the
        // item's id, so this waits for the knife's box.
        idleUntil(() -> w.findViewById(1051) != null);
        View knife = w.getWindow().getDecorView().findViewWithTag("1");
        trade(w, knife, 0, R.id.btnBuy);
        idleUntil(() -> text(w, 1051).equals("1"));
        // A knife costs $100: $500 less one is $400, and five at $500 exceed it.
        assertEquals("$400", text(w, R.id.txtCash));
        trade(w, knife, 1, R.id.btnBuy); // 5 knives cost $500
        assertEquals(w.getString(R.string.msg_insufficient_cash_weapons), alert());
        trade(w, knife, 0, R.id.btnSell);
        idleUntil(() -> text(w, 1051).equals("0"));
        // A sale pays half the price: $400 plus $50.
        assertEquals("$450", text(w, R.id.txtCash));
        trade(w, knife, 0, R.id.btnBuy);
        idleUntil(() -> text(w, 1051).equals("1"));
        // Switching tabs away and back rebuilds the boxes, so the count below comes from the owned
        // items rather than from the last trade's update.
        click(w.findViewById(R.id.btnCategory_armor)); // the tab's boxes show what is owned
        click(w.findViewById(R.id.btnCategory_weapons));
        idleUntil(() -> w.findViewById(1051) != null);
        assertEquals("1", text(w, 1051));
        click(w.findViewById(R.id.btnSave));
        Player p = player();
        // Waits until the save has pushed every pending change, since the server check below reads
        // the synced state.
        idleUntil(() -> !GameState.syncData.hasChanges());
        synchronized (server.game()) {
            // $500 - 100 + 50 - 100 leaves $350, with one knife owned.
            assertEquals(350, p.cash);
            assertEquals(Integer.valueOf(1), p.ownedItems.get(1L));
        }
    }

    Property property(long id) {
        // A linear search of the loaded properties; a missing id fails the test instead of
        // returning null.
        for (Property p : GameState.properties) {
            if (p.getId() == id) return p;
        }
        throw new AssertionError("no property " + id);
    }

    @Test
    public void buyAndSellPropertiesAndEarnTheirIncome() {
        DashBoard board = board();
        board.findViewById(R.id.btnProperties).performClick();
        Properties s = next(board, Properties.class).get();
        idleUntil(() -> s.findViewById(513) != null);
        // Property boxes are tagged with the Property object itself, while weapon boxes use the
        // item id as a String.
        View kiosk = s.getWindow().getDecorView().findViewWithTag(property(13));
        assertEquals("0", text(s, 513));
        assertEquals("$ 200", text(s, 731)); // the header opens with the player's income
        trade(s, kiosk, 1, R.id.btnBuy); // 5 kiosks at $100
        idleUntil(() -> text(s, 513).equals("5"));
        // Five kiosks at $100 spend all $500.
        assertEquals("$0", text(s, R.id.txtCash));
        assertEquals("250", text(s, 731)); // the club's $200 and the kiosks' income
        // View 1513 shows the next kiosk's price: $100 plus 10% per kiosk owned, 100 + 5 × 10 =
        // 150.
        assertEquals("150", text(s, 1513)); // the next kiosk: the value and 10% of it a kiosk owned
        trade(s, kiosk, 0, R.id.btnSell); // one sold for half its value
        idleUntil(() -> text(s, 513).equals("4"));
        // The sale returns half of the $100 base value; income drops to 200 + 4 × 10 = 240.
        assertEquals("$50", text(s, R.id.txtCash)); // half the value
        assertEquals("240", text(s, 731));
        click(s.findViewById(R.id.btnSave));
        idleUntil(() -> !GameState.syncData.hasChanges());
        Player p = player();
        synchronized (server.game()) {
            assertEquals(50, p.cash);
            assertEquals(Integer.valueOf(4), p.properties.get(13L));
            assertEquals(240, p.income);
            // A short payout interval for the next session, so the waits below do not take long.
            server.game().cashInterval = 2;
        }
        // the next session earns the income every CashInterval seconds, as GameUtils pays it out
        board = startToDashboard();
        // The new session loads the income saved above, 240.
        assertEquals(240, GameState.player.getIncome(), 0);
        idleUntil(() -> GameState.player.getCash() >= 155); // a payout: enough for a fifth kiosk ($140)
        board.findViewById(R.id.btnProperties).performClick();
        Properties again = next(board, Properties.class).get();
        click(again.findViewById(R.id.btnSave));
        idleUntil(() -> {
            synchronized (server.game()) {
                return p.cash >= 155;
            }
        });
        synchronized (server.game()) {
            // The server's cash grew from $50 only by whole payouts of 240.
            assertEquals(0, (p.cash - 50) % 240);
        }
        trade(again, again.getWindow().getDecorView().findViewWithTag(property(13)), 0, R.id.btnBuy);
        idleUntil(() -> text(again, 513).equals("5"));
        double bought = GameState.player.getCash();
        idleUntil(() -> GameState.player.getCash() > bought); // the payouts of this session hold its income
        // With five kiosks the income is 250, so every later payout adds a multiple of 250.
        assertEquals(0, (GameState.player.getCash() - bought) % 250, 0);
    }

    /** Presses a button of the latest alert dialog and runs what it posts. */
    static void press(int button) {
        // Clicks one of the BUTTON_ constants on the latest alert, then idles the looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the player's Weapon Depot from Properties, as a tap on its lot does. */
    WeaponsProduce openFactory() {
        return openFactory(board());
    }

    WeaponsProduce openFactory(DashBoard board) {
        synchronized (server.game()) {
            // Owning property 14 is set on the server before Properties opens, so the list loads
            // with the depot owned.
            player().properties.put(14L, 1);
        }
        board.findViewById(R.id.btnProperties).performClick();
        Properties s = next(board, Properties.class).get();
        idleUntil(() -> s.findViewById(513) != null);
        // A tap on the owned depot's box leads to the WeaponsProduce screen.
        click(s.getWindow().getDecorView().findViewWithTag(property(14)));
        WeaponsProduce f = next(s, WeaponsProduce.class).get();
        // The title text is filled once the factory data arrives, so an empty title means it is
        // still loading.
        idleUntil(() -> text(f, R.id.textView1).length() > 0);
        return f;
    }

    @Test
    public void factoryBuysPartsWithRespectPointsAndProduces() {
        synchronized (server.game()) {
            server.game().store.tiers.set(1, new Store.Tier(2, 11)); // more than the parts leave of the player's 20 RP
        }
        WeaponsProduce f = openFactory();
        assertEquals("Weapon Depot level 1", text(f, R.id.textView1));
        assertEquals("Produces 1 Weapons every 2 hours.", text(f, R.id.textView2));
        // Box 999 is the tools box; its parts cost 4 + 6 = 10 RP.
        click(f.findViewById(999)); // the tools box: all parts for 4 + 6 of the player's 20 RP
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && alert().equals(f.getString(R.string.txt_buy_remaing_parts, 10)));
        press(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> text(f, R.id.textView1).equals("Weapon Depot level 2"));
        idleUntil(() -> text(f, R.id.textView2).equals("Produces 1 Weapons every 1 hour."));
        // 20 RP less the 10 spent on parts leaves 10.
        assertEquals(10, GameState.player.getRespectPoints());
        // The level 2 tier set above costs 11 RP, one more than the player holds.
        click(f.findViewById(R.id.btnUpgrade)); // more per order costs 11 RP: refused
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(f.getString(R.string.msg_buy_respectpoints), alert());
        // Box 1005 follows the same 1000 plus item id pattern; crossbows are item 5.
        click(f.findViewById(1005)); // order crossbows
        press(AlertDialog.BUTTON_NEGATIVE);
        idleUntil(() -> f.findViewById(1005).findViewById(R.id.btnInProcess).getVisibility() == View.VISIBLE);
        // Level 2 produces every hour, so the countdown starts at 59 minutes.
        idleUntil(() -> text(f, R.id.timeLeft).startsWith("Time Left: 59:"));
        Player p = player();
        synchronized (server.game()) {
            assertEquals(10, p.respectPoints);
            assertEquals(2, p.factories.get(14L).level);
            // The server records the item id in production, 5 for crossbows.
            assertEquals(5, p.factories.get(14L).producing);
        }
    }

    @Test
    public void factoryUpgradeBuysToolsAndShowsTheServersAnswer() {
        WeaponsProduce f = openFactory();
        // The negative answer skips buying every part and opens FactoryUpgrade instead.
        click(f.findViewById(999)); // the tools box; not all parts at once: they are listed one by one
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && alert().equals(f.getString(R.string.txt_buy_remaing_parts, 10)));
        press(AlertDialog.BUTTON_NEGATIVE);
        FactoryUpgrade u = next(f, FactoryUpgrade.class).get();
        // View 501 is the anvil's row; it exists once the parts list is built.
        idleUntil(() -> u.findViewById(501) != null);
        assertEquals("Weapon Depot", text(u, R.id.txtTitle));
        assertEquals(u.getString(R.string.txt_buy_remaing_parts, 10), text(u, R.id.btnBuyRemRP));
        click(u.findViewById(501)); // the anvil, 4 RP
        idleUntil(() -> text(u, R.id.btnBuyRemRP).equals(u.getString(R.string.txt_buy_remaing_parts, 6)));
        assertEquals("1", text(u.findViewById(501), R.id.txtCurrentCount));
        // The anvil's 4 RP leaves 16 of 20.
        assertEquals(16, GameState.player.getRespectPoints());
        click(u.findViewById(501));
        assertEquals(u.getString(R.string.msg_min_equalto_max), alert());
        synchronized (server.game()) {
            // The forge costs 6 RP, so 5 on the server makes the server refuse it.
            player().respectPoints = 5; // spent elsewhere: the server refuses the forge
        }
        click(u.findViewById(R.id.btnBuyRemRP));
        // The server's own refusal text is shown, not a string resource.
        idleUntil(() -> "Not enough respect points".equals(alert()));
        synchronized (server.game()) {
            player().respectPoints = 6;
        }
        click(u.findViewById(R.id.btnBuyRemRP));
        idleUntil(() -> u.findViewById(R.id.btnFinish).isEnabled());
        assertEquals("2", text(u.findViewById(502), R.id.txtCurrentCount));
        click(u.findViewById(R.id.btnFinish));
        assertTrue(u.isFinishing());
        // Delivers the upgrade screen's result to the factory screen by hand, since Robolectric
        // does not pass results between activities, so the factory's result handling runs.
        shadowOf(f).receiveResult(u.getIntent(), Activity.RESULT_OK, shadowOf(u).getResultIntent());
        idleUntil(() -> text(f, R.id.textView1).equals("Weapon Depot level 2"));
        synchronized (server.game()) {
            assertEquals(2, player().factories.get(14L).level);
            // 20 - 4 - 10 RP across both forge attempts at 6 RP each: only the second succeeded,
            // 16 - 6 - 10 does not hold; the server sums 4 for the anvil and 6 for the forge, with
            // 16 set to 6 before the forge, leaving 0.
            assertEquals(0, player().respectPoints);
        }
    }

    @Test
    public void factoryUpgradeBuysAPartTappedAfterTheNoticeOfAnOwnedOne() {
        board();
        synchronized (server.game()) {
            player().properties.put(14L, 1);
            // The anvil is marked as already bought on the server, so only the forge remains.
            player().factories.computeIfAbsent(14L, k -> new Store.Factory()).partsBought.add("Anvil");
        }
        // FactoryUpgrade is started directly with the depot's name and id as extras instead of
        // through WeaponsProduce.
        FactoryUpgrade u = Robolectric.buildActivity(FactoryUpgrade.class,
                new Intent().putExtra("itemName", "Weapon Depot").putExtra("itemId", 14L)).setup().get();
        idleUntil(() -> u.findViewById(502) != null);
        click(u.findViewById(501)); // the anvil, owned already
        assertEquals(u.getString(R.string.msg_min_equalto_max), alert());
        click(u.findViewById(502)); // the forge, 6 RP
        // Waits until no progress dialog is showing, which means the forge purchase has returned.
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("2", text(u.findViewById(502), R.id.txtCurrentCount));
        synchronized (server.game()) {
            assertEquals(2, player().factories.get(14L).level);
            // Only the forge's 6 RP are spent: 20 - 6 = 14.
            assertEquals(14, player().respectPoints);
        }
    }

    @Test
    public void weaponsRefuseLowIncomeAndCloseAtThePerVisitLimit() {
        // Two purchases per visit, set before board() so the session reads it.
        server.game().maxPurchasesPerVisit = 2;
        DashBoard board = board();
        GameState.player.setIncome(0); // no income to carry an upkeep
        board.findViewById(R.id.btnWeapons).performClick();
        Weapons w = next(board, Weapons.class).get();
        idleUntil(() -> w.findViewById(1051) != null);
        View root = w.getWindow().getDecorView();
        // With zero income the pistol's $10 upkeep is refused, yet the refusal counts toward the
        // visit's purchases.
        trade(w, root.findViewWithTag("2"), 0, R.id.btnBuy); // a pistol's $10 upkeep, no income
        assertEquals(w.getString(R.string.msg_insufficient_income, "$10"), alert());
        trade(w, root.findViewWithTag("1"), 0, R.id.btnBuy); // the visit's second purchase
        // The knife is bought, $500 - 100, and the limit closes the screen.
        idleUntil(() -> w.isFinishing() && GameState.player.getCash() == 400);
        // The closed screen did not sync its purchase, so it is sent with the next screen's save.
        board.findViewById(R.id.btnWeapons).performClick(); // what was not synced yet goes with the next save
        Weapons again = next(board, Weapons.class).get();
        click(again.findViewById(R.id.btnSave));
        idleUntil(() -> !GameState.syncData.hasChanges());
        synchronized (server.game()) {
            assertEquals(400, player().cash);
            assertEquals(Integer.valueOf(1), player().ownedItems.get(1L));
            assertEquals(null, player().ownedItems.get(2L));
        }
    }

    @Test
    public void propertyRefusalsAndASyncTheServerRefuses() {
        DashBoard board = board();
        board.findViewById(R.id.btnProperties).performClick();
        Properties s = next(board, Properties.class).get();
        idleUntil(() -> s.findViewById(513) != null);
        View kiosk = s.getWindow().getDecorView().findViewWithTag(property(13));
        trade(s, kiosk, 0, R.id.btnSell);
        assertEquals(s.getString(R.string.msg_not_own_prop), alert());
        // Spinner position 3 is 50 kiosks, $5000 against $500.
        trade(s, kiosk, 3, R.id.btnBuy); // 50 kiosks
        assertEquals(s.getString(R.string.msg_insufficient_cash_prop), alert());
        trade(s, kiosk, 0, R.id.btnBuy);
        idleUntil(() -> text(s, 513).equals("1"));
        // Position 1 is 5 kiosks, more than the one owned.
        trade(s, kiosk, 1, R.id.btnSell);
        assertEquals(s.getString(R.string.msg_cant_sell_prop, 1, "Kiosk"), alert());
        click(s.findViewById(R.id.btnSave));
        idleUntil(() -> !GameState.syncData.hasChanges());
        synchronized (server.game()) {
            player().properties.put(13L, 0); // sold elsewhere: the server refuses this sale
        }
        // The client still counts one kiosk and allows the sale, but the server now holds none.
        trade(s, kiosk, 0, R.id.btnSell);
        idleUntil(() -> text(s, 513).equals("0"));
        click(s.findViewById(R.id.btnSave));
        idleUntil(() -> s.getString(R.string.msg_sync_fail).equals(alert()));
        press(AlertDialog.BUTTON_POSITIVE); // Retry: the refused sale is not sent again, the server is reached
        idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // After Retry the sync succeeds, so the failed flag is cleared.
        assertTrue(!GameState.syncFailed);
        trade(s, kiosk, 0, R.id.btnBuy); // this buy gets through
        idleUntil(() -> text(s, 513).equals("1"));
        click(s.findViewById(R.id.btnSave));
        idleUntil(() -> !GameState.syncData.hasChanges());
        synchronized (server.game()) {
            assertEquals(300, player().cash); // $400 less the kiosk's $100
            assertEquals(Integer.valueOf(1), player().properties.get(13L));
        }
    }

    @Test
    public void factoryOrderIsCollectedIntoTheWeapons() {
        // Two seconds of production so the crossbow finishes during the test.
        server.game().store.productionSeconds = 2;
        DashBoard board = board();
        board.findViewById(R.id.btnWeapons).performClick(); // the player's items are loaded
        Weapons w = next(board, Weapons.class).get();
        idleUntil(() -> w.findViewById(1051) != null);
        click(w.findViewById(R.id.btnBack));
        WeaponsProduce f = openFactory(board);
        click(f.findViewById(1005));
        press(AlertDialog.BUTTON_NEGATIVE);
        View box = f.findViewById(1005);
        // Collect becomes visible when production ends.
        idleUntil(() -> box.findViewById(R.id.btnCollect).getVisibility() == View.VISIBLE);
        click(box);
        idleUntil(() -> box.findViewById(R.id.btnAvilable).getVisibility() == View.VISIBLE);
        click(f.findViewById(R.id.imageViewClose)); // the collection is synced first
        // Closing waits for the collection to sync before the server is read below.
        idleUntil(f::isFinishing);
        synchronized (server.game()) {
            assertEquals(Integer.valueOf(1), player().ownedItems.get(5L));
            assertEquals(0, player().factories.get(14L).producing);
            // Collecting costs no cash; the player still has $500.
            assertEquals(500, player().cash);
        }
        board.findViewById(R.id.btnWeapons).performClick(); // the crossbow is owned in this session
        Weapons again = next(board, Weapons.class).get();
        idleUntil(() -> again.findViewById(1051) != null);
        ListView rows = (ListView) again.findViewById(R.id.weaponsListView);
        // Row position 2 of the list is the crossbow, with its count in view 1055.
        assertEquals("1", text(rows.getAdapter().getView(2, null, rows), 1055)); // knife, pistol, crossbow
    }
}
