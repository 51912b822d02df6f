/*
 * Builds a vertical list of wall messages, one row per MessageInfo, and adds a "more" button at
 * the end when CoreConstants.HAS_MORE_MESSAGES is set. Each row has a top cap, a body with the
 * sender name and the message text, and a bottom cap. A panel holding the time, reply and delete
 * buttons floats over the row's top-right corner. All clicks go to the Context, which must
 * implement OnClickListener or the casts throw ClassCastException.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.bo.MessageInfo;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.geniteam.roleplayinggame.utils.CoreConstants.Typefaces;
import com.zenlenix.soccer.lite.R;

import java.util.List;

public class MyWallView extends LinearLayout {

	public MyWallView(Context context, List<MessageInfo> messageList) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout messageRow;
		LinearLayout.LayoutParams messageRowParams;

		// Walks the list backwards, so the last message appears first: a list of 3 gives rows for
		// indexes 2, 1, 0 from top to bottom. An empty list adds no rows.
		for (int i = messageList.size() - 1; i >= 0; i--) { // Fill messages
															// list
			messageRow = createMessageRow(context, messageList.get(i), i);
			// Every row is 455 pixels wide with an 8-pixel gap below it, and the parent centres it
			// horizontally.
			messageRowParams = new LinearLayout.LayoutParams(455,
					LayoutParams.WRAP_CONTENT);
			messageRowParams.setMargins(0, 0, 0, 8);
			addView(messageRow, messageRowParams);
		}
		if (CoreConstants.HAS_MORE_MESSAGES) {
			LinearLayout morePannel = new LinearLayout(context);
			Button btnMore = new Button(context);
			// The listener can tell this button apart by id 2003, since it carries no tag.
			btnMore.setId(2003);
			btnMore.setBackgroundResource(R.drawable.more_button);
			btnMore.setOnClickListener((OnClickListener) context);
			LinearLayout.LayoutParams btnMoreParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			btnMoreParams.setMargins(0, 2, 0, 8);
			morePannel.addView(btnMore, btnMoreParams);
			addView(morePannel, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private RelativeLayout createMessageRow(Context context, MessageInfo message, int index) {
		RelativeLayout messageRow = new RelativeLayout(context);

		// Top Layer
		RelativeLayout topLayer = new RelativeLayout(context);
		topLayer.setBackgroundResource(R.drawable.row_bg_top);
		// Ids are offset by index (5000+, 6000+, 7000+), so the three ranges stay distinct for
		// indexes below 1000. The BELOW rules use these ids to stack the layers.
		topLayer.setId(5000 + index);
		RelativeLayout.LayoutParams topLayerParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 6);

		TextView txtTime = new TextView(context);
		txtTime.setTypeface(Typefaces.REGULAR);
		txtTime.setTextSize(10f);
		txtTime.setTextColor(Color.rgb(177, 212, 61));
		txtTime.setGravity(android.view.Gravity.TOP);
		txtTime.setPadding(0, 7, 0, 0);
		txtTime.setMaxLines(1);

		// To fix time format ...removing "."
		String timeStamp = message.getTime();
		// Drops one trailing period and uppercases the rest, so "3 min ago." becomes "3 MIN AGO".
		// A null time throws NullPointerException.
		if (timeStamp.endsWith(".")) timeStamp = timeStamp.substring(0, timeStamp.length() - 1);
		txtTime.setText(timeStamp.toUpperCase());
		// These params serve txtTime inside buttonsPanel, where the text view is finally added,
		// not inside topLayer.
		LinearLayout.LayoutParams txtTimeParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);

		topLayerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		messageRow.addView(topLayer, topLayerParams);

		// Middle Layer
		LinearLayout middleLayer = new LinearLayout(context);
		middleLayer.setBackgroundResource(R.drawable.row_bg_middle);
		middleLayer.setOrientation(VERTICAL);
		middleLayer.setId(6000 + index);
		middleLayer.setPadding(13, 0, 13, 0);
		RelativeLayout.LayoutParams middleLayerParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		TextView txtTitle = new TextView(context);
		txtTitle.setTextSize(14f);
		txtTitle.setTypeface(Typefaces.BOLD);
		txtTitle.setTextColor(Color.WHITE);
		txtTitle.setText(message.getSenderName());

		txtTitle.setMaxLines(1);
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		txtTitle.setPadding(0, 0, 5, 0);
		LinearLayout.LayoutParams txtTitleParams = new LinearLayout.LayoutParams(150,
				LayoutParams.WRAP_CONTENT);
		txtTitleParams.setMargins(0, 3, 0, 0);
		middleLayer.addView(txtTitle, txtTitleParams);

		TextView txtDetail = new TextView(context);
		txtDetail.setTypeface(Typefaces.REGULAR);
		txtDetail.setTextSize(11f);
		txtDetail.setTextColor(Color.WHITE);
		txtDetail.setText(message.getDetail());
		LinearLayout.LayoutParams txtDetailParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		txtDetailParams.setMargins(10, 10, 10, 0);
		middleLayer.addView(txtDetail, txtDetailParams);

		// The order is top cap, then middle below it, then bottom below middle, each resolved
		// through the ids set above.
		middleLayerParams.addRule(RelativeLayout.BELOW, topLayer.getId());
		messageRow.addView(middleLayer, middleLayerParams);

		LinearLayout buttonsPanel = new LinearLayout(context);
		buttonsPanel.setOrientation(HORIZONTAL);
		buttonsPanel.setPadding(0, 0, 5, 5);
		RelativeLayout.LayoutParams buttonspanelParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The time sits at the left of the button panel, so it shares the row's top-right overlay
		// with the buttons.
		buttonsPanel.addView(txtTime, txtTimeParams);
		Button btnReply = new Button(context);
		btnReply.setBackgroundResource(R.drawable.reply_button);
		btnReply.setId(2020);
		// Every row's reply button has id 2020, so the listener finds the target through the tag,
		// which is the sender id boxed as a Long.
		btnReply.setTag(Long.valueOf(message.getSenderId()));
		btnReply.setOnClickListener((OnClickListener) context);
		LinearLayout.LayoutParams buttonsReplyParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 30);
		// The 110-pixel left margin keeps the reply button away from the time text in the same
		// panel.
		buttonsReplyParams.setMargins(110, 0, 0, 2);
		buttonsPanel.addView(btnReply, buttonsReplyParams);

		Button btnDelete = new Button(context);
		btnDelete.setBackgroundResource(R.drawable.delete_button);
		btnDelete.setId(3030);
		// Delete buttons share id 3030 across rows, and the message id in the tag tells the
		// listener which one to remove.
		btnDelete.setTag(Long.valueOf(message.getId()));
		btnDelete.setOnClickListener((OnClickListener) context);

		buttonsPanel.addView(btnDelete, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 30));

		// The panel is pinned to the row's top-right and added after the middle layer, so it draws
		// over the caps and body instead of taking its own space.
		buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonspanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		messageRow.addView(buttonsPanel, buttonspanelParams);

		// Bottom Layer
		RelativeLayout bottomLayer = new RelativeLayout(context);
		bottomLayer.setBackgroundResource(R.drawable.row_bg_bottom);
		bottomLayer.setId(7000 + index);
		RelativeLayout.LayoutParams bottomLayerParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 6);
		bottomLayerParams.addRule(RelativeLayout.BELOW, middleLayer.getId());
		messageRow.addView(bottomLayer, bottomLayerParams);

		return messageRow;

	}
}
