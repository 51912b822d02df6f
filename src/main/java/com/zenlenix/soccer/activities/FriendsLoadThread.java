package com.zenlenix.soccer.activities;

class FriendsLoadThread extends Thread {
    final FacebookFriends friends;

    FriendsLoadThread(FacebookFriends friends) {
        this.friends = friends;
    }

    @Override
    public void run() {
        // Only posts refreshTask to handler; nothing is loaded on this thread.
        this.friends.handler.post(this.friends.refreshTask);
    }
}
