/*
 * Shows an error dialog on the dashboard with the given message. OK reloads the dashboard when the
 * player needs a reload, and RETRY replays a failed request from the stored retry details. As a
 * Runnable it is meant to be posted to the UI thread, where an AlertDialog has to be built and
 * shown.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.geniteam.roleplayinggame.model.RetryInfo;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;

class AlertDialogRunnable implements Runnable {
    final DashBoard board;
    /**
     * Retry details for the failed request; when null, RETRY just closes the dialog without a
     * request.
     */
    private final RetryInfo info;
    private final String message;

    AlertDialogRunnable(DashBoard board, String message, RetryInfo info) {
        this.board = board;
        this.message = message;
        this.info = info;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(this.board)
                .setTitle(this.board.getString(R.string.dialog_title))
                .setMessage(this.message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // An exception from the reload check or the reload is swallowed, and
                            // the dialog simply closes.
                            if (GameState.player.isReloadNeeded()) {
                                AlertDialogRunnable.this.board.reloadDashboard();
                            }
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (AlertDialogRunnable.this.info != null) {
                                // Passes the five stored fields to retryRequest in the order
                                // action, target id, value, mode, extra.
                                AlertDialogRunnable.this.board.retryRequest(AlertDialogRunnable.this.info
                                        .getAction(), AlertDialogRunnable.this.info.getTargetId(),
                                        AlertDialogRunnable.this.info.getValue(),
                                        AlertDialogRunnable.this.info.getMode(),
                                        AlertDialogRunnable.this.info.getExtra());
                            }
                        } catch (Exception e) {

                        }
                    }
                }).show();
    }
}
