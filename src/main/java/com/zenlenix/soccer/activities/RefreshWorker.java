package com.zenlenix.soccer.activities;

/**
 * Body of ArmiesList's refresh thread: posts the header update about once a second until the
 * thread is interrupted (stopTimer).
 */
class RefreshWorker implements Runnable {
    final ArmiesList list;

    RefreshWorker(ArmiesList owner) {
        list = owner;
    }

    @Override
    public void run() {
        // Restoring the interrupt flag after sleep is what ends the loop.
        while (!Thread.currentThread().isInterrupted()) {
            list.uiHandler.post(list.updateRunnable);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
