/*
 * Shows a dialog for one game item, built from a string map, where the player picks a count and
 * then buys, sells or closes, and hands that choice back to the hosting RPGParentActivity. The
 * constructors parse the map into fields; onCreate then picks either the job layout with a fixed
 * count and cost or the shop layout with a count spinner, and enables buttons from those fields.
 * onClick reads the count, logs tracking events and sends an Intent with the count, an action code
 * and the item ids to handleOfferResult under the stored request code. The static dialogOpen flag
 * is shared by all instances and is cleared when onClick, onKeyDown or a setup error dismisses the
 * dialog.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.geniteam.roleplayinggame.storage.Prefs;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.BaseDialog;

import java.util.HashMap;

public class ItemDialog extends BaseDialog implements View.OnClickListener {
	private String itemName;
	private String builtOn;
	private String upkeep;
	private long itemId;
	private int typeId;
	/**
	 * When false, any handled button reports its result and dismisses; when true, only btnClose
	 * does, and buy or sell just log their events while the dialog stays open.
	 */
	private boolean closeOnAction;
	private String page;
	/**
	 * Shared by all instances: set in onCreate and cleared when the dialog is closed by a button,
	 * the back key or a setup failure.
	 */
	public static boolean dialogOpen = false;
	private boolean isActive;
	/**
	 * Fixed count and unit price for the job page; their product, truncated to int, is the cost
	 * shown there.
	 */
	private int reqCount;
	private double buyingAmount;
	private TextView costView;
	private TextView countView;
	/**
	 * Passed back unchanged to handleOfferResult so the activity can tell which request this
	 * result answers.
	 */
	private int requestCode;
	private boolean readOnly;//tutorial mode: only the buy button responds and it is highlighted.
	
	public ItemDialog(Context context, BaseDialog parent, HashMap<String, String> itemInfo,int requestCode) {
		super(context, parent);
		this.loadFromMap(itemInfo);
		this.requestCode = requestCode;
	}
	
	/**
	 * Also sets tutorial mode; the four-argument constructor leaves readOnly false.
	 */
	public ItemDialog(Context context, BaseDialog parent, HashMap<String, String> itemInfo,int requestCode, boolean readOnly) {
		super(context, parent);
		this.loadFromMap(itemInfo);
		this.requestCode = requestCode;
		this.readOnly = readOnly;
	}

	/**
	 * Keys are read in a fixed order inside one try, so a value that fails to parse leaves that
	 * field and all later ones at their defaults; for example a non-numeric itemId stops typeId,
	 * page, reqCount and the rest from being set. A null map leaves every field at its default.
	 */
	private void loadFromMap(HashMap<String, String> itemInfo) {
		if (itemInfo != null) {
			try {
				if (itemInfo.containsKey("itemName")) {
					itemName = itemInfo.get("itemName");
				}
				if (itemInfo.containsKey("itemId")) {
					this.itemId = Long.parseLong(itemInfo.get("itemId"));
				}
				if (itemInfo.containsKey("typeId")) {
					this.typeId = Integer.parseInt(itemInfo.get("typeId"));
				}
				if (itemInfo.containsKey("builtOn")) {
					builtOn = itemInfo.get("builtOn");
				}
				if (itemInfo.containsKey("upkeep")) {
					upkeep = itemInfo.get("upkeep");
				}
				if (itemInfo.containsKey("page")) {
					page = itemInfo.get("page");
				}
				if (itemInfo.containsKey("reqCount")) {
					reqCount = Integer.parseInt(itemInfo.get("reqCount"));
				}
				if (itemInfo.containsKey("BuyingAmount")) {
					buyingAmount = Double.parseDouble(itemInfo.get("BuyingAmount"));
				}
				if (itemInfo.containsKey("isActive")) {
					isActive = Boolean.parseBoolean(itemInfo.get("isActive"));
				}
			} catch (Exception ex) {

			}
		}
	}
	
	/**
	 * Only acts in tutorial mode: pulses the buy button and shows the arrow, whose shake takes
	 * 10000 ms per cycle and repeats indefinitely.
	 */
	private void startArrowAnimation() {
		if(this.readOnly) {
			Animation animation = AnimationUtils.loadAnimation(this.context,R.anim.tutorial_scapupdown);
			ImageView btnBuy =(ImageView) findViewById(R.id.btnBuy);
			btnBuy.startAnimation(animation);
			
		    Animation arrowanim1=AnimationUtils.loadAnimation(this.context,R.anim.shake_right_left);
		    arrowanim1.setDuration(10000);
		    arrowanim1.setRepeatCount(Animation.INFINITE);
			ImageView ArrowBuy=(ImageView)findViewById(R.id.ArrowBuy);
			
			ArrowBuy.setVisibility(View.VISIBLE);
			ArrowBuy.setAlpha(Globals.arrowAlpha);
			ArrowBuy.startAnimation(arrowanim1);
		}	
	}

	

	@Override
	public void onClick(View view) {
		
		int count;
		
		Intent i = new Intent();
		
		// Jobs use the fixed count shown in countView; the other pages read the spinner and save
		// its position per page, so the next dialog opens on the same choice.
		if (this.page.equals("jobs")) {
			count = Integer.parseInt(this.countView.getText().toString());
		} else {
			try{
				count = Integer.parseInt(((Spinner) findViewById(R.id.spnItemsCount)).getSelectedItem().toString());
				int position = ((Spinner) findViewById(R.id.spnItemsCount)).getSelectedItemPosition();
				
				if(page.equals("weapons")){
					Prefs.saveWeaponCountPosition(context,"soccer_userdata",position);
				}else if(page.equals("properties")){
					Prefs.savePropertyCountPosition(context,"soccer_userdata",position);
				}
			}catch(NumberFormatException nfe){
				UiUtils.showMessageDialog(context, context.getString(R.string.msg_action_failure));
				return;
			}catch(Exception e){
				UiUtils.showMessageDialog(context, context.getString(R.string.msg_action_failure));
				return;
			}			
		}

		// Action codes in the result are 0 for close, 1 for buy (from either layout) and 2 for
		// sell; any other view id leaves the Intent without count or action.
		switch (view.getId()) {
			case R.id.btnClose:
				i.putExtra("count", count);
				i.putExtra("action", 0);
				break;
				
			case R.id.btnBuyFromJob:
				HashMap<String, String> paramet = new HashMap<String, String>();
				paramet.put(TrackingEvents.itemCategory, "Weapon");
				paramet.put(TrackingEvents.itemId, this.itemName + "");
				UiUtils.logEventWithParams(TrackingEvents.purchaseItem, paramet);
				i.putExtra("count", count);
				i.putExtra("action", 1);
				break;

			case R.id.btnBuy:{
				// In tutorial mode a buy only logs the tutorial step screen, and the regular
				// purchase events are skipped.
				if(this.readOnly){
					if(page.equals("weapons"))
						UiUtils.logScreen(TrackingEvents.step2BuyWeapon);
					else if(page.equals("properties"))
						UiUtils.logScreen(TrackingEvents.step3BuyProperty);
				}else{
					if (this.page.equals("weapons")) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("Name", String.valueOf(this.itemName));
						params.put("Count", String.valueOf(count));
						UiUtils.logEventWithParams(TrackingEvents.weaponBuy, params);
						
						HashMap<String, String> params1 = new HashMap<String, String>();
						params1.put(TrackingEvents.itemCategory, "Weapon");
						params1.put(TrackingEvents.itemId, this.itemName + "");
						UiUtils.logEventWithParams(TrackingEvents.purchaseItem, params1);
						
					} else if (this.page.equals("properties")) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("Name", String.valueOf(this.itemName));
						params.put("Count", String.valueOf(count));
						UiUtils.logEventWithParams(TrackingEvents.propertiesBuy, params);
	
						HashMap<String, String> params1 = new HashMap<String, String>();
						params1.put(TrackingEvents.itemCategory, "Property");
						params1.put(TrackingEvents.itemId, this.itemName + "");
						UiUtils.logEventWithParams(TrackingEvents.purchaseItem, params1);
					}
					
					// Stops and hides the arrow before the result is sent.
					findViewById(R.id.ArrowBuy).clearAnimation();
			        findViewById(R.id.ArrowBuy).setVisibility(View.GONE);
				}
				i.putExtra("count", count);
				i.putExtra("action", 1);
				break;
			}
			case R.id.btnSell:{
				if (this.page.equals("weapons")) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Name", String.valueOf(this.itemName));
					params.put("Count", String.valueOf(count));
					UiUtils.logEventWithParams(TrackingEvents.weaponSell, params);
				} else if (this.page.equals("properties")) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Name", String.valueOf(this.itemName));
					params.put("Count", String.valueOf(count));
					UiUtils.logEventWithParams(TrackingEvents.propertiesSell,params);					
				}
				i.putExtra("count", count);
				i.putExtra("action", 2);
				break;
			}
		}
		
		// The item ids are added here, after the switch, so every reported result carries them.
		if(!this.closeOnAction){
			i.putExtra("itemId", this.itemId);
			i.putExtra("typeId", this.typeId);
			((RPGParentActivity) this.context).handleOfferResult(this.requestCode, Activity.RESULT_OK, i);
			
			ItemDialog.dialogOpen = false;
			this.dismiss();
		}else if(view.getId() == R.id.btnClose){
			i.putExtra("count", count);
			i.putExtra("action", 0);
			i.putExtra("itemId", this.itemId);
			i.putExtra("typeId", this.typeId);
			((RPGParentActivity) this.context).handleOfferResult(this.requestCode, Activity.RESULT_OK, i);
			
			ItemDialog.dialogOpen = false;
			this.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// If another ItemDialog is already marked open, this one is dismissed, though the
			// setup below still runs.
			if(ItemDialog.dialogOpen){
				this.dismiss();
			}

			ItemDialog.dialogOpen = true;
			setContentView(LayoutFactory.getInstance().getItemDialogLayout());

			if (this.page.equals("jobs")) {
				((RelativeLayout) findViewById(R.id.RelativeLayout1)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.ForJobLayout)).setVisibility(View.VISIBLE);				
				// Example: reqCount 3 and buyingAmount 2.5 give 7.5, which is truncated to a shown
				// cost of $7.
				int cost=(int)(reqCount*buyingAmount);
				this.countView=(TextView) findViewById(R.id.txtcount);
				this.costView=(TextView) findViewById(R.id.txtCost);
				countView.setText(reqCount+"");
				costView.setText("$"+cost);
			} else {
				((RelativeLayout) findViewById(R.id.RelativeLayout1)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.ForJobLayout)).setVisibility(View.GONE);		

				// The weapon spinner is filled from GameState.itemCountOptions only when that list
				// has entries. The saved position is used only if it falls inside the list, so an
				// index saved from a longer list falls back to the first entry.
				if (page.equals("weapons") && GameState.itemCountOptions != null && GameState.itemCountOptions.size() > 0) {
					ArrayAdapter countAdapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_item, GameState.itemCountOptions);
					countAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					((Spinner) findViewById(R.id.spnItemsCount)).setAdapter(countAdapter);
					
					int position = Prefs.getWeaponCountPosition(context,"soccer_userdata");
					
					if(position < 0 || position >= GameState.itemCountOptions.size()){
						((Spinner) findViewById(R.id.spnItemsCount)).setSelection(0);
					}else{
						try{
							((Spinner) findViewById(R.id.spnItemsCount)).setSelection(position);
						}catch(Exception ex){
							((Spinner) findViewById(R.id.spnItemsCount)).setSelection(0);
						}
					}

				} else if (page.equals("properties")) {
					
					// For properties no adapter is set here, and any exception from the saved
					// position falls back to the first entry.
					try {

						int position = Prefs.getPropertyCountPosition(context,"soccer_userdata");
						((Spinner) findViewById(R.id.spnItemsCount)).setSelection(position);
					} catch (Exception ex) {

						((Spinner) findViewById(R.id.spnItemsCount)).setSelection(0);

					}

				}
				
				// In tutorial mode the count cannot be changed, so the buy reports the restored or
				// default count.
				if(this.readOnly){
					((Spinner) findViewById(R.id.spnItemsCount)).setClickable(false);
				}

				// An alpha of 100 out of 255 dims the disabled button.
				if (!isActive) {
					((ImageView) findViewById(R.id.btnBuy)).setEnabled(false);
					((ImageView) findViewById(R.id.btnBuy)).setAlpha(100);
				}
				
				// Items with typeId 11 or 12 get a disabled, dimmed sell button.
				if (typeId==11||typeId==12) {
					((ImageView) findViewById(R.id.btnSell)).setEnabled(false);
					((ImageView) findViewById(R.id.btnSell)).setAlpha(100);
				}
				
				if(this.page.equals("properties") || this.page.equals("weapons"))
					this.startArrowAnimation();
			}

			TextView name = (TextView) findViewById(R.id.txtWeaponName);
			name.setTypeface(Fonts.titleFont);
			name.setTextSize(16.67f);
			name.setText(itemName);

			// The drawable is handed over through Globals and cleared after use, so it has to be
			// set again before each dialog is created; otherwise the image gets a null background.
			Drawable panelDrawable = Globals.panelDrawable;
			ImageView logo = ((ImageView)findViewById(R.id.imgWeapon));
			logo.setBackgroundDrawable(panelDrawable);
			Globals.panelDrawable = null;

			TextView builOnHead = (TextView) findViewById(R.id.lblBuiltOn);
			builOnHead.setTypeface(Fonts.bodyFont);

			TextView builtOnVal = (TextView) findViewById(R.id.txtBuiltOn);
			builtOnVal.setTypeface(Fonts.bodyFont);

			// builtOn takes precedence over upkeep for the single extra-info row; if both are null
			// or empty, the row is hidden.
			if (builtOn != null && !builtOn.equals("")) {
				builOnHead.setText(this.context.getString(R.string.txt_built_on) + ":");
				builtOnVal.setText(builtOn);
				findViewById(R.id.ExtraInfo).setVisibility(View.VISIBLE);
			} else if(upkeep != null && !upkeep.equals("")){
				builOnHead.setText(this.context.getString(R.string.txt_upkeep) + ":");
				builtOnVal.setText(upkeep);
				findViewById(R.id.ExtraInfo).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.ExtraInfo).setVisibility(View.GONE);
			}

			findViewById(R.id.btnBuy).setOnClickListener(this);
			
			// In tutorial mode only the buy button gets a listener, so the other buttons do
			// nothing when tapped.
			if(!this.readOnly){
				findViewById(R.id.btnSell).setOnClickListener(this);
				findViewById(R.id.btnClose).setOnClickListener(this);
				findViewById(R.id.btnBuyFromJob).setOnClickListener(this);
			}
			
		} catch (Exception ex) {
			// Any setup failure, such as a null page, is logged, clears the shared flag and closes
			// the dialog.
			Log.e(this.context.getString(R.string.tag_exception_oncreate), "ERROR IN " + "ItemDialog" + ": " + ex.toString());
			ItemDialog.dialogOpen = false;
			this.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the shared flag before dismissing, and no result is sent to the
		// activity in this case.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ItemDialog.dialogOpen = false;
			this.dismiss();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
