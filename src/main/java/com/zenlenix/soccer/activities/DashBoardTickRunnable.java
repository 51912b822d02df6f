/*
 * Posts timerRunnable to timerHandler about once a second until its thread is interrupted.
 */
package com.zenlenix.soccer.activities;

class DashBoardTickRunnable implements Runnable {
    final DashBoard board;

    DashBoardTickRunnable(DashBoard board) {
        this.board = board;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            this.board.timerHandler.post(this.board.timerRunnable);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // A throwing sleep clears the interrupt flag, so the flag is set again here;
                // without this the loop would not end.
                Thread.currentThread().interrupt();
            }
        }
    }
}
