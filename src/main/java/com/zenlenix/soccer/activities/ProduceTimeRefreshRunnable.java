package com.zenlenix.soccer.activities;

class ProduceTimeRefreshRunnable implements Runnable {
    final WeaponsProduce produce;

    ProduceTimeRefreshRunnable(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        // The once-a-second tick of TimerWorker: counts the production time down.
        this.produce.updateTimeLeftText();
    }
}
