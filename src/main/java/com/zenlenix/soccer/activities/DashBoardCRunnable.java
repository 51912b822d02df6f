/*
 * Wraps the dashboard's refreshDashboard call as a Runnable so it can be posted to a handler.
 */
package com.zenlenix.soccer.activities;

class DashBoardCRunnable implements Runnable {
    final DashBoard board;

    DashBoardCRunnable(DashBoard board) {
        this.board = board;
    }

    @Override
    public void run() {
        this.board.refreshDashboard();
    }
}
