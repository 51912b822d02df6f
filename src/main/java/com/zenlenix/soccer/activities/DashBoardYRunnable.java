/*
 * Runnable form of the dashboard's updateTimers call, for posting to a handler.
 */
package com.zenlenix.soccer.activities;

class DashBoardYRunnable implements Runnable {
    final DashBoard board;

    DashBoardYRunnable(DashBoard board) {
        this.board = board;
    }

    @Override
    public void run() {
        this.board.updateTimers();
    }
}
