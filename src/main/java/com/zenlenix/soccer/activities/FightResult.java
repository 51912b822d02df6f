/*
 * Shows a dialog with the outcome of one match: the constructor copies a string map of results
 * into fields, and onCreate inflates the layout, sets fonts, fills the views from those fields and
 * wires the buttons. Closing through OK, Close or Back logs a tracking event, dismisses this
 * dialog and its parent, and reports RESULT_OK with the caller's callbackId to the hosting
 * RPGParentActivity. The shop buttons open GodfatherNew instead. onWindowFocusChanged later
 * refreshes the power-up count from GameState when focus returns. Any exception during onCreate is
 * logged and the dialog is dismissed.
 */
package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.network.DrawableLoader;
import com.geniteam.roleplayinggame.utils.EventNames;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.BaseDialog;

import java.util.HashMap;

public class FightResult extends BaseDialog implements View.OnClickListener {

	/**
	 * callbackId is passed unchanged to handleOfferResult when the dialog closes.
	 */
	private int myHealth, enemyHealth, experience, callbackId;
	private long cash;
	private String result, extraInfo,myGoals,opponentGoals,boostAttack,powerUpStatus,powerUpWeaponName,powerUpReason,powerUpWeaponUrl,bountyStatus;
	/**
	 * Stays 0 unless the power-up status is Yes and a count was sent.
	 */
	private int powerUpWeaponCount;
	/**
	 * Constructor to see the fight results
	 * 
	 * @param c
	 *            context of the activity from which this dialog is called
	 * @param parent
	 *            reference this dialog's parent
	 * @param resultData
	 *            data containing fight result
	 */
	public FightResult(Context c, BaseDialog parent,
			HashMap<String, String> resultData, int callbackId) {
		super(c, parent);
		parseResultData(resultData);
		this.callbackId = callbackId;
	}
	/**
	 * Maps the characters '0' to '9' to their digit images. Any other character returns 0, and
	 * setBackgroundResource(0) leaves that ImageView with no background.
	 */
	private int digitDrawable(char digit) {
	int resId = 0;
		switch(digit) {
		case '0':
			resId=R.drawable.digit_0;
			break;
		case '1':
			resId=R.drawable.digit_1;
			break;
		case '2':
			resId=R.drawable.digit_2;
			break;
		case '3':
			resId=R.drawable.digit_3;
			break;
		case '4':
			resId=R.drawable.digit_4;
			break;
		case '5':
			resId=R.drawable.digit_5;
			break;
		case '6':
			resId=R.drawable.digit_6;
			break;
		case '7':
			resId=R.drawable.digit_7;
			break;
		case '8':
			resId=R.drawable.digit_8;
			break;
		case '9':
			resId=R.drawable.digit_9;
			break;
		}
		return resId;
	}
	/**
	 * Copies known keys into fields, and an absent key leaves its field at the default of 0 or
	 * null. One try wraps every step, so a number that fails to parse silently skips all keys read
	 * after it. For example, a cash value of "1,500" leaves result, the goal counts and the
	 * power-up fields unset.
	 */
	private void parseResultData(HashMap<String, String> resultData) {
		if (resultData != null) {
			try {
				if (resultData.containsKey("myHealth")) {
					myHealth = Integer.parseInt(resultData.get("myHealth"));
				}
				if (resultData.containsKey("enemyHealth")) {
					enemyHealth = Integer.parseInt(resultData
							.get("enemyHealth"));
				}

				if (resultData.containsKey("experience")) {
					experience = Integer.parseInt(resultData.get("experience"));
				}

				if (resultData.containsKey("cash")) {
					cash = Long.parseLong(resultData.get("cash"));
				}

				if (resultData.containsKey("result")) {
					result = resultData.get("result");
				}

				if (resultData.containsKey("extraInfo")) {
					extraInfo = resultData.get("extraInfo");
				}
				if(resultData.containsKey("powerboostattck")){
					boostAttack=resultData.get("powerboostattck");
				}
				if(resultData.containsKey("myGoals")){
					// Appending "" turns a key that is mapped to null into the text "null".
					myGoals= resultData.get("myGoals")+"";
				}
				if(resultData.containsKey("opponentGoals")){
					opponentGoals=resultData.get("opponentGoals")+"";
				}
				if(resultData.containsKey("powerupstatus")){
					powerUpStatus=resultData.get("powerupstatus");
				}
				// Weapon name, count and image URL are read only for a status of Yes in any letter
				// case. A missing or different status reads just the reason text, matching the two
				// panels that populateViews chooses between.
				if(powerUpStatus!=null&&powerUpStatus.equalsIgnoreCase("Yes")){
					if(resultData.containsKey("powerupweaponname")){					
						powerUpWeaponName=resultData.get("powerupweaponname");
					}
					if(resultData.containsKey("powerupweaponcount")){					
						powerUpWeaponCount=Integer.parseInt(resultData.get("powerupweaponcount"));
					}
					if(resultData.containsKey("powerupweaponurl")){
						powerUpWeaponUrl=resultData.get("powerupweaponurl");
					}
				} else{
					if(resultData.containsKey("powerupreason")){
						powerUpReason=resultData.get("powerupreason");
					}
				}
				if(resultData.containsKey("bountyStatus")){
					// A key that is present with a null value leaves bountyStatus unchanged.
					if(resultData.get("bountyStatus")!=null)
					bountyStatus=resultData.get("bountyStatus");
					
				}
				
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Use defined fonts for all elements
	 */
	private void applyTypefaces() {
		((TextView) findViewById(R.id.txtExtraResult))
				.setTypeface(Fonts.secondaryFont);
		((TextView) findViewById(R.id.lblHealth))
				.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.txtMyHealth))
				.setTypeface(Fonts.secondaryFont);
		((TextView) findViewById(R.id.lblExperience))
				.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.txtExperience))
				.setTypeface(Fonts.secondaryFont);
		((TextView) findViewById(R.id.lblCashReceived))
				.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.lblDollar))
				.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.txtCash))
				.setTypeface(Fonts.secondaryFont);
		((TextView) findViewById(R.id.lblOtherHealth))
				.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.txtOtherHealth))
				.setTypeface(Fonts.secondaryFont);
		((TextView) findViewById(R.id.lblPreResult))
				.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.lblPostResult))
				.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.txtResult))
				.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.tv_boost))
		.setTypeface(Fonts.secondaryFont);
		((TextView) findViewById(R.id.tv_PowerupLbl1))
		.setTypeface(Fonts.secondaryFont);
		((TextView) findViewById(R.id.tv_PowerupLbl2))
		.setTypeface(Fonts.secondaryFont);
		((TextView) findViewById(R.id.tv_weaponName))
		.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.lbl_remaing_count))
		.setTypeface(Fonts.primaryFont);
		((TextView) findViewById(R.id.txt_remaingcount))
		.setTypeface(Fonts.secondaryFont);
		((TextView) findViewById(R.id.pu_reason))
		.setTypeface(Fonts.primaryFont);
		// In tutorial mode the OK button plays the tutorial animation resource.
		if(Globals.tutorialMode)
		{
			Animation aniFadeOut = AnimationUtils.loadAnimation(context,
					R.anim.tutorial_scapupdown);
			Button btnOk=(Button)findViewById(R.id.btnOk);
			btnOk.startAnimation(aniFadeOut);
		}
	}

	/**
	 * Populates data related to fight
	 */
	private void populateViews() {
		((TextView) findViewById(R.id.txtExtraResult))
				.setText(extraInfo);
		((TextView) findViewById(R.id.txtMyHealth))
				.setText("-" + myHealth);
		((TextView) findViewById(R.id.txtExperience)).setText("+"
				+ experience);
		((TextView) findViewById(R.id.txtOtherHealth))
				.setText("-" + enemyHealth);
		// Capitalises the first letter and lowercases the rest, so "WON" becomes "Won". result
		// must be non-empty here: a null or empty result throws, and onCreate's catch then
		// dismisses the dialog.
		result = result.substring(0, 1).toUpperCase()
				+ result.substring(1).toLowerCase();
		((TextView) findViewById(R.id.txtResult))
				.setText(result);
		// Cash counts as lost when it is negative or when the result reads lost or lose. In that
		// case the label switches and the sign is flipped, so -250 is displayed as 250 under the
		// cash-lost label.
		if (cash < 0 || result.toLowerCase().equals("lost")
				|| result.toLowerCase().equals("lose")) {
			((TextView) findViewById(R.id.lblCashReceived))
					.setText(context
							.getString(R.string.txt_cash_lost));
			cash = cash * -1;
		} else {
			((TextView) findViewById(R.id.lblCashReceived))
					.setText(context
							.getString(R.string.txt_cash_received));
		}
		String s = GameUtils.formatCurrency(cash);
		// The currency symbol is stripped from the formatted amount; the layout has its own
		// lblDollar label.
		s = s.replace("$", "");
		((TextView) findViewById(R.id.txtCash)).setText(s);

		// The boost views appear only when boostAttack is "true" and the result is a win.
		// boostAttack and powerUpStatus must be non-null here, or the exception ends onCreate.
		if(boostAttack.equals("true")){
			if(result.toLowerCase().equals("won")){
				((TextView) findViewById(R.id.tv_boost)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_godfather)).setVisibility(View.VISIBLE);
			}
		}
		
		// A status of Yes shows the weapon panel with its name, count and loaded image. Any other
		// status shows the error panel with the reason, and a null reason prints as "null".
		if(powerUpStatus.equalsIgnoreCase("Yes")){
			((RelativeLayout) findViewById(R.id.powerup_enable)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.powerup_error)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_weaponName)).setText(powerUpWeaponName);
			((TextView) findViewById(R.id.txt_remaingcount)).setText(powerUpWeaponCount+"");
			Drawable d = DrawableLoader.load(powerUpWeaponUrl);
			((ImageView) findViewById(R.id.pu_img)).setBackgroundDrawable(d);
			((ImageView) findViewById(R.id.pu_img)).forceLayout();
			((RelativeLayout) findViewById(R.id.powerup_enable)).refreshDrawableState();
			
		} else{
			((RelativeLayout) findViewById(R.id.powerup_enable)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.powerup_error)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.pu_reason)).setText(""+powerUpReason);
		}
		try{
			// A non-empty bounty status replaces the post-result label and goal view with the
			// bounty text. Errors here are ignored so the digit setup below still runs.
			if(bountyStatus!=null&&!bountyStatus.equals("")){
				findViewById(R.id.lblPostResult).setVisibility(View.GONE);
				findViewById(R.id.GoalsView).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.ll_bountytext)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtbounty)).setText(""+bountyStatus);	
			} else{
				((LinearLayout)findViewById(R.id.ll_bountytext)).setVisibility(View.GONE);
			}
		} catch(Exception e){
			
		}
		// Errors from the digits, such as null goal strings, are ignored so the dialog still
		// opens.
		try{
			addGoalDigits();
		} catch(Exception e){
			
		}
	}

	/**
	 * Shows both scores as one digit image per character
	 */
	private void addGoalDigits() {
		// Each score character becomes one ImageView: the player's score goes into GoalsOnLeft and
		// the opponent's into GoalsOnRight. IDs start at 600 and 700, so a score of "12" gives
		// views 600 and 601 showing digit_1 and digit_2.
		char[] arr1 =myGoals.toCharArray();
		char[] arr2 =opponentGoals.toCharArray();
		for(int i=0;i<arr1.length;i++) {
			ImageView im = new ImageView(context);
			im.setId(600+i);
			im.setBackgroundResource(digitDrawable(arr1[i]));
			((LinearLayout)findViewById(R.id.GoalsOnLeft)).addView(im, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		for(int i=0;i<arr2.length;i++) {
			ImageView im = new ImageView(context);
			im.setId(700+i);
			im.setBackgroundResource(digitDrawable(arr2[i]));
			((LinearLayout)findViewById(R.id.GoalsOnRight)).addView(im, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Dismisses this dialog and the parent dialog, then reports RESULT_OK with no data. context
	 * must be an RPGParentActivity, or the cast throws.
	 */
	private void closeAndReturn() {
		dismiss();
		dismissWithParent();
		((RPGParentActivity) context).handleOfferResult(callbackId,
				Activity.RESULT_OK, null);
	}
	
	/**
	 * Logs which close event fired. Only tutorial mode sets fightResultClosed here, and marks the
	 * tutorial's fight done.
	 */
	private void submitCloseAction() {
		if(Globals.tutorialMode)
		{
			// A non-empty bounty status logs the bounty event instead of the fight event.
			if(bountyStatus!=null&&!bountyStatus.equals(""))UiUtils.logScreen(EventNames.tutorialBountyResultOk);
			else UiUtils.logScreen(EventNames.tutorialFightResultOk);
			Globals.fightResultClosed = true;
			// the tutorial's fight is fought, however it ended: the fight screen's Back leads on
			GameState.tutorialFightStep = false;
			GameState.tutorialFightDone = true;
		}
		else
		{
			UiUtils.logScreen(EventNames.fightResultOk);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Outside tutorial mode only this path sets fightResultClosed. The Back key relies on
		// submitCloseAction, which sets it only in tutorial mode.
		if (v.getId() == R.id.btnOk || v.getId() == R.id.btnClose) {
			submitCloseAction();
			Globals.fightResultClosed = true;
			closeAndReturn();
		}
		// The IDs differ, so at most one branch runs. The boost button finishes the fight screen
		// and dismisses the dialog without reporting a result to the parent.
		if (v.getId() == R.id.btn_godfather) {
			Intent intent = new Intent(context, GodfatherNew.class);
			context.startActivity(intent);
			Globals.fightScreen.finish();
			dismiss();
		}else if(v.getId()==R.id.btnGetMore){
			UiUtils.logScreen(TrackingEvents.fightResultGetPowerUp);
			Intent intent = new Intent(context, GodfatherNew.class);
			intent.putExtra("categoryId", 3);
			((Activity)context).startActivityForResult(intent, 1000);
		}else if(v.getId()==R.id.btnGetPower){
			Intent intent = new Intent(context, GodfatherNew.class);
			intent.putExtra("categoryId", 3);
			((Activity)context).startActivityForResult(intent, 1000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The layout must be set before applyTypefaces and populateViews look up their views.
			setContentView(LayoutFactory.getInstance()
					.getFightResultNewLayout());
			applyTypefaces();
			populateViews();
			findViewById(R.id.btnOk)
					.setOnClickListener(this);
			findViewById(R.id.btnClose)
					.setOnClickListener(this);
			// In tutorial mode the boost and shop buttons get no listener, so only OK and Close
			// respond.
			if(!Globals.tutorialMode)
			{
				findViewById(R.id.btn_godfather)
				.setOnClickListener(this);
				findViewById(R.id.btnGetMore)
				.setOnClickListener(this);
				findViewById(R.id.btnGetPower)
				.setOnClickListener(this);
			}


		} catch (Exception ex) {
			// Any setup failure, including missing result data, is logged and the dialog is
			// closed.
			Log.e(context
					.getString(R.string.tag_exception_oncreate),
					"ERROR IN FightResult: " + ex.toString());
			dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the dialog and reports like OK, and the key is still passed on to the
			// base class.
			submitCloseAction();
			closeAndReturn();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * On regaining focus, e.g. after returning from the shop, shows how many of the power-up the
	 * player holds now, as the last fight or purchase reported it. Errors are ignored.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasfocus) {
		try {
			if (hasfocus && GameState.powerUpCounts.containsKey(powerUpWeaponName)) {
				((TextView) findViewById(R.id.txt_remaingcount))
						.setText(GameState.powerUpCounts.get(powerUpWeaponName) + "");
			}
		} catch(Exception e){
			
		}
		super.onWindowFocusChanged(hasfocus);
	}

}
