package com.zenlenix.soccer.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.geniteam.roleplayinggame.network.ApiClient;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;

/**
 * The tutorial's quit dialog, shown on Back while the tutorial runs (Jobs 1, Weapons 4, Fight 6,
 * Registration 9, Godfather/GodfatherNew 10) and by the tutorial hint's Skip (0). Yes leaves the tutorial for good (the server is
 * told) and closes the screen that opened the dialog, as Back would have done; No only closes the
 * dialog. No screen handles these
 * codes in handleOfferResult, so the dialog acts by itself.
 */
public class ExitDialog extends BaseDialog implements View.OnClickListener {

    /** The screen that opened the dialog (0, 1, 4, 6, 9 or 10). */
    private final int code;

    public ExitDialog(Context context, int code) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.code = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);
        ((TextView) findViewById(R.id.txtExitMessage)).setText(mContext.getString(R.string.msg_exit_tutorial));
        findViewById(R.id.btnExitYes).setOnClickListener(this);
        findViewById(R.id.btnExitNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnExitYes) {
            Log.d("ExitDialog", "tutorial left from screen " + code);
            endTutorial();
            dismiss();
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } else if (v.getId() == R.id.btnExitNo) {
            dismiss();
        }
    }

    /** The tutorial ends, left here or finished with its store step (GodfatherNew). */
    public static void endTutorial() {
        // the screens behave normally again and the confirmation is not asked a second time
        Globals.tutorialMode = false;
        Globals.confirmExit = false;
        // the sync's tutorial flag tells the server, so the next start has no tutorial either
        GameState.player.setTutorial(false);
        ApiClient.sendInBackground("tutorial", "false", Globals.appName);
    }
}
