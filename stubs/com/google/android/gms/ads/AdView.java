// Stand-in for the ad service's banner view (not served here): it only marks where the banner goes.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a grey placeholder where the banner would be; no ad is fetched. */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Does nothing; the real view pauses ad activity.
     */
    public void pause() { }

    public void resume() { }

    public void destroy() { }
}
