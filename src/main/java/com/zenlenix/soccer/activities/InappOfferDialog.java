/*
 * Builds the offer dialog from GameState.inappOffer at construction; either button or a cancel
 * clears the shared isShowing flag.
 */
package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Stage;
import com.geniteam.roleplayinggame.utils.GameState;
import com.geniteam.roleplayinggame.utils.GameUtils;
import com.geniteam.roleplayinggame.utils.PlacementIds;
import com.playhaven.android.Placement;
import com.playhaven.android.view.FullScreen;
import com.zenlenix.soccer.adapters.BaseDialog;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;

/**
 * The time-limited in-app offer (GameState.inappOffer), paid with money. Buy opens the store's
 * purchase screen under the request code; its result (handleOfferResult) closes every screen but
 * the dashboard.
 */
public class InappOfferDialog extends BaseDialog implements View.OnClickListener,
        DialogInterface.OnCancelListener {
    /**
     * Static, so one flag covers every instance; this class only clears it, on either button and
     * on cancel.
     */
    public static boolean isShowing;
    /**
     * Passed to startActivityForResult, so the host activity can match the purchase screen's
     * result to this offer.
     */
    private final int requestCode;

    public InappOfferDialog(Context context, int requestCode) {
        super(context, (BaseDialog) null);
        this.requestCode = requestCode;
        setContentView(LayoutFactory.getInstance().getInAppTimeBaseDialogLayout());
        // GameState.inappOffer must be set before construction, since a null offer fails on the
        // first getter; the labels are filled once and the remaining time is not updated while the
        // dialog is open.
        Stage offer = GameState.inappOffer;
        ((TextView) findViewById(R.id.txtOfferTitle)).setText(offer.getTitle());
        ((TextView) findViewById(R.id.txtOfferDesc)).setText(offer.getPrice());
        ((TextView) findViewById(R.id.txtOfferTime)).setText(GameUtils.formatDuration(offer.getRemainingSeconds()));
        findViewById(R.id.btnOfferBuy).setOnClickListener(this);
        findViewById(R.id.btnOfferClose).setOnClickListener(this);
        // Back cancels without a button click, so onCancel is what clears isShowing in that case.
        setOnCancelListener(this);
    }

    public void onClick(View v) {
        isShowing = false;
        dismiss();
        // Both buttons close the dialog, and only Buy opens the store. Buy casts mContext to
        // Activity, so the dialog must be built with an Activity context.
        if (v.getId() == R.id.btnOfferBuy) {
            ((Activity) mContext).startActivityForResult(
                    FullScreen.createIntent(mContext, new Placement(PlacementIds.GODFATHER)), requestCode);
        }
    }

    public void onCancel(DialogInterface dialog) {
        isShowing = false;
    }
}
