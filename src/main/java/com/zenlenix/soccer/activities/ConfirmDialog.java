package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.adapters.BaseDialog;
import com.zenlenix.soccer.lite.R;

/**
 * Shows the notice the server left for the player (GameState.pendingNotice) once a fight result
 * has been closed. OK or Back closes it, clears the notice so it is shown only once, and reports
 * RESULT_OK with the request code to the screen that opened it.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Set by the screen that opens the dialog and cleared when it closes, so a screen can tell
	 * that a notice is still on display.
	 */
	public static boolean confirmShown = false;

	private final int requestCode;
	private final String message;

	public ConfirmDialog(Context context, BaseDialog parent, int requestCode, String message) {
		super(context, parent);
		this.requestCode = requestCode;
		this.message = message;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog);
		((TextView) findViewById(R.id.txtDialogTitle)).setText(mContext.getString(R.string.dialog_title));
		((TextView) findViewById(R.id.txtDialogMessage)).setText(message);
		findViewById(R.id.btnDialogOk).setOnClickListener(this);
		setCancelable(false);
	}

	/**
	 * Closes the dialog, drops the notice and hands the request code back. The context must be an
	 * RPGParentActivity for the result to arrive.
	 */
	private void closeAndReturn() {
		dismiss();
		confirmShown = false;
		GameState.pendingNotice = null;
		if (mContext instanceof RPGParentActivity) {
			((RPGParentActivity) mContext).handleOfferResult(requestCode, Activity.RESULT_OK, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDialogOk) {
			closeAndReturn();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAndReturn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
