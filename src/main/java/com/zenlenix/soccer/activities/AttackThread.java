package com.zenlenix.soccer.activities;

class AttackThread extends Thread {
    final Hitlist hitlist;
    private final long playerId;

    AttackThread(Hitlist hitlist, long playerId) {
        this.hitlist = hitlist;
        this.playerId = playerId;
    }

    @Override
    public void run() {
        this.hitlist.attackPlayer(this.playerId);
        // Always posted: showAttackResult closes the progress dialog and clears the attacking flag
        // that blocks Back and new attacks.
        this.hitlist.attackHandler.post(this.hitlist.postFightRunnable);
    }
}
