// Stand-in for the shrunk PlayHaven SDK names this app calls (no published artifact has them): no content server, so nothing is ever shown.
package com.playhaven.android.c;

import android.content.Context;

public class i {
    public i() {}
    public void e(Context context) {}
}
