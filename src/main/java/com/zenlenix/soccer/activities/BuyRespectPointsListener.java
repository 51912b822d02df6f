/*
 * Does the same work as the buy-all listener in the opposite order: it first starts the in-app
 * products screen with an inAppFrom extra of FactoryUpgrade, then logs the not-enough-points event
 * with UserInputs set to Interested.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

class BuyRespectPointsListener implements DialogInterface.OnClickListener {
    final FactoryUpgrade upgrade;

    BuyRespectPointsListener(FactoryUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent buyRp = new Intent(this.upgrade, InAppProducts.class);
        buyRp.putExtra("inAppFrom", "FactoryUpgrade");
        this.upgrade.startActivity(buyRp);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserInputs", " Interested");
        UiUtils.logEventWithParams(TrackingEvents.mdDialogNotEnoughRp, hashMap);
    }
}
