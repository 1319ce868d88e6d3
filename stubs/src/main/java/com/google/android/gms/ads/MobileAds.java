// A plain stand-in for the Google Mobile Ads SDK, which cannot be had here. It does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
