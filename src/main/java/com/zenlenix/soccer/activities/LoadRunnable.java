/*
 * Dismisses the factory upgrade progress dialog and ignores any error, so the memory error is
 * still shown if the dismissal fails.
 */
package com.zenlenix.soccer.activities;

class LoadRunnable implements Runnable {
    final FactoryUpgrade upgrade;

    LoadRunnable(FactoryUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void run() {
        try {
            if (this.upgrade.progressDialog != null) {
                this.upgrade.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        this.upgrade.showMemoryError();
    }
}
