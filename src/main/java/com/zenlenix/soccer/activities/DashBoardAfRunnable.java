/*
 * Runnable that calls updateProfile on the dashboard when posted to a handler.
 */
package com.zenlenix.soccer.activities;

class DashBoardAfRunnable implements Runnable {
    final DashBoard board;

    DashBoardAfRunnable(DashBoard board) {
        this.board = board;
    }

    @Override
    public void run() {
        this.board.updateProfile();
    }
}
