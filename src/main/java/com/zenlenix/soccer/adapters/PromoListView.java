/*
 * Builds a promotion section: a heading strip followed by promo rows, two per line on wide screens
 * and one per line on narrow ones. Each row shows a Listing's points, then either its attack and
 * defence or, for type 10, an amount, name and message. Each row is tagged with its Listing and
 * wired to the hosting Context unless Globals.itemClicksDisabled is set. After the rows exist, a
 * PromoImageLoader thread fetches each key's drawable, and PromoRefresher draws one queued image
 * per post through refreshNextImage, sharing drawables and pendingKeys under this view's monitor.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Listing;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromoListView extends LinearLayout {
	
	public PromoListView(Context context, List<Listing> promoItem, String sectionHeader) throws ClassNotFoundException {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// Field initializers run before this body even though they are declared below it, so
		// handler and imageViews already exist while rows are built.
		addPromoSection(context, promoItem, sectionHeader);
		startImageLoading();
	}

	final Handler handler = new Handler();
	/**
	 * Volatile so that the loader thread sees a change made on another thread.
	 */
	volatile boolean stopped = false;
	final Runnable refresher = new PromoRefresher(this);

	HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
	HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	List<String> pendingKeys = new ArrayList<String>();

	private RelativeLayout createPromoRow(Context context, Listing l) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout promoRow = (RelativeLayout) inflater.inflate(R.layout.promotional_item_layout, null);
		// The row id is 1000 plus the listing id cast to int, so listing 7 becomes 1007.
		promoRow.setId((int) (1000L + l.getId()));
		promoRow.setTag(l);
		if (Globals.itemClicksDisabled) {
			promoRow.setOnClickListener(null);
		} else {
			promoRow.setOnClickListener((OnClickListener) context);
		}
		
		TextView txtPoints = (TextView)promoRow.findViewById(R.id.txtPoints);
		TextView lblPoints = (TextView)promoRow.findViewById(R.id.lblPoints);
		TextView txtAttack = (TextView)promoRow.findViewById(R.id.txtAttack);
		TextView txtDefence = (TextView)promoRow.findViewById(R.id.txtDefence);
		
		TextView txtPromoName = (TextView) promoRow.findViewById(R.id.txtPromoName);
		TextView txtPromoItemName = (TextView) promoRow.findViewById(R.id.txtPromoItemName);
		TextView txtPromoItemMessage = (TextView) promoRow.findViewById(R.id.txtPromoItemMessage);
		if(l.getType()==10){
			// items of this type show a name and message instead of strengths
			LinearLayout llAttStr = (LinearLayout)promoRow.findViewById(R.id.AttackStrength);
			LinearLayout llDefStr = (LinearLayout)promoRow.findViewById(R.id.DefenceStrength);
			llAttStr.setVisibility(View.GONE);
			llDefStr.setVisibility(View.GONE);
			LinearLayout llNamemsg = (LinearLayout)promoRow.findViewById(R.id.llNameMessage);
			llNamemsg.setVisibility(View.VISIBLE);
			txtPromoName.setVisibility(View.GONE);
			txtPromoItemName.setText(l.getAmount()+" "+l.getName());
			// Replaces "PLUS " with a plus sign, so "PLUS 5 Attack" shows as "+5 Attack"; a null
			// message throws NullPointerException here.
			String message = l.getMessage().replace("PLUS ", "+");
			txtPromoItemMessage.setText(message+"");
			txtPoints.setText(l.getPoints()+"");
		} else {
			txtPoints.setText(l.getPoints()+"");
			txtAttack.setText(l.getAttack()+"");
			txtDefence.setText(l.getDefence()+"");
			txtPromoName.setText(l.getName());
		}
		ImageView promoImage = (ImageView) promoRow.findViewById(R.id.imgPromoItem);
		// put returns the view already stored under this key, so views that share a key are linked
		// through their tags and all receive the drawable.
		promoImage.setTag(imageViews.put("" + l.getImageKey(), promoImage));
		return promoRow;
	}

	private void startImageLoading() {
		new PromoImageLoader(this).start();
	}

	private void addPromoSection(Context context, List<Listing> freeItem, String sectionHeader) {
		LinearLayout section = new LinearLayout(context);
		section.setBackgroundResource(R.drawable.subheading_bg);
		section.setGravity(Gravity.CENTER_VERTICAL);
		section.setPadding(25, 0, 0, 0);
		TextView heading = new TextView(context);
		heading.setText(sectionHeader);
		heading.setTypeface(Fonts.heading);
		heading.setTextSize(13);
		heading.setTextColor(Color.BLACK);
		section.addView(heading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams paramsSec = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		paramsSec.setMargins(0, 0, 0, 5);
		addView(section, paramsSec);
		int index = 0;
		// Integer division gives the number of full pairs, and index advances through freeItem
		// across both this loop and the remainder block. With 5 items, the pairs cover indices 0
		// to 3 and the remainder block adds item 4.
		for (int i = 0; i < freeItem.size() / 2; i++) {
			LinearLayout promoLayout = new LinearLayout(context);
			for (int j = 0; j < 2; j++) {
				RelativeLayout promoRow = createPromoRow(context, freeItem.get(index));
				LinearLayout.LayoutParams paramsPR = new LinearLayout.LayoutParams(UiUtils.dipToPx(260, context), UiUtils.dipToPx(50, context));
				paramsPR.setMargins(0, 0, 5, 0);
				promoLayout.addView(promoRow, paramsPR);
				index++;
				// narrow screens get one item per line
				if (ScreenSize.screenWidth < UiUtils.dipToPx(530, context)) {
					LinearLayout.LayoutParams paramsEx = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					paramsEx.setMargins(0, 5, 0, 0);
					addView(promoLayout, paramsEx);
					promoLayout = new LinearLayout(context);
				}
			}
			// 530 dip is about two 260-dip rows plus their 5 px right margins. On narrow screens
			// each row was already added inside the inner loop, so the pair line is added here
			// only on wide screens.
			if (ScreenSize.screenWidth >= UiUtils.dipToPx(530, context)) {
				LinearLayout.LayoutParams paramsEx = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramsEx.setMargins(0, 5, 0, 0);
				addView(promoLayout, paramsEx);
			}
		}
		// size % 2 is 0 or 1, so this adds at most one trailing item on its own line, with a 2 px
		// top gap instead of 5.
		if (freeItem.size() % 2 > 0) {
			LinearLayout promoLayout = new LinearLayout(context);
			for (int j = 1; j <= freeItem.size() % 2; j++) {
				RelativeLayout promoRow = createPromoRow(context, freeItem.get(index));
				promoLayout.addView(promoRow, new LinearLayout.LayoutParams(UiUtils.dipToPx(260, context), UiUtils.dipToPx(50, context)));
				index++;
			}
			LinearLayout.LayoutParams paramsEx = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsEx.setMargins(0, 2, 0, 0);
			addView(promoLayout, paramsEx);
		}
	}

	final synchronized void refreshNextImage() {
		String key = "";
		if (pendingKeys.size() > 0) {
			key = pendingKeys.get(0);
			pendingKeys.remove(0);
		}
		// Keys missing from imageViews, or whose drawable is null, leave the row's image
		// unchanged.
		if (!key.equals("")) {
			ImageView iv = imageViews.get(key);
			Drawable d = drawables.get(key);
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
