/*
 * Builds a vertical list of gang members read from CoreConstants.GANG_MEMBERS, two to a row, with
 * a More button beneath when CoreConstants.HAS_MORE_MEMBERS is set. The constructor walks the list
 * with the shared gangIndex counter. It fills complete pairs first, then a final half row, and
 * passes each GangInfo to createGangMemberView, which returns a box with the name, the level and
 * an actions button. createMyGangView builds a separate strip with the player's own level and cash
 * from CoreConstants.GANG_INFO. Every button reports clicks to the hosting Context, which must
 * implement OnClickListener and tells buttons apart by id and tag.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.bo.GangInfo;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.geniteam.roleplayinggame.utils.Methods;
import com.zenlenix.soccer.lite.R;

public class MyGangView extends LinearLayout
{
	/**
	 * Position of the next member to draw. It carries on across the full-row loop and the half-row
	 * loop without a reset, so the second loop resumes where the first stopped. Its parity also
	 * picks the column: even goes left, odd goes right.
	 */
	private int gangIndex = 0;

	public MyGangView(Context context)
	{
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// When the list is null nothing is added, not even the More button, so the layout stays
		// empty.
		if (CoreConstants.GANG_MEMBERS != null)
		{
			RelativeLayout gangMembersRow;

			// Integer division gives the number of complete pairs. With 5 members this runs twice
			// and draws indices 0 to 3, leaving index 4 for the half row below. With 0 or 1
			// members it does not run at all.
			for (int noOfRow = 0; noOfRow < CoreConstants.GANG_MEMBERS.size() / 2; noOfRow++)
			{
				gangMembersRow = new RelativeLayout(context);

				for (int rowIndex = 0; rowIndex < 2; rowIndex++)
				{
					RelativeLayout gangMemberView = createGangMemberView(context, CoreConstants.GANG_MEMBERS.get(gangIndex));

					RelativeLayout.LayoutParams gangMemberViewParams = new RelativeLayout.LayoutParams(225, 43);

					// Even indices sit at the row's left edge with a 13 pixel left margin. Odd
					// ones use ALIGN_PARENT_RIGHT with a 13 pixel right margin, so the two 225
					// pixel boxes mirror each other inside the full-width row.
					if (gangIndex % 2 == 0)
					{
						gangMemberViewParams.setMargins(13, 0, 0, 0);
					}
					else
					{
						gangMemberViewParams.setMargins(0, 0, 13, 0);
						gangMemberViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					gangMembersRow.addView(gangMemberView, gangMemberViewParams);

					gangIndex++;
				}

				LinearLayout.LayoutParams gangMembersRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				gangMembersRowParams.setMargins(0, 5, 0, 5);

				addView(gangMembersRow, gangMembersRowParams);
			}

			// An odd count leaves one member over, so the loop below runs exactly once. The full
			// rows used an even number of indices starting from 0, so gangIndex is even here and
			// the lone box lands in the left column.
			if ((CoreConstants.GANG_MEMBERS.size() % 2) > 0)
			{
				gangMembersRow = new RelativeLayout(context);

				for (int noOfBoxes = 0; noOfBoxes < (CoreConstants.GANG_MEMBERS.size() % 2); noOfBoxes++)
				{
					RelativeLayout gangMemberView = createGangMemberView(context, CoreConstants.GANG_MEMBERS.get(gangIndex));

					RelativeLayout.LayoutParams gangMemberViewParams = new RelativeLayout.LayoutParams(225, 43);

					if (gangIndex % 2 == 0)
					{
						gangMemberViewParams.setMargins(13, 0, 0, 0);
					}
					else
					{
						gangMemberViewParams.setMargins(0, 0, 13, 0);
						gangMemberViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					gangMembersRow.addView(gangMemberView, gangMemberViewParams);

					gangIndex++;
				}

				LinearLayout.LayoutParams gangMembersRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				gangMembersRowParams.setMargins(0, 5, 0, 5);

				addView(gangMembersRow, gangMembersRowParams);
			}
			if (CoreConstants.HAS_MORE_MEMBERS)
			{
				LinearLayout morePannel = new LinearLayout(context);
				Button btnMore = new Button(context);
				// The host listener tells this button apart by id 2003.
				btnMore.setId(2003);
				// The cast requires the Context to implement View.OnClickListener; otherwise
				// construction fails with ClassCastException.
				btnMore.setOnClickListener((OnClickListener) context);

				LinearLayout.LayoutParams btnMoreParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				btnMoreParams.setMargins(0, 10, 0, 0);
				morePannel.addView(btnMore, btnMoreParams);

				addView(morePannel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}

	}

	/**
	 * Builds the player's own 462 by 49 summary strip. Buttons with ids 2001 and 2002 sit on the
	 * right; the Me icon, the level and the formatted cash sit on the left. It reads
	 * CoreConstants.GANG_INFO, which must be non-null at the call. The strip is added to this
	 * layout before it is returned, so a caller must not add it to another parent, because Android
	 * rejects a view that already has one.
	 */
	private RelativeLayout createMyGangView(Context context)
	{
		RelativeLayout myGangInfo = new RelativeLayout(context);

		myGangInfo.setBackgroundResource(R.drawable.gang_member_profile_bg);

		LinearLayout myGangButtonsPanel = new LinearLayout(context);
		myGangButtonsPanel.setGravity(Gravity.CENTER_VERTICAL);
		myGangButtonsPanel.setPadding(0, 0, 10, 0);

		Button btnMyDetails = new Button(context);
		btnMyDetails.setBackgroundResource(R.drawable.details_button);
		btnMyDetails.setId(2001);
		btnMyDetails.setOnClickListener((OnClickListener) context);
		myGangButtonsPanel.addView(btnMyDetails, new LinearLayout.LayoutParams(90, 34));

		Button btnInvite = new Button(context);
		btnInvite.setBackgroundResource(R.drawable.addtowatchlist_button);
		btnInvite.setId(2002);
		btnInvite.setOnClickListener((OnClickListener) context);
		myGangButtonsPanel.addView(btnInvite, new LinearLayout.LayoutParams(90, 34));

		RelativeLayout.LayoutParams myGangButtonsPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		myGangButtonsPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		myGangInfo.addView(myGangButtonsPanel, myGangButtonsPanelParams);

		LinearLayout myGangStats = new LinearLayout(context);

		LinearLayout myGangName = new LinearLayout(context);
		myGangName.setGravity(Gravity.CENTER_VERTICAL);

		ImageView imgMyGangIcon = new ImageView(context);
		imgMyGangIcon.setBackgroundResource(R.drawable.me_icon);
		myGangName.addView(imgMyGangIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView labelMe = new TextView(context);
		labelMe.setPadding(5, 0, 0, 0);
		labelMe.setText("Me");
		labelMe.setTypeface(CoreConstants.Typefaces.BOLD);
		labelMe.setTextSize(14.67f);
		labelMe.setTextColor(Color.WHITE);
		myGangName.addView(labelMe, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams myGangNameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		myGangNameParams.setMargins(10, 0, 0, 0);
		myGangStats.addView(myGangName, myGangNameParams);

		LinearLayout myLevelView = new LinearLayout(context);
		myLevelView.setOrientation(LinearLayout.VERTICAL);
		myLevelView.setGravity(Gravity.CENTER_VERTICAL);
		myLevelView.setPadding(20, 0, 0, 0);

		TextView labelMyLevel = new TextView(context);
		labelMyLevel.setText("Level");
		labelMyLevel.setTypeface(CoreConstants.Typefaces.REGULAR);
		labelMyLevel.setTextSize(10.57f);
		labelMyLevel.setTextColor(Color.WHITE);
		myLevelView.addView(labelMyLevel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView txtMyLevel = new TextView(context);
		txtMyLevel.setText(String.valueOf(CoreConstants.GANG_INFO.getLevel()));
		txtMyLevel.setTypeface(CoreConstants.Typefaces.BOLD);
		txtMyLevel.setTextSize(14.67f);
		txtMyLevel.setTextColor(Color.WHITE);
		myLevelView.addView(txtMyLevel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		myGangStats.addView(myLevelView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		LinearLayout myCashView = new LinearLayout(context);
		myCashView.setOrientation(LinearLayout.VERTICAL);
		myCashView.setGravity(Gravity.CENTER_VERTICAL);
		myCashView.setPadding(20, 0, 0, 0);

		TextView labelMyCash = new TextView(context);
		labelMyCash.setText("Cash");
		labelMyCash.setTypeface(CoreConstants.Typefaces.REGULAR);
		labelMyCash.setTextSize(10.57f);
		labelMyCash.setTextColor(Color.WHITE);
		myCashView.addView(labelMyCash, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView txtMyCash = new TextView(context);
		// Cash goes through Methods.getFormattedCash, while the level above is shown as a plain
		// number through String.valueOf.
		txtMyCash.setText(Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand()));
		txtMyCash.setTypeface(CoreConstants.Typefaces.BOLD);
		txtMyCash.setTextSize(14.67f);
		txtMyCash.setTextColor(Color.WHITE);
		myCashView.addView(txtMyCash, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		myGangStats.addView(myCashView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams myGangStatsParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		myGangStatsParams.addRule(RelativeLayout.LEFT_OF, myGangButtonsPanel.getId());
		myGangInfo.addView(myGangStats, myGangStatsParams);

		LinearLayout.LayoutParams myGangInfoParams = new LinearLayout.LayoutParams(462, 49);
		myGangInfoParams.setMargins(0, 0, 0, 0);

		addView(myGangInfo, myGangInfoParams);

		return myGangInfo;
	}

	/**
	 * Builds one member box: an actions button pinned right and centered vertically, and to its
	 * left a stats area with the name on top and a grey Level label with a green value at the
	 * bottom. The caller sizes and places the returned box; this method does not add it to the
	 * layout.
	 */
	private RelativeLayout createGangMemberView(Context context, GangInfo gang)
	{
		RelativeLayout gangMemberView = new RelativeLayout(context);
		gangMemberView.setBackgroundResource(R.drawable.gang_member_profile_bg);

		LinearLayout buttonPanel = new LinearLayout(context);
		buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
		// The panel id is 15000 plus the member's id, narrowed to int, so the stats area can
		// anchor LEFT_OF its own panel. A member with id 7 gives 15007. RelativeLayout rules
		// resolve only among siblings, so the id has to be unique only within this box.
		buttonPanel.setId((int) (15000L + gang.getId()));
		buttonPanel.setPadding(0, 0, 3, 0);

		RelativeLayout.LayoutParams buttonPanelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonPanelParams.addRule(RelativeLayout.CENTER_VERTICAL);

		Button btnActions = new Button(context);
		// Every actions button shares id 14000. The listener knows the kind of button from the id
		// and learns which member was tapped from the GangInfo stored as the tag.
		btnActions.setId(14000);
		btnActions.setTag(gang);
		btnActions.setBackgroundResource(R.drawable.action_button_wl);
		btnActions.setPadding(2, 0, 2, 0);
		btnActions.setOnClickListener((OnClickListener) context);

		RelativeLayout.LayoutParams btnActionsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnActionsParams.setMargins(0, 0, 4, 0);

		buttonPanel.addView(btnActions, btnActionsParams);

		gangMemberView.addView(buttonPanel, buttonPanelParams);

		RelativeLayout gangStats = new RelativeLayout(context);
		gangStats.setPadding(5, 0, 5, 0);

		LinearLayout statsTopRow = new LinearLayout(context);
		statsTopRow.setGravity(Gravity.CENTER_VERTICAL);

		TextView txtGangName = new TextView(context);
		txtGangName.setPadding(5, 0, 0, 0);
		txtGangName.setText(gang.getName());
		// Long names stay on one line ending in an ellipsis instead of wrapping inside the 43
		// pixel tall box.
		txtGangName.setMaxLines(1);
		txtGangName.setEllipsize(TextUtils.TruncateAt.END);
		txtGangName.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtGangName.setTextSize(12f);
		txtGangName.setTextColor(Color.WHITE);

		statsTopRow.addView(txtGangName, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams statsTopRowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statsTopRowParams.setMargins(0, 5, 0, 0);
		gangStats.addView(statsTopRow, statsTopRowParams);

		RelativeLayout statsBottomRow = new RelativeLayout(context);

		TextView labelLevel = new TextView(context);
		labelLevel.setPadding(2, 0, 0, 0);
		labelLevel.setText("Level");
		labelLevel.setTypeface(CoreConstants.Typefaces.REGULAR);
		labelLevel.setTextSize(12f);
		labelLevel.setTextColor(Color.rgb(165, 165, 165));

		RelativeLayout.LayoutParams lblLevelparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Label and value are placed by fixed left margins (30 and 65 pixels) in one
		// RelativeLayout rather than by relative rules. The value therefore starts 35 pixels after
		// the label's start whatever the label's width.
		lblLevelparams.setMargins(30, 0, 0, 0);
		statsBottomRow.addView(labelLevel, lblLevelparams);

		TextView txtLevel = new TextView(context);
		txtLevel.setText(String.valueOf(gang.getLevel()));
		txtLevel.setTypeface(CoreConstants.Typefaces.BOLD);
		txtLevel.setTextSize(12f);
		txtLevel.setTextColor(Color.rgb(182, 224, 92));

		RelativeLayout.LayoutParams txtLevelparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtLevelparams.setMargins(65, 0, 0, 0);
		statsBottomRow.addView(txtLevel, txtLevelparams);

		RelativeLayout.LayoutParams statsBottomRowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The bottom row is pinned to the bottom with a 4 pixel gap, while the name row sits 5
		// pixels from the top.
		statsBottomRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		statsBottomRowParams.setMargins(0, 0, 0, 4);
		gangStats.addView(statsBottomRow, statsBottomRowParams);

		RelativeLayout.LayoutParams gangStatsParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Anchoring LEFT_OF the panel id set above keeps the stats from running under the actions
		// button.
		gangStatsParams.addRule(RelativeLayout.LEFT_OF, buttonPanel.getId());
		gangMemberView.addView(gangStats, gangStatsParams);

		return gangMemberView;
	}
}
