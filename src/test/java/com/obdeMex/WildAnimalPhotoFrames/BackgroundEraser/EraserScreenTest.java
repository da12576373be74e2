package com.obdeMex.WildAnimalPhotoFrames.BackgroundEraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job of the eraser screen, reached from the launcher as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class EraserScreenTest {

    private static final int NEAR_RED = Color.rgb(255, 40, 0);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity_Crop launcher;
    private Activity_Erase_Auto screen;
    private EraserView eraser;
    private int w, h;

    /** Picks a picture of four bands (red, near-red, blue, red) in the launcher; opens the eraser. */
    private void open() throws Exception {
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        int[] bands = {Color.RED, NEAR_RED, Color.BLUE, Color.RED};
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 80; y++) {
                picture.setPixel(x, y, bands[x / 25]);
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        launcher = Robolectric.buildActivity(Activity_Crop.class).setup().get();
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        screen = Robolectric.buildActivity(Activity_Erase_Auto.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
        idle();
        eraser = (EraserView) ((android.view.ViewGroup) screen.findViewById(R.id.imgrelatiview)).getChildAt(1);
        w = eraser.getFinalBitmap().getWidth();
        h = eraser.getFinalBitmap().getHeight();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private int pixel(int x, int y) {
        return eraser.getFinalBitmap().getPixel(x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Sends a stroke through the points (x, y, x, y, ...) to the view. */
    private static void stroke(View view, float... points) {
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
        idle();
    }

    private static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void waitForDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openingFitsThePictureAndDisablesUndoRedo() throws Exception {
        open();
        View container = view(R.id.imgrelatiview);
        assertTrue(w == container.getWidth() || h == container.getHeight());
        assertEquals(100f / 80, (float) w / h, 0.02f);
        assertEquals(Color.RED, pixel(w / 8, h / 2));
        assertFalse(view(R.id.undoo_butnimgview).isEnabled());
        assertFalse(view(R.id.redo_butn_imgview).isEnabled());
        assertEquals(View.GONE, view(R.id.rel_up_btns).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.downupreativiews).getVisibility());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void cancelledPickFinishesTheLauncher() {
        Activity_Crop crop = Robolectric.buildActivity(Activity_Crop.class).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivity();
        shadowOf(crop).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
        assertEquals(null, shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void bannerOnlineHeadingOffline() throws Exception {
        open();
        assertEquals(View.GONE, view(R.id.hedeingtxe).getVisibility());
        assertTrue(view(R.id.mainLayout1).getHeight() > 0);

        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(View.VISIBLE, view(R.id.hedeingtxe).getVisibility());
        assertEquals(0, view(R.id.mainLayout1).getHeight());
    }

    @Test
    public void manualEraseClearsUnderTheBrushAboveTheFinger() throws Exception {
        open();
        click(R.id.maula_imgutton);
        assertEquals("Erase", ((TextView) view(R.id.hedeingtxe)).getText().toString());
        // Offset 200 (bar at 500), radius 28 (bar at 18).
        stroke(eraser, w / 8, h / 2 + 200, w / 8, h / 2 + 210);
        assertEquals(0, Color.alpha(pixel(w / 8 + 25, h / 2)));
        assertEquals(0, Color.alpha(pixel(w / 8, h / 2 + 10 + 25)));
        assertEquals(Color.RED, pixel(w / 8 + 32, h / 2));
        assertEquals(Color.RED, pixel(w / 8, h / 2 - 32));
        assertEquals(Color.RED, pixel(w / 8, h / 2 + 10 + 32));
    }
}
