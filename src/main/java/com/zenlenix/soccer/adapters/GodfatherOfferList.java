/*
 * Builds a vertical grid of tappable offer cells from a list of GodfatherOffer objects, fitting as
 * many fixed-width cells into each row as the screen width allows. The constructor hands the list
 * to populateRows, which calls createOfferCell for each offer in list order using one running
 * index, so offers fill rows left to right and top to bottom. Each cell carries its offer as a tag
 * and sends clicks to the Context, which must implement View.OnClickListener. Tutorial flags are
 * read from and written to Globals while the cells are built.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

/*
 *    This class is used for dynamic creation of Godfather offers
 */

public class GodfatherOfferList extends LinearLayout {


	public GodfatherOfferList(Context context, List<GodfatherOffer> offers) throws ClassNotFoundException {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		populateRows(context, offers);
	}

	private void populateRows(Context context, List<GodfatherOffer> offers) {
		int padding = UiUtils.dipToPx(5, context);
		int offerCellWidth = UiUtils.dipToPx(200, context);
		// Cells per row is the screen width minus the 5dip padding, divided by the 200dip cell
		// width and rounded down; at 2 px per dip on a 1280 px screen that is (1280 - 10) / 400 =
		// 3.
		int no_of_offers_in_row = (ScreenSize.screenWidth - padding)/offerCellWidth;
		int counter = 0;
		// Counts whole rows only: with 3 per row and 7 offers, rowCount is 2 and the last offer
		// goes through the remainder branch below.
		int rowCount = offers.size()/no_of_offers_in_row;
		for(int index = 0;index < rowCount; index++) {
			LinearLayout rowLayout = new LinearLayout(context);
			for(int offerIndex=1; offerIndex<=no_of_offers_in_row;offerIndex++) {
				// counter is shared with the remainder loop, so that loop resumes exactly where
				// the full rows stopped.
				GodfatherOffer offer = offers.get(counter++);
				RelativeLayout offerLayout = createOfferCell(context, offer);
				LayoutParams layoutParams = new LayoutParams(UiUtils.dipToPx(200, context),UiUtils.dipToPx(46, context));
				// The 5 left margin is in raw pixels, not dip, and spaces every cell after the
				// first from its left neighbour.
				if(offerIndex != 1)
				layoutParams.setMargins(5,0,0,0);
				rowLayout.addView(offerLayout, layoutParams);
			}
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 5, 0, 0);
			addView(rowLayout, layoutParams);
		}
		// remaining offers that do not fill a whole row
		if(offers.size()%no_of_offers_in_row>0) {
			LinearLayout rowLayout = new LinearLayout(context);
			for(int offerIndex=1; offerIndex<=offers.size()%no_of_offers_in_row;offerIndex++) {
				GodfatherOffer offer = offers.get(counter++);
				RelativeLayout offerLayout = createOfferCell(context, offer);
				LayoutParams layoutParams = new LayoutParams(UiUtils.dipToPx(200, context),UiUtils.dipToPx(46, context));
				if(offerIndex != 1)
				layoutParams.setMargins(5,0,0,0);
				rowLayout.addView(offerLayout, layoutParams);
			}
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 5, 0, 0);
			addView(rowLayout, layoutParams);
		}
	}

	/**
	 * Inflates one offer cell and fills in its points and message. The arrow starts hidden and
	 * only the offer with id 5 can show it.
	 */
	private RelativeLayout createOfferCell(Context context, GodfatherOffer offer) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rowLayout = (RelativeLayout) mInflater.inflate(R.layout.godfather_offer_cell, null);
		// The offer tag lets the shared click handler tell which offer was tapped.
		rowLayout.setTag(offer);
		rowLayout.setOnClickListener((OnClickListener)context);
		TextView txtPoints = (TextView) rowLayout.findViewById(R.id.txtPoints);
		txtPoints.setText(new StringBuilder().append(offer.getPoints()).toString());
		txtPoints.setTypeface(Fonts.bodyFont);
		TextView lblPoints = (TextView) rowLayout.findViewById(R.id.lblPoints);
		lblPoints.setTypeface(Fonts.titleFont);
		TextView txtMsg = (TextView) rowLayout.findViewById(R.id.txtMsg);
		txtMsg.setText(new StringBuilder().append(offer.getMessage()).toString());
		txtMsg.setTypeface(Fonts.bodyFont);
		ImageView arrowGF = (ImageView) rowLayout.findViewById(R.id.ArrowGF);
		arrowGF.setVisibility(View.GONE);
		// during the tutorial only offer 5 is clickable and gets the pointing arrow
		if(offer.getId()==5L){
			if(Globals.godfatherTutorialActive==true){
				Animation animB = AnimationUtils
						.loadAnimation(context,R.anim.shake_right_left);
				// Each shake cycle lasts 10000 ms, and a repeat count of -1 equals
				// Animation.INFINITE, so the arrow keeps shaking.
				animB.setDuration(10000);
				animB.setRepeatCount(-1);
				arrowGF.setVisibility(View.VISIBLE);
				arrowGF.setAlpha(Globals.arrowAlpha);
				arrowGF.startAnimation(animB);
				Globals.godfatherArrowShown = true;
			}else{
				ImageView arrowGf = (ImageView) rowLayout.findViewById(R.id.ArrowGF);
				arrowGf.setVisibility(View.GONE);
			}
			
		}else{
			if(Globals.godfatherTutorialActive==true){
				// With its listener removed, the cell stays visible but ignores taps while the
				// tutorial is active.
				rowLayout.setOnClickListener(null);
			}
		}
		return rowLayout;
	}

}
