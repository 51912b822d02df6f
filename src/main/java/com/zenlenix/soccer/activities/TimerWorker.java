package com.zenlenix.soccer.activities;

class TimerWorker implements Runnable {
    final WeaponsProduce produce;

    TimerWorker(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        // Posts the countdown tick about once a second. Restoring the interrupt flag after sleep
        // is what ends the loop (stopTimer interrupts the thread).
        while (!Thread.currentThread().isInterrupted()) {
            this.produce.tickHandler.post(this.produce.refreshRunnable);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
