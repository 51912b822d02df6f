/*
 * Runnable that refreshes MyWall's time labels first and then its vitals.
 */
package com.zenlenix.soccer.activities;

class MyWallUpdateRunnable implements Runnable {
    final MyWall wall;

    MyWallUpdateRunnable(MyWall wall) {
        this.wall = wall;
    }

    public void run() {
        this.wall.updateTimeLabels();
        this.wall.updateVitals();
    }
}
