// Stand-in for the shrunk PlayHaven SDK names this app calls (no published artifact has them): no content server, so nothing is ever shown.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable {
    private final String sku;
    private final String title;
    public Purchase(String sku, String title) { this.sku = sku; this.title = title; }
    public String c() { return sku; }
    public String b() { return title; }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel out, int flags) { out.writeString(sku); out.writeString(title); }
    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        @Override public Purchase createFromParcel(Parcel in) { return new Purchase(in.readString(), in.readString()); }
        @Override public Purchase[] newArray(int n) { return new Purchase[n]; }
    };
}
