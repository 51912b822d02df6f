package com.zenlenix.soccer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.UiUtils;

public class GameBossAnimation extends RPGParentActivity implements Animation.AnimationListener{
	
	private boolean	paused;
	private boolean cancelled=false;

	/**
	 * Handler used to post work back to the main thread
	 */
	final Handler startHandler = new Handler();

	/**
	 * Method to be called when the activity is launched  
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The animations are started on the UI thread, and startTask is posted to run once they
		// have ended, 2400 ms after they start.
		final Thread t = new Thread() {
			   public void run() {
				   try{
				    	runOnUiThread(new Runnable() { public void run() { startAnimations(); } });
				   }catch(Exception e){openStartGame();}
				   
				   startHandler.postDelayed(startTask, 2400);
			   }
		   };
		   t.start();

	}

	/**
	 * Starts the splash bar and logo animations.
	 * This method is called in the Thread that is created in the onCreate method of this class 
	 */
	final void startAnimations()
	{
		//Left rectangular bar shrink animation
		Animation a = new ScaleAnimation(1,0,1,1,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0); 
		// Shrinks the left bar's width from 1 to 0 about its right edge (pivot x 1.0 of self),
		// from 200 to 1000 ms.
		a.setDuration(800); 
		a.setFillAfter(true);
		a.setStartOffset(200);
		
		//Right rectangular bar shrink animation
		Animation b = new ScaleAnimation(1,0,1,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0); 
		// Same shrink for the right bar, but about its left edge.
		b.setDuration(800); 
		b.setFillAfter(true);
		b.setStartOffset(200);

		findViewById(R.id.LeftBar1).startAnimation(a);
		findViewById(R.id.RightBar1).startAnimation(b);

		//Second set of bars close animation
		Animation c = new ScaleAnimation(0,1,1,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0); 
		// Grows from zero width out of the left edge, from 600 to 1400 ms. Its end triggers
		// onAnimationEnd.
		c.setDuration(800);
		c.setFillAfter(true);
		c.setStartOffset(600);
		c.setAnimationListener(this);
		

		Animation d = new ScaleAnimation(0,1,1,1,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0); 
		d.setDuration(800);
		d.setFillAfter(true);
		d.setStartOffset(600);
		

		findViewById(R.id.LeftBar2).startAnimation(c);
		findViewById(R.id.RightBar2).startAnimation(d);
		
		//Logo appearance animation
		Animation e = new AlphaAnimation(0.3F, 1.0F);
		// The logo fades from 30% to full opacity, from 400 to 2400 ms.
		e.setDuration(2000);
		e.setFillAfter(true);
		e.setStartOffset(400);
		
		findViewById(R.id.LogoText).startAnimation(e);
	}
	
	final void openStartGame()
	{
		 try{
			 // cancelled is set by the back key, which skips StartGame. The screen closes either
			 // way.
			 if(!cancelled){
				startActivity(new Intent(GameBossAnimation.this, StartGame.class)); }
	            finish();
		 }catch(Exception e){}
		
	}
	
	
	 private void reportError(String packageName){
			Intent ban=new Intent(this,ReportErr.class);
			ban.putExtra("packageName", packageName);
			
			startActivity(ban);
			finish();
	}
	 
	 final Runnable startTask = new Runnable() {
	        public void run() {
	        	openStartGame();
	        }
	    };
	
	/**
	 * Method to be called on closing the activity
	 */
	protected void onDestroy() {

		UiUtils.recycleViewTree(findViewById(R.id.Root_Splash));
		System.gc();
		super.onDestroy( );
	}
	
	/**
	 * Runs once c ends: both second bars shrink away again, from about 1430 to 2230 ms.
	 */
	public void onAnimationEnd(Animation animation) {
		
		
		//Second set of bars shrink animation
		Animation c = new ScaleAnimation(1,0,1,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0); 
		c.setDuration(800);
		c.setFillAfter(true);
		c.setStartOffset(30);
		

		Animation d = new ScaleAnimation(1,0,1,1,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0); 
		d.setDuration(800); 
		d.setFillAfter(true);
		d.setStartOffset(30);

		findViewById(R.id.LeftBar2).startAnimation(c);
		findViewById(R.id.RightBar2).startAnimation(d);
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelled=true;
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}

	
    public void onPause() {     
        paused=true;
    	super.onPause();
    }
    
    public void onResume() {
    	// Only a resume that follows onPause runs this check. A non-empty launcher package opens
    	// ReportErr and closes this screen.
    	if(paused)
    	{
			String launcher = UiUtils.findLauncherPackage(this);	
			if(launcher!=null && !launcher.equals("")){
    			reportError(launcher);
			}
			
			paused=false;
    	}
         super.onResume();
        
    }
   
	
}
