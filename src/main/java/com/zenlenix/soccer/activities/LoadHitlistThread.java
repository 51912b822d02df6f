package com.zenlenix.soccer.activities;

class LoadHitlistThread extends Thread {
    final Hitlist hitlist;

    LoadHitlistThread(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void run() {
        this.hitlist.loadHitlist(true);
        // The list is shown (and the progress dialog closed) unless the screen is being left.
        if (!this.hitlist.backPressed) {
            this.hitlist.updateHandler.post(this.hitlist.updateRunnable);
        }
    }
}
