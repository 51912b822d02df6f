/*
 * Posted step that calls refreshTopBar on the dashboard.
 */
package com.zenlenix.soccer.activities;

class DashBoardURunnable implements Runnable {
    final DashBoard board;

    DashBoardURunnable(DashBoard board) {
        this.board = board;
    }

    @Override
    public void run() {
        this.board.refreshTopBar();
    }
}
