/*
 * Builds a vertical, horizontally centred list with one inflated row per HitlistEntry, showing
 * fighter, payer, bounty, date and a fight button. Rows are created in list order, and the row
 * index decides the tutorial handling: while the player has no hitlist fights yet, only the first
 * row shows the arrow and keeps its click listener. Taps go to the Context, which must implement
 * View.OnClickListener, with the entry as the button's tag.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.HitlistEntry;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;

import java.util.List;

public class HitlistView extends LinearLayout {

	public HitlistView(Context context, List<HitlistEntry> hitlistList) throws ClassNotFoundException {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		for (int index = 0; index < hitlistList.size(); index++) {
			HitlistEntry entry = hitlistList.get(index);
			RelativeLayout hitlistRowLayout = createHitRow(context, entry,index);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Each row gets a 10 top margin in raw pixels, not dip.
			layoutParams.setMargins(0, 10, 0, 0);
			addView(hitlistRowLayout, layoutParams);
		}
	}

	private RelativeLayout createHitRow(Context context, HitlistEntry entry, int pos) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rowLayout = (RelativeLayout) mInflater.inflate(R.layout.hitlist_row_layout, null);
	
		TextView txtFighter = (TextView) rowLayout.findViewById(R.id.txtFighterName);
		txtFighter.setText(entry.getFighterName());
		txtFighter.setMaxLines(1);
		txtFighter.setEllipsize(TextUtils.TruncateAt.END);
		txtFighter.setTypeface(Fonts.titleFont);
		
		TextView lblPaidBy = (TextView) rowLayout.findViewById(R.id.lblPaidBy);
		lblPaidBy.setTypeface(Fonts.bodyFont);
		TextView txtPayer = (TextView) rowLayout.findViewById(R.id.txtPayerName);
		txtPayer.setText(entry.getPayerName());
		txtPayer.setTypeface(Fonts.bodyFont);
		txtPayer.setEllipsize(TextUtils.TruncateAt.END);
		
		Button btnFight = (Button) rowLayout.findViewById(R.id.btnFight);
		// Replacing the layout id with 1010 lets the click handler recognise the fight button.
		// After this, a lookup by R.id.btnFight in this row no longer finds it.
		btnFight.setId(1010);
		// The tag carries the entry, so the handler knows which target was chosen.
		btnFight.setTag(entry);
		btnFight.setOnClickListener((OnClickListener) context);

		ImageView Arrow = (ImageView) rowLayout.findViewById(R.id.Arrow);
		Arrow.setVisibility(View.GONE);

		// until the first hitlist fight only the first row is clickable and gets the pointing arrow
		if (pos == 0) {
			if ( GameState.player.getHitlistFightCount() < 1) {
				Animation animB = AnimationUtils
						.loadAnimation(context,R.anim.shake_right_left);

				// 10-second cycle, repeated indefinitely.
				animB.setDuration(10000);
				animB.setRepeatCount(Animation.INFINITE);
				Arrow.setVisibility(View.VISIBLE);
				Arrow.setAlpha(Globals.arrowAlpha);
				Arrow.startAnimation(animB);
				// Records in shared Globals state that the hitlist arrow is on screen.
				Globals.hitlistArrowShown = true;
			} else {
				ImageView arrowHitList = (ImageView) rowLayout.findViewById(R.id.Arrow);
				arrowHitList.setVisibility(View.GONE);
			}

		}else{
			if ( GameState.player.getHitlistFightCount() < 1) {
				// This applies only to rows built now; the rows do not update when the fight count
				// later changes.
				btnFight.setOnClickListener(null);
			}
		}

		TextView txtBountyAmount = (TextView) rowLayout.findViewById(R.id.txtBountyAmount);
		// A space goes after every dollar sign, so if formatCurrency returns $1,500 the label
		// reads $ 1,500.
		txtBountyAmount.setText(GameUtils.formatCurrency(entry.getBountyAmount()).replace("$", "$ "));
		txtBountyAmount.setTypeface(Fonts.bodyFont);
		TextView txtDate = (TextView) rowLayout.findViewById(R.id.txtDate);
		txtDate.setText(GameUtils.formatDate(entry.getDate()));
		txtDate.setTypeface(Fonts.bodyFont);
		return rowLayout;
	}

}
