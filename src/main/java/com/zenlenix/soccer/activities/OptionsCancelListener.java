/*
 * Dialog button handler that runs the Options screen's validateBeforeSave.
 */
package com.zenlenix.soccer.activities;

import android.content.DialogInterface;

class OptionsCancelListener implements DialogInterface.OnClickListener {
    final Options options;

    OptionsCancelListener(Options options) {
        this.options = options;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.options.validateBeforeSave();
    }
}
