/*
 * The screen loads and buys suiciders in this order. onCreate shows the counts and a progress
 * dialog, and a worker thread runs loadPrice and posts priceRunnable; showPrice then enables the
 * buy button, or after a failed load shows a dialog whose OK closes the screen. A buy click runs
 * startBuy, which checks the respect points, disables the button and runs buySuicider on a second
 * thread; showBuyResult then reports the outcome on the UI thread. The workers and the UI thread
 * share price and buyResult, and the exiting flag, set on Back and in onDestroy, keeps a worker
 * from posting to a closed screen.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.GodfatherOffer;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

import java.util.HashMap;

/**
 * Suicide attackers ("suiciders") for respect points. MyGang opens it when the player has none
 * left for a suicide attack. The price is the godfather offer "suicider" (godfatherPage.aspx);
 * buying one avails that offer (availGodfatherOffer.aspx, offer 8), as the godfather store does.
 */
public class Suicide extends RPGParentActivity implements View.OnClickListener {
	/** The godfather offer id of a suicider. */
	static final int SUICIDER_OFFER = 8;

	private TextView countView;
	private TextView priceView;
	private TextView respectView;
	private ProgressDialog progressDialog;

	/**
	 * Set by onPause, so onResume can tell a return to the screen from the first start.
	 */
	boolean paused = false;
	boolean exiting = false;

	/** Respect points per suicider; -1 until the price has loaded. */
	private int price = -1;
	private String buyResult = "";

	/**
	 * Created with the activity on the UI thread, so runnables posted from the worker threads run
	 * there.
	 */
	final Handler handler = new Handler();

	/**
	 * Runs on the UI thread once the price has loaded.
	 */
	final Runnable priceRunnable = new Runnable() {
		public void run() {
			showPrice();
		}
	};

	/**
	 * Runs on the UI thread once the purchase request has finished.
	 */
	final Runnable buyRunnable = new Runnable() {
		public void run() {
			showBuyResult();
		}
	};

	/**
	 * Blocking request for the godfather offers; keeps the suicider price, or -1 when the request
	 * or the parse fails or the server sells no suiciders.
	 */
	final void loadPrice() {
		// Reset first, so a failed load never leaves an older price behind.
		price = -1;
		// Keeps its initial value when the request throws, so the parse below is skipped.
		String result = "";
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("gangId", String.valueOf(GameState.player.getGangId()));
			result = ServerApi.request("godfatherPage.aspx", data);
		} catch (ServerException e) {
		}
		if (!result.equals("")) {
			try {
				HashMap<String, GodfatherOffer> offers = ResponseParser.parseGodfatherPage(result);
				// A reply without a suicider entry leaves price at -1, which showPrice treats as
				// not available.
				if (offers != null && offers.get("suicider") != null) {
					price = offers.get("suicider").getPrice();
				}
			} catch (ServerException e) {
			}
		}
	}

	/**
	 * Blocking purchase of one suicider. buyResult holds "success" or the server's message, and
	 * stays "" when the request failed.
	 */
	final void buySuicider() {
		buyResult = "";
		String result = "";
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("gangId", String.valueOf(GameState.player.getGangId()));
			data.put("offerId", String.valueOf(SUICIDER_OFFER));
			result = ServerApi.request("availGodfatherOffer.aspx", data);
		} catch (ServerException e) {
			// The server's message becomes buyResult, and showBuyResult shows it in the failure
			// dialog.
			buyResult = e.getErrorMessage();
		}
		if (!result.equals("")) {
			try {
				buyResult = ResponseParser.parseAvailOffer(result, 0);
			} catch (ServerException e) {
				buyResult = e.getErrorMessage();
			}
		}
	}

	private void refreshCounts() {
		countView.setText(String.valueOf(GameState.player.getSuicideCount()));
		respectView.setText(String.valueOf(GameState.player.getRespectPoints()));
	}

	final void showPrice() {
		dismissProgress();
		refreshCounts();
		// -1 means the load failed; the dialog cannot be cancelled, so its OK, which closes the
		// screen, is the only way on.
		if (price < 0) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage("Suicide attackers are not available right now. Try again later.")
					.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		} else {
			priceView.setText(String.valueOf(price));
			findViewById(R.id.btnBuySuicider).setEnabled(true);
		}
	}

	final void showBuyResult() {
		dismissProgress();
		// The button comes back on after either outcome, so the player can try again.
		findViewById(R.id.btnBuySuicider).setEnabled(true);
		// Only the exact reply "success" counts; the respect points and the suicider count are
		// then updated locally, as the server did.
		if (buyResult != null && buyResult.equals("success")) {
			// Worked example: 50 respect points and a price of 20 leave 30, and the suicider count
			// rises by one; price is valid here because startBuy refuses to run without it.
			GameState.player.setRespectPoints(GameState.player.getRespectPoints() - price);
			GameState.player.setSuicideCount(GameState.player.getSuicideCount() + 1);
			refreshCounts();
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage("You have a new suicide attacker.")
					.setPositiveButton("Watch list", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Suicide.this, MyGang.class));
							finish();
						}
					})
					.setNegativeButton(getString(R.string.txt_ok), null).show();
		} else {
			// The generic failure text is used unless the server sent a non-empty message.
			String message = getString(R.string.msg_action_failure);
			if (buyResult != null && !buyResult.equals("")) {
				message = buyResult;
			}
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		}
	}

	private void startBuy() {
		// Without a loaded price there is nothing to charge, so the click is ignored.
		if (price < 0) {
			return;
		}
		// Example: a price of 20 with 15 respect points opens the offer to buy more instead of the
		// purchase; onResume shows the new total on return.
		if (GameState.player.getRespectPoints() < price) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage("You need " + price + " respect points for a suicide attacker. Get more respect points?")
					.setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Suicide.this, InAppProducts.class);
							intent.putExtra("inAppFrom", "Suicide");
							startActivity(intent);
						}
					})
					.setNegativeButton(getString(R.string.txt_cancel), null).show();
			return;
		}
		// The button stays off and the progress dialog cannot be cancelled until showBuyResult, so
		// a second tap cannot start a second purchase.
		findViewById(R.id.btnBuySuicider).setEnabled(false);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Getting a suicide attacker...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			public void run() {
				buySuicider();
				if (!exiting) {
					handler.post(buyRunnable);
				}
			}
		}.start();
	}

	private void dismissProgress() {
		// Any exception from dismiss is swallowed, so the result handling after it still runs.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The game starts over at StartGame and the dashboard is closed too; an exception there, such
	 * as when no dashboard is held, is ignored.
	 */
	private void restartGame() {
		startActivity(new Intent(this, StartGame.class));
		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Hands the package found in onResume to ReportErr and closes this screen.
	 */
	private void reportError(String packageName) {
		Intent intent = new Intent(this, ReportErr.class);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			exiting = true;
			finish();
		} else if (v.getId() == R.id.btnBuySuicider) {
			startBuy();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.suicide);
			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.btnBuySuicider).setOnClickListener(this);
			// Stays disabled until showPrice has a valid price.
			findViewById(R.id.btnBuySuicider).setEnabled(false);
			countView = (TextView) findViewById(R.id.txtSuiciderCount);
			priceView = (TextView) findViewById(R.id.txtSuiciderPrice);
			respectView = (TextView) findViewById(R.id.txtRespectPoints);

			// Without a player there are no counts to show and nothing to buy for, so the game
			// restarts before any request is made.
			if (GameState.player == null) {
				restartGame();
				return;
			}
			refreshCounts();
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			new Thread() {
				public void run() {
					loadPrice();
					if (!exiting) {
						handler.post(priceRunnable);
					}
				}
			}.start();
		} catch (Exception e) {
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Suicide: " + e.toString());
			UiUtils.showMessageDialog(this, getString(R.string.msg_action_failure));
		}
	}

	@Override
	public void onDestroy() {
		// Set before teardown, so a worker that finishes later posts nothing.
		exiting = true;
		UiUtils.recycleViewTree(findViewById(R.id.Root_Suicide));
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Only a return after a pause is checked, not the first resume.
		if (paused) {
			String packageName = UiUtils.findLauncherPackage(this);
			// A non-empty launcher package sends the player to the error report instead of
			// refreshing the counts.
			if (packageName != null && !packageName.equals("")) {
				reportError(packageName);
			} else if (GameState.player != null) {
				// Respect points bought meanwhile (InAppProducts) show at once.
				refreshCounts();
			}
			paused = false;
		}
		super.onResume();
	}
}
