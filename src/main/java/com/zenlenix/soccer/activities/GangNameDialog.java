/*
 * Lets the player enter a new gang name, prefilled from the "oldName" extra, and reports the
 * outcome to the caller through setResult with "newName" and an "action" code: 1 for an accepted
 * OK, 2 for cancel. onClick reads the text field, and validateGangName checks it and doubles its
 * single quotes before the dialog finishes. If no player is loaded at creation, the game is
 * restarted from StartGame instead.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

public class GangNameDialog extends RPGParentActivity implements View.OnClickListener {
	private String oldGangName;
	private String gangName;
	private EditText gangNameField;
	private boolean paused = false;

	private void openReportErr(String packageName) {
		Intent i = new Intent(this, ReportErr.class);
		i.putExtra("packageName", packageName);
		startActivity(i);
		finish();
	}

	/**
	 * Also closes the stored dashboard screen if there is one; any exception from that is ignored
	 * so the restart still proceeds.
	 */
	private void restartGame() {
		Intent i = new Intent(GangNameDialog.this, StartGame.class);
		startActivity(i);
		finish();
		try {
			if (Globals.dashBoardScreen != null)
				Globals.dashBoardScreen.finish();
		} catch (Exception e) {

		}

	}

	/**
	 * Only the first failing check sets the message, so "a b" is rejected for its space before the
	 * length test is reached. The 20-character limit is checked before quotes are escaped.
	 */
	private boolean validateGangName() {

		boolean valid = true;
		String errorMsg = "";
		if (gangName.equals(""))
			errorMsg = getString(R.string.msg_enter_name);
		else if (gangName.equals(GameState.player.getGangName()))
			errorMsg = getString(R.string.name_already_exits);
		else if (gangName.contains(" "))
			errorMsg = getString(R.string.msg_name_error);
		else if (gangName.contains("<"))
			errorMsg = getString(R.string.msg_name_error);
		else if (gangName.contains(">"))
			errorMsg = getString(R.string.msg_name_error);
		else if (gangName.contains("&"))
			errorMsg = getString(R.string.msg_name_error);
		else if (gangName.contains(("\"")))
			errorMsg = getString(R.string.msg_name_error);
		else if (gangName.length() > 20)
			errorMsg = getString(R.string.msg_name_larger);
		// escape single quotes
		gangName = gangName.replace("'", "''");
		// gangName already has each ' doubled here, even when invalid, so "Bo's" is returned as
		// "Bo''s".
		if (!"".equals(errorMsg)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(errorMsg)
					.setPositiveButton(getString(R.string.txt_ok), null)
					.show();
			valid = false;
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.btnOk:
			gangName = ((TextView) findViewById(R.id.editGangName)).getText().toString();
			if (validateGangName()) {
				i.putExtra("newName", gangName);
				i.putExtra("action", 1);
				setResult(RESULT_OK, i);
				finish();
			}
			break;
		case R.id.btnCancel:
			// gangName is null here unless an earlier OK failed validation, which leaves that
			// escaped text in place.
			i.putExtra("newName", gangName);
			i.putExtra("action", 2);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutFactory.getInstance().getGangNameDialogLayout());
			if (GameState.player == null) {
				restartGame();
			} else {
				findViewById(R.id.btnOk).setOnClickListener(this);
				findViewById(R.id.btnCancel).setOnClickListener(this);
				// A launch without extras throws here and ends in the catch below, which logs and
				// shows a failure message.
				oldGangName = getIntent().getExtras().getString("oldName");
				gangNameField = (EditText) findViewById(R.id.editGangName);
				gangNameField.setText(oldGangName);
			}
		} catch (Exception ex) {
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN GangNameDialog: " + ex.toString());
			UiUtils.showMessageDialog(this,getString(R.string.msg_action_failure));
		}
	}

	@Override
	public void onDestroy() {
		UiUtils.recycleViewTree(findViewById(R.id.Root_GangnameDialog));
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Marks that the next onResume follows a pause rather than the first start after onCreate.
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		if (paused) {
			// Only a non-empty launcher package sends the user to ReportErr, which also closes
			// this dialog.
			String packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				openReportErr(packageName);
			}
			paused = false;
		}
		super.onResume();
	}
}
