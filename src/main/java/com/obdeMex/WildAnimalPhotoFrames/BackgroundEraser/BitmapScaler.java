/*
 * Fits a bitmap into a box without changing its shape.
 */
package com.obdeMex.WildAnimalPhotoFrames.BackgroundEraser;

import android.graphics.Bitmap;

public class BitmapScaler {

    /** Scales the bitmap to fit inside width x height, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio wins: 100x80 into 320x400 gives min(3.2, 5) = 3.2, so 320x256; max(1,
        // ...) keeps each side at least one pixel.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
