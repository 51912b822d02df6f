/*
 * Dialog click handler that opens the screen matching its stored destination code and then always
 * closes MyTeam. The destination is fixed when the listener is built, so each dialog button gets
 * its own instance.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.geniteam.roleplayinggame.utils.GameState;

class MyTeamDestinationClickListener implements DialogInterface.OnClickListener {
    final MyTeam team;
    private final Byte destination;

    MyTeamDestinationClickListener(MyTeam team, Byte destination) {
        this.team = team;
        this.destination = destination;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The == test matches only when destination is the same Byte object as a DestinationCodes
        // field, as it is when the caller passes that field in; a code such as ROOT, or any other
        // value, starts nothing.
        if (this.destination == DestinationCodes.BANK) {
            this.team.startActivity(new Intent(this.team, Bank.class));
        } else if (this.destination == DestinationCodes.GODFATHER) {
            this.team.startActivity(new Intent(this.team, GodfatherNew.class));
        } else if (this.destination == DestinationCodes.GANG) {
            // The gang screen receives GameState.player under the "gang" extra and is started for
            // a result with request code 1901, so results come back tagged with that code.
            Intent intent = new Intent(this.team, GangInfoDialog.class);
            intent.putExtra("gang", GameState.player);
            this.team.startActivityForResult(intent, 1901);
        } else if (this.destination == DestinationCodes.RECRUIT) {
            this.team.startActivity(new Intent(this.team, Recruit.class));
        } else if (this.destination == DestinationCodes.DOCTOR) {
            this.team.startActivity(new Intent(this.team, Doctor.class));
        }
        // Runs for every destination, including one that matched no branch, so this button always
        // leaves MyTeam.
        this.team.finish();
    }
}
