/*
 * Positive-button handler for the not-enough-points prompt on the factory upgrade screen: it logs
 * the answer as interested, then opens the in-app products screen with an inAppFrom extra of
 * FactoryUpgrade.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

class BuyAllRespectPointsListener implements DialogInterface.OnClickListener {
    final FactoryUpgrade upgrade;

    BuyAllRespectPointsListener(FactoryUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserInputs", " Interested");
        UiUtils.logEventWithParams(
                TrackingEvents.mdDialogNotEnoughRp, hashMap);
        Intent intent = new Intent(this.upgrade, InAppProducts.class);
        intent.putExtra("inAppFrom", "FactoryUpgrade");
        this.upgrade.startActivity(intent);
    }
}
