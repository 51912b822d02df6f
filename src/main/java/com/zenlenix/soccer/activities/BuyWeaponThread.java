/*
 * Buys count units of the weapon off the UI thread, then posts staminaTicker to the UI handler
 * unless the Jobs screen is exiting.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.model.Item2;

class BuyWeaponThread extends Thread {
    final Jobs jobs;
    final Item2 weapon;
    final int count;

    BuyWeaponThread(Jobs jobs, Item2 weapon, int count) {
        this.jobs = jobs;
        this.weapon = weapon;
        this.count = count;
    }

    @Override
    public void run() {
        this.jobs.purchaseWeapon(this.weapon, this.count);
        if (!this.jobs.exitRequested) {
            this.jobs.uiHandler.post(this.jobs.staminaTicker);
        }
    }
}
