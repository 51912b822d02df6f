package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Opponent;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

/**
 * Rivals tab of the Fight screen. Every child is one RelativeLayout row (the screen walks the
 * children to find a rival again): name, level, the hits left (R.id.txtHitCountValue) and the hit
 * button 1040, which carries the rival as tag. The context must implement View.OnClickListener.
 */
public class RivalListAdapter extends LinearLayout {

	/**
	 * Declares ClassNotFoundException like the other list views the screens build, so the caller's
	 * fallback to the start screen covers it as well.
	 */
	public RivalListAdapter(Context context, List<Opponent> rivals) throws ClassNotFoundException {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < rivals.size(); i++) {
			RelativeLayout row = createRivalRow(context, rivals.get(i));
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, UiUtils.dipToPx(48, context));
			rowParams.setMargins(0, 0, 0, UiUtils.dipToPx(6, context));
			addView(row, rowParams);
		}
	}

	private RelativeLayout createRivalRow(Context context, Opponent rival) {
		RelativeLayout row = new RelativeLayout(context);
		row.setBackgroundResource(R.drawable.fight_row_bg);

		LinearLayout info = new LinearLayout(context);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setGravity(Gravity.CENTER_VERTICAL);
		info.setPadding(UiUtils.dipToPx(10, context), 0, 0, 0);

		info.addView(FightListAdapter.nameText(context, rival.getName()), new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout stats = new LinearLayout(context);
		stats.setOrientation(LinearLayout.HORIZONTAL);

		stats.addView(FightListAdapter.levelText(context, rival.getLevel()), new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView lblHits = new TextView(context);
		lblHits.setText("Hits");
		lblHits.setTypeface(Fonts.regular);
		lblHits.setTextSize(12);
		lblHits.setTextColor(Color.rgb(182, 224, 93));
		LinearLayout.LayoutParams lblHitsParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lblHitsParams.setMargins(UiUtils.dipToPx(12, context), 0, UiUtils.dipToPx(3, context), 0);
		stats.addView(lblHits, lblHitsParams);

		// The screen lowers this number after each hit and removes the row at zero.
		TextView txtHitCount = new TextView(context);
		txtHitCount.setId(R.id.txtHitCountValue);
		txtHitCount.setText(String.valueOf(rival.getHitCount()));
		txtHitCount.setTypeface(Fonts.bold);
		txtHitCount.setTextSize(12);
		txtHitCount.setTextColor(Color.rgb(182, 224, 93));
		stats.addView(txtHitCount, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		info.addView(stats, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		infoParams.addRule(RelativeLayout.LEFT_OF, 1040);
		row.addView(info, infoParams);

		Button btnHit = new Button(context);
		btnHit.setId(1040);
		btnHit.setTag(rival);
		btnHit.setBackgroundResource(R.drawable.attack_button);
		btnHit.setOnClickListener((View.OnClickListener) context);
		RelativeLayout.LayoutParams btnHitParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, UiUtils.dipToPx(28, context));
		btnHitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnHitParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnHitParams.setMargins(0, 0, UiUtils.dipToPx(6, context), 0);
		row.addView(btnHit, btnHitParams);

		return row;
	}
}
