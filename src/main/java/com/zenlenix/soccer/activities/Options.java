/*
 * Runs the options screen: it shows the player's cash, vitals, gang size, level and experience,
 * and lets the user toggle sounds, screen wake and notifications and set a password and email.
 * Saved settings live in static UiUtils fields (pendingMessage for the notification state,
 * pendingTitle for the password, lastError for the email) and are mirrored to Prefs. The
 * notificationState, password and email fields hold the user's unsaved edits, and
 * hasUnsavedChanges compares the two sets. fetchOptions and saveOptions make blocking server
 * requests, and refreshOptionViews shows the outcome and dismisses the progress dialog that
 * onCreate or startSave opened. A poll thread is started in onCreate and onResume and interrupted
 * in onPause, and navigation to the stat screens is blocked until a password and email have been
 * saved.
 */
package com.zenlenix.soccer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.storage.Prefs;
import com.geniteam.roleplayinggame.utils.Fonts;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.zenlenix.soccer.support.EmailValidator;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.ScreenSize;
import com.zenlenix.soccer.support.TrackingEvents;
import com.zenlenix.soccer.support.UiUtils;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;

import java.util.HashMap;
import java.util.Timer;

/**
 * Implements View.OnClickListener so that a single onClick handles every checkbox, button and stat
 * box that registerListeners wires up.
 */
public class Options extends RPGParentActivity implements View.OnClickListener {
	private ProgressBar levelProgressBar;
	private ProgressDialog progressDialog;
	private Timer refreshTimer;
	private TextView cashTimeLabel;
	private TextView energyTimeLabel;
	private TextView healthTimeLabel;
	private TextView staminaTimeLabel;
	/**
	 * When true and optionValues[1] is null, refreshOptionViews shows the GPS settings message
	 * instead of the options and then clears this flag.
	 */
	boolean gpsCheckPending;
	/**
	 * Unsaved notification choice, "Enable" or "Disable"; "Disable" goes with the notification
	 * checkbox being ticked.
	 */
	private String notificationState = "";
	/**
	 * Unsaved password edit; saveOptions sends it and copies it to UiUtils.pendingTitle only when
	 * the reply reports success.
	 */
	String password = "";
	/**
	 * Parsed loadOptNotice.aspx reply: index 0 is the notification flag, 1 the password and 2 the
	 * email. fetchOptions replaces the whole array with the parser's result.
	 */
	private String[] optionValues = new String[2];
	private final int idleState = 0;
	private final int activeState = 1;
	/**
	 * Refreshed from the password checkbox in validateBeforeSave and saveOptions.
	 */
	private boolean passwordChecked = false;
	/**
	 * Unsaved email edit; it is written to UiUtils.lastError only after a successful save.
	 */
	String email = "";
	private final int errorState = 2;
	private boolean emailChecked = false;
	/**
	 * Set by saveOptions; an empty string means no error, and refreshOptionViews shows any
	 * non-empty value in an error dialog.
	 */
	private String errorMessage = "";
	/**
	 * Set by onPause and cleared in onResume, so the resume handling runs only after a real pause
	 * and not on the first resume after onCreate.
	 */
	boolean paused = false;
	/**
	 * Set by onStop and by the back key; onRestart reloads the player stats when it is true.
	 */
	boolean needsRefresh = false;
	boolean exiting = false;
	/**
	 * Poll thread handle; null means no thread is running, which lets startLoaderThread avoid
	 * starting a second one.
	 */
	private Thread loaderThread = null;
	
    /**
     * Both handlers are created with the activity on the thread that constructs it, so work posted
     * to them runs on that thread's looper.
     */
    final Handler uiHandler = new Handler();

    final Handler pollHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The layout comes from LayoutFactory and is installed before super.onCreate, so the
			// options views already exist when the parent's onCreate runs.
			setContentView(LayoutFactory.getInstance().getOptionsLayout());
			super.onCreate(savedInstanceState);
			try {
				RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.BG_Screen_Options);
				final LayoutParams layoutParams = UiUtils.getScreenLayoutParams(this);
				mainLayout.setLayoutParams(layoutParams);
			} catch (Exception e) {
				// finish only schedules the close; onCreate carries on and still sets up the rest
				// of the screen.
				finish();
			}

			// Set fonts and checkbox states
			applyFontsAndChecks();
			// The edit copies start equal to the saved values, so hasUnsavedChanges is false until
			// the user changes something.
			notificationState = UiUtils.pendingMessage;
			password = UiUtils.pendingTitle;
			email = UiUtils.lastError;
			cashTimeLabel = (TextView) findViewById(R.id.txtCashTime);
			energyTimeLabel = (TextView) findViewById(R.id.txtEnergyTime);
			healthTimeLabel = (TextView) findViewById(R.id.txtHealthTime);
			staminaTimeLabel = (TextView) findViewById(R.id.txtStaminaTime);
			// Without a loaded player the screen cannot show stats or build server requests, so it
			// goes back to the start screen.
			if (GameState.player == null) {
				returnToStart();
			} else {
				startLoaderThread();
				loadPlayerStats();
				registerListeners();
				// Load data if not already loaded
				if (needsSettingsLoad()) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.txt_load)
							+ "...");
					progressDialog.setIndeterminate(true);
					progressDialog.show();
					final Thread t = new OptionsLoadThread(this);
					t.start();
				} else {
					((EditText) findViewById(R.id.txtEmail))
							.setText(UiUtils.lastError);
					((CheckBox) findViewById(R.id.chkEmail)).setChecked(true);
					((EditText) findViewById(R.id.txtPasssword))
							.setText(UiUtils.pendingTitle);
					((CheckBox) findViewById(R.id.chkPassword)).setChecked(true);
				}
				applyLayoutSizes();
			}
		} catch (Exception e) {
			// Any failure while building the screen is logged and reported in a dialog rather than
			// crashing the activity.
			Log.e(getString(R.string.tag_exception_oncreate), "ERROR IN Options: "
					+ e.toString());
			UiUtils.showMessageDialog(this,
					getString(R.string.msg_option_fail));
		}
	}

	@Override
	public void onDestroy() {
		// Releases the view tree's resources before the activity is torn down; System.gc only asks
		// for a collection.
		UiUtils.recycleViewTree(findViewById(R.id.Root_Options));
		System.gc();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc) handle click event catches user's response and direct to
	 * proper view
	 */
	@Override
	public void onClick(final View v) {
		// The parent class handles the click first; the switch then acts on this screen's own view
		// ids, and ids it does not list are ignored.
		super.onClick(v);
		// Created on every click, but only the checkbox cases fill it, as the parameters of the
		// logged event.
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.txtCash:
			// Each stat box opens another screen only when a password and email are saved.
			// Otherwise warnIfCredentialsMissing shows its prompt and the user stays here.
			if (!warnIfCredentialsMissing()) {
				final Intent myIntent = new Intent(Options.this, Bank.class);
				startActivity(myIntent);
				finish();
			}
			break;

		case R.id.ExperienceBox:
			if (!warnIfCredentialsMissing()) {
				Intent intent = new Intent(Options.this, GangInfoDialog.class);
				intent.putExtra("gang", GameState.player);
				// Starts GangInfoDialog with request code 1901 and the player as the "gang" extra,
				// then finishes this activity straight away.
				startActivityForResult(intent, 1901);
				intent = null;
				finish();
			}
			break;

		case R.id.GangBox:
			if (!warnIfCredentialsMissing()) {
				final Intent recruitIntent = new Intent(Options.this, Recruit.class);
				startActivity(recruitIntent);
				finish();
			}
			break;

		// The stamina box and the energy box both open GodfatherNew.
		case R.id.StaminaBox:
			if (!warnIfCredentialsMissing()) {
				final Intent godfatherIntent = new Intent(this, GodfatherNew.class);
				startActivity(godfatherIntent);
				finish(); // Close the activity
			}
			break;

		case R.id.HealthBox:
			if (!warnIfCredentialsMissing()) {
				final Intent doctorIntent = new Intent(this, Doctor.class);
				startActivity(doctorIntent);
				finish();
			}
			break;

		case R.id.EnergyBox:
			if (!warnIfCredentialsMissing()) {
				final Intent godfatherIntent = new Intent(this, GodfatherNew.class);
				startActivity(godfatherIntent);
				finish(); // Close the activity
			}
			break;

		case R.id.btnSave:
			UiUtils.logScreen(TrackingEvents.optionsSave);
			// Save is not gated by warnIfCredentialsMissing, because saving is how the credentials
			// first get stored.
			validateBeforeSave();
			break;

		case R.id.btnBack:
			if (!warnIfCredentialsMissing()) {
				// Back asks whether to save when the edits differ from the saved values, and
				// otherwise just closes.
				if (hasUnsavedChanges()) {
					confirmSaveChanges();
				} else {
					finish();
				}
			}
			break;

		case R.id.chkSounds:
			// Use hashmap to store event name and values pairs..

			paramMap.put("Options", "Sounds");
			// Each checkbox click logs an options event naming the setting, then applies the box's
			// new checked state.
			UiUtils.logEventWithParams(TrackingEvents.options, paramMap);
			final boolean enabled = ((CheckBox) findViewById(R.id.chkSounds))
					.isChecked();
			setSoundsEnabled(enabled);
			break;

		case R.id.chkGameWake:
			paramMap.put("Options", "timeout");
			UiUtils.logEventWithParams(TrackingEvents.options, paramMap);
			final boolean keepAwakeEnabled = ((CheckBox) findViewById(R.id.chkGameWake))
					.isChecked();
			setWakeLockEnabled(keepAwakeEnabled);
			break;

		case R.id.chkNotification:
			paramMap.put("Options", "Disable Notification");
			UiUtils.logEventWithParams(TrackingEvents.options, paramMap);
			final boolean notificationIsEnabled = ((CheckBox) findViewById(R.id.chkNotification))
					.isChecked();
			// A ticked box means notifications are disabled.
			setNotificationEnabled(notificationIsEnabled);
			break;

		case R.id.chkPassword:
			paramMap.put("Options", "Password");
			UiUtils.logEventWithParams(TrackingEvents.options, paramMap);
			final boolean setPassword = ((CheckBox) findViewById(R.id.chkPassword))
					.isChecked();
			applyPassword(setPassword);
			break;

		case R.id.chkEmail:
			paramMap.put("Options", "Email");
			UiUtils.logEventWithParams(TrackingEvents.options, paramMap);
			final boolean setEmail = ((CheckBox) findViewById(R.id.chkEmail))
					.isChecked();
			applyEmail(setEmail);
			break;
		}
	}

	/**
	 * Saves email address to memory
	 * 
	 * @param enabled
	 *            if field is checked for save
	 */
	private void applyEmail(boolean enabled) {
		// The field is read when the box is ticked. A valid address becomes the pending email; an
		// invalid one shows an alert, unticks the box and leaves the pending email as it was.
		if (enabled) {
			final String addr = ((EditText) findViewById(R.id.txtEmail))
					.getText().toString();
			if (EmailValidator.isValid(addr)) {
				email = addr;
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_email_error))
						.setPositiveButton(getString(R.string.txt_ok), null).show();
				((CheckBox) findViewById(R.id.chkEmail)).setChecked(false);
			}
		} else {
			// Unticking clears the pending email, which validateBeforeSave then rejects.
			email = "";
		}
	}

	/**
	 * Checks if password and email are specified and shows a prompt if not
	 * 
	 * @return true if password or email is missing
	 */
	private boolean warnIfCredentialsMissing() {
		boolean hasErrors = false;
		// Checks the saved values, not the pending edits, so typed credentials do not count until
		// they have been saved. The string "empty" is treated as missing, the same as an empty
		// string.
		if (UiUtils.pendingTitle.equals("")
				|| UiUtils.pendingTitle.equals("empty")
				|| UiUtils.lastError.equals("")
				|| UiUtils.lastError.equals("empty")) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_missing_credentials))
					.setPositiveButton(getString(R.string.txt_ok), null).show();
			hasErrors = true;
		}
		return hasErrors;
	}

	/**
	 * Validates password and email fields and starts the save thread if the
	 * options have changed
	 */
    final void validateBeforeSave() {
        // Both checkbox states are read again here because the boxes can change after their click
        // handlers ran.
        passwordChecked = ((CheckBox) findViewById(R.id.chkPassword)).isChecked();
        emailChecked = ((CheckBox) findViewById(R.id.chkEmail)).isChecked();
        String msg = "";
        // Checks run in the order password box, password value, email box, email value, and only
        // the first failure's message is shown. Example: a ticked password box with "" as the
        // password gives msg_empty_pw even if the email box is also unticked.
        if (!passwordChecked) {
            msg = getString(R.string.msg_checked_pw);
        } else if (password == null || password.equals("")) {
            msg = getString(R.string.msg_empty_pw);
        } else if (!emailChecked) {
            msg = getString(R.string.msg_checked_eid);
        } else if (email == null || email.equals("")) {
            msg = getString(R.string.msg_empty_eid);
        }
        // With no error, a save starts only if something differs from the saved values; an
        // unchanged form does nothing and shows nothing.
        if (!msg.equals("")) {
            UiUtils.showErrorDialog(this, msg);
        } else if (hasUnsavedChanges()) {
            startSave();
        }
    }

    /**
     * Determines whether new options have been issued
     *
     * @return return the options saved comparison result
     */
    private boolean hasUnsavedChanges() {
        // True when any of the three pending values differs from its saved counterpart. Sound and
        // wake changes are stored at once and are not part of this check.
        return !UiUtils.pendingMessage.equals(notificationState)
                || !UiUtils.pendingTitle.equals(password)
                || !UiUtils.lastError.equals(email);
    }

    /**
     * Launches data save thread
     */
    private void startSave() {
        // The dialog stays up until refreshOptionViews dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_saving) + "...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The save work runs on an OptionsSaveThread given this activity, not in the click
        // handler.
        final Thread t = new OptionsSaveThread(this);
        t.start();
    }

    /**
     * Sends data to server to issue submitted options
     */
    final void saveOptions() {
        String response = "";
        // Clears the previous error so that a stale message is not shown after this attempt.
        errorMessage = "";
        try {
            passwordChecked = ((CheckBox) findViewById(R.id.chkPassword)).isChecked();
            emailChecked = ((CheckBox) findViewById(R.id.chkEmail)).isChecked();
            final HashMap<String, String> gangData = new HashMap<String, String>();
            // The gang id becomes a string by concatenation with "".
            gangData.put("gangId", (GameState.player.getGangId()) + "");
            // Only "Disable" sends optNotice=false; "Enable", an empty string or null all send
            // true.
            if (notificationState != null
                    && notificationState.equals("Disable")) {
                gangData.put("optNotice", "false");
            } else {
                gangData.put("optNotice", "true");
            }
            gangData.put("password", password);
            gangData.put("eid", email);
            response = ServerApi.request("optNotice.aspx", gangData);
        } catch (final ServerException se) {
        }
        // A ServerException leaves response empty, and that becomes the generic save error below.
        if (!response.equals("")) {
            // Only a reply containing "Success" commits the pending values to the UiUtils statics
            // and Prefs, after which hasUnsavedChanges returns false. A reply containing
            // "alreadytaken" sets the taken-email message, and any other non-empty reply stores
            // nothing and sets no error.
            if (response.contains("Success")) {
                UiUtils.pendingMessage = notificationState;
                Prefs.storeNotificationState(this, "soccer_userdata",
                        UiUtils.pendingMessage);

                UiUtils.pendingTitle = password;
                Prefs.storePassword(this, "soccer_userdata",
                        UiUtils.pendingTitle);

                UiUtils.lastError = email;
                Prefs.storeEmail(this, "soccer_userdata", UiUtils.lastError);
            } else if (response.contains("alreadytaken")) {
                errorMessage = getString(R.string.msg_eid_taken);
            }
        } else {
            errorMessage = getString(R.string.msg_data_save_err);
        }
    }

	/**
	 * Displays data load result
	 */
    final void refreshOptionViews() {
        try {
            // Wrapped because the dialog may be null or already gone; any failure to dismiss is
            // ignored.
            progressDialog.dismiss();
        } catch (final Exception e) {
        }
        // The GPS message takes priority over every other outcome, including a save error.
        if (gpsCheckPending && optionValues[1] == null) {
            UiUtils.showMessageDialog(this, getString(R.string.gps_data_settings));
            gpsCheckPending = false;
        } else {
            if (!errorMessage.equals("")) {
                UiUtils.showErrorDialog(this, errorMessage);
            } else {
                // Syncs every control from the saved statics: the sounds box from adsEnabled, the
                // wake box from soundEnabled, and the notification box ticked only for exactly
                // "Disable".
                if (UiUtils.adsEnabled) {
                    ((CheckBox) findViewById(R.id.chkSounds)).setChecked(true);
                } else {
                    ((CheckBox) findViewById(R.id.chkSounds))
                            .setChecked(false);
                }
                if (UiUtils.soundEnabled) {
                    ((CheckBox) findViewById(R.id.chkGameWake)).setChecked(true);
                } else {
                    ((CheckBox) findViewById(R.id.chkGameWake)).setChecked(false);
                }
                if (UiUtils.pendingMessage.equals("Disable")) {
                    ((CheckBox) findViewById(R.id.chkNotification)).setChecked(true);
                } else {
                    ((CheckBox) findViewById(R.id.chkNotification)).setChecked(false);
                }
                // A saved password is put in the field and its box ticked; none clears the field
                // and unticks the box.
                if (!UiUtils.pendingTitle.equals("")) {
                    ((EditText) findViewById(R.id.txtPasssword))
                            .setText(UiUtils.pendingTitle);
                    ((CheckBox) findViewById(R.id.chkPassword)).setChecked(true);
                } else {
                    ((EditText) findViewById(R.id.txtPasssword)).setText("");
                    ((CheckBox) findViewById(R.id.chkPassword)).setChecked(false);
                }
                if (!UiUtils.lastError.equals("")) {
                    // An email of "alreadytaken" is shown as the taken-email error instead of
                    // being put in the field, and the email box keeps its current state.
                    if (!UiUtils.lastError.equals("alreadytaken")) {
                        ((EditText) findViewById(R.id.txtEmail))
                                .setText(UiUtils.lastError);
                        ((CheckBox) findViewById(R.id.chkEmail)).setChecked(true);
                    } else {
                        UiUtils.showErrorDialog(this,
                                getString(R.string.msg_eid_taken));
                    }
                } else {
                    ((CheckBox) findViewById(R.id.chkEmail)).setChecked(false);
                    // With no saved email, the box is unticked and the user is asked to enter an
                    // email and a password.
                    UiUtils.showErrorDialog(this, getString(R.string.msg_enter_eid_pw));
                }
            }
        }
    }

    /**
     * Fetches options from server
     */
    final void fetchOptions() {
        String response = "";
        try {
            final HashMap<String, String> gangData = new HashMap<String, String>();
            // The request carries only the gang id, so GameState.player must be set before this
            // runs.
            gangData.put("gangId", (GameState.player.getGangId()) + "");
            response = ServerApi.request("loadOptNotice.aspx", gangData);
        } catch (final ServerException se) {
        }
        // A ServerException leaves response empty, so nothing changes and the earlier values stay.
        if (!response.equals("")) {
            try {
                optionValues = ResponseParser
                        .parseOptionValues(response);
                // The flag is matched by substring: "true" or "True" maps to "Enable" and "false"
                // or "False" to "Disable". Any other text leaves the notification state untouched.
                if (optionValues[0].contains("true")
                        || optionValues[0].contains("True")) {
                    UiUtils.pendingMessage = "Enable";
                    Prefs.storeNotificationState(this,
                            "soccer_userdata", UiUtils.pendingMessage);
                    notificationState = UiUtils.pendingMessage;
                } else if (optionValues[0].contains("false")
                        || optionValues[0].contains("False")) {
                    UiUtils.pendingMessage = "Disable";
                    Prefs.storeNotificationState(this,
                            "soccer_userdata", UiUtils.pendingMessage);
                    notificationState = UiUtils.pendingMessage;

                }
                // Password and email are taken as returned and written to the UiUtils static, to
                // Prefs and to the pending field, so the form starts with no unsaved changes.
                UiUtils.pendingTitle = optionValues[1];
                Prefs.storePassword(this, "soccer_userdata",
                        UiUtils.pendingTitle);
                password = UiUtils.pendingTitle;
                UiUtils.lastError = optionValues[2];
                Prefs.storeEmail(this, "soccer_userdata", UiUtils.lastError);
                email = UiUtils.lastError;
            } catch (final ServerException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Stores the sound setting and reverts the checkbox if storing fails
	 * 
	 */
	private void setSoundsEnabled(final boolean enabled) {
		// Prefs reports whether storing worked. Only then is UiUtils.adsEnabled updated; otherwise
		// the box is flipped back to its previous state.
		final boolean status = Prefs.storeSoundsEnabled(this,
				"soccer_userdata", enabled);
		if (status) {
			UiUtils.adsEnabled = enabled;
		} else {
			((CheckBox) findViewById(R.id.chkSounds)).setChecked(!enabled);
		}
	}

	/**
	 * Stores the wake lock setting, releases the wake lock when checked and
	 * acquires it otherwise; reverts the checkbox if storing fails
	 * 
	 */

	private void setWakeLockEnabled(final boolean enabled) {
		// Prefs reports whether storing worked; on failure the box is flipped back and neither the
		// lock nor UiUtils.soundEnabled changes.
		final boolean status = Prefs.storeWakeLockEnabled(this,
				"soccer_userdata", enabled);
		if (status) {
			if (enabled) {
				try {
					// Exceptions from release or acquire, such as a null Globals.wakeLock, are
					// ignored, and the setting is still recorded below.
					Globals.wakeLock.release();
				} catch (final Exception e) {
				}
			} else {
				try {
					Globals.wakeLock.acquire();
				} catch (final Exception e) {
				}
			}
			UiUtils.soundEnabled = enabled;
		} else {
			((CheckBox) findViewById(R.id.chkGameWake)).setChecked(!enabled);
		}
	}

	/**
	 * Checked disables notifications, unchecked enables them
	 * 
	 */

	private void setNotificationEnabled(final boolean enabled) {
		// Only the pending value changes; nothing is sent or stored until a save.
		if (enabled) {
			notificationState = "Disable";
		} else {
			notificationState = "Enable";
		}
	}

	/**
	 * Mirrors applyEmail. A password that passes GameUtils.isValidPassword becomes the pending
	 * one; otherwise an alert shows, the box is unticked and the pending password is left
	 * unchanged. Unticking clears it.
	 */
	private void applyPassword(boolean enabled) {
		if (enabled) {
			final String newPass = ((EditText) findViewById(R.id.txtPasssword))
					.getText().toString();
			if (GameUtils.isValidPassword(newPass)) {
				password = newPass;
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.msg_password_error))
						.setPositiveButton(getString(R.string.txt_ok), null).show();
				((CheckBox) findViewById(R.id.chkPassword)).setChecked(false);
			}
		} else {
			password = "";
		}
	}

	/**
	 * option return to the start game
	 * 
	 */

	private void returnToStart() {
		// Also closes the dashboard screen held in Globals; if that reference is null or finishing
		// fails, the exception is ignored.
		final Intent startGameIntent = new Intent(this, StartGame.class);
		startActivity(startGameIntent);
		finish();
		try {
			Globals.dashBoardScreen.finish();
		} catch (final Exception e) {
		}
	}

	private boolean needsSettingsLoad() {
		boolean result = false;
		// True when any saved value is empty, or when the password or email holds the "empty"
		// marker; the notification state counts only when it is empty.
		if (UiUtils.pendingMessage.equals("")
				|| UiUtils.pendingTitle.equals("")
				|| UiUtils.pendingTitle.equals("empty")
				|| UiUtils.lastError.equals("")
				|| UiUtils.lastError.equals("empty")) {
			result = true;
		}
		return result;
	}

	/**
	 * Every clickable control routes to onClick, and the two text fields also get watchers built
	 * with this activity.
	 */
	private void registerListeners() {
		findViewById(R.id.chkSounds).setOnClickListener(this);
		findViewById(R.id.chkGameWake).setOnClickListener(this);
		findViewById(R.id.chkNotification).setOnClickListener(this);
		findViewById(R.id.chkPassword).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.chkEmail).setOnClickListener(this);
		findViewById(R.id.txtCash).setOnClickListener(this);
		findViewById(R.id.EnergyBox).setOnClickListener(this);
		findViewById(R.id.StaminaBox).setOnClickListener(this);
		findViewById(R.id.HealthBox).setOnClickListener(this);
		findViewById(R.id.GangBox).setOnClickListener(this);
		findViewById(R.id.ExperienceBox).setOnClickListener(this);
		final EditText txtPassword = (EditText) findViewById(R.id.txtPasssword);
		final TextWatcher passwordWatcher = new OptionsPasswordWatcher(this);
		txtPassword.addTextChangedListener(passwordWatcher);
		final EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
		final TextWatcher emailWatcher = new OptionsEmailWatcher(this);
		txtEmail.addTextChangedListener(emailWatcher);
	}

	/**
	 * Sets typefaces and the level bar drawable, then ticks the three toggles from the saved
	 * statics.
	 */
	private void applyFontsAndChecks() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(Fonts.regularFont);
		((TextView) findViewById(R.id.labelOptions)).setTypeface(Fonts.boldFont);
		((TextView) findViewById(R.id.labelGang)).setTypeface(Fonts.regularFont);
		((ProgressBar) findViewById(R.id.levelProgress)).setProgressDrawable(Globals.levelProgressDrawable);
		((TextView) findViewById(R.id.txtExpPoints)).setTypeface(Fonts.boldFont);
        ((CheckBox) findViewById(R.id.chkSounds)).setTypeface(Fonts.regularFont);

		if (UiUtils.adsEnabled) {
			((CheckBox) findViewById(R.id.chkSounds)).setChecked(true);
		} else {
			((CheckBox) findViewById(R.id.chkSounds)).setChecked(false);
		}
		if (UiUtils.soundEnabled) {
			((CheckBox) findViewById(R.id.chkGameWake)).setChecked(true);
		} else {
			((CheckBox) findViewById(R.id.chkGameWake)).setChecked(false);
		}
		// Compared without regard to case: anything other than "Enable", including "", ticks the
		// notification box, whereas refreshOptionViews ticks it only for exactly "Disable".
		if (UiUtils.pendingMessage.equalsIgnoreCase("Enable")) {
			((CheckBox) findViewById(R.id.chkNotification))
					.setChecked(false);
		} else {
			((CheckBox) findViewById(R.id.chkNotification))
					.setChecked(true);
		}
	}

    /**
     * Reads every value from GameState.player; any exception, for example from a missing view,
     * shows a load failure dialog instead.
     */
    private void loadPlayerStats() {
        try {
            if (GameState.player == null) {
                returnToStart();
            } else {
                // Cash is formatted by GameUtils.formatCurrency. The level text is set to 0 first
                // and overwritten with the real level further down.
                final String cashText = GameUtils
                        .formatCurrency(GameState.player
                                .getCash());
                // Set the money
                ((TextView) findViewById(R.id.txtCash)).setText(cashText);
                // Reset the level
                ((TextView) findViewById(R.id.txtLevel)).setText(0 + "");
                // Set Energy
                ((TextView) findViewById(R.id.txtCurrentEnergy))
                        .setText(GameState.player.getEnergy() + "");
                ((TextView) findViewById(R.id.txtMaxEnergy))
                        .setText("/"
                                + GameState.player.getMaxEnergy());
                // Set Health
                ((TextView) findViewById(R.id.txtCurrentHealth))
                        .setText(GameState.player.getHealth() + "");
                ((TextView) findViewById(R.id.txtMaxHealth))
                        .setText("/"
                                + GameState.player.getMaxHealth());
                // Set Stamina
                ((TextView) findViewById(R.id.txtCurrentStamina))
                        .setText(GameState.player
                                .getStamina()
                                + "");
                ((TextView) findViewById(R.id.txtMaxStamina))
                        .setText("/"
                                + GameState.player.getMaxStamina());
                // Set the gang
                ((TextView) findViewById(R.id.txtGangSize))
                        .setText(GameState.player.getGangSize() + "");
                // Set the level
                ((TextView) findViewById(R.id.txtLevel))
                        .setText(GameState.player.getLevel()
                                + "");
                // The bar's maximum is the experience needed and its progress the current
                // experience. Example: 40 of 100 fills the bar to 40/100 and the label reads
                // "(40/100)".
                levelProgressBar = (ProgressBar) findViewById(R.id.levelProgress);
                levelProgressBar.setMax(GameState.player.getMaxExperience());
                levelProgressBar.setProgress(GameState.player.getExperience());
                ((TextView) findViewById(R.id.txtExpPoints)).setText("("
                        + GameState.player.getExperience() + "/"
                        + GameState.player.getMaxExperience() + ")");
            }
        } catch (final Exception e) {
            UiUtils.showMessageDialog(this,
                    getString(R.string.msg_load_failure));
        }
    }

	/**
	 * Expects at least four timer strings, in the order cash, energy, health, stamina. Any
	 * exception, including a shorter array, is ignored and the labels keep their old text.
	 */
	final void updateTimeLabels() {
		try {
			final String[] timerLabels = GameUtils.getTimerLabels();
			cashTimeLabel.setText(timerLabels[0]);
			energyTimeLabel.setText(timerLabels[1]);
			healthTimeLabel.setText(timerLabels[2]);
			staminaTimeLabel.setText(timerLabels[3]);
		} catch (final Exception e) {
		}
	}
	
    /**
     * Writes energy, health and stamina from indices 0, 1 and 2 of GameUtils.getStatValues; the
     * maximum values are not touched, and exceptions are ignored.
     */
    final void updateVitals() {
        try {
            final int[] vals = GameUtils.getStatValues();

            final TextView energyValue = ((TextView) findViewById(R.id.txtCurrentEnergy));
            energyValue.setText(vals[0] + "");

            final TextView healthValue = ((TextView) findViewById(R.id.txtCurrentHealth));
            healthValue.setText(vals[1] + "");

            final TextView staminaValue = ((TextView) findViewById(R.id.txtCurrentStamina));
            staminaValue.setText(vals[2] + "");
        } catch (final Exception e) {
        }
    }

	@Override
	public void onStop() {
		// Marks the stats as stale so that onRestart reloads them when the screen comes back.
		needsRefresh = true;
		super.onStop();
	}

	@Override
	public void onResume() {
		// Runs only after onPause. If UiUtils.findLauncherPackage returns a non-empty name, the
		// error report screen opens and this one finishes; otherwise the poll thread restarts and
		// the stats reload.
		if (paused) {
			final String packageName = UiUtils.findLauncherPackage(this);
			if (packageName != null && !packageName.equals("")) {
				reportError(packageName);
				needsRefresh = false;
			} else {
				startLoaderThread();
				loadPlayerStats();
			}
			paused = false;
		}
		super.onResume();
	}

	public void applyLayoutSizes() {
		final float screenDensity = getResources().getDisplayMetrics().density;
		// Rows are 65dp tall, or 80dp when the screen is at least 1024 wide and the density is at
		// most 1.0. Example: width 1280 at density 1.0 gives 80dp; the same width at density 1.5
		// gives 65dp.
		int layoutHeight = 65;
		if (ScreenSize.screenWidth >= 1024 && screenDensity <= 1.0f) {
			layoutHeight = 80;
		}
		
		// Sound Toggle
 		UiUtils.applyLayoutParams(this, findViewById(R.id.LinearLayoutSound),
 				LayoutParams.FILL_PARENT, UiUtils.dipToPx(layoutHeight, this), LayoutParams.FILL_PARENT,
 				UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this));
 		
		// Disable Notification
 		UiUtils.applyLayoutParams(this, findViewById(R.id.LLDisableNotification),
 				LayoutParams.FILL_PARENT, UiUtils.dipToPx(layoutHeight, this), LayoutParams.FILL_PARENT,
 				UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this));
 		
		// Game Wake
 		UiUtils.applyLayoutParams(this, findViewById(R.id.LinearLayoutGameWake),
 				LayoutParams.FILL_PARENT, UiUtils.dipToPx(layoutHeight, this), LayoutParams.FILL_PARENT,
 				UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this));
 		
		// Email
 		UiUtils.applyLayoutParams(this, findViewById(R.id.LinearLayoutEmail),
 				LayoutParams.FILL_PARENT, UiUtils.dipToPx(layoutHeight, this), LayoutParams.FILL_PARENT,
 				UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this));

		// Password
 		UiUtils.applyLayoutParams(this, findViewById(R.id.LinearLayoutPassword),
 				LayoutParams.FILL_PARENT, UiUtils.dipToPx(layoutHeight, this), LayoutParams.FILL_PARENT,
 				UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this), UiUtils.dipToPx(5, this));
 		
 		// The two relative layouts get the same row height but pass FILL_PARENT and zeros in the
 		// remaining positions instead of the 5dp values.
 		UiUtils.applyLayoutParams(this, findViewById(R.id.RelativeLayout03),
 				LayoutParams.FILL_PARENT, UiUtils.dipToPx(layoutHeight, this), LayoutParams.FILL_PARENT,
 				LayoutParams.FILL_PARENT, 0, 0, 0);
			
 		UiUtils.applyLayoutParams(this, findViewById(R.id.RelativeLayout04),
 				LayoutParams.FILL_PARENT, UiUtils.dipToPx(layoutHeight, this), LayoutParams.FILL_PARENT,
 				LayoutParams.FILL_PARENT, 0, 0, 0);
	}
	
    public void stopLoaderThread() {
        // interrupt only signals the thread, so whether it actually ends depends on
        // OptionsPollRunnable. Dropping the reference lets the next startLoaderThread create a
        // fresh thread.
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }
    }

    public void startLoaderThread() {
        // Does nothing while a thread is held, so repeated calls start at most one until
        // stopLoaderThread clears it.
        if (loaderThread == null) {
            loaderThread = new Thread((new OptionsPollRunnable(this)));
            loaderThread.start();
        }
    }

    /**
     * Runnables created once for each activity instance and bound to it.
     */
    final Runnable loadTask = new OptionsRefreshRunnable(this);

    final Runnable pollTask = new OptionsUpdateRunnable(this);

    /**
     * Opens the error report screen for the given package
     */
    private void reportError(String packageName) {
        // The package name is passed as the "packageName" extra, and this screen finishes so that
        // the report replaces it.
        Intent intent = new Intent(this, ReportErr.class);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
        finish();
    }

    /**
     * When user press the back key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with unsaved edits shows the save prompt and consumes the key. Otherwise the
        // refresh timer is cancelled (the exception from a null timer is ignored), the flags are
        // set, finish is called, and the key still goes on to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                confirmSaveChanges();
                return true;
            } else {
                try {
                    refreshTimer.cancel();
                } catch (Exception e) {
                }
                refreshTimer = null;
                needsRefresh = true;
                exiting = true;
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Display a prompt to user
     */
    private void confirmSaveChanges() {
            // The negative button carries the txt_ok label and OptionsCancelListener, and the
            // positive button carries the txt_cancel label and OptionsFinishListener.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_confirm_save_chages))
                    .setNegativeButton(getString(R.string.txt_ok),
                            new OptionsCancelListener(this))
                    .setPositiveButton(getString(R.string.txt_cancel),
                            new OptionsFinishListener(this))
                    .show();
    }

    @Override
    public void onRestart() {
        // Reloads the stats only when onStop or the back key marked them stale, then clears the
        // mark.
        if (needsRefresh) {
            loadPlayerStats();
            needsRefresh = false;
        }
        super.onRestart();
    }

    @Override
    public void onPause() {
        // Stopping the poll thread here and restarting it in onResume keeps it from running while
        // the screen is hidden.
        stopLoaderThread();
        paused = true;
        super.onPause();
    }
}
