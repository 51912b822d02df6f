/*
 * Applies a purchased Stage, or each item of a bundle, to local game state. applyPurchase stores
 * the count and clears Globals.currentId. For each Stage it then runs applyEffect, clamps stats,
 * updates the item count and, for energy, stamina and health packs, writes a success message to
 * Globals.currentId. applyEffect, grantItemCount and showPackFeedback each catch their own
 * exceptions, so a failure inside one of them does not skip the later steps for that Stage.
 */
package com.zenlenix.soccer.lite;

import android.content.Context;

import com.geniteam.roleplayinggame.model.Item2;
import com.geniteam.roleplayinggame.model.ItemCount;
import com.geniteam.roleplayinggame.model.Property;
import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.network.ApiClient;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.Globals;

import java.util.List;

public class PurchaseApplier {

	/**
	 * Set by applyPurchase before any effect runs; grantPurchase reads it as the quantity to add.
	 */
	int count;
	Context context;

	/**
	 * With no context, setPackMessage still adds the stock, but its string lookup throws and is
	 * caught, so no pack message is written.
	 */
	public PurchaseApplier() {

	}

	public PurchaseApplier(Context ctx) {
		context = ctx;
	}

	/**
	 * result is the Stage id. 1 grants the item, the listed ids change nothing locally, and 4, 5
	 * and 6 touch energy, health and stamina. Any other id merges a property when the reward type
	 * is 2 and a property exists, and otherwise grants the item. For example, id 42 with reward
	 * type 2 and a property goes to mergeItem.
	 */
	private void applyEffect(int result, Stage item) {
		try {
			if (result == 1) {
				grantPurchase(item);
			} else if (result == 2 || result == 3 || result == 7 || result == 8 || result == 9 || result == 10 || result == 173 || result == 174 || result == 175 || result == 176 || result == 177) {
				// nothing to apply locally for these results
			} else if (result == 4) {
				// Energy is written back and copied into inventory limit one; limit two is zeroed
				// and the inventory is marked updated.
				GameState.player.setEnergy(GameState.player.getEnergy());
				GameState.inventory.setLimitOne(GameState.player.getEnergy());
				GameState.inventory.setLimitTwo(0);
				GameState.inventory.setUpdated(true);
				try {
					// A pending reward, where -1 means none, replaces energy once and is then
					// reset so it cannot apply twice.
					if (GameState.pendingReward != -1) {
						GameState.player.setEnergy(GameState.pendingReward);
						GameState.pendingReward = -1;
					}
				} catch (Exception ex) {

				}
			} else if (result == 5) {
				GameState.player.setHealth(GameState.player.getHealth());
				GameState.inventory.setLimitThree(0);

			} else if (result == 6) {
				GameState.player.setStamina(GameState.player.getStamina());
			} else {
				try {
					if (item.getRewardType() == 2 && item.getProperty() != null) {
						mergeItem(item);
					} else {
						grantPurchase(item);
					}
				} catch (Exception ex) {

				}
			}
		} catch (Exception e) {

		}
	}

	private void setPackMessage(Item2 currentItem) {

		try {
			// addToStock runs first. Only a non-null result leads to a message, built from the
			// pack quantity and the new stock count.
			ItemCount applied = GameUtils.addToStock(currentItem);

			if (applied != null) {
				if (currentItem != null) {
					if (currentItem.getType() == 15) // energy pack
					{
						Globals.currentId = (context.getString(R.string.msg_avail_energy_pack_success, currentItem.getQuantity(), applied.getCount()));
					} else if (currentItem.getType() == 13) // Stamina pack
					{
						Globals.currentId = (context.getString(R.string.msg_avail_stamina_pack_success, currentItem.getQuantity(), applied.getCount()));
					} else if (currentItem.getType() == 14) // health pack
					{
						Globals.currentId = (context.getString(R.string.msg_avail_health_pack_success, currentItem.getQuantity(), applied.getCount()));
					} else {
						Globals.currentId = (context.getString(R.string.msg_avail_gf_promotionalItem_success));
					}
				}
			}
		} catch (Exception ey) {
		}
	}

	private void grantPurchase(Stage item) {
		// Uses the count stored by applyPurchase rather than the Stage's own quantity.
		GameUtils.addItemToInventory(item.getItem(), count);
	}

	/**
	 * Replaces, rather than adds to, the count of the first player property with the same id. It
	 * then sends "id:count" in the background; for example, property 7 with count 3 sends "7:3".
	 * The send happens even when the local list is empty.
	 */
	private void mergeItem(Stage stage) {
		try {
			Property p = stage.getProperty();
			List<Property> props = GameState.player.getProperties();
			if (props != null && props.size() != 0) {
				for (int i = 0; i < props.size(); i++) {
					if (props.get(i).getId() == p.getId()) {

						props.get(i).setCount(p.getCount());
						break;
					}
				}
			}
			// the server sets the count too (a list not loaded yet comes from it)
			ApiClient.sendInBackground("properties", p.getId() + ":" + p.getCount(), Globals.appName);
		} catch (Exception e) {

		}
	}

	private void grantItemCount(Stage item) {
		try {
			// A quantity of 0 is sent as 1, so an item with no quantity still counts once;
			// quantity 5 is sent as 5.
			if (item.getItem().getQuantity() == 0) {
				GameUtils.updateItemCount(item.getItem().getId(), (1));
			} else {
				GameUtils.updateItemCount(item.getItem().getId(), item.getItem().getQuantity());
			}

		} catch (Exception e) {

		}
	}

	private void showPackFeedback(Stage currentPurchase) {

		try {
			Item2 currentItem = currentPurchase.getItem();

			// Only types 13, 14 and 15 get a message; any other type leaves Globals.currentId
			// unchanged.
			if (currentItem.getType() == 13 || currentItem.getType() == 14 || currentItem.getType() == 15) {
				setPackMessage(currentItem);
			}
		} catch (Exception e) {

		}
	}

	public void applyPurchase(Stage product, boolean isBundle, int count) {
		this.count = count;
		// Cleared first so that a message from an earlier purchase is not shown for this one.
		Globals.currentId = "";
		try {
			if (isBundle) {
				for (int i = 0; i < product.getBundleItems().size(); i++) {
					// Each bundle item uses its own id to select its effect and goes through the
					// same four steps, in the same order as a single product.
					applyEffect((int) product.getBundleItems().get(i).getId(), product.getBundleItems().get(i));
					GameUtils.clampStatsNonNegative();
					grantItemCount(product.getBundleItems().get(i));
					showPackFeedback(product.getBundleItems().get(i));
				}
			} else {
				applyEffect((int) product.getId(), product);
				GameUtils.clampStatsNonNegative();
				grantItemCount(product);
				showPackFeedback(product);
			}
		} catch (Exception e) {

		}
	}
}
