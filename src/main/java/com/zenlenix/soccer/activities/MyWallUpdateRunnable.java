package com.zenlenix.soccer.activities;

/**
 * Handler task that refreshes the time labels first, then the vitals.
 */
class MyWallUpdateRunnable implements Runnable {
    final MyWall wall;

    MyWallUpdateRunnable(MyWall wall2) {
        this.wall = wall2;
    }

    public void run() {
        this.wall.updateTimeLabels();
        this.wall.updateVitals();
    }
}
