/*
 * Opens the eraser screen the way the app does, through the launcher and a picked file, and writes
 * an image of the whole window to target/screen.png. It needs the picture system property, and it
 * ends after one frame is drawn without using any tool.
 */
package com.obdeMex.WildAnimalPhotoFrames.BackgroundEraser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and saves what the eraser screen shows:
 * mvn test -Dtest=StartApp -Dpicture=/path/to/picture.png
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File picture = new File(System.getProperty("picture"));
        Activity launcher = Robolectric.buildActivity(Activity_Crop.class).setup().get();
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        // The picked Uri makes the launcher decode the file and start the eraser screen with it.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity screen = Robolectric.buildActivity(Activity_Erase_Auto.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Lets posted layout and setup work run before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the decor view, so everything in the window appears in the shot.
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; the absolute path is printed.
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out);
    }
}
