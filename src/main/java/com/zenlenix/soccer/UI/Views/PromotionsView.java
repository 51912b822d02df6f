/*
 * Shows a "Promotions" heading followed by the items of CoreConstants.PROMOTIONS, laid out two per
 * row. Each tile shows the required points, an image, the name, attack and defence. Tiles start
 * with a placeholder image; once the layout is built, a background thread loads one image per
 * distinct URL and queues each URL it loads. For every image loaded, the thread posts a runnable
 * to a Handler, which pops one URL and paints that drawable onto every ImageView sharing the URL.
 * The drawables map and the URL queue are shared by both threads and guarded by the view's
 * monitor. The context must implement View.OnClickListener, because it receives tile clicks.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.bl.ImageLoader;
import com.geniteam.roleplayinggame.bo.PromotionalItem;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.geniteam.roleplayinggame.utils.CoreConstants.Typefaces;
import com.zenlenix.soccer.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PromotionsView extends LinearLayout{

	/**
	 * The Handler is created during construction, so it is bound to the constructing thread's
	 * looper. displayUI therefore runs on whichever thread built the view.
	 */
	private final Handler imageHandler = new Handler();
	/**
	 * Each run consumes at most one queued URL, which is why the loader posts once per successful
	 * load.
	 */
	final Runnable displayUI = new Runnable() {
		@Override
		public void run() {
			displayImage();
		}
	};
	/**
	 * Keyed by image URL. Items sharing a URL keep the earlier ImageView as the tag of the later
	 * one, so every ImageView for that URL receives the image.
	 */
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * The loader thread writes this map and displayImage reads it; both hold this view's lock
	 * while doing so.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	/**
	 * A FIFO queue of URLs whose drawable is ready but not yet shown; displayImage removes entries
	 * from the front.
	 */
	private List<String> loadedURLs = new ArrayList<String>();
	
	public PromotionsView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		List<PromotionalItem> itemsList = CoreConstants.PROMOTIONS;
		// This must run before loadImages, because the loader iterates the URLs that
		// createItemLayout registers in imageViews.
		ParentView(context, itemsList);
		loadImages();
	}
	
	private void ParentView(Context context, List<PromotionalItem> itemsList){
		
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setBackgroundResource(R.drawable.subheading_bg);
		headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		headerLayout.setPadding(25, 0, 0, 0);

		TextView txtMainHeading = new TextView(context);
		txtMainHeading.setText("Promotions");
		txtMainHeading.setTypeface(Typefaces.BOLD);
		txtMainHeading.setTextSize(13f);
		txtMainHeading.setTextColor(Color.BLACK);
		headerLayout.addView(txtMainHeading, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);	
		hlp.setMargins(0, 0, 0, 5);
		addView(headerLayout, hlp);
		
		int cnt=0;
		// Integer division gives the number of full pairs. With 5 items, the rows hold items 0-1
		// and 2-3, cnt ends at 4, and the block below adds item 4 on its own.
		for (int i = 0; i < (itemsList.size() / 2); i++) {
			LinearLayout containLayout = new LinearLayout(context);
			for (int j = 0; j < 2; j++) {
				RelativeLayout rlItem = (RelativeLayout) createItemLayout(context, itemsList.get(cnt));
				LinearLayout.LayoutParams rlLayout = new LinearLayout.LayoutParams(210, 46);
				// Only the second tile gets a 15-pixel gap, so each full row is 210 + 15 + 210 =
				// 435 pixels wide.
				if (j == 1)
					rlLayout.setMargins(15, 0, 0, 0);
				containLayout.addView(rlItem, rlLayout);
				cnt++;
			}
			LinearLayout.LayoutParams cnllparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cnllparams.setMargins(0, 2, 0, 0);
			addView(containLayout,cnllparams);
		}
		// size % 2 is 0 or 1, so the loop below adds at most one tile. An empty list produces only
		// the heading.
		if((itemsList.size() % 2) > 0){
			LinearLayout containLayout = new LinearLayout(context);
			for(int i=1; i<=(itemsList.size() % 2);i++){
				RelativeLayout rlItemData = (RelativeLayout)createItemLayout(context, itemsList.get(cnt));
				LinearLayout.LayoutParams rsllParams = new LinearLayout.LayoutParams(210, 50);
				containLayout.addView(rlItemData, rsllParams);
				cnt++;
			}
			LinearLayout.LayoutParams cnllparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
			cnllparams.setMargins(0, 2, 0, 0);
			addView(containLayout,cnllparams);
		}
	}
	
	private RelativeLayout createItemLayout(Context context, PromotionalItem i){
		RelativeLayout rlItem = new RelativeLayout(context);
		rlItem.setBackgroundResource(R.drawable.reward_point_bg_small);
		// The item id is offset by 1000 and narrowed to int; values beyond the int range wrap on
		// the cast.
		rlItem.setId((int) (1000L+i.getItemId()));
		// The tile's tag is its item, so the click listener can read back which promotion was
		// tapped.
		rlItem.setTag(i);
		rlItem.setOnClickListener((OnClickListener) context);
		
		TextView lblCashPoints = new TextView(context);
		lblCashPoints.setPadding(0, 0, 1, 8);
		lblCashPoints.setMaxLines(1);
		lblCashPoints.setGravity(Gravity.CENTER);
		lblCashPoints.setText(i.getRequiredRespectPoints()+"");
		lblCashPoints.setTypeface(Typefaces.BOLD);
		lblCashPoints.setTextSize(24f);
		lblCashPoints.setTextColor(Color.DKGRAY);
		
		RelativeLayout.LayoutParams rlCashPoints = new RelativeLayout.LayoutParams(50, LayoutParams.FILL_PARENT);
		rlItem.addView(lblCashPoints, rlCashPoints);
		
		TextView lblPoints = new TextView(context);
		lblPoints.setPadding(2, 0, 0, 0);
		lblPoints.setMaxLines(1);
		lblPoints.setGravity(Gravity.CENTER_HORIZONTAL);
		lblPoints.setText("Points");
		lblPoints.setTypeface(Typefaces.REGULAR);
		lblPoints.setTextSize(10f);
		lblPoints.setTextColor(Color.DKGRAY);
		
		RelativeLayout.LayoutParams rlPoints = new RelativeLayout.LayoutParams(50, LayoutParams.WRAP_CONTENT);
		rlPoints.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlPoints.setMargins(0, 0, 0, 5);
		rlItem.addView(lblPoints, rlPoints);
		
		ImageView imgItem = new ImageView(context);
		imgItem.setBackgroundResource(R.drawable.loading_weapons);
		// HashMap.put returns the view previously mapped to this URL, or null, and that value
		// becomes the new view's tag. The map therefore ends up holding the newest view as the
		// head of the chain. A null URL becomes the key "null" through string concatenation.
		imgItem.setTag(imageViews.put(""+i.getImageUrl(), imgItem));
		
		RelativeLayout.LayoutParams rlItemImage = new RelativeLayout.LayoutParams(31, 28);
		rlItemImage.addRule(RelativeLayout.CENTER_VERTICAL);
		rlItemImage.setMargins(55, 0, 0, 0);
		rlItem.addView(imgItem, rlItemImage);
		
		TextView lblItemName = new TextView(context);
		lblItemName.setMaxLines(2);
		lblItemName.setEllipsize(TextUtils.TruncateAt.END);
		lblItemName.setText(i.getItemName());
		lblItemName.setTypeface(Typefaces.BOLD);
		lblItemName.setTextSize(12f);
		lblItemName.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams lblItemNameParms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblItemNameParms.addRule(RelativeLayout.CENTER_VERTICAL);
		lblItemNameParms.setMargins(90, 0, 0, 0);
		rlItem.addView(lblItemName, lblItemNameParms);
		
		LinearLayout attackLayout = new LinearLayout(context);
		ImageView imgAttack = new ImageView(context);
		imgAttack.setBackgroundResource(R.drawable.attack_icon);
		
		LinearLayout.LayoutParams imageAttacklp = new LinearLayout.LayoutParams(11, 11);
		imageAttacklp.setMargins(0, 0, 5, 0);
		imageAttacklp.gravity = Gravity.CENTER_VERTICAL;
		attackLayout.addView(imgAttack, imageAttacklp);
		
		TextView lblAttackPoints = new TextView(context);
		lblAttackPoints.setMaxLines(1);
		lblAttackPoints.setText(i.getAttack()+"");
		lblAttackPoints.setTypeface(Typefaces.BOLD);
		lblAttackPoints.setTextSize(12f);
		lblAttackPoints.setTextColor(Color.WHITE);
		
		LinearLayout.LayoutParams llaParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llaParams.gravity = Gravity.CENTER_VERTICAL;
		attackLayout.addView(lblAttackPoints, llaParams);
		
		RelativeLayout.LayoutParams attackLayoutParms = new RelativeLayout.LayoutParams(35, LayoutParams.WRAP_CONTENT);
		attackLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		attackLayoutParms.setMargins(0, 9, 5, 0);
		rlItem.addView(attackLayout, attackLayoutParms);
		
		LinearLayout defenceLayout = new LinearLayout(context);
		ImageView imgDefence = new ImageView(context);
		imgDefence.setBackgroundResource(R.drawable.defence_icon);
		
		LinearLayout.LayoutParams defenceLayoutParams = new LinearLayout.LayoutParams(11, 11);
		defenceLayoutParams.setMargins(0,0,5,0);
		defenceLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		defenceLayout.addView(imgDefence, defenceLayoutParams);
		
		TextView lblDefencePoints = new TextView(context);
		lblDefencePoints.setMaxLines(1);
		lblDefencePoints.setText(i.getDefence()+"");
		lblDefencePoints.setTypeface(Typefaces.BOLD);
		lblDefencePoints.setTextSize(12f);
		lblDefencePoints.setTextColor(Color.WHITE);
		
		LinearLayout.LayoutParams lblDefenceLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblDefenceLP.gravity = Gravity.CENTER_VERTICAL;
		defenceLayout.addView(lblDefencePoints,lblDefenceLP);
		
		RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(35, LayoutParams.WRAP_CONTENT);		
		dlp.setMargins(0, 27, 5, 0);
		dlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlItem.addView(defenceLayout, dlp);
		
		return rlItem;
	}
	
	private void loadImages() {
		final Thread t = new Thread() {
			@Override
			public void run() {
				// The loop iterates the map's keys, so each distinct URL is loaded once however
				// many tiles use it.
				Iterator<String> iter = imageViews.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					try {
						// Any exception skips this URL: no drawable is stored, nothing is posted,
						// its tiles keep the placeholder, and the loop moves on to the next key.
						final Drawable d = (Drawable) ImageLoader.load(key);
						// This uses the same lock as the synchronized displayImage, so the UI
						// thread never sees the map and queue half-updated.
						synchronized (PromotionsView.this) {
							drawables.put(key, d);
							loadedURLs.add(key);
						}
						imageHandler.post(displayUI);
					} catch (Exception e) {
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * When the queue is empty, url keeps its initial value and the method does nothing. Otherwise
	 * the head is removed, even if no view or drawable is found for it.
	 */
	private synchronized void displayImage() {
		String url = "";
		if (loadedURLs.size() > 0) {
			url = (String) loadedURLs.get(0);
			loadedURLs.remove(0);
		}
		if (!url.equals("")) {
			final ImageView img = imageViews.get(url);
			final Drawable d = drawables.get(url);
			if (d != null && img != null) {
				try {
					// Follows the tag chain from the newest view back to the first one created for
					// this URL, whose tag is null.
					for (ImageView v = img; v != null; v = (ImageView) v.getTag())
						v.setBackgroundDrawable(d);
				} catch (Exception e) {
					Log.w(getClass().getSimpleName(), e.getMessage());
				}
				// Requests a new layout and a redraw so the replaced backgrounds appear on screen.
				img.forceLayout();
				postInvalidate();
				refreshDrawableState();
			}
		}
	}

}
