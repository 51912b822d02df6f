/*
 * Runs the screen where the player spends reward ("respect") points on server-supplied offers.
 * There are fixed offers, keyed by name in godfatherOffers, and listings for promotions,
 * consumable weapons and the black market. onCreate clears the cached lists and starts
 * InitialLoadThread. loadOffers fetches the offer map and populateOffers builds the views from it
 * and from the GameState lists. A click goes through onClick, availOffer and tryAvailOffer, which
 * checks stats and points and then opens a dialog activity or starts a background transaction.
 * requestOffer, changeGangName and changeFriendCode make blocking ServerApi calls, store the
 * outcome in offerResult and, on "success", apply it through deductOfferCost. showAvailResult then
 * reports offerResult to the player, using lastOfferType.
 */
package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.model.InventoryItem;
import com.geniteam.roleplayinggame.model.Listing;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameEvents;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.ExitDialog;
import com.zenlenix.soccer.adapters.GodfatherOfferList;
import com.zenlenix.soccer.adapters.PromoListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Listens for its own clicks. Both the stat boxes and the offer views (through their tags) are
 * dispatched from onClick.
 */
public class Godfather extends RPGParentActivity implements View.OnClickListener {
	/**
	 * One dialog is shared by the initial load, by offer purchases and by name or code changes.
	 * populateOffers and showAvailResult dismiss whichever one is current.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Keys read in this class include "weapon", "cash", "gangsters", "energy", "health",
	 * "stamina", "changeGangName" and the power-boost names. The map is empty after a failed load,
	 * and onClick then ignores every click.
	 */
	private HashMap<String, GodfatherOffer> godfatherOffers;
	/**
	 * Holds "success", a server message, or "" when no reply was parsed. showAvailResult displays
	 * any value other than "success" as the failure text.
	 */
	private String offerResult = "";
	/**
	 * Written only at the end of deductOfferCost, so it names the last offer that succeeded.
	 * showAvailResult reads it only on success.
	 */
	private int lastOfferType = 0;
	/**
	 * Cancelled and cleared when the back key leaves the screen. The cancel calls are wrapped so
	 * that a null timer is ignored.
	 */
	Timer countdownTimer;
	/**
	 * Drawable shown by setWeaponImage; it stays null until something assigns it.
	 */
	Drawable weaponDrawable = null;
	/**
	 * Set by onPause, so onResume reruns the launcher check and the reload only after a real
	 * pause, not on the first resume.
	 */
	boolean wasPaused = false;
	/**
	 * Set by onStop and by the back key; onRestart refreshes the stats once and clears it.
	 */
	boolean needsReload = false;
	boolean exiting = false;
	/**
	 * The four timer labels are cached once in onCreate so that updateTimeLabels can refresh them
	 * without repeated lookups.
	 */
	private TextView cashTimeText;
	private TextView energyTimeText;
	private TextView healthTimeText;
	private TextView staminaTimeText;
	private ProgressBar levelProgressBar;
	/**
	 * Set at the end of onCreate and consumed by the first populateOffers, so the purchase hint
	 * toast shows once per screen creation.
	 */
	private boolean pendingRespectToast = false;
	/**
	 * Read from the "isFromPowerUpFeature" intent extra. When true, populateOffers scrolls to the
	 * attacker power-ups list.
	 */
	private boolean fromPowerUpFeature = false;
	/**
	 * At most one loader runs at a time: startLoader creates a thread only when this is null, and
	 * stopLoader clears it.
	 */
	private Thread loaderThread = null;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, so tasks
	 * posted through it run on the UI thread.
	 */
	final Handler uiHandler = new Handler();
	final Handler delayedHandler = new Handler();
	/**
	 * Each task holds this activity, so they can call its package-private methods after work done
	 * off the UI thread.
	 */
	final Runnable reloadTask = new GodfatherLoadTask(this);
	final Runnable offerTask = new OfferTask(this);
	final Runnable updateTask = new UpdateTask(this);
	final Runnable timeTask = new TimeTask(this);
	
	/**
	 * Applies an offer's local effect once the server has confirmed it. Type 1 grants the weapon
	 * offer. Types 2 to 10 and 173 to 177 only charge the fixed price from godfatherOffers, with
	 * full refills for 4 to 6. Every other type is a listing: it is charged its respect cost, and
	 * types 10 to 12 are also added to the inventory. For example, 50 reward points and a price of
	 * 20 leave 30. The listing may be null only for the fixed types.
	 */
	private void deductOfferCost(int offerType, Listing listing) {
		int itemIndex = 0;
		if (offerType == 1) {
			// The "weapon" entry must exist here; populateOffers also reads it to fill in the
			// weapon panel.
			InventoryItem weapon = godfatherOffers.get("weapon").getWeapon();
			//Update linear weapon collection
			List<InventoryItem> playerItems = GameState.player.getInventory();
			// An existing inventory entry with the same id gets quantity 1. A weapon missing from
			// this list is not added to it; only the typed map below gains it.
			if (playerItems != null && playerItems.size() != 0) {
				for (int i = 0;i < playerItems.size(); i ++) {
					if (playerItems.get(i).getId() == weapon.getId()) {
						playerItems.get(i).setQuantity(1);
						break;
					}
				}
			}
			//Update typed weapon collection
			itemIndex = -1;
			// The map may hold only other groups; a missing "special" list is created with the weapon.
			if (GameState.specialItems != null && GameState.specialItems.get("special") != null) {
				for (int i = 0;i < GameState.specialItems.get("special").size(); i ++) {
					if (GameState.specialItems.get("special").get(i).getId() == weapon.getId()) {
						itemIndex = i;
						break; 
					}
				}
			}
			if (itemIndex != -1) {
				GameState.specialItems.get("special").get(itemIndex).setQuantity(1);
			} else {
				// A new weapon enters the special group with count 1, appended to the existing
				// list or placed in a newly created one.
				weapon.setCount(1);
				if (GameState.specialItems == null || GameState.specialItems.get("special") == null) {
					List<InventoryItem> special = new ArrayList<InventoryItem>();
					special.add(weapon);
					if (GameState.specialItems == null)
						GameState.specialItems = new HashMap<String, List<InventoryItem>>();
					GameState.specialItems.put("special", special);
				} else {
					GameState.specialItems.get("special").add(weapon);
				}
			}
			//Subtract respect points
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("weapon").getPrice());
		} else if (offerType == 2) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("cash").getPrice());
		} else if (offerType == 3) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("gangsters").getPrice());
		} else if (offerType == 4) {
			// Energy is raised to its maximum and remembered in savedEnergy. On the next type 4
			// request, requestOffer restores energy from this value before resetting it to -1.
			GameState.player.setEnergy(GameState.player.getMaxEnergy());
			GameState.savedEnergy = GameState.player.getEnergy();
			GameEvents.energyCountdown.setRemaining(0);
			// The flag stays true until showAvailResult clears it after reporting the energy
			// success.
			GameState.energyOfferActive = true;
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("energy").getPrice());
		} else if (offerType == 5) {
			GameState.player.setHealth(GameState.player.getMaxHealth());
			GameEvents.healthCountdown.setRemaining(0);
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("health").getPrice());
		} else if (offerType == 6) {
			GameState.player.setStamina(GameState.player.getMaxStamina());
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("stamina").getPrice());
		} else if (offerType == 7) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("camouflage").getPrice());
		} else if (offerType == 8) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("suicider").getPrice());
		} else if (offerType == 9) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("changeGangName").getPrice());
		} else if (offerType == 10) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("createArmy").getPrice());
		} else if (offerType == 173) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("changeFriendCode").getPrice());
		} else if (offerType == 174) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("powerBoostAttackTwo").getPrice());
		} else if (offerType == 175) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("powerBoostAttackFour").getPrice());
		} else if (offerType == 176) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("powerBoostDefenceTwo").getPrice());
		} else if (offerType == 177) {
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - godfatherOffers.get("powerBoostDefenceFour").getPrice());
		} else {
			// Only listing types 10, 11 and 12 are stored as inventory; other listings, such as
			// promos, are only charged.
			if (listing.getType() == 10 || listing.getType() == 11 || listing.getType() == 12) {
				addOfferItemToInventory(offerType, listing);
			}
			GameState.player.setRewardPoints(GameState.player.getRewardPoints() - listing.getRespectCost());
		}
		// Recorded only here, after every branch, so showAvailResult can pick the matching success
		// message.
		lastOfferType = offerType;
		GameUtils.clampStatsNonNegative();
	}

	/**
	 * The required price comes from the offer, else from the listing, and is 0 when both are null.
	 * Refills of energy, health or stamina that are already full are refused with an alert. In
	 * tutorial mode the health check shows nothing, so a full-health refill still proceeds. Then
	 * the points are checked, and only a sufficient balance reaches the routing at the end.
	 */
	private void tryAvailOffer(int offerType, GodfatherOffer offer, Listing listing) {
		int respectPoints = GameState.player.getRewardPoints();
		String msg = "";
		int requiredRespectPoints = 0;
		if (offer != null) {
			requiredRespectPoints = offer.getPrice();
		} else if (listing != null) {
			requiredRespectPoints = listing.getRespectCost();
		}
		if (offerType == 4 && GameState.player.getEnergy() == GameState.player.getMaxEnergy()) {
			msg = getString(R.string.msg_energy_maximum);
		} else if (offerType == 5 &&	GameState.player.getHealth() == GameState.player.getMaxHealth()) {
			if (!Globals.tutorialMode) {
				msg = getString(R.string.msg_health_maximum);
			}
		} else if (offerType == 6 &&	GameState.player.getStamina() == GameState.player.getMaxStamina()) {
			msg = getString(R.string.msg_stamina_maximum);
		}
		if (!msg.equals("")) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(msg).setPositiveButton(getString(R.string.txt_ok), null).show();
		} else {
			// A zero balance is refused even when the price is 0. Otherwise, for example, 15
			// points against a price of 20 fails the second test.
			if (respectPoints == 0) {
				msg = getString(R.string.msg_no_respectpoint);
			} else if (respectPoints < requiredRespectPoints) {
				msg = getString(R.string.msg_insufficient_respectpoints);
			}
			if (!msg.equals("")) {
				// msg only signals the failure here: the toast shows its own fixed text, then the
				// respect-point store opens.
				Toast.makeText(this, "You do not have enough respect points to avail this offer. Please buy respect points.", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, InAppProducts.class);
				intent.putExtra("inAppFrom", "Godfather");
				startActivity(intent);
			} else {
				// Type 9 (gang name) and type 173 (friend code) first collect input in a dialog
				// activity, type 10 hands off to CreateArmy, and every other type goes straight to
				// a background transaction.
				if (offerType == 9) {
					openGangNameDialog();
				} else if (offerType == 10) {
					clearOffer(requiredRespectPoints);
				} else if (offerType == 173) {
					openFriendCodeDialog();
				} else {
					availOfferInBackground(offer, offerType, listing);
				}
			}
		}
	}
	
	/**
	 * The clicked view's tag decides the kind: a Listing supplies its item id as the offer type,
	 * and a GodfatherOffer supplies its own id. With any other tag, both stay null and the type
	 * stays 0. Any exception, including one from the analytics calls, ends in the generic "Could
	 * not avail" alert.
	 */
	private void availOffer(View offerView) {
		HashMap<String, String> eventMap = null;
		GodfatherOffer offer = null;
		Listing listing = null;
		int offerType = 0;
		try {
			Object tag = offerView.getTag();
			if (tag instanceof Listing) {
				listing = (Listing) tag;
				// The cast to int narrows the listing's item id, which then serves as the offer
				// type in deductOfferCost's final branch.
				offerType = (int) listing.getItemId();
				// Black Market
				if (listing.getType() == 12) {
					eventMap = new HashMap<String, String>();
					eventMap.put("BlackMarket", String.valueOf(listing.getPrice()));
					UiUtils.logEventWithParams(TrackingEvents.godFatherBlackMarket,eventMap);
				}
				// Promos
				else if (listing.getType() == 4) {
					eventMap = new HashMap<String, String>();
					eventMap.put("Promos", String.valueOf(listing.getPrice()));
					UiUtils.logEventWithParams(TrackingEvents.godFatherPromos,eventMap);
				}
			} else if (tag instanceof GodfatherOffer) {
				offer = (GodfatherOffer) tag;
				offerType = (int) offer.getId();
				// Tutorial mode
				if (Globals.tutorialMode) {
					// Analytics failures during the tutorial are ignored, so the purchase still
					// goes ahead.
					try {
						UiUtils.logScreen(TrackingEvents.step8HealthRefill);
					} catch (Exception ex) {
					}
				}
				// Godfather offers
				else {
					eventMap = new HashMap<String, String>();
					// The cash offer, type 2, is logged under a fixed label instead of its offer
					// id.
					if(offerType != 2){
						eventMap.put("Offers", String.valueOf(offer.getOfferId()));
					}else{
						eventMap.put("Offers", "Godfather Cash");
					}
					UiUtils.logEventWithParams(TrackingEvents.godFatherOffers,eventMap);
				}
			} 
			tryAvailOffer(offerType, offer, listing);
		} catch (Exception ex) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).
			setMessage("Could not avail the offer").setPositiveButton(getString(R.string.txt_ok), null).show();
		}
	}

	/**
	 * The dialog is made non-cancelable so the player cannot dismiss it during the transaction. If
	 * the dialog cannot be built, the transaction thread still starts.
	 */
	private void availOfferInBackground(GodfatherOffer offer, int offerType, Listing listing) {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.msg_availing_godfather_offers) + "...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		} catch (Exception ex) {
		}
		new GodfatherTransactionThread(this, offer,offerType, listing).start();
	}

	/**
	 * Sends the new code and the gang id to the server, and offerResult takes the parsed reply. A
	 * ServerException leaves result as "", so offerResult stays "" and showAvailResult falls back
	 * to the generic failure text. Only on "success" is the local friend code replaced and the
	 * price charged, through the type 173 branch, which needs no listing.
	 */
	void changeFriendCode(String newFriendCode, int offerType) {
		String result = "";
		offerResult = "";
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("gangId", String.valueOf(GameState.player.getGangId()));
			data.put("newfriendcode", newFriendCode);
			result = ServerApi.request("changeFriendcode.aspx", data);
		}catch (ServerException e) {}
		if (!result.equals("")) {
			try {
				offerResult = ResponseParser.parseFriendCode(result);
			} catch (ServerException e) {}
		}
		if (offerResult.equals("success")) {
			GameState.player.setFriendCode(newFriendCode);
			deductOfferCost(offerType, null);
		}
	}

	/**
	 * Passing false wires nothing and removes nothing; onCreate passes false in tutorial mode.
	 * Views wired here but not matched in onClick, such as WeaponStats, fall to its default case
	 * and are treated as offers by their tags.
	 */
	void setClickListeners(boolean enable) {
		if (enable) {
			findViewById(R.id.WeaponStats).setOnClickListener(this);
			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.txtCash).setOnClickListener(this);
			findViewById(R.id.GangBox).setOnClickListener(this);
			findViewById(R.id.ExperienceBox).setOnClickListener(this);
			findViewById(R.id.HealthBox).setOnClickListener(this);
			findViewById(R.id.txtRewardPoints).setOnClickListener(this);
			findViewById(R.id.BuyRespectPoints).setOnClickListener(this);
		}
	}

	/** The League offer: CreateArmy asks the offer's price, and pays it when the League is created. */
	private void clearOffer(int requiredRespectPoints) {
		startActivity(new Intent(this, CreateArmy.class).putExtra("reqdRP", requiredRespectPoints));
	}

	/**
	 * Builds an InventoryItem from the listing and files it under a typed group of
	 * GameState.specialItems. The count is set twice, so the amount wins: a count of 3 with an
	 * amount of 5 stores 5.
	 */
	private void addOfferItemToInventory(int offerType, Listing listing) {
		String groupName = "";
		int itemIndex = -1;
		InventoryItem item = new InventoryItem();
		item.setId(listing.getItemId());
		item.setPrice(listing.getPrice());
		item.setName(listing.getName());
		item.setDescription(listing.getDescription());
		item.setType(listing.getType());
		item.setCount(listing.getCount());
		item.setCount(listing.getAmount());
		item.setStat(listing.getStat());
		item.setRespectCost(listing.getRespectCost());  
		// The group name comes from the type. From deductOfferCost only types 10, 11 and 12
		// arrive; any type outside 10, 11, 12 and 16 keeps the empty group name.
		if (item.getType() == 10) {
			groupName = "consumableAttackers";
		}
		if (item.getType() == 11) {
			groupName = "consumableDefencers";
		}
		if (item.getType() == 12) {
			groupName = "BlackMarketWeapons";
		}
		if (item.getType() == 16) {
			groupName = "mecrenaries";
		}
		//Update linear collection
		List<InventoryItem> playerItems = GameState.player.getInventory();
		// A matching entry in the flat inventory only takes the new item's quantity; no entry is
		// appended here.
		if (playerItems != null && playerItems.size() != 0) {
			for (int i = 0; i < playerItems.size(); i++) {
				if (playerItems.get(i).getId() == item.getId()) {
					playerItems.get(i).setQuantity(item.getQuantity());
					break;
				}
			}
		}
		//Update typed collection
		itemIndex = -1;
		if (GameState.specialItems != null && GameState.specialItems.get(groupName) != null) {
			for (int i = 0; i < GameState.specialItems.get(groupName).size(); i++) {
				if (GameState.specialItems.get(groupName).get(i).getId() == item.getId()) {
					itemIndex = i;
					break;
				}
			}
		}
		// An item already present in its typed group is left unchanged. A new item is added to its
		// group, which is created when missing, with the map when that is missing too.
		if (itemIndex == -1) {
			if (GameState.specialItems == null || GameState.specialItems.get(groupName) == null) {
				List<InventoryItem> itemsOfType = new ArrayList<InventoryItem>();
				itemsOfType.add(item);
				if (GameState.specialItems == null)
					GameState.specialItems = new HashMap<String, List<InventoryItem>>();
				GameState.specialItems.put(groupName, itemsOfType);
			} else {
				GameState.specialItems.get(groupName).add(item);
			}
		} 
	}

	/**
	 * Picks the endpoint from which argument is set. A listing goes to availPromotionalItems with
	 * its ids, type and respect cost, and its reply is parsed with flag 1. Otherwise the offer
	 * type is sent as offerId to availGodfatherOffer and parsed with flag 0. Each outcome is
	 * logged, and only a "success" reply calls deductOfferCost.
	 */
	void requestOffer(GodfatherOffer offer, int offerType, Listing listing) {
		String result = "";
		// a reply that does not come leaves no earlier offer's "success" behind
		offerResult = "";
		if (listing != null) {
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("gangId", String.valueOf(GameState.player.getGangId()));
				data.put("itemId", String.valueOf(listing.getItemId()));
				data.put("type", String.valueOf(listing.getType()));
				data.put("offerid", String.valueOf(listing.getOfferId()));
				data.put("respectPoints", String.valueOf(listing.getRespectCost()));
				result = ServerApi.request("availPromotionalItems.aspx",data);
			} catch (ServerException e) {}
			if (!result.equals("")) {
				try {
					offerResult = ResponseParser.parseAvailOffer(result, 1);
					if (offerResult.equals("success")){
						// Promos, type 4, also raise the item count. An amount of 0 counts as one
						// unit, so amount 0 adds 1 and amount 3 adds 3.
						if(listing.getType() == 4){
							if(listing.getAmount() == 0){
								GameUtils.updateItemCount(listing.getItemId(), 1);
							}else{
								GameUtils.updateItemCount(listing.getItemId(), listing.getAmount());
							}
						}
					}
				} catch (ServerException e) {}
			}else{
				HashMap<String, String> eventMap = new HashMap<String, String>();
				eventMap.put(TrackingEvents.itemId, String.valueOf(listing.getItemId()));
				UiUtils.logEventWithParams(TrackingEvents.purchasePaidItemFailure,eventMap);
			}
			if (offerResult.equals("success")) {
				HashMap<String, String> eventMap = new HashMap<String, String>();
				eventMap.put(TrackingEvents.itemId, String.valueOf(listing.getItemId()));
				UiUtils.logEventWithParams(TrackingEvents.purchasePaidItemSuccess,eventMap);
				deductOfferCost(offerType, listing);
			} else {
				HashMap<String, String> eventMap = new HashMap<String, String>();
				eventMap.put(TrackingEvents.itemId, String.valueOf(listing.getItemId()));
				UiUtils.logEventWithParams(TrackingEvents.purchasePaidItemFailure,eventMap);
			}
		} else {
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("gangId", String.valueOf(GameState.player.getGangId()));
				data.put("offerId", String.valueOf(offerType));
				result = ServerApi.request("availGodfatherOffer.aspx", data);
			}catch (ServerException e) {}
			if (!result.equals("")) {
				try {
					offerResult = ResponseParser.parseAvailOffer(result, 0);
					// Energy is restored from a savedEnergy left by an earlier energy deduction,
					// and savedEnergy is reset to -1. On success, deductOfferCost then refills
					// energy again and stores the new value.
					if (offerType == 4 && GameState.savedEnergy != -1) {
						GameState.player.setEnergy(GameState.savedEnergy);
						GameState.savedEnergy = -1;
					}
				} catch (ServerException e) {}
			} else {
				HashMap<String, String> eventMap = new HashMap<String, String>();
				// On this path the analytics calls read offer.getOfferId(), so a GodfatherOffer
				// must be supplied whenever listing is null.
				eventMap.put(TrackingEvents.itemId, String.valueOf(offer.getOfferId()));
				UiUtils.logEventWithParams(TrackingEvents.purchasePaidItemFailure,eventMap);
			}
			if (offerResult.equals("success")) {
				if(offerType == 2){
					HashMap<String, String> eventMap = new HashMap<String, String>();
					eventMap.put(TrackingEvents.itemId, "Godfather Cash");
					UiUtils.logEventWithParams(TrackingEvents.purchasePaidItemSuccess,eventMap);
				}else{
					HashMap<String, String> eventMap = new HashMap<String, String>();
					eventMap.put(TrackingEvents.itemId, String.valueOf(offer.getOfferId()));
					UiUtils.logEventWithParams(TrackingEvents.purchasePaidItemSuccess,eventMap);
				}
				deductOfferCost(offerType, listing);
			} else {
				HashMap<String, String> eventMap = new HashMap<String, String>();
				eventMap.put(TrackingEvents.itemId, String.valueOf(offer.getOfferId()));
				UiUtils.logEventWithParams(TrackingEvents.purchasePaidItemFailure,eventMap);
			}
		}
	}

	/**
	 * Opens the error report screen with the detected package name and closes this screen.
	 */
	private void reportError(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
	}

	/**
	 * The price sent comes from the "changeGangName" offer, so that key must be in
	 * godfatherOffers. As in changeFriendCode, a missing or failed reply leaves offerResult as "",
	 * and only "success" renames the gang locally and charges through the type 9 branch.
	 */
	void changeGangName(String newGangName, int offerType) {
		String result = "";
		offerResult = "";
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("gangId", String.valueOf(GameState.player.getGangId()));
			data.put("newName", newGangName);
			data.put("respectPoints", String.valueOf(godfatherOffers.get("changeGangName").getPrice()));
			result = ServerApi.request("changeName.aspx", data);
		}catch (ServerException e) {}
			if (!result.equals("")) {
				try {
					offerResult = ResponseParser.parseGangName(result);
				} catch (ServerException e) {}
		}
			if (offerResult.equals("success")) {
				GameState.player.setGangName(newGangName);
				deductOfferCost(offerType, null);
		    }
	}

	/**
	 * Restarts from StartGame and closes both this screen and the dashboard. A null dashboard
	 * reference throws inside the try, which is ignored.
	 */
	private void restartGame() {
		startActivity(new Intent(this, StartGame.class));
		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Applies the shared fonts and the level bar drawable, then sizes the stat boxes.
	 */
	private void applyTypefaces() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelExperience)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelGodfather)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.labelGang)).setTypeface(Fonts.labelFont);
		((ProgressBar) findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtRewardPoints)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.lblRewardPoints)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtWeaponPoints)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.lblWeaponPoints)).setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtWeaponName)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtAttack)).setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtDefence)).setTypeface(Fonts.valueFont);
		// Energy, health and stamina each take a quarter of the width, and the gang box takes the
		// remainder so the four fill the row exactly. With a width of 1081, each quarter is 270
		// and the gang box is 1081 - 810 = 271. All four are 38 dip high.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth/4,UiUtils.dipToPx(38,this)));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth/4,UiUtils.dipToPx(38,this)));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth/4,UiUtils.dipToPx(38,this)));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(ScreenSize.screenWidth - ((ScreenSize.screenWidth/4) * 3),UiUtils.dipToPx(38,this)));
	}

	/**
	 * A null player means the game state is gone, so the game restarts instead. Any exception
	 * while filling the views shows the load failure message.
	 */
	private void refreshStats() {
		try {
			if (GameState.player == null){
				restartGame();
			} else {				
				String currentCash = GameUtils.formatCurrency(GameState.player.getCash());
				((TextView) findViewById(R.id.txtCash)).setText(currentCash);
				//level text
				((TextView) findViewById(R.id.txtLevel)).setText("0");
				((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(GameState.player.getEnergy()));
				((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + GameState.player.getMaxEnergy());
				((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(GameState.player.getHealth()));
				((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + GameState.player.getMaxHealth());
				((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(GameState.player.getStamina()));
				((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + GameState.player.getMaxStamina());
				((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(GameState.player.getGangSize()));
				((TextView) findViewById(R.id.txtLevel)).setText(String.valueOf(GameState.player.getLevel()));
				// The bar's maximum is the experience needed for the next level. With 40 of 100,
				// the bar is 40% full and the label reads "(40/100)".
				levelProgressBar = (ProgressBar) findViewById(R.id.levelProgress);
				levelProgressBar.setMax(GameState.player.getExpToNextLevel());
				levelProgressBar.setProgress(GameState.player.getExperience());
				//exp text
				((TextView) findViewById(R.id.txtExpPoints)).setText("("+GameState.player.getExperience()+"/"+GameState.player.getExpToNextLevel()+")");
			}
		} catch (Exception ex) {
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));
		}
	}
	
	/**
	 * Uses the timer array in the order cash, energy, health, stamina. Any exception, such as a
	 * shorter array, is swallowed and leaves the old text.
	 */
	final void updateTimeLabels() {
		try {
			String[] timers = GameUtils.getTimerLabels();
			cashTimeText.setText(timers[0]);
			energyTimeText.setText(timers[1]);
			healthTimeText.setText(timers[2]);
			staminaTimeText.setText(timers[3]);
		} catch (Exception e) {}
	}

	/**
	 * Uses the stat array in the order energy, health, stamina. These are current values only; the
	 * maximum labels are not touched here.
	 */
	final void updateStatTexts() {
		try {
				int[] levels = GameUtils.getStatValues();
				((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(levels[0]));
				((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(levels[1]));
				((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(levels[2]));
		} catch (Exception e) {}
	}

	/**
	 * A blocking request, and it requires a non-null player. The map is reset to empty before
	 * parsing, so a network or parse failure leaves it empty. populateOffers reports that as a
	 * load failure, and onClick then ignores every click.
	 */
	final void loadOffers() {
		String result = "";
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("gangId", String.valueOf(GameState.player.getGangId()));
			result = ServerApi.request("godfatherPage.aspx", data);
		}catch (ServerException e) {}
		godfatherOffers = new HashMap<String, GodfatherOffer>();
		if (!result.equals("")){
			try {
				godfatherOffers = ResponseParser.parseGodfatherPage(result);
			} catch (ServerException e) {}
		}
	}

	/**
	 * Fills the screen after the initial load. It dismisses the progress dialog, shows the
	 * one-time toast, and refreshes the top bar. An empty offer map shows an error alert instead
	 * of building anything. Otherwise it fills in the weapon offer and adds one list view per
	 * non-null GameState list. onCreate nulled these lists, so only lists loaded since then
	 * appear.
	 */
	final void populateOffers() {
		try{
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}catch (Exception ex) {}
		
		if (pendingRespectToast) {
			Toast.makeText(this, getString(R.string.msg_purchase_respect_points), Toast.LENGTH_LONG).show();
			pendingRespectToast = false;
		}
		refreshTopBar();
		if (godfatherOffers == null || godfatherOffers.size() == 0) { 
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).
			setMessage(getString(R.string.msg_load_godfather_offers_failed)).setPositiveButton(getString(R.string.txt_ok), new ErrorDismissListener(this)).show();
		} else { 
			((TextView) findViewById(R.id.txtRewardPoints)).setText(String.valueOf(GameState.player.getRewardPoints()));
			// A non-empty map must contain "weapon", because its price, name and stats are read
			// without a null check.
			GodfatherOffer offer = godfatherOffers.get("weapon");
			((TextView) findViewById(R.id.txtWeaponPoints)).setText(String.valueOf(offer.getPrice()));
			((TextView) findViewById(R.id.txtWeaponName)).setText(offer.getWeapon().getName());  
			((TextView) findViewById(R.id.txtAttack)).setText(String.valueOf(offer.getWeapon().getAttack()));  
			((TextView) findViewById(R.id.txtDefence)).setText(String.valueOf(offer.getWeapon().getDefence()));  
			String imageName = offer.getWeapon().getImageName();
			((ImageView) findViewById(R.id.imgWeapon)).setBackgroundResource(R.drawable.questions_mark_box);
			findViewById(R.id.WeaponStats).setVisibility(View.VISIBLE);
			// Tagging the weapon panel with its offer lets onClick's default case route a tap on
			// it through availOffer.
			findViewById(R.id.WeaponStats).setTag(offer);
			if (GameState.godfatherOfferList != null){
				try { 
					GodfatherOfferList v = new GodfatherOfferList(this, GameState.godfatherOfferList);
					LinearLayout l = (LinearLayout) findViewById(R.id.Godfather_List);
					l.addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				} catch (ClassNotFoundException e) {
					restartGame();
					return;
				} catch (Resources.NotFoundException e) {
					restartGame();
					return;
				}
			}
			if (GameState.promotionList != null){
				try {
					PromoListView v = new PromoListView(this, GameState.promotionList, "Promotions");
					LinearLayout l = (LinearLayout) findViewById(R.id.Promotions_List);
					l.addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				} catch (ClassNotFoundException e) {
					restartGame();
					return;
				} catch (Resources.NotFoundException e) {
					restartGame();
					return;
				}
			}
			if (GameState.consumableWeaponList != null){
				try {
					PromoListView v = new PromoListView(this, GameUtils.removeDuplicateListings(GameState.consumableWeaponList), getString(R.string.heading_attacker_power_ups));
					LinearLayout l = (LinearLayout) findViewById(R.id.ConsumableWeapons_List);
					l.addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				} catch (ClassNotFoundException e) {
					restartGame();
					return;
				} catch (Resources.NotFoundException e) {
					restartGame();
					return;
				}
			}
			if (GameState.blackMarketList != null){
				try {
					PromoListView v = new PromoListView(this, GameState.blackMarketList, getString(R.string.heading_black_market));
					LinearLayout l = (LinearLayout) findViewById(R.id.BlackMarketWeapons_List);
					l.addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				} catch (ClassNotFoundException e) {
					restartGame();
					return;
				} catch (Resources.NotFoundException e) {
					restartGame();
					return;
				} catch (Exception ex) {
					Log.e("PromotionsView", "CONSUMABLE_WEAPONS_GODFATHER");
					return;
				}
			}
			//Scroll to the attacker power ups list when opened from the power up feature
			Bundle extras = getIntent().getExtras(); 
			if (extras != null && extras.containsKey("isFromPowerUpFeature")) {
				fromPowerUpFeature = extras.getBoolean("isFromPowerUpFeature");
			}
			if (fromPowerUpFeature) {
				// The list's top offset is read now, and the scroll is posted to the ScrollView's
				// queue, so it runs after the views just added.
				int headerPosition = ((LinearLayout)findViewById(R.id.ConsumableWeapons_List)).getTop();
				Runnable positionListToHeader = new ScrollToTopRunnable(this,headerPosition);
				((ScrollView)findViewById(R.id.MainScroll)).post(positionListToHeader);
			}
			new GodfatherImageThread(this, imageName).start();
		}
	}
	
	private void refreshTopBar(){
		String currentCash = GameUtils.formatCurrency(GameState.player.getCash());
		((TextView) findViewById(R.id.txtCash)).setText(currentCash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(GameState.player.getEnergy()));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(GameState.player.getHealth()));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(GameState.player.getStamina()));
	}

	@Override
	public void onClick(View offerView) {
		// In tutorial mode the guide arrow is looked up inside the clicked view and hidden.
		if (Globals.tutorialMode && Globals.showGuideArrow) {
			offerView.findViewById(R.id.ArrowGF).clearAnimation();
			offerView.findViewById(R.id.ArrowGF).setVisibility(View.GONE);
		}
		// Clicks do nothing until offers have loaded, and nothing after a failed load.
		if (godfatherOffers == null || godfatherOffers.size() == 0){
			return;
		}
		Intent intent = null;
		switch (offerView.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.txtCash:
			startActivity(new Intent(this, Bank.class));
			finish();
			break;
		case R.id.AvailableRPs:
			intent = new Intent(this, InAppProducts.class);
			intent.putExtra("inAppFrom", "Godfather");
			startActivity(intent);
			break;
		case R.id.GangBox:
			startActivity(new Intent(this, Recruit.class));
			finish();
			break;
		case R.id.ExperienceBox:
			intent = new Intent(this, GangInfoDialog.class);
			intent.putExtra("gang", GameState.player);
			startActivityForResult(intent, 1901);
			finish();
			break;
		case R.id.HealthBox:
			startActivity(new Intent(this, Doctor.class));
			finish();
			break;
		// Any view without a matching case is treated as an offer and resolved from its tag by
		// availOffer.
		default:
			try {
				availOffer(offerView);
			} catch (Exception ex) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).
				setMessage("Could not avail the offer").setPositiveButton(getString(R.string.txt_ok), null).show();
			}
			break;
		}
	}

	/**
	 * Runs in order: layout, screen sizing (its failure finishes the activity), fonts and cached
	 * labels. It then clears the cached lists so populateOffers shows only fresh data, and
	 * restarts the game if there is no player. Otherwise it starts the loader and
	 * InitialLoadThread behind a progress dialog. Unlike the purchase dialog, this one is not made
	 * non-cancelable.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutFactory.getInstance().getGodfatherLayout());
			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_Godfather)).setLayoutParams(UiUtils.getScreenLayoutParams(this));
			}catch (Exception e) {
				this.finish();
			}
			applyTypefaces();
			
			//setup the UI elements
			cashTimeText = (TextView) findViewById(R.id.txtCashTime);
			energyTimeText = (TextView) findViewById(R.id.txtEnergyTime);
			healthTimeText = (TextView) findViewById(R.id.txtHealthTime);
			staminaTimeText = (TextView) findViewById(R.id.txtStaminaTime);
			
			// Clearing these lists means that only lists filled after this point get a view in
			// populateOffers.
			GameState.promotionList = null;
			GameState.consumableWeaponList = null;
			GameState.blackMarketList = null;
			GameState.godfatherOfferList = null;
			
			if (GameState.player == null) {
				restartGame();
				return;
			}
			startLoader();
			refreshStats();
			setClickListeners(Globals.tutorialMode ? false : true);
			progressDialog = new ProgressDialog(this);
	    	progressDialog.setMessage(getString(R.string.msg_load_godfather_offers) + "...");
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.show();
	    	new InitialLoadThread(this).start();
	    	// Registers this screen globally; onDestroy clears the reference.
	    	Globals.godfatherScreen = this;
			pendingRespectToast = true;
			// The respect-point purchase button is hidden whenever purchases are disabled.
			if (Globals.purchaseState == Globals.purchaseDisabledState){
				findViewById(R.id.BuyRespectPoints).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Godfather: " + e.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_godfather_offers_failed));
		}
	}

	/**
	 * Clears the global reference before recycling the view tree, so no stale screen stays
	 * registered after destruction.
	 */
	@Override
	public void onDestroy() { 
		Globals.godfatherScreen = null;
		UiUtils.recycleViewTree(findViewById(R.id.Root_Godfather));
		System.gc();
		super.onDestroy();
	}

	/**
	 * In tutorial mode, Back opens the exit dialog and consumes the key. Otherwise it cancels the
	 * timer, marks the screen for reload and as exiting, finishes, and still passes the key to
	 * super. Other keys go straight to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (Globals.tutorialMode) {
					new ExitDialog(this, 10).show();
					return handled;
				}
				countdownTimer.cancel();
			} catch (Exception ex) {
			}
			try {
				countdownTimer.cancel();
			} catch (Exception ex) {
			}
			countdownTimer = null;
			needsReload = true;
			exiting = true;
			finish();
		}
		handled = super.onKeyDown(keyCode, e);
		return handled;
	}

	/**
	 * The loader is stopped whenever the screen leaves the foreground; onResume restarts it after
	 * a pause.
	 */
	@Override
	public void onPause() {
		stopLoader();
		wasPaused = true;
		super.onPause();
	}
	
	@Override
	public void onRestart() {
		if (needsReload) {
			refreshStats();
			needsReload = false;
		}
		super.onRestart();
	}
	
	/**
	 * Runs only after a pause. A non-empty result from UiUtils.findLauncherPackage sends it to the
	 * error screen, which finishes this one. Otherwise the loader restarts and the stats refresh.
	 */
	@Override
	public void onResume(){
		if (wasPaused){
			String possibleLauncher = UiUtils.findLauncherPackage(this);
			if (possibleLauncher != null && !possibleLauncher.equals("")) {
				reportError(possibleLauncher);
				needsReload = false;
			} else {
				startLoader();
				refreshStats();
			}
			wasPaused = false;
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Marks the screen so the next onRestart refreshes the stats.
	 */
	@Override
	public void onStop() {
		needsReload = true;
		super.onStop();
	}
	
	/**
	 * The null check prevents a second loader; call stopLoader first to get a fresh one.
	 */
	public void startLoader() {
		if (loaderThread == null) {
			loaderThread = new Thread(new LoaderTask(this));
			loaderThread.start();
		}
	}
	
	public void stopLoader() {
		if (loaderThread != null) {
			// interrupt only signals the thread: it stops only if LoaderTask reacts to the
			// interrupt. Clearing the field lets startLoader create a new thread.
			loaderThread.interrupt();
			loaderThread = null;
		}
	}

    /**
     * Request codes: 1234 and 1235 chain registration in tutorial mode. 1701 and 1702 return a new
     * gang name or friend code, which a worker thread submits behind a progress dialog. 1801
     * returns an offer id chosen in ItemDialog. For 1701 and 1702, an action of 2 returns without
     * doing anything.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    {   
    	if (requestCode == 1234 && Globals.tutorialMode) {
    		startActivityForResult(new Intent(this, Registration.class),1235);
    	}
    	if (requestCode == 1235){
    		finish();
    	}
    	
    	if (requestCode == 1701) {
    		if (resultCode == Activity.RESULT_OK) {
    			Bundle b = data.getExtras();
    			int action = b.getInt("action");
    			if (action == 2){
    				return;
    			}
    			String newGangName = b.getString("newName");
    			progressDialog = new ProgressDialog(this);
    			progressDialog.setMessage(getString(R.string.msg_availing_godfather_offers) + "...");
    			progressDialog.setIndeterminate(true);
    			progressDialog.show();
    			GodfatherFetchThread thread = new GodfatherFetchThread(this, newGangName);
    			thread.start();
    		} 
    	} else if (requestCode == 1702) {
    		if (resultCode == Activity.RESULT_OK) {
    			Bundle b = data.getExtras();
    			int action = b.getInt("action");
    			if (action == 2){
    				return;
    			}
    			String newFriendCode = b.getString("newFCode");
    			progressDialog = new ProgressDialog(this);
    			progressDialog.setMessage(getString(R.string.msg_availing_godfather_offers) + "...");
    			progressDialog.setIndeterminate(true);
    			progressDialog.show();
    			GodfatherSyncThread thread = new GodfatherSyncThread(this, newFriendCode);
    			thread.start();
    		} 
    	} else if(requestCode == 1801) {
    		// The ItemDialog flag is cleared for every result, including a cancellation.
    		ItemDialog.dialogOpen = false;
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras();
				int offerType = b.getInt("offerId");
				Listing selectedOffer = null;
				// This looks the listing up by offer id, not item id, and expects
				// GameState.consumableWeaponList to be set. If no listing matches, nothing
				// happens.
				for (int i=0, size = GameState.consumableWeaponList.size();i < size;i ++) {
					if (GameState.consumableWeaponList.get(i).getOfferId() == offerType) {
						selectedOffer = GameState.consumableWeaponList.get(i);
						break;
					}
				}
				if (selectedOffer != null) {
					// The offer id becomes the offer type. In deductOfferCost a listing takes the
					// final branch unless that id matches one of the fixed offer types.
					tryAvailOffer(offerType, null, selectedOffer);
				}
			}
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Request code 1702 ties the result to the friend-code branch of onActivityResult.
     */
    private void openFriendCodeDialog() {
		Intent intent = new Intent(this, GangFriendCodeDialog.class);
		intent.putExtra("oldFriendCode", GameState.player.getFriendCode());
		startActivityForResult(intent, 1702);
    }
    
    /**
     * Request code 1701 ties the result to the gang-name branch of onActivityResult.
     */
    private void openGangNameDialog() {
		Intent intent = new Intent(this, GangNameDialog.class);
		intent.putExtra("oldName", GameState.player.getGangName());
		startActivityForResult(intent, 1701);
    }
    
    /**
     * Changes a view, so it must run on the UI thread.
     */
    final void setWeaponImage() {
		((ImageView) findViewById(R.id.imgWeapon)).setBackgroundDrawable(weaponDrawable);
    }
    
    /**
     * Runs after a transaction. It dismisses the dialog, then on "success" refreshes the affected
     * labels, resets the matching countdown and offer-active flag, and shows a success message for
     * lastOfferType. Types with no message of their own, such as 8 and 10 or a listing, get the
     * promotional message. On failure it shows offerResult, or the localized failure text when
     * that is "".
     */
    final void showAvailResult() {
    	try{
    		if(progressDialog != null){
    			progressDialog.dismiss();
    		} 
    	}catch(Exception ex){}
		if (offerResult.equals("success")) {
			String offerMsg = "";
			if (lastOfferType == 1) {
				offerMsg = getString(R.string.msg_avail_gf_offer_weapon_success);
			} else if (lastOfferType == 2) {
				String currentCash = GameUtils.formatCurrency(GameState.player.getCash());
				((TextView) findViewById(R.id.txtCash)).setText(currentCash);
				// A cash purchase resets the cash countdown to zero along with refreshing the cash
				// label.
				GameEvents.cashCountdown.setRemaining(0);
				GameEvents.cashCountdown.setRemaining(0);
				offerMsg = getString(R.string.msg_avail_gf_offer_cash_success);
			} else if (lastOfferType == 3) {
				((TextView) findViewById(R.id.txtGangSize)).setText(String.valueOf(GameState.player.getGangSize()));
				offerMsg = getString(R.string.msg_avail_gf_offer_newgangsters_success);
			} else if (lastOfferType == 4) {
				((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(GameState.player.getEnergy()));
				GameEvents.energyCountdown.setRemaining(0);
				// Clears the flag deductOfferCost set while the energy refill was being applied.
				GameState.energyOfferActive = false;
				offerMsg = getString(R.string.msg_avail_gf_offer_energy_success);
			} else if (lastOfferType == 5) {
				((TextView) findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(GameState.player.getHealth()));
				GameEvents.healthCountdown.setRemaining(0);
				GameState.healthOfferActive = false;
				offerMsg = getString(R.string.msg_avail_gf_offer_health_success);
			} else if (lastOfferType == 6) {
				((TextView) findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(GameState.player.getStamina()));
				GameEvents.staminaCountdown.setRemaining(0);
				GameState.staminaOfferActive = false;
				offerMsg = getString(R.string.msg_avail_gf_offer_stamina_success);
			} else if (lastOfferType == 7) {
				offerMsg = getString(R.string.msg_avail_gf_offer_camouflage_success);
			}
			 else if (lastOfferType == 9) {
				 offerMsg = getString(R.string.msg_avail_gf_offer_changegangname_success);
			 }
			 else if (lastOfferType == 173) {
				 offerMsg = getString(R.string.msg_avail_gf_offer_changefriendcode_success);
			 }
			 else if (lastOfferType == 174) {
				 offerMsg = getString(R.string.msg_avail_gf_offer_powerboostattcktwo_success);
			 }
			 else if (lastOfferType == 175) {
				 offerMsg = getString(R.string.msg_avail_gf_offer_powerboostattackfour_success);
			 }
			 else if (lastOfferType == 176) {
				 offerMsg = getString(R.string.msg_avail_gf_offer_powerboostdefencetwo_success);
			 }
			 else if (lastOfferType == 177) {
				 offerMsg = getString(R.string.msg_avail_gf_offer_powerboostdefencefour_success);
			 }
			else {
				offerMsg = getString(R.string.msg_avail_gf_promotionalItem_success);
			}
			((TextView) findViewById(R.id.txtRewardPoints)).setText(String.valueOf(GameState.player.getRewardPoints()));
			AlertDialog.Builder avail = new AlertDialog.Builder(this);
			avail.setTitle(getString(R.string.dialog_title));
			// The success alert cannot be dismissed without pressing OK, so
			// GodfatherConfirmListener always runs.
			avail.setMessage(offerMsg).setPositiveButton(getString(R.string.txt_ok), new GodfatherConfirmListener(this));
			avail.setCancelable(false);
			avail.show();
		} else {
			if (offerResult.equals("")) {
				// offerResult is overwritten with the display text. The next request resets it to
				// "" before calling the server.
				offerResult = getString(R.string.msg_avail_gf_offer_fail);
			}
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).
			setMessage(offerResult).setPositiveButton(getString(R.string.txt_ok), null).show();
		}
	}
}
