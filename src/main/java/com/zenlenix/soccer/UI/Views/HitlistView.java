/*
 * Builds a vertical list of hit-list entries, one fixed-size row per HitlistItem. Each row shows
 * the target's name with the payer below it on the left, and on the right an attack button with
 * the bounty amount and date to its left. The Context builds the views and is also cast to
 * View.OnClickListener, so it gets the attack clicks, with the HitlistItem attached to each button
 * as its tag.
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

import com.geniteam.roleplayinggame.bo.HitlistItem;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.geniteam.roleplayinggame.utils.Methods;
import com.zenlenix.soccer.lite.R;

import java.util.List;

public class HitlistView extends LinearLayout {

	/**
	 * A null list throws NullPointerException and an empty one leaves the layout empty. The
	 * context must implement View.OnClickListener, or the cast in createHitlistRow throws
	 * ClassCastException.
	 */
	public HitlistView(final Context context, final List<HitlistItem> hitlist) {
		super(context);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < hitlist.size(); i++) {
			final RelativeLayout hitlistRow = createHitlistRow(context,
					hitlist.get(i));
			final LinearLayout.LayoutParams hitlistRowParams = new LinearLayout.LayoutParams(
					451, 45);
			// Unlike the fights list, the 6 px gap goes above each row, so the first row also
			// starts 6 px down.
			hitlistRowParams.setMargins(0, 6, 0, 0);
			this.addView(hitlistRow, hitlistRowParams);
		}
	}

	private RelativeLayout createHitlistRow(final Context context,
			final HitlistItem hitlist) {
		final RelativeLayout hitlistRow = new RelativeLayout(context);
		hitlistRow.setBackgroundResource(R.drawable.fight_row_bg);

		// Create Target Name
		final TextView txtTargetName = new TextView(context);
		// Id 500 lets the payer line use a BELOW rule to sit under the target name. The ids repeat
		// in each row, and that is fine because each row is its own RelativeLayout.
		txtTargetName.setId(500);
		txtTargetName.setText(hitlist.getTargetName());
		txtTargetName.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtTargetName.setTextSize(14);
		txtTargetName.setTextColor(Color.WHITE);
		txtTargetName.setMaxLines(1);
		txtTargetName.setEllipsize(TextUtils.TruncateAt.END);
		final RelativeLayout.LayoutParams txtTargetNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sizes and margins here are pixels. Text sizes go through TextView.setTextSize and so are
		// in scaled pixels.
		txtTargetNameParams.setMargins(15, 5, 0, 0);
		hitlistRow.addView(txtTargetName, txtTargetNameParams);

		// Create Payer Info
		final LinearLayout payerInfo = new LinearLayout(context);

		final TextView lblPaidBy = new TextView(context);
		lblPaidBy.setText("by");
		lblPaidBy.setTypeface(CoreConstants.Typefaces.REGULAR);
		lblPaidBy.setTextSize(10);
		lblPaidBy.setTextColor(Color.rgb(182, 224, 93));
		payerInfo.addView(lblPaidBy, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		final TextView txtPayerName = new TextView(context);
		txtPayerName.setText(hitlist.getPayerName());
		txtPayerName.setTypeface(CoreConstants.Typefaces.BOLD);
		txtPayerName.setTextSize(10);
		txtPayerName.setTextColor(Color.rgb(177, 212, 61));
		final LinearLayout.LayoutParams txtPayerNameParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtPayerNameParams.setMargins(5, 0, 0, 0);
		payerInfo.addView(txtPayerName, txtPayerNameParams);

		final RelativeLayout.LayoutParams payerInfoParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		payerInfoParams.setMargins(15, 3, 0, 0);
		payerInfoParams.addRule(RelativeLayout.BELOW, txtTargetName.getId());
		hitlistRow.addView(payerInfo, payerInfoParams);

		// Create Attack Button
		final Button btnAttack = new Button(context);
		// Id 1010 anchors the bounty block's LEFT_OF rule and also tells the click listener that
		// the attack button was pressed.
		btnAttack.setId(1010);
		btnAttack.setTag(hitlist);
		btnAttack.setBackgroundResource(R.drawable.attack_button);
		btnAttack.setOnClickListener((View.OnClickListener) context);
		final RelativeLayout.LayoutParams btnAttackParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 25);
		btnAttackParams.setMargins(5, 0, 7, 0);
		// Pinning the button to the right edge means the bounty block, which is positioned
		// relative to it, follows it there.
		btnAttackParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnAttackParams.addRule(RelativeLayout.CENTER_VERTICAL);
		hitlistRow.addView(btnAttack, btnAttackParams);

		// Create Bounty Info
		final LinearLayout bountyInfo = new LinearLayout(context);
		bountyInfo.setOrientation(LinearLayout.VERTICAL);
		bountyInfo.setGravity(Gravity.CENTER_VERTICAL);

		
		final LinearLayout bountyAmount = new LinearLayout(context);
		
		final TextView txtBountyAmount = new TextView(context);

		final String cash = Methods.getFormattedCash(hitlist
				.getBountyAmount());
		// Puts a space after every "$" in the formatted amount, so a result such as "$5" shows as
		// "$ 5".
		txtBountyAmount.setText(cash.replace("$", "$ "));
		txtBountyAmount.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtBountyAmount.setTextSize(11);
		txtBountyAmount.setTextColor(Color.rgb(177, 212, 61));
		bountyAmount.addView(txtBountyAmount, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		final LinearLayout.LayoutParams bountyAmountParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Leaves 1 px between the amount and the date below it.
		bountyAmountParams.setMargins(0, 0, 0, 1);
		bountyInfo.addView(bountyAmount, bountyAmountParams);
		
		final TextView txtBountyDate = new TextView(context);
		final String dateString = Methods.getDateString(hitlist
				.getBountyDate());
		txtBountyDate.setText(dateString);
		txtBountyDate.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtBountyDate.setTextSize(10);
		txtBountyDate.setTextColor(Color.WHITE);
		bountyInfo.addView(txtBountyDate, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// FILL_PARENT height together with the CENTER_VERTICAL gravity set on bountyInfo centres
		// the amount and date in the 45 px row, sitting 10 px left of the attack button.
		final RelativeLayout.LayoutParams bountyInfoParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		bountyInfoParams.addRule(RelativeLayout.LEFT_OF, btnAttack.getId());
		bountyInfoParams.setMargins(0, 0, 10, 0);

		hitlistRow.addView(bountyInfo, bountyInfoParams);

		return hitlistRow;
	}
}
