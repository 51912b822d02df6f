/*
 * Lists the pending leaderboard rewards from GameState and claims them on the server from a
 * background thread. Tapping claim disables the button and sends the gang id. A "success" status
 * empties the shared reward list. The outcome is handled on the UI thread: a failure shows its
 * message in the title and re-enables the button, while success closes the dialog and reports
 * RESULT_OK under the stored request code. The context must be an RPGParentActivity, because the
 * callback casts mContext to it.
 */
package com.zenlenix.soccer.layouts.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.errors.ServerException;
import com.geniteam.roleplayinggame.model.Quest;
import com.geniteam.roleplayinggame.network.ResponseParser;
import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.RPGParentActivity;
import com.zenlenix.soccer.adapters.BaseDialog;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The leaderboard rewards waiting to be claimed (GameState.leaderboardRewards). Claiming adds
 * them on the server and reports RESULT_OK under the request code to the screen.
 */
public class ClaimRewardsDialog extends BaseDialog implements View.OnClickListener {
    private final int requestCode;

    public ClaimRewardsDialog(Context context, boolean fromLeaderBoard, int requestCode) {
        super(context, (BaseDialog) null);
        this.requestCode = requestCode;
        setContentView(LayoutFactory.getInstance().getLeaderboardRewardDialogLayout());
        ((TextView) findViewById(R.id.txtRewardTitle)).setText(
                fromLeaderBoard ? R.string.txt_rewards_pending : R.string.txt_rewards_won);
        LinearLayout rows = (LinearLayout) findViewById(R.id.llRewards);
        // The rows show the list as it is at construction; later changes to
        // GameState.leaderboardRewards do not update them.
        for (Quest q : GameState.leaderboardRewards) {
            TextView row = new TextView(context);
            row.setText(context.getString(R.string.txt_reward_row, q.getPeriod(), q.getRank(),
                    q.getRespectPoints(), (long) q.getCash()));
            rows.addView(row);
        }
        findViewById(R.id.btnClaimReward).setOnClickListener(this);
        findViewById(R.id.btnRewardClose).setOnClickListener(this);
    }

    public void onClick(View v) {
        // Any other clicked view, the close button included, only dismisses the dialog.
        if (v.getId() != R.id.btnClaimReward) {
            dismiss();
            return;
        }
        // Blocks a second claim while one is in flight; only a failure enables the button again.
        v.setEnabled(false);
        new Thread() {
            public void run() {
                String error = null;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("gangId", String.valueOf(GameState.player.getGangId()));
                    String status = ResponseParser.parseClaim(ServerApi.request("claimLeaderBoardRewards.aspx", params));
                    if (status.equalsIgnoreCase("success")) {
                        // A dialog built after this lists no rows.
                        GameState.leaderboardRewards = new ArrayList<Quest>();
                    } else {
                        // Any status other than "success", compared case-insensitively, becomes
                        // the error text.
                        error = status;
                    }
                } catch (ServerException e) {
                    error = e.getErrorMessage();
                }
                // Copied into a final local so the UI Runnable can capture it; null means the
                // claim succeeded.
                final String message = error;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        if (message != null) {
                            ((TextView) findViewById(R.id.txtRewardTitle)).setText(message);
                            findViewById(R.id.btnClaimReward).setEnabled(true);
                            return;
                        }
                        dismiss();
                        ((RPGParentActivity) mContext).handleOfferResult(requestCode, Activity.RESULT_OK, null);
                    }
                });
            }
        }.start();
    }
}
