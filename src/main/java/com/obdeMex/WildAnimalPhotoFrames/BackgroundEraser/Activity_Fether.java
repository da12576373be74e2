/*
 * Shows the bitmap left in AppUtils.finalBitmap in a single ImageView built in code rather than
 * from a layout.
 */
package com.obdeMex.WildAnimalPhotoFrames.BackgroundEraser;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the edited picture that Done left in AppUtils.finalBitmap. */
public class Activity_Fether extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(AppUtils.finalBitmap);
        setContentView(imageView);
    }
}
