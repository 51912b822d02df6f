package com.zenlenix.soccer.activities;

/**
 * Closes the tutorial hint once the dashboard has taken the tutorial on.
 */
class TutorialThread extends Thread {
    final CustomAlertDialog dialog;

    TutorialThread(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.runOnUiThread(new Runnable() {
            public void run() {
                dialog.finish();
            }
        });
    }
}
