/*
 * Builds one of two layouts from the availed flag: the availed layout wires only Close, while the
 * offer layout fills in the title, the first item's remaining time, the price and one row per
 * item, and also wires Buy. Every click dismisses first, then either reports a cancel or starts
 * the purchase screen.
 */
package com.zenlenix.soccer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.Game;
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
 * The time-limited bundle offer (GameState.bundleOffer), paid with money. Buy opens the store's
 * purchase screen under the request code; its result reaches the screen's handleOfferDialogResult,
 * which applies a paid bundle. Close and Back report RESULT_CANCELED there.
 */
public class BundleOfferDialog extends BaseDialog implements View.OnClickListener,
        DialogInterface.OnCancelListener {
    public static boolean isShowing;
    /**
     * Handed back unchanged with every result, so the screen can tell which offer an answer
     * belongs to.
     */
    private final int requestCode;

    public BundleOfferDialog(Context context, BaseDialog parent, int requestCode, boolean availed) {
        super(context, parent);
        this.requestCode = requestCode;
        if (availed) {
            setContentView(LayoutFactory.getInstance().getLimitedTimeBundleOfferAvailedLayout());
        } else {
            setContentView(LayoutFactory.getInstance().getLimitedTimeBundleOfferLayout());
            // Read from shared state, so GameState.bundleOffer must be set, with at least one
            // item, before this constructor runs, because the countdown reads item 0.
            Game offer = GameState.bundleOffer;
            ((TextView) findViewById(R.id.txtBundleTitle)).setText(offer.getTitle());
            ((TextView) findViewById(R.id.txtBundleTime)).setText(
                    GameUtils.formatDuration(offer.getItems().get(0).getRemainingSeconds()));
            ((TextView) findViewById(R.id.txtBundlePrice)).setText(offer.getPrice());
            LinearLayout rows = (LinearLayout) findViewById(R.id.llBundleItems);
            for (Stage item : offer.getItems()) {
                TextView row = new TextView(context);
                // For a quantity of 3 and the name Pistol, the row reads "3 x Pistol".
                row.setText(item.getItem().getQuantity() + " x " + item.getItem().getName());
                rows.addView(row);
            }
            findViewById(R.id.btnBundleBuy).setOnClickListener(this);
        }
        findViewById(R.id.btnBundleClose).setOnClickListener(this);
        setOnCancelListener(this);
    }

    public void onClick(View v) {
        // Dismissed before acting, so the dialog is gone when the result handler or the new screen
        // takes over.
        dismiss();
        // The cast throws unless the dialog was opened from an RPGParentActivity.
        RPGParentActivity screen = (RPGParentActivity) mContext;
        if (v.getId() != R.id.btnBundleBuy) {
            screen.handleOfferDialogResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        screen.startActivityForResult(FullScreen.createIntent(screen, new Placement(PlacementIds.GODFATHER)),
                requestCode);
    }

    /**
     * dismiss does not trigger this listener, so Close reports its cancel only once, through
     * onClick.
     */
    public void onCancel(DialogInterface dialog) {
        ((RPGParentActivity) mContext).handleOfferDialogResult(requestCode, Activity.RESULT_CANCELED, null);
    }
}
