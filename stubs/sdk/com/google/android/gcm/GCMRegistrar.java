// Stand-in for the GCM helper library (gcm.jar, not served): the one member this app calls.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {}
    public static void setRegisteredOnServer(Context context, boolean flag) {}
}
