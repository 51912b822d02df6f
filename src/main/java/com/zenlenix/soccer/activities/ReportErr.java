/*
 * Shows an indeterminate progress dialog, sends the package name it was started with and the
 * player's gang id to the server on a ReportThread, then ends the app. sendReport clears the
 * shared GameState objects right after reading the gang id, and ignores the reply. showAd
 * dismisses the dialog, finishes the dashboard if it is still open and kills the process. The back
 * key is consumed.
 */
package com.zenlenix.soccer.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;

import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;

import java.util.HashMap;

public class ReportErr extends RPGParentActivity
{

	final Handler reportHandler = new Handler();
	final Runnable reportRunnable = new ReportRunnable(this);
	private ProgressDialog progressDialog;
	/**
	 * The gang id must be read before GameState.player is set to null; any exception, including a
	 * missing player, leaves str empty and skips the request.
	 */
	final void sendReport(String packageName)
	{
		String str = "";
		try
		{
			HashMap<String, String> httpParams = new HashMap();
			httpParams.put("gangId", ""+GameState.player.getGangId());
			httpParams.put("PackageName", packageName);			
			
			GameState.player=null;
			GameState.syncData=null;
			GameState.items=null;
			GameState.taskList=null;
			GameState.listing=null;

			str = ServerApi.request("gw_loggame.aspx", httpParams);
		} catch (Exception e) {
		}
		if(!str.equals("")){
			
		}
	}

	final void showAd() {
		try {
			if(progressDialog != null){ 
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}
		// reported at start there is no dashboard yet
		if(Globals.dashBoardScreen != null && !Globals.dashBoardScreen.isFinishing()){
			try { Globals.dashBoardScreen.finish();}catch(Exception ex){}
		}	
		// The dashboard is finished first because the process is killed right after.
		Process.killProcess(Process.myPid());
		System.exit(10);
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.report_err);
			Bundle extras = getIntent().getExtras();
			// Missing extras make this throw, which is caught and closes the screen.
			String packageName = extras.getString("packageName");
			progressDialog = new ProgressDialog(this);
			progressDialog
			.setMessage(getString(R.string.txt_load)
					+ "...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			new ReportThread(this,packageName).start();
		}catch(Exception ex){
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN ReportErr: " + ex.toString());						
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		default:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key.
			return true;
		}
	}
}
