package com.zenlenix.soccer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.soccer.activities.RPGParentActivity;
import com.zenlenix.soccer.lite.R;

/**
 * A message box (the dialog form of CustomAlertDialog). Its OK closes the box and reports the
 * request code and the extras back to the screen, which stays open.
 */
public class MessageDialog extends BaseDialog implements View.OnClickListener {
    private final int requestCode;
    private final Bundle extras;

    public MessageDialog(Context context, int requestCode, Bundle extras) {
        super(context, (BaseDialog) null);
        this.requestCode = requestCode;
        this.extras = extras;
        setContentView(R.layout.message_dialog);
        findViewById(R.id.btnDialogOk).setOnClickListener(this);
        setCancelable(false);
        refresh();
        new Thread(new DelayedRefreshRunnable(this)).start();
    }

    /** Shows the title and message of the extras (again once the dialog is laid out). */
    void refresh() {
        final TextView title = (TextView) findViewById(R.id.txtDialogTitle);
        title.post(new Runnable() {
            public void run() {
                title.setText(extras.getString("title"));
                ((TextView) findViewById(R.id.txtDialogMessage)).setText(extras.getString("msg"));
            }
        });
    }

    public void onClick(View v) {
        dismiss();
        if (mContext instanceof RPGParentActivity) {
            ((RPGParentActivity) mContext).handleOfferResult(requestCode, Activity.RESULT_OK, new Intent().putExtras(extras));
        }
    }
}
