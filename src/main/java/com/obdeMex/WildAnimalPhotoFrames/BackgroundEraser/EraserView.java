/*
 * Keeps an untouched source bitmap and an editable copy, and turns touches into edits of the copy
 * according to the current mode. onTouchEvent shifts each point up by the offset and sends it to
 * brush strokes on bitmapCanvas, to the flood fill in autoErase, or to lassoPath, which waits
 * until applyLassoCut. Each finished edit stores a full pixel snapshot through addHistory, and
 * undo and redo write snapshots back. setImageBitmap must come first: until then the view draws
 * nothing and ignores touches.
 */
package com.obdeMex.WildAnimalPhotoFrames.BackgroundEraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws its picture 1:1 in view pixels and edits it with the tool set by setMode: 0 zoom (no
 * editing), 1 manual erase, 2 auto erase, 3 lasso, 4 restore, 5 display only. Every tool works
 * offset pixels above the finger. Each finished edit is one step of the undo/redo history.
 */
public class EraserView extends View {

    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enabled);

        void onRedoStateChanged(boolean enabled);
    }

    /**
     * Receives 5 from onTouchEvent when a lasso outline has been closed and waits for
     * applyLassoCut.
     */
    public interface EraserActionListener {
        void onAction(int mode);
    }

    /**
     * Never drawn into; restorePaint's shader samples it, so restore brings back the picture as it
     * was first set.
     */
    private Bitmap original;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private int mode;
    private boolean touchEnabled = true;
    /**
     * Offset and radius are in screen pixels; dividing them by scale turns them into picture
     * pixels.
     */
    private int offset;
    private int radius = 10;
    /**
     * Largest allowed difference per 8-bit channel, from 0 to 255.
     */
    private int threshold = 30;
    private float scale = 1;
    /**
     * Previous point, already shifted by the offset: the start of the next stroke segment and the
     * centre of the brush outline.
     */
    private float lastX, lastY;
    private boolean touching;
    private final Path lassoPath = new Path();
    /** Pixel snapshots of the picture; historyIndex is the one shown. */
    private final ArrayList<int[]> history = new ArrayList<>();
    private int historyIndex;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UndoRedoListener undoRedoListener;
    private EraserActionListener actionListener;

    public EraserView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // SRC replaces pixels outright, alpha included, so restoring over cleared pixels makes
        // them opaque again.
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        for (Paint paint : new Paint[] {erasePaint, restorePaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStrokeWidth(3);
    }

    /** Keeps the picture as the original for restore, and edits a copy of it. */
    public void setImageBitmap(Bitmap picture) {
        original = picture;
        // A mutable ARGB_8888 copy is needed so a Canvas can draw into it and it can hold
        // transparent pixels.
        bitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        // Both bitmaps share size and origin, so the shader paints each point with the original
        // pixel at that same spot.
        restorePaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        history.clear();
        // Index 0 is the unedited picture; undo never goes below it.
        history.add(pixels());
        historyIndex = 0;
        requestLayout();
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** The container's zoom: radius and offset keep their size on screen. */
    public void updateScale(float scale) {
        this.scale = scale;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(EraserActionListener listener) {
        actionListener = listener;
    }

    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (mode == 3) {
            canvas.drawPath(lassoPath, outlinePaint);
        }
        if (touching && (mode == 1 || mode == 4)) {
            canvas.drawCircle(lastX, lastY, radius / scale, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || bitmap == null) {
            // The event is not consumed, so it goes on to the parent view.
            return false;
        }
        int action = event.getActionMasked();
        boolean down = action == MotionEvent.ACTION_DOWN;
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        float x = event.getX();
        // Example: offset 200 at scale 2 moves the point 100 picture pixels up, which is 200 on
        // screen.
        float y = event.getY() - offset / scale;
        touching = !end;
        if (mode == 1 || mode == 4) {
            Paint paint = mode == 1 ? erasePaint : restorePaint;
            // Stroke width is a diameter: radius 28 at scale 2 gives width 28, which is a 14-pixel
            // radius in the picture.
            paint.setStrokeWidth(2 * radius / scale);
            if (down) {
                bitmapCanvas.drawPoint(x, y, paint);
            } else {
                bitmapCanvas.drawLine(lastX, lastY, x, y, paint);
            }
            if (end) {
                addHistory();
            }
        } else if (mode == 2 && down) {
            // One fill per touch, on its first event; later moves of the same touch do nothing.
            autoErase((int) x, (int) y);
        } else if (mode == 3) {
            if (down) {
                lassoPath.reset();
                lassoPath.moveTo(x, y);
            } else {
                lassoPath.lineTo(x, y);
            }
            if (end) {
                lassoPath.close();
                if (actionListener != null) {
                    actionListener.onAction(5);
                }
            }
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Clears the connected region whose colours are within the threshold of the pixel at (x, y). */
    private void autoErase(int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Points off the picture, including those pushed above its top by the offset, change
        // nothing and add no history step.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = pixels();
        // Every pixel is compared with this seed colour, not with its neighbour, so a slow
        // gradient cannot lead the fill far from it.
        int target = pixels[y * width + x];
        // Each index is pushed at most once, so a stack as long as the picture can never overflow.
        boolean[] seen = new boolean[pixels.length];
        int[] stack = new int[pixels.length];
        int size = 0;
        stack[size++] = y * width + x;
        seen[y * width + x] = true;
        while (size > 0) {
            int p = stack[--size];
            // A pixel outside the threshold is a border: it stays, and its neighbours are not
            // pushed.
            if (!near(pixels[p], target)) {
                continue;
            }
            pixels[p] = Color.TRANSPARENT;
            int px = p % width;
            // Left and right are checked against the column so the fill cannot wrap into the next
            // row; -1 and out-of-range up or down indices fail the test below.
            int[] neighbours = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, p - width, p + width};
            for (int n : neighbours) {
                if (n >= 0 && n < pixels.length && !seen[n]) {
                    seen[n] = true;
                    stack[size++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        addHistory();
    }

    private boolean near(int color, int target) {
        // Compares blue, green, red and alpha in turn. For 0xFFFF0000 against 0xFFFF2800 only the
        // green byte differs, by 40, so threshold 30 rejects the pixel and threshold 40 accepts
        // it.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((color >>> shift & 0xFF) - (target >>> shift & 0xFF)) > threshold) {
                return false;
            }
        }
        return true;
    }

    /** Clears every pixel inside the closed lasso path, or every pixel outside it. */
    public void applyLassoCut(boolean inside) {
        if (bitmap == null || lassoPath.isEmpty()) {
            return;
        }
        Paint paint = new Paint(erasePaint);
        paint.setStyle(Paint.Style.FILL);
        // WINDING fills the enclosed area; INVERSE_WINDING fills everything else on the bitmap.
        lassoPath.setFillType(inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        bitmapCanvas.drawPath(lassoPath, paint);
        // Once used, the path is empty, so a repeated call returns at once and the outline is no
        // longer drawn.
        lassoPath.reset();
        addHistory();
        invalidate();
    }

    public void undo() {
        if (historyIndex > 0) {
            showHistory(historyIndex - 1);
        }
    }

    public void redo() {
        if (historyIndex < history.size() - 1) {
            showHistory(historyIndex + 1);
        }
    }

    private int[] pixels() {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** A new edit drops what could be redone. */
    private void addHistory() {
        // Example: snapshots 0 to 3 with index 1 after two undos; 2 and 3 are removed, the new
        // snapshot becomes 2, and the index moves to 2.
        history.subList(historyIndex + 1, history.size()).clear();
        history.add(pixels());
        historyIndex++;
        notifyHistory();
    }

    private void showHistory(int index) {
        historyIndex = index;
        bitmap.setPixels(history.get(index), 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        notifyHistory();
        invalidate();
    }

    private void notifyHistory() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(historyIndex > 0);
            undoRedoListener.onRedoStateChanged(historyIndex < history.size() - 1);
        }
    }
}
