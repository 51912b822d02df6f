// Stand-in for the shrunk PlayHaven SDK names this app calls (no published artifact has them): no content server, so nothing is ever shown.
package com.playhaven.android;

import android.content.Context;

public class Placement {
    public Placement(String placementTag) {}
    public void a(c_2 listener) {}
    public void a(Context context) {}
}
