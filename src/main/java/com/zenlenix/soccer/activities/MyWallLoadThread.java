/*
 * Thread that loads wall messages, then posts updateVitalsTask to uiHandler only if MyWall has not
 * exited, paused or been flagged for reload.
 */
package com.zenlenix.soccer.activities;

class MyWallLoadThread extends Thread {
    final MyWall wall;

    MyWallLoadThread(MyWall wall) {
        this.wall = wall;
    }

    public void run() {
        this.wall.loadMessages();
        if (!(this.wall.exiting || this.wall.paused || this.wall.needsReload)) {
            this.wall.uiHandler.post(this.wall.updateVitalsTask);
        }
    }
}
