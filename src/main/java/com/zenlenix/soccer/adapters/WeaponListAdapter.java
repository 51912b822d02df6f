/*
 * Adapts a list of ItemRow to list rows, each a horizontal strip with one weapon box per Item2.
 * getView reuses or inflates the row and hides every box already in weaponsRowLayout. It then
 * rebinds existing boxes or inflates new ones through buildWeaponBox, so boxes beyond the current
 * item count stay hidden. buildWeaponBox sets a box's background, hint arrow, price or level lock,
 * image, owned count and stats. It routes box clicks to the Context, which must implement
 * View.OnClickListener.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemRow;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ImageLoader;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

public class WeaponListAdapter extends ArrayAdapter<ItemRow> {
	
	private LayoutInflater inflater;
	private int layoutResId;
	/**
	 * Set to offset + 1 and passed as the position of every box, so with offset 0 it is 1, which
	 * enables the hint branch, and with offset 3 it is 4, which hides prices.
	 */
	private int rowOffset = 0;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Pixel text size read from the most recently inflated price view; reused boxes restore it
	 * because the required-level branch shrinks the text.
	 */
	private float defaultPriceTextSize;

	public WeaponListAdapter(final Context context, final int layoutResID,
			final List<ItemRow> objects, int offset) {
		super(context, layoutResID, objects);
		layoutResId = layoutResID;
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader = new ImageLoader(context.getApplicationContext());
		rowOffset = offset + 1;
	}

	/**
	 * Fills one weapon box, inflating weapon_box_layout when isNew is true and otherwise rewriting
	 * viewParam in place, so each visual state set here must be reset in the other branches of the
	 * same choice.
	 */
	private LinearLayout buildWeaponBox(LinearLayout viewParam, Context c, Item2 weaponInfoList, int position, boolean isNew) {
		
		LinearLayout view = viewParam;
		if(isNew) {
			view = (LinearLayout) inflater.inflate(R.layout.weapon_box_layout,
					null);
		}
		
		if(weaponInfoList.isActive() == true)
			view.setBackgroundResource(R.drawable.weapons_bg);
		else
			view.setBackgroundResource(R.drawable.weapons_bg_inactive);
		view.setVisibility(View.VISIBLE);
		
		// The hint runs only when hints are shown and not disabled, and weaponHintShown is set
		// whenever this block runs, whatever the position.
		if((Globals.showHints == true) && (Globals.hintsDisabled == false)) {
			if (position == 1) {
				//find cheapest weapon's name to show shake right left arrow..
				List<Item2> myWeapons = GameState.itemsByCategory.get("weapons");
				// Picks the first active, zero-upkeep weapon with the lowest price below 1e9; with
				// prices 500, 200, 200 the first 200 item wins because the test is strict.
				double min = 1000000000;
				Item2 cheapestItem2 = null;
				for (int k = 0; k < myWeapons.size(); k++) {
					if ((myWeapons.get(k).isActive() == true)
							&& (myWeapons.get(k).getPrice() < min)
							&& (myWeapons.get(k).getUpkeep() == 0)) {
						cheapestItem2 = myWeapons.get(k);
						min = cheapestItem2.getPrice();
					}
				}
				// show the arrow on the cheapest weapon
				if (cheapestItem2 == weaponInfoList) {
					Animation anim = AnimationUtils.loadAnimation(c,
							R.anim.shake_right_left);
					// The shake runs 10 s per cycle and repeats forever.
					anim.setDuration(10000L);
					anim.setRepeatCount(Animation.INFINITE);
					ImageView ArrowBuyWeapon = (ImageView) view
							.findViewById(R.id.ArrowBuyWeapon);
					ArrowBuyWeapon.setVisibility(View.VISIBLE);
					ArrowBuyWeapon.setAlpha(Globals.arrowAlpha);
					ArrowBuyWeapon.startAnimation(anim);
					Animation anim1 = AnimationUtils.loadAnimation(c,
							R.anim.scapupdown);
					view.startAnimation(anim1);
				} else {
					ImageView ArrowBuyWeapon = (ImageView) view
							.findViewById(R.id.ArrowBuyWeapon);
					ArrowBuyWeapon.clearAnimation();
					ArrowBuyWeapon.setVisibility(View.GONE);
					view.clearAnimation();
				}
			}
			Globals.weaponHintShown = true;
		}
		
		// Position 4 hides the whole price layout, and no branch here makes it visible again.
		if (position == 4) {
			LinearLayout priceInfoLayout = (LinearLayout) view.findViewById(R.id.priceInfoLayout);
			priceInfoLayout.setVisibility(View.INVISIBLE);
		}
		
		view.setOrientation(LinearLayout.VERTICAL);
		TextView weaponsName = (TextView) view.findViewById(R.id.txtWeaponName);
		weaponsName.setText(weaponInfoList.getName());

		TextView price = (TextView) view.findViewById(R.id.txtWeaponPrice);
		TextView dollarSign = (TextView) view.findViewById(R.id.dollarSign);
		String priceValue = GameUtils.formatCurrency(weaponInfoList.getPrice());
		if (isNew) {
			defaultPriceTextSize = price.getTextSize();
		}
		price.setVisibility(View.VISIBLE);
		dollarSign.setVisibility(View.VISIBLE);
		// getTextSize returns pixels, so the size is restored in COMPLEX_UNIT_PX, while the plain
		// setTextSize(9) below is in sp.
		price.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultPriceTextSize);
		// Price text priority is locked level, then RP price, then positive cash price, else no
		// price; a weapon needing level 12 shown to a level 10 player reads "Required Level 12".
		if(weaponInfoList.getRequiredLevel() > GameState.player.getLevel()) {
			dollarSign.setVisibility(View.GONE);
			price.setText("Required Level " + weaponInfoList.getRequiredLevel());
			price.setTextSize(9);
		} else if(weaponInfoList.getRpPrice() > 0){
			price.setText(weaponInfoList.getRpPrice() + " RP");
			dollarSign.setVisibility(View.GONE);
		} else if (weaponInfoList.getPrice() > 0.0) {
			// The first character of the formatted currency string is dropped, with the separate
			// dollarSign view shown beside the number.
			price.setText(priceValue.substring(1));
		} else {
			price.setVisibility(View.GONE);
			dollarSign.setVisibility(View.GONE);
		}
		
		ImageView imgWeapon = (ImageView) view.findViewById(R.id.imgWeapon);
		ImageView imgWeaponLock = (ImageView) view.findViewById(R.id.imgWeaponlock);
		
		// Locked weapons show the lock image and are not clickable; unlocked boxes get their
		// background cleared, their image loaded by image id and the Context as click listener.
		if(weaponInfoList.getRequiredLevel() > GameState.player.getLevel()) {
			imgWeapon.setVisibility(View.INVISIBLE);
			imgWeaponLock.setVisibility(View.VISIBLE);
			view.setClickable(false);
		}
		else {
			imgWeapon.setVisibility(View.VISIBLE);
			imgWeaponLock.setVisibility(View.INVISIBLE);
			
			clearBackground(imgWeapon);
			loadWeaponImage("" + weaponInfoList.getImageId(), imgWeapon);

			view.setOnClickListener((View.OnClickListener) c);
		}

		try {			
			// A new box's count view gets id item id + 1050, and the box tag is set to the item id
			// below. A reused box finds its count view by tag + 1050 and renames it: item 7 gives
			// 1057, and reuse for item 12 finds 1057 and sets 1062. A non-numeric tag skips the
			// count update.
			if(isNew) {
				TextView count = (TextView) view.findViewById(R.id.txtCount);
				count.setText(weaponInfoList.getOwnedCount() + "");
				count.setId((int) weaponInfoList.getId() + 1050);
			} else {
				// the count view was given the id of the previous item (tag) + 1050
				TextView count = (TextView) view.findViewById(Integer.parseInt(view.getTag()+"")+1050);
				if (count == null)
				{
					Log.e("null","null");
				}
				else 
				{	
					count.setText(weaponInfoList.getOwnedCount() + "");
					count.setId((int) weaponInfoList.getId() + 1050);
				}
			}

		} catch (NumberFormatException nfe) {
		}

		TextView defenceValue = (TextView) view
				.findViewById(R.id.txtDefense);
		TextView attackValue = (TextView) view.findViewById(R.id.txtAttack);

		TextView powerUpMsg = (TextView) view.findViewById(R.id.txtPowerUpMessage);

		// Type 10 items show a power-up line instead of attack and defense, so "PLUS 5 Attack
		// Strength" becomes "+5 ".
		if(weaponInfoList.getType() == 10) {
			//To show power-up
			String str = weaponInfoList.getDescription();
			str = str.replace("PLUS ", "+");
			str = str.replace("Attack Strength", "");				
			powerUpMsg.setText(str);
			
			LinearLayout defenceLayout = (LinearLayout) view.findViewById(R.id.weaponDefenceLayout);
			defenceLayout.setVisibility(View.GONE);
			
			LinearLayout attackLayout = (LinearLayout) view.findViewById(R.id.weaponAttackLayout);
			attackLayout.setVisibility(View.GONE);	
			
			LinearLayout powerUpLayout = (LinearLayout) view.findViewById(R.id.weaponPowerUpMessageLayout);
			powerUpLayout.setVisibility(View.VISIBLE);
		} else {
			defenceValue.setText(weaponInfoList.getDefense() + "");
			attackValue.setText(weaponInfoList.getAttack() + "");
			view.findViewById(R.id.weaponDefenceLayout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.weaponAttackLayout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.weaponPowerUpMessageLayout).setVisibility(View.GONE);
		}
		
		// Every box in the row gets id position + 1000 and a string tag holding the item id, which
		// the count lookup on reuse depends on.
		view.setId(position + 1000);
		view.setTag(weaponInfoList.getId()+"");
		
		return view;
	}
	
	/**
	 * Removes the view's background with setBackground on API 16 and later, and with
	 * setBackgroundDrawable before that; any exception or error is swallowed.
	 */
	private void clearBackground(ImageView im) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				im.setBackground(null);
		    } else {
		    	im.setBackgroundDrawable(null);
		    }
		} catch (Exception ex) {
		} catch (Error err) {
		}
	}
	
	
	private void hideAllChildren(LinearLayout viewParent) {
		if(viewParent != null){
			for (int i = 0; i < viewParent.getChildCount(); i++) {
				View view = viewParent.getChildAt(i);
				view.setVisibility(View.GONE);
			}
		} 
	}

	/**
	 * Hands the image id string to ImageLoader, and swallows any exception it throws.
	 */
	private void loadWeaponImage(String url, ImageView imageView) {
		try {
			imageLoader.displayImage(url, imageView);
		} catch(Exception ex) {

		}
	}

	/**
	 * Binds one row: box i is reused when the strip already has a child at index i; otherwise it
	 * is built and added at 93 by 162 dp with a 10 dp left margin.
	 */
	@Override
	public View getView(final int position, final View viewParent,
			final ViewGroup parent) {

		// Item to display
		ItemRow item = getItem(position);

		// Reuse existing row view
		LinearLayout view = null;
		
		if (viewParent == null) {
			// Inflate the view since it does not exist
			view = (LinearLayout) inflater.inflate(layoutResId, null);
		} else 
			view = (LinearLayout) viewParent;
		
		LinearLayout weaponsRowLayout = (LinearLayout) view.findViewById(R.id.weaponsRowLayout);
		hideAllChildren(weaponsRowLayout);
		
		//Reuse then LinearLayout
		List<Item2> weaponsInfoList = item.getItems();
		for (int i = 0; i < weaponsInfoList.size(); i++) {
			LinearLayout layout = (LinearLayout) weaponsRowLayout.getChildAt(i);
			boolean isNew = false;
			if(layout == null)
				isNew = true;
			
			// A resource-not-found or null-pointer failure in one box is logged, and the loop
			// moves on to the next item.
			try {
				layout = buildWeaponBox(layout, context, weaponsInfoList.get(i), rowOffset, isNew);
				if(isNew) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dipToPx(93, context), UiUtils.dipToPx(162, context));
					params.setMargins(UiUtils.dipToPx(10,context), 0,UiUtils.dipToPx(0,context),0);
					weaponsRowLayout.addView(layout,params);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		// Row layout params are reset on every bind, with 10 px left and top margins.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.setMargins(10,10,0,0);
		weaponsRowLayout.setLayoutParams(layoutParam);
		
		Log.e("weaponsRowLayout.getChildCount()","weaponsRowLayout.getChildCount()="
				+ weaponsRowLayout.getChildCount());
		Log.e("weaponsInfoList.size()","weaponsInfoList.size() ="
				+ weaponsInfoList.size());

		return view;
	}
}
