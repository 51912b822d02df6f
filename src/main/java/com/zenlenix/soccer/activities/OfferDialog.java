/*
 * Shows a first-purchase offer dialog with up to six pack slots filled from the first stage of an
 * OfferCatalog. onCreate sets the layout, slides the main panel in, fills the slots and wires the
 * close and get-free buttons. Get-free and back close at once through closeOffer, while close
 * plays the slide-out and a background OfferDialogCloseTask calls closeOffer 350 ms later.
 * closeOffer clears GameState.firstTimeOffer, dismisses this dialog and its parent, and reports
 * the pack index to the context, which must be an RPGParentActivity.
 */
package com.zenlenix.soccer.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.OfferCatalog;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.network.DrawableLoader;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.BaseDialog;
import com.zenlenix.soccer.lite.R;

public class OfferDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Slide-in and slide-out animations, loaded once in the constructor and both set to 500 ms.
	 */
	Animation pushUpIn;
	Animation pushUpOut;

	/**
	 * Catalog whose first stage's children feed the six offer slots in order.
	 */
	private OfferCatalog offers;
	/**
	 * Handed back unchanged as the first argument of handleOfferResult when the offer closes.
	 */
	private int packIndex;
	/**
	 * Kept to cast to RPGParentActivity in closeOffer, so the dialog must be built with that kind
	 * of context.
	 */
	Context context2;
	/**
	 * Chooses the description and button text: true invites a first purchase, false congratulates
	 * one.
	 */
	boolean firstPurchase;

	public OfferDialog(Context androidContext, BaseDialog parent, OfferCatalog gameOffers,
			int type, boolean isfirst) {
		super(androidContext, parent);
		packIndex = type;
		offers = gameOffers;
		context2 = androidContext;
		firstPurchase = isfirst;

		pushUpIn = AnimationUtils.loadAnimation(androidContext, R.anim.push_up_in);
		pushUpIn.setDuration(500);

		pushUpOut = AnimationUtils.loadAnimation(androidContext,
				R.anim.push_up_out);

		pushUpOut.setDuration(500);

	}

	/**
	 * Fills one slot from a Stage: with an item, its image when the URL is non-blank and its
	 * title; without one, the image is hidden and the quantity shown. The price gets an RP suffix,
	 * a null stage hides the whole slot, and any exception stops filling this slot only.
	 */
	private void populateOfferSlot(RelativeLayout slot, ImageView bg, TextView body,
			TextView price, Stage pack) {

		try {
			if (pack != null) {
				Item2 largePack = pack.getItem();

				if (largePack != null) {
					if (largePack.getImageUrl() != null
							&& !largePack.getImageUrl().trim().equals("")) {

						// The background comes from DrawableLoader.load on the URL, and the slot's
						// drawable state is refreshed afterwards.
						bg.setBackgroundDrawable(DrawableLoader
								.load(largePack.getImageUrl()));
						slot.refreshDrawableState();
					}

					body.setText(String.valueOf(largePack
							.getTitle()));
				} else {
					bg.setVisibility(View.INVISIBLE);
					body.setText("" + pack.getQuantity());
				}

				price.setText(String.valueOf(pack.getPrice())
						+ " RP");

				// this pack grants respect points only
				if (pack.getId() == 5000) {
					// This overrides the title or quantity set above, e.g. price 50 puts "50
					// RespectPoints" in the body and hides the price label.
					body.setText(String.valueOf(pack.getPrice())
							+ " RespectPoints");
					price.setVisibility(View.INVISIBLE);
				}
			} else {
				slot.setVisibility(View.INVISIBLE);
			}
		} catch (Exception npe) {

		}
	}

	/**
	 * Clears the pending first-time offer, dismisses this dialog and its parent, then reports
	 * packIndex with -1 and null to the activity.
	 */
	final void closeOffer(boolean wasCancelled) {
		GameState.firstTimeOffer = null;
		dismiss();
		dismissWithParent();

		((RPGParentActivity) context2).handleOfferResult(packIndex, -1, null);

	}

	/**
	 * Sets the texts for the first-purchase or follow-up variant, then fills slots offer1 to
	 * offer6 from children 0 to 5 of the first stage; if setting the texts throws, no slot is
	 * filled.
	 */
	private void loadOffers() {
		try {
			if (firstPurchase) {
				((TextView) findViewById(R.id.offer_desc)).setText("Make your first purchase and get this value Pack for FREE".toUpperCase());
				((Button) findViewById(R.id.btn_getfree)).setText("LETS DO IT");
			} else {
				((TextView) findViewById(R.id.offer_desc)).setText("Congratulations on your first purchase. The Federation Offered you free packs to start your club life");
				((Button) findViewById(R.id.btn_getfree)).setText("GET FREE");
			}
		} catch (Exception e1) {
			
			e1.printStackTrace();
			return;
		}

		try{
			com.geniteam.roleplayinggame.model.Stage offer1 = null;

			// A missing stage or child leaves the offer null, e.g. with only four children slots 5
			// and 6 are hidden by populateOfferSlot instead of failing.
			try{offer1 = offers.getStages().get(0).getChildren().get(0);}catch(Exception e){}
			populateOfferSlot(
					(RelativeLayout) findViewById(R.id.offer1),
					(ImageView) findViewById(R.id.img_off1),
					(TextView) findViewById(R.id.txt_off1),
					(TextView) findViewById(R.id.price_off1),
					offer1);
		
			com.geniteam.roleplayinggame.model.Stage offer2 = null;
			try{offer2 = offers.getStages().get(0).getChildren().get(1);}catch(Exception e){}

			populateOfferSlot(
					(RelativeLayout) findViewById(R.id.offer2),
					(ImageView) findViewById(R.id.img_off2),
					(TextView) findViewById(R.id.txt_off2),
					(TextView) findViewById(R.id.price_off2),
					offer2);
			com.geniteam.roleplayinggame.model.Stage offer3 = null;
			try{offer3 = offers.getStages().get(0).getChildren().get(2);}catch(Exception e){}

			populateOfferSlot(
					(RelativeLayout) findViewById(R.id.offer3),
					(ImageView) findViewById(R.id.img_off3),
					(TextView) findViewById(R.id.txt_off3),
					(TextView) findViewById(R.id.price_off3),
					offer3);
			com.geniteam.roleplayinggame.model.Stage offer4 = null;
			try{offer4 = offers.getStages().get(0).getChildren().get(3);}catch(Exception e){}

			populateOfferSlot(
					(RelativeLayout) findViewById(R.id.offer4),
					(ImageView) findViewById(R.id.img_off4),
					(TextView) findViewById(R.id.txt_off4),
					(TextView) findViewById(R.id.price_off4),
					offer4);
			com.geniteam.roleplayinggame.model.Stage offer5 = null;
			try{offer5 = offers.getStages().get(0).getChildren().get(4);}catch(Exception e){}

			populateOfferSlot(
					(RelativeLayout) findViewById(R.id.offer5),
					(ImageView) findViewById(R.id.img_off5),
					(TextView) findViewById(R.id.txt_off5),
					(TextView) findViewById(R.id.price_off5),
					offer5);
			com.geniteam.roleplayinggame.model.Stage offer6 = null;
			try{offer6 = offers.getStages().get(0).getChildren().get(5);}catch(Exception e){}

			populateOfferSlot(
					(RelativeLayout) findViewById(R.id.offer6),
					(ImageView) findViewById(R.id.img_off6),
					(TextView) findViewById(R.id.txt_off6),
					(TextView) findViewById(R.id.price_off6),
					offer6);
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Starts the 500 ms slide-out on the main panel and closes from a new thread after 350 ms, so
	 * dismissal comes while the panel is still leaving.
	 */
	private void hideWithAnimation() {
		((RelativeLayout) findViewById(R.id.mainUi))
				.startAnimation(pushUpOut);

		new Thread(new OfferDialogCloseTask(this)).start();

	}

	/**
	 * Get-free closes at once and close animates first; exceptions from either path are swallowed.
	 */
	@Override
	public void onClick(View view) {
		try {
			if (view.getId() == R.id.btn_getfree) {
				closeOffer(false);
			}

			if (view.getId() == R.id.btn_close) {
				hideWithAnimation();
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Sets the layout from LayoutFactory, slides the panel in, fills the offers and wires both
	 * buttons; if any of this throws, the dialog is dismissed, though a failing slide-in alone is
	 * ignored.
	 */
	@Override
	public void onCreate(Bundle b) {
		Log.i("dalvikvm", "FightResult.java");
		System.gc();
		try {
			super.onCreate(b);
			setContentView(LayoutFactory.getInstance().getFirstTimePurchaseOfferLayout());

			try {
				((RelativeLayout) findViewById(R.id.mainUi))
						.startAnimation(pushUpIn);
			} catch (Exception e1) {

			}

			loadOffers();
			// Listeners are wired after loadOffers, so the buttons only respond once the slots are
			// filled.
			findViewById(R.id.btn_close).setOnClickListener(this);
			findViewById(R.id.btn_getfree).setOnClickListener(this);

		} catch (Exception e) {
			dismiss();
		}

	}

	/**
	 * Back closes the offer and reports the result, then still passes the key to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeOffer(false);

		}

		return super.onKeyDown(keyCode, event);
	}

}
