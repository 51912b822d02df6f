/*
 * Builds a vertical list of fight rows, one per GangInfo, each showing the gang's name, level and
 * size beside an add-to-hit-list button and a fight button. The constructor makes one row per list
 * entry through createFightRow, then calls createAdMobView to finish the bottom of the list. The
 * Context passed in does two jobs: it builds the views, and it is cast to View.OnClickListener so
 * it receives every button click. Each button carries its GangInfo as a tag, so one listener can
 * tell which fighter was clicked.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.geniteam.roleplayinggame.bl.AdsConfiguration;
import com.geniteam.roleplayinggame.bo.GangInfo;
import com.geniteam.roleplayinggame.utils.CoreConstants;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.preferences.Settings;

import java.util.List;

public class FightsView extends LinearLayout {

	private final Context cont;
	private final Handler adHandler = new Handler();
	
	/**
	 * The context must implement View.OnClickListener, or the casts in createFightRow throw
	 * ClassCastException. A null list throws NullPointerException at size(). An empty list gives
	 * no rows, only the ad view or the bottom padding.
	 */
	public FightsView(final Context context, final List<GangInfo> fightersList) {
		super(context);
		cont = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < fightersList.size(); i++) {
			RelativeLayout fightRow = createFightRow(context, fightersList
					.get(i));
			// Every row has a fixed size of 451 x 45 with 8 below it. LayoutParams sizes and
			// margins are raw pixels, not dp, so they do not scale with screen density.
			LinearLayout.LayoutParams fightRowParams = new LinearLayout.LayoutParams(
					451, 45);
			fightRowParams.setMargins(0, 0, 0, 8);
			this.addView(fightRow, fightRowParams);
		}
		// Runs after the loop so the ad view, when there is one, is added below the last fight
		// row.
		createAdMobView(context);
	}

	/**
	 * The row has two parts: a 256 px wide info column on the left (the name, then a line with the
	 * level and gang size) and a button panel placed to its right and centred vertically.
	 */
	private RelativeLayout createFightRow(final Context context,
			GangInfo fighter) {

		// Create Fight Row
		RelativeLayout fightRow = new RelativeLayout(context);
		fightRow.setBackgroundResource(R.drawable.fight_row_bg);

		// Create Gang Info
		LinearLayout fighterInfo = new LinearLayout(context);
		// RelativeLayout rules refer to siblings by id, and this id anchors the button panel's
		// RIGHT_OF rule. The same ids repeat in every row, which works because each rule is looked
		// up only within its own RelativeLayout parent.
		fighterInfo.setId(500);
		fighterInfo.setOrientation(LinearLayout.VERTICAL);
		fighterInfo.setGravity(Gravity.CENTER_VERTICAL);
		fighterInfo.setPadding(15, 0, 0, 0);

		// Create Gang Name
		TextView txtGangName = new TextView(context);
		txtGangName.setText(fighter.getName());
		txtGangName.setMaxLines(1);
		txtGangName.setEllipsize(TextUtils.TruncateAt.END);
		txtGangName.setTypeface(CoreConstants.Typefaces.REGULAR);
		txtGangName.setTextSize(14);
		txtGangName.setTextColor(Color.WHITE);
		fighterInfo.addView(txtGangName, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Create Level and Gang Size
		RelativeLayout fighterStats = new RelativeLayout(context);

		// Create Level TextView
		TextView lblLevel = new TextView(context);
		// Gives txtLevel an anchor, so the level number sits right after the "Level" label.
		lblLevel.setId(600);
		lblLevel.setText("Level");
		lblLevel.setTypeface(CoreConstants.Typefaces.REGULAR);
		lblLevel.setTextSize(12);
		lblLevel.setTextColor(Color.rgb(182, 224, 93));
		lblLevel.setPadding(0, 0, 3, 0);
		fighterStats.addView(lblLevel, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Create Level
		TextView txtLevel = new TextView(context);
		// Turns the level into a String before setText, because an int passed straight to setText
		// would be read as a string resource id, not shown as digits.
		txtLevel.setText(new StringBuilder().append(fighter.getLevel())
				.toString());
		txtLevel.setTypeface(CoreConstants.Typefaces.BOLD);
		txtLevel.setTextSize(12);
		txtLevel.setTextColor(Color.rgb(182, 224, 93));
		RelativeLayout.LayoutParams txtLevelParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtLevelParams.addRule(RelativeLayout.RIGHT_OF, lblLevel.getId());
		fighterStats.addView(txtLevel, txtLevelParams);

		// Create Gang Icon
		ImageView imgGangIcon = new ImageView(context);
		imgGangIcon.setId(700);
		imgGangIcon.setBackgroundResource(R.drawable.gang_icon_small);
		RelativeLayout.LayoutParams imgGangIconParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The icon has no position rule, so this 80 px left margin is measured from the left edge
		// of the stats block, which leaves room for the level text before the gang size.
		imgGangIconParams.setMargins(80, 0, 7, 0);
		fighterStats.addView(imgGangIcon, imgGangIconParams);

		// Create Gang Size
		TextView txtGangCount = new TextView(context);
		txtGangCount.setText(new StringBuilder()
				.append(fighter.getGangSize()).toString());
		txtGangCount.setTypeface(CoreConstants.Typefaces.BOLD);
		txtGangCount.setTextSize(12);
		txtGangCount.setTextColor(Color.rgb(182, 224, 93));
		RelativeLayout.LayoutParams txtGangCountParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtGangCountParams.addRule(RelativeLayout.RIGHT_OF, imgGangIcon.getId());
		fighterStats.addView(txtGangCount, txtGangCountParams);

		LinearLayout.LayoutParams fighterStatsParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fighterStatsParams.setMargins(0, 3, 0, 0);

		fighterInfo.addView(fighterStats, fighterStatsParams);

		fightRow.addView(fighterInfo, new RelativeLayout.LayoutParams(256,
				RelativeLayout.LayoutParams.FILL_PARENT));

		// Create Buttons
		LinearLayout buttonsPanel = new LinearLayout(context);
		buttonsPanel.setPadding(0, 0, 7, 0);
		buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);

		// Create Add To Hit List Button
		Button btnAddToHitButton = new Button(context);
		btnAddToHitButton.setId(1010);
		// The id tells the shared listener which action was pressed (1010 add to hit list, 1030
		// fight), and the tag holds the fighter it applies to.
		btnAddToHitButton.setTag(fighter);
		btnAddToHitButton.setBackgroundResource(R.drawable.add_to_hitlist_button);
		btnAddToHitButton.setOnClickListener((View.OnClickListener) context);
		buttonsPanel.addView(btnAddToHitButton, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 25));

		// Create Fight Button
		Button btnFight = new Button(context);
		btnFight.setId(1030);
		btnFight.setTag(fighter);
		btnFight.setBackgroundResource(R.drawable.fight_button);
		btnFight.setOnClickListener((View.OnClickListener) context);
		LinearLayout.LayoutParams btnFightParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 25);
		btnFightParams.setMargins(7, 0, 0, 0);
		buttonsPanel.addView(btnFight, btnFightParams);

		RelativeLayout.LayoutParams buttonsPanelParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 25);
		buttonsPanelParams.addRule(RelativeLayout.RIGHT_OF, fighterInfo
				.getId());
		buttonsPanelParams.addRule(RelativeLayout.CENTER_VERTICAL);

		fightRow.addView(buttonsPanel, buttonsPanelParams);
		return fightRow;
	}
	
	private void createAdMobView(final Context context){
		
		if (Settings.ADS_LEVEL > AdsConfiguration.getFightConfig()) {

			// The ad view is optional here. If building or adding it throws, the list is shown
			// without an ad and also without the 7 px padding from the else branch.
			try{
							
		    AdView adFights= new AdView(context);
			LayoutParams adFightsParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			adFightsParams.setMargins(0, 5, 0, 0);
				
			addView(adFights, adFightsParams);
			}
			catch(Exception ex){
				// Ad view is optional; ignore failures
			}
		} else {
			// With no ad under the list, 7 px of bottom padding keeps the last row off the edge.
			setPadding(0, 0, 0, 7);	
	
		}
	
	}

	@SuppressWarnings("unused")
	private void createIAAdView(final Context context) {

		if (Settings.ADS_LEVEL <= AdsConfiguration.getFightConfig()) {
			setPadding(0, 0, 0, 7);
		}
	}
}
