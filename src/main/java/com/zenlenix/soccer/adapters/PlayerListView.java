/*
 * Builds a vertical squad list, inflating one row per Player and filling in name, club, cost,
 * salary, rating, attack and defense. The row whose id equals selectedPlayerId gets the
 * highlighted background, darker text and an invisible select button. Every row's select button is
 * tagged with its Player and wired to the hosting Context, which must implement
 * View.OnClickListener.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Player;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.R;

import java.util.List;

public class PlayerListView extends LinearLayout {
	public PlayerListView(Context context, List<Player> squad, long selectedPlayerId) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < squad.size(); i++) {
			RelativeLayout playerRow = createPlayerRow(context, squad.get(i), selectedPlayerId);
			LinearLayout.LayoutParams paramsPL = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Every row but the last gets a bottom margin of -1, so consecutive rows overlap by
			// one pixel; with three players, rows 0 and 1 get it and row 2 does not.
			if (i < squad.size() - 1) {
				paramsPL.setMargins(0, 0, 0, -1);
			}
			this.addView(playerRow, paramsPL);
		}
	}

	private RelativeLayout createPlayerRow(Context context, Player player, long selectedPlayerId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout playerRow = (RelativeLayout) inflater.inflate(R.layout.player_layout, null);

		TextView txtPlayerName = (TextView) playerRow.findViewById(R.id.playerName);
		TextView txtClubName = (TextView) playerRow.findViewById(R.id.clubName);
		TextView lblCostValue = (TextView) playerRow.findViewById(R.id.lblCost);
		TextView lblSalaryValue = (TextView) playerRow.findViewById(R.id.lblSalary);
		TextView lblRating = (TextView) playerRow.findViewById(R.id.lblRating);
		TextView lblAttack = (TextView) playerRow.findViewById(R.id.lblAttack);
		TextView lblDefense = (TextView) playerRow.findViewById(R.id.lblDefense);

		// Color.parseColor throws IllegalArgumentException if the darkbrown or yellow string
		// resource is not a parseable color.
		if (player.getId() == selectedPlayerId) {
			playerRow.setBackgroundResource(R.drawable.players_selected_bg);
			txtPlayerName.setTextColor(Color.parseColor(context.getString(R.string.darkbrown)));
			txtClubName.setTextColor(Color.parseColor(context.getString(R.string.darkbrown)));
			lblCostValue.setTextColor(Color.BLACK);
			lblSalaryValue.setTextColor(Color.BLACK);
			lblRating.setTextColor(Color.BLACK);
			lblAttack.setTextColor(Color.BLACK);
			lblDefense.setTextColor(Color.BLACK);
		} else {
			playerRow.setBackgroundResource(R.drawable.players_bg);
			txtPlayerName.setTextColor(Color.parseColor(context.getString(R.string.yellow)));
			txtClubName.setTextColor(Color.parseColor(context.getString(R.string.yellow)));
		}
		txtPlayerName.setText(player.getName());
		txtPlayerName.setTypeface(Fonts.regular);
		txtClubName.setText(player.getClubName());
		txtClubName.setTypeface(Fonts.regular);

		lblCostValue.setTypeface(Fonts.regular);
		lblSalaryValue.setTypeface(Fonts.regular);
		TextView txtCostValue = (TextView) playerRow.findViewById(R.id.txtCost);
		// A nonzero reward-point price takes precedence over the cash cost, giving for instance
		// "250 Reward Points". Otherwise a space is added after the dollar sign, so "$500" would
		// read "$ 500".
		if (player.getRewardPoints() != 0) {
			txtCostValue.setText(player.getRewardPoints() + " Reward Points");
		} else {
			txtCostValue.setText(GameUtils.formatCurrency(player.getCost()).replace("$", "$ "));
		}
		txtCostValue.setTypeface(Fonts.regular);

		TextView txtSalaryValue = (TextView) playerRow.findViewById(R.id.txtSalary);
		txtSalaryValue.setText(GameUtils.formatCurrency(player.getSalary()).replace("$", "$ "));
		txtSalaryValue.setTypeface(Fonts.regular);

		lblRating.setTypeface(Fonts.regular);
		lblAttack.setTypeface(Fonts.regular);
		lblDefense.setTypeface(Fonts.regular);

		TextView txtRating = (TextView) playerRow.findViewById(R.id.txtRating);
		txtRating.setText(player.getRating() + "");
		txtRating.setTypeface(Fonts.regular);

		TextView txtAttack = (TextView) playerRow.findViewById(R.id.txtAttack);
		txtAttack.setText(player.getAttack() + "");
		txtAttack.setTypeface(Fonts.regular);

		TextView txtDefense = (TextView) playerRow.findViewById(R.id.txtDefense);
		txtDefense.setText(player.getDefense() + "");
		txtDefense.setTypeface(Fonts.regular);
		Button btnSelect = (Button) playerRow.findViewById(R.id.btnSelect);
		// Id 1001 is shared by every row's button, so the click handler reads the chosen Player
		// from the tag.
		btnSelect.setId(1001);
		btnSelect.setTag(player);
		btnSelect.setOnClickListener((OnClickListener) context);
		if (player.getId() == selectedPlayerId) {
			// INVISIBLE rather than GONE keeps the button's space, so the selected row lines up
			// with the others.
			btnSelect.setVisibility(View.INVISIBLE);
		}
		return playerRow;
	}
}
