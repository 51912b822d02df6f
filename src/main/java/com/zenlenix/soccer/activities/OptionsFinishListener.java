/*
 * Dialog button handler that closes the Options screen by calling its finish method.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class OptionsFinishListener implements DialogInterface.OnClickListener {
    final Options options;

    OptionsFinishListener(Options options) {
        this.options = options;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.options.finish();
    }
}
