/*
 * Dialog button handler that calls MyTeam's validateAndSubmit and leaves the screen open.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class MyTeamDismissListener implements DialogInterface.OnClickListener {
    final MyTeam team;

    MyTeamDismissListener(MyTeam team) {
        this.team = team;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.team.validateAndSubmit();
    }
}
