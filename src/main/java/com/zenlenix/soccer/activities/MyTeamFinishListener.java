/*
 * Dialog button handler that closes the MyTeam screen by calling its finish method.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class MyTeamFinishListener implements DialogInterface.OnClickListener {
    final MyTeam team;

    MyTeamFinishListener(MyTeam myTeam) {
        this.team = myTeam;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.team.finish();
    }
}
