package com.zenlenix.soccer.layouts.adapters;

import android.app.Activity;
import android.os.Bundle;

import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.utils.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's offers in one list (every category, in server order) and the position of the offer
 * the store was opened for: the first offer of the category in the screen's "categoryId" extra
 * (category 1 without it), -1 when that category has none. The store opens an offer tapped at that
 * position.
 */
public class OkClickListener {
	private final Activity screen;
	public List<Stage> items = new ArrayList<Stage>();
	public int selectedPosition = -1;

	public OkClickListener(Activity screen) {
		this.screen = screen;
	}

	public void load() {
		items = new ArrayList<Stage>();
		selectedPosition = -1;
		if (GameState.godfatherOffers == null) {
			return;
		}
		int categoryId = 1;
		Bundle extras = screen.getIntent().getExtras();
		if (extras != null && extras.containsKey("categoryId")) {
			categoryId = extras.getInt("categoryId");
		}
		for (GodfatherOffer offer : GameState.godfatherOffers.values()) {
			if (selectedPosition == -1 && offer.getCategoryId() == categoryId) {
				selectedPosition = items.size();
			}
			items.add(OffersAdapter.toStage(offer));
		}
	}
}
