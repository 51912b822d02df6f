/*
 * Drives the league screens (ArmiesList, JoinArmy, CreateArmy, ArmyShoutOut, PostShoutOutArmy,
 * TransferRespectPoints) under Robolectric against the server held by GameTestSupport. Each test
 * checks both what the screens show and what the server's Game holds afterwards. A test starts at
 * the dashboard and sets up armies or players directly in the Game while holding its lock. It then
 * clicks through the screens and waits with idleUntil for the dialogs, toasts or rows that the
 * background requests produce. The logged-in player starts with 20 respect points, and the point
 * sums below are traced from that.
 */
package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.ArmiesList;
import com.zenlenix.soccer.activities.ArmyShoutOut;
import com.zenlenix.soccer.activities.CreateArmy;
import com.zenlenix.soccer.activities.Godfather;
import com.zenlenix.soccer.activities.JoinArmy;
import com.zenlenix.soccer.activities.PostMessage;
import com.zenlenix.soccer.activities.PostShoutOutArmy;
import com.zenlenix.soccer.activities.TransferRespectPoints;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Army;
import standin.Game;
import standin.Player;

/** Armies: the list, joining, creating, the army's board, leaving, and sending respect points. */
@RunWith(RobolectricTestRunner.class)
public class ArmiesTest extends GameTestSupport {
    /**
     * Screens opened during the test, in order. pauseScreens pauses each of them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Keeps the screen to pause after the test (which stops its per-second thread). */
    private <T extends Activity> T open(ActivityController<T> screen) {
        // Every screen reached through open is registered here, so none is missed by pauseScreens.
        opened.add(screen);
        return screen.get();
    }

    @After
    public void pauseScreens() {
        // Pauses in opening order. A screen left running would keep its thread alive into later
        // tests.
        for (ActivityController<?> screen : opened) screen.pause();
    }

    /** The server's state of the logged-in player. */
    private Player me() {
        // Looks the player up by the client's gang id, so this is the server's record, not
        // GameState.player. Many asserts check both so that client and server are seen to agree.
        return server.game().player(GameState.player.getGangId());
    }

    /** An army founded by a new player of the server. */
    private Army army(String name, String code, int requiredRespectPoints) {
        Game game = server.game();
        // Holds the Game's lock while changing it, as every direct edit of server state in this
        // class does.
        synchronized (game) {
            // Logs in a fresh founder named after the army, so each army has its own founder. The
            // member counts asserted later show that this founder is the army's one initial
            // member.
            return game.addArmy(name, code, requiredRespectPoints, game.login("founder-" + name));
        }
    }

    /** Clicks a view and returns the message of the (non-progress) dialog that follows. */
    private static String dialogAfterClick(View v) {
        // Remembers the dialog shown before the click, so the wait can tell a new dialog from the
        // old one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        v.performClick();
        // Skips the ProgressDialog that a screen shows while its request runs. It waits until a
        // different, non-progress dialog is the latest one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks a view and returns the text of the next toast. */
    private static String toastAfterClick(View v) {
        // Counts toasts before the click instead of comparing texts, so the same message shown
        // twice in a row is still noticed.
        int shown = ShadowToast.shownToastCount();
        v.performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The dashboard's Leagues button: the league board of a player in one, else the list. */
    private static <T extends Activity> ActivityController<T> leagues(Class<T> screen) {
        // Globals.dashBoardScreen is the dashboard reached by startToDashboard. The same button
        // leads to ArmyShoutOut or to ArmiesList depending on the player's league, so callers name
        // the screen they expect.
        Globals.dashBoardScreen.findViewById(R.id.btnLeagues).performClick();
        return next(Globals.dashBoardScreen, screen);
    }

    /** Opens ArmiesList, waits for its rows and presses the join button of the first army. */
    private JoinArmy joinFromList() {
        ArmiesList list = open(leagues(ArmiesList.class));
        ViewGroup rows = list.findViewById(R.id.Army_List);
        // The rows come from a background load, and the list stays empty until it finishes.
        idleUntil(() -> rows.getChildCount() > 0);
        assertTrue(SocialTest.find(list.findViewById(R.id.Root_ListArmy), "Leagues") != null); // the heading
        // All army entries sit inside the first child of Army_List. Its child count must equal the
        // number of armies on the server.
        ViewGroup armies = (ViewGroup) rows.getChildAt(0);
        // text returns the first matching name view, which belongs to Lions, the army created
        // first in each caller.
        assertEquals("Lions", text(list, R.id.txtnameUnderworldArmy));
        assertEquals(server.game().armies.size(), armies.getChildCount());
        // Clicks the join control inside the first entry, which opens JoinArmy for Lions.
        armies.findViewById(550).performClick();
        return open(next(list, JoinArmy.class));
    }

    @Test
    public void armiesListShowsTheArmiesAndJoinsWithTheRightSecretCode() {
        startToDashboard();
        Army lions = army("Lions", "AB12", 5);
        army("Bears", "ZZ99", 0);
        JoinArmy join = joinFromList();
        assertEquals("Lions", text(join, R.id.lblArmyName));
        // A code that is one character off is refused. The server's armyId stays 0, meaning no
        // army.
        type(join, R.id.edtArmySecretCode, "AB13");
        assertEquals("Invalid secret code for Lions", dialogAfterClick(join.findViewById(R.id.btnConfirm)));
        assertEquals(0, me().armyId);
        // The right code joins: the client's GameState names Lions, and the server's member list
        // gains the player.
        type(join, R.id.edtArmySecretCode, "AB12");
        assertEquals("You have sucessfully joined Lions League", dialogAfterClick(join.findViewById(R.id.btnConfirm)));
        assertEquals("Lions", GameState.player.getArmy().getName());
        assertEquals(lions.id, me().armyId);
        assertTrue(lions.members.contains(me().gangId));
    }

    @Test
    public void joiningShowsTheServersRefusals() {
        startToDashboard();
        // Lions requires 21 respect points, one more than the player's 20. The first try is
        // therefore refused on points even though the code is right.
        Army lions = army("Lions", "AB12", 21);
        JoinArmy join = joinFromList();
        type(join, R.id.edtArmySecretCode, "AB12");
        assertEquals("You need 21 respect points to join Lions", dialogAfterClick(join.findViewById(R.id.btnConfirm)));
        // Lowers the requirement to the player's 20 so that points now pass, and changes the code
        // so the second try fails on the code instead. The screen still holds the AB12 typed
        // earlier.
        synchronized (server.game()) {
            lions.requiredRespectPoints = 20;
            lions.secretCode = "NEW1"; // changed after the list was loaded
        }
        assertEquals("Wrong secret code for Lions", dialogAfterClick(join.findViewById(R.id.btnConfirm)));
        assertNull(GameState.player.getArmy());
        assertEquals(0, me().armyId);
        // Only the founder is still a member.
        assertEquals(1, lions.members.size());
    }

    @Test
    public void armiesListThatCannotLoadSaysSoAndCloses() {
        startToDashboard();
        // With failure set on the Game, the list request fails and the screen shows its
        // load-failed message.
        server.game().failure = "Server is down";
        // Built directly rather than from the dashboard, because only the failed load matters
        // here.
        ArmiesList list = open(Robolectric.buildActivity(ArmiesList.class).setup());
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.msg_load_List_failed), shadowOf(failed).getMessage().toString());
        // OK on the error dialog finishes the list screen.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(list::isFinishing);
    }

    /**
     * The optional reqdRP extra sets the price that CreateArmy asks for. Leaving it out produces
     * the server's minimum-cost refusal in the first case below.
     */
    private CreateArmy createArmy(Integer reqdRP) {
        Intent intent = new Intent();
        if (reqdRP != null) intent.putExtra("reqdRP", reqdRP);
        return open(Robolectric.buildActivity(CreateArmy.class, intent).setup());
    }

    @Test
    public void createArmyPaysItsRespectPointsAfterTheCodesChecks() {
        startToDashboard();
        // the old store's League offer opens CreateArmy at the offer's price
        Godfather store = open(Robolectric.buildActivity(Godfather.class).setup());
        ViewGroup offers = store.findViewById(R.id.Godfather_List);
        idleUntil(() -> offers.getChildCount() > 0);
        // Picks the offer row tagged with the store offer whose id is 10 and clicks it.
        offers.findViewWithTag(GameState.godfatherOfferList.stream().filter(o -> o.getId() == 10).findFirst().get())
                .performClick();
        CreateArmy create = open(next(store, CreateArmy.class));
        assertEquals("View Terms", ((TextView) create.findViewById(R.id.btnViewArmy)).getText().toString());
        assertEquals(server.game().armyTerms, dialogAfterClick(create.findViewById(R.id.btnViewArmy)));
        // Each click checks one more rule in turn: terms, empty name, non-alphanumeric name, code
        // length, then a space in the code. None of these creates an army, as the empty list at
        // the next check shows.
        View button = create.findViewById(R.id.btnCreateArmy);
        assertEquals("Please accept Terms and Conditions before creating an League", dialogAfterClick(button));
        ((CheckBox) create.findViewById(R.id.chkTerms)).setChecked(true);
        assertEquals("Please enter League name", dialogAfterClick(button));
        type(create, R.id.edtArmyName, "Tigers!");
        assertEquals(create.getString(R.string.msg_invalid_army_name_error), dialogAfterClick(button));
        type(create, R.id.edtArmyName, "Tigers");
        type(create, R.id.edtArmySecretCode, "T1G");
        assertEquals("Secret code should be 4 characters", dialogAfterClick(button));
        type(create, R.id.edtArmySecretCode, "T1 G");
        assertEquals("Space is not allowed in Secret code", dialogAfterClick(button));
        assertTrue(server.game().armies.isEmpty());
        type(create, R.id.edtArmySecretCode, "T1G3");
        // With every rule met, the army is created. 20 respect points minus the offer's price of 5
        // leaves 15, and that 5 becomes the army's required points.
        assertEquals("You have successfully created 'Tigers' League", dialogAfterClick(button));
        assertEquals(15, GameState.player.getRespectPoints());
        assertEquals(15, me().respectPoints);
        Army tigers = server.game().armies.get(0);
        assertEquals("Tigers", tigers.name);
        assertEquals("T1G3", tigers.secretCode);
        assertEquals(5, tigers.requiredRespectPoints);
        assertEquals(tigers.id, me().armyId);
        // the client knows its new league: its board opens on it, with no shout-outs yet
        assertEquals(String.valueOf(tigers.id), GameState.player.getArmy().getId());
        ArmyShoutOut board = open(Robolectric.buildActivity(ArmyShoutOut.class).setup());
        // Waits until the board has loaded. With no shout-outs, the result text is what becomes
        // visible instead of rows.
        idleUntil(() -> board.findViewById(R.id.txt_MessageResult).getVisibility() == View.VISIBLE);
        // The board shows the league name upper-cased.
        assertEquals("TIGERS", text(board, R.id.labelListArmy));
        assertEquals(board.getString(R.string.txt_no_shoutout), text(board, R.id.txt_MessageResult));
    }

    @Test
    public void createArmyShowsTheServersRefusals() {
        startToDashboard();
        army("Lions", "AB12", 5);
        // Each row holds the reqdRP extra (or none), the league name and the server's refusal. The
        // refusals are: no price given, 21 points against the player's 20, and a name equal to
        // Lions apart from case.
        String[][] cases = {
            {null, "Pumas", "Creating a League costs at least 5 respect points"},
            {"21", "Pumas", "You do not have enough respect points"},
            {"5", "LIONS", "A League named Lions already exists"},
        };
        for (String[] c : cases) {
            CreateArmy create = createArmy(c[0] == null ? null : Integer.valueOf(c[0]));
            ((CheckBox) create.findViewById(R.id.chkTerms)).setChecked(true);
            type(create, R.id.edtArmyName, c[1]);
            type(create, R.id.edtArmySecretCode, "PU12");
            assertEquals(c[2], dialogAfterClick(create.findViewById(R.id.btnCreateArmy)));
        }
        // No refusal took points or added an army.
        assertEquals(20, GameState.player.getRespectPoints());
        assertEquals(20, me().respectPoints);
        assertEquals(1, server.game().armies.size());
    }

    /** Puts the player in Lions (with a shout-out of its founder) and logs in again. */
    private Army inLions() {
        // Logs in once so the player exists, puts it in Lions on the server, then logs in again so
        // the client loads the league at login.
        startToDashboard();
        Army lions = army("Lions", "AB12", 0);
        synchronized (server.game()) {
            lions.members.add(me().gangId);
            me().armyId = lions.id;
            // The founder's Welcome becomes the first entry of lions.board, which the posted
            // shout-out later follows at index 1.
            server.game().addShout(lions, server.game().player(lions.founderId), "Welcome");
        }
        startToDashboard();
        assertEquals("Lions", GameState.player.getArmy().getName());
        return lions;
    }

    private ArmyShoutOut openBoard() {
        ArmyShoutOut board = open(leagues(ArmyShoutOut.class));
        ViewGroup list = board.findViewById(R.id.Msg_List);
        // The board's rows arrive from a background load.
        idleUntil(() -> list.getChildCount() > 0);
        return board;
    }

    @Test
    public void armyBoardShowsPostsAndLeaves() {
        Army lions = inLions();
        ArmyShoutOut board = openBoard();
        assertEquals("LIONS", text(board, R.id.labelListArmy));
        assertEquals("Welcome", text(board, R.id.txtDetail));
        board.findViewById(6060).performClick(); // the founder's message button
        Intent message = shadowOf(board).getNextStartedActivity();
        assertEquals(PostMessage.class.getName(), message.getComponent().getClassName());
        // The message screen is given the founder's gang id.
        assertEquals(lions.founderId, message.getLongExtra("GANGMEMBER_ID", 0));

        board.findViewById(R.id.btnShoutArmy).performClick();
        PostShoutOutArmy post = open(next(board, PostShoutOutArmy.class));
        // Messages containing characters such as & or % are refused as invalid, and a blank one as
        // empty. Surrounding spaces are trimmed, so "Go team!" is what gets stored.
        type(post, R.id.txtPostShoutOutArmy, "  Go team & co ");
        View send = post.findViewById(R.id.btn_PostShoutOutArmy);
        assertEquals(post.getString(R.string.msg_invalid_message), dialogAfterClick(send));
        type(post, R.id.txtPostShoutOutArmy, "  Go team, 100% ");
        assertEquals(post.getString(R.string.msg_invalid_message), dialogAfterClick(send));
        type(post, R.id.txtPostShoutOutArmy, "   ");
        assertEquals(post.getString(R.string.msg_enter_message), dialogAfterClick(send));
        type(post, R.id.txtPostShoutOutArmy, "  Go team! ");
        // A sent shout-out shows a toast, closes the screen and costs one respect point: 20
        // becomes 19 on both sides.
        assertEquals(post.getString(R.string.msg_sent_success), toastAfterClick(send));
        assertTrue(post.isFinishing());
        assertEquals("Go team!", lions.board.get(1).message);
        assertEquals(19, me().respectPoints);
        assertEquals(19, GameState.player.getRespectPoints());

        // Refresh replaces the list's rows group, so the wait compares against the old group
        // rather than counting children.
        board.findViewById(R.id.btnRefreshArmy).performClick();
        ViewGroup rows = (ViewGroup) ((ViewGroup) board.findViewById(R.id.Msg_List)).getChildAt(0);
        idleUntil(() -> ((ViewGroup) ((ViewGroup) board.findViewById(R.id.Msg_List)).getChildAt(0)) != rows);
        assertEquals("Go team!", text(board, R.id.txtDetail)); // newest first

        // Leaving clears the client's army and sets the server's armyId back to 0.
        assertEquals("you have sucessfully leaved League.", dialogAfterClick(board.findViewById(R.id.btnLeaveArmy)));
        assertNull(GameState.player.getArmy());
        assertEquals(0, me().armyId);
        // Only the founder remains.
        assertEquals(1, lions.members.size());
        assertFalse(board.isFinishing()); // the message stays until OK closes the board
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(board::isFinishing);
    }

    @Test
    public void armyBoardRefusals() {
        Army lions = inLions();
        synchronized (server.game()) {
            // Only the server's points drop to 0, and the refusal for the post arrives as a toast.
            // The board keeps its single entry.
            me().respectPoints = 0;
        }
        ArmyShoutOut board = openBoard();
        board.findViewById(R.id.btnShoutArmy).performClick();
        PostShoutOutArmy post = open(next(board, PostShoutOutArmy.class));
        type(post, R.id.txtPostShoutOutArmy, "Hello");
        assertEquals("You do not have enough respect points",
                toastAfterClick(post.findViewById(R.id.btn_PostShoutOutArmy)));
        assertEquals(1, lions.board.size());
        // removed from the army elsewhere: the board no longer loads, and leaving is refused
        synchronized (server.game()) {
            // Removed on the server only. GameState still names Lions, as the last assert of this
            // test shows.
            lions.members.remove(me().gangId);
            me().armyId = 0;
        }
        // A fresh board for the league the player has left fails to load and shows the load-failed
        // text instead of rows.
        ArmyShoutOut stale = open(Robolectric.buildActivity(ArmyShoutOut.class).setup());
        idleUntil(() -> stale.findViewById(R.id.txt_MessageResult).getVisibility() == View.VISIBLE);
        assertEquals(stale.getString(R.string.msg_load_army_shoutout_failed), text(stale, R.id.txt_MessageResult));
        assertEquals("You are not in this League", dialogAfterClick(stale.findViewById(R.id.btnLeaveArmy)));
        assertEquals("Lions", GameState.player.getArmy().getName());
    }

    private TransferRespectPoints transferTo(long targetId) {
        // targetId is passed as a String extra, not a long.
        Intent intent = new Intent().putExtra("targetId", String.valueOf(targetId));
        return open(Robolectric.buildActivity(TransferRespectPoints.class, intent).setup());
    }

    @Test
    public void transferRespectPointsSendsThemToTheTargetGang() {
        startToDashboard();
        Player friend;
        synchronized (server.game()) {
            friend = server.game().login("friend");
        }
        TransferRespectPoints transfer = transferTo(friend.gangId);
        // The screen shows the player's 20 points.
        assertEquals("20", text(transfer, R.id.txtRewardPoints));
        View send = transfer.findViewById(R.id.btnTransfer);
        // These inputs are refused on the screen: empty, zero, and more than the 20 held. None of
        // them changes the friend's points.
        String[][] refused = {
            {"", "Please enter respect point!"},
            {"0", "Respect point should be at least one!"},
            {"21", "Respect points cannot be greater than total respect points"},
        };
        for (String[] c : refused) {
            type(transfer, R.id.edtRespectPoint, c[0]);
            assertEquals(c[1], dialogAfterClick(send));
        }
        assertEquals(20, friend.respectPoints);
        type(transfer, R.id.edtRespectPoint, "4");
        // 4 points move: the player goes from 20 to 16 and the friend from 20 to 24.
        assertEquals("Respect Points has successfully sent", toastAfterClick(send));
        assertTrue(transfer.isFinishing());
        assertEquals(16, GameState.player.getRespectPoints());
        assertEquals(16, me().respectPoints);
        assertEquals(24, friend.respectPoints);
    }

    @Test
    public void transferRespectPointsShowsTheServersRefusals() {
        startToDashboard();
        // Gang 999 is taken as unknown to the server, and the player's own id is refused too. Both
        // refusals come back as toasts and leave the screen open.
        long[] targets = {999, GameState.player.getGangId()};
        String[] messages = {"That gang does not exist", "You cannot send respect points to yourself"};
        for (int i = 0; i < targets.length; i++) {
            TransferRespectPoints transfer = transferTo(targets[i]);
            type(transfer, R.id.edtRespectPoint, "3");
            assertEquals(messages[i], toastAfterClick(transfer.findViewById(R.id.btnTransfer)));
            assertTrue(!transfer.isFinishing());
        }
        // Neither refusal moved any points.
        assertEquals(20, GameState.player.getRespectPoints());
        assertEquals(20, me().respectPoints);
    }
}
