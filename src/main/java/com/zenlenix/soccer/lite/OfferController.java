package com.zenlenix.soccer.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.activities.GangFriendCodeDialog;
import com.zenlenix.soccer.activities.GangNameDialog;
import com.zenlenix.soccer.activities.InAppProducts;
import com.zenlenix.soccer.activities.ProfileDialog;
import com.zenlenix.soccer.activities.RPGParentActivity;
import com.zenlenix.soccer.support.Globals;

import java.util.HashMap;

/**
 * The purchase controller of the respect point store (GodfatherNew). It checks an offer against
 * the player's state, asks for confirmation, sends the purchase off the UI thread (ItemActionThread,
 * ItemDetailThread, ItemSlotThread call processStage), applies a granted offer to GameState and
 * shows the outcome (doneRunnable → tick()). The gang name, friend code and profile offers first
 * collect their value in GangNameDialog (request 1701), GangFriendCodeDialog (1702) and
 * ProfileDialog (1711); the store hands the value back through processRenamedOffer and
 * applyProfile. Not an Activity: it works on the store screen held in {@link #context}.
 * <p>
 * Offer ids: 2 cash, 3 gangsters (the server's reply gives the new cash and gang size); 4, 5, 6
 * refill energy, health, stamina; 9 changes the gang name; 173 the friend code;
 * 174-177 power boosts (the server adds them to the player's power-ups); 1000 the profile; any
 * other id grants the offer's item.
 */
public class OfferController {
	public static final int OFFER_CASH = 2;
	public static final int OFFER_GANGSTERS = 3;
	public static final int OFFER_ENERGY = 4;
	public static final int OFFER_HEALTH = 5;
	public static final int OFFER_STAMINA = 6;
	public static final int OFFER_GANG_NAME = 9;
	public static final int OFFER_FRIEND_CODE = 173;
	public static final int OFFER_PROFILE = 1000;

	/** The store screen; an RPGParentActivity (TutorialClickListener casts it). */
	Context context;
	/** Created on the UI thread with the store, so doneRunnable runs there. */
	final Handler handler = new Handler();
	final Runnable doneRunnable = new OwnerRunnable(this);
	/** The gender chosen in ProfileDialog; ItemSlotThread sends it with the profile picture. */
	int level;

	private ProgressDialog progressDialog;
	/** True from the start of a request until its outcome is shown; a second request waits. */
	private boolean busy = false;
	private Stage currentOffer;
	/** "success", or the message to show when the request failed. */
	private String result = "";

	public OfferController(Context ctx) {
		context = ctx;
	}

	/**
	 * The respect point price of an offer; an offer without a readable price costs nothing.
	 */
	private int priceOf(Stage offer) {
		try {
			return Integer.parseInt(String.valueOf(offer.getPrice()).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The first reason why the offer cannot be bought now, or "" when it can: a stat that is
	 * already full (health does not block during the tutorial), then too few respect points.
	 */
	private String checkOffer(Stage offer) {
		int id = (int) offer.getId();
		if (id == OFFER_ENERGY && GameState.player.getEnergy() >= GameState.player.getMaxEnergy()) {
			return context.getString(R.string.msg_energy_maximum);
		}
		if (id == OFFER_HEALTH && GameState.player.getHealth() >= GameState.player.getMaxHealth()
				&& !Globals.tutorialMode) {
			return context.getString(R.string.msg_health_maximum);
		}
		if (id == OFFER_STAMINA && GameState.player.getStamina() >= GameState.player.getMaxStamina()) {
			return context.getString(R.string.msg_stamina_maximum);
		}
		return "";
	}

	private boolean canAfford(Stage offer) {
		return GameState.player.getRespectPoints() >= priceOf(offer);
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.dialog_title))
				.setMessage(message).setPositiveButton(context.getString(R.string.txt_ok), null).show();
	}

	/**
	 * A small dialog built in code: a title, a text and up to two buttons.
	 */
	private Dialog buildDialog(String title, String text, String firstLabel, String secondLabel) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(20, 20, 20, 20);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		body.addView(titleView);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setPadding(0, 10, 0, 10);
		body.addView(textView);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button first = new Button(context);
		first.setId(1);
		first.setText(firstLabel);
		buttons.addView(first);
		Button second = new Button(context);
		second.setId(2);
		second.setText(secondLabel);
		buttons.addView(second);
		body.addView(buttons);
		dialog.setContentView(body);
		return dialog;
	}

	/**
	 * Too few respect points: offers the in-app store. Yes opens it, No keeps the player here.
	 */
	private void offerRespectPoints() {
		Dialog dialog = buildDialog(context.getString(R.string.dialog_title),
				context.getString(R.string.msg_buy_respectpoints),
				context.getString(R.string.txt_yes), context.getString(R.string.txt_no));
		dialog.findViewById(1).setOnClickListener(new BuyPointsClickListener(this, dialog));
		dialog.findViewById(2).setOnClickListener(new ContinueClickListener(this, dialog));
		dialog.show();
	}

	/**
	 * Opens the in-app product list on top of the store.
	 */
	void openInAppProducts() {
		Intent intent = new Intent(context, InAppProducts.class);
		intent.putExtra("inAppFrom", "GodfatherNew");
		context.startActivity(intent);
	}

	/**
	 * Handles a tapped offer (confirmed false) or one the player has already confirmed elsewhere
	 * (confirmed true). The profile offer opens ProfileDialog; the others are checked against the
	 * player's stats and respect points first. The gang name and friend code offers then open the
	 * dialog that collects the new value; any other offer is confirmed first, then bought.
	 */
	public void processOffer(Stage offer, boolean confirmed, int count) {
		if (offer == null || busy || GameState.player == null) {
			return;
		}
		if (offer.getId() == OFFER_PROFILE) {
			// The profile costs nothing: it only needs the choice.
			if (!ProfileDialog.isShowing) {
				ProfileDialog.isShowing = true;
				new ProfileDialog(context, 1711).show();
			}
			return;
		}
		String problem = checkOffer(offer);
		if (!problem.equals("")) {
			showMessage(problem);
			return;
		}
		if (!canAfford(offer)) {
			Toast.makeText(context, context.getString(R.string.msg_insufficient_respectpoints),
					Toast.LENGTH_LONG).show();
			offerRespectPoints();
			return;
		}
		int id = (int) offer.getId();
		if (id == OFFER_GANG_NAME) {
			Intent intent = new Intent(context, GangNameDialog.class);
			intent.putExtra("oldName", GameState.player.getGangName());
			((Activity) context).startActivityForResult(intent, 1701);
		} else if (id == OFFER_FRIEND_CODE) {
			Intent intent = new Intent(context, GangFriendCodeDialog.class);
			intent.putExtra("oldFriendCode", GameState.player.getFriendCode());
			((Activity) context).startActivityForResult(intent, 1702);
		} else if (confirmed) {
			applyStage(offer, false, count);
		} else {
			selectOffer(offer);
		}
	}

	/**
	 * Shows the offer with its price and asks to buy it.
	 */
	public void selectOffer(Stage offer) {
		if (offer == null || busy) {
			return;
		}
		Dialog dialog = buildDialog(String.valueOf(offer.getTitle()),
				priceOf(offer) + " RP", context.getString(R.string.txt_buy),
				context.getString(R.string.txt_cancel));
		dialog.findViewById(1).setOnClickListener(new PurchaseClickListener(this, offer, dialog));
		dialog.findViewById(2).setOnClickListener(new DismissClickListener(this, dialog));
		dialog.show();
	}

	private void showProgress() {
		busy = true;
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.msg_availing_godfather_offers) + "...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Buys the offer: count pieces (at least one) for its respect point price.
	 */
	public void applyStage(Stage offer, boolean reloadItems, int count) {
		if (offer == null || busy) {
			return;
		}
		currentOffer = offer;
		showProgress();
		if (reloadItems) {
			new ItemDetailThread(this, offer, true, null, true, 0).start();
		} else {
			new ItemActionThread(this, offer, count, priceOf(offer)).start();
		}
	}

	/**
	 * Sends the new gang name (offer 9) or friend code (offer 173) that the player entered.
	 */
	public void processRenamedOffer(Stage offer, boolean reloadItems, String newValue,
			boolean isPlayerItem, int level) {
		if (offer == null || busy || newValue == null) {
			return;
		}
		currentOffer = offer;
		showProgress();
		new ItemDetailThread(this, offer, reloadItems, newValue, isPlayerItem, level).start();
	}

	/**
	 * Sends the gender and picture chosen in ProfileDialog.
	 */
	public void applyProfile(Stage offer, int gender, int profileImage) {
		if (offer == null || busy) {
			return;
		}
		currentOffer = offer;
		level = gender;
		showProgress();
		new ItemSlotThread(this, offer, profileImage).start();
	}

	/**
	 * The blocking request behind every purchase; runs on the worker threads. row is the quantity
	 * and col the price the player was shown (the server checks both); key is a new gang name or
	 * friend code; level and slot are the gender and picture of a profile change (slot -1 for
	 * anything else). On success the offer is applied to GameState; reloadItems marks the player's
	 * lists for reload and isPlayerItem counts the granted item among the player's items.
	 */
	void processStage(Stage item, boolean reloadItems, String key, int row, int col,
			boolean isPlayerItem, int level, int slot) {
		result = "";
		String reply = "";
		int id = (int) item.getId();
		int price = priceOf(item);
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", String.valueOf(GameState.player.getGangId()));
			if (slot != -1) {
				params.put("gender", String.valueOf(level));
				params.put("profileImage", String.valueOf(slot));
				reply = ServerApi.request("updateProfile.aspx", params);
				if (!reply.equals("")) {
					result = ResponseParser.parseResult(reply);
				}
			} else if (key != null && !key.equals("") && id == OFFER_FRIEND_CODE) {
				params.put("newfriendcode", key);
				reply = ServerApi.request("changeFriendcode.aspx", params);
				if (!reply.equals("")) {
					result = ResponseParser.parseFriendCode(reply);
				}
			} else if (key != null && !key.equals("")) {
				params.put("newName", key);
				params.put("respectPoints", String.valueOf(price));
				reply = ServerApi.request("changeName.aspx", params);
				if (!reply.equals("")) {
					result = ResponseParser.parseGangName(reply);
				}
			} else {
				params.put("offerId", String.valueOf(id));
				params.put("quantity", String.valueOf(row > 0 ? row : 1));
				params.put("respectPoints", String.valueOf(col >= 0 ? col : price));
				reply = ServerApi.request("availGodfatherOffer.aspx", params);
				if (!reply.equals("")) {
					result = ResponseParser.parseAvailOffer(reply, 0);
				}
			}
		} catch (ServerException e) {
			result = e.getMessage();
		} catch (Exception e) {
			// No player or an unreadable offer: nothing was sent, tick() reports the failure.
			result = "";
		}
		if (result == null) {
			result = "";
		}
		if (!result.equals("success")) {
			return;
		}
		try {
			applyToSession(item, reloadItems, key, row, isPlayerItem, slot);
		} catch (Exception e) {
		}
	}

	/**
	 * The request went through: the offer's price and effect are applied to GameState.
	 */
	private void applyToSession(Stage item, boolean reloadItems, String key, int row,
			boolean isPlayerItem, int slot) {
		int id = (int) item.getId();
		int price = priceOf(item);
		if (slot == -1) {
			GameState.player.setRespectPoints(GameState.player.getRespectPoints()
					- price * (row > 1 ? row : 1));
		}
		if (id == OFFER_ENERGY) {
			GameState.player.setEnergy(GameState.player.getMaxEnergy());
		} else if (id == OFFER_HEALTH) {
			GameState.player.setHealth(GameState.player.getMaxHealth());
		} else if (id == OFFER_STAMINA) {
			GameState.player.setStamina(GameState.player.getMaxStamina());
		} else if (id == OFFER_GANG_NAME) {
			GameState.player.setGangName(key.replace("''", "'"));
		} else if (id == OFFER_FRIEND_CODE) {
			GameState.player.setFriendCode(key);
		} else if (slot == -1) {
			new PurchaseApplier(context).applyPurchase(item, false, row > 0 ? row : 1);
			if (isPlayerItem && item.getItem() != null) {
				GameUtils.updateItemCount(item.getItem().getId(), row > 0 ? row : 1);
			}
		}
		GameUtils.clampStatsNonNegative();
		if (reloadItems) {
			GameState.player.setReloadNeeded(true);
		}
	}

	/**
	 * Shows the outcome of the last request on the UI thread. During the tutorial its OK goes on
	 * with the tutorial (TutorialClickListener); otherwise it refreshes the store (SkipClickListener).
	 */
	void tick() {
		busy = false;
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		String message;
		if (result.equals("success")) {
			message = successMessage((int) currentOffer.getId());
		} else if (!result.equals("")) {
			message = result;
		} else {
			message = context.getString(R.string.msg_avail_gf_offer_fail);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.dialog_title)).setMessage(message);
		if (Globals.tutorialMode && result.equals("success")) {
			builder.setPositiveButton(context.getString(R.string.txt_ok), new TutorialClickListener(this));
			builder.setCancelable(false);
		} else {
			builder.setPositiveButton(context.getString(R.string.txt_ok), new SkipClickListener(this));
			if (Globals.tutorialMode) {
				// The tutorial offer lost its listener when it was tapped: point at it again.
				try {
					((RPGParentActivity) context).onTimerTick();
				} catch (Exception e) {
				}
			}
		}
		builder.show();
	}

	private String successMessage(int id) {
		if (id == OFFER_ENERGY) {
			return context.getString(R.string.msg_avail_gf_offer_energy_success);
		} else if (id == OFFER_HEALTH) {
			return context.getString(R.string.msg_avail_gf_offer_health_success);
		} else if (id == OFFER_STAMINA) {
			return context.getString(R.string.msg_avail_gf_offer_stamina_success);
		} else if (id == OFFER_GANG_NAME) {
			return context.getString(R.string.msg_avail_gf_offer_changegangname_success);
		} else if (id == OFFER_FRIEND_CODE) {
			return context.getString(R.string.msg_avail_gf_offer_changefriendcode_success);
		} else if (id == OFFER_PROFILE) {
			return context.getString(R.string.msg_profile_updated);
		} else if (id == OFFER_CASH) {
			return context.getString(R.string.msg_avail_gf_offer_cash_success);
		} else if (id == OFFER_GANGSTERS) {
			return context.getString(R.string.msg_avail_gf_offer_newgangsters_success);
		} else if (id >= 174 && id <= 177) {
			// the power boosts: two or four attack boosts, two or four defence boosts
			int[] boosts = { R.string.msg_avail_gf_offer_powerboostattcktwo_success,
					R.string.msg_avail_gf_offer_powerboostattackfour_success,
					R.string.msg_avail_gf_offer_powerboostdefencetwo_success,
					R.string.msg_avail_gf_offer_powerboostdefencefour_success };
			return context.getString(boosts[id - 174]);
		}
		return context.getString(R.string.msg_avail_gf_promotionalItem_success);
	}

	/**
	 * Back to shopping: the store shows the player's new respect points, cash, stats and gang size.
	 */
	void onSkipped() {
		if (GameState.player == null) {
			return;
		}
		Activity screen = (Activity) context;
		try {
			((TextView) screen.findViewById(R.id.rp_value)).setText(String.valueOf(GameState.player
					.getRespectPoints()));
			((TextView) screen.findViewById(R.id.txtCash)).setText(GameUtils
					.formatCurrency(GameState.player.getCash()));
			((TextView) screen.findViewById(R.id.txtCurrentEnergy)).setText(String
					.valueOf(GameState.player.getEnergy()));
			((TextView) screen.findViewById(R.id.txtCurrentHealth)).setText(String
					.valueOf(GameState.player.getHealth()));
			((TextView) screen.findViewById(R.id.txtCurrentStamina)).setText(String
					.valueOf(GameState.player.getStamina()));
			((TextView) screen.findViewById(R.id.txtGangSize)).setText(String
					.valueOf(GameState.player.getGangSize()));
		} catch (Exception e) {
		}
	}
}
