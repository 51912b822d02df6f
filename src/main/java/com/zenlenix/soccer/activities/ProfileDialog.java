package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.zenlenix.soccer.adapters.BaseDialog;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;

/**
 * The profile choice of the store: gender (1 male, 2 female) and one of four profile pictures.
 * Save reports RESULT_OK with the extras "genderValue" and "profileValue" to the screen's
 * handleOfferResult under the request code; Cancel and Back report RESULT_CANCELED. The static
 * {@link #isShowing} keeps a second dialog from opening; the screen clears it on the result.
 */
public class ProfileDialog extends BaseDialog implements View.OnClickListener,
		DialogInterface.OnCancelListener {
	public static boolean isShowing = false;

	private static final int[] PICTURE_IDS = { R.id.rbProfile1, R.id.rbProfile2, R.id.rbProfile3,
			R.id.rbProfile4 };

	private final int requestCode;

	public ProfileDialog(Context context, int requestCode) {
		super(context, (BaseDialog) null);
		this.requestCode = requestCode;
		setContentView(LayoutFactory.getInstance().getProfileOptionsLayout());
		((RadioButton) findViewById(R.id.rbMale)).setChecked(true);
		((RadioButton) findViewById(PICTURE_IDS[0])).setChecked(true);
		findViewById(R.id.btnProfileSave).setOnClickListener(this);
		findViewById(R.id.btnProfileCancel).setOnClickListener(this);
		setOnCancelListener(this);
	}

	private int selectedPicture() {
		for (int i = 0; i < PICTURE_IDS.length; i++) {
			if (((RadioButton) findViewById(PICTURE_IDS[i])).isChecked()) {
				return i + 1;
			}
		}
		return 1;
	}

	private void report(int resultCode, Intent data) {
		dismiss();
		((RPGParentActivity) mContext).handleOfferResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnProfileSave) {
			Intent data = new Intent();
			data.putExtra("genderValue", ((RadioButton) findViewById(R.id.rbFemale)).isChecked() ? 2 : 1);
			data.putExtra("profileValue", selectedPicture());
			report(Activity.RESULT_OK, data);
		} else {
			report(Activity.RESULT_CANCELED, new Intent());
		}
	}

	public void onCancel(DialogInterface dialog) {
		((RPGParentActivity) mContext).handleOfferResult(requestCode, Activity.RESULT_CANCELED,
				new Intent());
	}
}
