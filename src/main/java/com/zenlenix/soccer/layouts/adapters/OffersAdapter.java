package com.zenlenix.soccer.layouts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

/**
 * The offers of one store category (the GodfatherOffers of GameState.godfatherOffers with that
 * category id, in server order), one cell per offer. A cell carries its Stage as tag and reports taps to the store screen, which must be a
 * View.OnClickListener. During the tutorial only the health refill (offer 5) can be tapped; it
 * gets the pointing arrow and becomes Globals.tutorialOfferCell.
 */
public class OffersAdapter extends LinearLayout {
	public static final long TUTORIAL_OFFER_ID = 5L;

	/**
	 * The store screens build this inside a try that also catches ClassNotFoundException, so the
	 * constructor declares it.
	 */
	public OffersAdapter(Context context, int categoryId) throws ClassNotFoundException {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		String categoryName = null;
		int count = 0;
		if (GameState.godfatherOffers != null) {
			for (GodfatherOffer offer : GameState.godfatherOffers.values()) {
				if (offer.getCategoryId() != categoryId) {
					continue;
				}
				if (categoryName == null) {
					categoryName = offer.getCategoryName();
					TextView header = new TextView(context);
					header.setText(String.valueOf(categoryName));
					header.setTextSize(16);
					addView(header);
				}
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, UiUtils.dipToPx(5, context), 0, 0);
				addView(createOfferCell(context, toStage(offer)), layoutParams);
				count++;
			}
		}
		if (count == 0) {
			TextView empty = new TextView(context);
			empty.setText(context.getString(R.string.msg_load_godfather_offers_failed));
			addView(empty);
		}
	}

	/**
	 * The store offer as the Stage the purchase controller works on: the offer's kind as id (4, 5,
	 * 6 refills, 9 gang name, 173 friend code, ...), its message as title and its respect point
	 * price.
	 */
	public static Stage toStage(GodfatherOffer offer) {
		Stage stage = new Stage();
		stage.setId(offer.getId());
		stage.setTitle(offer.getMessage());
		stage.setPrice(String.valueOf(offer.getPrice()));
		return stage;
	}

	private RelativeLayout createOfferCell(Context context, Stage offer) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.godfather_offer_cell, null);
		cell.setTag(offer);
		cell.setOnClickListener((OnClickListener) context);
		((TextView) cell.findViewById(R.id.txtPoints)).setText(String.valueOf(offer.getPrice()));
		((TextView) cell.findViewById(R.id.txtMsg)).setText(String.valueOf(offer.getTitle()));
		ImageView arrow = (ImageView) cell.findViewById(R.id.ArrowGF);
		arrow.setVisibility(View.GONE);
		if (Globals.tutorialMode) {
			if (offer.getId() == TUTORIAL_OFFER_ID) {
				// One shake cycle lasts 10 seconds and repeats until the cell is tapped.
				Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_right_left);
				shake.setDuration(10000);
				shake.setRepeatCount(Animation.INFINITE);
				arrow.setVisibility(View.VISIBLE);
				arrow.setAlpha(Globals.arrowAlpha);
				arrow.startAnimation(shake);
				Globals.tutorialOfferCell = cell;
				Globals.tutorialArrowShown = true;
			} else {
				cell.setOnClickListener(null);
			}
		}
		return cell;
	}
}
