package com.zenlenix.soccer.activities;

class RefreshHitlistThread extends Thread {
    final Hitlist hitlist;

    RefreshHitlistThread(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void run() {
        // A refresh asks the server again and does not keep the parsed list as the cached one.
        this.hitlist.loadHitlist(false);
        if (!this.hitlist.backPressed) {
            this.hitlist.updateHandler.post(this.hitlist.updateRunnable);
        }
    }
}
