/*
 * Watches the email field and, on each change, unticks the email checkbox and copies the field's
 * current text into options.email. The before and after callbacks do nothing, so all the work
 * happens in onTextChanged.
 */
package com.zenlenix.soccer.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenlenix.soccer.lite.R;

class OptionsEmailWatcher implements TextWatcher {
    final Options options;

    OptionsEmailWatcher(Options options) {
        this.options = options;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each edit clears the chkEmail tick, so any change to the text leaves the box unchecked until
     * it is ticked again.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ((CheckBox) this.options.findViewById(R.id.chkEmail)).setChecked(false);
        // The whole field is read again on each change, not just the edited range, so
        // options.email always matches the text box.
        this.options.email = ((EditText) this.options.findViewById(R.id.txtEmail)).getText().toString();
    }
}
