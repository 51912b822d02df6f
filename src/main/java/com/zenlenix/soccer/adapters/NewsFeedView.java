/*
 * Builds a vertical list of news rows, one per NewsItem, each inflated from the same news_row
 * layout. Items with a positive type become fight rows that show action buttons according to the
 * type, and the rest become plain text rows. Each fight-row button is tagged with its item, or
 * with the user id for shoutouts. Each is wired to the hosting Context, which must implement
 * View.OnClickListener and tells the buttons apart by the fixed ids set here.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.NewsItem;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

public class NewsFeedView extends LinearLayout {
	
	public NewsFeedView(Context context, List<NewsItem> feed) throws ClassNotFoundException {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Rows are added in feed order, so an empty list leaves the view with no children.
		for (int i = 0; i < feed.size(); i++) {
			RelativeLayout newsFeed = null; 
			// Any type above zero counts as a fight event, so a type of 0 or below always gets the
			// plain text row.
			if (feed.get(i).getType()>0) {
				int fightType = feed.get(i).getType();
				newsFeed = createFightRow(context, feed.get(i), i,fightType);
				LinearLayout.LayoutParams paramsFr = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				// The margins are 5 dip on the left, top and right with none at the bottom, so
				// each row sits 5 dip below the one before it.
				paramsFr.setMargins(UiUtils.dipToPx(5, context), UiUtils.dipToPx(5, context), UiUtils.dipToPx(5, context), 0);
				this.addView(newsFeed,paramsFr);
			} else {
				newsFeed = createNewsRow(context, feed.get(i), i);
				LinearLayout.LayoutParams paramsFr = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				paramsFr.setMargins(UiUtils.dipToPx(5, context), UiUtils.dipToPx(5, context), UiUtils.dipToPx(5, context), 0);
				this.addView(newsFeed,paramsFr);
			}
		}
	}

	/**
	 * Sets the title to 13 sp and the detail to 11 sp, both black in the regular font, and leaves
	 * every button as the layout declares it.
	 */
	private RelativeLayout createNewsRow(Context context, NewsItem item, int pos) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the inflated row has no layout params until the constructor's addView
		// supplies them.
		RelativeLayout newsFeed = (RelativeLayout) inflater.inflate(R.layout.news_row, null);
		TextView txtTitle = (TextView) newsFeed.findViewById(R.id.txtTitle);
		txtTitle.setText(item.getTitle());
		txtTitle.setTypeface(Fonts.regular);
		txtTitle.setTextSize(13);
		txtTitle.setTextColor(Color.BLACK);
		TextView txtDetail = (TextView) newsFeed.findViewById(R.id.txtDetail);
		txtDetail.setText(item.getDetail());
		txtDetail.setTypeface(Fonts.regular);
		txtDetail.setTextSize(11);
		txtDetail.setTextColor(Color.BLACK);
		return newsFeed;
	}
	
	/**
	 * Uses the same layout as a plain row but makes only the buttons that fit the event type
	 * visible. Punch shows for types 3, 8 and 15, fight back for 3 and 8, hit list for 3, 6 and 8,
	 * view for 7, and shoutout for 10. A type-3 row, for example, shows punch, fight back and hit
	 * list.
	 */
	private RelativeLayout createFightRow(Context context, NewsItem item, int pos, int type) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout newsFeedRow = (RelativeLayout) inflater.inflate(R.layout.news_row, null);
		//punch button
		Button punchBtn = (Button)newsFeedRow.findViewById(R.id.btnPunch);
		punchBtn.refreshDrawableState();
		// Every row gives its buttons the same ids (8080, 2020, 3030, 5050, 7070), so the click
		// handler finds the action by id and the row's item by tag.
		punchBtn.setId(8080);
		punchBtn.setTag(item);
		// The cast throws ClassCastException if the Context is not a View.OnClickListener.
		punchBtn.setOnClickListener((OnClickListener) context);
		RelativeLayout.LayoutParams paramsP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		if (type == 3 || type == 8 || type == 15) {
			paramsP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			punchBtn.setVisibility(View.VISIBLE);
		}
		//text 
		TextView txtTitle = (TextView) newsFeedRow.findViewById(R.id.txtTitle);
		txtTitle.setText(item.getTitle());
		txtTitle.setTypeface(Fonts.regular);
		txtTitle.setTextSize(13);
		txtTitle.setTextColor(Color.BLACK);
		TextView txtDetail = (TextView) newsFeedRow.findViewById(R.id.txtDetail);
		txtDetail.setText(item.getDetail());
		txtDetail.setTypeface(Fonts.regular);
		txtDetail.setTextSize(11);
		txtDetail.setTextColor(Color.BLACK);
		//fight back button
		Button fightBackBtn = (Button) newsFeedRow.findViewById(R.id.btnFightBack);
		fightBackBtn.setId(2020);
		fightBackBtn.setTag(item);
		// When ScreenSize.screenWidth is 380 or less, the button gets a fixed 46 by 23 size in raw
		// pixels, not converted through dipToPx.
		if (ScreenSize.screenWidth <= 380) {
			fightBackBtn.setLayoutParams(new LayoutParams(46, 23));
		}
		fightBackBtn.setOnClickListener((OnClickListener) context);
		if (type == 3 || type == 8) {
			RelativeLayout.LayoutParams paramsFB = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			paramsFB.addRule(RelativeLayout.LEFT_OF, punchBtn.getId());
			paramsFB.setMargins(5, 0, 5, 0);
			fightBackBtn.setVisibility(View.VISIBLE);
		}
		//hit list button
		Button hitListBtn = (Button)newsFeedRow.findViewById(R.id.btnHitList);
		hitListBtn.setId(3030);
		hitListBtn.setTag(item);
		if (ScreenSize.screenWidth <= 380) {
			hitListBtn.setLayoutParams(new LayoutParams(46, 23));
		}
		hitListBtn.setOnClickListener((OnClickListener) context);
		if (type == 3 || type == 6 || type == 8) {
			hitListBtn.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams paramsHL = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			if(type==3 || type==8){	
				paramsHL.addRule(RelativeLayout.LEFT_OF, fightBackBtn.getId());
			} else {
				paramsHL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		}
		//view Button
		Button viewBtn = (Button)newsFeedRow.findViewById(R.id.btnView);
		viewBtn.setId(5050);
		viewBtn.setTag(item);
		viewBtn.setOnClickListener((OnClickListener) context);
		if(type==7){
			RelativeLayout.LayoutParams paramsV = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			paramsV.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			viewBtn.setVisibility(View.VISIBLE);
		}
		//shout out button
		Button shoutoutBtn = (Button)newsFeedRow.findViewById(R.id.btnShoutout);
		shoutoutBtn.setId(7070);
		// Unlike the other buttons, this one is tagged with the item's user id boxed as a Long
		// rather than the NewsItem, so its handler must cast the tag to Long.
		shoutoutBtn.setTag(Long.valueOf(item.getUserId()));
		shoutoutBtn.setOnClickListener((OnClickListener) context);
		if(type==10){
			RelativeLayout.LayoutParams paramsSh = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			paramsSh.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			shoutoutBtn.setVisibility(View.VISIBLE);
		}
		return newsFeedRow;
	}
}
