package com.zenlenix.soccer.activities;

class MyWallTimedThread extends Thread {
    final MyWall wall;
    private final long timestamp;

    MyWallTimedThread(MyWall wall, long timestamp) {
        this.wall = wall;
        this.timestamp = timestamp;
    }

    public void run() {
        // The delete is sent even after a pause; only the reload post is skipped.
        this.wall.removeMessage(this.timestamp);
        if (!(this.wall.exiting || this.wall.paused || this.wall.needsReload)) {
            this.wall.uiHandler.post(this.wall.reloadMessagesTask);
        }
    }
}
