/*
 * Builds a vertical, horizontally centered column with one row per Army, in list order, each
 * showing the army's name and a join button whose clicks go to the Context.
 */
package com.zenlenix.soccer.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Army;
import com.zenlenix.soccer.lite.R;

import java.util.List;

public class UnderworldArmyList extends LinearLayout {

	public UnderworldArmyList(Context context, List<Army> armies) throws ClassNotFoundException {
		super(context);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
		for(int i=0; i<armies.size();i++) {
			RelativeLayout armyMember = buildArmyRow(context, armies.get(i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Rows are spaced by a 5 px top margin, given in raw pixels rather than dp.
			params.setMargins(0,5,0,0);
			this.addView(armyMember,params);
		}
	}
	
	private RelativeLayout buildArmyRow(Context c, Army army) {
		LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.underworld_army_row, null);
		
		TextView nameUnderworldArmy = (TextView) layout.findViewById(R.id.txtnameUnderworldArmy);
		nameUnderworldArmy.setText(army.getName());
		
		Button btnJoinArmy = (Button) layout.findViewById(R.id.btnJoinArmy);
		// Every join button shares id 550, so the Context's onClick tells armies apart by the Army
		// stored as tag; the cast fails if the Context is not a View.OnClickListener.
		btnJoinArmy.setId(550);
		btnJoinArmy.setTag(army);
		btnJoinArmy.setOnClickListener((OnClickListener) c);
		
		return layout;

	}
}
