/*
 * Shows the player's items as a grid: a heading per category, rows of up to four item boxes, and
 * an optional ad at the end. The constructor builds every box at once and registers each unlocked
 * box's ImageView under its image URL. loadImages then fetches those URLs on a background thread,
 * storing each Drawable and queueing its URL under the view's monitor, and posts displayUI through
 * imageHandler so each post applies one queued image. Boxes use the Context as click listener, so
 * it must implement View.OnClickListener.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.geniteam.roleplayinggame.bl.AdsConfiguration;
import com.geniteam.roleplayinggame.bl.ImageLoader;
import com.geniteam.roleplayinggame.bo.WeaponInfo;
import com.geniteam.roleplayinggame.exception.GWException;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.geniteam.roleplayinggame.utils.Methods;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.preferences.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WeaponsView extends LinearLayout
{
	/**
	 * Running position in the current category's filtered list, shared by both row loops of
	 * addCategory; it must be 0 when a category starts.
	 */
	private int weaponIndex = 0;

	/**
	 * Bound to the looper of the thread that constructs the view; displayUI posts run there.
	 */
	private final Handler imageHandler = new Handler();

	/**
	 * Loaded images by URL, written by the loader thread and read by displayImage, both under this
	 * view's monitor.
	 */
	private HashMap<String, Drawable> drawables;
	/**
	 * URL to waiting ImageView, filled only during construction and only for unlocked items, then
	 * read by the loader thread.
	 */
	private HashMap<String, ImageView> imageViews;
	/**
	 * FIFO of URLs whose Drawable is ready but not yet shown; each displayUI run consumes one
	 * entry.
	 */
	private List<String> loadedURLs;

	public WeaponsView(Context context, HashMap<String, List<WeaponInfo>> itemsList)
	{
		super(context);

		drawables = new HashMap<String, Drawable>();
		imageViews = new HashMap<String, ImageView>();
		loadedURLs = new ArrayList<String>();
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// A null itemsList builds nothing, adds no ad and starts no image loading.
		if (itemsList != null)
		{

			// CoreConstants.WEAPONS decides which categories appear and must hold the keys
			// "special", "weapons", "armor" and "vehicles"; special items come from it, the other
			// three lists from itemsList.
			if (CoreConstants.WEAPONS.get("special").size() > 0)
			{
				addCategory(context, CoreConstants.WEAPONS.get("special"), "SPECIAL ITEMS", 4);
			}
			if (CoreConstants.WEAPONS.get("weapons").size() > 0)
			{
				// addCategory indexes the new list from weaponIndex, so it restarts at 0; the
				// special branch, which runs first, relies on the field's initial 0.
				weaponIndex = 0;
				addCategory(context, itemsList.get("weapons"), "ADD-ONS", 1);
			}

			if (CoreConstants.WEAPONS.get("armor").size() > 0)
			{
				weaponIndex = 0;
				addCategory(context, itemsList.get("armor"), "WARDROBE", 2);
			}
			if (CoreConstants.WEAPONS.get("vehicles").size() > 0)
			{
				weaponIndex = 0;
				addCategory(context, itemsList.get("vehicles"), "VEHICLES", 3);
			}
			// Running these after all categories makes the ad the last child and leaves imageViews
			// complete before the thread reads it.
			createAdMobView(context);
			loadImages();

		}
	}

	/**
	 * Shows a heading and a grid for one category, keeping only items that are active or have a
	 * count above zero.
	 */
	private void addCategory(Context context, List<WeaponInfo> weaponsFullList, String subHeadingTitle, int categoryId)
	{
		List<WeaponInfo> weaponsList = new ArrayList<WeaponInfo>();
		for (int index = 0; index < weaponsFullList.size(); index++)
		{
			WeaponInfo weapon = weaponsFullList.get(index);
			if (weapon.isActive() || weapon.getCount() > 0)
			{
				weaponsList.add(weaponsFullList.get(index));
			}
		}
		LinearLayout subHeading = new LinearLayout(context);
		subHeading.setBackgroundResource(R.drawable.subheading_bg);
		subHeading.setGravity(Gravity.CENTER_VERTICAL);
		subHeading.setPadding(25, 0, 0, 0);
		TextView txtSubHeading = new TextView(context);
		txtSubHeading.setText(subHeadingTitle);
		txtSubHeading.setTypeface(CoreConstants.Typefaces.BOLD);
		txtSubHeading.setTextSize(11);
		txtSubHeading.setTextColor(Color.BLACK);
		subHeading.addView(txtSubHeading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams subHeadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subHeadingParams.setMargins(0, 0, 0, 5);
		addView(subHeading, subHeadingParams);

		// Start Displaying WeaponsArea
		for (int noOfRow = 0; noOfRow < weaponsList.size() / 4; noOfRow++)
		{
			LinearLayout weaponsRow = new LinearLayout(context);

			for (int rowIndex = 0; rowIndex < 4; rowIndex++)
			{

				LinearLayout weaponBox = createWeaponBox(context, weaponsList.get(weaponIndex), categoryId);
				// Four 93 pixel boxes with 9 pixel side margins take 4 × 111 = 444 of the row's
				// 458 pixels.
				LinearLayout.LayoutParams weaponBoxParams = new LinearLayout.LayoutParams(93, 162);
				weaponBoxParams.setMargins(9, 0, 9, 0);
				weaponsRow.addView(weaponBox, weaponBoxParams);
				weaponIndex++;
			}
			LinearLayout.LayoutParams weaponsRowParams = new LinearLayout.LayoutParams(458, LinearLayout.LayoutParams.WRAP_CONTENT);
			weaponsRowParams.setMargins(0, 5, 0, 10);
			addView(weaponsRow, weaponsRowParams);
		}
		// An empty filtered list still gets its heading but no rows.
		if ((weaponsList.size() % 4) > 0)
		{

			LinearLayout weaponsRow = new LinearLayout(context);

			for (int noOfBoxes = 0; noOfBoxes < (weaponsList.size() % 4); noOfBoxes++)
			{

				LinearLayout weaponBox = createWeaponBox(context, weaponsList.get(weaponIndex), categoryId);
				LinearLayout.LayoutParams weaponBoxParams = new LinearLayout.LayoutParams(93, 162);
				weaponBoxParams.setMargins(9, 0, 9, 0);
				weaponsRow.addView(weaponBox, weaponBoxParams);
				weaponIndex++;
			}
			LinearLayout.LayoutParams weaponsRowParams = new LinearLayout.LayoutParams(458, LinearLayout.LayoutParams.WRAP_CONTENT);
			weaponsRowParams.setMargins(0, 5, 0, 10);
			addView(weaponsRow, weaponsRowParams);
		}
		// End Displaying WeaponsArea
	}

	private LinearLayout createWeaponBox(Context context, WeaponInfo weapon, int categoryId)
	{

		LinearLayout weaponBox = new LinearLayout(context);
		if (!weapon.isActive())
		{
			weaponBox.setBackgroundResource(R.drawable.weapons_bg_inactive);
		}
		else
		{
			weaponBox.setBackgroundResource(R.drawable.weapons_bg);
		}
		weaponBox.setOrientation(LinearLayout.VERTICAL);

		// Top Panel Start
		RelativeLayout weaponInfo = new RelativeLayout(context);

		TextView txtWeaponName = new TextView(context);
		txtWeaponName.setPadding(5, 5, 5, 0);
		txtWeaponName.setMaxLines(2);
		txtWeaponName.setEllipsize(TextUtils.TruncateAt.END);
		txtWeaponName.setGravity(Gravity.CENTER_VERTICAL);
		txtWeaponName.setText(weapon.getName());
		txtWeaponName.setTypeface(CoreConstants.Typefaces.BOLD);
		txtWeaponName.setTextSize(11);
		txtWeaponName.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams txtWeaponNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		txtWeaponNameParams.setMargins(0, 0, 0, 17);
		txtWeaponNameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		weaponInfo.addView(txtWeaponName, txtWeaponNameParams);

		LinearLayout priceView = new LinearLayout(context);
		priceView.setPadding(5, 0, 0, 0);

		TextView txtDollar = new TextView(context);
		txtDollar.setTypeface(CoreConstants.Typefaces.BOLD);
		txtDollar.setTextSize(10);
		txtDollar.setTextColor(Color.rgb(182, 224, 93));

		TextView txtWeaponPrice = new TextView(context);
		String buyingAmount = Methods.getFormattedCash(weapon.getBuyingAmount());
		txtWeaponPrice.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtWeaponPrice.setTextSize(10);
		txtWeaponPrice.setTextColor(Color.rgb(182, 224, 93));
		txtWeaponPrice.setMaxLines(1);
		txtWeaponPrice.setEllipsize(TextUtils.TruncateAt.END);

		// Above the gang's level the box shows "Required Level N" in smaller text; category 4
		// shows no price; otherwise "$" plus the formatted cash without its first character, so
		// getFormattedCash must return at least one character.
		if (weapon.getRequiredLevel() > CoreConstants.GANG_INFO.getLevel())
		{

			txtDollar.setText("");
			txtWeaponPrice.setText("Required Level " + weapon.getRequiredLevel());
			txtWeaponPrice.setTextSize(9);
		}
		else if (categoryId == 4)
		{
			txtDollar.setText("");
			txtWeaponPrice.setText("");
		}
		else
		{
			txtDollar.setText("$");
			txtWeaponPrice.setText(buyingAmount.substring(1) + "");
		}

		priceView.addView(txtDollar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		priceView.addView(txtWeaponPrice, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams priceViewParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		priceViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		weaponInfo.addView(priceView, priceViewParams);
		weaponBox.addView(weaponInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 51));
		// Top Panel End

		// Image Start
		ImageView imgWeapon = new ImageView(context);
		imgWeapon.setBackgroundResource(R.drawable.loading_weapons);

		// Locked boxes get the lock image, are not clickable and are never put in imageViews, so
		// no image is fetched for them.
		if (weapon.getRequiredLevel() > CoreConstants.GANG_INFO.getLevel())
		{
			imgWeapon.setBackgroundResource(R.drawable.weapon_lock);
			weaponBox.setClickable(false);
		}
		else
		{
			// The key is the URL's string form, so a null URL becomes "null"; boxes sharing a URL
			// keep only the last ImageView in the map, and only that one receives the image.
			imageViews.put(weapon.getImageUrl() + "", imgWeapon);
			weaponBox.setOnClickListener((View.OnClickListener) context);
		}
		LinearLayout.LayoutParams imgWeaponImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 64);
		imgWeaponImageParams.setMargins(0, 2, 0, 2);
		imgWeaponImageParams.gravity = Gravity.CENTER_HORIZONTAL;
		weaponBox.addView(imgWeapon, imgWeaponImageParams);

		// Image end

		// Bottom Panel Start
		RelativeLayout bottomPanel = new RelativeLayout(context);

		LinearLayout leftPanel = new LinearLayout(context);
		leftPanel.setGravity(Gravity.BOTTOM);
		leftPanel.setPadding(3, 0, 0, 5);
		TextView txtNumber = new TextView(context);
		txtNumber.setText(weapon.getCount() + "");
		txtNumber.setTypeface(CoreConstants.Typefaces.BOLD);
		txtNumber.setTextSize(15);
		txtNumber.setTextColor(Color.WHITE);
		// The count label's id is the weapon id plus 1050 as an int, so weapon 7 gives 1057.
		txtNumber.setId((int) weapon.getId() + 1050);
		LinearLayout.LayoutParams imgNumberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgNumberParams.setMargins(0, 0, 2, 2);
		LinearLayout.LayoutParams txtNumberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtNumberParams.setMargins(3, 0, 0, 0);

		leftPanel.addView(txtNumber, txtNumberParams);

		bottomPanel.addView(leftPanel, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout rightPanel = new LinearLayout(context);
		rightPanel.setOrientation(LinearLayout.VERTICAL);
		rightPanel.setPadding(0, 0, 7, 0);
		rightPanel.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout defense = new LinearLayout(context);
		defense.setGravity(Gravity.CENTER_VERTICAL);
		defense.setPadding(0, 1, 0, 1);
		ImageView imgDefence = new ImageView(context);
		imgDefence.setBackgroundResource(R.drawable.defence_icon);
		LinearLayout.LayoutParams imgDefenceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDefenceParams.setMargins(0, 0, 3, 0);

		defense.addView(imgDefence, imgDefenceParams);

		TextView txtDefence = new TextView(context);
		txtDefence.setGravity(Gravity.CENTER_VERTICAL);
		txtDefence.setText(weapon.getDefense() + "");
		txtDefence.setTypeface(CoreConstants.Typefaces.BOLD);
		txtDefence.setTextSize(12);
		txtDefence.setTextColor(Color.WHITE);
		defense.addView(txtDefence, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		rightPanel.addView(defense, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 18));

		LinearLayout attack = new LinearLayout(context);
		attack.setGravity(Gravity.CENTER_VERTICAL);
		attack.setPadding(0, 1, 0, 1);
		ImageView imgattack = new ImageView(context);
		imgattack.setBackgroundResource(R.drawable.attack_icon);
		LinearLayout.LayoutParams imgattackParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgattackParams.setMargins(0, 0, 3, 0);
		attack.addView(imgattack, imgattackParams);

		TextView txtattack = new TextView(context);
		txtattack.setGravity(Gravity.CENTER_VERTICAL);
		txtattack.setText(weapon.getAttack() + "");
		txtattack.setTypeface(CoreConstants.Typefaces.BOLD);
		txtattack.setTextSize(12);
		txtattack.setTextColor(Color.WHITE);
		attack.addView(txtattack, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		rightPanel.addView(attack, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 18));

		RelativeLayout.LayoutParams rightPanelParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		rightPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		bottomPanel.addView(rightPanel, rightPanelParams);

		// The box id encodes the category (1001 to 1004) and the tag holds the weapon id as a
		// string; these are what the click listener receives.
		weaponBox.setId(1000 + (categoryId));
		weaponBox.setTag(weapon.getId() + "");

		weaponBox.addView(bottomPanel, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Bottom panel end

		return weaponBox;
	}

	/**
	 * Adds an ad only when Settings.ADS_LEVEL exceeds AdsConfiguration.getWeaponsConfig(); any
	 * exception while creating it is swallowed, leaving no ad.
	 */
	private void createAdMobView(Context context)
	{
		// Ads Start
		if (Settings.ADS_LEVEL > AdsConfiguration.getWeaponsConfig())
		{
			try
			{
				AdView adWeapons = new com.admob.android.ads.AdView(context);
				LinearLayout.LayoutParams adWeaponsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				adWeaponsParams.setMargins(0, 5, 0, 0);
				addView(adWeapons, adWeaponsParams);
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Each successful load queues exactly one URL before posting displayUI, keeping posts and
	 * queue entries one to one. A GWException skips that URL without a post, so its ImageView
	 * keeps the loading background.
	 */
	private void loadImages()
	{
		Thread t = new Thread()
		{

			public void run()
			{
				Iterator<String> iterator = imageViews.keySet().iterator();
				while (iterator.hasNext())
				{

					String url = iterator.next();
					try
					{

						Drawable d = ImageLoader.load(url);
						// shared with displayImage() on the UI thread
						synchronized (WeaponsView.this)
						{
							drawables.put(url, d);
							loadedURLs.add(url);
						}
						imageHandler.post(displayUI);
					}
					catch (GWException e)
					{
					}
				}

			}

		};
		t.start();

	}

	final Runnable displayUI = new Runnable()
	{
		public void run()
		{
			displayImage();

		}

	};

	/**
	 * Shares the view's monitor with the loader thread and takes the oldest queued URL; an empty
	 * queue leaves url as "" and nothing changes.
	 */
	private synchronized void displayImage()
	{
		String url = "";
		if (loadedURLs.size() > 0)
		{
			url = loadedURLs.get(0);
			loadedURLs.remove(0);
		}

		if (!url.equals(""))
		{

			ImageView img = imageViews.get(url);
			Drawable d = drawables.get(url);
			// A null Drawable from ImageLoader.load is skipped, leaving the loading background.
			if (d != null && img != null)
			{
				try
				{
					img.setBackgroundDrawable(d);
				}
				catch (Exception e)
				{

				}
				// After the background swap, layout and redraw are requested so the new image is
				// shown.
				img.forceLayout();
				postInvalidate();
				refreshDrawableState();
			}

		}
	}
}
