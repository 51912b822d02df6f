/*
 * Watches the password field and, on each change, unticks the password checkbox and copies the
 * field's current text into options.password. The before and after callbacks do nothing.
 */
package com.zenlenix.soccer.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenlenix.soccer.lite.R;

class OptionsPasswordWatcher implements TextWatcher {
    final Options options;

    OptionsPasswordWatcher(Options options) {
        this.options = options;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each edit clears the chkPassword tick, so changed text leaves the box unchecked.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ((CheckBox) this.options.findViewById(R.id.chkPassword)).setChecked(false);
        // The full text of txtPasssword is read again on every change, so options.password follows
        // the field exactly.
        this.options.password = ((EditText) this.options.findViewById(R.id.txtPasssword)).getText().toString();
    }
}
