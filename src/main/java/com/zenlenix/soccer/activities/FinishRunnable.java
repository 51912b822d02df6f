package com.zenlenix.soccer.activities;

class FinishRunnable implements Runnable {
    final WeaponsProduce produce;

    FinishRunnable(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        // PurchaseThread has bought the parts; reports the purchase and reloads the factory.
        this.produce.handleBuyPartsResult();
    }
}
