/*
 * Builds a vertical list of offer rows, each with a placeholder image, a heading, a description
 * and an avail button that reports to the Context as OnClickListener. After the rows exist, a
 * background thread downloads each offer image through ImageLoader. For each success it stores the
 * drawable and queues its URL, then posts to a Handler. On the Handler's thread displayImage takes
 * one queued URL and swaps the drawable into the matching ImageView. The maps and queue are shared
 * between the two threads under this view's monitor.
 */
package com.zenlenix.soccer.UI.Views;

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

import com.geniteam.roleplayinggame.bl.ImageLoader;
import com.geniteam.roleplayinggame.bo.OfferInfo;
import com.geniteam.roleplayinggame.exception.GWException;
import com.geniteam.roleplayinggame.utils.CoreConstants.Typefaces;
import com.zenlenix.soccer.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffersView extends LinearLayout {
	/**
	 * The Handler binds to the Looper of the thread that builds the view, so displayImage runs
	 * there and not on the download thread.
	 */
	private final Handler imageHandler = new Handler();
	/**
	 * One post is made per downloaded image, and each run takes exactly one queue entry, so posts
	 * and queued URLs stay in step.
	 */
	final Runnable displayUI = new Runnable() {
		public void run() {
			displayImage();
		}
	};

	public OffersView(Context context, List<OfferInfo> offersList) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(VERTICAL);
		for (int i = 0; i < offersList.size(); i++) {
			LinearLayout offerRow = createOfferRow(context, offersList.get(i));
			LinearLayout.LayoutParams offerRowParams = new LinearLayout.LayoutParams(455,
					LayoutParams.WRAP_CONTENT);
			offerRowParams.setMargins(0, 0, 0, 5);
			addView(offerRow, offerRowParams);
		}
		// Must run after every row is built, because the download thread walks the imageViews keys
		// collected by createOfferRow.
		loadImages();
	}

	private LinearLayout createOfferRow(Context context, OfferInfo offer) {
		LinearLayout offerRow = new LinearLayout(context);
		offerRow.setOrientation(LinearLayout.VERTICAL);

		ImageView topBorder = new ImageView(context);
		topBorder.setImageResource(R.drawable.row_bg_top);
		offerRow.addView(topBorder, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		RelativeLayout offerPanel = new RelativeLayout(context);
		offerPanel.setBackgroundResource(R.drawable.row_bg_middle);

		ImageView imgOffer = new ImageView(context);
		imgOffer.setId(501);
		imgOffer.setBackgroundResource(R.drawable.loading_offers);
		// The string concatenation turns a null URL into the key "null". Offers sharing one URL
		// map to the last ImageView put, so only that view gets the image.
		imageViews.put("" + offer.getImageUrl(), imgOffer);
		RelativeLayout.LayoutParams imgOfferParams = new RelativeLayout.LayoutParams(48, 48);
		imgOfferParams.setMargins(6, 0, 0, 0);
		offerPanel.addView(imgOffer, imgOfferParams);

		Button btnAvailOffer = new Button(context);
		btnAvailOffer.setId(1400);
		btnAvailOffer.setBackgroundResource(R.drawable.avail_button);
		btnAvailOffer.setTag(offer);
		// All avail buttons share id 1400, and the listener tells offers apart by the OfferInfo
		// tag.
		btnAvailOffer.setOnClickListener((OnClickListener) context);
		RelativeLayout.LayoutParams btnAvailOfferParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 25);
		btnAvailOfferParams.setMargins(0, 0, 10, 0);
		btnAvailOfferParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		offerPanel.addView(btnAvailOffer, btnAvailOfferParams);

		TextView txtHeading = new TextView(context);
		txtHeading.setId(502);
		txtHeading.setText(offer.getHeading());
		txtHeading.setTypeface(Typefaces.REGULAR);
		txtHeading.setTextColor(Color.rgb(177, 212, 61));
		txtHeading.setTextSize(13f);
		RelativeLayout.LayoutParams txtHeadingParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtHeadingParams.setMargins(5, 3, 5, 10);
		// The heading is squeezed between the image and the button. The description below it
		// starts right of the image but has no right bound except its margin.
		txtHeadingParams.addRule(RelativeLayout.RIGHT_OF, imgOffer.getId());
		txtHeadingParams.addRule(RelativeLayout.LEFT_OF, btnAvailOffer.getId());
		offerPanel.addView(txtHeading, txtHeadingParams);

		TextView txtDescription = new TextView(context);
		txtDescription.setText(offer.getDescription());
		txtDescription.setTypeface(Typefaces.REGULAR);
		txtDescription.setTextColor(Color.WHITE);
		txtDescription.setTextSize(11f);
		RelativeLayout.LayoutParams txtDescriptionParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtDescriptionParams.setMargins(5, 0, 12, 0);
		txtDescriptionParams.addRule(RelativeLayout.RIGHT_OF, imgOffer.getId());
		txtDescriptionParams.addRule(RelativeLayout.BELOW, txtHeading.getId());
		offerPanel.addView(txtDescription, txtDescriptionParams);

		offerRow.addView(offerPanel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		ImageView bottomBorder = new ImageView(context);
		bottomBorder.setImageResource(R.drawable.row_bg_bottom);
		offerRow.addView(bottomBorder, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		return offerRow;
	}
	
	/**
	 * Field initializers run before the constructor body after super(), so these maps exist when
	 * createOfferRow fills imageViews. drawables holds downloaded images by URL, and loadedURLs is
	 * a FIFO of URLs waiting to be shown.
	 */
	private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	private List<String> loadedURLs = new ArrayList<String>();

	private void loadImages() {

		Thread t = new Thread() {
			public void run() {
				// imageViews is written only during construction, so this thread reads it unlocked
				// while iterating.
				for (String url : imageViews.keySet()) {
					try {
						Drawable d = ImageLoader.load(url);
						// Locks the same monitor that the synchronized displayImage takes, so a
						// URL is queued only once its drawable is stored.
						synchronized (OffersView.this) {
							drawables.put(url, d);
							loadedURLs.add(url);
						}
						imageHandler.post(displayUI);
					} catch (GWException e) {
						Log.w(getClass().getSimpleName(), e.getMessage());
					}
				}
			}
		};
		t.start();
	}

	private synchronized void displayImage() {
		// The empty string marks an empty queue, which leaves the method with nothing to do.
		String url = "";
		if (loadedURLs.size() > 0) {
			url = loadedURLs.get(0);
			loadedURLs.remove(0);
		}
		if (!url.equals("")) {
			ImageView img = imageViews.get(url);
			Drawable d = drawables.get(url);
			// Both lookups must succeed. A missing drawable or view leaves the UI unchanged, but
			// its URL has still left the queue.
			if (d != null && img != null) {
				try {
					img.setBackgroundDrawable(d);
				} catch (Exception e) {
					Log.w(getClass().getSimpleName(), e.getMessage());
				}
				// The view requests a new layout and a redraw so the downloaded background shows
				// in place of the placeholder.
				img.forceLayout();
				this.postInvalidate();
				this.refreshDrawableState();
			}
		}
	}
}
