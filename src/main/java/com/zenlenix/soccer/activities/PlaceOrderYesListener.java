/*
 * Confirm button of the production order: hands the item chosen when the dialog was built to
 * startProducing.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

import com.geniteam.roleplayinggame.model.Item2;

class PlaceOrderYesListener implements DialogInterface.OnClickListener {
    final WeaponsProduce produce;
    /**
     * Fixed at construction, so each order dialog needs its own listener.
     */
    private final Item2 item;

    PlaceOrderYesListener(WeaponsProduce produce, Item2 item) {
        this.produce = produce;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.produce.startProducing(this.item);
    }
}
