/*
 * Shows the cross-promotions layout with a single close button that finishes the screen. After a
 * pause, onResume looks up a launcher package and, when one is found, opens ReportErr and closes
 * this screen.
 */
package com.zenlenix.soccer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;

/**
 * This class represent the CrossPromotions Activity.
 * 
 *
 */

public class CrossPromotions extends RPGParentActivity implements View.OnClickListener {


	private Handler handler = new Handler();
	private boolean paused = false;
	
	private Runnable closeRunnable = new CrossPromotionsCloseRunnable(this);

	/**
	 * This method takes the user to error report screen.
	 * @param packageName
	 */
	private void openErrorReport(String packageName) {
		// Hands the found package name to ReportErr and finishes this screen.
		Intent intent=new Intent(this,ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
		
	}



	@Override
	public void onClick(View v) 
	{
		
		switch(v.getId())
		{

		case R.id.btn_close_gamescreen:
			finish();
			break;
					
				
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(LayoutFactory.getInstance().getCrossPromotionsLayout());
			
						
			// Only the close button gets a listener; a setup failure is logged and finishes the
			// screen.
			findViewById(R.id.btn_close_gamescreen).setOnClickListener(this);
		}
		catch (Exception ex) 
		{
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Godfather: " + ex.toString());
			 
			finish();
		}

	}

	@Override
	public void onDestroy() 
	{		
	
		UiUtils.recycleViewTree(findViewById(R.id.Root_CrossPromotional));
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
		
		// The first resume skips the check. Only resumes after onPause look up the launcher
		// package, and a null or empty result changes nothing.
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
