// Stand-in for the legacy AdMob SDK view (a manual jar once, not on Maven Central): an empty view.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public AdView(Context context) { super(context); }
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }
}
