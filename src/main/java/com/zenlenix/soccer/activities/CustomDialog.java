/*
 * Shows one message from the "message" extra in a label, with a close button that finishes the
 * screen. After a pause, onResume looks up a launcher package and, if one is found, opens
 * ReportErr with it and closes this screen.
 */
package com.zenlenix.soccer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;

/**
 * This class represent the Custom Dialog Activity.
 * 
 *
 */
public class CustomDialog extends RPGParentActivity implements View.OnClickListener{
	private WebView webView = null;
	private com.zenlenix.soccer.storage.DialogFont dialogFont = null;
	private TextView messageLabel;
	private String message;
	private String heading = "";
	private String footer = "";
	private boolean paused = false;

	private void openErrorReport(String packageName) {
		Intent intent=new Intent(this,ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btnClose:
			
			finish();
			break;
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(LayoutFactory.getInstance().getCustomDialogLayout());
			
			
			
			// With no extras getExtras returns null and the next call throws, so the catch logs
			// the error and finishes the screen.
			Bundle extras=getIntent().getExtras();
			message = extras.getString("message");
			
			messageLabel = (TextView) findViewById(R.id.lblMsg);
			messageLabel.setText(message);
			
			findViewById(R.id.btnClose).setOnClickListener(this);
			
		}
		catch (Exception ex) 
		{
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN CustomDialog: " + ex.toString());
			 
			finish();
		}

	}
	@Override
	public void onDestroy() 
	{		
		// Releases the view tree under the root before the superclass tears down the activity.
		UiUtils.recycleViewTree(findViewById(R.id.RelativeLayout01));
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		paused=true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		
		// The launcher check runs only on resumes that follow onPause, and a null or empty package
		// changes nothing.
		if(paused)
		{			
			String packageName=UiUtils.findLauncherPackage(this);
			
			if(packageName==null||packageName.equals(""))
			{							
				
			}
			else
			{
				openErrorReport(packageName);				
			}
			
			paused=false;
		}
		super.onResume();
	}

}
