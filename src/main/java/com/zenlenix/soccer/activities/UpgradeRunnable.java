package com.zenlenix.soccer.activities;

import com.zenlenix.soccer.support.UiUtils;

class UpgradeRunnable implements Runnable {
    final WeaponsProduce produce;

    UpgradeRunnable(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void run() {
        // The factory's tools have loaded: offer to buy the parts still missing. A failed load is
        // reported instead.
        try {
            if (this.produce.progressDialog != null) {
                this.produce.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        if (this.produce.errorMessage.equals("")) {
            this.produce.alertMessage = this.produce.getRemainingPartsText();
            this.produce.showConfirmDialog();
        } else {
            UiUtils.showMessageDialog(this.produce, this.produce.errorMessage);
        }
    }
}
