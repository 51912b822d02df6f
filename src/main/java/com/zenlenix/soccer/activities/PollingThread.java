package com.zenlenix.soccer.activities;

/**
 * Body of the army shout-out screen's polling thread: posts the per-second tick until the thread
 * is interrupted (stopShoutThread).
 */
class PollingThread implements Runnable {
    final ArmyShoutOut shoutOut;

    PollingThread(ArmyShoutOut armyShoutOut) {
        this.shoutOut = armyShoutOut;
    }

    @Override
    public void run() {
        // Restoring the interrupt flag after sleep is what ends the loop.
        while (!Thread.currentThread().isInterrupted()) {
            this.shoutOut.uiHandler.post(this.shoutOut.updateTask);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
