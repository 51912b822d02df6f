/*
 * Shows one randomly picked ad image with two buttons whose "Ok" and "Cancel" labels are swapped
 * at random, so each button's meaning is read from its label and not from its id. Pressing the
 * button labelled "Ok" resets the Globals ad counters and runs OkActionTask on the UI thread. The
 * button labelled "Cancel" closes the screen. showWordCheck switches to a second layout with a
 * random four-letter word, and typing that word opens the ad URL that matches adIndex. A resume
 * that follows a pause checks UiUtils.findLauncherPackage, and a non-empty result sends the user
 * to ReportErr.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;

import java.util.Random;

public class AddsDialog extends RPGParentActivity implements View.OnClickListener {
	private boolean paused = false;
	private String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private int wordLength = 4;
	private Button okButton;
	private Button cancelButton;
	private int choice;
	private int adIndex;

	/**
	 * Picks each character on its own, uniformly from characters. With the 26 letters and length 4
	 * there are 26^4 = 456,976 possible words. A length of 0 gives an empty string. An empty
	 * characters string makes nextInt(0) throw.
	 */
	public static String randomString(Random rng, String characters, int length) {
		char[] text = new char[length];
		for (int i = 0; i < length; i++) {
			text[i] = characters.charAt(rng.nextInt(characters.length()));
		}
		return new String(text);
	}

	private void reportError(String packageName) {
		Intent reportJob = new Intent(this, ReportErr.class);
		reportJob.putExtra("packageName", packageName);
		startActivity(reportJob);

		// getCallingActivity is null when this screen was not started for a result, and the
		// resulting exception is swallowed, so finish below still runs.
		try {
			String backActivity;
			backActivity = this.getCallingActivity().getClassName();
			// Closes the list screen that opened this dialog, matched by its full class name built
			// from Globals.activityPackage.
			if (backActivity != null
					&& backActivity.equals(Globals.activityPackage + ".Weapons")) {
				Globals.weaponsScreen.finish();
			} else if (backActivity != null
					&& backActivity.equals(Globals.activityPackage + ".Properties")) {
				Globals.propertiesScreen.finish();
			} else if (backActivity != null && backActivity.equals(Globals.activityPackage + ".Jobs")) {
				Globals.jobsScreen.finish();
			}
		} catch (Exception ex) {

		}
		finish();
	}

	private Random rndGen;
	private String word;

	/**
	 * Registers the btnOkDownload listener only here, after word is set. The word check in onClick
	 * therefore never sees a null word.
	 */
	final void showWordCheck() {
		findViewById(R.id.changeGangName_Layout).setVisibility(View.GONE);
		findViewById(R.id.RandomWordLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOkDownload).setOnClickListener(this);

		rndGen = new Random();
		word = randomString(rndGen, letters, wordLength);
		TextView text = (TextView) findViewById(R.id.txtWord);
		text.setText(word);

	}

	private void openAdLink() {
		Intent i = null;
		// adIndex comes from showRandomAd, and each case must open the URL matching the image
		// shown there.
		switch (adIndex) {
		case 0:
			i = new Intent("android.intent.action.VIEW", Uri.parse(GameState.vmAdUrl));
			break;
		case 1:
			i = new Intent("android.intent.action.VIEW", Uri.parse(GameState.srAdUrl));
			break;
		case 2:
			i = new Intent("android.intent.action.VIEW", Uri.parse(GameState.mdAdUrl));
			break;
		case 3:
			i = new Intent("android.intent.action.VIEW", Uri.parse(GameState.gwAdUrl));
			break;
		case 4:
			i = new Intent("android.intent.action.VIEW", Uri.parse(GameState.nawAdUrl));
			break;
		case 5:
			i = new Intent("android.intent.action.VIEW", Uri.parse(GameState.fawAdUrl));
			break;
		case 6:
		case 7:
		case 8:
			i = new Intent("android.intent.action.VIEW", Uri.parse(GameState.dgpAdUrl));
			break;
		default:
			// Only reached if adIndex falls outside 0..8, which nextInt(9) never yields.
			i = new Intent("android.intent.action.VIEW", Uri.parse(GameState.dgpAdUrl));
			break;
		}
		this.startActivity(i);
		// Finishing after launching the browser means returning to the app does not land back on
		// this dialog.
		finish();
	}

	private void showRandomAd() {

		try {

			Random rn = new Random();
			// nextInt(9) yields 0..8. Indexes 6, 7 and 8 share one image here and one URL in
			// openAdLink, so that offer comes up 3 times in 9. Keep both switches in step.
			adIndex = rn.nextInt(9);
			switch (adIndex) {
			case 0:

				((ImageView) findViewById(R.id.editGangName))
						.setBackgroundResource(R.drawable.ads_vm);
				break;
			case 1:
				((ImageView) findViewById(R.id.editGangName))
						.setBackgroundResource(R.drawable.ads_sr);
				break;
			case 2:
				((ImageView) findViewById(R.id.editGangName))
						.setBackgroundResource(R.drawable.ads_md);
				break;
			case 3:
				((ImageView) findViewById(R.id.editGangName))
						.setBackgroundResource(R.drawable.ads_gw);
				break;
			case 4:
				((ImageView) findViewById(R.id.editGangName))
						.setBackgroundResource(R.drawable.ads_naw);
				break;
			case 5:
				((ImageView) findViewById(R.id.editGangName))
						.setBackgroundResource(R.drawable.ads_faw);
				break;
			case 6:
			case 7:
			case 8:
				((ImageView) findViewById(R.id.editGangName))
						.setBackgroundResource(R.drawable.ads_dgp);
				break;
			default:
				((ImageView) findViewById(R.id.editGangName))
						.setBackgroundResource(R.drawable.ads_dgp);
			}
		} catch (Exception ex) {
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnOkDownload) {
			EditText txtRndInput = (EditText) findViewById(R.id.editRandomWord);
			// The comparison ignores case, so "abcd" matches "ABCD". A miss only shows an alert,
			// and the same word stays in place for another try.
			if (word.equalsIgnoreCase(txtRndInput.getText().toString())) {
				openAdLink();
			} else {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				alt_bld.setTitle(getString(R.string.dialog_title))
						.setMessage("Please enter the correct word.")
						.setPositiveButton(getString(R.string.txt_ok),
								new AddsDialogClickListener(AddsDialog.this))
						.show();
			}
		} else {
			// Reached by btnOk and btnCancel. The counters are reset before the label is read, so
			// both choices clear them.
			Globals.adCount = 0;
			Globals.adTimer = 0;
			Globals.adStep = 0;
			Button randomBtn = (Button) findViewById(v.getId());
			// contentEquals is exact and case-sensitive, so the labels set in onCreate must stay
			// "Ok" and "Cancel". With choice 1, tapping btnOk finds "Cancel" and just finishes.
			if ("Ok".contentEquals(randomBtn.getText())) {
				runOnUiThread(new OkActionTask(AddsDialog.this));
			} else if ("Cancel".contentEquals(randomBtn.getText())) {
				finish();
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);

			setContentView(LayoutFactory.getInstance().getAddsDialogLayout());

			showRandomAd();
			Random rn = new Random();
			// choice is 0 or 1. 0 keeps the natural labels, and 1 swaps them.
			choice = rn.nextInt(2);
			okButton = (Button) findViewById(R.id.btnOk);
			okButton.setOnClickListener(this);
			cancelButton = (Button) findViewById(R.id.btnCancel);
			cancelButton.setOnClickListener(this);
			findViewById(R.id.btnCancel).setOnClickListener(this);
			if (choice == 0) {
				okButton.setText("Ok");
				cancelButton.setText("Cancel");

			} else {
				okButton.setText("Cancel");
				cancelButton.setText("Ok");
			}

		} catch (Exception e) {
			// If setup fails, the exception is logged and the dialog closes instead of showing a
			// half-built screen.
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN AddsDialog: " + e.toString());

			finish();
		}
	}

	@Override
	public void onDestroy() {
		UiUtils.recycleViewTree(findViewById(R.id.Root_AddsDialog));
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming Back means the dialog can only be left through its buttons, the ad link, or
		// the ReportErr path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {

		// The flag limits the launcher check in onResume to resumes that follow a pause, so the
		// first resume after onCreate skips it.
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		if (paused) {
			String packageName = UiUtils.findLauncherPackage(this);

			if (packageName != null && !packageName.equals("")) {
				reportError(packageName);
			}
			paused = false;
		}
		super.onResume();
	}

}
