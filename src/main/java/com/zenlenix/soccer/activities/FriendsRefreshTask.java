/*
 * Rebuilds the friends list on the UI thread: it clears the friends_List container, builds a new
 * FriendList and adds it so that it fills the container.
 */
package com.zenlenix.soccer.activities;

import android.widget.LinearLayout;

import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.adapters.FriendList;

class FriendsRefreshTask implements Runnable {
    final FacebookFriends friends;

    FriendsRefreshTask(FacebookFriends friends) {
        this.friends = friends;
    }

    @Override
    public void run() {
        try {
            ((LinearLayout) this.friends.findViewById(R.id.friends_List)).removeAllViews();
            // If building the list throws, the earlier friendList value is added instead; the
            // outer catch swallows any failure while adding.
            try {
                this.friends.friendList = new FriendList(this.friends);

            } catch (Throwable th) {
            }
            ((LinearLayout) this.friends.findViewById(R.id.friends_List)).addView(this.friends.friendList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } catch (Throwable th2) {
        }
    }
}
