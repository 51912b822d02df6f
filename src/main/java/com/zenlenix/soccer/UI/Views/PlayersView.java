/*
 * Builds a vertical list of fixed-size player rows, one per entry of the given list, in list
 * order. Each row is a 1-pixel green rule followed by a 48-pixel body with four columns: name and
 * club, cost and salary, rating/attack/defense, and a select button. The player whose id equals
 * prevPlayerId gets the selected background, and that row's button is hidden. The context becomes
 * every button's click listener, so it must implement View.OnClickListener; the button's tag holds
 * the player so the listener can read it back.
 */
package com.zenlenix.soccer.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.bo.PlayerInfo;
import com.geniteam.roleplayinggame.utils.CoreConstants.Typefaces;
import com.geniteam.roleplayinggame.utils.Methods;
import com.zenlenix.soccer.lite.R;

import java.util.List;

public class PlayersView extends LinearLayout {

	public PlayersView(final Context context, final List<PlayerInfo> playersList, long prevPlayerId) {
		super(context);
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		
		// Rows are created and added in list order. An empty list yields a view with no children,
		// and a null list throws NullPointerException here.
		for (int i= 0; i < playersList.size(); i++) {
			RelativeLayout rlPlayer = createPlayerRow(context, playersList.get(i), prevPlayerId);
			// The height of 49 pixels is the 1-pixel rule plus the 48-pixel body set in
			// createPlayerRow. The width of 480 equals the column widths 140 + 150 + 100 + 90.
			addView(rlPlayer, new LinearLayout.LayoutParams(480, 49));
		}
	}
	
	/**
	 * Each row is a RelativeLayout so that its body can be placed below the rule by id. If the ids
	 * in the list are distinct, at most one row matches prevPlayerId.
	 */
	private RelativeLayout createPlayerRow(Context context, PlayerInfo player, long prevPlayerId){
		RelativeLayout parentLayout = new RelativeLayout(context);
		
		LinearLayout line = new LinearLayout(context);
		// The id only needs to be unique inside this row's RelativeLayout, because only the BELOW
		// rule at the end refers to it; every row reuses 501.
		line.setId(501);
		line.setBackgroundColor(Color.rgb(177, 212, 61));
		parentLayout.addView(line, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		
		LinearLayout parentViewLayout = new LinearLayout(context);
		// This is the same test that later hides the button, so the highlighted row is also the
		// row without a select control.
		if(player.getId()==prevPlayerId)
			parentViewLayout.setBackgroundResource(R.drawable.player_row_bg_selected);
		else
			parentViewLayout.setBackgroundResource(R.drawable.player_row_bg_default);
		
		LinearLayout nameLayout = new LinearLayout(context);
		// Padding values are raw pixels and are not scaled for screen density.
		nameLayout.setPadding(8, 1, 3, 0);
		nameLayout.setOrientation(LinearLayout.VERTICAL);
		nameLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView txtName = new TextView(context);
		txtName.setText(player.getName());
		txtName.setTypeface(Typefaces.REGULAR);
		txtName.setTextColor(Color.WHITE);
		txtName.setTextSize(14f);
		// Single-line text keeps each entry from growing past the row's fixed 48-pixel height.
		txtName.setMaxLines(1);
		nameLayout.addView(txtName, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		TextView txtClubName = new TextView(context);
		txtClubName.setText(player.getClubName());
		txtClubName.setTypeface(Typefaces.REGULAR);
		txtClubName.setTextColor(Color.rgb(177, 212, 61));
		txtClubName.setTextSize(9f);
		txtClubName.setMaxLines(1);
		LinearLayout.LayoutParams talp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		talp.setMargins(0, 2, 0, 0);
		nameLayout.addView(txtClubName, talp);
		
		// Column widths are fixed pixels: 140 here, then 150, 100 and 90 below, which sum to the
		// 480-pixel row width.
		parentViewLayout.addView(nameLayout, new LinearLayout.LayoutParams(140, LayoutParams.FILL_PARENT));
		
		// Two vertical stacks sit side by side, with labels on the left and values on the right.
		// Both stacks give their second entry the same 2-pixel top margin, which keeps labels and
		// values on matching lines.
		LinearLayout cashInfouterLinearLayout = new LinearLayout(context);
		cashInfouterLinearLayout.setPadding(0, 0, 3, 0);
		cashInfouterLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		cashInfouterLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout westlabel = new LinearLayout(context);
		westlabel.setOrientation(LinearLayout.VERTICAL);
		
		TextView transfer_East = new TextView(context);
		transfer_East.setText("Cost");
		transfer_East.setTypeface(Typefaces.REGULAR);
		transfer_East.setTextColor(Color.WHITE);
		transfer_East.setTextSize(9f);
		transfer_East.setMaxLines(1);
		westlabel.addView(transfer_East, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		TextView salary_east = new TextView(context);
		salary_east.setText("Salary");
		salary_east.setTypeface(Typefaces.REGULAR);
		salary_east.setTextColor(Color.WHITE);
		salary_east.setTextSize(9f);
		salary_east.setMaxLines(1);
		LinearLayout.LayoutParams salalp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		salalp.setMargins(0, 2, 0, 0);
		westlabel.addView(salary_east, salalp);
		
		cashInfouterLinearLayout.addView(westlabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		LinearLayout westvalue = new LinearLayout(context);
		westvalue.setOrientation(LinearLayout.VERTICAL);
		
		TextView txtTransferCost = new TextView(context);
		// Insert a space after the dollar sign.
		String ftrCosttext = Methods.getFormattedCash(player.getTransferCost());	
		// String.replace changes every "$" in the formatted text, not only the first.
		txtTransferCost.setText(ftrCosttext.replace("$", "$ "));
		txtTransferCost.setTypeface(Typefaces.REGULAR);
		txtTransferCost.setTextColor(Color.rgb(177, 212, 61));
		txtTransferCost.setTextSize(9f);
		txtTransferCost.setMaxLines(1);
		westvalue.addView(txtTransferCost, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		TextView txtSalary = new TextView(context);
		String salaryText = Methods.getFormattedCash(player.getSalary());
		txtSalary.setText(salaryText.replace("$", "$ "));
		txtSalary.setTypeface(Typefaces.REGULAR);
		txtSalary.setTextColor(Color.rgb(177, 212, 61));
		txtSalary.setTextSize(9f);
		txtSalary.setMaxLines(1);
		LinearLayout.LayoutParams salalp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		salalp1.setMargins(0, 2, 0, 0);
		westvalue.addView(txtSalary,salalp1);
		LinearLayout.LayoutParams wtslp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// This 4-pixel left margin separates the value stack from the label stack.
		wtslp.setMargins(4, 0, 0, 0);
		cashInfouterLinearLayout.addView(westvalue, wtslp);
		
		parentViewLayout.addView(cashInfouterLinearLayout, new LinearLayout.LayoutParams(150, LayoutParams.FILL_PARENT));
		
		LinearLayout otherInfouterLayout = new LinearLayout(context);
		otherInfouterLayout.setPadding(0, 0, 3, 0);
		otherInfouterLayout.setOrientation(LinearLayout.HORIZONTAL);
		otherInfouterLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout othersWestLabel = new LinearLayout(context);
		othersWestLabel.setOrientation(LinearLayout.VERTICAL);
		
		TextView lblrating_west = new TextView(context);
		lblrating_west.setText("Rating");
		lblrating_west.setTypeface(Typefaces.REGULAR);
		lblrating_west.setTextColor(Color.WHITE);
		lblrating_west.setTextSize(9f);
		lblrating_west.setMaxLines(1);
		othersWestLabel.addView(lblrating_west, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		TextView lblAttack_west = new TextView(context);
		lblAttack_west.setText("Attack");
		lblAttack_west.setTypeface(Typefaces.REGULAR);
		lblAttack_west.setTextColor(Color.WHITE);
		lblAttack_west.setTextSize(9f);
		lblAttack_west.setMaxLines(1);
		LinearLayout.LayoutParams attwelp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		attwelp.setMargins(0, 2, 0, 0);
		othersWestLabel.addView(lblAttack_west, attwelp);
		
		TextView lblDefense_west = new TextView(context);
		lblDefense_west.setText("Defense");
		lblDefense_west.setTypeface(Typefaces.REGULAR);
		lblDefense_west.setTextColor(Color.WHITE);
		lblDefense_west.setTextSize(9f);
		lblDefense_west.setMaxLines(1);
		LinearLayout.LayoutParams defwestlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		defwestlp.setMargins(0, 2, 0, 0);
		othersWestLabel.addView(lblDefense_west,defwestlp);
		
		otherInfouterLayout.addView(othersWestLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		LinearLayout oNFvalueWest = new LinearLayout(context);
		oNFvalueWest.setOrientation(LinearLayout.VERTICAL);
		
		TextView lblrating = new TextView(context);
		// Appending an empty string turns the number into a String, so setText shows the value
		// itself rather than treating an int as a string resource id.
		lblrating.setText(player.getRating() + "");
		lblrating.setTypeface(Typefaces.REGULAR);
		lblrating.setTextColor(Color.rgb(177, 212, 61));
		lblrating.setTextSize(9f);
		lblrating.setMaxLines(1);
		oNFvalueWest.addView(lblrating, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		TextView lblAttack = new TextView(context);
		lblAttack.setText(player.getAttack() + "");
		lblAttack.setTypeface(Typefaces.REGULAR);
		lblAttack.setTextColor(Color.rgb(177, 212, 61));
		lblAttack.setTextSize(9f);
		lblAttack.setMaxLines(1);
		LinearLayout.LayoutParams attackLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		attackLP.setMargins(0, 2, 0, 0);
		oNFvalueWest.addView(lblAttack,attackLP);
		
		TextView lblDefense = new TextView(context);
		lblDefense.setText(player.getDefense() + "");
		lblDefense.setTypeface(Typefaces.REGULAR);
		lblDefense.setTextColor(Color.rgb(177, 212, 61));
		lblDefense.setTextSize(9f);
		lblDefense.setMaxLines(1);
		LinearLayout.LayoutParams defenseLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		defenseLP.setMargins(0, 2, 0, 0);
		oNFvalueWest.addView(lblDefense,defenseLP);
		
		LinearLayout.LayoutParams onfvalueLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		onfvalueLP.setMargins(4, 0, 0, 0);
		otherInfouterLayout.addView(oNFvalueWest, onfvalueLP);
		
		parentViewLayout.addView(otherInfouterLayout, new LinearLayout.LayoutParams(100, LayoutParams.FILL_PARENT));
		
		RelativeLayout bouterLayout = new RelativeLayout(context);
		bouterLayout.setPadding(5, 0, 10, 0);
		Button btnBuy = new Button(context);
		// Every row's button shares id 1001. A listener can therefore recognise a select press by
		// id and learn which player was chosen from the tag set next.
		btnBuy.setId(1001);
		btnBuy.setTag(player);
		btnBuy.setBackgroundResource(R.drawable.select_up);
		// The cast throws ClassCastException during construction if the context does not implement
		// OnClickListener.
		btnBuy.setOnClickListener((OnClickListener) context);
		if(player.getId()==prevPlayerId)
			btnBuy.setVisibility(4);
		RelativeLayout.LayoutParams buttonBuyLayout = new RelativeLayout.LayoutParams(81, 25);
		buttonBuyLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		bouterLayout.addView(btnBuy, buttonBuyLayout);
		
		parentViewLayout.addView(bouterLayout, new LinearLayout.LayoutParams(90, LayoutParams.FILL_PARENT));
		
		// The body's 48 pixels plus the 1-pixel rule give the 49-pixel row height that the
		// constructor assigns.
		RelativeLayout.LayoutParams parentLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 48);
		// This rule places the body under the rule; without it, both children would overlap at the
		// top of the RelativeLayout.
		parentLp.addRule(RelativeLayout.BELOW, line.getId());
		parentLayout.addView(parentViewLayout, parentLp);
		
		return parentLayout;
	}

}
