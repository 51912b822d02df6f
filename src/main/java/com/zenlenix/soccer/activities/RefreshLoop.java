package com.zenlenix.soccer.activities;

class RefreshLoop implements Runnable {
    final Hitlist hitlist;

    RefreshLoop(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void run() {
        // Posts the header tick about once a second until stopRefreshThread interrupts the thread.
        while (!Thread.currentThread().isInterrupted()) {
            this.hitlist.refreshHandler.post(this.hitlist.headerTickRunnable);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
