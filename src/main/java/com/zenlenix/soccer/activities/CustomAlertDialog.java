/*
 * Shows a titled message screen that either starts a tutorial step or offers only OK, depending on
 * boolean extras. onCreate reads the message, title and flags from the intent. The start button
 * logs a screen event matched by title, then hands control to the dashboard's tutorial and a
 * TutorialThread, while skip opens an ExitDialog. In tutorial mode the back key is swallowed.
 */
package com.zenlenix.soccer.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.EventNames;
import com.zenlenix.soccer.adapters.ExitDialog;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;

/**
 * This class represent the Custom Alert Dialog Activity.
 * 
 *
 */
public class CustomAlertDialog extends RPGParentActivity implements View.OnClickListener{
	
	private String message;
	private String title;
	private boolean isFactories = false;
	private boolean isGodfather = false;
	private boolean isTutorialEnd = false;
	
	
	private void logTitleScreen()
	{
		// Nothing is logged outside tutorial mode or for a null or empty title. The title is
		// compared with each header string resource and the first match picks the event, so a
		// title matching none logs nothing.
		if(Globals.tutorialMode)
		{
			
			if(title!=null && !title.equals(""))
			{
				if(title.equals(getString(R.string.txt_jobs_h)))
				{
					UiUtils.logScreen(EventNames.JOBS);
				}
				else if(title.equals(getString(R.string.txt_weapons_h)))
				{
					UiUtils.logScreen(EventNames.WEAPONS);
				}
				else if(title.equals(getString(R.string.txt_properties_h)))
				{
					UiUtils.logScreen(EventNames.PROPERTIES);
				}
				else if(title.equals(getString(R.string.txt_fight_h)))
				{
					UiUtils.logScreen(EventNames.FIGHT);
				}
				else if(title.equals(getString(R.string.txt_recruit_h)))
				{
					UiUtils.logScreen(EventNames.RECRUIT);
				}
				else if(title.equals(getString(R.string.txt_hitlist_h)))
				{
					UiUtils.logScreen(EventNames.HITLIST);
				}
				else if(title.equals(getString(R.string.txt_godfather_h)))
				{
					UiUtils.logScreen(EventNames.GODFATHER);
				}
			}
		}
		
	}
	RelativeLayout tutorialRoot;
	private void startTutorialFlow()
	{
		
		tutorialRoot = (RelativeLayout) findViewById(R.id.layout_tutuorial_root);
		// Reports RESULT_OK to the caller before the dashboard starts its tutorial and a
		// TutorialThread is started with this screen.
		setResult(RPGParentActivity.RESULT_OK);
		
		Globals.dashBoardScreen.startTutorial();
		
		
		new TutorialThread(CustomAlertDialog.this).start();
		
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btnStartJob:
			
			logTitleScreen();
			
			startTutorialFlow();
			
			break;
			
		case R.id.btnskipfortutorial:
			
			// Skip asks whether to quit the tutorial
			new ExitDialog(this, 0).show();
			
			break;
			
		case R.id.btn_ok:
		
			finish();
			
			break;
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			
			setContentView(LayoutFactory.getInstance().getCustomDialogBoxLayout());
			
			tutorialRoot = (RelativeLayout) findViewById(R.id.layout_tutuorial_root);
			
			
			try
			{
				
				// Missing extras throw here and are ignored, leaving message and title null and
				// all three flags false, so the start and skip buttons are shown.
				Bundle extras=getIntent().getExtras();
				message = extras.getString("msg");
				title = extras.getString("title");
				isFactories = extras.getBoolean("isFactories");
				isGodfather =extras.getBoolean("isGodfather");
				isTutorialEnd=extras.getBoolean("isTutorialEnd");
			}
			catch(Exception ex){
				 
			}

			((TextView)findViewById(R.id.txtStartJob)).setText(message);
			
			TextView lblStartJob = (TextView)findViewById(R.id.lblStartJob);

			// A title equal to the app's dialog title is shown smaller, at size 12, with a leading
			// space.
			if(getString(R.string.dialog_title).equals(title))
			{
				lblStartJob.setTextSize(12);
				lblStartJob.setText(" "+title);
			}
			else
			{
				lblStartJob.setText(title);
			}
			
			// Any of these flags replaces the start button with a plain OK and hides the skip
			// button. Otherwise the start and skip buttons get their listeners.
			if(isFactories || isGodfather || isTutorialEnd)
			{
				((Button)findViewById(R.id.btnStartJob)).setVisibility(View.GONE);
				((Button)findViewById(R.id.btn_ok)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.btn_ok)).setOnClickListener(this);
				((Button)findViewById(R.id.btnskipfortutorial)).setVisibility(View.GONE);
			}
			else 
			{
				((Button)findViewById(R.id.btnStartJob)).setOnClickListener(this);
				((Button)findViewById(R.id.btnskipfortutorial)).setOnClickListener(this);
			}
			
		}
		catch (Exception ex) 
		{
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN CustomDialog: " + ex.toString());
			 
			finish();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// In tutorial mode back returns false without calling the superclass, so the default
			// back handling does not run.
			if(Globals.tutorialMode)
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
