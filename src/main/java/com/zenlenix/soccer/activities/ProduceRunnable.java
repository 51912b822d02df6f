package com.zenlenix.soccer.activities;

class ProduceRunnable implements Runnable {
    final WeaponsProduce produce;

    ProduceRunnable(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        // ProduceThread has placed the order; the row shows it in process (or the error).
        this.produce.onProductionStarted(this.produce.pendingItem);
    }
}
