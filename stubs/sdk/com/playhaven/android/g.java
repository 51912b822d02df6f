// Stand-in for the shrunk PlayHaven SDK names this app calls (no published artifact has them): no content server, so nothing is ever shown.
package com.playhaven.android;

public class g extends Exception {
    public g() {}
    public g(String message) { super(message); }
}
