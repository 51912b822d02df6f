/*
 * Shows the player's message wall under a header of cash, energy, health, stamina, gang size,
 * level and experience, and lets the player reply to, delete or reload messages. onCreate fills
 * the header, starts a polling thread, and starts a loader thread behind a progress dialog.
 * loadMessages merges newly fetched messages into the list kept in MessageStore, and showMessages
 * renders that list into the Msg_List container. Deletions are handed to a background thread by
 * deleteMessageAsync, while removeMessage deletes a message on the server, in memory and in
 * MessageStore. The lifecycle methods share the paused and needsReload flags to stop polling on
 * pause and to restart it or refresh the header afterwards.
 */
package com.zenlenix.soccer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.data.storage.MessageStore;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.WallMessage;
import com.geniteam.roleplayinggame.storage.Prefs;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.adapters.MyWallView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class MyWall extends RPGParentActivity implements View.OnClickListener {




	/**
	 * Id of the list's first message after the latest successful fetch. It stays 0 until one
	 * succeeds, and showMessages starts the access thread only when it is nonzero.
	 */
	long lastMessageId = 0;
	/**
	 * Set by onPause and cleared in onResume or on return from a reply, so onResume restarts
	 * polling only after a real pause.
	 */
	boolean paused = false;
	/**
	 * Set by onStop and by the back key, and consumed by onRestart to decide whether the header
	 * needs refreshing.
	 */
	boolean needsReload = false;
	boolean exiting = false;
	/**
	 * showMessages treats null as a failed load and an empty list as "no messages". onCreate
	 * starts it empty, and loadMessages and markMessageRead replace it with the list reloaded from
	 * MessageStore.
	 */
	private List<WallMessage> messages;
	private Timer refreshTimer;
	private String[] statusTexts;
	private TextView cashTimeLabel;
	private TextView energyTimeLabel;
	private TextView healthTimeLabel;
	private TextView staminaTimeLabel;
	private ProgressDialog loadingDialog;
	private ProgressBar levelProgressBar;
	/**
	 * Null whenever no polling thread is owned; startRefreshThread and stopRefreshThread are the
	 * only writers.
	 */
	private Thread refreshThread = null;
	private int refreshCount = 0;

	/**
	 * Sends gangId and messageId to the delete endpoint. A ServerException is swallowed, so
	 * callers cannot tell whether the server delete happened.
	 */
	void deleteMessage(long id) {
		try {
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("gangId", String.valueOf(GameState.player.getId()));
			values.put("messageId", String.valueOf(id));
			ServerApi.request("deleteMessages.aspx", values);
		} catch (ServerException e) {
		}
	}

	/**
	 * Deletes the message on the server and from the stored wall; id 0 deletes them all.
	 */
	final void removeMessage(long id) {
		// Because server failures are ignored above, the local removal below still runs when the
		// request fails.
		deleteMessage(id);
		// Walks backwards so removing index i never shifts an element that has not been checked
		// yet; with id 0 every entry matches and the list ends empty.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (id == 0 || messages.get(i).getId() == id) {
				messages.remove(i);
			}
		}
		MessageStore.deleteMessage(this, id);
	}

	/**
	 * fromDelete picks the empty-list text and skips the redraw calls; the loading dialog is
	 * dismissed here whichever path started it.
	 */
	void showMessages(boolean fromDelete) {
		String text;
		text = "";
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} catch (Exception ex) {
		}
		updateCashAndVitals();
		// lastMessageId becomes nonzero only after loadMessages has stored at least one message.
		if (lastMessageId != 0) {
			Thread thread = new MyWallAccessThread(this);
			thread.start();
		}

		// Exactly one text is chosen: the load failure for a null list, "no messages" for an empty
		// list after a delete, and otherwise none, in which case the list view is rebuilt.
		if (messages == null) {
			text = getString(R.string.msg_load_msg_failed);
		} else if (messages.size() == 0 && fromDelete) {
			text = getString(R.string.txt_no_msg);
		} else {

			try {
				// keeps the checked handler below valid
				if (false) {
					throw (ClassNotFoundException) null;
				}
				// Builds a fresh MyWallView over the current list and replaces whatever the
				// container held, filling it in both directions.
				MyWallView a = new MyWallView(MyWall.this, messages);
				((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
				((LinearLayout) findViewById(R.id.Msg_List)).addView(a,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));

				if (!fromDelete) {
					findViewById(R.id.Msg_List).postInvalidate();
					findViewById(R.id.Msg_List).refreshDrawableState();
				}

			} catch (Resources.NotFoundException notfoundException) {
				// A missing resource or class sends the player back to StartGame instead of
				// leaving a half-built screen.
				this.restartGame();
				return;

			} catch (ClassNotFoundException classnotfoundException) {
				this.restartGame();
				return;
			}
		}

		// text stays empty on the rendering path, so the result label is shown only for the two
		// message cases.
		if (!text.equals("")) {
			((TextView) findViewById(R.id.txt_MessageResult)).setText(text);
			findViewById(R.id.txt_MessageResult).setVisibility(View.VISIBLE);
		}
	}

	private void deleteMessageAsync(long id) {
		// Nothing is queued when the wall is empty or failed to load, so Delete All on an empty
		// wall sends no request.
		if (messages == null || messages.size() == 0) {
			return;
		}
		MyWallTimedThread thread = new MyWallTimedThread(this, id);
		thread.start();
	}

	private void openReportError(String packageName) {
		Intent i = new Intent(MyWall.this, ReportErr.class);
		i.putExtra("packageName", packageName);
		startActivity(i);
		finish();
	}

	/**
	 * Persists the "message_new" flag for this id, then replaces the in-memory list with the
	 * stored one so it reflects that flag.
	 */
	final void markMessageRead(long messageID) {
		MessageStore.saveMessageFlag(this, "message_new", messageID);
		messages = MessageStore.loadMessageList(this);
	}

	/**
	 * Both handlers are created while the activity object is constructed, so they bind to the
	 * looper of the constructing thread; background work can post through them.
	 */
	final Handler pollHandler = new Handler();
	final Handler uiHandler = new Handler();
	final Runnable showMessagesTask = new MyWallUpdateRunnable(this);

	final Runnable updateVitalsTask = new MyWallRefreshRunnable(this);
	final Runnable reloadMessagesTask = new MyWallTaskRunnable(this);

	/**
	 * Starts StartGame, finishes this screen and also finishes the dashboard screen; any failure
	 * closing the dashboard, such as it not being set, is ignored.
	 */
	private void restartGame() {
		Intent i = new Intent(this, StartGame.class);
		this.startActivity(i);
		this.finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception ex) {
		}
	}

	private void applyTypefaces() {

		((TextView) findViewById(R.id.txtCash))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.labelMyWall))
				.setTypeface(Fonts.valueFont);
		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Fonts.labelFont);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(Fonts.labelFont);

		((ProgressBar) findViewById(R.id.levelProgress))
				.setProgressDrawable(Globals.levelProgressDrawable);
		((TextView) findViewById(R.id.txtExpPoints))
				.setTypeface(Fonts.valueFont);

	}

	/**
	 * Fills every header field from GameState.player, or restarts the game when there is no
	 * player; any exception while filling shows the load-failure dialog.
	 */
	private void refreshStats() {
		String cashText;

		try {
			if (GameState.player == null) {
				this.restartGame();
				return;

			} else {
				cashText = GameUtils.formatCurrency(GameState.player.getCash());
				((TextView) findViewById(R.id.txtCash)).setText(cashText);
				((TextView) findViewById(R.id.txtLevel)).setText("0");

				((TextView) findViewById(R.id.txtCurrentEnergy))
						.setText(String.valueOf(GameState.player.getEnergy()));
				((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
						+ GameState.player.getMaxEnergy());
				((TextView) findViewById(R.id.txtCurrentHealth))
						.setText(String.valueOf(GameState.player.getHealth()));
				((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
						+ GameState.player.getMaxHealth());

				((TextView) findViewById(R.id.txtCurrentStamina))
						.setText(String.valueOf(GameState.player.getStamina()));
				((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
						+ GameState.player.getMaxStamina());

				((TextView) findViewById(R.id.txtGangSize))
						.setText(String.valueOf(GameState.player.getGangSize()));

				((TextView) findViewById(R.id.txtLevel))
						.setText(String.valueOf(GameState.player.getLevel()));
				// The bar runs from 0 to the experience cap. For example, experience 40 with cap
				// 100 fills 40% of the bar, and the label reads "(40/100)".
				levelProgressBar = (ProgressBar) findViewById(R.id.levelProgress);
				levelProgressBar.setMax(GameState.player.getExperienceCap());
				levelProgressBar.setProgress(GameState.player.getExperience());
				((TextView) findViewById(R.id.txtExpPoints))
						.setText("("
								+ GameState.player.getExperience()
								+ "/"
								+ GameState.player.getExperienceCap()
								+ ")");
			}
		} catch (Exception e) {
			UiUtils.showMessageDialog(this, getString(R.string.msg_load_failure));

			return;
		}
	}

	/**
	 * Timer label order is cash, energy, health, stamina (indexes 0 to 3). Any exception is
	 * swallowed, so labels already set before a failure keep their new text.
	 */
	final void updateTimeLabels() {
		try {
			String[] timerStrings = GameUtils.getTimerLabels();
			cashTimeLabel.setText(timerStrings[0]);
			this.energyTimeLabel.setText(timerStrings[1]);
			this.healthTimeLabel.setText(timerStrings[2]);
			this.staminaTimeLabel.setText(timerStrings[3]);
		} catch (Exception ex) {
		}
	}

	final void updateVitals() {
		try {

			// Stat order is energy, health, stamina (indexes 0 to 2); exceptions are swallowed
			// like the timer labels above.
			int[] vitals = GameUtils.getStatValues();
			((TextView) findViewById(R.id.txtCurrentEnergy))
					.setText(String.valueOf(vitals[0]));
			((TextView) findViewById(R.id.txtCurrentHealth))
					.setText(String.valueOf(vitals[1]));
			((TextView) findViewById(R.id.txtCurrentStamina))
					.setText(String.valueOf(vitals[2]));
		} catch (Exception ex) {
		}
	}

	/**
	 * Incremental fetch: the saved id of the last seen message is sent, and the result is appended
	 * to the current list before the merged list is saved and read back.
	 */
	final void loadMessages() {
		List<WallMessage> msgsList;
		String response;
		long users1;
		response = "";
		msgsList = null;
		try {
			users1 = Prefs.getLong(MyWall.this,
					"soccer_userdata");

			HashMap<String, String> values = new HashMap<String, String>();
			values.put("gangId", String.valueOf(GameState.player.getId()));
			values.put("messageId", String.valueOf(users1));
			response = ServerApi.request("getMessages.aspx", values);
		} catch (ServerException e) {

		}
		// response stays empty when the request throws, so a network failure falls back to the
		// list already in MessageStore.
		if (!response.equals("")) {
			try {

				msgsList = new ArrayList<WallMessage>();
				msgsList = ResponseParser.parseMessages(response);
				for (int loco = 0; loco < msgsList.size(); loco++) {
					messages.add(msgsList.get(loco));
				}

				// The first entry's id is saved under "soccer_userdata" and sent as messageId on
				// the next fetch. For example, a first entry with id 57 makes the next request
				// send messageId=57.
				if (this.messages != null && this.messages.size() != 0) {
					lastMessageId = this.messages.get(0).getId();
					Prefs.putLong(MyWall.this, "soccer_userdata",
							lastMessageId);
				}
				MessageStore.saveMessageList(messages, this);
				messages = MessageStore.loadMessageList(this);
			} catch (ServerException e) {
				// A parse failure returns before saving, so MessageStore keeps its previous
				// contents.
				return;
			}

		} else {
			messages = MessageStore.loadMessageList(this);
		}
	}

	/**
	 * Refreshes only cash and current vitals; unlike refreshStats it does not check for a missing
	 * player.
	 */
	private void updateCashAndVitals() {
		String cashText;
		cashText = GameUtils.formatCurrency(GameState.player.getCash());
		((TextView) findViewById(R.id.txtCash)).setText(cashText);

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
				.valueOf(GameState.player.getEnergy()));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
				.valueOf(GameState.player.getHealth()));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
				.valueOf(GameState.player.getStamina()));
	}

	/**
	 * Reached from the reload button; the dialog stays up until showMessages dismisses it.
	 */
	private void showLoadingDialog() {
		loadingDialog = new ProgressDialog(MyWall.this);
		loadingDialog
				.setMessage(getString(R.string.msg_load_msg)
						+ "...");
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();

		final Thread thread = new MyWallReloadThread(this);
		thread.start();
	}

	/**
	 * Clears the container first and then renders as a non-delete refresh; any exception is
	 * ignored.
	 */
	final void reloadMessageList() {
		try {
			((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
			this.showMessages(false);

		} catch (Exception e) {
		}
	}

	public void startRefreshThread() {
		// At most one polling thread runs at a time. onPause interrupts and clears it, so the next
		// startRefreshThread starts a fresh one.
		if (refreshThread == null) {
			refreshThread = new Thread(new MyWallPollRunnable(this));
			refreshThread.start();
		}

	}

	/**
	 * interrupt only asks the polling runnable to stop; clearing the field lets the next
	 * startRefreshThread create a new thread.
	 */
	public void stopRefreshThread() {
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The layout comes from LayoutFactory rather than a fixed resource id, and it is set
			// before super.onCreate runs.
			setContentView(LayoutFactory.getInstance().getMyWallLayout());

			super.onCreate(savedInstanceState);

			// Starting with an empty list lets loadMessages append fetched messages without a null
			// check.
			messages = new ArrayList<WallMessage>();
			try {
				((RelativeLayout) findViewById(R.id.BG_Screen_MyWall))
						.setLayoutParams(UiUtils
								.getScreenLayoutParams(MyWall.this));
			} catch (Exception e) {
				// A failure to size the background finishes the activity, but the setup below
				// still runs in this call.
				MyWall.this.finish();
			}

			this.applyTypefaces();

			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.txtCash).setOnClickListener(this);
			findViewById(R.id.EnergyBox).setOnClickListener(this);
			findViewById(R.id.StaminaBox).setOnClickListener(this);
			findViewById(R.id.HealthBox).setOnClickListener(this);
			findViewById(R.id.GangBox).setOnClickListener(this);
			findViewById(R.id.ExperienceBox).setOnClickListener(this);
			findViewById(R.id.btnDeleteAll).setOnClickListener(this);

			cashTimeLabel = (TextView) findViewById(R.id.txtCashTime);
			energyTimeLabel = (TextView) findViewById(R.id.txtEnergyTime);
			healthTimeLabel = (TextView) findViewById(R.id.txtHealthTime);
			staminaTimeLabel = (TextView) findViewById(R.id.txtStaminaTime);
			statusTexts = new String[2];

			// Polling and the message load start only when a player is loaded; otherwise the game
			// restarts.
			if (GameState.player == null) {
				this.restartGame();
				return;

			} else {
				this.startRefreshThread();
				this.refreshStats();

				loadingDialog = new ProgressDialog(MyWall.this);
				loadingDialog
						.setMessage(getString(R.string.msg_load_msg)
								+ "...");
				loadingDialog.setIndeterminate(true);
				loadingDialog.show();

				final Thread thread = new MyWallLoadThread(this);
				thread.start();

			}

		} catch (Exception e1) {
			// Any setup failure is logged and reported in a dialog, and the screen stays open.
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN MyWall: " + e1.toString());
			UiUtils.showMessageDialog(this,
					getString(R.string.msg_load_msg_failed));

			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2002 is the PostMessage reply started from onClick, so polling resumes when
		// the reply screen returns.
		if (requestCode == 2002) {
			paused = false;
			this.startRefreshThread();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the view tree's resources and requests a collection before the activity is torn
		// down.
		UiUtils.recycleViewTree(findViewById(R.id.Root_MyWall));
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {

		// Polling stops on every pause; paused tells onResume to start it again.
		stopRefreshThread();
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		String packageName;

		if (paused) {
			packageName = UiUtils
					.findLauncherPackage(MyWall.this);
			// A non-empty launcher package opens ReportErr with that package, and ReportErr's
			// launch finishes this screen; otherwise polling and the header resume.
			if ((packageName != null) && (!packageName.equals(""))) {
				openReportError(packageName);
				needsReload = false;

			} else {
				this.startRefreshThread();
				this.refreshStats();
			}
			paused = false;
		}
		super.onResume();
	}

	@Override
	public void onRestart() {
		// Only a restart that follows onStop or the back key refreshes the header.
		if (needsReload) {
			this.refreshStats();
		}
		needsReload = false;
		super.onRestart();
	}

	@Override
	public void onStop() {
		needsReload = true;
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Any failure from cancel, including no timer having been created, is ignored so
				// the back key still finishes the screen.
				refreshTimer.cancel();
			} catch (Exception ex) {
			}

			refreshTimer = null;
			MyWall.this.needsReload = true;
			MyWall.this.exiting = true;
			MyWall.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// -1 means "nothing to delete"; 0 means delete all, as removeMessage treats it, and any
		// positive value is a single message id.
		long idToDelete = -1;
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == 2020) {
			UiUtils.logScreen(TrackingEvents.myWallReply);
			long user = Long.parseLong(v.getTag().toString());
			Intent i = new Intent(this, PostMessage.class);

			i.putExtra("GANGMEMBER_ID", user);
			startActivityForResult(i, 2002);
			return;

		} else if (v.getId() == 2003) {
			refreshCount++;
			this.showLoadingDialog();
			return;
		} else if (v.getId() == R.id.txtCash) {
			Intent i = new Intent(this, Bank.class);
			startActivity(i);
			finish();
			return;
		} else if (v.getId() == R.id.EnergyBox) {
			Intent i = new Intent(this, GodfatherNew.class);
			startActivity(i);
			finish();
			return;
		} else if (v.getId() == R.id.StaminaBox) {
			Intent i = new Intent(this, GodfatherNew.class);
			startActivity(i);
			finish();
			return;
		} else if (v.getId() == R.id.HealthBox) {
			Intent i = new Intent(this, Doctor.class);
			startActivity(i);
			finish();
			return;
		} else if (v.getId() == R.id.GangBox) {
			Intent i = new Intent(this, Recruit.class);
			startActivity(i);
			finish();
			return;
		} else if (v.getId() == R.id.ExperienceBox) {
			// Passes the player object to the dialog screen and closes this one.
			Intent i = new Intent(this, GangInfoDialog.class);
			i.putExtra("gang", GameState.player);
			startActivityForResult(i, 1901);
			finish();
			return;
		} else if (v.getId() == R.id.btnDeleteAll) {
			UiUtils.logScreen(TrackingEvents.myWallDelete);
			idToDelete = 0;
		} else if (v.getId() == 3030) {
			idToDelete = Long.parseLong(v.getTag().toString());
		}
		// Only the Delete All button and id 3030 reach this with a value of 0 or more; every other
		// branch returns earlier or leaves -1.
		if (idToDelete > -1) {
			deleteMessageAsync(idToDelete);
		}

	}

}
