// Stand-in for the shrunk PlayHaven SDK names this app calls (no published artifact has them): no content server, so nothing is ever shown.
package com.playhaven.android.view;

import android.content.Context;
import android.content.Intent;

import com.playhaven.android.Placement;

public class FullScreen {
    /** The Intent that would show a placement's content; this stand-in has no screen for it. */
    public static Intent createIntent(Context context, Placement placement) {
        return new Intent("com.playhaven.android.view.FullScreen");
    }
}
