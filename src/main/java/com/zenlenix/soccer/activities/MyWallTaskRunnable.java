/*
 * Runnable that rebuilds the wall's message list through reloadMessageList.
 */
package com.zenlenix.soccer.activities;

class MyWallTaskRunnable implements Runnable {
    final MyWall wall;

    MyWallTaskRunnable(MyWall wall) {
        this.wall = wall;
    }

    public void run() {
        this.wall.reloadMessageList();
    }
}
