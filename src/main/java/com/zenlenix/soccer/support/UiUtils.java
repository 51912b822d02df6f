/*
 * Static helpers and shared mutable settings for the screens. Sizing helpers scale from
 * ScreenSize, which getScreenLayoutParams fills from the real display. The dialog helpers either
 * end the current Activity or only close. findLauncherPackage matches installed launcher apps
 * against GameState, and nextAdCounter with rollAdChance paces ads from GameState.adFrequency and
 * counters in Globals.
 */
package com.zenlenix.soccer.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.geniteam.roleplayinggame.utils.GameConfig;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;

import java.util.HashMap;
import java.util.List;

public class UiUtils {

	/**
	 * Filled by the first getScreenLayoutParams call and returned unchanged afterwards.
	 */
	public static LinearLayout.LayoutParams screenLayoutParams = null;
	public static String booleanText = "true";
	public static boolean enabled;
	public static int baseValue =GameConfig.defaultValue;
	public static boolean adsEnabled = true;
	public static boolean soundEnabled = true;
	public static boolean vibrationEnabled = true;

	public static String pendingMessage = "";
	public static String pendingTitle = "";

	public static boolean musicEnabled = true;
	public static boolean notificationsEnabled = true;

	public static String lastError = "";
	//DON'T MODIFY
	public static String encodedPayloadOne="TnfoUJ3dIqd7z" ;
	public static String encodedPayloadTwo="6mU3ZKPVlT";
	public static String encodedPayloadThree="bMAVuoExQ1XFzH+99z3u";
	public static String encodedPayloadFour="xMn";	
	public static String encodedPayloadFive="f1NxBuxi";
	public static String encodedPayloadSix="llB8hv/Ie8JPe39jsF+c2Dim";	
	public static String encodedPayloadSeven="eKmC5y";	
	public static String encodedPayloadEight="93e3Z";
	public static String encodedPayloadNine="KuNP";	
	public static String encodedPayloadTen="JroL";	
	public static String encodedPayloadEleven="L9ZV8Quv";	
	public static String encodedPayloadTwelve="pZlNoeGCus";	
	public static String encodedPayloadThirteen="TlDOd8JvzasG1y";		

	public static int retryCount = 3;

	// Dynamic image sizing utils
	public static int cellWidth(){
		// Narrow screens get a larger share: 320 gives 320*40/100 = 128, while 480 gives
		// 480*30/100 = 144.
		if(ScreenSize.screenWidth<=320)
			return ScreenSize.screenWidth*40/100;
		else
			return ScreenSize.screenWidth*30/100;
	}

	public static int cellHeight(){

		// Also derived from width: 320 gives 192 and 480 gives 336.
		if(ScreenSize.screenWidth<=320)
			return ScreenSize.screenWidth*60/100;
		else
			return ScreenSize.screenWidth*70/100;
	}

	/**
	 * Convert Dp to Pixel
	 */
	public static int dipToPx(int dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// The cast truncates, so 10 dp at density 1.5 is 15 px and 3 dp at 1.33 is 3 px.
		return (int)(dp * density);
	}

	/**
	 * Needs an Activity context. Until the first call, ScreenSize keeps its 480 by 320 defaults,
	 * and the sizing helpers use those.
	 */
	public static LinearLayout.LayoutParams getScreenLayoutParams(Context context){
		if(screenLayoutParams == null){
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); 

			ScreenSize.screenWidth=  display.getWidth();
			ScreenSize.screenHeight=  display.getHeight();

			ViewGroup.MarginLayoutParams marginLayParams = new ViewGroup.MarginLayoutParams(display.getWidth(), display.getHeight());
			screenLayoutParams = new LinearLayout.LayoutParams(marginLayParams);  
		}
		if(screenLayoutParams == null){
			// couldn't get screen dimensions (resorting to generic params)
			ViewGroup.MarginLayoutParams marginLayParams = new ViewGroup.MarginLayoutParams(320, 480);
			screenLayoutParams = new LinearLayout.LayoutParams(marginLayParams);  
		}
		return screenLayoutParams; 
	}

	/**
	 * Passing -1 leaves a setting unset: w = -1 skips weight, and l = -1 skips all four margins,
	 * because t, r and b are used only with l. The view always gets a new params object.
	 */
	public static void applyLayoutParams(Context context, View view, int width, int height,int w, int l,int t,int r,int b){
		LinearLayout.LayoutParams params = 
				null;

		params = new LinearLayout.LayoutParams(width,height);  
		if(w != -1)
			params.weight = w;
		if(l != -1)
			params.setMargins(l,t,r,b);
		view.setLayoutParams(params);
	}

	/**
	 * Both the OK button and a back key press finish the Activity behind context, so answering
	 * this dialog ends the current screen.
	 */
	public static void showMessageDialog(Context context, String message){		
		AlertDialog.Builder adb = 
				new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.dialog_title))
		.setMessage(message)
		.setPositiveButton
		(context.getString(R.string.txt_ok), new FinishActivityListener(context));

		DialogInterface.OnKeyListener keyListener = new FinishOnBackListener(context);
		adb.setOnKeyListener(keyListener);
		adb.show();
	} 

	/**
	 * Releases background callbacks and removes child views of the given view tree
	 */
	public static void recycleViewTree(View v) {
		// Children are handled before their parent is emptied. AdapterView is skipped because it
		// does not support removeAllViews, and any exception ends the walk silently.
		try {
			if (v.getBackground() != null) {
				v.getBackground().setCallback(null);
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					recycleViewTree(((ViewGroup) v).getChildAt(i));
				}
				if (!(v instanceof AdapterView)) {
					((ViewGroup) v).removeAllViews();
				}
			}
		} catch (Exception exe) {
		}
	}

	/**
	 * Currently does nothing
	 */
	public static void logScreen(String screenName){
	}

	/**
	 * Currently does nothing
	 */
	public static void logEventWithParams(String eventName, HashMap<String, String> params){
	}


	/**
	 * Returns the first configured package that has a launcher activity installed, or an empty string
	 */
	public static String findLauncherPackage(Context context){
		String foundPackage = "";
		try{
			final Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			final List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);

			// The outer loop follows the package manager's order, so the result is the first
			// listed launcher app found in GameState.launcherPackages; launcherFound is only ever
			// set true here.
			for (ResolveInfo ri : apps) {
				if(GameState.launcherPackages != null && GameState.launcherPackages.getPackageNames() != null){
					for(String cPacKName : GameState.launcherPackages.getPackageNames()){
						String packagename = ri.activityInfo.packageName;
						if(packagename.equals(cPacKName)){
							foundPackage = cPacKName;
							GameState.launcherFound = true;
							return foundPackage;
						}
					}
				}
			}
		}catch(Exception e){

		}
		return foundPackage;
	}
	public static void showErrorDialog(Context context, String message){

		// AlertDialog closes on a button press, so the no-op listener just dismisses it; failures
		// are ignored.
		try{
			new AlertDialog.Builder(context) 
			.setTitle(context.getString(R.string.dialog_title))
			.setMessage(message)
			.setPositiveButton(context.getString(R.string.txt_ok), new NoOpClickListener())
			.show();
		}catch (Exception e) { 
		}
	}

	/**
	 * Decides from the configured advertisement frequency whether an ad is due (1) or not (0)
	 */
	public static int nextAdCounter() {
		int adCounter = 0;
		try {
			// Frequencies 0 and 1 are returned as is. Otherwise rolls before the count reaches
			// adFrequency may set the flag, and reaching it forces one if none hit, giving one ad
			// per cycle. With frequency 4 and no hit, calls 1 to 3 return 0, call 4 returns 1, and
			// call 5 resets and returns 0.
			if ((GameState.adFrequency == 0) || (GameState.adFrequency == 1)) 
				adCounter = GameState.adFrequency;
			else {
				int max = GameState.adFrequency;
				int min = 0;

				Globals.adCallCount++;

				if (Globals.adCallCount >= min) {

					if (Globals.adCallCount >= min && Globals.adCallCount < max) {
						if (Globals.adFlag == 0) {
							Globals.adFlag = rollAdChance();
							adCounter = Globals.adFlag;				
						}
					} else if (Globals.adCallCount >= max) {

						if (Globals.adFlag == 0) {
							Globals.adFlag = 1;
							adCounter = Globals.adFlag;				
						} else {
							Globals.adFlag = 0;
							Globals.adCallCount = 0;
							adCounter = Globals.adFlag;				
						}
					}
				}
			}
		} catch (Exception e) { 
		}

		return adCounter;
	}

	public static int rollAdChance() { 
		int randomInt = 0;
		try {
			int max = GameState.adFrequency;
			int min = 0;

			// Draws evenly from 0 to adFrequency inclusive and hits only on adFrequency/2; with
			// frequency 4, that is 2 out of five values.
			randomInt = (int) (Math.random() * ((max - min) + 1)) + min;

			if (randomInt == GameState.adFrequency / 2) {
				randomInt = 1;
			} else {
				randomInt = 0; 
			}
		} catch (Exception e) { 
		}
		return randomInt;
	}

	/**
	 * Width of the Godfather screen's category column: a quarter of the screen width, e.g. 120
	 * at 480.
	 */
	public static int getCategoriesWidth(){
		return ScreenSize.screenWidth/4;
	}

	/**
	 * Width of the offer column beside the categories: the rest of the screen width.
	 */
	public static int getOffersWidth(){
		// Subtracting the truncated quarter keeps the two widths summing to screenWidth, so 482
		// gives 120 and 362.
		return ScreenSize.screenWidth-getCategoriesWidth();
	}
}
