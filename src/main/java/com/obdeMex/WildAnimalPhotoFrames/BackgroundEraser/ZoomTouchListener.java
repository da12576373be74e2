/*
 * Turns touches on the view it listens to into scale and translation changes of that same view. A
 * second finger starts a pinch that scales from the scale at that moment. With one finger, each
 * move shifts the view by the raw distance since the last event. Setting lastX to NaN drops the
 * reference point, so the next event only records a new one.
 */
package com.obdeMex.WildAnimalPhotoFrames.BackgroundEraser;

import android.view.MotionEvent;
import android.view.View;

/** Zoom mode: two fingers pinch to scale the touched view, one finger drags it. */
public class ZoomTouchListener implements View.OnTouchListener {

    private float lastX = Float.NaN;
    private float lastY;
    private float startSpacing;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Scale follows the ratio of spacings: fingers 50 apart that spread to 100 double
                // the starting scale.
                startSpacing = spacing(event);
                startScale = view.getScaleX();
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays may not be the one the drag followed: start the drag anew.
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // While two fingers are down, moves only scale the view; dragging waits.
                if (event.getPointerCount() > 1) {
                    float scale = startScale * spacing(event) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    break;
                }
                // Raw coordinates: the view's own ones move with the translation.
                if (!Float.isNaN(lastX)) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
