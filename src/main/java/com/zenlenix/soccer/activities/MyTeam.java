/*
 * Shows the gang's soccer lineup and lets the player swap players before sending the changes to
 * the server. onCreate starts a background thread that loads the squad into positionSquads (lists
 * keyed "goalKeepers", "defenders", "midfielders" and "forwards"). onSquadLoaded then draws it
 * with TeamLineupView. Tapping a slot sets selectedSlotLayout and selectedPlayer, which stay in
 * place while the Players picker runs and are read again in onActivityResult. applyPlayerSwap
 * records each swap in buyList and sellList, adjusts the local budget and edits the squad lists in
 * place. validateAndSubmit checks these and posts an XML packet on a worker thread. A one-second
 * Timer posts timer-label and vitals refreshes through a Handler, and the lifecycle callbacks
 * cancel and restart it.
 */
package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Player;
import com.geniteam.roleplayinggame.model.PlayerPosition;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameTextStyles;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.ButtonStyler;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.TeamLineupView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks after the parent activity's handling, and keeps all pending edits in
 * memory until a successful update clears them.
 */
public class MyTeam extends RPGParentActivity implements View.OnClickListener {

	/**
	 * Working copy of the gang's cash, adjusted locally as players are swapped and re-read from
	 * the gang only after a successful update. The field initializer reads GameState.player,
	 * when present, as the activity object is constructed, before onCreate checks it for null.
	 */
	private double budget = GameState.player != null ? GameState.player.getCash() : 0;
	/**
	 * Filled in onCreate and rewritten every tick by updateTimeTexts from entries 0 to 3 of the
	 * timer label array.
	 */
	private TextView cashTimeView;
	private TextView energyTimeView;
	private TextView healthTimeView;
	private TextView staminaTimeView;
	/**
	 * Null whenever no timer runs: onPause, onStop and the back key cancel and null it, and
	 * onRestart and onResume only start a new one when it is null.
	 */
	private Timer updateTimer;
	private ProgressBar levelProgressBar;
	/**
	 * Null until loadGangTeam parses a response. applyPlayerSwap mutates the lists in place, and
	 * the map is handed to the picker.
	 */
	private HashMap<String, List<Player>> positionSquads;
	/**
	 * The slot view last tapped, with an id from 1001 to 1011. Child 0 is the shirt ImageView and
	 * child 1 is the name TextView, as applyPlayerSwap reads them.
	 */
	private LinearLayout selectedSlotLayout;
	/**
	 * Null until onSquadLoaded succeeds and reset to empty after a successful update. Its size,
	 * with sellList's, decides whether leaving asks to discard changes.
	 */
	private List<Player> buyList;
	private List<Player> sellList;
	/**
	 * Written on the update thread by sendTeamUpdate and read on the UI thread by showUpdateResult
	 * after the handler post.
	 */
	private String updateResult;
	/**
	 * The tag of the tapped slot. It is null for an empty slot, which sends the tap straight to
	 * the picker.
	 */
	private Player selectedPlayer;
	/**
	 * Recomputed by updateSquadTotals. It feeds the salary check in validateAndSubmit and the
	 * availableIncome passed to the picker.
	 */
	private double totalSalaries = 0;
	/**
	 * Cached lists returned by the picker in its result extras and passed back on the next launch.
	 * They are kept only from the first non-null copy.
	 */
	private HashMap<String, List<Player>> allPlayers = null;
	private HashMap<String, List<Player>> mvpPlayers = null;
	private android.app.ProgressDialog progressDialog;
	/**
	 * Maps a shirt image key to the slot ImageView waiting for that drawable. applyNextImage
	 * removes the entry when it applies the image.
	 */
	private HashMap<String, ImageView> slotImageViews;
	/**
	 * A queue of keys whose drawables sit in pendingDrawables. applyNextImage takes from both
	 * while holding the lock on this list.
	 */
	List<String> pendingImageKeys;
	HashMap<String, Drawable> pendingDrawables;
	/**
	 * Created with the activity on the main thread, so runnables posted to either handler run on
	 * the UI thread where views may be touched.
	 */
	final Handler handler = new Handler();
	final Handler timerHandler = new Handler();
	/**
	 * Each runnable only forwards to one activity method, so background threads and the timer can
	 * post UI work by reference.
	 */
	final Runnable timeTextsTask = new MyTeamTimeTextsRunnable(this);
	final Runnable vitalsTask = new MyTeamVitalsRunnable(this);
	final Runnable imageUpdateTask = new MyTeamUpdateRunnable(this);
	final Runnable updateResultTask = new MyTeamUpdateResultRunnable(this);

	@Override
	public void onClick(View v) {
		// The parent activity sees every click first, including slot clicks.
		super.onClick(v);

		try {
			if (v.getId() == R.id.btnBack)
				navigateTo(DestinationCodes.ROOT);
			else if (v.getId() == R.id.PlayerDetailsView)
				return;
			else if (v.getId() == R.id.btnClose)
				showPlayerDetails(false);
			else if (v.getId() == R.id.btnReplace)
				openPlayerPicker();
			else if (v.getId() == R.id.btnUpdateTeam)
				validateAndSubmit();
			else if (v.getId() >= 1001 && v.getId() <= 1011) {
				selectedSlotLayout = (LinearLayout) v;

				try {
					// Copies the slot's shirt drawable into a shared global so the details panel
					// can show the same shirt. It fails silently when the slot has no drawable.
					Globals.panelDrawable = ((ImageView) selectedSlotLayout
							.getChildAt(0)).getDrawable().getConstantState()
							.newDrawable();
				} catch (Exception ee) {
				}

				// An empty slot has a null tag, so it opens the picker. An occupied slot shows the
				// player's details first.
				selectedPlayer = ((Player) v.getTag());
				if (this.selectedPlayer == null)
					openPlayerPicker();
				else
					showPlayerDetails(true);
			} else if (v.getId() == R.id.txtCash)
				navigateTo(DestinationCodes.BANK);
			else if (v.getId() == R.id.EnergyBox)
				navigateTo(DestinationCodes.GODFATHER);
			else if (v.getId() == R.id.StaminaBox)
				navigateTo(DestinationCodes.GODFATHER);
			else if (v.getId() == R.id.HealthBox)
				navigateTo(DestinationCodes.DOCTOR);
			else if (v.getId() == R.id.GangBox)
				navigateTo(DestinationCodes.RECRUIT);
			else if (v.getId() == R.id.ExperienceBox)
				navigateTo(DestinationCodes.GANG);
		} catch (Exception ee) {
		}
	}

	/**
	 * Copies the picker's cached player maps from the extras into the fields, but only while each
	 * field is still null. A failed cast is ignored.
	 */
	private void restoreSavedPlayers(Bundle b) {

		if (b != null) {
			try {
				HashMap<String, List<Player>> perPlayers = (HashMap<String, List<Player>>) b
						.get("allPlayers");

				if (allPlayers == null && perPlayers != null)
					allPlayers = perPlayers;

				perPlayers = (HashMap<String, List<Player>>) b.get("mvps_players");

				if (mvpPlayers == null && perPlayers != null)
					mvpPlayers = perPlayers;

			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && requestCode == 5001) {

			// Turns the update button green to signal that there is now something to submit.
			Button b = (Button) findViewById(R.id.btnUpdateTeam);
			b.setBackgroundResource(R.drawable.green_button_up);

			// On RESULT_OK the picker is expected to return extras holding the chosen "newPlayer".
			Bundle extras = data.getExtras();
			Player newPlayer = (Player) extras.getSerializable("newPlayer");
			// The caches are restored before the swap, so they survive even if the swap is
			// rejected.
			restoreSavedPlayers(extras);

			applyPlayerSwap(newPlayer);
		}

		else if (resultCode == Activity.RESULT_CANCELED && requestCode == 5001) {
			try {
				// A cancelled result may carry no data. The catch covers a null intent.
				restoreSavedPlayers(data.getExtras());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Validates the chosen player against the slot being edited. On success it queues the
	 * transfer, updates the squad list, the slot view and the totals, and moves the budget by the
	 * transfer costs.
	 */
	private void applyPlayerSwap(Player newPlayer) {

		String errorMessage = "";

		if (selectedPlayer != null) {
			// A replacement must play the same position and must not be the same player.
			if (selectedPlayer.getPosition() != newPlayer.getPosition())
				errorMessage = getString(R.string.msg_transfer_err_position,
						this.selectedPlayer.getName());
			else if (selectedPlayer.getId() == newPlayer.getId())
				errorMessage = getString(R.string.msg_transfer_err_self);
		}

		// Checked last, so the "already in squad" message wins over the two above. For example,
		// choosing a forward already in the squad for a defender slot shows the squad message.
		if (isPlayerInSquad(newPlayer.getId(), newPlayer.getPosition()))
			errorMessage = getString(R.string.msg_transfer_err_insquad);

		if (!errorMessage.equals("")) {
			new AlertDialog.Builder(MyTeam.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(errorMessage)
					.setPositiveButton(getString(R.string.txt_ok), null).show();
			return;
		}

		// A sell is only queued together with a buy, so sellList never grows larger than buyList.
		if (selectedPlayer != null)
			sellList.add(selectedPlayer);

		buyList.add(newPlayer);

		// A replacement keeps the old slot number. For an empty slot it is the view id minus 1000,
		// so slot view 1007 gives slot 7.
		if (selectedPlayer != null)
			newPlayer.setSlot(selectedPlayer.getSlot());
		else
			newPlayer.setSlot((selectedSlotLayout.getId() - 1000));

		// Maps the position to its key in positionSquads. Any other position leaves the list null.
		List<Player> position;
		switch (newPlayer.getPosition()) {
		case FORWARD:
			position = positionSquads.get("forwards");
			break;

		case MID_FIELDER:
			position = positionSquads.get("midfielders");
			break;

		case DEFENDER:
			position = positionSquads.get("defenders");
			break;

		case GOAL_KEEPER:
			position = positionSquads.get("goalKeepers");
			break;

		default:
			position = null;
			break;
		}

		// The old player is removed before the new one is added, so a replacement keeps the list
		// size unchanged.
		if (selectedPlayer != null)
			position.remove(selectedPlayer);

		position.add(newPlayer);

		try {	
			// The tag is updated so the next tap on this slot sees the new player.
			selectedSlotLayout.setTag(newPlayer);
			TextView c = ((TextView) selectedSlotLayout.getChildAt(1));
			c.setText(newPlayer.getName());
			
			if (selectedPlayer == null)
				c.setBackgroundResource(R.drawable.player_name_bg);
			
			// The shirt is reloaded only for an empty slot or a change of club. The view is stored
			// under the image key so the loaded drawable can find it.
			if (selectedPlayer == null
					|| !selectedPlayer.getClubName().equals(newPlayer.getClubName())) {
				((ImageView) selectedSlotLayout.getChildAt(0))
						.setBackgroundResource(R.drawable.player_shirt);
				String key = newPlayer.getShirtImageKey();
				slotImageViews.put(key,
						(ImageView) selectedSlotLayout.getChildAt(0));
				new MyTeamDrawableLoader(MyTeam.this, key).start();
			}

		} catch (Exception ee) {
		}

		updateSquadTotals();

		// The old player's transfer cost is refunded before the new cost is charged. With a budget
		// of 1000, an old cost of 300 and a new cost of 500, the budget becomes 800.
		if (selectedPlayer != null)
			budget = budget + selectedPlayer.getTransferCost();

		budget = budget - newPlayer.getTransferCost();
		String availableBudget = GameUtils.formatCurrency(budget);
		TextView txtAvailableBudget = ((TextView) findViewById(R.id.txtAvailableBudget));
		// Every money label in this screen turns "$" into "$ " after formatting.
		txtAvailableBudget.setText(availableBudget.replace("$", "$ "));
	}

	private class MyTeamTimeTextsRunnable implements Runnable {

		MyTeamTimeTextsRunnable(MyTeam activity) {
			this.activity = activity;
		}

		private MyTeam activity;

		public void run() {
			activity.updateTimeTexts();
		}
	}

	private class MyTeamUpdateResultRunnable implements Runnable {

		MyTeamUpdateResultRunnable(MyTeam activity) {
			this.activity = activity;
		}

		private MyTeam activity;

		public void run() {
			activity.showUpdateResult();
		}
	}

	private class MyTeamUpdateRunnable implements Runnable {

		MyTeamUpdateRunnable(MyTeam activity) {
			this.activity = activity;
		}

		private MyTeam activity;

		public void run() {
			this.activity.applyNextImage();
		}
	}

	private class MyTeamVitalsRunnable implements Runnable {

		MyTeamVitalsRunnable(MyTeam activity) {
			this.activity = activity;
		}

		private MyTeam activity;

		public void run() {
			activity.updateVitals();
		}
	}

	/**
	 * Scheduled by startUpdateTimer. Each run posts one timer-label refresh and one vitals
	 * refresh.
	 */
	private class MyTeamTickTask extends TimerTask {

		MyTeamTickTask(MyTeam activity) {
			this.activity = activity;
		}

		private MyTeam activity;

		@Override
		public void run() {
			// Runs on the timer thread, so the views are updated through the handler.
			activity.timerHandler.post(activity.timeTextsTask);
			activity.timerHandler.post(activity.vitalsTask);
		}
	}

	/**
	 * Scans the list for the position by id. When positionSquads is null it returns true, so
	 * applyPlayerSwap then reports the player as already in the squad.
	 */
	private boolean isPlayerInSquad(long playerId, PlayerPosition p) {
		boolean f = true;
		List<Player> positionList;

		if (positionSquads != null) {
			switch (p) {
			case FORWARD:
				positionList = positionSquads.get("forwards");
				break;

			case MID_FIELDER:
				positionList = positionSquads.get("midfielders");
				break;

			case DEFENDER:
				positionList = positionSquads.get("defenders");
				break;

			case GOAL_KEEPER:
				positionList = positionSquads.get("goalKeepers");
				break;

			default:
				positionList = null;
				break;
			}

			f = false;
			// A position outside the four handled cases leaves positionList null.
			for (int i = 0; i < positionList.size(); ++i) {
				if (positionList.get(i).getId() == playerId) {
					f = true;
					break;
				}
			}
		}

		return f;
	}

	/**
	 * Sends the update while holding the activity's monitor, the same lock MyTeamRefreshThread
	 * holds while loading, so a load and an update never run at the same time. The result is shown
	 * afterwards on the UI thread.
	 */
	private class MyTeamLoadThread extends Thread {
		private MyTeamLoadThread(MyTeam activity, String packet) {
			this.activity = activity;
			this.packet = packet;
		}

		private MyTeam activity;
		private String packet;

		public void run() {
			synchronized (activity) {
				activity.sendTeamUpdate(this.packet);
			}
			activity.handler.post(activity.updateResultTask);
		}
	}

	// Slot ids run from 1001 to 1011: keeper, four defenders, three midfielders, three forwards.
	private PlayerPosition positionFromSlot(int slotId) {
		// For example, 1004 gives 4, which is a defender. Ids outside 1001 to 1011 return null.
		PlayerPosition position = null;
		int id = slotId - 1000;

		if (id == 1)
			position = PlayerPosition.GOAL_KEEPER;
		else if (id >= 2 && id <= 5)
			position = PlayerPosition.DEFENDER;
		else if (id >= 6 && id <= 8)
			position = PlayerPosition.MID_FIELDER;
		else if (id >= 9 && id <= 11)
			position = PlayerPosition.FORWARD;

		return position;
	}

	/**
	 * The packet arrives already URL-encoded. If the server call fails or the response is empty,
	 * updateResult is left null.
	 */
	private void sendTeamUpdate(String packet) {
		String responseXML = "";
		updateResult = null;

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The gang id is sent as the player's id in decimal text.
			params.put("gangId", new StringBuilder(String.valueOf(GameState.player.getId())).toString());
			params.put("UpdatePlayerXML", packet);

			// A ServerException leaves responseXML empty, which skips parsing and leaves
			// updateResult null.
			responseXML = ServerApi
					.request("UpdateTeam.aspx", params);
		} catch (ServerException e) {
		}

		if (!responseXML.equals("")) {
			try {
				updateResult = (ResponseParser.parseUpdateResult(responseXML));
			} catch (ServerException e) {
			}
		}

	}

	/**
	 * Fills the details panel from selectedPlayer, which must be non-null when show is true, or
	 * hides the panel.
	 */
	private void showPlayerDetails(boolean show) {

		if (show) {
			TextView txtPlayerName = (TextView) findViewById(R.id.txtPlayerName);
			txtPlayerName.setText(selectedPlayer.getName());

			TextView txtPlayerClub = (TextView) findViewById(R.id.txtClubName);
			txtPlayerClub.setText(selectedPlayer.getClubName());

			String playerCost = GameUtils.formatCurrency(selectedPlayer.getTransferCost());
			// Players that need RP show their cost as "N RP". All others show the formatted
			// transfer cost.
			if (selectedPlayer.getRpsRequired() == 0) {
				TextView txtPlayerCost = (TextView) findViewById(R.id.txtPlayerCost);
				txtPlayerCost.setText(playerCost.replace("$", "$ "));
			} else {
				TextView txtPlayerCost = (TextView) findViewById(R.id.txtPlayerCost);
				txtPlayerCost.setText(selectedPlayer.getRpsRequired() + " RP");
			}

			playerCost = GameUtils.formatCurrency(selectedPlayer.getSalary());
			TextView txtPlayerSalary = (TextView) findViewById(R.id.txtPlayerSalary);
			txtPlayerSalary.setText(playerCost.replace("$", "$ "));

			TextView txtPlayerAttack = (TextView) findViewById(R.id.txtPlayerAttack);
			txtPlayerAttack.setText(new StringBuilder(String.valueOf(selectedPlayer.getAttack())).toString());

			TextView txtPlayerDefense = (TextView) findViewById(R.id.txtPlayerDefense);
			txtPlayerDefense.setText(new StringBuilder(String.valueOf(selectedPlayer.getDefense())).toString());

			TextView txtPlayerRating = (TextView) findViewById(R.id.txtPlayerRating);
			txtPlayerRating.setText(new StringBuilder(String.valueOf(selectedPlayer.getRating())).toString());

			String position = "";
			switch (selectedPlayer.getPosition()) {
			case GOAL_KEEPER:
				position = getString(R.string.txt_goalkeeper);
				break;

			case DEFENDER:
				position = getString(R.string.txt_defender);
				break;

			case MID_FIELDER:
				position = getString(R.string.txt_midfielder);
				break;

			case FORWARD:
				position = getString(R.string.txt_forward);
				break;

			default:
				position = "";
				break;
			}

			TextView txtPlayerRole = (TextView) findViewById(R.id.txtPlayerRole);
			txtPlayerRole.setText(position);

			// This drawable was captured from the tapped slot in onClick.
			if (Globals.panelDrawable != null)
				((ImageView) findViewById(R.id.imgPlayerShirt))
						.setBackgroundDrawable(Globals.panelDrawable);

			findViewById(R.id.PlayerDetailsView).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.PlayerDetailsView).setVisibility(View.GONE);

	}

	/**
	 * With pending swaps it asks whether to save or discard, handing the destination to the dialog
	 * listeners. Otherwise it opens the matching screen and finishes. ROOT matches no branch, so
	 * it only finishes.
	 */
	private void navigateTo(Byte destination) {

		int updatesPending = 0;
		if (buyList != null)
			updatesPending += buyList.size();

		if (sellList != null)
			updatesPending += sellList.size();

		if (updatesPending > 0)
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_discard_changes))
					.setPositiveButton(getString(R.string.txt_save),
							new MyTeamDestinationDialogListener(this,
									destination))
					.setNegativeButton(getString(R.string.txt_discard),
							new MyTeamDestinationClickListener(this,
									destination)).show();
		else {

			if (destination == DestinationCodes.BANK)
				startActivity(new Intent(this, Bank.class));
			else if (destination == DestinationCodes.GODFATHER)
				startActivity(new Intent(this, GodfatherNew.class));
			else if (destination == DestinationCodes.GANG) {
				Intent intent = new Intent(this, GangInfoDialog.class);
				intent.putExtra("gang", GameState.player);
				// Uses request code 1901, but the activity finishes right after starting it.
				startActivityForResult(intent, 1901);
			} else if (destination == DestinationCodes.RECRUIT)
				startActivity(new Intent(this, Recruit.class));
			else if (destination == DestinationCodes.DOCTOR)
				startActivity(new Intent(this, Doctor.class));

			finish();
		}
	}

	/**
	 * Used whenever GameState.player is null. It finishes the dashboard screen as well, and
	 * ignores the failure when that screen is not set.
	 */
	private void restartGame() {
		startActivity(new Intent(this, StartGame.class));
		finish();

		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception ee) {
		}
	}

	private void openReportErr(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
	}

	/**
	 * Sets typefaces and sizes the status boxes. It also creates the image maps, so they exist
	 * before any swap can use them.
	 */
	private void applyFonts() {
		((TextView) findViewById(R.id.txtCash))
				.setTypeface(GameTextStyles.valueTypeface);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(GameTextStyles.valueTypeface);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(GameTextStyles.valueTypeface);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(GameTextStyles.valueTypeface);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(GameTextStyles.valueTypeface);
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(GameTextStyles.valueTypeface);
		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(GameTextStyles.valueTypeface);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(GameTextStyles.valueTypeface);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(GameTextStyles.valueTypeface);
		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.labelGang)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.labelMyTeam)).setTypeface(GameTextStyles.valueTypeface);
		((ProgressBar) findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
		
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(GameTextStyles.valueTypeface);

		((TextView) findViewById(R.id.lblAvailableBudget)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.lblTotalIncome)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.lblTotalSalaries)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtAvailableBudget)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtTotalIncome)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtTotalSalaries)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtTeamAttack)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtTeamDefense)).setTypeface(GameTextStyles.labelTypeface);

		((TextView) findViewById(R.id.txtPlayerName)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtClubName)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtPlayerRole)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.lblPlayerCost)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtPlayerCost)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.lblPlayerSalary)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtPlayerSalary)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.lblPlayerAttack)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtPlayerAttack)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.lblPlayerDefense)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtPlayerDefense)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.lblPlayerRating)).setTypeface(GameTextStyles.labelTypeface);
		((TextView) findViewById(R.id.txtPlayerRating)).setTypeface(GameTextStyles.labelTypeface);
		
		ButtonStyler.applyStyle(((Button) findViewById(R.id.btnUpdateTeam)));
		ButtonStyler.applyStyle(((Button) findViewById(R.id.btnReplace)));
		ButtonStyler.applyStyleWithColor(((Button) findViewById(R.id.btnClose)), Color.WHITE);
		
		// Energy, health and stamina each get a quarter of the screen width at 38 dip high.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(
				ScreenSize.screenWidth / 4, UiUtils.dipToPx(38,
						this)));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(
				ScreenSize.screenWidth / 4, UiUtils.dipToPx(38,
						this)));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(
				ScreenSize.screenWidth / 4, UiUtils.dipToPx(38,
						this)));

		// GangBox takes what is left after the three quarters, absorbing the integer-division
		// remainder. A width of 481 gives 120 per box and 481 - 360 = 121 for GangBox.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenSize.screenWidth
				- ScreenSize.screenWidth / 4 * 3, UiUtils.dipToPx(38,
				this));
		findViewById(R.id.GangBox).setLayoutParams(params);

		pendingDrawables = new HashMap<String, Drawable>();
		slotImageViews = new HashMap<String, ImageView>();
		pendingImageKeys = new ArrayList<String>();
	}

	private void setClickListeners() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.PlayerDetailsView).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnReplace).setOnClickListener(this);
		findViewById(R.id.btnUpdateTeam).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
	}

	/**
	 * Redraws the status bar and budget figures from GameState.player. Any exception shows a
	 * load-failure dialog.
	 */
	private void refreshStats() {
		try {

			if (GameState.player == null)
				restartGame();
			else {
				String cash = GameUtils.formatCurrency(GameState.player.getCash());
				((TextView) findViewById(R.id.txtCash)).setText(cash);
				((TextView) findViewById(R.id.txtLevel)).setText("0");

				((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
						.valueOf(GameState.player.getEnergy()));
				((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
						+ GameState.player.getMaxEnergy());

				((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
						.valueOf(GameState.player.getHealth()));
				((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
						+ GameState.player.getMaxHealth());

				((TextView) findViewById(R.id.txtCurrentStamina))
						.setText(String.valueOf(GameState.player.getStamina()));
				((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
						+ GameState.player.getMaxStamina());

				((TextView) findViewById(R.id.txtGangSize)).setText(String
						.valueOf(GameState.player.getGangSize()));

				((TextView) findViewById(R.id.txtLevel)).setText(String
						.valueOf(GameState.player.getLevel()));

				String balance = GameUtils.formatCurrency(budget);
				TextView txtAvailableBudget = ((TextView) findViewById(R.id.txtAvailableBudget));
				txtAvailableBudget.setText(balance.replace("$", "$ "));

				// Net income is income minus upkeep. The label turns red when gross income is zero
				// or less.
				String income = GameUtils.formatCurrency(GameState.player.getIncome()
						- GameState.player.getUpkeep());
				TextView txtTotalIncome = ((TextView) findViewById(R.id.txtTotalIncome));
				txtTotalIncome.setText(income.replace("$", "$ "));

				if (GameState.player.getIncome() <= 0)
					((TextView) findViewById(R.id.lblTotalIncome)).setTextColor(Color.RED);

				levelProgressBar = (android.widget.ProgressBar) this.findViewById(R.id.levelProgress);
				levelProgressBar.setMax(GameState.player.getMaxExperience());
				levelProgressBar.setProgress(GameState.player.getExperience());
				
				((TextView) findViewById(R.id.txtExpPoints)).setText("(" + GameState.player.getExperience() + "/" + GameState.player.getMaxExperience() + ")");
				
			}
		} catch (Exception e) {
			UiUtils
					.showMessageDialog(this,
							getString(R.string.msg_load_failure));
		}
	}

	private void startUpdateTimer() {
		// The first tick runs at once and then every 1000 ms at a fixed rate.
		this.updateTimer = new Timer();
		this.updateTimer.scheduleAtFixedRate(new MyTeamTickTask(this), 0, 1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(LayoutFactory.getInstance().getMyTeamLayout());
			super.onCreate(savedInstanceState);

			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_MyTeam))
						.setLayoutParams(UiUtils
								.getScreenLayoutParams(this));
			} catch (Exception ee) {
				finish();
			}

			applyFonts();
			setClickListeners();

			// The global reference is cleared again in onDestroy.
			Globals.myTeamScreen = this;

			this.cashTimeView = (TextView) this.findViewById(R.id.txtCashTime);
			this.energyTimeView = (TextView) this
					.findViewById(R.id.txtEnergyTime);
			this.healthTimeView = (TextView) this
					.findViewById(R.id.txtHealthTime);
			this.staminaTimeView = (TextView) this
					.findViewById(R.id.txtStaminaTime);

			if (GameState.player == null)
				restartGame();
			else {
				startUpdateTimer();

				refreshStats();				
				// The progress dialog is dismissed by onSquadLoaded once the refresh thread posts
				// back.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.msg_load_team)
						+ "...");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				
				new MyTeamRefreshThread(MyTeam.this).start();
			}

		} catch (Exception ex) {
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN Weapons: " + ex.toString());
			UiUtils.showMessageDialog(
					this, getString(R.string.msg_load_weapons_failed));
		}
	}

	/**
	 * Runs on the UI thread via timerHandler. Entries 0 to 3 are the cash, energy, health and
	 * stamina labels, and any exception, such as a short array, is ignored.
	 */
	final void updateTimeTexts() {
		try {
			String[] labels = GameUtils
					.getTimerLabels();
			this.cashTimeView.setText(labels[0]);
			this.energyTimeView.setText(labels[1]);
			this.healthTimeView.setText(labels[2]);
			this.staminaTimeView.setText(labels[3]);
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the current energy, health and stamina from entries 0 to 2 of the stat array.
	 */
	final void updateVitals() {
		try {
			int[] vitals = GameUtils.getStatValues();
			((TextView) findViewById(R.id.txtCurrentEnergy)).setText(vitals[0]
					+ "");
			((TextView) findViewById(R.id.txtCurrentHealth)).setText(vitals[1]
					+ "");
			((TextView) findViewById(R.id.txtCurrentStamina))
					.setText(vitals[2] + "");
		} catch (Exception ee) {
		}
	}

	/**
	 * Runs on the refresh thread. On a server or parse failure positionSquads keeps its previous
	 * value, which on the first load is null and is shown as a load failure.
	 */
	final void loadGangTeam() {

		String responseXML = "";

		try {
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("gangId", new StringBuilder(String.valueOf(GameState.player.getId())).toString());
			
			responseXML = ServerApi.request("getGangTeam.aspx",
					params);
		} catch (ServerException e) {
		}

		if (!responseXML.equals("")) {
			try {
				positionSquads = ResponseParser.parseTeam(
						responseXML, true).getPlayersByPosition();
			} catch (ServerException e) {
			}
		}
	}

	/**
	 * Loads the squad under the activity lock, then posts onSquadLoaded(true) to the UI thread.
	 */
	private class MyTeamRefreshThread extends Thread {

		private MyTeamRefreshThread(MyTeam activity) {
			this.activity = activity;
		}

		private MyTeam activity;

		public void run() {
			synchronized (activity) {
				this.activity.loadGangTeam();
			}
			activity.handler.post(new Runnable() {
				public void run() {
					activity.onSquadLoaded(true);
				}
			});
		}
	}

	/**
	 * Dismisses the loading dialog and builds the lineup, or shows the failure text when no squad
	 * was loaded. It requires all four position keys to be present in the map.
	 */
	void onSquadLoaded(boolean recalculationRequired) {

		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception ee) {
		}

		if (recalculationRequired)
			refreshCashAndVitals();

		if (this.positionSquads != null) {
			int playerCount = positionSquads.get("goalKeepers").size()
					+ positionSquads.get("defenders").size()
					+ positionSquads.get("midfielders").size()
					+ positionSquads.get("forwards").size();
			// An empty squad still gets a lineup view, so its empty slots can be filled through
			// the picker.
			if (playerCount == 0)
				new AlertDialog.Builder(MyTeam.this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_empty_squad))
						.setPositiveButton(getString(R.string.txt_ok), null)
						.show();
			else
				updateSquadTotals();

			TeamLineupView lineupView = new TeamLineupView(this,
					this.positionSquads);

			((RelativeLayout) findViewById(R.id.MyTeam_List)).addView(lineupView,
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			findViewById(R.id.MyTeam_List).setVisibility(View.VISIBLE);

			// The pending-change lists exist only after a successful load, so before that
			// navigation sees no pending changes.
			this.buyList = new ArrayList<Player>();
			this.sellList = new ArrayList<Player>();
		} else {
			((TextView) findViewById(R.id.txtTeamResult))
					.setText(getString(R.string.msg_load_team_failed));
			findViewById(R.id.txtTeamResult).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sums salary, attack and defence over all four position lists and shows them with the net
	 * income. Salaries of 100 and 250 give a total of 350.
	 */
	private void updateSquadTotals() {

		totalSalaries = 0;
		List<Player> mvpList = new ArrayList<Player>();
		mvpList.addAll(this.positionSquads.get("goalKeepers"));
		mvpList.addAll(this.positionSquads.get("defenders"));
		mvpList.addAll(this.positionSquads.get("midfielders"));
		mvpList.addAll(this.positionSquads.get("forwards"));
		long totalAttack = 0;
		long totalDefense = 0;

		for (int i = 0; i < mvpList.size(); i++) {
			totalSalaries = totalSalaries + mvpList.get(i).getSalary();
			totalAttack = totalAttack
					+ mvpList.get(i).getAttack();
			totalDefense = totalDefense
					+ mvpList.get(i).getDefense();
		}

		double totalIncome = GameState.player.getIncome()
				- GameState.player.getUpkeep();
		String formatedTotalSalaries = GameUtils
				.formatCurrency(totalSalaries);
		String formatedTotalIncome = GameUtils.formatCurrency(totalIncome);

		TextView txtTotalSalaries = ((TextView) findViewById(R.id.txtTotalSalaries));
		txtTotalSalaries.setText(formatedTotalSalaries.replace("$", "$ "));

		TextView txtTotalIncome = ((TextView) findViewById(R.id.txtTotalIncome));
		txtTotalIncome.setText(formatedTotalIncome.replace("$", "$ "));

		TextView txtTeamAttack = ((TextView) findViewById(R.id.txtTeamAttack));
		txtTeamAttack.setText(new StringBuilder(String.valueOf(totalAttack)).toString());

		TextView txtTeamDefense = ((TextView) findViewById(R.id.txtTeamDefense));
		txtTeamDefense.setText(new StringBuilder(String.valueOf(totalDefense)).toString());
	}

	private void refreshCashAndVitals() {

		String cash = GameUtils.formatCurrency(GameState.player.getCash());
		TextView txtCash = (TextView) findViewById(R.id.txtCash);
		txtCash.setText(cash);

		TextView txtCurrentEnergy = (TextView) findViewById(R.id.txtCurrentEnergy);
		txtCurrentEnergy.setText(new StringBuilder(String.valueOf(
				GameState.player.getEnergy())).toString());

		TextView txtCurrentHealth = (TextView) findViewById(R.id.txtCurrentHealth);
		txtCurrentHealth.setText(new StringBuilder(String.valueOf(
				GameState.player.getHealth())).toString());

		TextView txtCurrentStamina = (TextView) findViewById(R.id.txtCurrentStamina);
		txtCurrentStamina.setText(new StringBuilder(String.valueOf(
				GameState.player.getStamina())).toString());
	}

	/**
	 * Opens the Players picker for the selected slot. It passes the position, the player being
	 * replaced, the money still available and the cached lists, and hides the details panel.
	 */
	private void openPlayerPicker() {

		PlayerPosition position;
		long replaceId;
		double replaceSalary;
		double replaceCost;

		Intent intent = new Intent(this, Players.class);
		// Income left for salaries is net income minus current salaries. With income 5000, upkeep
		// 1000 and salaries 3500, that leaves 500.
		double availableIncome = (GameState.player.getIncome() - GameState.player
				.getUpkeep()) - totalSalaries;

		// An empty slot takes its position from the slot id and passes zero for the replaced
		// player's id, salary and cost.
		if (selectedPlayer == null) {
			position = positionFromSlot(selectedSlotLayout.getId());

			replaceId = 0;
			replaceSalary = 0;
			replaceCost = 0;
		} else {
			position = selectedPlayer.getPosition();
			replaceId = selectedPlayer.getId();
			replaceSalary = selectedPlayer.getSalary();
			replaceCost = selectedPlayer.getTransferCost();
		}

		intent.putExtra("playerType", position);
		intent.putExtra("playerIdToReplace", replaceId);
		intent.putExtra("availableIncome", availableIncome);
		intent.putExtra("playerSalaryToReplace", replaceSalary);
		intent.putExtra("playerTransferCost", replaceCost);
		intent.putExtra("rpsRequired", selectedPlayer != null ? selectedPlayer.getRpsRequired() : 0);
		intent.putExtra("availableBudjet", budget);
		intent.putExtra("myTeam", positionSquads);
		intent.putExtra("allPlayers", allPlayers);
		intent.putExtra("mvps_players", mvpPlayers);

		// The result comes back to onActivityResult under the same code, 5001.
		startActivityForResult(intent, 5001);

		showPlayerDetails(false);
	}

	/**
	 * Called from the back key while buys are pending. The dialog cannot be cancelled, so the user
	 * must choose save or discard.
	 */
	private void confirmDiscardOrExit() {

		int updatesPending = 0;
		if (buyList != null)
			updatesPending += buyList.size();

		if (sellList != null)
			updatesPending += sellList.size();
		if (updatesPending > 0)
			new AlertDialog.Builder(MyTeam.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_discard_changes))
					.setPositiveButton(getString(R.string.txt_save),
							new MyTeamDismissListener(this))
					.setNegativeButton(getString(R.string.txt_discard),
							new MyTeamFinishListener(this))
					.setCancelable(false)
					.show();
		else
			finish();
	}

	/**
	 * Applies one queued shirt drawable per call. It takes the oldest key under the queue lock,
	 * and an empty key means the queue was empty. It sets the drawable only when both the drawable
	 * and its slot view are present.
	 */
	final void applyNextImage() {

		String key = "";
		Drawable d = null;

		synchronized (pendingImageKeys) {
			if (pendingImageKeys.size() > 0) {
				key = pendingImageKeys.get(0);
				pendingImageKeys.remove(0);
				d = pendingDrawables.remove(key);
			}
		}

		if (!key.equals("")) {
			ImageView v = slotImageViews.remove(key);

			if (d != null && v != null) {
				try {
					v.setBackgroundDrawable(d);
				} catch (Exception ee) {
				}

				v.forceLayout();
			}
		}
	}

	/**
	 * The checks run in order: no changes, negative budget, salaries above net income, then fewer
	 * than 11 players. Only the first failing check is shown. For example, income 5000, upkeep
	 * 1000 and salaries 4200 fail the salary check.
	 */
	final void validateAndSubmit() {
		try {
			String validationMessage = "";
			// When either list is null the no-changes check is skipped and the later checks
			// decide.
			if (buyList != null && sellList != null
					&& (buyList.size() + sellList.size()) == 0)
				validationMessage = getString(R.string.msg_no_changes);
			else if (budget < 0)
				validationMessage = getString(R.string.msg_insufficient_budget);
			else if (totalSalaries > (GameState.player
					.getIncome() - GameState.player.getUpkeep()))
				validationMessage = getString(R.string.msg_too_high_salaries);
			else if (positionSquads != null) {
				int teamSize = (positionSquads.get("goalKeepers").size()
						+ positionSquads.get("defenders").size()
						+ positionSquads.get("midfielders").size() + positionSquads
						.get("forwards").size());
				if (teamSize < 11)
					validationMessage = getString(R.string.msg_incomplete_squad);
			}

			if (validationMessage.equals(""))
				sendUpdateRequest();
			else {
				new AlertDialog.Builder(MyTeam.this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(validationMessage)
						.setPositiveButton(getString(R.string.txt_ok), null)
						.show();
			}
		} catch (Exception ee) {
		}
	}

	/**
	 * Builds the update packet from sellList and buyList, URL-encodes it as UTF-8 and sends it on
	 * MyTeamLoadThread. Any exception shows the failure result at once.
	 */
	private void sendUpdateRequest() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.txt_updating)
					+ "...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();

			StringBuffer xMLPacket = new StringBuffer();
			// Each player is written as Player/ID and Position, where Position holds the slot
			// number, not the playing position. All sells come before all buys.
			xMLPacket.append("<GangWar><UpdateTeam><SellList>");
			for (int i = 0; i < sellList.size(); ++i) {
				xMLPacket.append("<Player><ID>");
				xMLPacket.append(sellList.get(i)
						.getId());
				xMLPacket.append("</ID><Position>");
				xMLPacket.append(sellList.get(i)
						.getSlot());
				xMLPacket.append("</Position></Player>");
			}

			xMLPacket.append("</SellList><BuyList>");
			for (int i = 0; i < buyList.size(); ++i) {
				xMLPacket.append("<Player><ID>");
				xMLPacket.append(buyList.get(i)
						.getId());
				xMLPacket.append("</ID><Position>");
				xMLPacket.append(buyList.get(i)
						.getSlot());
				xMLPacket.append("</Position></Player>");
			}
			xMLPacket.append("</BuyList></UpdateTeam></GangWar>");

			String encodedPacket = null;
			try {
				encodedPacket = URLEncoder.encode(
						xMLPacket.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}

			new MyTeamLoadThread(this, encodedPacket).start();
		} catch (Exception ee) {
			updateResult = null;
			showUpdateResult();
		}

	}

	/**
	 * Dismisses the progress dialog and reports the outcome. A reply of "success" in any case
	 * clears the pending lists, resets the budget from the gang's cash and marks the team as
	 * updated. Any other non-empty reply is shown as the message itself, and null or empty shows
	 * the failure text.
	 */
	final void showUpdateResult() {

		try {
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception ee) {
		}

		String messageText = "";

		if (updateResult != null && !updateResult.equals("")) {
			if (updateResult.toLowerCase().equals("success")) {
				messageText = getString(R.string.msg_update_success);
				buyList = new ArrayList<Player>();
				sellList = new ArrayList<Player>();

				budget = GameState.player.getCash();
				String availableBudget = GameUtils
						.formatCurrency(budget);
				TextView txtAvailableBudget = ((TextView) this
						.findViewById(R.id.txtAvailableBudget));
				txtAvailableBudget.setText(availableBudget.replace("$", "$ "));

				GameUtils
						.formatCurrency((GameState.player
								.getIncome() - GameState.player.getUpkeep())
								- totalSalaries);
				
				GameState.player.setTeamUpdated(true);
			} else
				messageText = updateResult;
		} else
			messageText = getString(R.string.msg_update_failed);

		new AlertDialog.Builder(MyTeam.this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(messageText)
				.setPositiveButton(getString(R.string.txt_ok), null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Since every sell is paired with a buy, an empty buyList means no pending changes, so
		// back stops the timer and finishes. Otherwise the confirm dialog takes over and the key
		// is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (buyList == null || buyList.size() == 0) {
				try {
					this.updateTimer.cancel();
				} catch (Exception ee) {
				}
				this.updateTimer = null;
				stopped = true;
				exitRequested = true;
				finish();
			} else {
				confirmDiscardOrExit();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * paused is set by onPause and read by onResume, and stopped is set by onStop and read by
	 * onRestart, to decide whether to restart the timer and refresh the stats.
	 */
	boolean paused = false;
	boolean stopped = false;
	boolean exitRequested = false;

	@Override
	public void onPause() {

		if (this.updateTimer != null) {
			try {
				this.updateTimer.cancel();
			} catch (Exception ee) {
			}
			this.updateTimer = null;
		}

		this.paused = true;
		super.onPause();
	}

	@Override
	public void onRestart() {

		// After a stop, restarts the timer and redraws the stats only if no timer is already
		// running.
		if (stopped) {
			if (updateTimer == null) {
				startUpdateTimer();
				refreshStats();
			}
		}
		stopped = false;

		super.onRestart();
	}

	@Override
	public void onResume() {
		// On return from a pause it asks UiUtils for a launcher package. A non-empty result opens
		// ReportErr and finishes this screen. Otherwise it restarts the timer when none is
		// running.
		if (paused) {
			String packageName = UiUtils
					.findLauncherPackage(this);
			if (!(packageName == null || packageName.equals(""))) {
				openReportErr(packageName);
				stopped = false;
			} else if (updateTimer == null) {
				startUpdateTimer();
				refreshStats();
			}
		}

		paused = false;

		super.onResume();
	}

	@Override
	public void onStop() {

		// Cancels and clears the timer and marks the screen stopped for onRestart.
		if (this.updateTimer != null) {
			try {
				this.updateTimer.cancel();
			} catch (Exception ee) {
			}
			this.updateTimer = null;
		}

		this.stopped = true;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Clears the global screen reference set in onCreate and recycles the view tree before
		// asking for garbage collection.
		Globals.myTeamScreen = null;
		UiUtils.recycleViewTree(this
				.findViewById(R.id.Root_MyTeam));
		System.gc();
		super.onDestroy();
	}
}
