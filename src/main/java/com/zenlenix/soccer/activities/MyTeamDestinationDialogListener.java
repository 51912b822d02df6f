/*
 * Dialog click handler that first submits the team through validateAndSubmit, then opens the
 * screen for its stored destination code and closes MyTeam. It differs from the plain destination
 * listener only in that first submit step.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.geniteam.roleplayinggame.utils.GameState;

class MyTeamDestinationDialogListener implements DialogInterface.OnClickListener {
    final MyTeam team;
    private final Byte destination;

    MyTeamDestinationDialogListener(MyTeam team, Byte destination) {
        this.team = team;
        this.destination = destination;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The submit comes before the navigation, so the pending team changes are handed off
        // before MyTeam finishes.
        this.team.validateAndSubmit();
        // Matching is by object identity against the DestinationCodes fields; an unmatched code
        // opens nothing but still submits and finishes.
        if (this.destination == DestinationCodes.BANK) {
            this.team.startActivity(new Intent(this.team, Bank.class));
        } else if (this.destination == DestinationCodes.GODFATHER) {
            this.team.startActivity(new Intent(this.team, GodfatherNew.class));
        } else if (this.destination == DestinationCodes.GANG) {
            Intent intent = new Intent(this.team, GangInfoDialog.class);
            intent.putExtra("gang", GameState.player);
            this.team.startActivityForResult(intent, 1901);
        } else if (this.destination == DestinationCodes.RECRUIT) {
            this.team.startActivity(new Intent(this.team, Recruit.class));
        } else if (this.destination == DestinationCodes.DOCTOR) {
            this.team.startActivity(new Intent(this.team, Doctor.class));
        }
        // Runs on every path, so MyTeam closes even when no new screen was started.
        this.team.finish();
    }
}
