/*
 * Poll loop that posts showMessagesTask to pollHandler about once a second until its thread is
 * interrupted.
 */
package com.zenlenix.soccer.activities;

class MyWallPollRunnable implements Runnable {
    final MyWall wall;

    MyWallPollRunnable(MyWall wall) {
        this.wall = wall;
    }

    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            this.wall.pollHandler.post(this.wall.showMessagesTask);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Sleep clears the interrupt flag when it throws, so it is set again here;
                // otherwise the while test would stay true and the loop would never end.
                Thread.currentThread().interrupt();
            }
        }
    }
}
