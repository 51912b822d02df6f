/*
 * Puts a password screen in front of the game. It shows the shared main layout with its password
 * box and start button; a correct entry opens StartGame and closes this screen, while a wrong one
 * shows an "Invalid Password" dialog. After a pause, onResume checks UiUtils.findLauncherPackage
 * and opens ReportErr when it returns a name.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

public class BetaStart extends RPGParentActivity implements View.OnClickListener {
	private boolean paused = false;
	private final String password = "111";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		findViewById(R.id.btnStartGame).setOnClickListener(this);	
		// the splash and the loading screen share the layout without the password box
		findViewById(R.id.edtPassword).setVisibility(View.VISIBLE);
		findViewById(R.id.btnStartGame).setVisibility(View.VISIBLE);
	}
	
	private void reportError(String packagename) {
		Intent i = new Intent(this, ReportErr.class);
		i.putExtra("packageName", packagename);
		startActivity(i);
		finish();
	}
	
	/**
	 * Compares the typed text exactly, with no trimming, against the password field; a failure to
	 * start StartGame is ignored.
	 */
	private void showAd() {
		EditText edtPwd = (EditText) findViewById(R.id.edtPassword);
		String pwd = edtPwd.getText().toString();
		if (pwd.equals(password)) {
			try {
			    startActivity(new Intent(this, StartGame.class));
			    finish();
			} catch (Exception ex){
			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(BetaStart.this).setTitle(
					getString(R.string.dialog_title)).setMessage("Invalid Password").setPositiveButton(
							getString(R.string.txt_ok), null).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnStartGame:
			showAd();
			break;
		}
	}
	
	@Override
	public void onDestroy()
	{		
		UiUtils.recycleViewTree(findViewById(R.id.Root_Splash));
		System.gc();
		super.onDestroy();
	}

	@Override
    public void onPause() {
        paused = true; 
        super.onPause();
    }

	@Override 
	public void onResume() {		
		// reportError finishes this screen; paused is cleared either way, so the check runs once
		// per pause.
		if (paused) {
			String runningPackage = UiUtils.findLauncherPackage(this);
			if(runningPackage != null && !runningPackage.equals("")) {
				reportError(runningPackage);
			}
			paused = false;
		}
		super.onResume();		
	}
}
