// Stand-in for the shrunk PlayHaven SDK names this app calls (no published artifact has them): no content server, so nothing is ever shown.
package com.playhaven.android;

import android.os.Bundle;
import com.playhaven.android.view.q;

public interface c_2 {
    void a(Placement placement);
    void a(Placement placement, g error);
    void a(Placement placement, q dismissType, Bundle data);
}
