package com.zenlenix.soccer.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Quest;
import com.geniteam.roleplayinggame.utils.Period;
import com.zenlenix.soccer.adapters.BaseDialog;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.ScreenSize;

import java.util.List;

/**
 * Shows what each rank of the weekly or monthly leaderboard wins. Opened from LeaderBoard's reward
 * info button; {@link #shown} stays set while the dialog is open, so a second tap opens no second
 * dialog.
 */
public class RewardInfoDialog extends BaseDialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {
	public static boolean shown = false;

	/**
	 * width is the dialog width in pixels; on a narrower screen the dialog takes the screen width.
	 */
	public RewardInfoDialog(Context context, int width, List<Quest> rewards, Period period) {
		super(context, (BaseDialog) null);
		setContentView(LayoutFactory.getInstance().getLeaderboardRewardDialogLayout());
		((TextView) findViewById(R.id.txtRewardTitle)).setText(
				context.getString(R.string.txt_lb_rewards) + " (" + period.toString() + ")");
		LinearLayout rows = (LinearLayout) findViewById(R.id.llRewards);
		for (Quest q : rewards) {
			TextView row = new TextView(context);
			row.setText(context.getString(R.string.txt_reward_row, period.toString(), q.getRank(),
					q.getRespectPoints(), (long) q.getCash()));
			rows.addView(row);
		}
		// Information only: nothing to claim here.
		findViewById(R.id.btnClaimReward).setVisibility(View.GONE);
		findViewById(R.id.btnRewardClose).setOnClickListener(this);
		setOnDismissListener(this);
		int dialogWidth = width;
		if (ScreenSize.screenWidth > 0 && ScreenSize.screenWidth < dialogWidth) {
			dialogWidth = ScreenSize.screenWidth;
		}
		getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void onClick(View v) {
		dismiss();
	}

	public void onDismiss(DialogInterface dialog) {
		shown = false;
	}
}
