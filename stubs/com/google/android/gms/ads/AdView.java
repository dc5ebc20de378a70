// Stand-in for the ad SDK's banner, which no registry serves: it inflates from the layouts,
// takes the request and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.aca;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(aca request) {
    }
}
