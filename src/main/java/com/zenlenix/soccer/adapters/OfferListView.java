/*
 * Builds a vertical list of offer rows, each with an image, a name, a description and an avail
 * button wired to the hosting Context. Row images start as a loading placeholder. Once every row
 * exists, an OfferImageLoader thread fetches each image key's drawable, adds the key to
 * pendingKeys and posts refresher. refresher then draws one queued image per post through
 * refreshNextImage. The drawables map and pendingKeys are shared by both threads and guarded by
 * this view's monitor.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Offer;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.zenlenix.soccer.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferListView extends LinearLayout {
	/**
	 * Bound to the Looper of the thread that constructs the view, so posted refreshes run on that
	 * thread.
	 */
	final Handler handler = new Handler();
	final Runnable refresher = new OfferRefresher(this);

	HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	/**
	 * Holds keys whose drawables are loaded but not yet drawn, in load order; the loader appends
	 * and refreshNextImage removes from the front.
	 */
	List<String> pendingKeys = new ArrayList<String>();

	public OfferListView(Context context, List<Offer> offerList) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < offerList.size(); i++) {
			LinearLayout offerRow = createOfferRow(context, offerList.get(i));
			// Each row is a fixed 455 px wide with a 5 px gap below.
			LinearLayout.LayoutParams paramsOffer = new LinearLayout.LayoutParams(455, LayoutParams.WRAP_CONTENT);
			paramsOffer.setMargins(0, 0, 0, 5);
			this.addView(offerRow, paramsOffer);
		}
		// Called after the loop because the loader iterates imageViews, which holds every key only
		// once all rows are built.
		startImageLoading();
	}

	private LinearLayout createOfferRow(Context context, Offer offer) {
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		
		ImageView topImage = new ImageView(context);
		topImage.setImageResource(R.drawable.row_bg_top);
		rowLayout.addView(topImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout middleLayout = new RelativeLayout(context);
		middleLayout.setBackgroundResource(R.drawable.row_bg_middle);

		ImageView iv = new ImageView(context);
		iv.setId(501);
		iv.setBackgroundResource(R.drawable.loading_offers);
		// HashMap.put returns the view previously stored under this key, or null, so each view's
		// tag points to the earlier view with the same key. For two offers with key k, the second
		// view's tag is the first view, and the map holds the second view.
		iv.setTag(imageViews.put("" + offer.getImageKey(), iv));
		RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(48, 48);
		paramsIV.setMargins(6, 0, 0, 0);
		middleLayout.addView(iv, paramsIV);

		Button availButton = new Button(context);
		availButton.setId(1400);
		availButton.setBackgroundResource(R.drawable.avail_button);
		availButton.setTag(offer);
		availButton.setOnClickListener((OnClickListener) context);
		RelativeLayout.LayoutParams paramsBT = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 25);
		paramsBT.setMargins(0, 0, 10, 0);
		paramsBT.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		middleLayout.addView(availButton, paramsBT);

		TextView tv = new TextView(context);
		tv.setId(502);
		tv.setText(offer.getName());
		tv.setTypeface(Fonts.regular);
		tv.setTextColor(Color.rgb(177, 212, 61));
		tv.setTextSize(13);
		RelativeLayout.LayoutParams paramsTV = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		paramsTV.setMargins(5, 3, 5, 10);
		// Ids 501, 502 and 1400 repeat in every row, and these rules still resolve because
		// RelativeLayout looks up siblings within the same parent.
		paramsTV.addRule(RelativeLayout.RIGHT_OF, iv.getId());
		paramsTV.addRule(RelativeLayout.LEFT_OF, availButton.getId());
		middleLayout.addView(tv, paramsTV);

		TextView tv2 = new TextView(context);
		tv2.setText(offer.getDescription());
		tv2.setTypeface(Fonts.regular);
		tv2.setTextColor(Color.WHITE);
		tv2.setTextSize(11);
		RelativeLayout.LayoutParams paramsTV2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		paramsTV2.setMargins(5, 0, 12, 0);
		paramsTV2.addRule(RelativeLayout.RIGHT_OF, iv.getId());
		paramsTV2.addRule(RelativeLayout.BELOW, tv.getId());
		middleLayout.addView(tv2, paramsTV2);
		
		rowLayout.addView(middleLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		ImageView bottomImage = new ImageView(context);
		bottomImage.setImageResource(R.drawable.row_bg_bottom);
		rowLayout.addView(bottomImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		return rowLayout;
	}

	private void startImageLoading() {
		new OfferImageLoader(this).start();
	}

	final synchronized void refreshNextImage() {
		String key = "";
		// Each post consumes at most one key, and the loader posts once per key it queues, so each
		// queued key is taken by one call.
		if (pendingKeys.size() > 0) {
			key = pendingKeys.get(0);
			pendingKeys.remove(0);
		}
		if (!key.equals("")) {
			ImageView iv = imageViews.get(key);
			Drawable d = drawables.get(key);
			// A key whose load stored null is dropped here, and its views keep the placeholder.
			if (d != null && iv != null) {
				try {
					// rows that share the key are chained through their tags
					for (ImageView v = iv; v != null; v = (ImageView) v.getTag())
						v.setBackgroundDrawable(d);
				} catch (Exception e) {
					Log.w(getClass().getSimpleName(), e.getMessage());
				}
				iv.forceLayout();
				this.postInvalidate();
				this.refreshDrawableState();
			}
		}
	}

}
