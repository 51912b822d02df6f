package com.zenlenix.soccer.activities;

/**
 * Handler task that calls showMessages for the owning wall with true.
 */
class MyWallRefreshRunnable implements Runnable {
    final MyWall wall;

    MyWallRefreshRunnable(MyWall wall2) {
        this.wall = wall2;
    }

    public void run() {
        this.wall.showMessages(true);
    }
}
