/*
 * Thread that deletes the wall message whose id is currently stored in lastMessageId.
 */
package com.zenlenix.soccer.activities;

class MyWallAccessThread extends Thread {
    final MyWall wall;

    MyWallAccessThread(MyWall wall) {
        this.wall = wall;
    }

    public void run() {
        this.wall.deleteMessage(this.wall.lastMessageId);
    }
}
