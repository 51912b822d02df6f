/*
 * Loads dashboard data off the UI thread, then posts dataLoadedRunnable to the board's handler so
 * the result is applied there.
 */
package com.zenlenix.soccer.activities;

class DashBoardRefreshThread extends Thread {
    final DashBoard board;

    DashBoardRefreshThread(DashBoard board) {
        this.board = board;
    }

    @Override
    public void run() {
        this.board.loadDashboardData();
        this.board.handler.post(this.board.dataLoadedRunnable);
    }
}
