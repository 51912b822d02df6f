/*
 * Thread that runs the fight screen's loadWeaponList off the UI thread.
 */
package com.zenlenix.soccer.activities;

class LoadWeaponsThread extends Thread {
    final Fight fight;

    LoadWeaponsThread(Fight fight) {
        this.fight = fight;
    }

    @Override
    public void run() {
        this.fight.loadWeaponList();
    }
}
