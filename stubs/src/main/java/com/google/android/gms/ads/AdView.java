// A plain stand-in for the Google Mobile Ads SDK, which cannot be had here. It is an empty
// FrameLayout, so a <com.google.android.gms.ads.AdView> in a layout still inflates; it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
