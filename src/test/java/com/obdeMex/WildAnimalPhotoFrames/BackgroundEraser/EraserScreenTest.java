/*
 * Drives the whole flow under Robolectric. A launcher picks a generated four-band picture from a
 * temporary file, the eraser screen opens with it, and each test works one control and checks the
 * edited bitmap, view states or started activities. Helpers send clicks and synthetic touch
 * sequences, then idle the main looper so posted work has run before the asserts. The bands make
 * results readable from pixel colours alone: each band spans a quarter of the width, so x at w /
 * 8, 3w / 8, 5w / 8 and 7w / 8 hits red, near-red, blue and red.
 */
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

    /**
     * Differs from red only in its green byte, by 40, so a red fill takes it in at threshold 40
     * but not below that.
     */
    private static final int NEAR_RED = Color.rgb(255, 40, 0);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity_Crop launcher;
    private Activity_Erase_Auto screen;
    private EraserView eraser;
    /**
     * Size of the picture as shown in the eraser after it is fitted to its container, not the
     * 100x80 source.
     */
    private int w, h;

    /** Picks a picture of four bands (red, near-red, blue, red) in the launcher; opens the eraser. */
    private void open() throws Exception {
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        int[] bands = {Color.RED, NEAR_RED, Color.BLUE, Color.RED};
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 80; y++) {
                // x / 25 gives band 0 to 3 across the 100 columns.
                picture.setPixel(x, y, bands[x / 25]);
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup runs onCreate, which fires the picker intent checked below.
        launcher = Robolectric.buildActivity(Activity_Crop.class).setup().get();
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Returning the file's Uri makes the launcher decode it and start the eraser screen.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        screen = Robolectric.buildActivity(Activity_Erase_Auto.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
        idle();
        // Child 1 of the container is the eraser view; child 0 is the overlay checked in the
        // restore test.
        eraser = (EraserView) ((android.view.ViewGroup) screen.findViewById(R.id.imgrelatiview)).getChildAt(1);
        w = eraser.getFinalBitmap().getWidth();
        h = eraser.getFinalBitmap().getHeight();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now.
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
            // Each further pair becomes a move event.
            touch(view, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        // The up event repeats the last point, so a single pair makes a tap of down and up.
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
        // Two pointers with ids 0 and 1 on one line, spaced x1 - x0 apart.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void waitForDialog() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Polls up to 100 times at 20 ms, about two seconds, for the dialog to close by itself.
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
        // Fitting fills one side of the container, and the ratio stays 100 / 80 = 1.25 within
        // rounding.
        assertTrue(w == container.getWidth() || h == container.getHeight());
        assertEquals(100f / 80, (float) w / h, 0.02f);
        assertEquals(Color.RED, pixel(w / 8, h / 2));
        assertFalse(view(R.id.undoo_butnimgview).isEnabled());
        assertFalse(view(R.id.redo_butn_imgview).isEnabled());
        // The tool panel starts hidden, and the bar that reopens it is shown.
        assertEquals(View.GONE, view(R.id.rel_up_btns).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.downupreativiews).getVisibility());
        // The launcher finished after handing over the picture.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void cancelledOrUnreadablePickFinishesTheLauncherAlone() throws Exception {
        Activity_Crop crop = Robolectric.buildActivity(Activity_Crop.class).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivity();
        // A cancelled pick starts nothing.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
        assertEquals(null, shadowOf(crop).getNextStartedActivity());

        crop = Robolectric.buildActivity(Activity_Crop.class).setup().get();
        pick = shadowOf(crop).getNextStartedActivity();
        // An empty file fails to decode, so nothing starts here either.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder.newFile())));
        assertTrue(crop.isFinishing());
        assertEquals(null, shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void bannerOnlineHeadingOffline() throws Exception {
        open();
        // Connectivity is online by default: the heading is hidden and the banner area is laid
        // out.
        assertEquals(View.GONE, view(R.id.hedeingtxe).getVisibility());
        assertTrue(view(R.id.mainLayout1).getHeight() > 0);

        Context context = RuntimeEnvironment.getApplication();
        // With no active network, a freshly opened screen shows the heading and leaves the banner
        // area at zero height.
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
        // The stroke lands 200 above the finger, from (w / 8, h / 2) to (w / 8, h / 2 + 10): 25
        // pixels from it is inside radius 28, and 32 is outside.
        assertEquals(0, Color.alpha(pixel(w / 8 + 25, h / 2)));
        assertEquals(0, Color.alpha(pixel(w / 8, h / 2 + 10 + 25)));
        assertEquals(Color.RED, pixel(w / 8 + 32, h / 2));
        assertEquals(Color.RED, pixel(w / 8, h / 2 - 32));
        assertEquals(Color.RED, pixel(w / 8, h / 2 + 10 + 32));
    }

    @Test
    public void autoEraseClearsTheConnectedRegionWithinTheThreshold() throws Exception {
        open();
        click(R.id.auto_img_button);
        // A tap 200 below the centre of the red band seeds the fill at (w / 8, h / 2).
        stroke(eraser, w / 8, h / 2 + 200);
        assertEquals(0, Color.alpha(pixel(2, 2)));
        // The far corner of the first band is cleared, so the fill covered the whole band;
        // near-red stays, as the default threshold is under its 40, and blue cuts off the last red
        // band.
        assertEquals(0, Color.alpha(pixel(w / 4 - 3, h - 1)));
        assertEquals(NEAR_RED, pixel(3 * w / 8, h / 2));
        assertEquals(Color.BLUE, pixel(5 * w / 8, h / 2));
        assertEquals(Color.RED, pixel(7 * w / 8, h / 2));
    }

    @Test
    public void lassoCutsInsideThenOutside() throws Exception {
        open();
        click(R.id.lassoo_button);
        View offsetPanel = view(R.id.ofsetrelthress);
        // Offset 200 turns the drawn square into the picture square from (20, 20) to (60, 60).
        stroke(eraser, 20, 220, 60, 220, 60, 260, 20, 260);
        // While a closed lasso waits for a cut, the offset panel is hidden.
        assertEquals(View.GONE, offsetPanel.getVisibility());
        click(R.id.cut_insidetxtview);
        assertEquals(View.VISIBLE, offsetPanel.getVisibility());
        assertEquals(0, Color.alpha(pixel(40, 40)));
        // Points just outside the square on both axes are still red.
        assertEquals(Color.RED, pixel(70, 40));
        assertEquals(Color.RED, pixel(40, 70));

        // Second lasso: the square from (250, 20) to (290, 60), this time cutting everything
        // outside it.
        stroke(eraser, 250, 220, 290, 220, 290, 260, 250, 260);
        click(R.id.cut_outsidelinyer);
        assertEquals(Color.RED, pixel(270, 40));
        assertEquals(0, Color.alpha(pixel(270, 70)));
        // The blue band, far from the square, is cleared too.
        assertEquals(0, Color.alpha(pixel(5 * w / 8, h / 2)));
    }

    @Test
    public void restoreBringsBackTheOriginalOverTheTintedOverlay() throws Exception {
        open();
        View overlay = ((android.view.ViewGroup) view(R.id.imgrelatiview)).getChildAt(0);
        click(R.id.maula_imgutton);
        assertEquals(View.GONE, overlay.getVisibility());
        stroke(eraser, w / 8, h / 2 + 200);
        assertEquals(0, Color.alpha(pixel(w / 8, h / 2)));
        click(R.id.btn_resote);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        stroke(eraser, w / 8, h / 2 + 200);
        // Restore paints the original back over the erased dot.
        assertEquals(Color.RED, pixel(w / 8, h / 2));
        click(R.id.zoom_imgbuttond);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void zoomMovesTheContainerAndOtherToolsKeepTheirScreenSize() throws Exception {
        open();
        click(R.id.zoom_imgbuttond);
        View container = view(R.id.imgrelatiview);
        touch(container, MotionEvent.ACTION_DOWN, 100, 100);
        // 1 << 8 puts pointer index 1 into the action's pointer-index bits, so this is the second
        // finger going down.
        container.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 150, 100));
        // Spacing grows from 50 to 100, so the scale becomes 2.
        container.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 200, 100));
        // The pinch ends; the next move only sets the reference point, and the one after it drags
        // by (30, 40).
        container.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | 1 << 8, 100, 200, 100));
        touch(container, MotionEvent.ACTION_MOVE, 100, 100);
        touch(container, MotionEvent.ACTION_MOVE, 130, 140);
        touch(container, MotionEvent.ACTION_UP, 130, 140);
        assertEquals(2f, container.getScaleX(), 0.01f);
        assertEquals(2f, container.getScaleY(), 0.01f);
        assertEquals(30f, container.getTranslationX(), 0.01f);
        assertEquals(40f, container.getTranslationY(), 0.01f);
        // No gesture in zoom mode edited the picture.
        assertEquals(NEAR_RED, pixel(100, 100));

        // Radius 28 and offset 200 on screen are 14 and 100 picture pixels at zoom 2.
        click(R.id.maula_imgutton);
        stroke(eraser, w / 8, h / 2 + 100);
        assertEquals(0, Color.alpha(pixel(w / 8 + 10, h / 2)));
        assertEquals(Color.RED, pixel(w / 8 + 20, h / 2));
    }

    @Test
    public void seekBarsSetOffsetRadiusAndThreshold() throws Exception {
        open();
        click(R.id.auto_img_button);
        SeekBar second = (SeekBar) view(R.id.ofsetskbarsecond);
        assertEquals(500, second.getProgress());
        // Bar 300 maps to offset 0, so taps now hit the picture right under the finger.
        second.setProgress(300);
        assertEquals(0, eraser.getOffset());
        SeekBar threshold = (SeekBar) view(R.id.skbar_threshold);
        threshold.setProgress(40);
        // setProgress does not report the end of a drag, so the test calls onStopTrackingTouch
        // itself.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        stroke(eraser, w / 8, h / 2);
        // At threshold 40 the fill crosses into near-red, 40 away in green, but not into blue.
        assertEquals(0, Color.alpha(pixel(3 * w / 8, h / 2)));
        assertEquals(Color.BLUE, pixel(5 * w / 8, h / 2));

        click(R.id.maula_imgutton);
        // The manual tool's offset bar shows the 300 set on the auto tool's bar.
        assertEquals(300, ((SeekBar) view(R.id.skbar_offset)).getProgress());
        ((SeekBar) view(R.id.skbar_radius)).setProgress(0);
        stroke(eraser, 7 * w / 8, h / 2);
        // Radius bar 0 still gives a brush that reaches 8 pixels but not 14.
        assertEquals(0, Color.alpha(pixel(7 * w / 8 + 8, h / 2)));
        assertEquals(Color.RED, pixel(7 * w / 8 + 14, h / 2));
    }

    @Test
    public void undoAndRedoStepThroughTheHistory() throws Exception {
        open();
        View undo = view(R.id.undoo_butnimgview);
        View redo = view(R.id.redo_butn_imgview);
        click(R.id.maula_imgutton);
        stroke(eraser, w / 8, h / 2 + 200);
        // After one stroke, undo is available and redo is not.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        click(R.id.undoo_butnimgview);
        // Undo and redo show a dialog that closes on its own.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForDialog();
        // Undo brings the red back and swaps which button is enabled.
        assertEquals(Color.RED, pixel(w / 8, h / 2));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        // Each button's background bitmap colour follows its enabled state.
        assertEquals(0xFF78909C, ((BitmapDrawable) undo.getBackground()).getBitmap().getPixel(0, 0));
        assertEquals(0xFF26A69A, ((BitmapDrawable) redo.getBackground()).getBitmap().getPixel(0, 0));

        click(R.id.redo_butn_imgview);
        waitForDialog();
        // Redo clears the dot again.
        assertEquals(0, Color.alpha(pixel(w / 8, h / 2)));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // A new edit after an undo drops what could be redone.
        click(R.id.undoo_butnimgview);
        waitForDialog();
        stroke(eraser, 7 * w / 8, h / 2 + 200);
        assertFalse(redo.isEnabled());
    }

    @Test
    public void colourPickerSetsTheBackdropOnly() throws Exception {
        open();
        click(R.id.color_imgbuttond);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button sets the backdrop of mainrelatiview to red while the picture keeps
        // its pixels.
        assertEquals(Color.RED, ((ColorDrawable) view(R.id.mainrelatiview).getBackground()).getColor());
        assertEquals(Color.RED, pixel(w / 8, h / 2));
    }

    @Test
    public void toolPanelSlidesUpAndDown() throws Exception {
        open();
        View panel = view(R.id.rel_up_btns);
        View reopenBar = view(R.id.downupreativiews);
        click(R.id.button_hide_arrow);
        // The slide runs as an animation, so the clock is moved 500 ms before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, reopenBar.getVisibility());
        click(R.id.rel_down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, reopenBar.getVisibility());
    }

    @Test
    public void doneHandsTheEditedPictureToTheResultScreen() throws Exception {
        open();
        click(R.id.maula_imgutton);
        stroke(eraser, w / 8, h / 2 + 200);
        click(R.id.savephotoeditors);
        // Done stores the edited bitmap, erased dot included, in AppUtils.finalBitmap and finishes
        // the screen.
        assertEquals(0, Color.alpha(AppUtils.finalBitmap.getPixel(w / 8, h / 2)));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_Fether.class.getName(), next.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(Activity_Fether.class, next).setup().get();
        ImageView shown = (ImageView) ((android.view.ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
        // The result screen shows that very bitmap object.
        assertSame(AppUtils.finalBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void backAsksBeforeGoingHome() throws Exception {
        open();
        screen.onBackPressed();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to go home ?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the screen open; the positive one, after a second back press,
        // finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        idle();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void toolsBeforeAPictureOnlyHint() {
        // Created with no Intent data, so no picture is loaded.
        ActivityController<Activity_Erase_Auto> controller = Robolectric.buildActivity(Activity_Erase_Auto.class).create();
        screen = controller.get();
        click(R.id.maula_imgutton);
        // The tool only warns with a toast.
        assertEquals("Please import image!!!", ShadowToast.getTextOfLatestToast());
        // No eraser or overlay is added, and no tool heading is set.
        assertEquals(0, ((android.view.ViewGroup) view(R.id.imgrelatiview)).getChildCount());
        assertEquals("", ((TextView) view(R.id.hedeingtxe)).getText().toString());
    }
}
