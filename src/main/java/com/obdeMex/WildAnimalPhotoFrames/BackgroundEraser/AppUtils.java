/*
 * Holds the static bitmap passed between screens and a connectivity check.
 */
package com.obdeMex.WildAnimalPhotoFrames.BackgroundEraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

    /** The edited picture that Done hands on to Activity_Fether. */
    public static Bitmap finalBitmap;

    /** A banner can only load online, so ads are shown only with an active connection. */
    @SuppressWarnings("deprecation")
    public static boolean shouldShowAds(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, so being offline
        // counts as false rather than failing.
        return info != null && info.isConnected();
    }
}
