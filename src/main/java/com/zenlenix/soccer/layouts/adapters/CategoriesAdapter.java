/*
 * Collects the categories into a LinkedHashMap keyed by category id, which keeps the order each id
 * is first seen. It then adds one button per category, tagged with its Integer id. A tap compares
 * that tag with selectedCategoryId, restyles every button and replaces the contents of the hosting
 * Activity's OffersList with a new OffersAdapter for the chosen category.
 */
package com.zenlenix.soccer.layouts.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The store's category buttons: the categories of the offers in GameState.godfatherOffers, in
 * server order. The selected
 * category is highlighted; tapping another one shows its offers in the screen's OffersList. During
 * the tutorial the category cannot be changed.
 */
public class CategoriesAdapter extends LinearLayout implements View.OnClickListener {
	private final Context context;
	/**
	 * This may hold an id that no button carries; then no button is highlighted.
	 */
	private int selectedCategoryId;

	/**
	 * The store screens build this inside a try that also catches ClassNotFoundException, so the
	 * constructor declares it.
	 */
	public CategoriesAdapter(Context context, int selectedCategoryId) throws ClassNotFoundException {
		super(context);
		this.context = context;
		this.selectedCategoryId = selectedCategoryId;
		setOrientation(LinearLayout.VERTICAL);
		// With no offers loaded the view has no buttons, and highlightSelected is not called.
		if (GameState.godfatherOffers == null) {
			return;
		}
		LinkedHashMap<Integer, String> categories = new LinkedHashMap<Integer, String>();
		for (GodfatherOffer offer : GameState.godfatherOffers.values()) {
			// The first offer seen for a category names its button, and later offers in that
			// category do not change it. Offers in categories 2, 1, 2, iterated in that order,
			// give two buttons: 2, then 1.
			if (!categories.containsKey(offer.getCategoryId())) {
				categories.put(offer.getCategoryId(), offer.getCategoryName());
			}
		}
		for (Map.Entry<Integer, String> entry : categories.entrySet()) {
			Button button = new Button(context);
			button.setText(String.valueOf(entry.getValue()));
			button.setTag(entry.getKey());
			button.setOnClickListener(this);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, UiUtils.dipToPx(3, context), 0, 0);
			addView(button, layoutParams);
		}
		highlightSelected();
	}

	private void highlightSelected() {
		for (int i = 0; i < getChildCount(); i++) {
			View button = getChildAt(i);
			// Every child is a button whose tag was set to an Integer in the constructor, so this
			// cast holds.
			if (((Integer) button.getTag()).intValue() == selectedCategoryId) {
				button.setBackgroundResource(R.drawable.left_button_selected);
			} else {
				button.setBackgroundResource(R.drawable.button_categories);
			}
		}
	}

	public void onClick(View v) {
		int categoryId = ((Integer) v.getTag()).intValue();
		// A tap on the category already highlighted does nothing, so the offers are not rebuilt.
		if (Globals.tutorialMode || categoryId == selectedCategoryId) {
			return;
		}
		selectedCategoryId = categoryId;
		highlightSelected();
		try {
			// The context must be an Activity whose layout has OffersList. Any exception here is
			// caught and ignored, but the new selection and highlight were already set above.
			LinearLayout offersList = (LinearLayout) ((Activity) context).findViewById(R.id.OffersList);
			// Clearing first keeps a single OffersAdapter in the container.
			offersList.removeAllViews();
			offersList.addView(new OffersAdapter(context, categoryId), new LinearLayout.LayoutParams(
					UiUtils.getOffersWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
		}
	}
}
