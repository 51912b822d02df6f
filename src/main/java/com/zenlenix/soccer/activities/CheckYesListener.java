/*
 * Positive button of the same dialog: it logs " Interested" under the same event and key as the No
 * listener, then opens InAppProducts from the WeaponsProduce screen.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

class CheckYesListener implements DialogInterface.OnClickListener {
    final WeaponsProduce produce;

    CheckYesListener(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Too few respect points: opens the respect point store, which returns to this screen.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserInputs", " Interested");
        UiUtils.logEventWithParams(TrackingEvents.mdDialogNotEnoughRp, hashMap);
        Intent intent = new Intent(this.produce, InAppProducts.class);
        // Tells the store which screen opened it.
        intent.putExtra("inAppFrom", "WeaponsProduce");
        this.produce.startActivity(intent);
    }
}
