/*
 * Fetches the leaderboard reward on a background thread, then switches to the UI thread to act on
 * rewardStatus. A loaded status with at least one reward opens the claim-rewards dialog, while a
 * failed or no-update status shows an alert. Only the failed case offers Retry, which calls
 * claimLeaderboardReward.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.layouts.dialogs.ClaimRewardsDialog;

class DashBoardLoadThread extends Thread {
    final DashBoard board;

    DashBoardLoadThread(DashBoard board) {
        this.board = board;
    }

    @Override
    public void run() {
        // The UI step runs after this call returns, so it reads whatever rewardStatus the fetch
        // left.
        this.board.fetchLeaderboardReward();
        this.board.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // rewardStatus: 1 = loaded, 0 = nothing to update, -1 = request failed
                if (DashBoardLoadThread.this.board.rewardStatus == 1) {
                    // A loaded status with a null or empty reward list shows nothing.
                    if (GameState.leaderboardRewards != null && GameState.leaderboardRewards.size() > 0) {
                        new ClaimRewardsDialog(DashBoardLoadThread.this.board, false, 3333).show();
                    }
                } else if (DashBoardLoadThread.this.board.rewardStatus == -1 ||
                        DashBoardLoadThread.this.board.rewardStatus == 0) {
                    // Defaults for status 0: a plain message and an OK button whose click does
                    // nothing, because the click handler acts only on -1.
                    String message = "Unlable to update";
                    String button = "OK";
                    if (DashBoardLoadThread.this.board.rewardStatus == -1) {
                        message = DashBoardLoadThread.this.board.getString(R.string.msg_lbreward_failed);
                        button = "Retry";
                    }
                    new AlertDialog.Builder(DashBoardLoadThread.this.board)
                            .setTitle(DashBoardLoadThread.this.board.getString(R.string.dialog_title))
                            .setMessage(message)
                            .setPositiveButton(button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The status is read again at click time rather than captured
                                    // when the dialog was built.
                                    if (DashBoardLoadThread.this.board.rewardStatus == -1) {
                                        DashBoardLoadThread.this.board.claimLeaderboardReward();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        });
    }
}
