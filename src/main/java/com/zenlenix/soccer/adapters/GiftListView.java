package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Gift;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

/**
 * Vertical list of the free gifts (GameState.gifts), one row per gift with a send button. The
 * buttons get ids from 1000 on and carry their Gift as the tag; the context must implement
 * View.OnClickListener.
 */
public class GiftListView extends LinearLayout {

	public GiftListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		List<Gift> gifts = GameState.gifts;
		if (gifts == null || gifts.size() == 0) {
			TextView empty = new TextView(context);
			empty.setText("No gifts available.");
			empty.setTextColor(Color.WHITE);
			empty.setGravity(Gravity.CENTER);
			addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			return;
		}
		for (int i = 0; i < gifts.size(); i++) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(UiUtils.dipToPx(5, context), UiUtils.dipToPx(5, context), UiUtils.dipToPx(5, context), 0);
			addView(buildGiftRow(context, gifts.get(i), i), params);
		}
	}

	private LinearLayout buildGiftRow(Context context, Gift gift, int index) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);

		TextView name = new TextView(context);
		name.setText(gift.getName());
		name.setMaxLines(2);
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setTypeface(Fonts.titleFont);
		name.setTextColor(Color.WHITE);
		row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		Button send = new Button(context);
		send.setText("Send");
		// FreeGifts treats every id from 1000 on as a gift button and reads the Gift from the tag.
		send.setId(1000 + index);
		send.setTag(gift);
		send.setOnClickListener((OnClickListener) context);
		row.addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	/**
	 * Drops the rows and their click listeners when the screen closes, so the list does not keep
	 * the activity or the gifts reachable.
	 */
	public void release() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof LinearLayout) {
				LinearLayout row = (LinearLayout) getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					row.getChildAt(j).setOnClickListener(null);
					row.getChildAt(j).setTag(null);
				}
			}
		}
		removeAllViews();
	}
}
