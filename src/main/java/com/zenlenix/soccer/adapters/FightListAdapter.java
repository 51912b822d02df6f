package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Opponent;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.util.List;

/**
 * Fighters tab of the Fight screen: one row per opponent with its name, level and gang size and
 * three buttons that carry the opponent as tag: 1010 add to hitlist, 1020 punch, 1030 fight. The
 * context must implement View.OnClickListener; it tells the actions apart by the button id.
 */
public class FightListAdapter extends LinearLayout {

	/**
	 * Declares ClassNotFoundException like the other list views the screens build, so the caller's
	 * fallback to the start screen covers it as well.
	 */
	public FightListAdapter(Context context, List<Opponent> fighters) throws ClassNotFoundException {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < fighters.size(); i++) {
			RelativeLayout row = createFightRow(context, fighters.get(i), i);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, UiUtils.dipToPx(48, context));
			rowParams.setMargins(0, 0, 0, UiUtils.dipToPx(6, context));
			addView(row, rowParams);
		}
	}

	/** An opponent's name as a row shows it (the rivals' rows too). */
	static TextView nameText(Context context, String name) {
		TextView txtName = new TextView(context);
		txtName.setText(name);
		txtName.setMaxLines(1);
		txtName.setEllipsize(TextUtils.TruncateAt.END);
		txtName.setTypeface(Fonts.regular);
		txtName.setTextSize(14);
		txtName.setTextColor(Color.WHITE);
		return txtName;
	}

	/** An opponent's level as a row shows it (the rivals' rows too). */
	static TextView levelText(Context context, int level) {
		TextView txtLevel = new TextView(context);
		txtLevel.setText("Level " + level);
		txtLevel.setTypeface(Fonts.bold);
		txtLevel.setTextSize(12);
		txtLevel.setTextColor(Color.rgb(182, 224, 93));
		return txtLevel;
	}

	private RelativeLayout createFightRow(Context context, Opponent fighter, int position) {
		RelativeLayout row = new RelativeLayout(context);
		row.setBackgroundResource(R.drawable.fight_row_bg);

		// Name above, level and gang size below. Id 500 anchors nothing outside the row, since
		// every row is its own RelativeLayout.
		LinearLayout info = new LinearLayout(context);
		info.setId(500);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setGravity(Gravity.CENTER_VERTICAL);
		info.setPadding(UiUtils.dipToPx(10, context), 0, 0, 0);

		info.addView(nameText(context, fighter.getName()), new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout stats = new LinearLayout(context);
		stats.setOrientation(LinearLayout.HORIZONTAL);
		stats.setGravity(Gravity.CENTER_VERTICAL);

		stats.addView(levelText(context, fighter.getLevel()), new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		ImageView imgGang = new ImageView(context);
		imgGang.setBackgroundResource(R.drawable.gang_icon_small);
		LinearLayout.LayoutParams imgGangParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgGangParams.setMargins(UiUtils.dipToPx(12, context), 0, UiUtils.dipToPx(4, context), 0);
		stats.addView(imgGang, imgGangParams);

		TextView txtGangSize = new TextView(context);
		txtGangSize.setText(String.valueOf(fighter.getGangSize()));
		txtGangSize.setTypeface(Fonts.bold);
		txtGangSize.setTextSize(12);
		txtGangSize.setTextColor(Color.rgb(182, 224, 93));
		stats.addView(txtGangSize, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		info.addView(stats, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		infoParams.addRule(RelativeLayout.LEFT_OF, 501);
		row.addView(info, infoParams);

		// Buttons, right-aligned: add to hitlist, punch, fight.
		LinearLayout buttons = new LinearLayout(context);
		buttons.setId(501);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER_VERTICAL);
		buttons.setPadding(0, 0, UiUtils.dipToPx(6, context), 0);

		Button btnHitlist = new Button(context);
		btnHitlist.setId(1010);
		btnHitlist.setTag(fighter);
		btnHitlist.setBackgroundResource(R.drawable.add_to_hitlist_button);
		btnHitlist.setOnClickListener((View.OnClickListener) context);
		buttons.addView(btnHitlist, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, UiUtils.dipToPx(28, context)));

		Button btnPunch = new Button(context);
		btnPunch.setId(1020);
		btnPunch.setTag(fighter);
		btnPunch.setBackgroundResource(R.drawable.gray_button);
		btnPunch.setText(context.getString(R.string.txt_punch));
		btnPunch.setTextSize(11);
		btnPunch.setTextColor(Color.WHITE);
		btnPunch.setPadding(UiUtils.dipToPx(6, context), 0, UiUtils.dipToPx(6, context), 0);
		btnPunch.setOnClickListener((View.OnClickListener) context);
		LinearLayout.LayoutParams btnPunchParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, UiUtils.dipToPx(28, context));
		btnPunchParams.setMargins(UiUtils.dipToPx(5, context), 0, 0, 0);
		buttons.addView(btnPunch, btnPunchParams);

		Button btnFight = new Button(context);
		btnFight.setId(1030);
		btnFight.setTag(fighter);
		btnFight.setBackgroundResource(R.drawable.fight_button);
		btnFight.setOnClickListener((View.OnClickListener) context);
		LinearLayout.LayoutParams btnFightParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, UiUtils.dipToPx(28, context));
		btnFightParams.setMargins(UiUtils.dipToPx(5, context), 0, 0, 0);
		buttons.addView(btnFight, btnFightParams);

		// In the tutorial only the first fighter may be attacked; its fight button pulses until
		// the screen clears the animation after the tutorial fight.
		if (Globals.tutorialMode && position == 0) {
			Animation pulse = AnimationUtils.loadAnimation(context, R.anim.tutorial_scapupdown);
			btnFight.startAnimation(pulse);
		}

		RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonsParams.addRule(RelativeLayout.CENTER_VERTICAL);
		row.addView(buttons, buttonsParams);

		return row;
	}
}
