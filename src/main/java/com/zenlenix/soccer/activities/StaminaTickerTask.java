package com.zenlenix.soccer.activities;

class StaminaTickerTask implements Runnable {
    final Jobs jobs;

    StaminaTickerTask(Jobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public void run() {
        // Updates the rows after BuyWeaponThread has bought the weapon kept in clickedWeapon.
        this.jobs.refreshWeaponStatus(this.jobs.clickedWeapon);
    }
}
