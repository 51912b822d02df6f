/*
 * Builds its rows once, in the constructor, from GameState.socialFriends, so later changes to that
 * list show only in a newly built FriendList. A null or empty list gives a single centered message
 * instead of rows. Each row puts the friend's name on the left and a status label on the right;
 * the label's text and colour both come from the friend's invited flag.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.SocialFriend;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

/**
 * Vertical list of the player's social-network friends (GameState.socialFriends, loaded by
 * Recruit), one row per friend with its name and whether an invitation was already sent.
 */
public class FriendList extends LinearLayout {

	public FriendList(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		List<SocialFriend> friends = GameState.socialFriends;
		// Null and empty are handled alike, and the return skips the row loop, so the message is
		// the only child.
		if (friends == null || friends.size() == 0) {
			TextView empty = new TextView(context);
			empty.setText("No friends found.");
			empty.setTextColor(Color.WHITE);
			empty.setGravity(Gravity.CENTER);
			addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			return;
		}
		for (int i = 0; i < friends.size(); i++) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The margins are 5dp on the sides, 4dp on top and none below, so rows are spaced only
			// by each row's top margin.
			params.setMargins(UiUtils.dipToPx(5, context), UiUtils.dipToPx(4, context), UiUtils.dipToPx(5, context), 0);
			addView(buildFriendRow(context, friends.get(i)), params);
		}
	}

	/**
	 * Builds one row for a non-null friend; getName and isInvited are called on it directly.
	 */
	private LinearLayout buildFriendRow(Context context, SocialFriend friend) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);

		TextView name = new TextView(context);
		name.setText(friend.getName());
		name.setMaxLines(1);
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setTypeface(Fonts.titleFont);
		name.setTextColor(Color.WHITE);
		// A zero width with weight 1 gives the name all the width the status label leaves, so a
		// long name is cut to one line with an ellipsis instead of pushing the label out.
		row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		// Friends already invited from Recruit are marked; the others are shown as not invited.
		TextView state = new TextView(context);
		state.setText(friend.isInvited() ? "Invited" : "Not invited");
		state.setTypeface(Fonts.regularFont);
		// Invited friends get a green label and the others light gray.
		state.setTextColor(friend.isInvited() ? Color.rgb(177, 212, 61) : Color.LTGRAY);
		row.addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return row;
	}
}
