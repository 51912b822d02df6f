/*
 * Logs a Later answer for the not-enough-points event and does nothing more; the interested
 * handlers log the same event, so only the UserInputs value tells the answers apart.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

class CancelBuyListener implements DialogInterface.OnClickListener {
    final FactoryUpgrade upgrade;

    CancelBuyListener(FactoryUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserInputs", " Later");
        UiUtils.logEventWithParams(TrackingEvents.mdDialogNotEnoughRp, hashMap);
    }
}
