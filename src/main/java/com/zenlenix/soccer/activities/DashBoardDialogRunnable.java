/*
 * Finishes a dashboard data load on the UI side. It calls onDataLoaded and dismisses the progress
 * and loading dialogs. In tutorial mode it then picks one hint from tutorialScreen and the shared
 * Globals flags. Some branches clear a one-shot flag before showing that flag's hint, so that hint
 * appears only once.
 */
package com.zenlenix.soccer.activities;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;

class DashBoardDialogRunnable implements Runnable {
    final DashBoard board;

    DashBoardDialogRunnable(DashBoard board) {
        this.board = board;
    }

    @Override
    public void run() {
        // onDataLoaded runs outside the try, so an exception there skips the dismissals and the
        // hints.
        this.board.onDataLoaded();
        try {
            if (this.board.progressDialog != null) {
                this.board.progressDialog.dismiss();
            }
            if (this.board.loadingDialog != null) {
                this.board.loadingDialog.dismiss();
            }
            if (Globals.tutorialMode) {
                // On the job screen the weapons hint is shown once if showWeaponsHintNext is set;
                // otherwise the jobs hint is shown.
                if ("job".equals(this.board.tutorialScreen)) {
                    if (Globals.showWeaponsHintNext) {
                        Globals.showWeaponsHintNext = false;
                        this.board.showTutorialHint(this.board.getString(R.string.txt_weapons_h), this.board.getString(R.string.msg_weapons_info));
                    } else {
                        this.board.showTutorialHint(this.board.getString(R.string.txt_jobs_h), this.board.getString(R.string.msg_jobs_info));
                    }
                } else if ("weapon".equals(this.board.tutorialScreen)) {
                    // Reaching the weapon screen marks the weapons tutorial as seen before a hint
                    // is chosen.
                    GameState.player.setWeaponsTutorialSeen(true);
                    if (Globals.showFightHintNext) {
                        Globals.showFightHintNext = false;
                        this.board.showTutorialHint(this.board.getString(R.string.txt_fight_h), this.board.getString(R.string.msg_fight_info));
                    } else {
                        this.board.showTutorialHint(this.board.getString(R.string.txt_weapons_h), this.board.getString(R.string.msg_weapons_info));
                    }
                } else if ("fight".equals(this.board.tutorialScreen)) {
                    // A player with no fights won or lost gets the fight hint; after any result,
                    // for example one win, the godfather hint is shown and showGodfatherHintNext
                    // is cleared.
                    if (GameState.player.getFightsWon() == 0 && GameState.player.getFightsLost() == 0) {
                        this.board.showTutorialHint(this.board.getString(R.string.txt_fight_h), this.board.getString(R.string.msg_fight_info));
                    } else {
                        Globals.showGodfatherHintNext = false;
                        this.board.showTutorialHint(this.board.getString(R.string.txt_godfather_h), this.board.getString(R.string.msg_godfather_info));
                    }
                } else if (!Globals.godfatherHintShown) {
                    this.board.showTutorialHint(this.board.getString(R.string.txt_godfather_h), this.board.getString(R.string.msg_godfather_info));
                }
            }
        } catch (Exception e) {
        }
    }
}
