/*
 * Runnable that redraws the wall by calling showMessages(true).
 */
package com.zenlenix.soccer.activities;

class MyWallRefreshRunnable implements Runnable {
    final MyWall wall;

    MyWallRefreshRunnable(MyWall wall) {
        this.wall = wall;
    }

    public void run() {
        this.wall.showMessages(true);
    }
}
