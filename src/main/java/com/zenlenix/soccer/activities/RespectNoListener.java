package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

class RespectNoListener implements DialogInterface.OnClickListener {
    final WeaponsProduce produce;

    RespectNoListener(WeaponsProduce produce) {
        this.produce = produce;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only logs the declined choice.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserInputs", " Later");
        UiUtils.logEventWithParams(TrackingEvents.mdDialogNotEnoughRp, hashMap);
    }
}
