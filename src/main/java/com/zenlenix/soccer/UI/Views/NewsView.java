/*
 * Builds a vertical list of news rows in list order. Each row has a top border image, a body with
 * title, detail and an action panel, and a bottom border image. The integer news type from each
 * NewsInfo decides which buttons the panel gets. Every button carries its NewsInfo as a tag and
 * reports clicks to the Context, which must implement OnClickListener.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.bo.NewsInfo;
import com.geniteam.roleplayinggame.utils.CoreConstants.Typefaces;
import com.zenlenix.soccer.lite.R;

import java.util.List;

public class NewsView extends LinearLayout {
	public NewsView(Context context, List<NewsInfo> newsList) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout newsRow;
		LinearLayout.LayoutParams newsRowParams;
		int newsType;

		// Reads each item's type once and passes it on, so createButtonPanel needs no further
		// lookups. An empty list yields an empty view.
		for (int i = 0; i < newsList.size(); i++) {
			newsType = newsList.get(i).getNewstype();
			newsRow = createNewsRow(context, newsList.get(i), newsType);
			// Rows are 434 pixels wide, centred by this view's gravity, with 8 pixels below each.
			newsRowParams = new LinearLayout.LayoutParams(434, LayoutParams.WRAP_CONTENT);
			newsRowParams.setMargins(0, 0, 0, 8);
			addView(newsRow, newsRowParams);
		}
	}

	private RelativeLayout createNewsRow(Context context, NewsInfo news, int newsType) {
		RelativeLayout newsRow = new RelativeLayout(context);

		// Top Layer
		ImageView imgTopBorder = new ImageView(context);
		imgTopBorder.setBackgroundResource(R.drawable.news_row_bg_1);
		// Ids 501 and 502 repeat in every row. This works because a RelativeLayout resolves its
		// rules only among its own children, and each row is a separate RelativeLayout.
		imgTopBorder.setId(501);
		RelativeLayout.LayoutParams imgTopBorderParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		newsRow.addView(imgTopBorder, imgTopBorderParams);

		// Middle Layer
		LinearLayout newsView = new LinearLayout(context);
		newsView.setId(502);
		newsView.setBackgroundResource(R.drawable.news_row_bg_2);
		newsView.setOrientation(LinearLayout.VERTICAL);
		newsView.setPadding(13, 5, 13, 0);
		
		TextView txtTitle = new TextView(context);
		txtTitle.setText(news.getTitle());
		txtTitle.setTypeface(Typefaces.REGULAR);
		txtTitle.setTextSize(13f);
		txtTitle.setTextColor(Color.BLACK);
		newsView.addView(txtTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		TextView txtDetail = new TextView(context);
		txtDetail.setText(news.getDetail());
		txtDetail.setTypeface(Typefaces.REGULAR);
		txtDetail.setTextSize(11f);
		txtDetail.setTextColor(Color.BLACK);
		txtDetail.setPadding(0, 5, 0, 5);
		newsView.addView(txtDetail, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// The panel fills the body's width, so its right-aligned buttons reach the right edge of
		// the text area.
		RelativeLayout buttonsPanel = createButtonPanel(context, news, newsType);
		buttonsPanel.setId(6060);
		newsView.addView(buttonsPanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams newsViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The body sits below the top border, and the bottom border below the body through
		// newsView's id 502.
		newsViewParams.addRule(RelativeLayout.BELOW, imgTopBorder.getId());
		newsRow.addView(newsView, newsViewParams);

		// Bottom Layer
		ImageView imgBottomBorder = new ImageView(context);
		imgBottomBorder.setBackgroundResource(R.drawable.news_row_bg_3);
		RelativeLayout.LayoutParams imgBottomBorderParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgBottomBorderParams.addRule(RelativeLayout.BELOW, newsView.getId());
		
		newsRow.addView(imgBottomBorder, imgBottomBorderParams);

		return newsRow;
	}
	
	/**
	 * Picks buttons by type. Types 3 and 8 get hit list, fight back and watchlist, from left to
	 * right. Type 6 gets hit list and watchlist, type 15 only watchlist, type 7 only view, and
	 * type 10 only shout out. Any other type gets a panel with no children.
	 */
	private RelativeLayout createButtonPanel(Context context, NewsInfo news, int newsType) {
		RelativeLayout buttonsPanel = new RelativeLayout(context);

			// The watchlist button is always created so its id 8080 can serve as a LEFT_OF anchor.
			// It is only added for types 3, 6, 8 and 15, and those cover every type whose buttons
			// anchor to it.
			Button btnAddToWL = new Button(context);
			btnAddToWL.setId(8080);
			btnAddToWL.setTag(news);
			RelativeLayout.LayoutParams btnAddToWLParams;
			// The watchlist button is the right-most anchor, pinned to the panel's right edge at
			// 81x25 pixels.
			if (newsType == 3 || newsType == 6 || newsType == 8 || newsType == 15) {
					btnAddToWL.setBackgroundResource(R.drawable.button_watchlist_news);
					btnAddToWL.setOnClickListener((OnClickListener) context);
					btnAddToWLParams = new RelativeLayout.LayoutParams(81, 25);
					btnAddToWLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					buttonsPanel.addView(btnAddToWL, btnAddToWLParams);
			}

			// Like the watchlist button, this is built for every type, but it is added only for 3
			// and 8. The hit list button leans on it as an anchor only in those cases.
			Button btnFightBack = new Button(context);
			btnFightBack.setId(2020);
			btnFightBack.setTag(news);
			RelativeLayout.LayoutParams btnFightBackParams;
			if (newsType == 3 || newsType == 8) {
				btnFightBack.setBackgroundResource(R.drawable.fight_news_button);
				btnFightBack.setOnClickListener((OnClickListener) context);
				btnFightBackParams = new RelativeLayout.LayoutParams(81, 25);
				btnFightBackParams.addRule(RelativeLayout.LEFT_OF, btnAddToWL.getId());

				// The 5-pixel side margins keep fight back clear of both the watchlist and the hit
				// list neighbours.
				btnFightBackParams.setMargins(5, 0, 5, 0);
				buttonsPanel.addView(btnFightBack, btnFightBackParams);
			}
			if (newsType == 3 || newsType == 6 || newsType == 8) {
				Button btnHitList = new Button(context);
				btnHitList.setId(3030);
				btnHitList.setTag(news);
				btnHitList.setBackgroundResource(R.drawable.hitlist_news_button);
				btnHitList.setOnClickListener((OnClickListener) context);
				RelativeLayout.LayoutParams btnHitlistParams = new RelativeLayout.LayoutParams(81, 25);
				// For 3 and 8 the buttons read hit list, fight back, watchlist from left to right.
				// For 6 the hit list sits directly left of the watchlist.
				if (newsType == 3 || newsType == 8) {
					btnHitlistParams.addRule(RelativeLayout.LEFT_OF, btnFightBack.getId());
				} else {
					btnHitlistParams.addRule(RelativeLayout.LEFT_OF, btnAddToWL.getId());
				}
				buttonsPanel.addView(btnHitList, btnHitlistParams);
			}
			// Types 7 and 10 share no branch with the watchlist group, so each puts a single
			// right-aligned button on the panel without overlap.
			if (newsType == 7) {
				Button btnView = new Button(context);
				btnView.setId(5050);
				btnView.setTag(news);
				btnView.setBackgroundResource(R.drawable.view_news_button);
				btnView.setOnClickListener((OnClickListener) context);
				RelativeLayout.LayoutParams btnViewParams = new RelativeLayout.LayoutParams(81, 25);
				btnViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				buttonsPanel.addView(btnView, btnViewParams);
			}
			
			if (newsType == 10)
			{
				Button btnShoutOut = new Button(context);
				btnShoutOut.setId(7070);
				btnShoutOut.setTag(news);
				btnShoutOut.setBackgroundResource(R.drawable.shoutout_news_button);
				btnShoutOut.setOnClickListener((OnClickListener) context);
				RelativeLayout.LayoutParams btnShoutOutParams = new RelativeLayout.LayoutParams(81, 25);
				btnShoutOutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				buttonsPanel.addView(btnShoutOut, btnShoutOutParams);				
			}
		return buttonsPanel;

	}


}
