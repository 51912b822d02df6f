/*
 * UI step for the armies screen: it dismisses the loading dialog and refreshes the stats. It then
 * either adds an army list view built from GameState.armyData or, when that data is null, shows an
 * alert whose OK button finishes the activity.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.LinearLayout;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.adapters.UnderworldArmyList;

class CashRefresher implements Runnable {
    final ArmiesList armies;

    CashRefresher(ArmiesList armies) {
        this.armies = armies;
    }

    @Override
    public void run() {
        // Errors while dismissing are ignored, so the refresh below still runs.
        try {

            if (this.armies.loadingDialog != null) {
                this.armies.loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
        this.armies.refreshStats();
        if (GameState.armyData != null) {
            UnderworldArmyList armyList;
            try {
                armyList = new UnderworldArmyList(this.armies, GameState.armyData);
            } catch (ClassNotFoundException | Resources.NotFoundException e) {
                this.armies.restartGame();
                return;
            }
            ((LinearLayout) this.armies.findViewById(R.id.Army_List)).addView(armyList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Returning here limits the failure alert below to the null-data case.
            return;
        }
        new AlertDialog.Builder(this.armies).setTitle(this.armies.getString(R.string.dialog_title)).setMessage(this.armies.getString(R.string.msg_load_List_failed)).setPositiveButton(this.armies.getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CashRefresher.this.armies.finish();
            }
        }).show();
    }
}
