/*
 * Builds a vertical list of shout-out rows, one per entry of messageList, followed by a "more"
 * button when CoreConstants.HAS_MORE_SHOUTOUTS is set. Each row is a RelativeLayout with a thin
 * top strip, a middle panel holding sender name and detail text, and a thin bottom strip. A button
 * panel pinned to the top right is chosen by the message's sender id. Every button uses the
 * Context as its click listener, so the Context must implement View.OnClickListener or the cast
 * throws ClassCastException; the listener tells buttons apart by fixed ids and reads their data
 * from tags.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.bo.ShoutOutInfo;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.zenlenix.soccer.lite.R;

import java.util.List;

public class ShoutOutView extends LinearLayout
{
	public ShoutOutView(Context context, List<ShoutOutInfo> messageList)
	{
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// Rows are added in list order; an empty list gives no rows, leaving at most the more
		// button.
		for (int i = 0; i < messageList.size(); i++)
		{
			RelativeLayout messageRow = createMessageRow(context, messageList.get(i), i);
			// Each row has a fixed width of 455 pixels and an 8 pixel gap below it.
			LinearLayout.LayoutParams messageRowParams = new LinearLayout.LayoutParams(455, LinearLayout.LayoutParams.WRAP_CONTENT);
			messageRowParams.setMargins(0, 0, 0, 8);

			addView(messageRow, messageRowParams);
		}
		if (CoreConstants.HAS_MORE_SHOUTOUTS)
		{
			LinearLayout morePannel = new LinearLayout(context);

			Button btnMore = new Button(context);
			btnMore.setBackgroundResource(R.drawable.more_button);
			// The listener recognises this button by id 2003; it carries no tag.
			btnMore.setId(2003);
			btnMore.setOnClickListener((View.OnClickListener) context);

			LinearLayout.LayoutParams btnMoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			btnMoreParams.setMargins(0, 2, 0, 8);

			morePannel.addView(btnMore, btnMoreParams);

			addView(morePannel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Builds one row; index is used only to form the layer ids that this row's BELOW rules refer
	 * to.
	 */
	private RelativeLayout createMessageRow(Context context, ShoutOutInfo message, int index)
	{
		RelativeLayout messageRow = new RelativeLayout(context);

		// ############################# Top Panel Creation
		// ###############################
		RelativeLayout topLayer = new RelativeLayout(context);
		topLayer.setBackgroundResource(R.drawable.row_bg_top);
		// Layers are offset by 5000, 6000 and 7000, so the three layers of one row never share an
		// id; index 2 gives 5002, 6002 and 7002.
		topLayer.setId(index + 5000);
		RelativeLayout.LayoutParams topLayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 6);

		TextView txtTime = new TextView(context);
		txtTime.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtTime.setTextSize(10);
		txtTime.setTextColor(Color.rgb(177, 212, 61));
		txtTime.setGravity(Gravity.TOP);
		txtTime.setPadding(0, 7, 0, 0);
		txtTime.setMaxLines(1);
		// getTime() must not return null, since endsWith is called on it directly.
		String timeStamp = message.getTime();
		// One trailing period is dropped before upper-casing, so "5 min ago." shows as "5 MIN
		// AGO"; only a single period is removed.
		if (timeStamp.endsWith("."))
		{
			timeStamp = timeStamp.substring(0, timeStamp.length() - 1);

		}
		txtTime.setText(timeStamp.toUpperCase());
		// txtTime is placed only in the panel for a non-zero sender id; for other messages it is
		// built but never added to the row.
		LinearLayout.LayoutParams txtTimeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

		topLayerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		messageRow.addView(topLayer, topLayerParams);

		// ############################# Middle Panel Creation
		// #########################
		LinearLayout middleLayer = new LinearLayout(context);
		middleLayer.setBackgroundResource(R.drawable.row_bg_middle);
		middleLayer.setOrientation(LinearLayout.VERTICAL);
		middleLayer.setId(index + 6000);
		middleLayer.setPadding(13, 0, 13, 0);
		RelativeLayout.LayoutParams middleLayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		TextView txtTitle = new TextView(context);
		txtTitle.setTextSize(14);
		txtTitle.setTypeface(CoreConstants.Typefaces.BOLD);
		txtTitle.setTextColor(Color.WHITE);
		txtTitle.setText(message.getSenderName());
		txtTitle.setMaxLines(1);
		// The sender name is kept to one line in a 150 pixel column and ends in an ellipsis when
		// too long.
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		txtTitle.setPadding(0, 0, 5, 0);
		LinearLayout.LayoutParams txtTitleParams = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtTitleParams.setMargins(0, 3, 0, 0);

		middleLayer.addView(txtTitle, txtTitleParams);

		TextView txtDetail = new TextView(context);
		txtDetail.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtDetail.setTextSize(11);
		txtDetail.setTextColor(Color.WHITE);
		txtDetail.setText(message.getDetail());
		LinearLayout.LayoutParams txtDetailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtDetailParams.setMargins(10, 10, 10, 0);

		middleLayer.addView(txtDetail, txtDetailParams);

		// The middle layer is positioned below the top strip by id, so topLayer must have its id
		// set before this rule is added.
		middleLayerParams.addRule(RelativeLayout.BELOW, topLayer.getId());

		messageRow.addView(middleLayer, middleLayerParams);

		// For a non-zero sender id the panel shows the time plus message and hit-list buttons; the
		// message button's tag is the sender id, while the hit-list button's tag is the whole
		// ShoutOutInfo.
		if (message.getSenderId() != 0)
		{
			LinearLayout buttonsPanel = new LinearLayout(context);
			buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
			buttonsPanel.setPadding(0, 0, 5, 5);
			RelativeLayout.LayoutParams buttonspanelParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			buttonsPanel.addView(txtTime, txtTimeParams);

			Button btnMessage = new Button(context);
			btnMessage.setBackgroundResource(R.drawable.message_button);
			btnMessage.setId(6060);
			btnMessage.setTag(message.getSenderId());
			btnMessage.setOnClickListener((View.OnClickListener) context);

			LinearLayout.LayoutParams btnMessageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 30);
			btnMessageParams.setMargins(70, 10, 0, 2);

			buttonsPanel.addView(btnMessage, btnMessageParams);

			Button btnAddToHitList = new Button(context);
			btnAddToHitList.setBackgroundResource(R.drawable.hitlist_news_button);
			btnAddToHitList.setId(1950);
			btnAddToHitList.setTag(message);
			btnAddToHitList.setOnClickListener((View.OnClickListener) context);
			LinearLayout.LayoutParams btnHitListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 30);
			btnHitListParams.setMargins(3, 10, 0, 2);
			buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			buttonsPanel.addView(btnAddToHitList, btnHitListParams);

			buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			messageRow.addView(buttonsPanel, buttonspanelParams);
		}
		// The URL panel needs a zero sender id and a URL whose string form is non-empty; since the
		// two sender-id tests exclude each other, a row gets at most one button panel.
		if (message.getSenderId() == 0 && message.getURL() != null && !message.getURL().toString().equals(""))
		{
			LinearLayout buttonsPanel = new LinearLayout(context);
			buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
			buttonsPanel.setPadding(0, 0, 0, 5);
			RelativeLayout.LayoutParams buttonspanelParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Button btnURL = new Button(context);
			btnURL.setBackgroundResource(R.drawable.btnurlimage);
			btnURL.setId(6070);
			// The tag holds the URL object itself, which the listener receives under id 6070.
			btnURL.setTag(message.getURL());
			btnURL.setOnClickListener((View.OnClickListener) context);
			LinearLayout.LayoutParams buttonsURLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonsURLParams.setMargins(75, 0, 0, 2);
			buttonsPanel.addView(btnURL, buttonsURLParams);
			buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			messageRow.addView(buttonsPanel, buttonspanelParams);

		}

		// ############################# Bottom Panel Creation
		// #########################
		RelativeLayout bottomLayer = new RelativeLayout(context);
		bottomLayer.setBackgroundResource(R.drawable.row_bg_bottom);
		bottomLayer.setId(index + 7000);
		RelativeLayout.LayoutParams bottomLayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 6);
		// Anchoring the bottom strip below the middle layer lets it move down as the detail text
		// grows.
		bottomLayerParams.addRule(RelativeLayout.BELOW, middleLayer.getId());

		messageRow.addView(bottomLayer, bottomLayerParams);
		return messageRow;

	}

}
