/*
 * Stand-in for the AdMob SDK's AdView, which can't be had here:
 * a blank view that never shows an ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void requestFreshAd() {
    }
}
