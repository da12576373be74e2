/*
 * Asks the system for one image, decodes it, and passes it to Activity_Erase_Auto in the static
 * croppedBitmap, with the Uri as the Intent data. The launcher finishes once the picker returns,
 * whatever the result, so it never stays behind the next screen.
 */
package com.obdeMex.WildAnimalPhotoFrames.BackgroundEraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Launcher: asks for a picture and hands it whole to Activity_Erase_Auto through croppedBitmap,
 * with its Uri as the Intent data.
 */
public class Activity_Crop extends Activity {

    private static final int PICK_IMAGE = 1;
    /**
     * Left for Activity_Erase_Auto to take; null when the picked stream fails to decode.
     */
    public static Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, so a recreated launcher keeps waiting for the picker it already
        // opened.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                // decodeStream returns null for data that is not an image, such as an empty file,
                // and that takes the toast path below.
                croppedBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                croppedBitmap = null;
            }
            if (croppedBitmap != null) {
                startActivity(new Intent(this, Activity_Erase_Auto.class).setData(uri));
            } else {
                Toast.makeText(this, "This picture can't be opened", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
