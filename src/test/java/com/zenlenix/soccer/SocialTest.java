/*
 * Robolectric tests that drive the game's social screens against the in-process game server that
 * `server.game()` exposes: the watch list, news, the wall, shout-outs, invitations, recruiting,
 * free gifts and a few hosted screens. Each test logs a guest in through to the dashboard and
 * seeds other players or data straight into the server's records. It then clicks through the real
 * activities and checks both what the screen shows and what the server's `Player` records now
 * hold. Alerts are matched by identity against the one that was latest before a click, so a test
 * can tell a new answer from an old one. Direct edits to the server are made while holding the
 * `server.game()` lock.
 */
package com.zenlenix.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.GangInfoDialog;
import com.zenlenix.soccer.activities.FightActions;
import com.zenlenix.soccer.activities.Invitations;
import com.zenlenix.soccer.activities.FacebookFriends;
import com.zenlenix.soccer.activities.FreeGifts;
import com.zenlenix.soccer.activities.CrossPromotions;
import com.zenlenix.soccer.activities.CustomDialog;
import com.zenlenix.soccer.activities.FacebookLikePage;
import com.zenlenix.soccer.activities.FeaturedAppWebView;
import com.zenlenix.soccer.activities.MyGang;
import com.zenlenix.soccer.activities.Recruit;
import com.zenlenix.soccer.activities.PostShoutOut;
import com.zenlenix.soccer.activities.ShoutOut;
import com.zenlenix.soccer.activities.MyWall;
import com.zenlenix.soccer.activities.PostMessage;
import com.zenlenix.soccer.activities.News;
import com.zenlenix.soccer.adapters.MessageDialog;
import com.zenlenix.soccer.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.Player;
import standin.Social;

/**
 * Under Robolectric the activities, dialogs, toasts and main looper run inside the JVM; `server`,
 * `startToDashboard`, `next`, `idleUntil` and `text` come from `GameTestSupport`.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends GameTestSupport {

    /** The first view under root whose text is the given one, or null. */
    static View find(View root, String text) {
        // The match is on the whole text and is case-sensitive, and any `TextView` subclass
        // counts, so a `Button` or `EditText` with that text can be returned too.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        // The search is depth-first with children in index order, so when several views match, the
        // first one met in that order is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        // Callers assert this null to prove that a row has left the screen.
        return null;
    }

    /** The message of the newest alert dialog once one newer than before shows. */
    static String alertAfter(AlertDialog before) {
        // `before` must be the alert that was latest before the click; the identity test ignores
        // it, and `ProgressDialog` (an `AlertDialog` subclass) is skipped so that a loading
        // spinner shown first is not taken for the answer.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The dashboard of a new guest, past the tutorial hint it opens. */
    static DashBoard board() {
        // Each call runs the login flow again, so data changed on the server since the last start
        // is loaded; several tests call it a second time for exactly that reason.
        return startToDashboard();
    }

    Player me() {
        // The server's record is looked up by the gang id the client holds, so it reflects what
        // requests have changed rather than the client's copy; it only works after a login has
        // filled `GameState.player`.
        return server.game().player(GameState.player.getGangId());
    }

    @Test
    public void watchListShowsAddsByFriendCodeDetailsAndRemoves() {
        DashBoard board = board();
        // A second player on another device gives the watch list a gang to add, with its own
        // friend code and gang id.
        Player other = server.game().login("second-device");
        board.findViewById(R.id.btnMyGang).performClick();
        MyGang gang = next(board, MyGang.class).get();
        // The info text becomes visible once the list has loaded with no entries; the removal step
        // later waits on the same signal.
        idleUntil(() -> gang.findViewById(R.id.txt_WatchListInfo).getVisibility() == View.VISIBLE);
        // with no suicide attacker, the suicide button offers the Suicide screen
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // With no suicide attacker, the suicide button answers with an alert; pressing its
        // negative button keeps the test on `MyGang`.
        gang.findViewById(R.id.btn_suicide).performClick();
        assertEquals(gang.getString(R.string.no_suicider_exists_text), alertAfter(offer));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // an unknown friend code: the server's answer
        gang.findViewById(R.id.btnAddToWL).performClick();
        ((EditText) gang.findViewById(R.id.edtFriendCode_WL)).setText("NOPE99");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        gang.findViewById(R.id.btnAddByFC).performClick();
        // The server's message is shown word for word, and nothing is added on the server.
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
        // The server's list now holds exactly the one gang id.
        assertEquals(Arrays.asList(other.gangId), me().watchList);
        // details of the member
        View row = gang.findViewById(14000);
        row.performClick();
        assertEquals(View.VISIBLE, gang.findViewById(R.id.actionViewPanel).getVisibility());
        gang.findViewById(R.id.btnDetails_WL).performClick();
        // `GangInfoDialog` is an activity started from `MyGang`; the other player's name is
        // searched for in its whole window.
        GangInfoDialog info = next(gang, GangInfoDialog.class).get();
        assertTrue(find(info.getWindow().getDecorView(), other.name) != null);
        // remove the member
        gang.findViewById(R.id.btnRemove_WL).performClick();
        // Removing the only member brings back the empty-list info text, on the server and on
        // screen alike.
        idleUntil(() -> gang.findViewById(R.id.txt_WatchListInfo).getVisibility() == View.VISIBLE);
        assertTrue(me().watchList.isEmpty());
        assertEquals(null, find(gang.findViewById(R.id.MyGang_List), other.name));
        // the hit list asks for the bounty the server then takes
        ((EditText) gang.findViewById(R.id.edtFriendCode_WL)).setText(other.friendCode);
        // The member is added again so that the hit-list step has a row to select.
        gang.findViewById(R.id.btnAddByFC).performClick();
        idleUntil(() -> find(gang.findViewById(R.id.MyGang_List), other.name) != null);
        gang.findViewById(14000).performClick();
        before = ShadowAlertDialog.getLatestAlertDialog();
        gang.findViewById(R.id.btnAddToHitlist_WL).performClick();
        // `peek` leaves the started intent in place; it is kept so that the same request can be
        // answered later.
        Intent hit = shadowOf(gang).peekNextStartedActivityForResult().intent;
        next(gang, FightActions.class);
        // The confirmation names the member and a bounty of $100.
        assertEquals("Add " + other.name + " to the hit list with a bounty of $100?", alertAfter(before));
        // Answering the start request with `RESULT_CANCELED` ends this step without confirming the
        // hit list.
        shadowOf(gang).receiveResult(hit, android.app.Activity.RESULT_CANCELED, null);
        // with a suicide attacker (the next start brings it), the button attacks the chosen gang
        synchronized (server.game()) {
            me().suiciders = 1;
        }
        // A fresh login loads the suicide attacker, so the suicide button is shown this time.
        DashBoard again = board();
        again.findViewById(R.id.btnMyGang).performClick();
        MyGang armed = next(again, MyGang.class).get();
        idleUntil(() -> find(armed.findViewById(R.id.MyGang_List), other.name) != null);
        assertEquals(View.VISIBLE, armed.findViewById(R.id.btn_suicide).getVisibility());
        armed.findViewById(14000).performClick();
        // a removal the server fails: the failure notice, and the member stays
        server.game().failure = "down";
        before = ShadowAlertDialog.getLatestAlertDialog();
        armed.findViewById(R.id.btnRemove_WL).performClick();
        assertEquals(armed.getString(R.string.msg_action_failure), alertAfter(before));
        // A failed removal must leave the member both on screen and in the server's list.
        assertTrue(find(armed.findViewById(R.id.MyGang_List), other.name) != null);
        assertEquals(Arrays.asList(other.gangId), me().watchList);
        server.game().failure = null;
        armed.findViewById(R.id.btn_suicide).performClick();
        FightActions attack = next(armed, FightActions.class).get();
        // The attack is started with action byte 5; the news screen's fight-back button uses 4.
        assertEquals(5, attack.getIntent().getByteExtra("action", (byte) 0));
        // The test waits for the client's count to reach 0, then checks that the server took the
        // target's health to 0 and used up the attacker.
        idleUntil(() -> GameState.player.getSuicideCount() == 0);
        assertEquals(0, other.health);
        assertEquals(0, me().suiciders);
    }

    /** Another player acts through the stand-in's own endpoint, on the player. */
    void act(Player who, String endpoint, String... more) throws Exception {
        // `gangId` is always the acting player and `targetId` always the logged-in one. `Map.of`
        // is immutable, so it is copied into a `HashMap` before extras are added. For example,
        // `act(other, "sendShoutOutMessages.aspx", "message", "Come and play")` sends `gangId`,
        // `targetId` and `message`.
        Map<String, String> p = new HashMap<>(Map.of("gangId", "" + who.gangId, "targetId", "" + me().gangId));
        // `more` is read as name/value pairs; a later key overwrites an earlier one, and an odd
        // count throws `ArrayIndexOutOfBoundsException` on `more[i + 1]`.
        for (int i = 0; i < more.length; i += 2) p.put(more[i], more[i + 1]);
        // The request goes through the client's own `ServerApi`, so it uses the same base URL and
        // encoding as the app's requests.
        com.geniteam.roleplayinggame.network.ServerApi.request(endpoint, p);
    }

    @Test
    public void newsLoadsNewerItemsWatchesFightsBackAndDeletes() throws Exception {
        DashBoard board = board();
        Player first = server.game().login("first-device"), other = server.game().login("second-device");
        // The first fight happens before the news screen first opens, so it is on the first page
        // that loads.
        act(first, "doFights.aspx");
        board.findViewById(R.id.btnNews).performClick();
        News news = next(board, News.class).get();
        idleUntil(() -> find(news.findViewById(R.id.News_List), first.name + " fought you") != null);
        // it shows the fights, and draws their tab as the chosen one
        assertEquals(R.drawable.btn_news_checked, shadowOf(news.findViewById(R.id.btnActionType).getBackground()).getCreatedFromResId());
        // Finishing this screen makes the next click open a fresh `News`, which has to fetch
        // again.
        news.finish();
        // a second visit asks only for news newer than the last seen
        act(other, "doFights.aspx");
        board.findViewById(R.id.btnNews).performClick();
        News again = next(board, News.class).get();
        View list = again.findViewById(R.id.News_List);
        idleUntil(() -> find(list, other.name + " fought you") != null);
        assertTrue(find(list, first.name + " fought you") != null);
        // The list's first child holds both rows; if the old item were fetched again and appended,
        // the count would be 3.
        assertEquals(2, ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildCount()); // each item once
        // add the news item's gang to the watch list
        assertEquals("Watch", ((TextView) list.findViewById(8080)).getText().toString());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.findViewById(8080).performClick();
        assertEquals(again.getString(R.string.txt_addtowatchlist_success), alertAfter(before));
        assertEquals(Arrays.asList(other.gangId), me().watchList);
        before = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing it again is refused by the server with a message that names the gang.
        list.findViewById(8080).performClick();
        assertEquals(other.name + " is already on your watch list", alertAfter(before));
        // fight back opens the fight for that gang
        list.findViewById(2020).performClick();
        // Fight back starts `FightActions` without waiting for a result, aimed at that gang with
        // action byte 4.
        Intent fight = shadowOf(again).getNextStartedActivity();
        assertEquals(FightActions.class.getName(), fight.getComponent().getClassName());
        assertEquals(other.gangId, fight.getLongExtra("targetId", 0));
        assertEquals(4, fight.getByteExtra("action", (byte) 0));
        // the hit list asks for the bounty the server then takes
        list.findViewById(3030).performClick();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        // The bounty is sent as a double extra and is compared with a delta of 0, so it must be
        // exactly 100.
        assertEquals(100, shadowOf(again).getNextStartedActivity().getDoubleExtra("bountyAmount", 0), 0);
        // a shout-out of a watched gang brings news that opens the shout-out board
        act(other, "sendShoutOutMessages.aspx", "message", "Come and play");
        again.finish();
        board.findViewById(R.id.btnNews).performClick();
        News third = next(board, News.class).get();
        View all = third.findViewById(R.id.News_List);
        idleUntil(() -> find(all, other.name + " fought you") != null);
        // The default tab shows fights; the all-types tab is what brings the shout-out item.
        third.findViewById(R.id.btnAllType).performClick();
        idleUntil(() -> find(all, other.name + " shouted out") != null);
        ((View) find(all, other.name + " shouted out").getParent()).findViewById(7070).performClick();
        // The button on the shout-out item's row opens the shout-out board.
        next(third, ShoutOut.class);
        // delete them all: none stays on screen, not even the newest
        before = ShadowAlertDialog.getLatestAlertDialog();
        third.findViewById(R.id.btnDeleteAll).performClick();
        // After deleting, both the server's news and the rows on screen are gone, including the
        // newest item.
        assertEquals("All news deleted.", alertAfter(before));
        assertTrue(me().news.isEmpty());
        assertEquals(null, find(all, other.name + " shouted out"));
        assertEquals(null, find(all, other.name + " fought you"));
    }

    @Test
    public void wallShowsMessagesRepliesRefusesEmptyAndDeletes() {
        DashBoard board = board();
        Player other = server.game().login("second-device");
        // The message goes straight into the server's records, before the wall first opens.
        server.game().sendMessage(other, me(), "Hello there");
        board.findViewById(R.id.btnMyWall).performClick();
        MyWall wall = next(board, MyWall.class).get();
        View list = wall.findViewById(R.id.Msg_List);
        idleUntil(() -> find(list, "Hello there") != null);
        assertTrue(find(list, other.name) != null);
        // reply: an empty message is refused, a real one reaches the other player's wall
        list.findViewById(2020).performClick();
        PostMessage post = next(wall, PostMessage.class).get();
        ((EditText) post.findViewById(R.id.Message)).setText("   ");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A message of spaces alone counts as empty and is refused before any request is sent.
        post.findViewById(R.id.btnPost).performClick();
        assertEquals(post.getString(R.string.msg_enter_message), alertAfter(before));
        ((EditText) post.findViewById(R.id.Message)).setText(" Hi back & more ");
        // The text is trimmed before sending, so `" Hi back & more "` arrives as `"Hi back &
        // more"`, with the `&` intact.
        post.findViewById(R.id.btnPost).performClick();
        // The screen finishes once sending succeeds, and the success toast is checked after that.
        idleUntil(post::isFinishing);
        assertEquals(post.getString(R.string.msg_sent_success), ShadowToast.getTextOfLatestToast());
        // The reply is the first entry on the other player's wall and carries the logged-in gang
        // as its sender.
        assertEquals("Hi back & more", other.wall.get(0).text);
        assertEquals(me().gangId, other.wall.get(0).senderId);
        // the next visit keeps the messages not deleted, with the new one
        server.game().sendMessage(other, me(), "Second note");
        wall.finish();
        board.findViewById(R.id.btnMyWall).performClick();
        MyWall again = next(board, MyWall.class).get();
        View list2 = again.findViewById(R.id.Msg_List);
        idleUntil(() -> find(list2, "Second note") != null);
        assertTrue(find(list2, "Hello there") != null);
        // delete all clears the wall here and on the server
        again.findViewById(R.id.btnDeleteAll).performClick();
        // Delete all empties the list on screen and the server's wall.
        idleUntil(() -> find(list2, "Hello there") == null && find(list2, "Second note") == null);
        assertTrue(me().wall.isEmpty());
    }

    @Test
    public void shoutOutPostsPagesAndOpensTheNamedScreen() {
        // `board()` is called only to log in; `ShoutOut` is built directly below.
        board();
        Player other = server.game().login("second-device");
        // Gang id 0 and an empty name make this a shout-out from the game rather than a player;
        // its link is set on the returned object.
        server.game().addShoutOut(0, "", "Visit the club shop", "").url = "http://127.0.0.1/shop";
        server.game().addShoutOut(0, "", "Open invitations", "Invitations");
        // Ten player shout-outs are added after the two game ones, so the newest page is filled
        // with player posts.
        for (int i = 1; i <= 10; i++) server.game().addShoutOut(other.gangId, other.name, "Shout " + i, "");
        ShoutOut board = Robolectric.buildActivity(ShoutOut.class).setup().get();
        View list = board.findViewById(R.id.Msg_List);
        idleUntil(() -> find(list, "Shout 10") != null);
        // With "Shout 10" shown and "Open invitations" absent, the first page holds only the
        // newest shout-outs.
        assertEquals(null, find(list, "Open invitations"));
        // the hit-list button aims at the author's gang
        ((View) find(list, "Shout 10").getParent()).findViewById(1950).performClick();
        idleUntil(() -> shadowOf(board).peekNextStartedActivity() != null);
        assertEquals(other.gangId, shadowOf(board).getNextStartedActivity().getLongExtra("targetId", 0));
        // post: forbidden characters are refused, a plain text costs one respect point
        board.findViewById(R.id.btnShout).performClick();
        PostShoutOut post = next(board, PostShoutOut.class).get();
        ((EditText) post.findViewById(R.id.Message_ShoutOut)).setText("<b>hi</b>");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        post.findViewById(R.id.btn_ShoutOut).performClick();
        // Markup characters are refused with the invalid-message alert, and no respect point is
        // charged.
        assertEquals(post.getString(R.string.msg_invalid_message), alertAfter(before));
        ((EditText) post.findViewById(R.id.Message_ShoutOut)).setText(" Go team go ");
        post.findViewById(R.id.btn_ShoutOut).performClick();
        idleUntil(post::isFinishing);
        // A plain post takes one point from the guest's 20 (the count `StartFlowTest` checks) on
        // the server and in the client alike.
        assertEquals(19, me().respectPoints);
        assertEquals(19, GameState.player.getRespectPoints());
        // The new post only shows after a refresh.
        board.findViewById(R.id.btnRefresh).performClick();
        idleUntil(() -> find(list, "Go team go") != null);
        // "more" brings the next page, with the game's shout-out that opens its screen
        list.findViewById(2003).performClick();
        idleUntil(() -> find(list, "Open invitations") != null);
        assertEquals(null, find(list, "Go team go"));
        ((View) find(list, "Open invitations").getParent()).findViewById(R.id.btnURL).performClick();
        // A game shout-out whose screen field is "Invitations" opens that screen.
        next(board, Invitations.class);
        // a game shout-out with a link opens it in the browser
        ((View) find(list, "Visit the club shop").getParent()).findViewById(R.id.btnURL).performClick();
        assertEquals("http://127.0.0.1/shop?id=" + GameState.player.getUserId() + "&gamename=soccer",
                shadowOf(board).getNextStartedActivity().getDataString());
    }

    @Test
    public void invitationsAcceptOneRejectOneRejectAll() {
        DashBoard board = board();
        Player a = server.game().login("device-a"), b = server.game().login("device-b"), c = server.game().login("device-c");
        // Three players invite the logged-in one before the screen opens.
        for (Player p : new Player[] {a, b, c}) server.game().invite(p, me());
        board.findViewById(R.id.btnInvitations).performClick();
        Invitations inv = next(board, Invitations.class).get();
        View list = inv.findViewById(R.id.Invitations_List);
        // The wait is for `c`, the last inviter, so all three rows are there before any click.
        idleUntil(() -> find(list, c.name) != null);
        ((View) find(list, a.name).getParent()).findViewById(1020).performClick();
        // View 1020 on `a`'s row accepts the invitation: the row goes, and both gangs count 2 on
        // the server and on screen.
        idleUntil(() -> find(list, a.name) == null);
        assertEquals(Arrays.asList(a.gangId), me().gangMembers);
        assertEquals(2, me().gangSize);
        assertEquals(2, a.gangSize);
        assertEquals("2", text(inv, R.id.txtGangSize));
        ((View) find(list, b.name).getParent()).findViewById(1010).performClick();
        // View 1010 rejects `b`'s invitation, leaving only `c`'s.
        idleUntil(() -> find(list, b.name) == null);
        assertEquals(1, me().invitations.size());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        inv.findViewById(R.id.btnRejectAll).performClick();
        // Reject all removes `c`'s invitation but leaves the gang as it was, and `b` keeps a gang
        // size of 1.
        assertEquals(inv.getString(R.string.msg_invitation_allrejected), alertAfter(before));
        assertTrue(me().invitations.isEmpty());
        assertEquals(Arrays.asList(a.gangId), me().gangMembers);
        assertEquals(1, b.gangSize);
        // an invitation withdrawn meanwhile: the server's answer
        server.game().invite(b, me());
        inv.finish();
        board.findViewById(R.id.btnInvitations).performClick();
        Invitations again = next(board, Invitations.class).get();
        idleUntil(() -> find(again.findViewById(R.id.Invitations_List), b.name) != null);
        // The server's invitations are cleared while the screen still shows `b`'s row, so
        // accepting finds nothing to accept.
        synchronized (server.game()) {
            me().invitations.clear();
        }
        before = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.btnAcceptAll).performClick();
        assertEquals("The invitation is no longer there", alertAfter(before));
        // The failed accept adds no member.
        assertEquals(1, me().gangMembers.size());
    }

    /** Clicks a button, answers the alert it brings with OK and returns the alert's message. */
    static String clickForAlert(View button) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The alert must offer a positive button, because it is pressed after the message has been
        // read.
        button.performClick();
        String message = alertAfter(before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the button's handlers finish before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void recruitInvitesByFriendCodeAndEmailAndListsSocialFriends() {
        // The other player logs in before this board, so it already exists when the recruit screen
        // asks the server for a suggested code.
        Player other = server.game().login("second-device");
        DashBoard board = board();
        synchronized (server.game()) {
            // Seeded under the lock: two social friends, one of them already invited by the id
            // "77".
            me().socialFriends.add(new Social.Named(77, "Ann"));
            me().socialFriends.add(new Social.Named(78, "Bob"));
            me().invited.add("77");
        }
        board.findViewById(R.id.btnRecruit).performClick();
        Recruit recruit = next(board, Recruit.class).get();
        // The test waits for the social friends to reach the client.
        idleUntil(() -> GameState.socialFriends != null);
        // a new player's hint: its OK leaves the screen open
        Dialog hint = null;
        // The last shown `MessageDialog` is used as the hint; without one, `hint` stays null and
        // the next line throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MessageDialog) hint = d;
        assertEquals(recruit.getString(R.string.msg_recruit_info), text(hint, R.id.txtDialogMessage));
        hint.findViewById(R.id.btnDialogOk).performClick();
        // Pressing OK on the hint leaves the recruit screen open.
        assertTrue(!recruit.isFinishing());
        EditText code = recruit.findViewById(R.id.edtFriendCode), email = recruit.findViewById(R.id.edtEmailAddress);
        View byCode = recruit.findViewById(R.id.btnInviteByFC), byEmail = recruit.findViewById(R.id.btnInviteByEmail);
        // the recruiting step: the locked code field holds the server's suggestion, which Add invites
        assertTrue(!code.isEnabled());
        assertEquals(other.friendCode, code.getText().toString());
        assertEquals(recruit.getString(R.string.msg_invite_success), clickForAlert(byCode));
        assertEquals(me().gangId, other.invitations.get(0).inviterId);
        // After a successful invite, the field is emptied and the gang size goes to 2 on screen
        // and on the server.
        assertEquals("", code.getText().toString());
        assertEquals("2", text(recruit, R.id.txtGangSize));
        assertEquals(2, me().gangSize);
        // the first invite ends the recruiting step: codes and e-mails can be typed now
        assertTrue(GameState.player.hasRecruited());
        // Once `hasRecruited` is true, an empty code is refused on the screen with the enter-code
        // message.
        assertEquals(recruit.getString(R.string.msg_enter_fricode), clickForAlert(byCode));
        code.setText("ZZ99");
        assertEquals("No gang has the friend code ZZ99", clickForAlert(byCode));
        code.setText(other.friendCode);
        // The suggested player was invited above, so the server refuses a second invite.
        assertEquals(other.name + " is already invited", clickForAlert(byCode));
        email.setText("");
        assertEquals(recruit.getString(R.string.msg_enter_email), clickForAlert(byEmail));
        email.setText("not-an-address");
        assertEquals("Not a valid e-mail address", clickForAlert(byEmail));
        email.setText("pal@example.com");
        assertEquals(recruit.getString(R.string.msg_invite_success), clickForAlert(byEmail));
        // The e-mail is appended after the seeded "77"; the invalid address was never stored.
        assertEquals(Arrays.asList("77", "pal@example.com"), me().invited);
        // an invite the server fails is not taken for the earlier success
        server.game().failure = "down";
        email.setText("mate@example.com");
        // The failure alert must replace the earlier success message.
        assertEquals(recruit.getString(R.string.msg_invite_failed), clickForAlert(byEmail));
        server.game().failure = null;
        // the social friends' list opens from its button
        recruit.findViewById(R.id.btnFriends).performClick();
        FacebookFriends friends = next(recruit, FacebookFriends.class).get();
        View list = friends.findViewById(R.id.friends_List);
        idleUntil(() -> find(list, "Bob") != null);
        // The status is the second child of the friend's row: Ann's id "77" is in the invited
        // list, Bob's 78 is not.
        assertEquals("Invited", ((TextView) ((ViewGroup) find(list, "Ann").getParent()).getChildAt(1)).getText());
        assertEquals("Not invited", ((TextView) ((ViewGroup) find(list, "Bob").getParent()).getChildAt(1)).getText());
        // the next start knows the gang has recruited: the whole screen is open at once
        DashBoard again = board();
        again.findViewById(R.id.btnRecruit).performClick();
        // On the next start the e-mail field is enabled at once, without the recruiting step.
        assertTrue(next(again, Recruit.class).get().findViewById(R.id.edtEmailAddress).isEnabled());
    }

    @Test
    public void freeGiftGoesToTheGangMembers() {
        DashBoard board = startToDashboard(); // the day's first start brings the day's gifts
        Player other = server.game().login("second-device");
        board.findViewById(R.id.btnFreeGifts).performClick();
        FreeGifts gifts = next(board, FreeGifts.class).get();
        View list = gifts.findViewById(R.id.gifts_list);
        // The gift's send button is the second child of the row that holds the gift's name.
        View kit = ((ViewGroup) find(list, "Team kit").getParent()).getChildAt(1);
        // With no gang members, the server refuses the gift.
        assertEquals("Invite friends to your gang first", clickForAlert(kit));
        // `joinGangs` makes the other player a member, so the same button now sends.
        server.game().joinGangs(other, me());
        assertEquals("Your free gift was sent to your gang.", clickForAlert(kit));
        assertEquals(Arrays.asList("Team kit from " + me().name), other.giftsReceived);
        // The sender keeps one record per gift sent.
        assertEquals(1, me().gifts.size());
        // the kit is no longer among today's gifts; the ball goes too
        assertEquals(null, find(list, "Team kit"));
        assertEquals(gifts.getString(R.string.msg_send_gift), clickForAlert(((ViewGroup) find(list, "Golden ball").getParent()).getChildAt(1)));
        assertEquals("Golden ball from " + me().name, other.giftsReceived.get(1));
        // Once both gifts are sent, the list shows its empty text.
        assertTrue(find(list, "No gifts available.") != null);
    }

    @Test
    public void screensTheHostOpensShowTheirExtrasAndClose() {
        board();
        // `CustomDialog` shows the `message` extra and finishes on close.
        CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class,
                new Intent().putExtra("message", "Welcome back")).setup().get();
        assertEquals("Welcome back", text(dialog, R.id.lblMsg));
        dialog.findViewById(R.id.btnClose).performClick();
        assertTrue(dialog.isFinishing());
        FeaturedAppWebView web = Robolectric.buildActivity(FeaturedAppWebView.class,
                new Intent().putExtra("AppURL", "http://127.0.0.1/featured")).setup().get();
        // The web screen loads the `AppURL` extra into its `WebView`.
        assertEquals("http://127.0.0.1/featured",
                shadowOf((WebView) web.findViewById(R.id.FeaturedAppWebView1)).getLastLoadedUrl());
        assertFalse(web.isFinishing()); // the page stays shown
        // The like-page screen also stays open after setup.
        assertFalse(Robolectric.buildActivity(FacebookLikePage.class).setup().get().isFinishing());
        CrossPromotions promo = Robolectric.buildActivity(CrossPromotions.class).setup().get();
        promo.findViewById(R.id.btn_close_gamescreen).performClick();
        // `CrossPromotions` finishes from its close button.
        assertTrue(promo.isFinishing());
    }

    @Test
    public void watchListPagesAndAShoutOutNeedsItsRespectPoints() {
        DashBoard board = board();
        synchronized (server.game()) {
            // Twelve watched gangs and no respect points are seeded directly under the lock.
            for (int i = 0; i < 12; i++) me().watchList.add(server.game().login("device-" + i).gangId);
            me().respectPoints = 0;
        }
        board.findViewById(R.id.btnMyGang).performClick();
        MyGang gang = next(board, MyGang.class).get();
        View list = gang.findViewById(R.id.MyGang_List);
        idleUntil(() -> find(list, server.game().player(me().watchList.get(9)).name) != null);
        // Index 9 is shown but index 10 is not, so the first page holds ten entries.
        assertEquals(null, find(list, server.game().player(me().watchList.get(10)).name));
        list.findViewById(2003).performClick();
        idleUntil(() -> find(list, server.game().player(me().watchList.get(11)).name) != null);
        // After the second page shows index 11, the more button (view 2003) is gone, and the
        // client holds all 12 entries.
        assertEquals(null, list.findViewById(2003));
        assertEquals(12, GameState.watchList.size());
        PostShoutOut post = Robolectric.buildActivity(PostShoutOut.class).setup().get();
        ((EditText) post.findViewById(R.id.Message_ShoutOut)).setText("Anyone?");
        post.findViewById(R.id.btn_ShoutOut).performClick();
        // With 0 respect points the post is refused with a toast: nothing reaches the server, and
        // the screen stays open.
        idleUntil(() -> "A shout-out costs 1 respect point(s)".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.game().shoutOuts.isEmpty());
        assertTrue(!post.isFinishing());
    }
}
