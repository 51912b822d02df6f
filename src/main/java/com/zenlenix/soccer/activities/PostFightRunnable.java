package com.zenlenix.soccer.activities;

/**
 * Shows the outcome of the attack that AttackThread has just sent, on the UI thread.
 */
class PostFightRunnable implements Runnable {
    final Hitlist hitlist;

    PostFightRunnable(Hitlist hitlist) {
        this.hitlist = hitlist;
    }

    @Override
    public void run() {
        this.hitlist.showAttackResult();
    }
}
