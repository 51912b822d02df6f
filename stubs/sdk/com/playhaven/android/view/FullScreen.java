// Stand-in for the shrunk PlayHaven SDK names this app calls (no published artifact has them): no content server, so nothing is ever shown.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.playhaven.android.Placement;

/** The screen that would show a placement's content and take its purchases; this stand-in shows nothing and answers unpaid. */
public class FullScreen extends Activity {
    public static Intent createIntent(Context context, Placement placement) {
        return new Intent(context, FullScreen.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
